/*
 * Wraps the Google Play Billing client. connectBillingClient builds a new BillingClient with the
 * purchase-update listener and pending purchases enabled, then starts an asynchronous connection
 * with this object as the state listener. The setup result goes to the supplied GBClientListener:
 * success passes the client along, anything else is reported as failure. A dropped service
 * triggers a rebuild and reconnect with the stored listeners, and disconnectBillingClient ends a
 * ready connection.
 */
package com.ug.sdk.service.pay.google.api;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ug.sdk.app.ApplicationHolder;
import com.ug.sdk.common.log.Log;

/**
 * @description 谷歌支付客户端
 */
public class GBClient implements BillingClientStateListener {

    /** 连接客户端结果监听器 */
    private GBClient.GBClientListener clientListener;

    /**
     * Google客户端
     */
    private BillingClient billingClient;

    /**
     * 购买更新监听
     */
    private PurchasesUpdatedListener updatedListener;

    /**
     * 判断客户端是否连接成功
     */
    public boolean isClientConnected() {
        return billingClient != null && billingClient.isReady();
    }

    /**
     * 获取Google支付客户端
     */
    public BillingClient getBillingClient() {
        return billingClient;
    }


    /**
     * 连接支付客户端
     *
     * @param clientListener 监听
     */
    public void connectBillingClient(Context context, GBClientListener clientListener, PurchasesUpdatedListener listener) {
        Log.d("UGSDK", "GoogleBillingClient connectBillingClient called");
        // Both listeners are kept so that onBillingServiceDisconnected can rebuild the client with
        // the same callbacks.
        updatedListener = listener;
        this.clientListener = clientListener;

        /** 获取BillingClient实例并开始设置连接 */
        billingClient = BillingClient.newBuilder(context).setListener(listener).enablePendingPurchases().build();
        // Each call replaces billingClient with a new instance without ending the previous one,
        // and the connection is started only when the new client is not yet ready.
        if (!billingClient.isReady()) {
            Log.d("UGSDK", "GoogleBillingClient: start connection...");
            billingClient.startConnection(this);
        }

    }

    public void disconnectBillingClient(Context context) {
        Log.d("UGSDK", "GoogleBillingClient disconnectBillingClient called");
        // Only a ready client is ended, so a client that is still connecting is left untouched.
        if (billingClient.isReady()) {
            Log.d("UGSDK", "GoogleBillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        Log.d("UGSDK", "GoogleBillingClient onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
        // Only OK counts as success, and every other response code is reported through
        // onConnectFailed.
        if (responseCode == BillingClient.BillingResponseCode.OK) {

            // 向监听器发送成功
            if (clientListener != null) {
                clientListener.onConnectSuccess(billingClient);
            }

        } else {
            if (clientListener != null) {
                clientListener.onConnectFailed();
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // The reconnect uses the current application context rather than the context first passed
        // in, together with the listeners saved by the last connect call.
        Log.d("UGSDK", "GoogleBillingClient onBillingServiceDisconnected called");

        /*
         * 重试连接
         */
        connectBillingClient(ApplicationHolder.getCurrApplication(), clientListener, updatedListener);
    }

    public interface GBClientListener {
        /**
         * 连接成功处理
         *
         * @param billingClient 支付客户端
         */
        void onConnectSuccess(BillingClient billingClient);

        /**
         * 连接失败处理
         */
        void onConnectFailed();
    }
}
