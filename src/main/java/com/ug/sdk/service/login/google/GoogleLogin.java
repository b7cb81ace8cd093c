/*
 * Runs Google Sign-In. It builds a GoogleSignInClient that requests an ID token for the web client
 * id in GlobalConfig, then launches the sign-in intent with request code RC_SIGN_IN. The result
 * arrives through an activity listener, and the account is checked with the server by
 * UserApi.platformLogin before UGLoginManager is told the outcome. init is called lazily from
 * login and logout, and it succeeds only when a web client id is configured. Both the activity
 * reference and the client are set by earlier calls and read by later ones, so login must come
 * before the sign-in result is handled. When the server rejects the account, the component signs
 * out of Google before reporting the failure.
 */
package com.ug.sdk.service.login.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.app.GlobalConfig;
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
import com.ug.sdk.ui.utils.UGActivityHelper;

import java.lang.ref.WeakReference;

public class GoogleLogin implements ILoginComponent {

    /**
     * Replaced on each login and read in verify, so a destroyed activity is not kept alive while
     * the sign-in screen is open.
     */
    private WeakReference<BaseFragmentActivity> activityRef;

    /**
     * Null until init succeeds.
     */
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * A missing client id or an exception leaves this false, so the next login or logout tries
     * init again.
     */
    private volatile boolean inited = false;

    /**
     * Passed to startForActivity and compared in onActivityResult, so other activity results are
     * ignored.
     */
    private static final int RC_SIGN_IN = 9001;

    @Override
    public void init(Context context) {
        try {

            if (inited){
                Log.w("UGSDK", "GoogleLogin init already. just ignore.");
                return;
            }

            // ID and basic profile are included in DEFAULT_SIGN_IN; an ID token is
            // requested for the configured web client id.
            String webClientId = GlobalConfig.getInstance().getGoogleWebClientID();
            // Returns without reporting anything itself; when reached from login, the second
            // !inited check there reports "google login init failed."
            if (TextUtils.isEmpty(webClientId)){
                Log.e("UGSDK", "GoogleLogin init failed. google web client id is not set in manager console.");
                return;
            }

            Log.d("UGSDK", "begin to call google login component. curr web client id:" + webClientId);
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(webClientId)
                    .build();

            // Build a GoogleSignInClient with the options specified by gso.
            mGoogleSignInClient = GoogleSignIn.getClient(context, gso);

            inited = true;
        }
        catch (Exception ex){
            Log.e("UGSDK", "GoogleLogin init failed with exception.", ex);
            inited = false;
            ex.printStackTrace();
        }

    }

    @Override
    public void login(BaseFragmentActivity activity) {
        try {
            Log.d("UGSDK", "GoogleLogin login called.");

            if (!inited){
                Log.d("UGSDK", "google not inited. just call init to retry");
                init(activity);
            }

            // Second check, in case the retry above also failed.
            if (!inited){
                Log.e("UGSDK", "google login init failed.");
                UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Google, -1, "google login init failed.");
                return;
            }

            activityRef = new WeakReference<BaseFragmentActivity>(activity);
            // Lets the host activity's onActivityResult reach handleLoginResult.
            activity.getListeners().addListener(activityListener);
            UGActivityHelper.startForActivity(activity, mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);

        }
        catch (Exception ex){
            Log.e("UGSDK", "GoogleLogin login failed with exception.", ex);
            ex.printStackTrace();

            // Any exception while launching, such as from the helper or the client, is turned into
            // a failure with code -1.
            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Google, -1, "google login failed with exception:" + ex.getMessage());
        }
    }

    @Override
    public void logout(Activity activity) {
        // If init still fails, mGoogleSignInClient stays null. The call below then throws, and the
        // catch only logs it, so logout never reports to UGLoginManager.
        if (!inited){

            Log.d("UGSDK", "google not inited. just call init to retry");
            init(activity);
        }

        try {
            // Sign-out completes asynchronously and its completion is only logged. Passing the
            // activity binds the listener to that activity's lifecycle.
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            Log.d("UGSDK", "google logout complete.");
                        }
                    });
        }
        catch (Exception ex){
            Log.e("UGSDK", "GoogleLogin logout failed with exception.", ex);
            ex.printStackTrace();
        }

    }


    private IActivityListener activityListener = new DefaultActivityListener() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Log.d("UGSDK", "onActivityResult called in google login plugin."  +
                    "requestCode:" + requestCode);
            // Results with any other request code are ignored.
            if (requestCode == RC_SIGN_IN) {
                handleLoginResult(data);
            }
        }
    };

    private void handleLoginResult(Intent intent){
        try {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            // A cancelled or failed sign-in throws ApiException here. It is reported with code -1,
            // unlike Facebook's separate cancel code.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            Log.d("UGSDK", "google login result. open id: " + account.getId() + "; account:" + account.getAccount() +
                    ";" + account.getDisplayName());
            verify(account);
        } catch (ApiException e) {
            Log.e("UGSDK", "signInResult:failed code=" + e.getStatusCode(), e);
            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Google, -1, "google login handle login result failed with exception:" + e.getMessage());
        }
    }



    private void verify(GoogleSignInAccount account){
        // If the activity is gone or finishing, nothing is reported to UGLoginManager.
        final BaseFragmentActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()){
            Log.e("UGSDK", "GoogleLogin verify failed. activity is null");
            return;
        }

        activity.showLoading();
        Log.d("UGSDK", "begin to call verify in google login component");
        // Sends the Google account id, display name, the ID token requested in init and the device
        // id.
        UserApi.platformLogin(Constants.LoginType.Google, account.getId(), account.getDisplayName(),
                account.getIdToken(), DeviceUtils.getDeviceID(activity), new IApiListener<UGUser>() {
            @Override
            public void onSuccess(final UGUser data) {
                // Both outcomes are posted to the UI thread before the loading view is hidden and
                // the manager is told.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();
                        UGLoginManager.getInstance().onLoginSuccess(Constants.LoginType.Google, data);

                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                // The server's code is only logged; the manager receives -1 with the server's
                // message.
                Log.e("UGSDK", "google login failed. code:" + code + "; msg:" + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();
                        ResourceUtils.showTip(activity, "R.string.ug_login_failed");

                        Log.w("UGSDK", "google login failed. begin try to logout from google for next login.");
                        // Signs out of Google before reporting, so the next attempt starts from a
                        // signed-out client.
                        logout(activity);

                        UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Google, -1, msg);
                    }
                });
            }
        });
    }

}
