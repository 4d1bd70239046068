// Stand-in for the Pospal open API SDK: a product row; num and checked are the app's cart state.
package cn.leadpad.pospal.openapi.sdk.model;

public class PospalResponseGoodsModel {

    private String uid;
    private String name;
    private String sellPrice;
    private String stock;
    private String imageUrl;
    private int num;
    private boolean checked;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getSellPrice() {
        return sellPrice;
    }

    public String getStock() {
        return stock;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
