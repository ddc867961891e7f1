/*
 * Passed to doChannelLogin; it reports login success with the account, failure with codes, or
 * logout.
 */
package com.gartavia.callback;

import com.gartavia.utils.ChannelUserInfo;

public interface OnChannelLoginCallback {

    void onLoginSuccess(ChannelUserInfo userInfo);

    void onLoginFailed(String code, String msg, String channelCode);

    void onLogoutSuccess(String msg);
}
