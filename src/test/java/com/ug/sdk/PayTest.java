/*
 * JUnit tests run under Robolectric for products, Google and PayPal payment, role data, recovery
 * of paid orders, destroy, analytics plugins and game notifications. Products are placed in
 * PlayStoreStandIn with catalogue, and the SDK's test server maps its local ids p1, p2 and p3 to
 * the store ids gem60, gem300 and gem980. Each test triggers the SDK through UGPlatform or UGPay,
 * then checks the listener's recorded callbacks, toasts, the store's owned purchases and the
 * orders cached in OrderStore. Orders pass prices in cents, so 499 is shown as "4.99".
 */
package com.ug.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.android.billingclient.api.PlayStoreStandIn;
import com.android.billingclient.api.Purchase;
import com.sun.net.httpserver.HttpServer;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.OrderApi;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGOrderResult;
import com.ug.sdk.data.UGParams;
import com.ug.sdk.data.UGProduct;
import com.ug.sdk.data.UGRoleData;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.pay.google.store.OrderStore;
import com.ug.sdk.pay.paypal.PayPalH5Activity;
import com.ug.sdk.pay.paypal.PayPalPay;
import com.ug.sdk.plugin.analytics.IAnalytics;
import com.ug.sdk.plugin.pay.UGPay;
import com.ug.sdk.ui.activities.LoginActivity;
import com.ug.sdk.ui.activities.PayActivity;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Products, pay, role data, recovery, destroy, analytics and game notifications, then the rules
 * pay rests on: UGPay's order creation, GooglePay's pending and earlier purchases, OrderStore,
 * PayPalPay's check.
 */
public class PayTest extends SdkTestCase {

    /**
     * Plugin list for usePlugins naming PayPalPay as the only pay plugin, so the SDK shows its own
     * pay screen instead of Google Pay.
     */
    private static final String PAYPAL_ONLY = "[{\"type\":\"pay\",\"class\":\"" + PayPalPay.class.getName() + "\",\"name\":\"paypal\"}]";

    private void catalogue() {
        // Two USD products and one in EUR, so tests can tell which store entry a result came from
        // by its currency.
        PlayStoreStandIn.addProduct("com.ug.demo.gem60", "60 Gems", "$0.99", "USD");
        PlayStoreStandIn.addProduct("com.ug.demo.gem300", "300 Gems", "€4.99", "EUR");
        PlayStoreStandIn.addProduct("com.ug.demo.gem980", "980 Gems", "$9.99", "USD");
    }

    /** Products. */
    @Test
    @SuppressWarnings("unchecked")
    public void productsCarryTheStorePrices() {
        catalogue();
        initSdk();
        UGPlatform.getInstance().getAllProducts(game);
        waitForEvent("onProductsResult");
        List<UGProduct> products = (List<UGProduct>) listener.last("onProductsResult");
        assertEquals(3, products.size());
        // The second product is expected to be local p2, with name, price and currency taken from
        // the store's gem300 entry.
        assertEquals("p2", products.get(1).getLocalProductID());
        assertEquals("€4.99", products.get(1).getLocalePrice());
        assertEquals("EUR", products.get(1).getLocaleCurrency());
        assertEquals("300 Gems", products.get(1).getName());
    }

    @Test
    public void productsUnknownToTheStoreFail() {
        initSdk();
        UGPlatform.getInstance().getAllProducts(game);
        waitForEvent("onProductsResult");
        // Before catalogue the store knows none of the server's products, so the query fails with
        // -1.
        assertEquals(-1, listener.last("onProductsResult"));

        // an empty list from the server fails, and the next call still queries the store
        catalogue();
        JSONArray products = server.getProducts();
        List<Object> saved = new ArrayList<>();
        while (products.length() > 0) saved.add(products.remove(0));
        UGPlatform.getInstance().getAllProducts(game);
        waitFor(() -> listener.count("onProductsResult") == 2);
        assertEquals(-1, listener.last("onProductsResult"));
        for (Object product : saved) products.put(product);
        UGPlatform.getInstance().getAllProducts(game);
        waitFor(() -> listener.count("onProductsResult") == 3);
        assertEquals(3, ((List<?>) listener.last("onProductsResult")).size());
    }

