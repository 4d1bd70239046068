/*
 * Serializable cart line that pairs a product id and its ProductModel with an integer quantity,
 * compared by id.
 */
package com.almelix.gkp.model;

import java.io.Serializable;

public class CartModel implements Serializable {

    public boolean isNewRecord;
    public String id;
    public String createDate;
    public String updateDate;
    public String productId;//产品id
    public int quantity;//数量

    public ProductModel product;

    /**
     * Starts as true for each new instance.
     */
    public boolean checkable = true;

    @Override
    public boolean equals(Object o) {
        CartModel cart = (CartModel) o;
        return cart.id.equals(id);
    }
}
