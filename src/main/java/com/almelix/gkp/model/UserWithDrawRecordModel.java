/*
 * Read-only withdraw record of status, createDate and amt strings plus the bank card used; the
 * card may be null when the source omits it.
 */
package com.almelix.gkp.model;

/**
 * 提现记录；status "00".."03"
 */
public class UserWithDrawRecordModel {
    private String status;
    private String createDate;
    private String amt;
    private UserCardModel bank;

    public String getStatus() {
        return status;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getAmt() {
        return amt;
    }

    public UserCardModel getBank() {
        return bank;
    }
}
