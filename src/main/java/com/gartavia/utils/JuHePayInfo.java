/*
 * Carries a product's id, name and price and the framework's order id, all as plain strings. The
 * price is text in whole yuan, so 6 yuan is "6". OrderInfo in the SDK takes an int amount in fen
 * instead, where the same price is 600.
 */
package com.gartavia.utils;

/**
 * A purchase that the framework asks a container to pay for; the price is in whole yuan.
 */
public class JuHePayInfo {

    private String productId;
    private String productName;
    private String productPrice;
    private String juHeOrderId;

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

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getJuHeOrderId() {
        return juHeOrderId;
    }

    public void setJuHeOrderId(String juHeOrderId) {
        this.juHeOrderId = juHeOrderId;
    }
}
