/*
 * Generic serializable response wrapper holding a typed data payload, a string code and a MsgModel
 * message, read and written only through accessors.
 */
package com.almelix.gkp.model;

import java.io.Serializable;

/**
 * 接口返回的基类
 *
 */
public class ResponseModel<T> implements Serializable {

    private T data;
    private String code;
    private MsgModel msg;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public MsgModel getMsg() {
        return msg;
    }

    public void setMsg(MsgModel msg) {
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        // Only code is quoted; data and msg are printed through their own toString, or as null.
        return "ResponseModel{" +
                "data=" + data +
                ", code='" + code + '\'' +
                ", msg=" + msg +
                '}';
    }
}
