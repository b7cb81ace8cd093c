// Stand-in for the Facebook login manager: launches a stand-in login intent through the activity's
// result registry and turns its result into the current token and a callback (see resultIntent).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN_STAND_IN";
    /** On the login intent: the requested read permissions (string array list). */
    public static final String EXTRA_PERMISSIONS = "com.facebook.extra.PERMISSIONS";
    public static final String EXTRA_USER_ID = "com.facebook.extra.USER_ID";
    public static final String EXTRA_TOKEN = "com.facebook.extra.TOKEN";

    private static final LoginManager instance = new LoginManager();

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new HashMap<>();
    private int requestCount;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        callbacks.remove(callbackManager);
    }

    public void logOut() {
        // Only the access token is cleared here, while the SDK's logOut also clears the current
        // profile and authentication token.
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Fragment fragment, CallbackManager callbackManager, Collection<String> permissions) {
        Request request = new Request(callbackManager);
        request.launcher = fragment.requireActivity().getActivityResultRegistry().register(
                "facebook_login_stand_in_" + (++requestCount),
                new ActivityResultContracts.StartActivityForResult(), request);
        request.launcher.launch(new Intent(ACTION_LOGIN)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions)));
    }

    /** Test helper: the RESULT_OK data of a successful login. */
    public static Intent resultIntent(String userId, String token) {
        return new Intent().putExtra(EXTRA_USER_ID, userId).putExtra(EXTRA_TOKEN, token);
    }

    private void onLoginResult(CallbackManager callbackManager, int resultCode, Intent data) {
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        FacebookCallback<LoginResult> callback = callbacks.get(callbackManager);
        if (resultCode == Activity.RESULT_OK && userId != null && token != null) {
            // Only the access token is set on success here, while the SDK also sets the current
            // profile, and its login result lists the granted and denied permissions.
            AccessToken accessToken = new AccessToken(token, userId);
            AccessToken.setCurrentAccessToken(accessToken);
            if (callback != null) {
                callback.onSuccess(new LoginResult(accessToken));
            }
        } else if (callback == null) {
            return;
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("login failed, result code " + resultCode));
        }
    }

    private class Request implements ActivityResultCallback<ActivityResult> {
        private final CallbackManager callbackManager;
        ActivityResultLauncher<Intent> launcher;

        Request(CallbackManager callbackManager) {
            this.callbackManager = callbackManager;
        }

        @Override
        public void onActivityResult(ActivityResult result) {
            launcher.unregister();
            onLoginResult(callbackManager, result.getResultCode(), result.getData());
        }
    }
}
