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
import com.ug.sdk.plugin.PluginInfo;
import com.ug.sdk.plugin.analytics.IAnalytics;
import com.ug.sdk.plugin.analytics.UGAnalytics;
import com.ug.sdk.plugin.pay.UGPay;
import com.ug.sdk.ui.activities.PayActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 13 to 21, and the order notifications of job 22. */
public class PayTest extends SdkTestCase {

    private void catalogue() {
        PlayStoreStandIn.addProduct("com.ug.demo.gem60", "60 Gems", "$0.99", "USD");
        PlayStoreStandIn.addProduct("com.ug.demo.gem300", "300 Gems", "€4.99", "EUR");
        PlayStoreStandIn.addProduct("com.ug.demo.gem980", "980 Gems", "$9.99", "USD");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void productsCarryTheStorePrices() {
        catalogue();
        initSdk();
        UGPlatform.getInstance().getAllProducts(game);
        waitForEvent("onProductsResult");
        List<UGProduct> products = (List<UGProduct>) listener.last("onProductsResult");
        assertEquals(3, products.size());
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
        assertEquals(-1, listener.last("onProductsResult"));
    }

    @Test
    public void skuDetailsReportEachCurrency() {
        catalogue();
        initSdk();
        UGPlatform.getInstance().getSkuDetails(Arrays.asList("com.ug.demo.gem60", "com.ug.demo.gem300"));
        waitFor(() -> listener.count("onQuerySkuDetails") == 2);
        assertEquals("EUR", listener.last("onQuerySkuDetails"));
    }

    @Test
    public void googlePayCompletesConsumesAndNotifies() throws Exception {
        catalogue();
        loginAsVisitor();
        PlayStoreStandIn.approveNextPurchase();
        UGPlatform.getInstance().pay(game, order("p1", 99));
        waitForEvent("onPaySuccess");
        UGOrder paid = (UGOrder) listener.last("onPaySuccess");
        assertEquals("com.ug.demo.gem60", paid.getOrderResult().getRealProductID());
        assertTrue(PlayStoreStandIn.ownedPurchases().isEmpty());
        assertNull(OrderStore.getInstance().getOrder(paid.getOrderResult().getOrderID()));
        assertTrue(listener.has("onSdkCreateOrder"));
        JSONObject created = (JSONObject) listener.last("onSdkCreateOrderSucceed");
        assertEquals(paid.getOrderResult().getOrderID(), created.getJSONObject("orderResult").getString("orderID"));
        assertEquals("USD", paid.getCurrency());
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
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(listener.has("onPaySuccess"));
        assertEquals(1, PlayStoreStandIn.ownedPurchases().size());
    }

    @Test
    public void earlierUnconsumedPurchaseIsDeliveredOnConfirm() {
        catalogue();
        loginAsVisitor();
        PlayStoreStandIn.addOwnedPurchase("com.ug.demo.gem60", "old-order", Purchase.PurchaseState.PURCHASED);
        UGPlatform.getInstance().pay(game, order("p1", 99));
        waitForEvent("onPayFailed");
        press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> PlayStoreStandIn.ownedPurchases().isEmpty());
        waitFor(() -> "The earlier purchase was delivered.".equals(lastToast()));
    }

    @Test
    public void payPalPaysThroughTheCheckoutPage() throws Exception {
        server.getPayChannels().put(0, new JSONObject().put("channelCode", "paypal").put("name", "PayPal"));
        PluginInfo paypal = new PluginInfo();
        paypal.setPlugin(new PayPalPay());
        UGPay.getInstance().registerPlugin(paypal);
        loginAsVisitor();

        UGPlatform.getInstance().pay(game, order("p2", 499));
        PayActivity payScreen = next(game, PayActivity.class);
        assertEquals("4.99", text(payScreen, "ug_pay_price"));
        assertEquals("PayPal", text(payScreen, "ug_pay_curr_channel"));
        click(payScreen, "ug_pay_ok");
        PayPalH5Activity page = next(payScreen, PayPalH5Activity.class);
        WebView web = page.findViewById(id(page, "ug_paypal_web_client"));
        String checkout = shadowOf(web).getLastLoadedUrl();
        assertTrue(checkout, checkout.contains("/paypal/checkout?orderID="));

        try (InputStream in = new URL(checkout.replace("/checkout", "/approve")).openStream()) {
            in.readAllBytes();
        }
        Object js = shadowOf(web).getJavascriptInterface("platform");
        js.getClass().getMethod("payResult").invoke(js);
        waitForEvent("onPaySuccess");
        assertTrue(payScreen.isFinishing());
        assertTrue(page.isFinishing());

        UGPlatform.getInstance().pay(game, order("p2", 499));
        PayActivity second = next(game, PayActivity.class);
        click(second, "ug_pay_ok");
        PayPalH5Activity unpaid = next(second, PayPalH5Activity.class);
        unpaid.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitForEvent("onPayFailed");
        assertTrue(((String) listener.last("onPayFailed")).contains("5"));
    }

