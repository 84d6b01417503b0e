/*
 * Mutable record for one purchase as it passes through PayManager.
 */
package com.dorvodex.pay.order;

/** One purchase: what is bought, its price and pay type; the order id PayManager gives it and the trade number once paid. */
public class PayOrder {
    private String name;
    /**
     * Passed to PayUtil as is; it is not rounded here.
     */
    private float price;
    private String productKey;
    private String payType;
    /**
     * Null until PayManager.pay assigns it from CommonUtils.getOrderNo.
     */
    private String orderId;
    /**
     * Null until PayManager's result listener sets it, whatever the result code.
     */
    private String tradeNo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }
}
