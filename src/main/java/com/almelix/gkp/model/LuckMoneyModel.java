/*
 * Serializable red-packet record with a response code, float price, slogan, image, status, receive
 * date and its BusinessModel.
 */
package com.almelix.gkp.model;

import java.io.Serializable;

/**
 * 红包Model
 *
 */
public class LuckMoneyModel implements Serializable {
    public String respCode;
    public float price;
    public String slogan;
    public String image;
    public String status;
    public String receiveDate;
    public BusinessModel business;


}