    @Test
    public void payGuards() throws Exception {
        loginAsVisitor();
        UGPay.getInstance().pay(game, "google", order("unknown", 1), null);
        UGPay.getInstance().pay(game, "google", order("p1", 99), null);
        assertEquals("A payment is in progress. Please wait.", lastToast());
        waitForEvent("onPayFailed");
        JSONObject failed = (JSONObject) listener.last("onSdkCreateOrderFailed");
        assertEquals(1, failed.getInt("code"));
        assertFalse(failed.getString("msg").isEmpty());

        server.getInitConfig().put("payState", 0);
        initSdk();
        UGPlatform.getInstance().pay(game, order("p1", 99));
        assertEquals("Payment is closed now.", lastToast());
        assertEquals(2, listener.count("onPayFailed"));

        UGPlatform.getInstance().logout(game);
        UGPlatform.getInstance().pay(game, order("p1", 99));
        assertEquals("Please log in before paying.", lastToast());
        assertEquals(3, listener.count("onPayFailed"));
    }

    @Test
    public void submitReportsEventsAndUploadsWithTheLoggedInUid() throws Exception {
        Analytics analytics = new Analytics();
        PluginInfo info = new PluginInfo();
        info.setPlugin(analytics);
        UGAnalytics.getInstance().registerPlugin(info);
        UGRoleData role = new UGRoleData();
        role.setType(1);
        role.setServerID("s1");
        role.setRoleID("r1");
        role.setUid("game-set");
        UGPlatform.getInstance().submit(game, role);
        UGUser user = loginAsVisitor();
        assertNull(server.getRoleData(user.getUid()));

        UGPlatform.getInstance().submit(game, role);
        waitFor(() -> server.getRoleData(user.getUid()) != null);
        assertEquals("r1", server.getRoleData(user.getUid()).getString("roleID"));
        role.setType(3);
        role.setRoleID("");
        UGPlatform.getInstance().submit(game, role);
        assertEquals(Arrays.asList("onCreateRole", "onInitBegin", "onInitSuc", "onLoginBegin", "onRegister1",
                "onLogin", "onCreateRole", "onLevelup"), analytics.events);
    }

    @Test
    public void enterGameAndResumeRecoverPaidPurchases() {
        catalogue();
        UGUser user = loginAsVisitor();
        UGOrder first = cachedOrderWithOwnedPurchase(user, "p1", "com.ug.demo.gem60");
        UGRoleData role = new UGRoleData();
        role.setType(2);
        UGPlatform.getInstance().submit(game, role);
        waitForEvent("onPaySuccess");
        assertEquals(first.getOrderResult().getOrderID(), ((UGOrder) listener.last("onPaySuccess")).getOrderResult().getOrderID());
        assertTrue(PlayStoreStandIn.ownedPurchases().isEmpty());

        cachedOrderWithOwnedPurchase(user, "p3", "com.ug.demo.gem980");
        UGPlatform.getInstance().onResume(game);
        waitFor(() -> listener.count("onPaySuccess") == 2);

        UGPlatform.getInstance().onDestroy(game);
        cachedOrderWithOwnedPurchase(user, "p1", "com.ug.demo.gem60");
        UGPlatform.getInstance().onResume(game);
        idleFor(500);
        assertEquals(1, PlayStoreStandIn.ownedPurchases().size());
        assertFalse(UGPay.getInstance().getCurrPayComponent().isPaying());
    }

    private UGOrder cachedOrderWithOwnedPurchase(UGUser user, String product, String storeProduct) {
        UGOrder order = order(product, 99);
        List<UGOrderResult> result = new ArrayList<>();
        OrderApi.createOrder(order, "google", user.getUid(), "device", new IApiListener<UGOrderResult>() {
            @Override public void onSuccess(UGOrderResult r) { result.add(r); }
            @Override public void onFailed(int code, String msg) { }
        });
        waitFor(() -> !result.isEmpty());
        order.setOrderResult(result.get(0));
        OrderStore.getInstance().saveOrder(order);
        PlayStoreStandIn.addOwnedPurchase(storeProduct, result.get(0).getOrderID(), Purchase.PurchaseState.PURCHASED);
        return order;
    }

    /** An analytics plugin as a game would list it in ug_plugins.json. */
    public static class Analytics implements IAnalytics {
        final List<String> events = new ArrayList<>();
        @Override public void init(Context context, UGParams params) { }
        @Override public void onInitBegin() { events.add("onInitBegin"); }
        @Override public void onInitSuc() { events.add("onInitSuc"); }
        @Override public void onLoginBegin() { events.add("onLoginBegin"); }
        @Override public void onRegister(int accountType) { events.add("onRegister" + accountType); }
        @Override public void onLogin() { events.add("onLogin"); }
        @Override public void onCreateRole(UGRoleData roleData) { events.add("onCreateRole"); }
        @Override public void onEnterGame(UGRoleData roleData) { events.add("onEnterGame"); }
        @Override public void onLevelup(UGRoleData roleData) { events.add("onLevelup"); }
        @Override public void onPurchaseBegin(UGOrder order) { events.add("onPurchaseBegin"); }
        @Override public void onPurchase(UGOrder order) { events.add("onPurchase"); }
    }
}
