package com.zensatra.sdk.model;

import com.zensatra.sdk.service.OrderInfo;

/**
 * Process-wide holder of the last order: its number (also behind JZYXSDK.getOrderNo) and info.
 */
public class DataInfoInstance {
    private static final DataInfoInstance instance = new DataInfoInstance();
    private String orderNo;
    private OrderInfo orderInfo;

    public static DataInfoInstance getInstance() {
        return instance;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }
}
