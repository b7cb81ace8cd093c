/*
 * Serializable holder for the four strings of a server order result. UGOrder.toJSONObject writes
 * them under the same names. UGOrder.fromJSONObject reads them back, and orderID is the only one
 * it requires.
 */
package com.ug.sdk.data;

import java.io.Serializable;

/**
 * 服务器下单结果。realProductID 为平台商品ID，orderResult 为支付渠道需要的数据（如PayPal支付页地址）
 */
public class UGOrderResult implements Serializable {

    private String orderID;
    private String productID;
    private String realProductID;
    /**
     * Kept as an opaque string; nothing in this class parses it.
     */
    private String orderResult;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getRealProductID() {
        return realProductID;
    }

    public void setRealProductID(String realProductID) {
        this.realProductID = realProductID;
    }

    public String getOrderResult() {
        return orderResult;
    }

    public void setOrderResult(String orderResult) {
        this.orderResult = orderResult;
    }
}
