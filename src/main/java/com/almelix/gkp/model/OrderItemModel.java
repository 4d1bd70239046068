/*
 * Serializable order line with a name, a string price, an image and an integer quantity.
 */
package com.almelix.gkp.model;

import java.io.Serializable;

public class OrderItemModel implements Serializable {

    public String id;
    public boolean isNewRecord;
    public String name;
    public String price;
    public String image;
    public int quantity;
}
