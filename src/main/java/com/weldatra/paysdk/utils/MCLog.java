/*
 * Thin wrappers over android.util.Log that print only while the public isDebug flag is true. The
 * flag starts true, so messages are logged until something sets it to false.
 */
package com.weldatra.paysdk.utils;

import android.util.Log;

/**
 * The SDK's log, on while init's debug switch is.
 */
public class MCLog {

    public static boolean isDebug = true;

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isDebug) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }
}
