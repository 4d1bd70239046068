/*
 * Serializable recharge order with serial number, double amount, status, type, payment method,
 * role, user and trade number. It also carries WeChat payment data for immediate settlement and an
 * order list.
 */
package com.almelix.gkp.model;

import java.io.Serializable;

public class RechargeModel implements Serializable{

    public String id;
    public boolean isNewRecord;
    public String createDate;
    public String updateDate;
    public String sn;
    public double amount;
    public String orderStatus;
    public String orderType;
    public String payMenthod;
    public String roleType;
    public String userId;
    public String tradeNo;

    //即时到账
    public WeiXinModel weixin;

    public OrderListModel orderList;

    @Override
    public String toString() {
        // Prints every field in declaration order; amount and isNewRecord appear unquoted, and
        // weixin and orderList are rendered by their own toString, or as null.
        return "RechargeModel{" +
                "id='" + id + '\'' +
                ", isNewRecord=" + isNewRecord +
                ", createDate='" + createDate + '\'' +
                ", updateDate='" + updateDate + '\'' +
                ", sn='" + sn + '\'' +
                ", amount=" + amount +
                ", orderStatus='" + orderStatus + '\'' +
                ", orderType='" + orderType + '\'' +
                ", payMenthod='" + payMenthod + '\'' +
                ", roleType='" + roleType + '\'' +
                ", userId='" + userId + '\'' +
                ", tradeNo='" + tradeNo + '\'' +
                ", weixin=" + weixin +
                ", orderList=" + orderList +
                '}';
    }
}
