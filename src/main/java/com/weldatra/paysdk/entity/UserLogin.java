/*
 * A plain holder that a login request fills from the server's reply. LoginModel.loginSuccess then
 * reads the user id, name, password and token from it. Every field is a string that stays null
 * until set, and no setter checks its value.
 */
package com.weldatra.paysdk.entity;

/**
 * A login reply: the account, its user id and token, and the status the server gave.
 */
public class UserLogin {

    private String userName;
    /**
     * Read by loginSuccess so that it can store the password in the local user database when the
     * password is to be remembered.
     */
    private String password;
    private String loginStatus;
    private String loginMsg;
    /**
     * Becomes the shared user id, which later requests such as the real-name check send as
     * user_id.
     */
    private String accountUserId;
    private String sign;
    private String timeStamp;
    /**
     * Passed on to the login observer inside the success result.
     */
    private String token;
    private String is_uc;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }

    public void setLoginMsg(String loginMsg) {
        this.loginMsg = loginMsg;
    }

    public String getAccountUserId() {
        return accountUserId;
    }

    public void setAccountUserId(String accountUserId) {
        this.accountUserId = accountUserId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setIs_uc(String is_uc) {
        this.is_uc = is_uc;
    }
}
