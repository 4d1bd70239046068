/*
 * Serializable transaction entry with a trade id, counterparty, description, double amount and
 * type.
 */
package com.almelix.gkp.model;

import java.io.Serializable;

public class RecordModel implements Serializable{

    public String id;
    public boolean isNewRecord;
    public String createDate;
    public String tradeId;//交易Id
    public String tradeTo;//交易对象
    public String tradeDescription;//交易描述
    public double tradeMoney;//交易金额
    public String tradeType;//交易类型
}
