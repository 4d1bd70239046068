/*
 * Serializable submission result holding WeChat payment data and a list of submitted orders.
 */
package com.almelix.gkp.model;

import java.io.Serializable;
import java.util.List;

public class OrderSubmitModel implements Serializable{

    //即时到账
    public WeiXinModel weixin;

    //非即时到账
    public List<OrderSubmitListModel> orderList;
    
}
