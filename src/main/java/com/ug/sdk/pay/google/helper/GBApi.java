/*
 * Wraps the Google Play Billing calls for in-app products in static helpers that report their
 * results through small callback interfaces. A purchase goes through querySkuDetails to get
 * ProductDetails, then launchBillingFlow to open the payment sheet, then consumePurchase with the
 * resulting purchase token. queryPurchases and queryUnConsumedPurchase let the caller find
 * purchased or pending orders still held by the account. Each helper takes a BillingClient that is
 * already connected, such as the one GBClient passes to onConnectSuccess, and keeps no state of
 * its own. Query and consume results arrive later through the library listeners, while
 * launchBillingFlow answers at once with a boolean.
 */
package com.ug.sdk.pay.google.helper;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ug.sdk.app.ApplicationHolder;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GBApi {


    /**
     * 查询当前的用户订单信息
     */
    public static void queryPurchases(BillingClient billingClient, GBPurchasesQueryListener listener) {
        // Only exceptions thrown while starting the query reach this catch, for example a
        // NullPointerException from a null billingClient; they end in onFailed.
        try {
            Log.d("UGSDK", "queryPurchases called: begin" );

            // Only INAPP products are queried, so subscription purchases never appear in the
            // result.
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            // The response code in billingResult is not examined, so a failed
                            // query that brings a null or empty list ends in onSuccess(null), the
                            // same as having no purchases.
                            Log.d("UGSDK", "google queryPurchases response. result size: " + (list == null ? "null" : list.size()) );

                            if (list != null && list.size() > 0) {
                                // 用户查询列表数据，只返回需要处理的数据
                                List<Purchase> outs = new ArrayList<>();
                                // Purchases in any other state are dropped. For example, three
                                // purchases with one in UNSPECIFIED_STATE yield a list of two. If
                                // every purchase is dropped, the list is empty rather than null,
                                // so callers must handle both null and empty.
                                for (Purchase item : list) {
                                    if (item.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        outs.add(item);
                                    } else if (item.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                        outs.add(item);
                                    }
                                }

                                // The list passed here holds only PURCHASED or PENDING items and
                                // may be empty.
                                listener.onSuccess(outs);
                            } else {
                                // 若结果为空，则返回成功
                                listener.onSuccess(null);
                            }
                        }
                    }
            );
        } catch (Exception e) {
            listener.onFailed();
            Log.e("UGSDK", "queryPurchases failed with exception", e);

            e.printStackTrace();
        }
    }

    /**
     * @functional 查询当前用户的未消费订单
     * @formatter onSuccess(List<Purchase>)
     */
    public static void queryUnConsumedPurchase(BillingClient billingClient, String productId, GBPurchasesQueryListener listener) {
        // 查询购买信息
        queryPurchases(billingClient, new GBPurchasesQueryListener() {
            @Override
            public void onSuccess(List<Purchase> list) {
                // Only the first matching purchase in list order is returned, as a one-element
                // list, and null means no match. For example, purchases [A:{p1}, B:{p2,p3}]
                // searched with productId p3 give [B].
                if (list != null && list.size() != 0) {

                    // 查询符合条件的unConsumedProduct
                    for (Purchase item : list) {
                        // Every item from queryPurchases is already PURCHASED or PENDING, so this
                        // check passes for all of them.
                        if (item.getPurchaseState() == Purchase.PurchaseState.PURCHASED || item.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            List<String> itemSkus = item.getProducts();

                            // A purchase without product ids stops the whole search with onFailed,
                            // even if a later purchase would have matched.
                            if (itemSkus == null || itemSkus.size() == 0) {
                                // 订单中没有商品，按查询失败处理
                                Log.e("UGSDK", "queryUnConsumedPurchase failed. no products in purchase");
                                listener.onFailed();
                                return;
                            } else {
                                // 判断当前 订单是否存在 目标商品Id 一致的信息
                                boolean isExists = false;
                                for (String sku : itemSkus) {
                                    // A null productId never equals a sku, so it always ends in
                                    // onSuccess(null).
                                    if (sku.equals(productId)) {
                                        // 未消费订单的标志
                                        isExists = true;
                                        break;
                                    }
                                }

                                if (isExists) {
                                    // 返回找到的未消费订单
                                    listener.onSuccess(Collections.singletonList(item));
                                    return;
                                }
                            }
                        }
                    }

                    // 找不到未消费订单，就回调成功
                    listener.onSuccess(null);
                } else {
                    // 没有未消费订单，回调成功
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onFailed() {
                // Failures from queryPurchases are passed through unchanged.
                listener.onFailed();
            }
        });
    }


    /**
     * @functional 查询商品列表信息
     * @params_note skuList 是在GooglePLAY商店配置的商品Id列表
     */
    public static void querySkuDetails(BillingClient billingClient, List<String> skuList, GBQuerySkuDetailListener skuDetailResponseListener) {
        // A null or empty id list fails at once, without calling the billing client.
        if (skuList == null || skuList.size() == 0) {
            skuDetailResponseListener.onFailed();
            return;
        }

        // 构建参数列表
        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String item : skuList) {
            // Each id becomes its own INAPP product entry, in the order given, with duplicates
            // kept.
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(item).setProductType(BillingClient.ProductType.INAPP).build());
        }

        // 构建查询参数
        QueryProductDetailsParams productDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        Log.d("UGSDK", "querySkuDetailsAsync for product count:" + skuList.size());

        // 查询获取商品信息
        billingClient.queryProductDetailsAsync(productDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult result, List<ProductDetails> details) {
                Log.d("UGSDK", "querySkuDetails onSkuDetailsResponse called");


                // 没有返回值的异常情况
                if (result == null) {
                    // A missing BillingResult is treated as a failed query.
                    Log.e("UGSDK", "querySkuDetails: null BillingResult");
                    if (skuDetailResponseListener != null) {
                        skuDetailResponseListener.onFailed();
                    }
                    return;
                }

                // 有返回值
                int responseCode = result.getResponseCode();
                String debugMessage = result.getDebugMessage();

                switch (responseCode) {
                    case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                        // The tip is posted through runOnUIThread so that it is shown on the UI
                        // thread, and the query is then reported as failed.
                        ResourceUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                ResourceUtils.showTip(ApplicationHolder.getCurrApplication(), "R.string.ug_pay_google_feature_not_support");
                            }
                        });
                        // 该功能不支持，所以请求失败
                        Log.e("UGSDK", "onSkuDetailsResponse failed result.: " + responseCode + " " + debugMessage);
                        if (skuDetailResponseListener != null) {
                            skuDetailResponseListener.onFailed();
                        }
                        break;
                    case BillingClient.BillingResponseCode.OK:
                        Log.i("UGSDK", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                        // An OK result with no details still counts as a failure, so onSuccess
                        // only ever receives a non-empty list.
                        if (details == null || details.size() == 0) {
                            Log.w("UGSDK", "onSkuDetailsResponse: null SkuDetails list");

                            if (skuDetailResponseListener != null) {
                                skuDetailResponseListener.onFailed();
                            }
                        } else {
                            Log.i("UGSDK", "onSkuDetailsResponse: count " + details.size());
                            if (skuDetailResponseListener != null) {
                                skuDetailResponseListener.onSuccess(details);
                            }
                        }
                        break;
                    // Every other response code, for example SERVICE_UNAVAILABLE, is reported as a
                    // failure.
                    default:
                        Log.e("UGSDK", "onSkuDetailsResponse failed result.: " + responseCode + " " + debugMessage);
                        if (skuDetailResponseListener != null) {
                            skuDetailResponseListener.onFailed();
                        }
                }
            }
        });
    }

    /**
     * @functional 启动购买流程
     * @formatter 电商订单号 <->
     */
    public static boolean launchBillingFlow(BillingClient billingClient, Activity activity, String transactionId, ProductDetails productDetails) {
        // productDetails must not be null, because getProductId is called on it before anything
        // else.
        Log.d("UGSDK", "launchBillingFlow called. product id: " + productDetails.getProductId());
        // Each flow buys exactly one product.
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = Collections.singletonList(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                        .setProductDetails(productDetails)
                        .build()
        );

        // The transactionId is attached to the flow as the account identifier, so the Purchase
        // that comes back can be matched to this order through its account identifiers.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(transactionId)
                .setIsOfferPersonalized(true)
                .build();

        BillingResult result = billingClient.launchBillingFlow(activity, billingFlowParams);
        int responseCode = result.getResponseCode();
        Log.d("UGSDK", "launchBillingFlow: BillingResponse " + responseCode + " " + result.getDebugMessage());
        // true only means the payment sheet was launched. The outcome of the purchase arrives
        // later through the PurchasesUpdatedListener registered in GBClient.
        return responseCode == BillingClient.BillingResponseCode.OK;
    }


    /**
     * @functional 消耗订单
     */
    public static void consumePurchase(BillingClient billingClient, String purchaseToken, GBConsumeListener consumeListener) {
        Log.d("UGSDK", "consumePurchase called");

        // 消耗订单
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String consumedToken) {

                // result is read without a null check, unlike in querySkuDetails.
                int responseCode = result.getResponseCode();
                String debugMessage = result.getDebugMessage();

                Log.d("UGSDK", "consumePurchase result: " + responseCode + " " + debugMessage);

                // Only OK counts as consumed. Any other code, such as ITEM_NOT_OWNED, ends in
                // onFailed.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // 回调消耗成功的 purchaseToken
                    if (consumeListener != null) {
                        // The token passed in is reported back, not consumedToken.
                        consumeListener.onSuccess(purchaseToken);
                    }
                } else {
                    // 请求失败，记录并回调
                    Log.e("UGSDK", "consumePurchase failed. order consume failed. responseCode:" + responseCode + ";msg:" + debugMessage + "; purchaseToken:" + purchaseToken);
                    if (consumeListener != null) {
                        consumeListener.onFailed();
                    }
                }
            }
        });
    }


    /**
     * @functional 查询商品列表回调
     */
    public interface GBQuerySkuDetailListener {
        /**
         * details is never null or empty when this is called.
         */
        public void onSuccess(List<ProductDetails> details);

        public void onFailed();
    }

    /**
     * @functional 查询购买记录回调
     */
    public interface GBPurchasesQueryListener {
        public void onFailed();

        /**
         * purchaseList may be null or empty when nothing is found.
         */
        public void onSuccess(List<Purchase> purchaseList);
    }


    /**
     * @functional 订单消费回调
     */
    public interface GBConsumeListener {
        /**
         * purchaseToken is the same token that was passed to consumePurchase.
         */
        public void onSuccess(String purchaseToken);

        public void onFailed();
    }


}
