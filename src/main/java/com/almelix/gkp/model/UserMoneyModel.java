/*
 * Serializable wallet balance with total, available and frozen amounts as doubles.
 */
package com.almelix.gkp.model;

import java.io.Serializable;

public class UserMoneyModel implements Serializable{

    public boolean isNewRecord;
    public double totalMoney;//钱包总金额
    public double availableMoney;//可使用金额
    public double freezMoney;//冻结金额
}
