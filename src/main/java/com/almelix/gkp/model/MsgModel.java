/*
 * Serializable key/value message with setters, so it can be built in code or filled by a parser;
 * toString prints both fields quoted and shows a missing field as null.
 */
package com.almelix.gkp.model;

import java.io.Serializable;

/**
 * 接口返回的提示信息 {"key":"..","value":".."}
 */
public class MsgModel implements Serializable {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "MsgModel{key='" + key + "', value='" + value + "'}";
    }
}
