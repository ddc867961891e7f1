package com.gartavia.utils;

import android.content.Context;
import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads channel settings from an XML file in the app's assets, one element per key:
 * {@code <config><Key>value</Key></config>}.
 */
public class JuHeXmlTools {

    /**
     * Returns the text of the first element named key, or "" when the file or the key is missing.
     */
    public static String readXmlMsg(Context context, String fileName, String key) {
        // Try-with-resources closes the asset stream on every path, including a parse failure.
        try (InputStream in = context.getAssets().open(fileName)) {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            // This matches elements anywhere in the document, not only under config; the first
            // match wins.
            NodeList nodes = doc.getElementsByTagName(key);
            if (nodes.getLength() > 0) {
                // Trimmed, so a value spread over several lines still comes back bare.
                return nodes.item(0).getTextContent().trim();
            }
        } catch (Exception e) {
            // Any failure, such as a missing file or bad XML, is logged and ends in "", the same
            // as an absent key.
            Log.e("JuHe", "readXmlMsg " + fileName + " failed: " + e);
        }
        return "";
    }
}
