package com.weldatra.paysdk.bean;

/**
 * An SMS code as the server sent it back.
 */
public class VerifyCode {

    /**
     * Kept as the server's string; it is "" when the reply had no code.
     */
    private final String code;

    public VerifyCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
