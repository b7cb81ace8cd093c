/*
 * Holds a single BillingClient connection and reports its outcome through GBClientListener. The
 * client is built with the caller's PurchasesUpdatedListener, so results of launched billing flows
 * go to that listener. connectBillingClient ends any earlier client, builds a new one and starts
 * connecting, after which onBillingSetupFinished calls onConnectSuccess or onConnectFailed. The
 * context and both listeners are kept so that a lost service connection is rebuilt with the same
 * arguments.
 */
package com.ug.sdk.pay.google.helper;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ug.sdk.common.log.Log;

/**
 * @functional 支付 ClientProxy
 * @params_note 拉起订单支付的前置依赖工作是: 支付客户端的正确创建和建立连接。
 */
public class GBClient implements BillingClientStateListener {


    /* 底层变量 */
    private BillingClient billingClient;
    /* 回调客户端 */
    private GBClientListener clientListener;
    /**
     * The context and updatedListener are kept only so that onBillingServiceDisconnected can
     * reconnect with them.
     */
    private Context context;
    private PurchasesUpdatedListener updatedListener;

    public boolean isClientConnected() {
        // False before the first connect, and also while a rebuilt client is still connecting.
        return billingClient != null && billingClient.isReady();
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    /**
     * @functional 连接到支付客户端
     */
    public void connectBillingClient(Context context, GBClientListener listener, PurchasesUpdatedListener updatedListener) {
        Log.d("UGSDK", "GoogleBillingClient connectBillingClient called");

        // The earlier client is ended first so that only one connection stays open. If
        // endConnection throws, the old reference is still replaced at the build below.
        if (billingClient != null) {
            try {
                billingClient.endConnection();
                billingClient = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.updatedListener = updatedListener;
        this.clientListener = listener;
        this.context = context;
        // The library requires pending purchases to be enabled before build, and this is what lets
        // PENDING purchases reach the listener and queryPurchases.
        billingClient = BillingClient.newBuilder(context)
                .setListener(updatedListener)  // 支付物品状态改变监听器
                .enablePendingPurchases()
                .build();

        // A freshly built client is not ready, so in practice the connection is started here and
        // the result comes later in onBillingSetupFinished.
        if (!billingClient.isReady()) {
            Log.d("UGSDK", "GoogleBillingClient: start connection...");
            // 连接到GooglePlay结束回调，会 call {@link GBClient#onBillingSetupFinished(BillingResult)}
            billingClient.startConnection(this);
        }

    }

    /**
     * @functional 断开支付客户端的连接
     */
    public void disconnectBillingClient(Context context) {
        // connectBillingClient must have been called first, because billingClient is dereferenced
        // without a null check; the context argument is not used.
        Log.d("UGSDK", "GoogleBillingClient disconnectBillingClient called");

        // 关闭客户端连接
        if (billingClient.isReady()) {
            Log.d("UGSDK", "GoogleBillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();

        Log.d("UGSDK", "GoogleBillingClient onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
        // Only OK hands the client to the listener, and any other code reports a failed
        // connection.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // The billing client is ready. You can query purchases here.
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
        Log.d("UGSDK", "GoogleBillingClient onBillingServiceDisconnected called");
        // Reconnecting builds a new BillingClient, so onConnectSuccess fires again with a
        // different instance, and code that holds the old one should switch to it.
        connectBillingClient(context, clientListener, updatedListener);
    }


    /**
     * @functional google billing client is ready
     */
    public interface GBClientListener {
        /**
         * billingClient is the ready instance to pass to the GBApi helpers.
         */
        public void onConnectSuccess(BillingClient billingClient);

        public void onConnectFailed();
    }

}
