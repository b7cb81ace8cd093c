/*
 * Base class for Robolectric tests of the SDK. Before each test it starts an SdkServer, resets the
 * billing store and builds a bare game activity. After each test it destroys the HTTP client,
 * stops the server and nulls the mutable statics of the listed SDK classes. The helpers build on
 * each other: initSdk calls init and waits for success, openLoginScreen adds login and the started
 * screen, and loginAsVisitor clicks through to a user. All waiting goes through waitFor, which
 * pumps the main looper while the Recorder collects the listener callbacks that the helpers poll.
 */
package com.ug.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.PlayStoreStandIn;
import com.sun.net.httpserver.HttpServer;
import com.ug.sdk.app.ApplicationHolder;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.http.HttpClient;
import com.ug.sdk.data.UGInitParams;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGProduct;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.plugin.UGPlugins;
import com.ug.sdk.ui.activities.LoginActivity;
import com.ug.server.SdkServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric is the host app (UGApplication starts from the manifest), the SDK server stand-in runs
 * in-process. The SDK's singletons are dropped after each test, so the next test starts fresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    protected SdkServer server;
    /**
     * JUnit 4 makes a new instance per test method, so each test starts with an empty Recorder.
     */
    protected Recorder listener = new Recorder();
    protected Activity game;
    /** The login screen that loginAsVisitor went through. */
    protected Activity loginActivity;

    @Before
    public void startServer() {
        // The helpers read the app id and key from this server, so it must be started before any
        // init call.
        server = SdkServer.start();
        PlayStoreStandIn.reset();
        // setup() runs the activity through create, start and resume, so it can serve as a live
        // game screen for init and login.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopAll() throws Exception {
        // HttpClient is also on the reset list below, so it is destroyed here before the
        // reflection loop drops the reference to it.
        HttpClient.getInstance().destroy();
        server.stop();
        // Only the classes named here are reset, and each name is relative to com.ug.sdk; a class
        // left out keeps its static state into the next test.
        for (String name : new String[]{"UGPlatform", "service.SDKManager", "service.login.UGLoginManager",
                "service.pay.UGPayManager", "plugin.pay.UGPay", "plugin.UGPlugins", "plugin.analytics.UGAnalytics",
                "app.GlobalConfig", "common.http.HttpClient", "store.UserStore", "store.EmailAccountStore",
                "pay.google.store.OrderStore"}) {
            for (Field field : Class.forName("com.ug.sdk." + name).getDeclaredFields()) {
                // Final statics are skipped because Field.set cannot change them. Writing null
                // assumes every non-final static here has a reference type, since Field.set would
                // throw IllegalArgumentException for a primitive.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    // Clearing the singleton fields makes each getInstance() build a fresh object
                    // in the next test.
                    field.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from worker threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, because worker threads answer HTTP in real time while
        // the main looper stays paused.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // The condition is checked before each pump, so a condition that already holds costs
            // only the final idle below.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // This runs the tasks that worker threads have posted so far, which is where callbacks
            // reach the Recorder.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives worker threads time to make progress between pumps.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // This runs the tasks posted by the step that made the condition true, such as dialogs
        // shown right after a callback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void waitForEvent(String prefix) {
        waitFor(() -> listener.has(prefix));
    }

    protected static void idleFor(long millis) {
        // This advances the paused looper's clock and runs the tasks posted with a delay up to
        // that time, which waitFor never reaches because idle() does not move the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected void initSdk() {
        UGInitParams params = new UGInitParams();
        params.setAppID(server.getAppId());
        params.setAppKey(server.getAppKey());
        // The count is taken before init, so a test that inits twice waits for a new success. For
        // example, with one success already recorded, it waits until there are two.
        int inits = listener.count("onInitSuccess");
        UGPlatform.getInstance().init(game, params, listener);
        waitFor(() -> listener.count("onInitSuccess") > inits);
    }

    /** Inits with the app's own settings and waits for the failure report. */
    protected void initFails() {
        int failures = listener.count("onInitFailed");
        // Empty params carry no app id or key.
        UGPlatform.getInstance().init(game, new UGInitParams(), listener);
        waitFor(() -> listener.count("onInitFailed") > failures);
        // Recorder stores the failure code as the argument, so this checks the code the game
        // receives.
        assertEquals(-1, listener.last("onInitFailed"));
    }

    /**
     * The next activity of that type that was started (Robolectric keeps one list for the app), once it
     * is started, created and shown.
     */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // A one-element array lets the lambda hand the match back out.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each intent is taken off the shared list, so started intents of other types that
            // come before the match are used up and lost.
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        // The screen is built from the matched intent, so it sees the same extras the SDK put
        // there.
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** Recreates the screen as a rotation does (state saved, a new instance restored) and returns it. */
    protected static <T extends Activity> T recreate(T activity) {
        // The controller is read from the shadow's private field named controller; recreate() on
        // it saves the state, destroys the old instance and returns the new one.
        ActivityController<T> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        return controller.recreate().get();
    }

    /**
     * Points the SDK at another server that answers every request with body[0] (the caller may
     * change it, and stops the server).
     */
    protected static HttpServer answerEveryRequestWith(String[] body) throws IOException {
        // Port 0 lets the OS choose a free port, which is then read back below.
        HttpServer other = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        other.createContext("/", exchange -> {
            // body[0] is read on every request, so a caller can change the answer between calls.
            // The length sent is the byte count of the UTF-8 body, not its character count.
            byte[] bytes = body[0].getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        other.start();
        // Replacing ug.server in the local settings redirects the SDK's later requests to this
        // server.
        GlobalConfig.getInstance().getLocalConfigsMap().put("ug.server", "http://localhost:" + other.getAddress().getPort());
        return other;
    }

    /** Inits the SDK and opens the login screen, as the game's login call does on a fresh device. */
    protected LoginActivity openLoginScreen() {
        initSdk();
        UGPlatform.getInstance().login(game);
        // This waits until init has finished and the login call has started LoginActivity.
        LoginActivity login = next(game, LoginActivity.class);
        while (shadowOf(login).getNextStartedActivityForResult() != null) {
            // drops the start of the login screen, so the next one is what the screen starts
        }
        return login;
    }

    /** Opens the login screen and logs in as a visitor. */
    protected UGUser loginAsVisitor() {
        // The screen is kept in a field so tests can go on using it after the login.
        loginActivity = openLoginScreen();
        click(loginActivity, "ug_btn_visitor");
        waitForEvent("onLoginSuccess");
        // This returns the user from the latest onLoginSuccess, which is the one this click
        // produced.
        return (UGUser) listener.last("onLoginSuccess");
    }

    /**
     * Loads the plugins of a game whose assets/ug_plugins.json holds that text, the way
     * UGApplication loads the app's own file at the start.
     */
    protected static void usePlugins(String pluginsJson) throws Exception {
        File apk = File.createTempFile("ug_plugins", ".apk");
        apk.deleteOnExit();
        // The zip is closed by try-with-resources before it is read, which writes its central
        // directory; without that step the asset path would not open.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("assets/ug_plugins.json"));
            out.write(pluginsJson.getBytes("UTF-8"));
        }
        // A new AssetManager is made through reflection and given the zip through addAssetPath, so
        // it holds only this ug_plugins.json.
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        // Only getAssets is overridden, so the plugins read the given JSON while every other call
        // goes to the application.
        UGPlugins.getInstance().initPlugins(new ContextWrapper(ApplicationHolder.getCurrApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });
    }

    protected static void click(Activity activity, String id) {
        // A name that is not a known id resource makes getIdentifier return 0, and the assert then
        // fails with the name in its message.
        View view = activity.findViewById(id(activity, id));
        assertTrue(id + " shown", view != null && view.isShown());
        view.performClick();
        // Idling after the click runs the work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * button is one of the AlertDialog.BUTTON_ constants, such as BUTTON_POSITIVE.
     */
    protected static void press(android.app.AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, String id, String text) {
        android.widget.EditText edit = activity.findViewById(id(activity, id));
        // setText runs no looper tasks, unlike click.
        edit.setText(text);
    }

    protected static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    protected static String text(Activity activity, String name) {
        return ((android.widget.TextView) activity.findViewById(id(activity, name))).getText().toString();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Only the product id and price vary; the name, role and server are fixed test values.
     */
    protected static UGOrder order(String productID, int price) {
        UGOrder order = new UGOrder();
        order.setProductID(productID);
        order.setPrice(price);
        order.setProductName("gems");
        order.setRoleID("r1");
        order.setServerID("s1");
        return order;
    }

    /** Records every callback the game receives, as "name" plus its first argument. */
    public static class Recorder implements UGSDKListener {
        /**
         * A copy-on-write list lets callbacks add events while the test thread iterates over the
         * list in has, count and last.
         */
        public final List<Object[]> events = new CopyOnWriteArrayList<>();

        private void add(String name, Object arg) {
            events.add(new Object[]{name, arg});
        }

        public boolean has(String name) {
            return count(name) > 0;
        }

        public int count(String name) {
            int n = 0;
            for (Object[] e : events) if (e[0].equals(name)) n++;
            return n;
        }

        /**
         * This returns null both when the name was never recorded and when its argument was null;
         * has tells the two apart.
         */
        public Object last(String name) {
            Object found = null;
            for (Object[] e : events) if (e[0].equals(name)) found = e[1];
            return found;
        }

        @Override public void onInitFailed(int code, String msg) { add("onInitFailed", code); }
        @Override public void onInitSuccess(String url) { add("onInitSuccess", url); }
        @Override public void onLoginClickType(String clickType) { add("onLoginClickType", clickType); }
        @Override public void onSDKServerCheck() { add("onSDKServerCheck", null); }
        /**
         * On code 0 the product list is stored; on any other code the Integer code is stored.
         */
        @Override public void onProductsResult(int code, List<UGProduct> products) { add("onProductsResult", code == 0 ? products : code); }
        @Override public void onQuerySkuDetails(String result) { add("onQuerySkuDetails", result); }
        @Override public void onLoginFailed(int code, String msg) { add("onLoginFailed", code); }
        @Override public void onLoginSuccess(UGUser user) { add("onLoginSuccess", user); }
        @Override public void onLogout() { add("onLogout", null); }
        /**
         * The message is stored here, unlike the other failure callbacks, which store the code.
         */
        @Override public void onPayFailed(int code, String msg) { add("onPayFailed", msg); }
        @Override public void onPaySuccess(UGOrder order) { add("onPaySuccess", order); }
        @Override public void onExitSuccess() { add("onExitSuccess", null); }
        @Override public void onUpgradeSuccess(UGUser user) { add("onUpgradeSuccess", user); }
        @Override public void onAutoLogin() { add("onAutoLogin", null); }
        @Override public void onSdkCreateOrderSucceed(JSONObject orderInfo) { add("onSdkCreateOrderSucceed", orderInfo); }
        @Override public void onSdkCreateOrderFailed(JSONObject orderInfo) { add("onSdkCreateOrderFailed", orderInfo); }
        @Override public void onSDKServerCallback(JSONObject data) { add("onSDKServerCallback", data); }
        @Override public void onSdkCreateOrder() { add("onSdkCreateOrder", null); }
    }
}
