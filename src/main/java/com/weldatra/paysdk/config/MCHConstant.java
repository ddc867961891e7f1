package com.weldatra.paysdk.config;

import com.weldatra.paysdk.utils.TextUtils;

/**
 * The SDK's version, its files folder and the platform server's URLs, each the server's base
 * address (SDKURL from channel_config.xml) plus its own path; empty while no base is set.
 */
public class MCHConstant {

    private static final String YOUXIN_SDK_VERSION = "3.2.0";

    /** The SDK's own files folder, set from the app's context at init. */
    public static String YXGameSDK_File_Root_Path = "";

    private static MCHConstant instance;

    private String baseUrl = "";

    public static MCHConstant getInstance() {
        if (instance == null) {
            instance = new MCHConstant();
        }
        return instance;
    }

    public static String getYouxinsdkVersion() {
        return YOUXIN_SDK_VERSION;
    }

    public void setBaseUrl(String baseUrl) {
        // Null is stored as "", so every URL getter gives "" and never "null/...".
        this.baseUrl = baseUrl == null ? "" : baseUrl;
    }

    private String url(String path) {
        // Base "B" and path "/user/login" give "B/user/login". With no base the result is "",
        // which VerificationCodeProcess.body reports as a parameter error.
        return TextUtils.isEmpty(baseUrl) ? "" : baseUrl + path;
    }

    public String getGameSwitchUrl() {
        return url("/sdk/game_switch");
    }

    public String getDownloadLogoUrl() {
        return url("/sdk/logo");
    }

    public String getJybAppIdUrl() {
        return url("/sdk/game_info");
    }

    public String getCheckYouXinUpdateUrl() {
        return url("/sdk/update");
    }

    public String getLoginUrl() {
        return url("/user/login");
    }

    public String getYouXinCodeLoginUrl() {
        return url("/user/code_login");
    }

    public String getVerificationCodeUrl() {
        return url("/user/send_code");
    }

    public String getCheckVerificationCodeUrl() {
        return url("/user/check_code");
    }

    public String getCheckAccountIsBindPhoneUrl() {
        return url("/user/bind_phone");
    }

    public String getUserChangeBindPhoneUrl() {
        return url("/user/change_bind_phone");
    }

    public String getCertificateUrl() {
        return url("/user/certificate");
    }

    public String getYouxinCreateOrderUrl() {
        return url("/pay/create_order");
    }

    /** The pay page; the request parameters are appended to it. */
    public String getYouxinWebPayUrl() {
        // The trailing "?" lets the caller append RequestParamUtil's string directly as the query.
        return url("/pay/web_pay?");
    }

    public String getCheckOrderStatusUrl() {
        return url("/pay/order_status");
    }

    /** Role name, level and role-login reports all go here; their "type" tells them apart. */
    public String getChangeLevelNameUrl() {
        return url("/role/report");
    }
}
