// Stand-in for the Facebook SDK (com.facebook.android:facebook-login / facebook-core), which
// cannot be had for this build. NOT the real SDK: only what the app calls. Facebook login is a
// service that is not rebuilt here; a test sets its answer on LoginManager.
package com.facebook;

import org.json.JSONObject;

/**
 * Token of a Facebook login. The stand-in token also carries the account's profile, which
 * GraphRequest.newMeRequest answers with.
 */
public class AccessToken {
    private final String mToken;
    final JSONObject mProfile;

    /**
     * profile: the "me" object (id, email, first_name, last_name).
     */
    public AccessToken(String token, JSONObject profile) {
        mToken = token;
        mProfile = profile;
    }

    public String getToken() {
        return mToken;
    }
}
