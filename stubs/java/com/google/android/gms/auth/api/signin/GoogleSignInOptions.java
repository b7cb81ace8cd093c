// Stand-in for Google Sign-In options: only the ID token audience (web client id) is kept.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /**
     * This default holds only a null audience, while the library's default also requests the user
     * ID and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

    private final String idTokenAudience;

    private GoogleSignInOptions(String idTokenAudience) {
        this.idTokenAudience = idTokenAudience;
    }

    String getIdTokenAudience() {
        return idTokenAudience;
    }

    public static final class Builder {
        private String idTokenAudience;

        public Builder(GoogleSignInOptions options) {
            this.idTokenAudience = options.idTokenAudience;
        }

        public Builder requestIdToken(String serverClientId) {
            this.idTokenAudience = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idTokenAudience);
        }
    }
}
