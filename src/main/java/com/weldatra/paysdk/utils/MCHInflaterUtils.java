/*
 * Looks up layout, view, string and style ids by resource name through getIdentifier in the given
 * context's own package. A name that is not found gives id 0, and getString then throws because 0
 * is not a valid string id.
 */
package com.weldatra.paysdk.utils;

import android.content.Context;

/**
 * Resource ids by name in the app's package.
 */
public class MCHInflaterUtils {

    public static int getLayout(Context context, String name) {
        return getIdByName(context, "layout", name);
    }

    public static int getControl(Context context, String name) {
        return getIdByName(context, "id", name);
    }

    public static String getString(Context context, String name) {
        return context.getString(getIdByName(context, "string", name));
    }

    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
