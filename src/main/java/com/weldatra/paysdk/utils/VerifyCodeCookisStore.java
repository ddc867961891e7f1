package com.weldatra.paysdk.utils;

import java.net.CookieStore;

/**
 * The verification-code session's cookies, sent again when the bound phone is changed.
 */
public class VerifyCodeCookisStore {

    /**
     * Null until the first code request creates it, then shared process-wide.
     */
    public static CookieStore cookieStore;
}
