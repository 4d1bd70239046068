/*
 * Serializable, mutable account record of fourteen string fields, each with a plain getter and
 * setter that store the value unchanged with no checks. Because the field names also serve as
 * keys, renaming a field changes what is read from a response and which stored value it maps to.
 * Field spellings must therefore be kept exactly, including the capitalised Res, Name, Phone,
 * Account and Pwd and the lower-case u and l prefixes.
 */
package com.almelix.gkp.model;

import java.io.Serializable;

/**
 * 账户平台(/api)的用户；字段名即接口 JSON 名，也是 ApplicationConfig 中的偏好键
 */
public class OtherAccountModel implements Serializable {
    /**
     * The field is Res with a capital, but its accessors are getRes and setRes, so anything that
     * maps by field name sees Res and anything that maps by accessor name sees res.
     */
    private String Res;
    /**
     * Accessors for the u- and l-prefixed fields keep the lower-case prefix, as in getuNumber and
     * setlCode, so callers must use those exact spellings.
     */
    private String uNumber;
    private String lCode;
    private String userName;
    private String uPhone;
    private String uPoint;
    private String uAvInt;
    private String uProCode;
    private String uStatus;
    private String sessionId;
    private String Name;
    private String Phone;
    private String Account;
    /**
     * The field is not transient, so Pwd travels with the rest of the object whenever the object
     * is serialized.
     */
    private String Pwd;

    public String getRes() {
        return Res;
    }

    /**
     * The lower-case parameter name does not shadow the capitalised field, so the assignment needs
     * no this.
     */
    public void setRes(String res) {
        Res = res;
    }

    public String getuNumber() {
        return uNumber;
    }

    public void setuNumber(String uNumber) {
        this.uNumber = uNumber;
    }

    public String getlCode() {
        return lCode;
    }

    public void setlCode(String lCode) {
        this.lCode = lCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getuPhone() {
        return uPhone;
    }

    public void setuPhone(String uPhone) {
        this.uPhone = uPhone;
    }

    public String getuPoint() {
        return uPoint;
    }

    public void setuPoint(String uPoint) {
        this.uPoint = uPoint;
    }

    public String getuAvInt() {
        return uAvInt;
    }

    public void setuAvInt(String uAvInt) {
        this.uAvInt = uAvInt;
    }

    public String getuProCode() {
        return uProCode;
    }

    public void setuProCode(String uProCode) {
        this.uProCode = uProCode;
    }

    public String getuStatus() {
        return uStatus;
    }

    public void setuStatus(String uStatus) {
        this.uStatus = uStatus;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String account) {
        Account = account;
    }

    public String getPwd() {
        return Pwd;
    }

    public void setPwd(String pwd) {
        Pwd = pwd;
    }
}
