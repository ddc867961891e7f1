/*
 * Treats null and zero-length text alike as empty, so callers need no separate null check.
 */
package com.weldatra.paysdk.utils;

public class TextUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
