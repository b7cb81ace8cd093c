/*
 * Reports a finished Google Play purchase to the /order/complete/google endpoint, and turns the
 * reply's data.checkState into a UGOrderCompleteResult for the listener. Network, server-code and
 * parse failures from ApiRequest pass through with their code unchanged. A missing data object or
 * checkState becomes R_CODE_RESPONSE_ERROR.
 */
package com.ug.sdk.api.impl;

import com.ug.sdk.api.ApiRequest;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.IResponseCallback;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.data.UGOrderCompleteResult;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayApi {

    public static void completeOrder(String uid, String orderID, String realProdID, String purchaseOrderId, String purchaseToken, final IApiListener<UGOrderCompleteResult> listener) {
        // addParam leaves out any null or empty argument. purchaseOrderId is sent as
        // platformOrderID, and realProdID as realProductID.
        new ApiRequest.Builder("/order/complete/google").addParam("uid", uid).addParam("orderID", orderID).addParam("realProductID", realProdID).addParam("purchaseToken", purchaseToken).addParam("platformOrderID", purchaseOrderId).build().execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONObject data = result.optJSONObject("data");
                    // A successful server code with no data object is still treated as a malformed
                    // reply.
                    if (data == null) {
                        listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR, "completeOrder failed. response parse failed");
                        return;
                    }
                    UGOrderCompleteResult completeResult = new UGOrderCompleteResult();
                    // getInt throws when checkState is absent or not convertible to an int, which
                    // lands in the catch below.
                    completeResult.setCheckState(data.getInt("checkState"));
                    listener.onSuccess(completeResult);
                } catch (JSONException e) {
                    Log.e("UGSDK", "completeOrder failed. response parse failed with exception.", e);
                    listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR, "completeOrder failed. response parse failed");
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        });
    }
}
