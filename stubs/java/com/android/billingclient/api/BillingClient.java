// Stand-in for the Google Play Billing client: answers from the in-memory store in PlayStoreStandIn.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }

    /**
     * The context is ignored here, while the real builder keeps it to bind to the Play Store
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This is a no-op here, while the real builder refuses to build a client unless pending
         * purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;
    private volatile boolean ended;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (ended) {
                    return;
                }
                ready = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ended = true;
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final BillingResult result;
        final List<ProductDetails> found = new ArrayList<>();
        if (!ready) {
            result = result(BillingResponseCode.SERVICE_DISCONNECTED);
        } else {
            result = result(BillingResponseCode.OK);
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                ProductDetails details = PlayStoreStandIn.product(product.getProductId());
                if (details != null) {
                    found.add(details);
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(result, found);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final BillingResult result = result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        final List<Purchase> owned = ready ? PlayStoreStandIn.ownedPurchases() : new ArrayList<Purchase>();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result, owned);
            }
        });
    }

    /** Answers at once; the outcome of the flow goes to the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        String productId = params.getProductDetailsParamsList().get(0).getProductDetails().getProductId();
        final int code;
        final List<Purchase> purchases;
        // The real client opens the Play purchase screen. Here the outcome comes from
        // PlayStoreStandIn: an owned product gives ITEM_ALREADY_OWNED, a queued UNSPECIFIED_STATE
        // gives USER_CANCELED, and any other state adds an owned purchase and reports OK.
        int state = PlayStoreStandIn.takeNextPurchaseState();
        if (PlayStoreStandIn.owns(productId)) {
            code = BillingResponseCode.ITEM_ALREADY_OWNED;
            purchases = null;
        } else if (state == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            code = BillingResponseCode.USER_CANCELED;
            purchases = null;
        } else {
            code = BillingResponseCode.OK;
            purchases = Collections.singletonList(
                    PlayStoreStandIn.addOwnedPurchase(productId, params.getObfuscatedAccountId(), state));
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(result(code), purchases);
                }
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        final int code;
        if (!ready) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
        } else {
            code = PlayStoreStandIn.consume(token) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result(code), token);
            }
        });
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "stand-in store answered " + code);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
