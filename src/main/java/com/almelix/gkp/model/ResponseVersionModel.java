/*
 * Generic response with a public integer code, typed data and message text.
 */
package com.almelix.gkp.model;

import java.io.Serializable;

public class ResponseVersionModel<T> implements Serializable {

    public int code;//返回代码
    public T data;//返回数据
    public String message;//返回消息

}
