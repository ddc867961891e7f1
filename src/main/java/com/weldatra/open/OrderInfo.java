/*
 * Gathers what MCApi.pay copies into the payment screen's intent extras: product name, description
 * and id, amount, extend info, server id and name, role id and name, and user id. Each getter
 * feeds one extra; for example, gameServerId becomes "server_id" and productDesc becomes "body".
 * Fields start as null, or 0 for amount, and nothing here checks them.
 */
package com.weldatra.open;

/**
 * An order for MCApi.pay; the amount is in fen.
 */
public class OrderInfo {

    private String productName;
    private String productDesc;
    private String productId;
    /**
     * Whole fen held as an int; pay sends it through String.valueOf, so 600, which is 6 yuan, is
     * sent as "600". A negative value passes through unchanged.
     */
    private int amount;
    /**
     * Sent as the "extend" extra exactly as set.
     */
    private String extendInfo;
    private String gameServerId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * Sent as the "user_id" extra; pay does not check it against the logged-in user.
     */
    private String userId;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
