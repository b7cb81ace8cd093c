// Stand-in for Google Sign-In: the sign-in intent is answered by whoever receives it (a test),
// and the account comes from the extras of the result intent (see resultIntent).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN_STAND_IN";
    /** On the sign-in intent: the web client id given to requestIdToken. */
    public static final String EXTRA_ID_TOKEN_AUDIENCE = "com.google.android.gms.auth.extra.ID_TOKEN_AUDIENCE";
    public static final String EXTRA_ACCOUNT_ID = "com.google.android.gms.auth.extra.ACCOUNT_ID";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.extra.DISPLAY_NAME";
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.extra.ID_TOKEN";
    /** Status code of a canceled sign-in. */
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ACCOUNT_ID) == null) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED));
        }
        return Task.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ACCOUNT_ID),
                data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_ID_TOKEN)));
    }

    /** Test helper: the result data of a successful sign-in. */
    public static Intent resultIntent(String id, String displayName, String idToken) {
        return new Intent()
                .putExtra(EXTRA_ACCOUNT_ID, id)
                .putExtra(EXTRA_DISPLAY_NAME, displayName)
                .putExtra(EXTRA_ID_TOKEN, idToken);
    }
}
