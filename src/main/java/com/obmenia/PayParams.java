/*
 * Mutable holder for one purchase: product, price, quantity, server, role, the game's order id and
 * a free extension string. toJson writes every field under its own name plus optional extras, and
 * fromJson fills this same object from such JSON, so a null field round-trips as null and numbers
 * that are absent come back as 0.
 */
package com.obmenia;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 支付参数，由游戏填写后传给 BeApi.pay；price 的单位是元。
 */
public class PayParams {
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * SdkManager.pay sends only the integer part of this value as oiM, so 6.99 is ordered as 6.
     */
    private double price;
    private int buyNum;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String orderID;
    private String extension;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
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

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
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

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * Writes every field plus the given extra entries; fromJson reads the same keys back.
     */
    public String toJson(Map<String, Object> extras) {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so null fields are simply absent
            // from the output.
            json.put("productId", productId);
            json.put("productName", productName);
            json.put("productDesc", productDesc);
            json.put("price", price);
            json.put("buyNum", buyNum);
            json.put("serverId", serverId);
            json.put("serverName", serverName);
            json.put("roleId", roleId);
            json.put("roleName", roleName);
            json.put("orderID", orderID);
            json.put("extension", extension);
            // Extras are written after the fields, so an extra named like a field wins: extras
            // {price: 12} makes price 12 in the output.
            if (extras != null) {
                for (Map.Entry<String, Object> entry : extras.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            // A NaN or infinite price makes put throw; the string returned then holds only the
            // entries written before it.
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Overwrites every field of this object, with null or 0 when a key is missing, and returns
     * this for chaining; json must not be null.
     */
    public PayParams fromJson(JSONObject json) {
        productId = optString(json, "productId");
        productName = optString(json, "productName");
        productDesc = optString(json, "productDesc");
        price = json.optDouble("price", 0);
        buyNum = json.optInt("buyNum");
        serverId = optString(json, "serverId");
        serverName = optString(json, "serverName");
        roleId = optString(json, "roleId");
        roleName = optString(json, "roleName");
        orderID = optString(json, "orderID");
        extension = optString(json, "extension");
        return this;
    }

    private static String optString(JSONObject json, String key) {
        // isNull is true for an absent key and for JSON null; optString alone would give an empty
        // string or the text null, so this keeps null as Java null.
        return json.isNull(key) ? null : json.optString(key);
    }
}
