// Stand-in for the Play Store account behind the billing stand-in: the product catalogue, the owned
// (unconsumed) purchases and what the next purchase flow does. Process-wide; tests drive it.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PlayStoreStandIn {
    private static final Map<String, ProductDetails> catalogue = new HashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    /** UNSPECIFIED_STATE: the next flow is canceled; PURCHASED or PENDING: the next flow buys. */
    private static int nextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
    private static int orderCount;

    private PlayStoreStandIn() {
    }

    public static synchronized void reset() {
        catalogue.clear();
        owned.clear();
        nextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
    }

    public static synchronized void addProduct(String productId, String title, String formattedPrice, String currencyCode) {
        catalogue.put(productId, new ProductDetails(productId, title, formattedPrice, currencyCode));
    }

    public static synchronized void approveNextPurchase() {
        nextPurchaseState = Purchase.PurchaseState.PURCHASED;
    }

    public static synchronized void makeNextPurchasePending() {
        nextPurchaseState = Purchase.PurchaseState.PENDING;
    }

    public static synchronized List<Purchase> ownedPurchases() {
        return new ArrayList<>(owned);
    }

    public static synchronized Purchase addOwnedPurchase(String productId, String obfuscatedAccountId, int purchaseState) {
        orderCount++;
        String orderId = String.format("GPA.0000-0000-0000-%05d", orderCount);
        Purchase purchase = new Purchase(productId, purchaseState, orderId, UUID.randomUUID().toString(), obfuscatedAccountId);
        owned.add(purchase);
        return purchase;
    }

    static synchronized ProductDetails product(String productId) {
        return catalogue.get(productId);
    }

    static synchronized int takeNextPurchaseState() {
        int state = nextPurchaseState;
        // Each purchase flow takes the preset outcome once and puts canceling back as the default,
        // so every flow after it is canceled unless a test presets it again; on the real Play
        // Store, the buyer's choice in the Play purchase screen decides each flow.
        nextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
        return state;
    }

    static synchronized boolean owns(String productId) {
        for (Purchase purchase : owned) {
            if (purchase.getProducts().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    static synchronized boolean consume(String purchaseToken) {
        for (int i = 0; i < owned.size(); i++) {
            if (owned.get(i).getPurchaseToken().equals(purchaseToken)) {
                owned.remove(i);
                return true;
            }
        }
        return false;
    }
}
