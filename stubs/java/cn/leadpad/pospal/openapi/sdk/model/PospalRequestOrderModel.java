// Stand-in for the Pospal open API SDK: an online order to add.
package cn.leadpad.pospal.openapi.sdk.model;

import java.util.List;

public class PospalRequestOrderModel {

    private String appId;
    private String payMethod;
    private String orderDateTime;
    private String contactAddress;
    private String contactName;
    private String contactTel;
    private List<PospalRequestOrderGoodsModel> items;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public void setOrderDateTime(String orderDateTime) {
        this.orderDateTime = orderDateTime;
    }

    public void setContactAddress(String contactAddress) {
        this.contactAddress = contactAddress;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public void setItems(List<PospalRequestOrderGoodsModel> items) {
        this.items = items;
    }
}
