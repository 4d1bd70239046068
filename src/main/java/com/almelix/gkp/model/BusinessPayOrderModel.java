/*
 * Read-only holder of an order id and its payMenthod string, with getters only.
 */
package com.almelix.gkp.model;

public class BusinessPayOrderModel {
    private String id;
    private String payMenthod;

    public String getId() {
        return id;
    }

    public String getPayMenthod() {
        return payMenthod;
    }
}
