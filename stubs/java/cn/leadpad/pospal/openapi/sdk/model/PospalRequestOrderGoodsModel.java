// Stand-in for the Pospal open API SDK: one line of an online order.
package cn.leadpad.pospal.openapi.sdk.model;

public class PospalRequestOrderGoodsModel {

    private String productUid;
    private String comment;
    private String quantity;
    private String manualSellPrice;

    public void setProductUid(String productUid) {
        this.productUid = productUid;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setManualSellPrice(String manualSellPrice) {
        this.manualSellPrice = manualSellPrice;
    }
}
