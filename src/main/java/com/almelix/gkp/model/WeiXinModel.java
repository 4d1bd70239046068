/*
 * Seven public string fields with no accessors; Sign alone is capitalised, so code that reads it
 * must use that spelling.
 */
package com.almelix.gkp.model;

import java.io.Serializable;

/**
 * 微信支付参数，逐项填入 PayReq
 */
public class WeiXinModel implements Serializable {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String packageValue;
    public String noncestr;
    public String timestamp;
    public String Sign;
}
