/*
 * Serializable order row with id, sn, amount and tradeNumber, all strings, so nothing here parses
 * or checks the amount; getters only.
 */
package com.almelix.gkp.model;

import java.io.Serializable;

public class OrderListModel implements Serializable {
    private String id;
    private String sn;
    private String amount;
    private String tradeNumber;

    public String getId() {
        return id;
    }

    public String getSn() {
        return sn;
    }

    public String getAmount() {
        return amount;
    }

    public String getTradeNumber() {
        return tradeNumber;
    }
}
