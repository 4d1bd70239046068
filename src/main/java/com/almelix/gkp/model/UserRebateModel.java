/*
 * Serializable rebate record made of seven amount, date and description strings plus a nested
 * account. The amounts are strings, so this class does no arithmetic or rounding.
 */
package com.almelix.gkp.model;

import java.io.Serializable;

public class UserRebateModel implements Serializable {
    private String totalConsumption;
    private String needPrice;
    private String stayPrice;
    private String alreadyPrice;
    private String createDate;
    private String tradeMoney;
    private String tradeDescription;
    /**
     * The nested account must stay Serializable, as it is now, or serializing a record whose users
     * field is not null fails with NotSerializableException.
     */
    private OtherAccountModel users;

    public String getTotalConsumption() {
        return totalConsumption;
    }

    public String getNeedPrice() {
        return needPrice;
    }

    public String getStayPrice() {
        return stayPrice;
    }

    public String getAlreadyPrice() {
        return alreadyPrice;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getTradeMoney() {
        return tradeMoney;
    }

    public String getTradeDescription() {
        return tradeDescription;
    }

    public OtherAccountModel getUsers() {
        return users;
    }
}