    /** Product details by id. */
    @Test
    public void skuDetailsReportEachCurrency() {
        catalogue();
        initSdk();
        UGPlatform.getInstance().getSkuDetails(Arrays.asList("com.ug.demo.gem60", "com.ug.demo.gem300"));
        waitFor(() -> listener.count("onQuerySkuDetails") == 2);
        // Two ids give two callbacks; the last one is expected to carry the euro product's
        // currency.
        assertEquals("EUR", listener.last("onQuerySkuDetails"));
    }

    /** Google pay. */
    @Test
    public void googlePayCompletesConsumesAndNotifies() {
        catalogue();
        loginAsVisitor();
        // Only the next purchase is approved; without this the purchase comes back unpaid, as the
        // next test shows.
        PlayStoreStandIn.approveNextPurchase();
        UGPlatform.getInstance().pay(game, order("p1", 99));
        waitForEvent("onPaySuccess");
        UGOrder paid = (UGOrder) listener.last("onPaySuccess");
        assertEquals("com.ug.demo.gem60", paid.getOrderResult().getRealProductID());
        assertEquals("USD", paid.getCurrency());
        // A completed purchase is consumed in the store and its cached order removed, so recovery
        // cannot deliver it twice.
        assertTrue(PlayStoreStandIn.ownedPurchases().isEmpty());
        assertNull(OrderStore.getInstance().getOrder(paid.getOrderResult().getOrderID()));
    }

    @Test
    public void unpaidOrPendingPurchasesFail() {
        catalogue();
        loginAsVisitor();
        UGPlatform.getInstance().pay(game, order("p1", 99));
        waitForEvent("onPayFailed");
        assertEquals("sdk pay canceled", listener.last("onPayFailed"));

        PlayStoreStandIn.makeNextPurchasePending();
        UGPlatform.getInstance().pay(game, order("p1", 99));
        waitFor(() -> listener.count("onPayFailed") == 2);
        // A pending purchase fails for the game but shows a dialog, keeps its order cached and
        // leaves the purchase owned, so it can be delivered later.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, OrderStore.getInstance().getOrderList().size());
        assertFalse(listener.has("onPaySuccess"));
        assertEquals(1, PlayStoreStandIn.ownedPurchases().size());
    }

