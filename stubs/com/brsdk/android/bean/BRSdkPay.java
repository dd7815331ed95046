/*
 * Stand-in for the channel SDK's order: the fields that the game sets, shown by toString.
 */
package com.brsdk.android.bean;

public class BRSdkPay {
    private String extInfo, productId, productName, productDesc, productCount, currencyName,
            exchangeRate, roleId, roleName, serverId, serverName;
    private int productPrice;

    public BRSdkPay setExtInfo(String v) { extInfo = v; return this; }
    public BRSdkPay setProductId(String v) { productId = v; return this; }
    public BRSdkPay setProductName(String v) { productName = v; return this; }
    public BRSdkPay setProductDesc(String v) { productDesc = v; return this; }
    public BRSdkPay setProductCount(String v) { productCount = v; return this; }
    public BRSdkPay setProductPrice(int v) { productPrice = v; return this; }
    public BRSdkPay setCurrencyName(String v) { currencyName = v; return this; }
    public BRSdkPay setExchangeRate(String v) { exchangeRate = v; return this; }
    public BRSdkPay setRoleId(String v) { roleId = v; return this; }
    public BRSdkPay setRoleName(String v) { roleName = v; return this; }
    public BRSdkPay setServerId(String v) { serverId = v; return this; }
    public BRSdkPay setServerName(String v) { serverName = v; return this; }

    @Override
    public String toString() {
        return "BRSdkPay{productId=" + productId + ", productName=" + productName
                + ", productDesc=" + productDesc + ", productCount=" + productCount
                + ", productPrice=" + productPrice + ", currencyName=" + currencyName
                + ", exchangeRate=" + exchangeRate + ", roleId=" + roleId + ", roleName=" + roleName
                + ", serverId=" + serverId + ", serverName=" + serverName + ", extInfo=" + extInfo + "}";
    }
}
