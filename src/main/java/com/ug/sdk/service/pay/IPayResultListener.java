/*
 * Receives the outcome of a payment: success with its order, cancellation or failure.
 */
package com.ug.sdk.service.pay;

import com.ug.sdk.data.UGOrder;

public interface IPayResultListener {

    void onPaySuccess(UGOrder order);

    void onPayCanceled(int code, String msg);

    void onPayFailed(int code, String msg);

}
