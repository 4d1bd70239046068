/*
 * Serializable create-order result that pairs WeChat payment data with a YiYuanModel order.
 */
package com.almelix.gkp.model;

import java.io.Serializable;

public class YiYuanCreateOrderModel implements Serializable {

    public WeiXinModel weixin;//即时到账
    public YiYuanModel yiyuanOrder;//订单
    
}
