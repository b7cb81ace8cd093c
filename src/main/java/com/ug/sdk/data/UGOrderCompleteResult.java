/*
 * A single int field that is 0 until setCheckState is called.
 */
package com.ug.sdk.data;

/**
 * 订单完成校验结果，checkState 取值见 Constants.OrderCheckResult
 */
public class UGOrderCompleteResult {

    private int checkState;

    public int getCheckState() {
        return checkState;
    }

    public void setCheckState(int checkState) {
        this.checkState = checkState;
    }
}
