/*
 * Creates a server-side order from the game's UGOrder before payment, posting it to /order/create
 * together with the user, device and pay channel. The server's orderID, productID, realProductID
 * and orderResult come back to the listener as a UGOrderResult. Failures from ApiRequest are
 * forwarded with their code unchanged, and malformed replies become R_CODE_RESPONSE_ERROR.
 */
package com.ug.sdk.api.impl;

import com.ug.sdk.api.ApiRequest;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.IResponseCallback;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGOrderResult;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderApi {

    public static void createOrder(UGOrder order,String payChannelCode,String uid, String deviceID, final IApiListener<UGOrderResult> listener) {
        // channelID is always sent as "0". orderType and price are turned into strings by
        // concatenation. Text fields such as extra, payNotifyUrl or vip are left out by addParam
        // whenever they are null or empty, so the server never sees them as blank values.
        new ApiRequest.Builder("/order/create").addParam("uid", uid).addParam("channelID", "0").addParam("deviceID", deviceID).addParam("payChannelCode", payChannelCode).addParam("orderType", "" + order.getOrderType()).addParam("cpOrderID", order.getCpOrderID()).addParam("extra", order.getExtra()).addParam("payNotifyUrl", order.getPayNotifyUrl()).addParam("price", "" + order.getPrice()).addParam("currency", order.getCurrency()).addParam("productID", order.getProductID()).addParam("productName", order.getProductName()).addParam("productDesc", order.getProductDesc()).addParam("roleID", order.getRoleID()).addParam("roleName", order.getRoleName()).addParam("roleLevel", order.getRoleLevel()).addParam("serverID", order.getServerID()).addParam("serverName", order.getServerName()).addParam("vip", order.getVip()).build().execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONObject data = result.optJSONObject("data");
                    // A successful server code without a data object is still reported as a parse
                    // failure.
                    if (data == null) {
                        listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR, "createOrder failed. response parse failed");
                        return;
                    }
                    UGOrderResult orderResult = new UGOrderResult();
                    // orderID and productID are required, and a missing one throws into the catch
                    // below. realProductID and orderResult fall back to empty strings.
                    orderResult.setOrderID(data.getString("orderID"));
                    orderResult.setProductID(data.getString("productID"));
                    orderResult.setRealProductID(data.optString("realProductID", ""));
                    orderResult.setOrderResult(data.optString("orderResult",""));
                    listener.onSuccess(orderResult);
                } catch (JSONException e) {
                    Log.e("UGSDK", "createOrder failed. response parse failed with exception.", e);
                    listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR, "createOrder failed. response parse failed");
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        });
    }
}
