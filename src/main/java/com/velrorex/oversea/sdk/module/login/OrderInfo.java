package com.velrorex.oversea.sdk.module.login;

/**
 * The order the server created for the purchase under way.
 */
public class OrderInfo {
    private String order_id;
    private String product_id;

    public OrderInfo(String order_id, String product_id) {
        this.order_id = order_id;
        this.product_id = product_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getProduct_id() {
        return product_id;
    }
}
