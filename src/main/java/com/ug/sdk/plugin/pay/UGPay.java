/*
 * Holds the single active IPay component and runs the purchase flow around it. pay blocks
 * overlapping purchases, creates a server order through OrderApi, then attaches the result on the
 * UI thread and hands the order to the component. The component reports back through onPaySuccess
 * or onPayFailed, which notify the caller's listener and SDKManager. fetchAllProducts loads the
 * built-in product list and passes it to the component's queryProducts. registerPlugin, normally
 * through UGPlugins.initPlugins, must run first; otherwise most calls log and report failure.
 */
package com.ug.sdk.plugin.pay;

import android.app.Activity;
import android.content.Context;

import com.ug.sdk.api.ApiRequest;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.OrderApi;
import com.ug.sdk.api.impl.ProductApi;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.DeviceUtils;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGOrderResult;
import com.ug.sdk.data.UGProduct;
import com.ug.sdk.plugin.PluginInfo;
import com.ug.sdk.plugin.analytics.UGAnalytics;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.login.UGLoginManager;
import com.ug.sdk.service.pay.IPayResultListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UGPay {

    /**
     * This is a lazily created singleton.
     */
    private static UGPay instance;

    /**
     * This listener comes from the latest pay call and stays until the next pay call replaces it.
     * Result callbacks go to the most recent caller's listener, which may be null.
     */
    private IPayResultListener payResultListener;

    /**
     * The last registered IPay wins, so a second pay plugin replaces the first.
     */
    private IPay currPayComponent;

    /**
     * This flag is true from the start of order creation until the component's pay has been called
     * or creation fails. Together with isPaying, it blocks a second purchase during the network
     * round trip.
     */
    private volatile boolean orderCreating;


    private UGPay() {}

    public static UGPay getInstance() {
        if (instance == null) {
            instance = new UGPay();
        }
        return instance;
    }

    public void registerPlugin(PluginInfo plugin) {
        if(plugin == null || plugin.getPlugin() == null){
            Log.w("UGSDK", "registerPlugin in UGPay failed. plugin is null");
            return;
        }
        if(!(plugin.getPlugin() instanceof IPay)){
            Log.w("UGSDK", "registerPlugin in UGPay failed. plugin is not implement IPay");
            return;
        }
        currPayComponent = (IPay)plugin.getPlugin();
    }

    public void fetchAllProducts(final Activity activity) {
        if(currPayComponent == null){
            Log.e("UGSDK", "currPayComponent is null. do you call the init method ? ");
            onFetchProductsFailed();
            return;
        }
        // For example, PayPalPay returns false here, so no product request is sent.
        if(!currPayComponent.isFeatureSupport(IPay.FEATURE_PRODUCTS_QUERY)){
            Log.w("UGSDK", "curr pay component is not support products query");
            onFetchProductsFailed();
            return;
        }
        ProductApi.fetchAllProducts(new IApiListener<List<UGProduct>>() {
            @Override
            public void onSuccess(List<UGProduct> products) {
                // ProductApi hands on null when the server has no products: a failed fetch.
                if (products == null) {
                    onFetchProductsFailed();
                    return;
                }
                currPayComponent.queryProducts(activity, products);
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e("UGSDK", "fetchAllProducts from sdk server failed. msg:" + msg);
                onFetchProductsFailed();
            }
        });
    }

    /**
     * 订单支付
     */
    public void pay(final Activity activity, String payChannelCode, final UGOrder order, IPayResultListener payResultListener) {
        try {
            if(currPayComponent == null){
                Log.e("UGSDK", "currPayComponent is null. do you call the init method ? ");
                if(payResultListener != null){
                    payResultListener.onPayFailed(-1, "pay component is null");
                }
                return;
            }
            // A repeated purchase during creation or payment shows a tip and returns without
            // calling the listener.
            if(currPayComponent.isPaying() || this.orderCreating){
                Log.w("UGSDK", "curr is paying or creating order, just ignore this payment for productID:" + order.getProductID());
                ResourceUtils.showTip(activity, "R.string.ug_paying_tip");
                return;
            }
            // The flag is set before the request so the guard above holds while the server call is
            // in flight.
            orderCreating = true;
            this.payResultListener = payResultListener;
            //call third party analytics sdk
            UGAnalytics.getInstance().onPurchaseBegin(order);
            //createOrder server order
            SDKManager.getInstance().onSdkCreateOrder();
            // The catch below covers exceptions thrown while setting up this call. It resets the
            // flag and calls only the listener, not SDKManager.
            OrderApi.createOrder(order, payChannelCode, UGLoginManager.getInstance().getCurrLoginUser().getUid(),
                    DeviceUtils.getDeviceID(activity), new IApiListener<UGOrderResult>() {
                        @Override
                        public void onSuccess(UGOrderResult orderResult) {
                            // The result is moved to the activity's UI thread because the
                            // component's pay starts an activity.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The component is checked again because this runs after the
                                    // network call returns.
                                    if(currPayComponent == null){
                                        Log.e("UGSDK", "curr pay component is null. internal error.");
                                        orderCreating = false;
                                        onPayFailed(-1, "curr pay component is null. internal error.");
                                        return;
                                    }
                                    // The order now carries the server result. PayPalPay reads the
                                    // payment URL and order ID from it.
                                    order.setOrderResult(orderResult);
                                    // A JSON conversion failure is only logged; the payment still
                                    // proceeds.
                                    try {
                                        SDKManager.getInstance().onSdkCreateOrderSucceed(order.toJSONObject());
                                    } catch (JSONException e) {
                                        Log.e("UGSDK", "order to json failed.", e);
                                    }
                                    currPayComponent.pay(activity, order);
                                    // The flag is cleared after pay, so the component's own
                                    // isPaying has already taken over the guard.
                                    orderCreating = false;
                                }
                            });
                        }

                        @Override
                        public void onFailed(final int code, final String msg) {
                            Log.e("UGSDK", "pay failed. createOrder failed. code:" + code + ";msg:" + msg);
                            orderCreating = false;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // For R_CODE_FAIL the server's message is shown as is. Any
                                    // other code shows the generic create-order-failed string.
                                    if(code == ApiRequest.R_CODE_FAIL) {
                                        ResourceUtils.showTip(activity, msg);
                                    }else{
                                        ResourceUtils.showTip(activity, "R.string.ug_create_order_failed");
                                    }
                                    try {
                                        SDKManager.getInstance().onSdkCreateOrderFailed(new JSONObject().put("code", code).put("msg", msg));
                                    } catch (JSONException e) {
                                        Log.e("UGSDK", "create order failure to json failed.", e);
                                    }
                                    onPayFailed(-1, msg);
                                }
                            });
                        }
                    });
        }catch (Exception e){
            orderCreating = false;
            Log.e("UGSDK", "pay failed. createOrder failed with exception. msg:" + e.getMessage());
            e.printStackTrace();
            if(payResultListener != null){
                payResultListener.onPayFailed(-1, "pay failed. createOrder failed with exception. msg:" + e.getMessage());
            }
        }
    }

    /**
     * 补订单
     */
    public void checkFailedOrders(Activity activity){
        if(currPayComponent == null){
            Log.e("UGSDK", "checkFailedOrders failed. currPayComponent is null. do you call the init method ? ");
            return;
        }
        currPayComponent.checkFailedOrder(activity);
    }

    /**
     * 销毁
     */
    public void destroy(Context context){
        if(currPayComponent == null){
            Log.e("UGSDK", "checkFailedOrders failed. currPayComponent is null. do you call the init method ? ");
            return;
        }
        currPayComponent.destroy(context);
    }

    /**
     * This notifies both the listener from the last pay call and SDKManager, in that order.
     * onPayFailed below works the same way.
     */
    public void onPaySuccess(UGOrder order){
        Log.d("UGSDK", "UGPay:sdk pay success.orderID:" + order.getOrderResult().getOrderID());
        if(payResultListener != null) {
            payResultListener.onPaySuccess(order);
        }
        //回调给游戏
        SDKManager.getInstance().onPaySuccess(order);
    }

    public void onPayFailed(int code, String msg){
        Log.e("UGSDK", "UGPay:sdk pay failed. code:" + code + "; msg:" +msg);
        if(payResultListener != null) {
            payResultListener.onPayFailed(code, msg);
        }
        //回调给游戏
        SDKManager.getInstance().onPayFailed(code, msg);
    }

    /**
     * products must be non-null, because its size is logged.
     */
    public void onFetchProductsSuccess(List<UGProduct> products){
        Log.d("UGSDK", "UGPay:fetch products success.size:" + products.size());
        //回调给游戏
        SDKManager.getInstance().onFetchProductsSuccess(products);
    }

    public void onFetchProductsFailed(){
        Log.e("UGSDK", "UGPay:fetch products failed");
        //回调给游戏
        SDKManager.getInstance().onFetchProductsFailed();
    }

    /**
     * 获取当前支付组件
     */
    public IPay getCurrPayComponent() {
        return currPayComponent;
    }

    /**
     * This calls currPayComponent without a null check, so a pay component must already be
     * registered.
     */
    public void getCurrencyDetail(List list) {
        currPayComponent.queryProducts(list);
    }
}
