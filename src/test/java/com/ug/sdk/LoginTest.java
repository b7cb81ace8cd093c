/*
 * JUnit tests run under Robolectric against the SDK's test server and listener from SdkTestCase,
 * driving login, visitor upgrade, email, Google and Facebook login, logout, and the server-side
 * switches that gate them. Each test acts through UGPlatform or by tapping views found by resource
 * name, then asserts on the callbacks the listener recorded, the last toast, the stored user and
 * which activity starts next. Tests change the server's init config before calling initSdk, so a
 * switch takes effect only once the SDK is initialized again.
 */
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
import com.ug.sdk.data.UGInitParams;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.login.ILoginResultListener;
import com.ug.sdk.service.login.UGLoginManager;
import com.ug.sdk.store.EmailAccountStore;
import com.ug.sdk.store.UserStore;
import com.ug.sdk.ui.activities.EmailLoginActivity;
import com.ug.sdk.ui.activities.LoginActivity;
import com.ug.sdk.ui.activities.ResetPasswordActivity;
import com.ug.sdk.ui.activities.VisitorUpgradeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Login, upgrade and logout, then the rules login rests on: GlobalConfig's switches and
 * UGLoginManager's guards.
 */
public class LoginTest extends SdkTestCase {

    /** Login routing: not inited, login closed. */
    @Test
    public void loginAfterAFailedInitOrWhenClosedFails() throws Exception {
        UGInitParams params = new UGInitParams();
        // A key the server does not accept, so init fails and login must be refused.
        params.setAppKey("wrong-key");
        UGPlatform.getInstance().init(game, params, listener);
        waitForEvent("onInitFailed");
        UGPlatform.getInstance().login(game);
        // -1 is the code the game receives when the SDK is not initialized.
        assertEquals(-1, listener.last("onLoginFailed"));
        assertEquals("The SDK is not initialized yet.", lastToast());
        UGPlatform.getInstance().init(null, params, listener); // the device's data can't be read
        UGPlatform.getInstance().login(game);
        // A count of 2 shows the init with a null activity also left the SDK uninitialized.
        assertEquals(2, listener.count("onLoginFailed"));

        // With loginState 0 the init succeeds but login is refused with its own toast and no login
        // screen is started.
        server.getInitConfig().put("loginState", 0);
        initSdk();
        UGPlatform.getInstance().login(game);
        assertEquals(3, listener.count("onLoginFailed"));
        assertEquals("Login is closed now.", lastToast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /** Login routing: a saved user. */
    @Test
    public void savedUserLogsInAgainAutomatically() {
        UGUser first = loginAsVisitor();
        // Clears only the in-memory user; the saved one stays on disk, so login takes the
        // automatic path.
        UGLoginManager.getInstance().setCurrLoginUser(null);
        UGPlatform.getInstance().login(game);
        // The automatic login shows a dialog first; the 3 s of idle time lets it run on to the
        // login.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idleFor(3000);
        waitFor(() -> listener.count("onLoginSuccess") == 2);
        assertTrue(listener.has("onAutoLogin"));
        // The automatic login must bring back the same uid as the first login.
        assertEquals(first.getUid(), ((UGUser) listener.last("onLoginSuccess")).getUid());
        assertTrue(UGLoginManager.getInstance().isUserAlreadyLogin());
    }

    @Test
    public void refusedTokenDropsTheSavedUserAndTellsTheGame() {
        UGUser user = loginAsVisitor();
        // A token the server refuses; saving it makes the next login use it.
        user.setToken("stale");
        UserStore.getInstance().saveLoginedUser(user);
        UGPlatform.getInstance().login(game);
        idleFor(3000);
        waitForEvent("onLoginFailed");
        // The refused user is deleted, so the following login opens the login screen instead of
        // retrying.
        assertNull(UserStore.getInstance().getLoginedUser());
        UGPlatform.getInstance().login(game);
        next(game, LoginActivity.class);
    }

    @Test
    public void switchAccountOnAutoLoginOpensTheLoginScreen() {
        loginAsVisitor();
        UGPlatform.getInstance().login(game);
        // The positive button of the automatic-login dialog switches account, which drops the
        // saved user before the delay ends.
        press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        idleFor(3000);
        assertNull(UserStore.getInstance().getLoginedUser());
        next(game, LoginActivity.class);
        assertFalse(listener.has("onAutoLogin"));
    }

    /** Visitor login. */
    @Test
    public void visitorLoginOffersTheUpgrade() {
        UGUser visitor = loginAsVisitor();
        // Account type 1 is the visitor type; email accounts report 2, Google 3 and Facebook 4 in
        // later tests.
        assertEquals(1, visitor.getAccountType());
        assertTrue(loginActivity.isFinishing());
        // After a visitor login the SDK offers an upgrade screen; choosing to continue closes it
        // and keeps the user logged in.
        Activity offer = next(loginActivity, VisitorUpgradeActivity.class);
        click(offer, "ug_visitor_continue");
        assertTrue(offer.isFinishing());
        assertTrue(UGLoginManager.getInstance().isUserAlreadyLogin());
    }

    /** Visitor upgrade. */
    @Test
    public void visitorUpgradesToAnEmailAccount() {
        UGUser visitor = loginAsVisitor();
        Activity upgrade = next(loginActivity, VisitorUpgradeActivity.class);
        click(upgrade, "ug_visitor_upgrade");
        assertEquals("Bind your guest account to an email", text(upgrade, "ug_register_title"));
        type(upgrade, "ug_register_email", "v@example.com");
        type(upgrade, "ug_register_password", "secret1");
        click(upgrade, "ug_register_btn");
        // Waits for both the server to have issued the code and the code field to appear, since
        // the code is read from the server next.
        waitFor(() -> server.getEmailCode("v@example.com", 2) != null && upgrade.findViewById(id(upgrade, "ug_email_code")) != null);
        // Recreating the screen checks that the code step survives a configuration change.
        Activity rotated = recreate(upgrade);
        type(rotated, "ug_email_code", server.getEmailCode("v@example.com", 2));
        click(rotated, "ug_email_code_btn_ok");
        waitForEvent("onUpgradeSuccess");
        UGUser upgraded = (UGUser) listener.last("onUpgradeSuccess");
        // An upgrade keeps the visitor's uid and changes only the account type, to 2, and saves
        // the email account.
        assertEquals(visitor.getUid(), upgraded.getUid());
        assertEquals(2, UserStore.getInstance().getLoginedUser().getAccountType());
        assertEquals("v@example.com", EmailAccountStore.getInstance().getEmailAccount().getEmail());
        assertTrue(rotated.isFinishing());
    }

    /** Visitor switch account. */
    @Test
    public void visitorSwitchAccountLogsOut() {
        loginAsVisitor();
        Activity upgrade = next(loginActivity, VisitorUpgradeActivity.class);
        click(upgrade, "ug_visitor_switch");
        // Switching from the visitor offer logs out: the game hears onLogout and the saved user is
        // removed.
        assertTrue(listener.has("onLogout"));
        assertFalse(UGLoginManager.getInstance().isUserAlreadyLogin());
        assertNull(UserStore.getInstance().getLoginedUser());
    }

    /**
     * Registers through the email screens, turning the code screen on the way, and waits for the login
     * that follows. Returns the recreated screen.
     */
    private EmailLoginActivity register(EmailLoginActivity email, String address, String password) {
        // Counting logins first lets the final wait see a new success even when earlier tests in
        // the same run logged in.
        int logins = listener.count("onLoginSuccess");
        click(email, "ug_email_create");
        type(email, "ug_register_email", address);
        type(email, "ug_register_password", password);
        click(email, "ug_register_btn");
        waitFor(() -> email.findViewById(id(email, "ug_email_code")) != null);
        // The code is typed into the recreated screen, so the email and password entered before
        // must survive recreation.
        EmailLoginActivity rotated = recreate(email);
        type(rotated, "ug_email_code", server.getEmailCode(address, 2));
        click(rotated, "ug_email_code_btn_ok");
        waitFor(() -> listener.count("onLoginSuccess") > logins);
        return rotated;
    }

    private static EmailLoginActivity emailLoginScreen() {
        // setup drives the activity through create, start and resume, so it is ready for taps
        // without going through the login screen.
        return Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
    }

    /** Email login. */
    @Test
    public void emailLoginRemembersTheAccount() {
        initSdk();
        register(emailLoginScreen(), "a@example.com", "pw1");
        EmailLoginActivity again = emailLoginScreen();
        // A second email screen comes up with the registered address already filled in.
        assertEquals("a@example.com", text(again, "ug_email_login_username"));
        click(again, "ug_email_btn_login");
        waitFor(() -> listener.count("onLoginSuccess") == 2);
        // The same account logging in again is no longer new, unlike the first login after
        // registering.
        assertFalse(((UGUser) listener.last("onLoginSuccess")).isNewAccount());
        assertEquals(2, ((UGUser) listener.last("onLoginSuccess")).getAccountType());
        assertTrue(again.isFinishing());
    }

    @Test
    public void emailLoginWithWrongPasswordShowsTheServerMessage() {
        initSdk();
        EmailLoginActivity email = emailLoginScreen();
        click(email, "ug_email_btn_login");
        // An empty form is checked locally, before any request.
        assertEquals("Please enter your email.", lastToast());
        type(email, "ug_email_login_username", "nobody@example.com");
        type(email, "ug_email_login_password", "x");
        click(email, "ug_email_btn_login");
        // Any toast other than the local "Please" prompts is taken to be the server's refusal
        // message.
        waitFor(() -> lastToast() != null && !lastToast().startsWith("Please"));
        assertFalse(listener.has("onLoginSuccess"));
        assertFalse(email.isFinishing());
    }

    /** Email register. */
    @Test
    public void emailRegisterLogsTheNewAccountIn() {
        LoginActivity login = openLoginScreen();
        click(login, "ug_tv_goto_email");
        // The game is told which login type was tapped; email reports "2".
        assertEquals("2", listener.last("onLoginClickType"));
        EmailLoginActivity email = next(login, EmailLoginActivity.class);
        EmailLoginActivity rotated = register(email, "n@example.com", "pw1");
        assertTrue(((UGUser) listener.last("onLoginSuccess")).isNewAccount());
        assertTrue(rotated.isFinishing());
    }

    /** Password reset. */
    @Test
    public void passwordResetLeadsBackToEmailLogin() {
        initSdk();
        register(emailLoginScreen(), "r@example.com", "old");
        EmailLoginActivity login = emailLoginScreen();
        click(login, "ug_email_forget");
        ResetPasswordActivity reset = next(login, ResetPasswordActivity.class);
        type(reset, "ug_find_email", "r@example.com");
        click(reset, "ug_find_btn_ok");
        waitFor(() -> reset.findViewById(id(reset, "ug_email_code")) != null);
        // The reset flow asks for the code with a different type number than registration does.
        type(reset, "ug_email_code", server.getEmailCode("r@example.com", 1));
        click(reset, "ug_email_code_btn_ok");
        // Recreated after the code step, so the new-password step must survive a configuration
        // change.
        ResetPasswordActivity rotated = recreate(reset);
        type(rotated, "ug_reset_password", "new");
        click(rotated, "ug_reset_btn_ok");
        waitFor(rotated::isFinishing);
        assertEquals("Your password was reset. Please log in.", lastToast());
        EmailLoginActivity back = next(rotated, EmailLoginActivity.class);
        // Only the password is typed; the address is expected to be filled in already from the
        // remembered account.
        type(back, "ug_email_login_password", "new");
        click(back, "ug_email_btn_login");
        waitFor(() -> listener.count("onLoginSuccess") == 2);
    }

    /** Google login. */
    @Test
    public void googleLoginVerifiesWithTheServerAndCancelStaysOnScreen() {
        LoginActivity login = openLoginScreen();
        click(login, "ug_btn_google");
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        // A cancelled Google sign-in shows a failure toast and leaves the login screen open for
        // another try.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        waitFor(() -> "Login failed. Please try again.".equals(lastToast()));
        assertFalse(login.isFinishing());

        click(login, "ug_btn_google");
        signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        // A successful sign-in is then verified with the server before the game hears of it.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, GoogleSignIn.resultIntent("g-1", "Gina", "id-token"));
        waitForEvent("onLoginSuccess");
        assertEquals(3, ((UGUser) listener.last("onLoginSuccess")).getAccountType());
        assertTrue(login.isFinishing());
    }

    /** Facebook login. */
    @Test
    public void facebookLoginNeedsTheAppAndCancelReportsCodeOne() {
        LoginActivity login = openLoginScreen();
        click(login, "ug_btn_fb");
        // Without a Facebook app installed the button only shows a toast.
        assertEquals("Please install the Facebook app first.", lastToast());

        installFacebook(login, "com.facebook.katana");
        // A one-element array, so the anonymous listener can store the code in a variable the test
        // can read.
        int[] failure = new int[1];
        // Calls the manager with type 4 directly, to capture the failure code the button path
        // would not expose.
        UGLoginManager.getInstance().loginForType(login, 4, new ILoginResultListener() {
            @Override public void onLoginSuccess(UGUser user) { }
            @Override public void onLoginFailed(int loginType, int code, String msg) { failure[0] = code; }
        });
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, failure[0]);

        click(login, "ug_btn_fb");
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, LoginManager.resultIntent("fb-7", "fb-token"));
        waitForEvent("onLoginSuccess");
        assertEquals(4, ((UGUser) listener.last("onLoginSuccess")).getAccountType());
        // The Facebook access token stays set after login; logout is expected to clear it.
        assertEquals("fb-7", AccessToken.getCurrentAccessToken().getUserId());
    }

