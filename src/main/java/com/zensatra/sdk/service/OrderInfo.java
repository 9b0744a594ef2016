/*
 * Plain serializable holder for one payment order: identifiers of the app, channel, game, user,
 * server and role, the product on both sides, amount, title, extra parameters and the order
 * number. Each field has a getter and a setter that return or store the value exactly as given. No
 * setter checks its input, so strings stay null and ints 0 until set. toString renders every field
 * except orderNo.
 */
package com.zensatra.sdk.service;

import com.zensatra.sdk.TextJoiner;

import java.io.Serializable;

public class OrderInfo implements Serializable {

    /**
     * Fixed so that serialized orders are matched by this value rather than by an id computed from
     * the class shape; changing it makes previously serialized forms fail to load.
     */
    private static final long serialVersionUID = 1295435496369843072L;

    private String appId;
    private String channel;
    private int gameId;
    private String userId;
    private String cpOrder;
    /**
     * Kept as text, so no numeric format or range is enforced here; a value such as "6.00" is
     * stored and returned unchanged.
     */
    private String amount;
    private int serverId;
    private String roleId;
    private String productId;
    private String thirdProductId;
    private String title;
    private String extraParams;
    private String orderNo;

    public String getAmount() {
        return this.amount;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getChannel() {
        return this.channel;
    }

    public String getCpOrder() {
        return this.cpOrder;
    }

    public String getExtraParams() {
        return this.extraParams;
    }

    public int getGameId() {
        return this.gameId;
    }

    public String getOrderNo() {
        return this.orderNo;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getRoleId() {
        return this.roleId;
    }

    public int getServerId() {
        return this.serverId;
    }

    public String getThirdProductId() {
        return this.thirdProductId;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setAmount(String param) {
        this.amount = param;
    }

    public void setAppId(String param) {
        this.appId = param;
    }

    public void setChannel(String param) {
        this.channel = param;
    }

    public void setCpOrder(String param) {
        this.cpOrder = param;
    }

    public void setExtraParams(String param) {
        this.extraParams = param;
    }

    public void setGameId(int param) {
        this.gameId = param;
    }

    public void setOrderNo(String param) {
        this.orderNo = param;
    }

    public void setProductId(String param) {
        this.productId = param;
    }

    public void setRoleId(String param) {
        this.roleId = param;
    }

    public void setServerId(int param) {
        this.serverId = param;
    }

    public void setThirdProductId(String param) {
        this.thirdProductId = param;
    }

    public void setTitle(String param) {
        this.title = param;
    }

    public void setUserId(String param) {
        this.userId = param;
    }

    /**
     * Builds OrderInfo{appId='..', channel='..', gameId=.., ...} with quotes around the strings
     * and none around the two ints; unset strings appear as null because StringBuilder.append
     * writes "null". The builder, extraParams and the closing "'}" are passed to TextJoiner.join,
     * whose result is returned.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("OrderInfo{appId='");
        sb.append(this.appId);
        sb.append("', channel='");
        sb.append(this.channel);
        sb.append("', gameId=");
        sb.append(this.gameId);
        sb.append(", userId='");
        sb.append(this.userId);
        sb.append("', cpOrder='");
        sb.append(this.cpOrder);
        sb.append("', amount='");
        sb.append(this.amount);
        sb.append("', serverId=");
        sb.append(this.serverId);
        sb.append(", roleId='");
        sb.append(this.roleId);
        sb.append("', productId='");
        sb.append(this.productId);
        sb.append("', thirdProductId='");
        sb.append(this.thirdProductId);
        sb.append("', title='");
        sb.append(this.title);
        sb.append("', extraParams='");
        return TextJoiner.join(sb, this.extraParams, "'}");
    }
}
