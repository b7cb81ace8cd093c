/*
 * Routes a payment. pay fetches the available channels, then doPay runs on the UI thread and
 * chooses Google billing when any channel has code "google". Otherwise it opens PayActivity with
 * the order and the channel list. A failed fetch or an empty list is reported to SDKManager as a
 * pay failure with code -1. The payReady flag is set by onEnterGame and cleared by onDestroy, and
 * it gates the failed-order check in onResume.
 */
package com.ug.sdk.service.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.PayApi;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGPayChannel;
import com.ug.sdk.plugin.pay.UGPay;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.ui.activities.PayActivity;

import java.io.Serializable;
import java.util.List;

public class UGPayManager {

    private static UGPayManager instance;

    /**
     * Declared volatile, so a value written on one thread is seen by onResume on another.
     */
    private volatile boolean payReady;

    private UGPayManager() {}

    public static UGPayManager getInstance() {
        if (instance == null) {
            instance = new UGPayManager();
        }
        return instance;
    }

    public void pay(final Activity context, UGOrder order) {
        PayApi.fetchAllPayChannels(new IApiListener<List<UGPayChannel>>() {

            @Override
            public void onSuccess(final List<UGPayChannel> data) {
                Log.d("UGSDK", "get valid pay channels size:" + (data == null ? 0 : data.size()));
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // doPay starts UI, so it is moved onto the UI thread whatever thread
                        // delivered the callback.
                        doPay(context, order, data);
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e("UGSDK", "get pay channels failed.code:" + code + ";msg:" + msg);
                SDKManager.getInstance().onPayFailed(-1, msg);
            }

        });
    }

    private void doPay(Activity activity, UGOrder order, List<UGPayChannel> data) {
        if (data == null || data.size() == 0) {
            Log.e("UGSDK", "there is no pay channels fetched. ignore pay");
            SDKManager.getInstance().onPayFailed(-1, "no pay channels");
        } else {
            // Google takes priority: a list holding several codes plus "google" still goes to
            // Google billing, and the other channels are never shown.
            if (hasGooglePay(data)) {
                Log.d("UGSDK", "curr payment channel is google");
                UGPay.getInstance().pay(activity, "google", order, null);
            } else {
                Log.d("UGSDK", "curr payment uses other channels not google");
                Intent intent = new Intent(activity, PayActivity.class);
                intent.putExtra("order", order);
                // The list is cast to Serializable so it can travel as an Intent extra.
                // PayActivity reads it back under the same "payChannels" key, and the order under
                // "order".
                intent.putExtra("payChannels", (Serializable) data);
                activity.startActivity(intent);
            }
        }
    }

    private boolean hasGooglePay(List<UGPayChannel> data) {
        for (UGPayChannel channel:data) {
            // The match ignores case, so "Google" or "GOOGLE" also count.
            if ("google".equalsIgnoreCase(channel.getChannelCode())) {
                return true;
            }
        }
        return false;
    }

    public void onEnterGame(Activity activity) {
        Log.d("UGSDK", "begin to query purchases on enter game");
        try {
            // The flag is set before the check, so later onResume calls recheck failed orders even
            // if this first check throws.
            payReady = true;
            UGPay.getInstance().checkFailedOrders(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume(Activity activity) {
        if (!payReady) {
            Log.d("UGSDK", "pay component now not ready. just ignore check in onResume");
            return;
        }

        UGPay.getInstance().checkFailedOrders(activity);

    }

    /**
     * Clearing the flag stops the onResume checks until onEnterGame runs again.
     */
    public void onDestroy(Context context) {
        payReady = false;
        UGPay.getInstance().destroy(context);
    }


    public void getSkuDetails(List skus) {
        UGPay.getInstance().getCurrencyDetail(skus);
    }
    public void fetchAllProducts(Activity activity) {
        UGPay.getInstance().fetchAllProducts(activity);
    }

}
