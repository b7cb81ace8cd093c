/*
 * Runs Facebook sign-in through the Facebook SDK's LoginManager and CallbackManager, then
 * exchanges the resulting access token with the server and reports the outcome to UGLoginManager.
 * init creates the SDK objects once, and login calls it lazily before registering a fresh
 * callback. login then attaches an activity listener, signs out any active Facebook session and
 * starts a login that asks for the email permission. A successful SDK result flows into verify,
 * which calls UserApi.platformLogin using the weakly held activity for its loading view.
 * Cancellation, SDK errors, exceptions and server rejections end in UGLoginManager.onLoginFailed.
 */
package com.ug.sdk.service.login.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.DeviceUtils;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.login.ILoginComponent;
import com.ug.sdk.service.login.UGLoginManager;
import com.ug.sdk.ui.base.BaseFragmentActivity;
import com.ug.sdk.ui.base.DefaultActivityListener;
import com.ug.sdk.ui.base.IActivityListener;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class FacebookLogin implements ILoginComponent {

    /**
     * 通过WeakReference持有activity，避免内存泄漏
     */
    private WeakReference<BaseFragmentActivity> activityRef;

    /**
     * Becomes true only after both SDK objects are obtained, so a failed init is retried on the
     * next login.
     */
    private volatile boolean inited = false;

    /**
     * The same instance is registered with loginManager and passed to logInWithReadPermissions,
     * which ties the login result to the callback below.
     */
    CallbackManager callbackManager;
    LoginManager loginManager;


    @Override
    public void init(Context context) {
        try {
            if (inited){
                Log.w("UGSDK", "FacebookLogin init already. just ignore.");
                return;
            }

            callbackManager = CallbackManager.Factory.create();
            loginManager = LoginManager.getInstance();

            inited = true;
        }
        catch (Exception ex){
            Log.e("UGSDK", "GoogleLogin init failed with exception.", ex);
            inited = false;
            ex.printStackTrace();

            // When init runs from login, login's own !inited check also reports a failure. The
            // manager clears its listener after the first report, so the caller hears of it once.
            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Facebook, -1, "Facebook login failed with exception:" + ex.getMessage());
        }
    }

    @Override
    public void login(BaseFragmentActivity activity) {
        try {
            Log.d("UGSDK", "Facebook login called.");

            if (!inited){
                Log.d("UGSDK", "Facebook not inited. just call init to retry");
                init(activity);
            }

            // Second check, in case the retry above also failed.
            if (!inited){
                Log.e("UGSDK", "Facebook login init failed.");
                UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Facebook, -1, "Facebook login init failed.");
                return;
            }

            // LoginManager is a shared singleton, so the old callback is removed first and
            // repeated logins do not stack callbacks on it.
            loginManager.unregisterCallback(callbackManager);
            loginManager.registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            Log.d("UGSDK", "facebook login success. facebook user id:" + loginResult.getAccessToken().getUserId());
                            verify(loginResult);
                        }

                        @Override
                        public void onCancel() {
                            Log.d("UGSDK", "facebook login failed. user cancel");

                            // A user cancel reports StateCode.Cancel rather than -1, so callers
                            // can tell it apart from an error.
                            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Facebook, Constants.StateCode.Cancel, "Facebook login canceled.");
                        }

                        @Override
                        public void onError(FacebookException error) {
                            Log.e("UGSDK", "facebook login failed with exception:" + error.getMessage());
                            error.printStackTrace();

                            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Facebook, -1, "Facebook login failed.");

                        }
                    });

            activityRef = new WeakReference<BaseFragmentActivity>(activity);
            activity.getListeners().addListener(activityListener);

            AccessToken.getCurrentAccessToken();
            // Clears any active Facebook session, so the login below starts from a signed-out
            // state.
            if (AccessToken.isCurrentAccessTokenActive()){
                Log.d("UGSDK", "facebook account is now active. logout first.");
                loginManager.logOut();
            }
            // The login is started from the activity's dispatch fragment, and its result reaches
            // the callback registered above.
            loginManager.logInWithReadPermissions(activity.getDispatchFragment(), callbackManager, Arrays.asList("email"));
        }
        catch (Exception ex){
            ex.printStackTrace();

            Log.e("UGSDK", "Facebook login failed with exception:" + ex.getMessage());

            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Facebook, -1, "Facebook login init failed with exception:" + ex.getMessage());
        }
    }

    @Override
    public void logout(Activity activity) {
        // logout can run before init, for example when the account is changed, so the singleton is
        // fetched on demand.
        if (loginManager == null){
            loginManager = LoginManager.getInstance();
        }
        loginManager.logOut();
    }

    /**
     * onActivityResult only logs here. onDestroy unregisters the callback from the shared
     * LoginManager once the host activity is destroyed.
     */
    private IActivityListener activityListener = new DefaultActivityListener() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Log.d("UGSDK", "onActivityResult called in facebook login."  +
                    "requestCode:" + requestCode);
        }

        @Override
        public void onDestroy() {
            if (loginManager != null) {
                loginManager.unregisterCallback(callbackManager);
            }
        }
    };


    private void verify(LoginResult loginResult){
        final BaseFragmentActivity activity = activityRef.get();
        // In this case nothing is reported to UGLoginManager.
        if (activity == null || activity.isFinishing()){
            Log.e("UGSDK", "Facebook verify failed. activity is null");
            return;
        }

        activity.showLoading();
        // Sends the Facebook user id, an empty name, the access token string and the device id.
        UserApi.platformLogin(Constants.LoginType.Facebook, loginResult.getAccessToken().getUserId(), "",
                loginResult.getAccessToken().getToken(), DeviceUtils.getDeviceID(activity), new IApiListener<UGUser>() {
            @Override
            public void onSuccess(final UGUser data) {
                // Both outcomes are posted to the UI thread before the loading view is hidden and
                // the manager is told.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();
                        UGLoginManager.getInstance().onLoginSuccess(Constants.LoginType.Facebook, data);

                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                Log.e("UGSDK", "Facebook login failed. code:" + code + "; msg:" + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();
                        ResourceUtils.showTip(activity, "R.string.ug_login_failed");

                        // The server's code is only logged; the manager receives -1 with the
                        // server's message.
                        UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Facebook, -1, msg);
                    }
                });
            }
        });
    }
}
