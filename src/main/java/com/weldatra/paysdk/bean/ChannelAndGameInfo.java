/*
 * Holds one process-wide instance with two kinds of values: the channel and game values that
 * setParams sets together, and the logged-in user's account and phone, each set on its own. The
 * request builders in http.process read these getters when they fill their request maps. If
 * setParams has not run, those fields are null, and RequestParamUtil sends a null value as empty.
 * PersonalCenterModel keeps a reference to this same instance, so values set through either class
 * are seen through the other.
 */
package com.weldatra.paysdk.bean;

import com.weldatra.open.MCApiFactory;

/**
 * The channel and game that setParams gives, and the logged-in user's account and phone.
 */
public class ChannelAndGameInfo {

    private static ChannelAndGameInfo instance;

    private String channelId;
    private String channelName;
    private String gameId;
    private String gameName;
    private String gameAppId;
    private String appSecret;
    private String account;
    private String phoneNumber;

    /**
     * The instance is created on the first call, and every later call returns that same object.
     */
    public static ChannelAndGameInfo getInstance() {
        if (instance == null) {
            instance = new ChannelAndGameInfo();
        }
        return instance;
    }

    /**
     * All six values are replaced at once, so a null argument clears that value instead of keeping
     * the old one.
     */
    public void setParams(String channelId, String channelName, String gameId, String gameName,
                          String gameAppId, String appSecret) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.gameId = gameId;
        this.gameName = gameName;
        this.gameAppId = gameAppId;
        this.appSecret = appSecret;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public String getGameAppId() {
        return gameAppId;
    }

    /** The app's own version name, which the server's latest game version is compared with. */
    public String getGameQVersion() {
        // Any exception on the way, including a package that cannot be found, is caught here and
        // gives an empty string instead of reaching the caller.
        try {
            android.content.Context context = MCApiFactory.getMCApi().getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
