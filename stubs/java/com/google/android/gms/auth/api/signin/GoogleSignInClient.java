// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), which cannot be had
// for this build. NOT the real SDK: only what the app calls. Sign-in is a service that is not
// rebuilt here; a test answers it with GoogleSignIn.setTestAccount(...).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Gives the Intent that starts the sign-in.
 */
public class GoogleSignInClient {
    /**
     * Action of the sign-in Intent. Nothing on a device answers it: it is for a test to answer
     * (e.g. Robolectric's ShadowActivity.receiveResult); the result data may be empty.
     */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.standin.SIGN_IN";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }
}
