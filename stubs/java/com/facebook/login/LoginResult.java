// Stand-in for the Facebook SDK (com.facebook.android:facebook-login / facebook-core), which
// cannot be had for this build. NOT the real SDK: only what the app calls. Facebook login is a
// service that is not rebuilt here; a test sets its answer on LoginManager.
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Result of a successful Facebook login.
 */
public class LoginResult {
    private final AccessToken mAccessToken;

    public LoginResult(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }
}
