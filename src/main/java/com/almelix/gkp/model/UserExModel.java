/*
 * Read-only user details: userName, nickName, businessName, businessUserName and parentMoney, all
 * strings. There are no setters, so values arrive only by reflection, and parentMoney must be
 * parsed before any arithmetic.
 */
package com.almelix.gkp.model;

public class UserExModel {
    private String userName;
    private String nickName;
    private String businessName;
    private String businessUserName;
    private String parentMoney;

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getBusinessUserName() {
        return businessUserName;
    }

    public String getParentMoney() {
        return parentMoney;
    }
}
