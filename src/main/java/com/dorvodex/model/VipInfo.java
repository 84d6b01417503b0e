/*
 * Mutable bean for one VIP item as HongbaoConfig builds it from the config.
 */
package com.dorvodex.model;

/**
 * A priced feature: key, name, price (yuan) and a discount taken off the price.
 */
public class VipInfo {

    private String key;
    private String name;
    private float currPrice;
    /**
     * Zero unless set; RedPacketItem subtracts it from the price only when it is above zero.
     */
    private float discountPrice;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getCurrPrice() {
        return currPrice;
    }

    public void setCurrPrice(float currPrice) {
        this.currPrice = currPrice;
    }

    public float getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(float discountPrice) {
        this.discountPrice = discountPrice;
    }
}
