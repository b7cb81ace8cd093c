// Stand-in for the Google Sign-In client: builds the stand-in sign-in intent; sign-out always succeeds.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN_AUDIENCE, options.getIdTokenAudience());
    }

    public Task<Void> signOut() {
        return Task.forResult(null);
    }
}
