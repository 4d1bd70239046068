// Stand-in for the Pospal open API SDK: names the order to ship or complete.
package cn.leadpad.pospal.openapi.sdk.model;

public class PospalRequestOrderShipModel {

    private String appId;
    private String orderNo;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
