package com.weldatra.open;

/**
 * Login observer result: 1 logged in, -1 login failed, 2 logged out.
 */
public class GPUserResult {

    /**
     * One of 1, -1 or 2, as the class comment lists. The getter is named getmErrCode, with the m
     * kept.
     */
    private final int mErrCode;
    private final String accountNo;
    private final String account;
    private final String token;

    public GPUserResult(int errCode, String accountNo, String account, String token) {
        this.mErrCode = errCode;
        this.accountNo = accountNo;
        this.account = account;
        this.token = token;
    }

    public int getmErrCode() {
        return mErrCode;
    }

    /** The platform's user id. */
    public String getAccountNo() {
        return accountNo;
    }

    /** The account name. */
    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }
}
