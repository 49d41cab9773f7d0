/*
 * Holds one order for a pay request as plain fields with getters and setters. Nothing is checked,
 * so unset strings stay null and unset numbers stay 0. toString gives a one-line form for logs.
 */
package com.u8.sdk.logic;

/**
 * The order a game asks U8Pay.pay to pay. price is in the currency's smallest unit (cents for USD):
 * it is the order's amount.
 */
public class PayParams {
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * An int in the smallest unit, so 4.99 USD is 499; a negative or zero price is not rejected
     * here.
     */
    private int price;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * Zero until set; nothing here ties it to the role named by roleId.
     */
    private int roleLevel;
    /**
     * SimpleDefaultPay writes this id into its failure log, so an unset id shows there as null.
     */
    private String orderID;
    private String extension;

    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getProductDesc() { return productDesc; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
    public int getPrice() { return price; }
    public void setPrice(int price) { this.price = price; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public int getRoleLevel() { return roleLevel; }
    public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }
    public String getOrderID() { return orderID; }
    public void setOrderID(String orderID) { this.orderID = orderID; }
    /** Game data for the order; a JSON object here may route the pay (see U8Pay.pay). */
    public String getExtension() { return extension; }
    public void setExtension(String extension) { this.extension = extension; }

    @Override
    public String toString() {
        // productDesc, serverName and roleName are left out; null fields print as the text null.
        return "PayParams{productId=" + productId + ", productName=" + productName + ", price=" + price
                + ", serverId=" + serverId + ", roleId=" + roleId + ", roleLevel=" + roleLevel
                + ", orderID=" + orderID + ", extension=" + extension + "}";
    }
}
