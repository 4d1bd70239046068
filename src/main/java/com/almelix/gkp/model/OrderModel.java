/*
 * Serializable order record with a serial number, amount, status code, delivery address fields,
 * payment date, merchant and remarks. It also keeps single-product detail fields and a list of
 * order items.
 */
package com.almelix.gkp.model;

import java.io.Serializable;
import java.util.List;

public class OrderModel implements Serializable{

    public String id;
    public boolean isNewRecord;
    public String createDate;
    public String sn;
    /**
     * The amount is a string here, unlike the double amounts in RechargeModel and PresentsModel.
     */
    public String amount;
    public String orderStatus;//TRADE_WAITPAY = "待支付";TRADE_PAY = "支付中";TRADE_CANCEL = "已取消";TRADE_SUCCESS = "已完成";TRADE_CONFIRM = "待确认";TRADE_CONFIRMED = "已确认";TRADE_REFUSE = "已拒绝";TRADE_DELIVERY = "待配送";TRADE_RECEIPT = "已收货";TRADE_AVAILABLE = "已取货"
    public String addrInfo;
    public String addrName;
    public String addrPhone;
    public String addrArea;
    public String payDate;
    public String appId;
    public String appKey;
    public BusinessModel business;
    public String remarks;
    public String rebatePrice;

    public String productName;//原商品名称
    public String productPrice;//原商品价格
    public String productImg;//原商品图片
    public String productNumber;//原商品数量

    public List<OrderItemModel> orderItemList;

    public String ybOrderSn;
    
}
