/*
 * Serializable product with merchant, price and market price as strings, a gift flag, description,
 * main image, image list and a double discount.
 */
package com.almelix.gkp.model;

import java.io.Serializable;
import java.util.List;

public class ProductModel implements Serializable{

    public String id;
    public boolean isNewRecord;
    public String createDate;
    public String updateDate;
    public BusinessModel business;
    public String name;
    public String price;//价格
    public String isGift;//赠送
    public String description;//描述
    public String image;//图片
    public List<String> imageArr;
    public String marketPrice;//市场价格
    public double  discount;//折扣
}
