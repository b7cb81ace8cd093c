/*
 * Asks /order/complete/paypal to confirm a PayPal payment for an order and product, and passes the
 * reply's data.checkState to the listener in a UGOrderCompleteResult. ApiRequest failures are
 * forwarded with their code, and malformed replies become R_CODE_RESPONSE_ERROR.
 */
package com.ug.sdk.api.impl;

import com.ug.sdk.api.ApiRequest;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.IResponseCallback;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.data.UGOrderCompleteResult;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPalPayApi {

    public static void completeOrder(String productID, String orderID, final IApiListener<UGOrderCompleteResult> listener) {
        // Only productID and orderID are sent. Either one is left out if null or empty.
        new ApiRequest.Builder("/order/complete/paypal").addParam("productID", productID).addParam("orderID", orderID).build().execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONObject data = result.optJSONObject("data");
                    if (data == null) {
                        listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR, "completeOrder failed. response parse failed");
                        return;
                    }
                    UGOrderCompleteResult completeResult = new UGOrderCompleteResult();
                    // checkState is required, and its absence throws into the catch below rather
                    // than defaulting.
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
