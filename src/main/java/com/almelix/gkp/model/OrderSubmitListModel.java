/*
 * Serializable submitted order with serial number, amount, status and type, and the paying user.
 * It names the payee merchant by id and as an object, and adds delivery address fields, payment
 * method, payment date and two trade numbers.
 */
package com.almelix.gkp.model;

import java.io.Serializable;

public class OrderSubmitListModel implements Serializable{

    public boolean isNewRecord;
    public String id;
    public String createDate;
    public String updateDate;
    public String sn;//订单编号
    public String amount;//交易金额
    public String orderStatus;//交易状态
    public String orderType;//交易类型
    public AccountModel user;//用户
    public String businessId;//收款方ID
    public BusinessModel business;//商家
    public String addrInfo;
    public String addrName;
    public String addrPhone;
    public String addrArea;
    public String payMenthod;//支付方式
    public String payDate;
    public String tradeNo;//交易流水号
    public String tradeNumber;
    public String remarks;

}
