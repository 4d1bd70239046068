// Stand-in for the Pospal open API SDK: a product image row.
package cn.leadpad.pospal.openapi.sdk.model;

public class PospalResponseGoodsImageModel {

    private String productUid;
    private String imageUrl;

    public String getProductUid() {
        return productUid;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
