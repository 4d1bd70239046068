/*
 * Serializable order record of thirteen string fields, covering status, refund status, trade
 * number, company details, codes, money amounts, payment type and ip.
 */
package com.almelix.gkp.model;

import java.io.Serializable;

public class YiYuanModel implements Serializable {

    public String status;
    public String refundStatus;
    public String tradeNo;
    public String companyCode;
    public String code;
    public String gouCode;
    public String gouNumber;
    public String ip;
    public String company;
    public String companyMoney;
    public String huode;
    public String money;
    public String payType;
}
