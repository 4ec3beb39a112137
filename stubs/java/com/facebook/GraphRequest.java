// Stand-in for the Facebook SDK (com.facebook.android:facebook-login / facebook-core), which
// cannot be had for this build. NOT the real SDK: only what the app calls. Facebook login is a
// service that is not rebuilt here; a test sets its answer on LoginManager.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Graph API request. The stand-in only knows "me": it answers with the profile the access token
 * carries (id, email, first_name, last_name), on the main looper.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * The "fields" asked for are not read: the answer is always the whole stand-in profile.
     */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        // Unlike the SDK, no request is sent; the token's stored profile is answered.
        new Handler(Looper.getMainLooper()).post(() -> mCallback.onCompleted(mAccessToken.mProfile, new GraphResponse()));
    }
}
