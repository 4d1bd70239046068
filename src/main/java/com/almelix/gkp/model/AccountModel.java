/*
 * Serializable holder for an account name, a password, three money figures and a nested
 * UserMoneyModel. AppMgr.getLocalAccount fills only the name, the password and availableMoney.
 */
package com.almelix.gkp.model;

import java.io.Serializable;

/**
 * 旧版 GkpService 账号
 */
public class AccountModel implements Serializable {
    public String userName;
    public String userPwd;
    public double totalMoney;
    public double availableMoney;
    public double freezMoney;
    public UserMoneyModel userMoney;

    public void setTotalMoney(double totalMoney) {
        this.totalMoney = totalMoney;
    }

    public void setAvailableMoney(double availableMoney) {
        this.availableMoney = availableMoney;
    }

    public void setFreezMoney(double freezMoney) {
        this.freezMoney = freezMoney;
    }
}
