/*
 * Holds one payment's order id, product name and price, filled in by the host through setters and
 * read by the report plug-ins through getters.
 */
package com.eltator.game.sdk;

/**
 * A payment as the host hands it to the plug-ins.
 */
public class TWPayParams {
    private String orderID;
    private String productName;
    private float price;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }
}
