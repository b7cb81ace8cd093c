/*
 * Describes one product under two IDs: the game's local ID and the platform's ID. The price is in
 * cents as a boxed Integer, and the locale price and currency are free strings. Nothing here
 * derives localePrice from price or keeps them in step; each is set on its own.
 */
package com.ug.sdk.data;

/**
 * 商品。price 单位为分；localePrice、localeCurrency 为支付平台返回的本地化价格与币种
 */
public class UGProduct {

    private String localProductID;
    private String platformProductID;
    /**
     * Boxed, so an unknown price stays null rather than 0. In cents, 199 means 1.99 in the main
     * currency unit.
     */
    private Integer price;
    private String name;
    private String localePrice;
    private String localeCurrency;

    public String getLocalProductID() {
        return localProductID;
    }

    public void setLocalProductID(String localProductID) {
        this.localProductID = localProductID;
    }

    public String getPlatformProductID() {
        return platformProductID;
    }

    public void setPlatformProductID(String platformProductID) {
        this.platformProductID = platformProductID;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocalePrice() {
        return localePrice;
    }

    public void setLocalePrice(String localePrice) {
        this.localePrice = localePrice;
    }

    public String getLocaleCurrency() {
        return localeCurrency;
    }

    public void setLocaleCurrency(String localeCurrency) {
        this.localeCurrency = localeCurrency;
    }
}
