package com.ug.sdk.service.pay;

import com.ug.sdk.data.UGOrder;

/**
 * Callbacks for the three payment outcomes. Only success carries the order.
 */
public interface IPayResultListener {

    abstract void onPaySuccess(UGOrder order);

    abstract void onPayCanceled(int code, String msg);

    abstract void onPayFailed(int code, String msg);

}
