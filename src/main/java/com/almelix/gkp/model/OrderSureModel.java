/*
 * Serializable order confirmation with serial number, amount, status, type, merchant id, user and
 * payment date, the amount kept as a string.
 */
package com.almelix.gkp.model;

import java.io.Serializable;

public class OrderSureModel implements Serializable{

    public boolean isNewRecord;
    public String id;
    public String createDate;
    public String updateDate;
    public String sn;//订单编号
    public String amount;//交易金额
    public String orderStatus;//交易状态
    public String orderType;//交易类型
    public String businessId;//商家ID
    public AccountModel user;

    public String payDate;
}
