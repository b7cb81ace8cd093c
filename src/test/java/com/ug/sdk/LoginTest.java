package com.ug.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.login.ILoginResultListener;
import com.ug.sdk.service.login.UGLoginManager;
import com.ug.sdk.store.EmailAccountStore;
import com.ug.sdk.store.UserStore;
import com.ug.sdk.ui.activities.EmailLoginActivity;
import com.ug.sdk.ui.activities.LoginActivity;
import com.ug.sdk.ui.activities.ResetPasswordActivity;
import com.ug.sdk.ui.activities.VisitorUpgradeActivity;
import com.ug.sdk.ui.base.BaseFragmentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 4 to 12 and the login screen's click notifications (22). */
public class LoginTest extends SdkTestCase {

    @Test
    public void loginAfterAFailedInitOrWhenClosedFails() throws Exception {
        com.ug.sdk.data.UGInitParams params = new com.ug.sdk.data.UGInitParams();
        params.setAppKey("wrong-key");
        UGPlatform.getInstance().init(game, params, listener);
        waitForEvent("onInitFailed");
        UGPlatform.getInstance().login(game);
        assertEquals(-1, listener.last("onLoginFailed"));
        assertEquals("The SDK is not initialized yet.", lastToast());

        server.getInitConfig().put("loginState", 0);
        initSdk();
        UGPlatform.getInstance().login(game);
        assertEquals(2, listener.count("onLoginFailed"));
        assertEquals("Login is closed now.", lastToast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void savedUserLogsInAgainAutomatically() {
        UGUser first = loginAsVisitor();
        UGLoginManager.getInstance().setCurrLoginUser(null);
        UGPlatform.getInstance().login(game);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idleFor(3000);
        waitFor(() -> listener.count("onLoginSuccess") == 2);
        assertTrue(listener.has("onAutoLogin"));
        assertEquals(first.getUid(), ((UGUser) listener.last("onLoginSuccess")).getUid());
        assertTrue(UGLoginManager.getInstance().isUserAlreadyLogin());
    }

    @Test
    public void refusedTokenDropsTheSavedUserAndTellsTheGame() {
        UGUser user = loginAsVisitor();
        user.setToken("stale");
        UserStore.getInstance().saveLoginedUser(user);
        UGPlatform.getInstance().login(game);
        idleFor(3000);
        waitForEvent("onLoginFailed");
        assertNull(UserStore.getInstance().getLoginedUser());
        UGPlatform.getInstance().login(game);
        next(game, LoginActivity.class);
    }

    @Test
    public void switchAccountOnAutoLoginOpensTheLoginScreen() {
        loginAsVisitor();
        UGPlatform.getInstance().login(game);
        press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        idleFor(3000);
        assertNull(UserStore.getInstance().getLoginedUser());
        next(game, LoginActivity.class);
        assertFalse(listener.has("onAutoLogin"));
    }

    @Test
    public void socialLoginClosedOpensEmailLogin() throws Exception {
        server.getInitConfig().put("socialLoginState", 0);
        initSdk();
        UGPlatform.getInstance().login(game);
        next(game, EmailLoginActivity.class);
    }

    @Test
    public void visitorLoginThenUpgradeToEmail() {
        UGUser visitor = loginAsVisitor();
        assertEquals(1, visitor.getAccountType());
        assertEquals("1", listener.last("onLoginClickType"));
        Activity upgrade = next(loginActivity, VisitorUpgradeActivity.class);
        click(upgrade, "ug_visitor_upgrade");
        type(upgrade, "ug_register_email", "v@example.com");
        type(upgrade, "ug_register_password", "secret1");
        click(upgrade, "ug_register_btn");
        waitFor(() -> server.getEmailCode("v@example.com", 2) != null && upgrade.findViewById(id(upgrade, "ug_email_code")) != null);
        type(upgrade, "ug_email_code", server.getEmailCode("v@example.com", 2));
        click(upgrade, "ug_email_code_btn_ok");
        waitForEvent("onUpgradeSuccess");
        UGUser upgraded = (UGUser) listener.last("onUpgradeSuccess");
        assertEquals(visitor.getUid(), upgraded.getUid());
        assertEquals(2, UserStore.getInstance().getLoginedUser().getAccountType());
        assertEquals("v@example.com", EmailAccountStore.getInstance().getEmailAccount().getEmail());
        assertTrue(upgrade.isFinishing());
    }

    @Test
    public void visitorSwitchAccountLogsOut() {
        loginAsVisitor();
        Activity upgrade = next(loginActivity, VisitorUpgradeActivity.class);
        click(upgrade, "ug_visitor_switch");
        assertTrue(listener.has("onLogout"));
        assertFalse(UGLoginManager.getInstance().isUserAlreadyLogin());
        assertNull(UserStore.getInstance().getLoginedUser());
    }

    @Test
    public void emailRegisterThenLoginRemembersTheAccount() {
        initSdk();
        UGPlatform.getInstance().login(game);
        Activity login = next(game, LoginActivity.class);
        click(login, "ug_tv_goto_email");
        assertEquals("2", listener.last("onLoginClickType"));
        EmailLoginActivity email = next(login, EmailLoginActivity.class);
        click(email, "ug_email_create");
        type(email, "ug_register_email", "a@example.com");
        type(email, "ug_register_password", "pw1");
        click(email, "ug_register_btn");
        waitFor(() -> email.findViewById(id(email, "ug_email_code")) != null);
        type(email, "ug_email_code", server.getEmailCode("a@example.com", 2));
        click(email, "ug_email_code_btn_ok");
        waitForEvent("onLoginSuccess");
        assertTrue(((UGUser) listener.last("onLoginSuccess")).isNewAccount());

        EmailLoginActivity again = org.robolectric.Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        assertEquals("a@example.com", text(again, "ug_email_login_username"));
        click(again, "ug_email_btn_login");
        waitFor(() -> listener.count("onLoginSuccess") == 2);
        assertFalse(((UGUser) listener.last("onLoginSuccess")).isNewAccount());
        assertTrue(again.isFinishing());
    }

    @Test
    public void emailLoginWithWrongPasswordShowsTheServerMessage() {
        initSdk();
        EmailLoginActivity email = org.robolectric.Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        click(email, "ug_email_btn_login");
        assertEquals("Please enter your email.", lastToast());
        type(email, "ug_email_login_username", "nobody@example.com");
        type(email, "ug_email_login_password", "x");
        click(email, "ug_email_btn_login");
        waitFor(() -> lastToast() != null && !lastToast().startsWith("Please"));
        assertFalse(listener.has("onLoginSuccess"));
        assertFalse(email.isFinishing());
    }

    @Test
    public void passwordResetLeadsBackToEmailLogin() {
        initSdk();
        EmailLoginActivity email = org.robolectric.Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        click(email, "ug_email_create");
        type(email, "ug_register_email", "r@example.com");
        type(email, "ug_register_password", "old");
        click(email, "ug_register_btn");
        waitFor(() -> email.findViewById(id(email, "ug_email_code")) != null);
        type(email, "ug_email_code", server.getEmailCode("r@example.com", 2));
        click(email, "ug_email_code_btn_ok");
        waitForEvent("onLoginSuccess");

        EmailLoginActivity login = org.robolectric.Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        click(login, "ug_email_forget");
        ResetPasswordActivity reset = next(login, ResetPasswordActivity.class);
        type(reset, "ug_find_email", "r@example.com");
        click(reset, "ug_find_btn_ok");
        waitFor(() -> reset.findViewById(id(reset, "ug_email_code")) != null);
        type(reset, "ug_email_code", server.getEmailCode("r@example.com", 1));
        click(reset, "ug_email_code_btn_ok");
        type(reset, "ug_reset_password", "new");
        click(reset, "ug_reset_btn_ok");
        waitFor(reset::isFinishing);
        assertEquals("Your password was reset. Please log in.", lastToast());
        EmailLoginActivity back = next(reset, EmailLoginActivity.class);
        type(back, "ug_email_login_password", "new");
        click(back, "ug_email_btn_login");
        waitFor(() -> listener.count("onLoginSuccess") == 2);
    }

    @Test
    public void googleLoginVerifiesWithTheServerAndCancelStaysOnScreen() {
        initSdk();
        UGPlatform.getInstance().login(game);
        LoginActivity login = next(game, LoginActivity.class);
        click(login, "ug_btn_google");
        assertEquals("3", listener.last("onLoginClickType"));
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        waitFor(() -> "Login failed. Please try again.".equals(lastToast()));
        assertFalse(login.isFinishing());

        idleFor(2000);
        click(login, "ug_btn_google");
        signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, GoogleSignIn.resultIntent("g-1", "Gina", "id-token"));
        waitForEvent("onLoginSuccess");
        assertEquals(3, ((UGUser) listener.last("onLoginSuccess")).getAccountType());
        assertTrue(login.isFinishing());
    }

    @Test
    public void facebookLoginNeedsTheAppAndCancelReportsCodeOne() {
        initSdk();
        UGPlatform.getInstance().login(game);
        LoginActivity login = next(game, LoginActivity.class);
        click(login, "ug_btn_fb");
        assertEquals("Please install the Facebook app first.", lastToast());
        assertEquals("4", listener.last("onLoginClickType"));

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(login.getPackageManager()).installPackage(facebook);
        int[] failure = new int[1];
        UGLoginManager.getInstance().loginForType(login, 4, new ILoginResultListener() {
            @Override public void onLoginSuccess(UGUser user) { }
            @Override public void onLoginFailed(int loginType, int code, String msg) { failure[0] = code; }
        });
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, failure[0]);

        idleFor(2000);
        click(login, "ug_btn_fb");
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, LoginManager.resultIntent("fb-7", "fb-token"));
        waitForEvent("onLoginSuccess");
        assertEquals(4, ((UGUser) listener.last("onLoginSuccess")).getAccountType());
        assertEquals("fb-7", AccessToken.getCurrentAccessToken().getUserId());
    }

    @Test
    public void logoutSignsOutAndForgetsTheUser() {
        initSdk();
        UGPlatform.getInstance().login(game);
        LoginActivity login = next(game, LoginActivity.class);
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.lite";
        shadowOf(login.getPackageManager()).installPackage(facebook);
        click(login, "ug_btn_fb");
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, LoginManager.resultIntent("fb-8", "t"));
        waitForEvent("onLoginSuccess");

        UGPlatform.getInstance().logout(game);
        assertTrue(listener.has("onLogout"));
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(UserStore.getInstance().getLoginedUser());
        assertFalse(UGLoginManager.getInstance().isUserAlreadyLogin());
    }
}
