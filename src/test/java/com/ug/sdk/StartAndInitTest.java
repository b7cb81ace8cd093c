package com.ug.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.ug.sdk.app.ApplicationHolder;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.utils.StoreUtils;
import com.ug.sdk.data.UGInitParams;
import com.ug.sdk.pay.google.GooglePay;
import com.ug.sdk.plugin.pay.UGPay;
import com.ug.sdk.ui.activities.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1 to 3: the start, init, and the dialogs after init. */
public class StartAndInitTest extends SdkTestCase {

    @Test
    public void startHoldsApplicationLoadsSettingsAndRegistersThePayPlugin() {
        assertNotNull(ApplicationHolder.getCurrApplication());
        assertEquals("10001", GlobalConfig.getInstance().getAppID());
        assertEquals("1.0.0", GlobalConfig.getInstance().getLocalSDKVersionName());
        assertTrue(UGPay.getInstance().getCurrPayComponent() instanceof GooglePay);
    }

    @Test
    public void initReportsTheServerUrl() {
        initSdk();
        assertTrue(((String) listener.last("onInitSuccess")).startsWith("http://localhost:"));
        assertTrue(GlobalConfig.getInstance().isLoginOpen());
    }

    @Test
    public void initRefusedByTheServerReportsMinusOne() {
        UGInitParams params = new UGInitParams();
        params.setAppID(server.getAppId());
        params.setAppKey("wrong-key");
        UGPlatform.getInstance().init(game, params, listener);
        waitForEvent("onInitFailed");
        assertEquals(-1, listener.last("onInitFailed"));
        assertFalse(listener.has("onInitSuccess"));
    }

    @Test(expected = RuntimeException.class)
    public void initWithoutListenerThrows() {
        UGPlatform.getInstance().init(game, new UGInitParams(), null);
    }

    @Test
    public void loginCalledDuringInitRunsAfterIt() {
        UGInitParams params = new UGInitParams();
        UGPlatform.getInstance().init(game, params, listener);
        UGPlatform.getInstance().login(game);
        assertNull(shadowOf(game).getNextStartedActivity());
        next(game, LoginActivity.class);
        assertTrue(listener.has("onInitSuccess"));
    }

    @Test
    public void protocolDialogUntilAgreedThenStored() throws Exception {
        server.getInitConfig().put("protocolState", 1);
        initSdk();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        press(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertTrue(dialog.isShowing());
        assertEquals("https://example.com/privacy", shadowOf(game).getNextStartedActivity().getDataString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertEquals(1, StoreUtils.getInt(game, "ug.agreement", 0));
    }

    @Test
    public void forcedUpdateCannotBeClosed() throws Exception {
        server.getInitConfig().put("version", new JSONObject()
                .put("versionCode", 2).put("versionName", "2.0").put("url", "https://example.com/app").put("forceUpdate", 1));
        initSdk();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(dialog.isShowing());
        assertEquals("https://example.com/app", shadowOf(game).getNextStartedActivity().getDataString());
        assertFalse(shadowOf((Dialog) dialog).isCancelable());
    }
}
