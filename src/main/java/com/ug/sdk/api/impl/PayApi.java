/*
 * Fetches the available payment channels from /pay/channels and turns each data entry's
 * channelCode and name into a UGPayChannel. Every reply with a successful server code reaches
 * listener.onSuccess, even when parsing yields null. Network and server failures are forwarded
 * with their code.
 */
package com.ug.sdk.api.impl;

import com.ug.sdk.api.ApiRequest;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.IResponseCallback;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.data.UGPayChannel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayApi {

    public static void fetchAllPayChannels(final IApiListener<List<UGPayChannel>> listener) {
        new ApiRequest.Builder("/pay/channels").build().execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // Parse problems never reach onFailed here, so the listener must handle a null
                // list.
                List<UGPayChannel> payList = parseChannelsResult(result);
                listener.onSuccess(payList);
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        });
    }

    private static List<UGPayChannel> parseChannelsResult(JSONObject result) {
        try {
            JSONArray dataArr = result.optJSONArray("data");
            // Returns null rather than an empty list when data is absent or empty.
            if (dataArr == null || dataArr.length() == 0) {
                return null;
            }
            List<UGPayChannel> list = new ArrayList<>();
            for (int i = 0; i < dataArr.length(); ++i) {
                JSONObject dataObj = dataArr.getJSONObject(i);
                UGPayChannel payChannel = new UGPayChannel();
                // channelCode is required. One entry without it makes the catch below return null
                // for the whole list, while a missing name becomes an empty string.
                payChannel.setChannelCode(dataObj.getString("channelCode"));
                payChannel.setName(dataObj.optString("name", ""));
                list.add(payChannel);
            }
            return list;
        } catch (JSONException e) {
            Log.e("UGSDK", "parseChannelsResult failed. response parse failed with exception.", e);
            return null;
        }
    }

}