    @Test
    public void earlierUnconsumedPurchaseIsDeliveredOnConfirm() {
        catalogue();
        loginAsVisitor();
        // An earlier paid purchase of the same store product, not yet consumed, blocks the new one
        // until the user confirms its delivery.
        PlayStoreStandIn.addOwnedPurchase("com.ug.demo.gem60", "old-order", Purchase.PurchaseState.PURCHASED);
        UGPlatform.getInstance().pay(game, order("p1", 99));
        waitForEvent("onPayFailed");
        press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> PlayStoreStandIn.ownedPurchases().isEmpty());
        waitFor(() -> "The earlier purchase was delivered.".equals(lastToast()));
    }

    /**
     * For a game selling through PayPal only: logs in and opens the PayPal page of a new order,
     * from the pay screen the SDK shows without Google Pay.
     */
    private PayPalH5Activity openPayPalPage() throws Exception {
        // Puts PayPal at index 0 of the server's pay channels, so it is the channel the pay screen
        // selects first.
        server.getPayChannels().put(0, new JSONObject().put("channelCode", "paypal").put("name", "PayPal"));
        usePlugins(PAYPAL_ONLY);
        loginAsVisitor();
        UGPlatform.getInstance().pay(game, order("p2", 499));
        PayActivity payScreen = next(game, PayActivity.class);
        assertEquals("4.99", text(payScreen, "ug_pay_price"));
        assertEquals("PayPal", text(payScreen, "ug_pay_curr_channel"));
        click(payScreen, "ug_pay_ok");
        return next(payScreen, PayPalH5Activity.class);
    }

    /** PayPal pay. */
    @Test
    public void payPalPaysThroughTheCheckoutPage() throws Exception {
        PayPalH5Activity page = openPayPalPage();
        WebView web = page.findViewById(id(page, "ug_paypal_web_client"));
        String checkout = shadowOf(web).getLastLoadedUrl();
        assertTrue(checkout, checkout.contains("/paypal/checkout?orderID="));

        // Opens the test server's approve URL for the same order, so its check reports the order
        // as paid; reading the whole stream makes sure the request is complete before going on.
        try (InputStream in = new URL(checkout.replace("/checkout", "/approve")).openStream()) {
            in.readAllBytes();
        }
        Object js = shadowOf(web).getJavascriptInterface("platform");
        // Calls the page's JavaScript bridge through reflection, as the checkout page would when
        // it finishes, to make the SDK check the order.
        js.getClass().getMethod("payResult").invoke(js);
        waitForEvent("onPaySuccess");
        assertTrue(page.isFinishing());
    }

    /** PayPalPay: an order the buyer did not approve comes back with checkState 5 and fails. */
    @Test
    public void payPalOrderLeftWithBackFails() throws Exception {
        PayPalH5Activity page = openPayPalPage();
        // Leaving the page with back, before approval, makes the SDK check an unpaid order.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitForEvent("onPayFailed");
        assertTrue(((String) listener.last("onPayFailed")).endsWith("code:5"));
        assertFalse(listener.has("onPaySuccess"));
    }

    /** Pay guards. */
    @Test
    public void payGuards() throws Exception {
        loginAsVisitor();
        // The first pay is still creating its order when the second starts, so the second is
        // turned away with a toast and never creates an order.
        UGPay.getInstance().pay(game, "google", order("unknown", 1), null);
        UGPay.getInstance().pay(game, "google", order("p1", 99), null);
        assertEquals("A payment is in progress. Please wait.", lastToast());
        // The unknown product makes the first order fail, giving onPayFailed number 1.
        waitForEvent("onPayFailed");
        assertEquals(1, listener.count("onSdkCreateOrder"));

        // With payState 0 and a fresh init, pay is refused locally with a toast.
        server.getInitConfig().put("payState", 0);
        initSdk();
        UGPlatform.getInstance().pay(game, order("p1", 99));
        assertEquals("Payment is closed now.", lastToast());
        assertEquals(2, listener.count("onPayFailed"));

        UGPlatform.getInstance().logout(game);
        // After logout, pay is refused before any order is made; each refusal adds one
        // onPayFailed.
        UGPlatform.getInstance().pay(game, order("p1", 99));
        assertEquals("Please log in before paying.", lastToast());
        assertEquals(3, listener.count("onPayFailed"));
    }

    /**
     * UGPay: a refused order (code 1) shows the server's message, an answer without data or not in
     * JSON a tip.
     */
    @Test
    public void orderCreationFailureShowsTheServerMessageOrATip() throws Exception {
        loginAsVisitor();
        UGPay.getInstance().pay(game, "google", order("unknown", 1), null);
        waitForEvent("onPayFailed");
        JSONObject refused = (JSONObject) listener.last("onSdkCreateOrderFailed");
        assertEquals(1, refused.getInt("code"));
        // A refusal from the server passes its own message straight to the toast.
        assertEquals(refused.getString("msg"), lastToast());

        // An array, so the answer can be swapped between requests; the test expects each request
        // to get the current body.
        String[] body = {"{\"code\":0,\"msg\":\"\"}"};
        HttpServer other = answerEveryRequestWith(body);
        try {
            UGPay.getInstance().pay(game, "google", order("p1", 99), null);
            waitFor(() -> listener.count("onPayFailed") == 2);
            // A code 0 answer with no data is reported as code 3, and a body that is not JSON as
            // code 2, both with the same tip.
            assertEquals(3, ((JSONObject) listener.last("onSdkCreateOrderFailed")).getInt("code"));
            assertEquals("Could not create the order. Please try again.", lastToast());
            body[0] = "Service Unavailable";
            UGPay.getInstance().pay(game, "google", order("p1", 99), null);
            waitFor(() -> listener.count("onPayFailed") == 3);
        } finally {
            // Stopped in finally so a failed wait does not leave the extra server running for
            // later tests.
            other.stop(0);
        }
        assertEquals(2, ((JSONObject) listener.last("onSdkCreateOrderFailed")).getInt("code"));
        assertEquals("Could not create the order. Please try again.", lastToast());
    }

    /** Submit role data. */
    @Test
    public void submitReportsEventsAndUploadsWithTheLoggedInUid() throws Exception {
        usePlugins(ANALYTICS);
        UGRoleData role = new UGRoleData();
        role.setType(1);
        role.setServerID("s1");
        role.setRoleID("r1");
        role.setUid("game-set");
        // Submitted before login: analytics still hears the event, but nothing is uploaded.
        UGPlatform.getInstance().submit(game, role);
        UGUser user = loginAsVisitor();
        assertNull(server.getRoleData(user.getUid()));

        UGPlatform.getInstance().submit(game, role);
        // The upload is stored under the logged-in user's uid, not the uid the game set on the
        // role.
        waitFor(() -> server.getRoleData(user.getUid()) != null);
        assertEquals("r1", server.getRoleData(user.getUid()).getString("roleID"));
        role.setType(3);
        role.setRoleID("");
        UGPlatform.getInstance().submit(game, role);
        // Two onCreateRole, one from each type 1 submit, then onLevelup for type 3 even with an
        // empty role id.
        assertEquals(Arrays.asList("onCreateRole", "onCreateRole", "onLevelup"), Analytics.last.roleEvents);
    }

    /** Recovery. */
    @Test
    public void enterGameAndResumeRecoverPaidPurchases() {
        catalogue();
        UGUser user = loginAsVisitor();
        // Leaves a cached order with a paid, unconsumed purchase, as if the app had stopped before
        // delivering it.
        UGOrder first = cachedOrderWithOwnedPurchase(user, "p1", "com.ug.demo.gem60");
        // Entering the game triggers the recovery check, which delivers the order and consumes the
        // purchase.
        enterGame();
        waitForEvent("onPaySuccess");
        assertEquals(first.getOrderResult().getOrderID(), ((UGOrder) listener.last("onPaySuccess")).getOrderResult().getOrderID());
        assertTrue(PlayStoreStandIn.ownedPurchases().isEmpty());

        cachedOrderWithOwnedPurchase(user, "p3", "com.ug.demo.gem980");
        // onResume runs the same check, finding the second cached order.
        UGPlatform.getInstance().onResume(game);
        waitFor(() -> listener.count("onPaySuccess") == 2);
    }

    /** onDestroy: onResume checks no more, and billing was disconnected, so the next check only reconnects. */
    @Test
    public void destroyStopsRecoveryUntilTheGameIsEnteredAgain() {
        catalogue();
        UGUser user = loginAsVisitor();
        enterGame();
        UGPlatform.getInstance().onDestroy(game);
        cachedOrderWithOwnedPurchase(user, "p1", "com.ug.demo.gem60");
        // After onDestroy neither onResume nor the next entry into the game delivers; only the
        // onResume after that entry does.
        UGPlatform.getInstance().onResume(game);
        settle();
        enterGame();
        settle();
        assertEquals(1, PlayStoreStandIn.ownedPurchases().size());
        assertFalse(listener.has("onPaySuccess"));
        UGPlatform.getInstance().onResume(game);
        waitForEvent("onPaySuccess");
    }

    /** Lets the main looper and the HTTP threads run for a second. */
    private static void settle() {
        // Waits on the wall clock, so the loopers and HTTP threads get one second to deliver
        // anything they would deliver.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private void enterGame() {
        UGRoleData role = new UGRoleData();
        // Type 2 is the role submit these tests use to enter the game.
        role.setType(2);
        UGPlatform.getInstance().submit(game, role);
    }

    /** OrderStore: cached orders are read back from storage by a new process. */
    @Test
    public void cachedOrderSurvivesARestart() throws Exception {
        UGOrder order = order("p1", 99);
        UGOrderResult result = new UGOrderResult();
        result.setOrderID("o-1");
        order.setOrderResult(result);
        OrderStore.getInstance().saveOrder(order);
        // Clearing the singleton makes the next getInstance build a new store from what was saved,
        // as a new process would.
        restartOrderStore();
        UGOrder reloaded = OrderStore.getInstance().getOrder("o-1");
        assertEquals("p1", reloaded.getProductID());
        assertEquals(99, (int) reloaded.getPrice());
        // Removal must also reach storage, or the restart below would read the order back.
        OrderStore.getInstance().removeOrder(reloaded);
        restartOrderStore();
        assertTrue(OrderStore.getInstance().getOrderList().isEmpty());
    }

    private static void restartOrderStore() throws Exception {
        // Clears the private static field named instance by reflection; renaming that field breaks
        // these tests.
        Field instance = OrderStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Analytics plugins. */
    @Test
    public void analyticsPluginsFromUgPluginsJsonHearTheSdk() throws Exception {
        usePlugins(ANALYTICS);
        loginAsVisitor();
        // The numeric appToken from the plugin JSON is read back as the string "42".
        assertEquals("42", Analytics.last.params.getString("appToken"));
        // Events arrive in this order for a first visitor login; onRegister carries the account
        // type, 1 for a visitor.
        assertEquals(Arrays.asList("onInitBegin", "onInitSuc", "onLoginBegin", "onRegister1", "onLogin"), Analytics.last.events);
    }

    /** Game notifications. */
    @Test
    public void gameHearsOfLoginClicksAndOrderCreation() throws Exception {
        catalogue();
        LoginActivity login = openLoginScreen();
        // Tapped without a Facebook app installed: the login cannot start, but the game still
        // hears the click.
        click(login, "ug_btn_fb");
        click(login, "ug_btn_google");
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        click(login, "ug_btn_visitor");
        waitForEvent("onLoginSuccess");
        List<Object> clicks = new ArrayList<>();
        for (Object[] event : listener.events) {
            if (event[0].equals("onLoginClickType")) clicks.add(event[1]);
        }
        // Clicks are reported in tap order with their type codes: Facebook 4, Google 3, visitor 1.
        assertEquals(Arrays.asList("4", "3", "1"), clicks);

        UGPlatform.getInstance().pay(game, order("p1", 99));
        // No purchase is approved, so pay fails, but only after the order was created and reported
        // to the game.
        waitForEvent("onPayFailed");
        assertTrue(listener.has("onSdkCreateOrder"));
        JSONObject created = (JSONObject) listener.last("onSdkCreateOrderSucceed");
        assertEquals("p1", created.getString("productID"));
        assertFalse(created.getJSONObject("orderResult").getString("orderID").isEmpty());
    }

    private UGOrder cachedOrderWithOwnedPurchase(UGUser user, String product, String storeProduct) {
        UGOrder order = order(product, 99);
        List<UGOrderResult> result = new ArrayList<>();
        // Creates the order on the server directly, skipping the pay flow, so the store purchase
        // can carry its real order id.
        OrderApi.createOrder(order, "google", user.getUid(), "device", new IApiListener<UGOrderResult>() {
            @Override public void onSuccess(UGOrderResult r) { result.add(r); }
            @Override public void onFailed(int code, String msg) { }
        });
        // The order is created asynchronously; the list stays empty until onSuccess runs.
        waitFor(() -> !result.isEmpty());
        order.setOrderResult(result.get(0));
        OrderStore.getInstance().saveOrder(order);
        // The owned purchase carries the server order id, which is how recovery matches it to the
        // cached order.
        PlayStoreStandIn.addOwnedPurchase(storeProduct, result.get(0).getOrderID(), Purchase.PurchaseState.PURCHASED);
        return order;
    }

    /**
     * Plugin list for usePlugins registering the Analytics class below, with appToken passed as a
     * JSON number.
     */
    private static final String ANALYTICS = "[{\"type\":\"analytics\",\"class\":\"" + Analytics.class.getName()
            + "\",\"name\":\"stats\",\"params\":{\"appToken\":42}}]";

    /** An analytics plugin as a game would list it in ug_plugins.json. */
    public static class Analytics implements IAnalytics {
        /**
         * Set by init, so tests can reach the instance the SDK built from the plugin list; each
         * init replaces it.
         */
        static Analytics last;
        final List<String> events = new ArrayList<>();
        /**
         * Role events are kept apart from lifecycle events, so each list can be compared on its
         * own.
         */
        final List<String> roleEvents = new ArrayList<>();
        UGParams params;
        @Override public void init(Context context, UGParams params) { this.params = params; last = this; }
        @Override public void onInitBegin() { events.add("onInitBegin"); }
        @Override public void onInitSuc() { events.add("onInitSuc"); }
        @Override public void onLoginBegin() { events.add("onLoginBegin"); }
        /**
         * The account type is appended, so a visitor registration records "onRegister1".
         */
        @Override public void onRegister(int accountType) { events.add("onRegister" + accountType); }
        @Override public void onLogin() { events.add("onLogin"); }
        @Override public void onCreateRole(UGRoleData roleData) { roleEvents.add("onCreateRole"); }
        @Override public void onEnterGame(UGRoleData roleData) { roleEvents.add("onEnterGame"); }
        @Override public void onLevelup(UGRoleData roleData) { roleEvents.add("onLevelup"); }
        @Override public void onPurchaseBegin(UGOrder order) { events.add("onPurchaseBegin"); }
        @Override public void onPurchase(UGOrder order) { events.add("onPurchase"); }
    }
}
