// Stand-in for the Pospal open API SDK: data of an added order.
package cn.leadpad.pospal.openapi.sdk.model;

public class PospalResponseOrderModel {

    private String orderNo;

    public String getOrderNo() {
        return orderNo;
    }
}
