/*
 * Implements the SDK pay plugin on Google Play Billing through the GBClient connection and GBApi
 * calls. A pay runs as a chain of asynchronous steps: query the product details, look for an
 * unconsumed purchase, launch the billing flow and cache the order in OrderStore. The result comes
 * back through doPurchasesUpdated into processPurchases. There, bought items are verified by the
 * server through completeOrder and then consumed, and pending ones are reported as pending.
 * checkFailedOrder feeds the same path to recover purchases made outside a running pay.
 * processingOrder, orderChecking and the two after-init flags are shared across these callbacks;
 * every success or failure path clears processingOrder, and onConnectSuccess or onConnectFailed
 * resume or abandon work deferred until the connection is ready.
 */
package com.ug.sdk.pay.google;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.GooglePayApi;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGOrderCompleteResult;
import com.ug.sdk.data.UGParams;
import com.ug.sdk.data.UGProduct;
import com.ug.sdk.pay.google.helper.GBApi;
import com.ug.sdk.pay.google.helper.GBClient;
import com.ug.sdk.pay.google.store.OrderStore;
import com.ug.sdk.plugin.pay.IPay;
import com.ug.sdk.plugin.pay.UGPay;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.login.UGLoginManager;
import com.ug.sdk.ui.widgets.ConfirmDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the connection listener, so every connectBillingClient call here reports back to
 * onConnectSuccess or onConnectFailed of this object.
 */
public class GooglePay implements IPay, GBClient.GBClientListener {
    private static final String log_tag = "UGSDK";

    /**
     * Set once in the constructor; if GBClient construction throws, the exception is only logged
     * and the field stays null.
     */
    private GBClient client;

    // 现在在支付过程的订单，当前一个订单若不处理完，不允许再次接收新订单支付流程
    private UGOrder processingOrder;
    /**
     * Held weakly so a finished activity can be collected; isNormalPay treats a cleared reference
     * as not being inside a normal pay.
     */
    private WeakReference<Activity> payActivity;
    // 连接完成后是否需要继续支付
    private volatile boolean payAfterInit;
    // 连接完成后是否需要查询商品详情
    private volatile boolean queryProductsAfterInit;
    // 是否当前正在检查未完成的订单
    private volatile boolean orderChecking;
    // 是否当前正在查询商品详情
    private volatile boolean queryingProducts;
    // 最后一次拉取的指定平台商品ID信息。查询商品详情时更新
    private List<UGProduct> lastProducts;

