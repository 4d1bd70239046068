/*
 * Plain bean with private Cid, code, uNumber and phone strings, each behind a getter and setter;
 * unlike most models here, it is not Serializable.
 */
package com.almelix.gkp.model;

public class OtherCodeModel {
    private String Cid;
    private String code;
    private String uNumber;
    private String phone;

    public String getCid() {
        return Cid;
    }

    /**
     * The assignment needs no this. prefix because the field Cid and the parameter cid differ in
     * case.
     */
    public void setCid(String cid) {
        Cid = cid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getuNumber() {
        return uNumber;
    }

    public void setuNumber(String uNumber) {
        this.uNumber = uNumber;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
