// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), which cannot be had
// for this build. NOT the real SDK: only what the app calls. Sign-in is a service that is not
// rebuilt here; a test answers it with GoogleSignIn.setTestAccount(...).
package com.google.android.gms.auth.api.signin;

/**
 * What the app asks of the sign-in. The stand-in's answer does not depend on it.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static final class Builder {
        /**
         * Settings are dropped; build gives blank options.
         */
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
