// Stand-in for the Facebook callback manager: only an identity that login callbacks are registered under.
package com.facebook;

public class CallbackManager {
    private CallbackManager() {
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