    /**
     * One listener instance is passed on every connect, so purchase updates from any connection
     * reach doPurchasesUpdated.
     */
    private PurchasesUpdatedListener updatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            doPurchasesUpdated(billingResult, list);
        }
    };

    public GooglePay() {
        try {
            this.client = new GBClient();
        } catch (Exception e) {
            Log.e(log_tag, "init GooglePay failed with exception:" + e.getMessage(), e);
        }
    }

    @Override
    public void init(Context context, UGParams params) {
        // Only starts the connection; no after-init flag is set, so onConnectSuccess does nothing
        // unless a pay or product query was waiting.
        client.connectBillingClient(context, this, updatedListener);
    }

    @Override
    public void queryProducts(Activity activity, List<UGProduct> productList) {
        // The flag is cleared only in the query callbacks or in onConnectFailed, so calls made
        // while a query or its deferred connection is pending are dropped.
        if (queryingProducts) {
            Log.w(log_tag, "now is querying products . ignore this call.");
            return;
        }

        Log.d(log_tag, "google pay queryProducts start...");
        queryingProducts = true;
        // Stored so the no-argument queryProducts can run again after the connection completes.
        lastProducts = productList;
        if (!client.isClientConnected()) {
            Log.d(log_tag, "billingClient not ready. connect first, and pay will be called after connected");
            queryProductsAfterInit = true;
            client.connectBillingClient(activity, this, updatedListener);
            // Failure is reported at once even though the query is deferred; onConnectSuccess
            // later runs it, so onFetchProductsSuccess may still follow this failure.
            UGPay.getInstance().onFetchProductsFailed();
            return;
        }

        queryProducts();
    }

    /**
     * 拉取商品信息前需处理并设置 {@link #lastProducts}
     */
    private void queryProducts() {
        // Skips empty ids and duplicates, e.g. products with ids "a", "a" and "" produce the
        // single request id "a".
        List<String> productIdList = new ArrayList<>();
        for (UGProduct product : lastProducts) {
            if (!TextUtils.isEmpty(product.getPlatformProductID())
                    && !productIdList.contains(product.getPlatformProductID())) {
                productIdList.add(product.getPlatformProductID());
            }
        }

        GBApi.querySkuDetails(client.getBillingClient(), productIdList, new GBApi.GBQuerySkuDetailListener() {
            @Override
            public void onSuccess(List<ProductDetails> productDetailsList) {
                for (ProductDetails productDetails : productDetailsList) {
                    ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                    // Every product sharing the returned id is updated, and products with no
                    // returned details keep their old price, name and currency.
                    for (UGProduct product : lastProducts) {
                        if (product.getPlatformProductID().equals(productDetails.getProductId())) {
                            product.setLocalePrice(offerDetails.getFormattedPrice());
                            product.setName(productDetails.getTitle());
                            product.setLocaleCurrency(offerDetails.getPriceCurrencyCode());
                        }
                    }
                }

                // Cleared before notifying, so the callback can start a new query without being
                // ignored.
                queryingProducts = false;
                UGPay.getInstance().onFetchProductsSuccess(lastProducts);
            }

            @Override
            public void onFailed() {
                queryingProducts = false;
                UGPay.getInstance().onFetchProductsFailed();
            }
        });
    }

    @Override
    public void queryProducts(List productIdList) {
        GBApi.querySkuDetails(client.getBillingClient(), productIdList, new GBApi.GBQuerySkuDetailListener() {
            @Override
            public void onSuccess(List<ProductDetails> skuDetailsList) {
                for (ProductDetails skuDetails : skuDetailsList) {
                    Log.d(log_tag, "ProductDetails = " + skuDetails);
                    String currency = skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                    SDKManager.getInstance().onQuerySkuDetails(currency);
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }

    @Override
    public void pay(Activity activity, UGOrder order) {
        Log.d(log_tag, "GooglePay pay start...");
        // An in-flight order is rejected silently, while a running order check also shows a toast
        // asking the player to retry.
        if (processingOrder != null) {
            Log.w(log_tag, "pay canceled. a pay task already in process. productId:" + order.getProductID());
            return;
        } else if (orderChecking) {
            Log.w(log_tag, "google pay now is checking order, please retry later.");
            Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.ug_pay_checking"), Toast.LENGTH_LONG).show();
            return;
        }

        payActivity = new WeakReference<>(activity);
        // Set before the connection check so onConnectSuccess can replay this order after
        // connecting.
        processingOrder = order;
        if (!client.isClientConnected()) {
            Log.d(log_tag, "billingClient not ready. connect first, and pay will be called after connected");
            // onConnectSuccess clears processingOrder before calling pay again; otherwise the
            // replay would hit the in-flight guard above.
            payAfterInit = true;
            client.connectBillingClient(activity, this, updatedListener);
            return;
        }

        payAfterInit = false;
        Log.d(log_tag, "google pay begin. productID:" + order.getOrderResult().getRealProductID());
        // 检查可否购买 - 前置检查
        List<String> productIdList = new ArrayList<>();
        // The lookup uses the product id from the server order result, which may differ from
        // order.getProductID() logged above.
        productIdList.add(order.getOrderResult().getRealProductID());
        GBApi.querySkuDetails(client.getBillingClient(),
                productIdList,
                new GBApi.GBQuerySkuDetailListener() {
                    @Override
                    public void onSuccess(List<ProductDetails> skuDetailsList) {
                        // Only the first returned detail goes on to the pre-purchase check.
                        checkBeforePay(activity, skuDetailsList.get(0));
                    }

                    @Override
                    public void onFailed() {
                        onPayFailed(false);
                    }
                });
    }

    private void checkBeforePay(Activity activity, ProductDetails skuDetails) {
        // Checked again because the detail query finished asynchronously and the connection may
        // have dropped in between.
        if (!client.isClientConnected()) {
            Log.e(log_tag, "checkBeforePay failed: BillingClient is not ready.");
            onPayFailed(false);
            return;
        }

        Log.d(log_tag, "checkBeforePay: begin");
        GBApi.queryUnConsumedPurchase(client.getBillingClient(), skuDetails.getProductId(),
                new GBApi.GBPurchasesQueryListener() {
                    public void onSuccess(List<Purchase> purchases) {
                        // Moved to the UI thread because both outcomes touch the activity: a
                        // billing flow or a dialog.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (purchases == null || purchases.size() == 0) {
                                    Log.d(log_tag, "checkBeforePay: no history unconsumed purchase order");
                                    // 无已购订单，可以正常购买
                                    launchBillingFlow(activity, skuDetails);
                                    return;
                                }

                                // Only the first unconsumed purchase is handled, and the current
                                // pay is abandoned in its favour.
                                handleUnConsumedPurchase(activity, purchases.get(0));
                            }
                        });
                    }

                    public void onFailed() {
                        Log.w(log_tag, "checkBeforePay failed. direct to call launchBillingFlow");
                        // 查询订单失败，无法进行前置检查。直接流转下一流程的检查
                        launchBillingFlow(activity, skuDetails);
                    }
                });
    }

    /**
     * launch 订单支付流程
     */
    private void launchBillingFlow(Activity activity, ProductDetails skuDetails) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!GBApi.launchBillingFlow(client.getBillingClient(), activity,
                        processingOrder.getOrderResult().getOrderID(), skuDetails)) {
                    Log.e(log_tag, "google pay launchBillingFlow failed.");
                    onPayFailed(false);
                } else {
                    // 缓存订单
                    OrderStore.getInstance().saveOrder(processingOrder);
                }
            }
        });
    }

    /**
     * 订单支付前处理中发现有未消耗的订单未消耗
     */
    private void handleUnConsumedPurchase(Activity activity, Purchase purchase) {
        // A pending purchase is reported with the Pending code and a notice dialog, but it is
        // neither completed nor consumed here.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Log.w(log_tag, "the last paying order state is pending. "
                    + "sku:" + (purchase.getProducts() == null || purchase.getProducts().size() == 0 ? "null" : purchase.getProducts().get(0))
                    + ";state:" + purchase.getPurchaseState()
                    + ";orderID:" + purchase.getOrderId()
                    + ";local OrderID:" + purchase.getAccountIdentifiers().getObfuscatedAccountId());

            // 若存在 pending 状态的订单，则立即反馈 pending 状态
            onPayFailed(Constants.StateCode.Pending, false);
            ConfirmDialog dialog = new ConfirmDialog(activity, ResourceUtils.getString(activity, "R.string.ug_pending_order_checked"));
            dialog.show(false, true);
            return;
        }

        Log.d(log_tag, "check a last paying order. just call back to game pay failed. and to check last paying order.");
        // The new pay is failed first, which clears processingOrder; confirming the dialog then
        // verifies and consumes the old purchase, and its outcome is shown only as a tip, not
        // reported to the game.
        onPayFailed(false);
        ConfirmDialog dialog = new ConfirmDialog(activity, ResourceUtils.getString(activity, "R.string.ug_owned_order_check"));
        dialog.setListener(new ConfirmDialog.IConfirmListener() {
            @Override
            public void onConfirm() {
                completeOrder(purchase.getAccountIdentifiers().getObfuscatedAccountId(), purchase, new GBApi.GBConsumeListener() {
                    @Override
                    public void onSuccess(String purchaseToken) {
                        Log.d(log_tag, "checkBeforePay success. last payment complete. orderID:" + purchase.getAccountIdentifiers().getObfuscatedAccountId());
                        ResourceUtils.showTip(activity, "R.string.ug_owned_order_checked");
                    }

                    @Override
                    public void onFailed() {
                        Log.d(log_tag, "checkBeforePay failed. last payment complete failed. orderID:" + purchase.getAccountIdentifiers().getObfuscatedAccountId());
                        ResourceUtils.showTip(activity, "R.string.ug_owned_order_checked_failed");
                    }
                });
            }

            @Override
            public void onCancel() {
                Log.w(log_tag, "checkBeforePay canceled");
            }
        });
        dialog.show();
    }

    @Override
    public void checkFailedOrder(Activity activity) {
        // Skipped while a pay is in flight or a check is already running, so two paths never
        // process purchases at once.
        if (processingOrder != null) {
            // 订单在处理流程中，不进行订单检查
            Log.w(log_tag, "checkOrders ignored. now is paying.");
            return;
        } else if (orderChecking) {
            Log.w(log_tag, "checkOrders ignored. now is checking");
            return;
        }
        if (!client.isClientConnected()) {
            Log.d(log_tag, "billingClient not ready. connect first. ignore this checking.");
            // No flag is set here, so the check does not rerun after connecting; the caller has to
            // call again.
            client.connectBillingClient(activity, this, updatedListener);
            return;
        }
        // While true, pay refuses new orders; it is cleared on an empty or failed query, or by
        // onPaySuccess or onPayFailed after processing.
        orderChecking = true;
        // 查询一次型订单
        GBApi.queryPurchases(client.getBillingClient(), new GBApi.GBPurchasesQueryListener() {
            public void onSuccess(List<Purchase> purchases) {
                // Non-empty results are processed on the UI thread, and orderChecking stays set
                // until a purchase callback clears it.
                if (purchases != null && purchases.size() > 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            processPurchases(purchases);
                        }
                    });
                } else {
                    orderChecking = false;
                    Log.d(log_tag, "checkOrders: no purchases need recover.");
                }
            }

            @Override
            public void onFailed() {
                orderChecking = false;
                Log.d(log_tag, "checkOrders: no purchases need recover.");
            }
        });
    }

    @Override
    public void destroy(Context context) {
        client.disconnectBillingClient(context);
    }

    @Override
    public boolean isPaying() {
        // Reflects only whether an order is in flight; a running order check does not count.
        if (processingOrder == null) {
            return false;
        }

        return true;
    }

    /**
     * Shared by the normal purchase-update path and by checkFailedOrder. Bought items go to
     * completeOrder asynchronously, pending ones are failed with a notice, and other states are
     * skipped. With several purchases the first callback clears processingOrder, so later ones
     * take the recovery branch of onPaySuccess and onPayFailed.
     */
    private void processPurchases(final List<Purchase> purchases) {
        Log.d(log_tag, "processPurchases: " + purchases.size() + " purchase(s)");
        try {
            for (final Purchase purchase : purchases) {
                Log.d(log_tag, "begin to process purchase:" + (purchase.getProducts() == null || purchase.getProducts().size() == 0 ? "null" : purchase.getProducts().get(0))
                        + ";state:" + purchase.getPurchaseState()
                        + ";orderID:" + purchase.getOrderId()
                        + ";local OrderID:" + purchase.getAccountIdentifiers().getObfuscatedAccountId());
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    completeOrder(purchase.getAccountIdentifiers().getObfuscatedAccountId(), purchase, new GBApi.GBConsumeListener() {
                        @Override
                        public void onSuccess(String purchaseToken) {
                            Log.d(log_tag, "processPurchases completeOrder success. last payment complete. orderID:" + purchase.getAccountIdentifiers().getObfuscatedAccountId());
                            onPaySuccess(purchase.getAccountIdentifiers().getObfuscatedAccountId());
                        }

                        @Override
                        public void onFailed() {
                            Log.d(log_tag, "processPurchases completeOrder failed. last payment complete. orderID:" + purchase.getAccountIdentifiers().getObfuscatedAccountId());
                            onPayFailed(false);
                        }
                    });
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    // Only a normal pay gets the Pending code and dialog; during recovery,
                    // payActivity may be unset, so the purchase is just failed quietly.
                    if (isNormalPay()) {
                        // 若存在 pending 状态的订单，则立即反馈 pending 状态
                        onPayFailed(Constants.StateCode.Pending, false);
                        ConfirmDialog dialog = new ConfirmDialog(payActivity.get(),
                                ResourceUtils.getString(payActivity.get(), "R.string.ug_pending_order_checked_normal"));
                        dialog.show(false, true);
                    } else {
                        Log.d(log_tag, "you have a pending order. google order id:" + purchase.getOrderId());
                        onPayFailed(false);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while iterating is turned into a pay failure, so processingOrder and
            // orderChecking are still cleared.
            e.printStackTrace();
            onPayFailed(false);
        }
    }

    /**
     * 订单补发
     *
     * @param localOrderID UG订单ID
     */
    private void completeOrder(String localOrderID, Purchase purchase, GBApi.GBConsumeListener listener) {
        // Falls back to "0" when the purchase lists no product, and only the first product is
        // sent.
        String productID = purchase.getProducts() == null || purchase.getProducts().size() == 0 ? "0" : purchase.getProducts().get(0);
        Log.d(log_tag, "begin to complete order for purchase:" + productID
                + ";state:" + purchase.getPurchaseState()
                + ";orderID:" + purchase.getOrderId()
                + ";local OrderID:" + purchase.getAccountIdentifiers().getObfuscatedAccountId()
                + ";token:" + purchase.getPurchaseToken());
        // The server verifies the purchase for the currently logged-in user before anything is
        // consumed.
        GooglePayApi.completeOrder(UGLoginManager.getInstance().getCurrLoginUser().getUid(),
                localOrderID,
                productID,
                purchase.getOrderId(),
                purchase.getPurchaseToken(),
                new IApiListener<UGOrderCompleteResult>() {

                    @Override
                    public void onSuccess(UGOrderCompleteResult data) {
                        ResourceUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(log_tag, "completeOrder success. checkState:" + data.getCheckState());
                                // Consumes only when the server gives a definite check state;
                                // UNKNOWN leaves the purchase unconsumed, so a later
                                // checkFailedOrder finds it again.
                                if (data.getCheckState() != Constants.OrderCheckResult.UNKNOWN) {
                                    GBApi.consumePurchase(client.getBillingClient(), purchase.getPurchaseToken(), listener);
                                } else {
                                    Log.e(log_tag, "completeOrder success. but check state is unknown, wait for next check");
                                    if (listener != null) {
                                        listener.onFailed();
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        Log.e(log_tag, "completeOrder failed . code:" + code + "; msg:" + msg);
                        ResourceUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // The listener may be null, and every result is delivered on the
                                // UI thread.
                                if (listener != null) {
                                    listener.onFailed();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * 信息更新回调
     *
     * @param billingResult 结果
     * @param purchases     更新的购买订单信息
     */
    public void doPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Failure cases pass true to drop the cached order when the purchase did not happen (null
        // list, cancel, developer error, already owned), and false when the outcome is unclear, so
        // the cached order remains for later recovery.
        if (billingResult == null) {
            Log.e(log_tag, "onPurchasesUpdated: null BillingResult");
            onPayFailed(false);
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(log_tag, "onPurchasesUpdated: responseCode:" + responseCode + "; msg:" + debugMessage);
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases == null) {
                    Log.d(log_tag, "onPurchasesUpdated: null purchase list");
                    onPayFailed(true);
                    return;
                }

                processPurchases(purchases);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                // Handle an error caused by a user cancelling the purchase flow.
                Log.i(log_tag, "onPurchasesUpdated: User canceled the purchase");
                // Cancel gets its own status code and message instead of the generic -1.
                onPayFailed(Constants.StateCode.Cancel, "sdk pay canceled", true);
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                onPayFailed(true);
                Log.e(log_tag, "onPurchasesUpdated: Developer error means that Google Play does not recognize the "
                        + "configuration. If you are just getting started, make sure you have configured the "
                        + "application correctly in the Google Play Console. The SKU product ID must match and the APK you "
                        + "are using must be signed with release keys.");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.w(log_tag, "onPurchasesUpdated: The user already owns this item");
                onPayFailed(true);
                break;
            default:
                Log.e(log_tag, "onPurchasesUpdated unknown type error.");
                onPayFailed(false);
                break;
        }
    }

    @Override
    public void onConnectSuccess(BillingClient client) {
        // processingOrder is cleared before replaying so the in-flight guard in pay lets the same
        // order through; the activity comes from the weak reference.
        if (payAfterInit) {
            payAfterInit = false;
            UGOrder order = this.processingOrder;
            processingOrder = null;
            pay(payActivity.get(), order);
        }
        if (queryProductsAfterInit) {
            queryProductsAfterInit = false;
            queryProducts();
        }
    }

    @Override
    public void onConnectFailed() {
        // A deferred pay or product query is failed so the caller is not left waiting and the busy
        // flags are reset.
        if (payAfterInit) {
            // 因为连接失败，当前订单未处理，需要清除处理中订单状态
            payAfterInit = false;
            onPayFailed(false);
        }
        if (queryProductsAfterInit) {
            queryingProducts = false;
            queryProductsAfterInit = false;
            UGPay.getInstance().onFetchProductsFailed();
        }
    }

    /**
     * 正常支付，会在最开始的时候querySkuDetails。payActivity及 processingOrder 存在。
     */
    private boolean isNormalPay() {
        // These checks only log which condition failed; the result is decided in the return below.
        if (payActivity == null || payActivity.get() == null) {
            Log.d(log_tag, "the pay activity is null. check in isNormalPay");
        }
        if (processingOrder == null) {
            Log.d(log_tag, "the processingOrder is null. check in isNormalPay");
        }

        return payActivity != null && payActivity.get() != null && processingOrder != null;
    }

    /**
     * Notifies UGPay, optionally removes the cached order, and clears processingOrder so a new pay
     * can start.
     */
    private void onPayFailed(int statusCode, String message, boolean autoRemoveOrderCache) {
        UGPay.getInstance().onPayFailed(statusCode, message);
        if (autoRemoveOrderCache && processingOrder != null) {
            OrderStore.getInstance().removeOrder(processingOrder);
        }
        processingOrder = null;
    }

    private void onPayFailed(boolean autoRemoveOrderCache) {
        // -1 is the generic failure status passed to UGPay.
        onPayFailed(-1, autoRemoveOrderCache);
    }

    private void onPayFailed(int statusCode, boolean autoRemoveOrderCache) {
        // Any failure ends a running order check so pay is unblocked.
        if (orderChecking) {
            orderChecking = false;
        }
        // Outside a normal pay nothing is reported to UGPay; only the state is reset.
        if (isNormalPay()) {
            // 当前正在支付处理中的订单，正常流程失败
            onPayFailed(statusCode, "sdk pay failed.", autoRemoveOrderCache);
        } else {
            processingOrder = null;
            Log.e(log_tag, "sdk check failed order. pay failed. ");
        }
    }

    private void onPaySuccess(String purchaseOrderId) {
        if (orderChecking) {
            orderChecking = false;
        }

        // In a normal pay the in-flight order is reported, not one looked up by the purchase id.
        if (isNormalPay()) {
            // 当前正在支付处理中的订单，正常流程成功
            UGPay.getInstance().onPaySuccess(processingOrder);
            OrderStore.getInstance().removeOrder(processingOrder);
        } else {
            Log.d(log_tag, "sdk check failed order and handle success. begin find order from local cache for " + purchaseOrderId);
            // 从本地查找一次吧，以购买订单中的id为key
            UGOrder cachedOrder = OrderStore.getInstance().getOrder(purchaseOrderId);
            if (cachedOrder != null) {
                Log.d(log_tag, "sdk find a local cached order for " + purchaseOrderId);
                UGPay.getInstance().onPaySuccess(cachedOrder);
                OrderStore.getInstance().removeOrder(cachedOrder);
            } else {
                Log.e(log_tag, "sdk check failed order handle success. but no local order find for orderID:" + purchaseOrderId + "; ignore notify to game side.");
            }
        }
        processingOrder = null;
    }

    @Override
    public boolean isFeatureSupport(String feature) {
        // Reports support for every feature name without checking it.
        return true;
    }
}
