package com.weldatra.paysdk.bean;

/**
 * The logged-in user as the personal centre and the role reports see it.
 */
public class PersonalCenterModel {

    private static PersonalCenterModel instance;

    /**
     * The shared ChannelAndGameInfo, so setAccount made through here is seen by every
     * getInstance() caller.
     */
    public ChannelAndGameInfo channelAndGame = ChannelAndGameInfo.getInstance();

    private String userId;

    public static PersonalCenterModel getInstance() {
        if (instance == null) {
            instance = new PersonalCenterModel();
        }
        return instance;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** The bound phone of the logged-in user. */
    public String getPhone() {
        // Null until setPhoneNumber has been called on the shared info.
        return channelAndGame.getPhoneNumber();
    }
}