    private static void installFacebook(Activity activity, String packageName) {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = packageName;
        // Registers the package with Robolectric's package manager, so the SDK's check for an
        // installed app finds it.
        shadowOf(activity.getPackageManager()).installPackage(facebook);
    }

    /** Logout. */
    @Test
    public void logoutSignsOutAndForgetsTheUser() {
        LoginActivity login = openLoginScreen();
        // The lite package name is also accepted as an installed Facebook app.
        installFacebook(login, "com.facebook.lite");
        click(login, "ug_btn_fb");
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, LoginManager.resultIntent("fb-8", "t"));
        waitForEvent("onLoginSuccess");

        UGPlatform.getInstance().logout(game);
        assertTrue(listener.has("onLogout"));
        // Logout clears the Facebook token as well as the SDK's own user.
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(UserStore.getInstance().getLoginedUser());
        assertFalse(UGLoginManager.getInstance().isUserAlreadyLogin());
    }

    /** GlobalConfig: social login closed leads to email login; with email closed too, login is closed. */
    @Test
    public void socialLoginClosedOpensEmailLoginAndBothClosedCloseLogin() throws Exception {
        // With social login closed the login call goes straight to the email screen.
        server.getInitConfig().put("socialLoginState", 0);
        initSdk();
        UGPlatform.getInstance().login(game);
        next(game, EmailLoginActivity.class);

        // With email closed as well no login screen is left, so login fails with -1.
        server.getInitConfig().put("emailLoginState", 0);
        initSdk();
        UGPlatform.getInstance().login(game);
        assertEquals(-1, listener.last("onLoginFailed"));
    }

    /** GlobalConfig: the login screen shows only the social types listed and email when open. */
    @Test
    public void loginScreenShowsOnlyTheOpenTypes() throws Exception {
        // "3" matches the account type Google logins report, so only the Google button should stay
        // visible, and email is closed.
        server.getInitConfig().put("socialLoginTypes", "3").put("emailLoginState", 0);
        LoginActivity login = openLoginScreen();
        assertTrue(login.findViewById(id(login, "ug_btn_google")).isShown());
        for (String hidden : new String[]{"ug_btn_fb", "ug_btn_visitor", "ug_tv_goto_email"}) {
            assertFalse(hidden, login.findViewById(id(login, hidden)).isShown());
        }
    }

    /** UGLoginManager: an unknown type fails at once; a second tap within 1.5 s is ignored. */
    @Test
    public void unknownTypeFailsAndRepeatedTapsAreIgnoredForASecondAndAHalf() throws Exception {
        LoginActivity login = openLoginScreen();
        int[] failure = new int[1];
        // Type 9 is not a login type the manager handles, so it fails at once with -1.
        UGLoginManager.getInstance().loginForType(login, 9, new ILoginResultListener() {
            @Override public void onLoginSuccess(UGUser user) { }
            @Override public void onLoginFailed(int loginType, int code, String msg) { failure[0] = code; }
        });
        assertEquals(-1, failure[0]);

        click(login, "ug_btn_google");
        // getNextStartedActivityForResult takes the started intent off the queue, so the null
        // after the second tap proves no new sign-in began.
        assertNotNull(shadowOf(login).getNextStartedActivityForResult());
        click(login, "ug_btn_google");
        assertNull(shadowOf(login).getNextStartedActivityForResult());
        // 1600 ms is just past the 1.5 s in which repeat taps are ignored.
        Thread.sleep(1600);
        click(login, "ug_btn_google");
        assertNotNull(shadowOf(login).getNextStartedActivityForResult());
    }
}
