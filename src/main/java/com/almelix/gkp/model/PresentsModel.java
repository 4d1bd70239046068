/*
 * Serializable gift order record with a serial number, double payment and entry amounts, status,
 * type and merchant. It also holds delivery address fields, the product, available and total
 * counts, start and end dates, win details and the payment method.
 */
package com.almelix.gkp.model;

import java.io.Serializable;

public class PresentsModel implements Serializable {
    public boolean isNewRecord;
    public String id;
    public String createDate;
    public String updateDate;
    public String sn;//订单编号
    public double amount;//支付金额
    public double price;//参与金额

    public String orderStatus;//交易状态
    public String orderType;//交易类型
    public String businessid;//商家ID
    public BusinessModel business;
    //收货地址信息
    public String addrInfo;
    public String addrName;
    public String addrPhone;
    public String addrArea;

    public String productId;
    public ProductModel product;
    public int availableNum;
    public int totalNum;
    public String startDate;
    public String endDate;
    public String isWin;//是否中奖
    public String deviceid;//设备id
    public String winDate;
    /**
     * This is a separate field from businessid above, because Java field names are case-sensitive,
     * so each can hold its own value.
     */
    public String businessId;

    public String payMenthod;//支付方式
}
