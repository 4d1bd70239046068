/*
 * Serializable bean with private Res, Oid, Code and Point strings behind getters and setters.
 */
package com.almelix.gkp.model;

import java.io.Serializable;

public class OtherOrderModel implements Serializable {
    private String Res;
    private String Oid;
    private String Code;
    private String Point;

    public String getRes() {
        return Res;
    }

    public void setRes(String res) {
        // The capitalised field names differ from the lowercase parameters, so renaming either to
        // match would turn these assignments into self-assignments.
        Res = res;
    }

    public String getOid() {
        return Oid;
    }

    public void setOid(String oid) {
        Oid = oid;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getPoint() {
        return Point;
    }

    public void setPoint(String point) {
        Point = point;
    }
}
