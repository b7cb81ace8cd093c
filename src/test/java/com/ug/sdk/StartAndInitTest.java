/*
 * Tests the SDK's start, its init and the dialogs that follow init, all against the in-process
 * server. Each test changes one input: the server's init config, the local settings map, or a
 * separate server that answers every request with a fixed body. It then checks the callbacks in
 * the Recorder, the dialogs shown or the activities started.
 */
package com.ug.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.ug.sdk.app.ApplicationHolder;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.utils.StoreUtils;
import com.ug.sdk.data.UGInitParams;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.pay.google.GooglePay;
import com.ug.sdk.plugin.pay.UGPay;
import com.ug.sdk.service.login.UGLoginManager;
import com.ug.sdk.ui.activities.LoginActivity;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, init and the dialogs after init, then the rules init rests on: the server
 * URL candidates, the server's answers and the config's required keys.
 */
public class StartAndInitTest extends SdkTestCase {

    /** The start. */
    @Test
    public void startHoldsApplicationLoadsSettingsAndRegistersThePayPlugin() {
        assertNotNull(ApplicationHolder.getCurrApplication());
        // These are the values from the test app's own settings, loaded when the application
        // starts and before any init.
        assertEquals("10001", GlobalConfig.getInstance().getAppID());
        assertEquals("1.0.0", GlobalConfig.getInstance().getLocalSDKVersionName());
        assertTrue(UGPay.getInstance().getCurrPayComponent() instanceof GooglePay);
    }

    /** Init. */
    @Test
    public void initReportsTheServerUrl() {
        initSdk();
        assertTrue(((String) listener.last("onInitSuccess")).startsWith("http://localhost:"));
        assertTrue(GlobalConfig.getInstance().isLoginOpen());
    }

    @Test(expected = RuntimeException.class)
    public void initWithoutListenerThrows() {
        // A null listener is refused at once, before any request is made.
        UGPlatform.getInstance().init(game, new UGInitParams(), null);
    }

    @Test
    public void loginCalledDuringInitRunsAfterIt() {
        UGPlatform.getInstance().init(game, new UGInitParams(), listener);
        UGPlatform.getInstance().login(game);
        // Login during init is queued, so no activity starts until init has finished.
        assertNull(shadowOf(game).getNextStartedActivity());
        LoginActivity login = next(game, LoginActivity.class);
        assertTrue(listener.has("onInitSuccess"));

        // the next launch, with the user saved: the queued login shows the auto-login dialog
        click(login, "ug_btn_visitor");
        waitForEvent("onLoginSuccess");
        UGUser saved = (UGUser) listener.last("onLoginSuccess");
        // Clearing only the current user acts like a new launch, while the stored user stays on
        // the device.
        UGLoginManager.getInstance().setCurrLoginUser(null);
        UGPlatform.getInstance().init(game, new UGInitParams(), listener);
        UGPlatform.getInstance().login(game);
        // The second init must succeed, and the queued login must then show a dialog.
        waitFor(() -> listener.count("onInitSuccess") == 2 && ShadowDialog.getLatestDialog() != null);
        // This advances the looper clock so the delayed task behind the dialog runs and starts the
        // auto-login.
        idleFor(3000);
        waitFor(() -> listener.count("onLoginSuccess") == 2);
        assertTrue(listener.has("onAutoLogin"));
        assertEquals(saved.getUid(), ((UGUser) listener.last("onLoginSuccess")).getUid());
        assertFalse(listener.has("onInitFailed"));
    }

    /** After init: the privacy dialog. */
    @Test
    public void protocolDialogUntilAgreedThenStored() throws Exception {
        server.getInitConfig().put("protocolState", 1);
        initSdk();
        AlertDialog dialog = dialogAfterInit();
        assertTrue(dialog.isShowing());
        press(dialog, AlertDialog.BUTTON_NEUTRAL);
        // The neutral button opens the privacy page but leaves the dialog up, so the user still
        // has to agree.
        assertTrue(dialog.isShowing());
        assertEquals("https://example.com/privacy", shadowOf(game).getNextStartedActivity().getDataString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        // Agreeing stores 1 under ug.agreement, and that is what the test checks after the dialog
        // closes.
        assertEquals(1, StoreUtils.getInt(game, "ug.agreement", 0));
    }

    /** The dialog that init shows once the game has its result. */
    private static AlertDialog dialogAfterInit() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** After init: the update dialog. */
    @Test
    public void forcedUpdateCannotBeClosed() throws Exception {
        server.getInitConfig().put("version", new JSONObject()
                .put("versionCode", 2).put("versionName", "2.0").put("url", "https://example.com/app").put("forceUpdate", 1));
        initSdk();
        AlertDialog dialog = dialogAfterInit();
        // With forceUpdate 1 the close button is hidden.
        assertNotEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // Update opens the download page but leaves the dialog up, so the game cannot get past it.
        assertTrue(dialog.isShowing());
        assertEquals("https://example.com/app", shadowOf(game).getNextStartedActivity().getDataString());
        assertFalse(shadowOf((Dialog) dialog).isCancelable());
    }

    /** Every "http" setting is a candidate base URL: a dead one is passed over, slashes join once. */
    @Test
    public void deadServerUrlIsPassedOver() {
        Map<String, String> settings = GlobalConfig.getInstance().getLocalConfigsMap();
        String real = settings.get("ug.server");
        // The backup URL points at a port with no server, so the request to it fails and init
        // moves on to the next candidate.
        settings.put("ug.server.backup", "http://localhost:1"); // tried first
        settings.put("ug.server", real + "//");
        initSdk();
        // The trailing double slash is joined to the path with one slash; for example, real + "//"
        // gives real + "/user/init".
        assertEquals(real + "/user/init", listener.last("onInitSuccess"));
    }

    /** A request signed with another key is refused (code 1). */
    @Test
    public void initRefusedByTheServerReportsMinusOne() {
        UGInitParams params = new UGInitParams();
        params.setAppKey("wrong-key");
        UGPlatform.getInstance().init(game, params, listener);
        waitForEvent("onInitFailed");
        // The game gets -1 whatever code the server refused with.
        assertEquals(-1, listener.last("onInitFailed"));
        assertFalse(listener.has("onInitSuccess"));
    }

    @Test
    public void answersWithoutCodeOrDataFailInit() throws Exception {
        // The first body has data but no code field.
        String[] body = {"{\"msg\":\"\",\"data\":{\"loginState\":1,\"emailLoginState\":1,\"socialLoginState\":1,"
                + "\"socialLoginTypes\":\"1\",\"payState\":1}}"};
        HttpServer other = answerEveryRequestWith(body);
        try {
            initFails();
            // The second body has code 0 but no data, and it too must fail init.
            body[0] = "{\"code\":0,\"msg\":\"\"}";
            initFails();
        } finally {
            // The server is stopped in finally, so a failed assert does not leave it listening.
            other.stop(0);
        }
    }

    /** UGConfig.fromJson: the switches and, when a version is given, all its keys are required. */
    @Test
    public void initConfigWithoutARequiredKeyFails() throws Exception {
        // The removed value is kept so the next step can put it back.
        Object types = server.getInitConfig().remove("socialLoginTypes");
        initFails();
        // The version object holds only versionCode, so the other version keys are missing and
        // init must fail.
        server.getInitConfig().put("socialLoginTypes", types).put("version", new JSONObject().put("versionCode", 2));
        initFails();
    }
}
