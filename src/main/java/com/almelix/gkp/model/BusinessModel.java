/*
 * Serializable merchant record with contact details, a longitude and latitude kept as strings, a
 * logo, a description and a category. It also holds nested cart and product lists, and equality is
 * keyed on id.
 */
package com.almelix.gkp.model;

import java.io.Serializable;
import java.util.List;

/**
 * 商家Model
 */
public class BusinessModel implements Serializable {

    public boolean isNewRecord;
    public String id;
    public String createDate;
    public String updateDate;
    public String name;//商家名称
    public String contacts;//联系人
    public String phone;//联系电话
    public String position;//所处位置
    public String distance;//距离
    public String logo;//LOGO
    public String description;//简介
    public String lng;//经度
    public String lat;//纬度
    public String appId;
    public String appKey;
    public String payMoney;
    public String giftFlag;
    public CategoryModel category;

    public String urlPreFix;
    public boolean is_favorite;
    public List<CartModel> cartList;
    public List<ProductModel> productList;

    /**
     * Every new instance starts as true, and nothing in this class changes it.
     */
    public boolean checkable = true;

    @Override
    public boolean equals(Object o) {
        // Only ids are compared, so the argument must be a non-null BusinessModel with a set id.
        BusinessModel business = (BusinessModel) o;
        return business.id.equals(id);
    }
}
