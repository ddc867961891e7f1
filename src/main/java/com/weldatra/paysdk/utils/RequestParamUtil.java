package com.weldatra.paysdk.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class RequestParamUtil {

    /**
     * The request body, k=v&amp;... URL-encoded, a null value sent empty; the pay page takes the
     * same string as its query.
     */
    public static String getRequestParamString(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value is sent as "", so {"a":"x y","b":null} gives "a=x+y&b=". Pair order
                // follows the map's iteration, which a HashMap leaves unspecified.
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            MCLog.e("RequestParamUtil", "UTF-8 missing: " + e);
            // Returns an empty body on failure; Java requires UTF-8, so this path isn't expected.
            return "";
        }
        return sb.toString();
    }
}
