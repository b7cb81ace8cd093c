/*
 * Carries a payment order and converts it to and from JSON, including the nested server order
 * result. toJSONObject and fromJSONObject use the same key names, so an order written by one reads
 * back through the other. Numeric fields are boxed Integers, so an unset value stays null across
 * the round trip instead of turning into 0.
 */
package com.ug.sdk.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏发起支付的订单。price 单位为分，currency 为空时默认USD；orderResult 为服务器下单结果
 */
public class UGOrder implements Serializable {

    /**
     * orderType and price are boxed so that an absent value can be told apart from 0.
     */
    private Integer orderType;
    private String cpOrderID;
    private String extra;
    private String payNotifyUrl;
    private Integer price;
    private String currency;
    private String productID;
    private String productName;
    private String productDesc;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String serverID;
    private String serverName;
    private String vip;
    /**
     * This stays null until set. toJSONObject writes it as a nested object with four keys.
     */
    private UGOrderResult orderResult;

    /**
     * 序列化为JSON（本地缓存订单与回调游戏使用），包含 orderResult
     */
    public JSONObject toJSONObject() throws JSONException {
        // JSONObject.put with a null value removes the key, so unset fields are left out of the
        // JSON rather than written as null. For example, an order with only productID "p1"
        // serialises to {"productID":"p1"}.
        JSONObject json = new JSONObject();
        json.put("orderType", orderType);
        json.put("cpOrderID", cpOrderID);
        json.put("extra", extra);
        json.put("payNotifyUrl", payNotifyUrl);
        json.put("price", price);
        json.put("currency", currency);
        json.put("productID", productID);
        json.put("productName", productName);
        json.put("productDesc", productDesc);
        json.put("roleID", roleID);
        json.put("roleName", roleName);
        json.put("roleLevel", roleLevel);
        json.put("serverID", serverID);
        json.put("serverName", serverName);
        json.put("vip", vip);
        // The nested object is written only when a result exists, so its absence marks an order
        // with no server result.
        if (orderResult != null) {
            JSONObject result = new JSONObject();
            result.put("orderID", orderResult.getOrderID());
            result.put("productID", orderResult.getProductID());
            result.put("realProductID", orderResult.getRealProductID());
            result.put("orderResult", orderResult.getOrderResult());
            json.put("orderResult", result);
        }
        return json;
    }

    /**
     * Reads into this instance and overwrites every field except orderResult. orderResult is
     * replaced only when the JSON carries one; otherwise any earlier value is kept.
     */
    public void fromJSONObject(JSONObject json) throws JSONException {
        // The has() check keeps a missing key as null. A present value that can't be read as an
        // int makes getInt throw JSONException. For example, {"price":199} gives price 199.
        orderType = json.has("orderType") ? json.getInt("orderType") : null;
        // optString with a null fallback gives null for a missing key, instead of the empty string
        // plain optString would return.
        cpOrderID = json.optString("cpOrderID", null);
        extra = json.optString("extra", null);
        payNotifyUrl = json.optString("payNotifyUrl", null);
        price = json.has("price") ? json.getInt("price") : null;
        currency = json.optString("currency", null);
        productID = json.optString("productID", null);
        productName = json.optString("productName", null);
        productDesc = json.optString("productDesc", null);
        roleID = json.optString("roleID", null);
        roleName = json.optString("roleName", null);
        roleLevel = json.optString("roleLevel", null);
        serverID = json.optString("serverID", null);
        serverName = json.optString("serverName", null);
        vip = json.optString("vip", null);
        // optJSONObject returns null when the key is absent or its value is not an object, and the
        // block is then skipped.
        JSONObject result = json.optJSONObject("orderResult");
        if (result != null) {
            orderResult = new UGOrderResult();
            // orderID is required: getString throws when the nested object lacks it. The other
            // three result fields fall back to null.
            orderResult.setOrderID(result.getString("orderID"));
            orderResult.setProductID(result.optString("productID", null));
            orderResult.setRealProductID(result.optString("realProductID", null));
            orderResult.setOrderResult(result.optString("orderResult", null));
        }
    }

    public Integer getOrderType() {
        return orderType;
    }

    public void setOrderType(Integer orderType) {
        this.orderType = orderType;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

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

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public UGOrderResult getOrderResult() {
        return orderResult;
    }

    public void setOrderResult(UGOrderResult orderResult) {
        this.orderResult = orderResult;
    }
}
