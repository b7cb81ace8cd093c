/*
 * Acts as the IPay plugin that pays by opening the order's payment URL in PayPalH5Activity, then
 * asks the server to complete the order. pay stores the order and sets paying. The activity later
 * calls onPayBack, which clears paying and sends the stored order to PayPalPayApi.completeOrder.
 * The server's answer is posted to the UI thread and reported to UGPay as success or failure.
 * Product queries are not supported.
 */
package com.ug.sdk.pay.paypal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.PayPalPayApi;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGOrderCompleteResult;
import com.ug.sdk.data.UGParams;
import com.ug.sdk.data.UGProduct;
import com.ug.sdk.plugin.pay.IPay;
import com.ug.sdk.plugin.pay.UGPay;

import java.util.List;

public class PayPalPay implements IPay {

    /**
     * These fields are volatile because pay runs on the UI thread, while onPayBack may run on the
     * WebView's JavaScript thread.
     */
    private volatile boolean paying;

    private volatile UGOrder order;

    /**
     * This only works while PayPalPay is UGPay's current component. Any other IPay there makes the
     * cast throw ClassCastException.
     */
    public static PayPalPay getInstance() {
        return (PayPalPay) UGPay.getInstance().getCurrPayComponent();
    }

    @Override
    public void init(Context context, UGParams params) {

    }

    @Override
    public boolean isFeatureSupport(String feature) {
        // Every feature except product query reports true. UGPay.fetchAllProducts therefore
        // reports failure without a network call.
        return !IPay.FEATURE_PRODUCTS_QUERY.equals(feature);//currently not support query products
    }

    @Override
    public void queryProducts(List list) {

    }

    @Override
    public void queryProducts(Activity activity, List<UGProduct> list) {
    }

    @Override
    public void pay(Activity activity, UGOrder ugOrder) {
        paying = true;
        this.order = ugOrder;
        // The order result string is the payment page URL handed to the activity.
        String url = ugOrder.getOrderResult().getOrderResult();
        Intent intent = new Intent(activity, PayPalH5Activity.class);
        // CLEAR_TOP finishes any activities above an existing PayPalH5Activity in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    @Override
    public void destroy(Context context) {
        paying = false;
    }

    @Override
    public void checkFailedOrder(Activity activity) {
    }

    @Override
    public boolean isPaying() {
        return paying;
    }
    /**
     * This depends on the order stored by pay. Clearing paying here lets UGPay accept the next
     * payment.
     */
    public void onPayBack() {
        paying = false;
        Log.d("UGSDK", "PayPalPay::onPayBack:" + order.getOrderResult().getOrderID());
        completeOrder(order);
    }

    /**
     * Only a check state equal to OrderCheckResult.SUCCESS counts as paid. Any other state, or a
     * request failure, goes to UGPay.onPayFailed with code -1. Both callbacks switch to the UI
     * thread before notifying UGPay.
     */
    private void completeOrder(final UGOrder order){
        Log.d("UGSDK", "PayPalPay::begin to complete order for orderID:" + order.getOrderResult().getOrderID());
        PayPalPayApi.completeOrder(order.getProductID(), order.getOrderResult().getOrderID(), new IApiListener<UGOrderCompleteResult>() {
            @Override
            public void onSuccess(final UGOrderCompleteResult data) {
                Log.d("UGSDK", "PayPalPay::completeOrder result. checkState:" + data.getCheckState());
                ResourceUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if(data.getCheckState() == Constants.OrderCheckResult.SUCCESS) {
                            UGPay.getInstance().onPaySuccess(order);
                        }else{
                            Log.e("UGSDK", "PayPalPay::completeOrder failed. checkState:" + data.getCheckState());
                            UGPay.getInstance().onPayFailed(-1, "paypal complete order failed.code:" + data.getCheckState());
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                Log.e("UGSDK", "PayPalPay::completeOrder failed . code:" + code +"; msg:" + msg);
                ResourceUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        UGPay.getInstance().onPayFailed(-1, "paypal complete order failed:" + msg);
                    }
                });
            }
        });
    }

}
