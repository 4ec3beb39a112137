// Stand-in for the Facebook SDK (com.facebook.android:facebook-login / facebook-core), which
// cannot be had for this build. NOT the real SDK: only what the app calls. Facebook login is a
// service that is not rebuilt here; a test sets its answer on LoginManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.UUID;

/**
 * Starts the Facebook login. As with the real SDK, the login screen is started for a result and
 * the answer reaches the registered FacebookCallback when the app passes that result to its
 * CallbackManager. The answer is set by a test: onSuccess with the account of setTestAccount,
 * onCancel after setTestCancel, onError otherwise.
 */
public class LoginManager {
    /**
     * Request code of the login screen (the one the real SDK uses).
     */
    public static final int LOGIN_REQUEST_CODE = 0xface;
    /**
     * Action of the login Intent. Nothing on a device answers it: it is for a test to answer
     * (e.g. Robolectric's ShadowActivity.receiveResult); the result itself is not read.
     */
    public static final String ACTION_LOGIN = "com.facebook.standin.LOGIN";

    private static LoginManager sInstance;
    private static JSONObject sTestProfile = null;
    private static boolean sTestCancel = false;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null)
            sInstance = new LoginManager();
        return sInstance;
    }

    /**
     * Test hook: the following logins succeed with this account.
     */
    public static void setTestAccount(String id, String email, String firstName, String lastName) {
        try {
            sTestProfile = new JSONObject()
                    .put("id", id)
                    .put("email", email)
                    .put("first_name", firstName)
                    .put("last_name", lastName);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        sTestCancel = false;
    }

    /**
     * Test hook: the following logins are cancelled by the user.
     */
    public static void setTestCancel() {
        sTestProfile = null;
        sTestCancel = true;
    }

    /**
     * Test hook: back to the default answer, an error.
     */
    public static void resetTestAnswer() {
        sTestProfile = null;
        sTestCancel = false;
    }

    /**
     * A manager not made by Factory.create fails here with ClassCastException, where the SDK
     * throws FacebookException.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> answer(callback));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN), LOGIN_REQUEST_CODE);
    }

    /**
     * The result code and data are not read, so even RESULT_CANCELED gives the test's answer,
     * unlike the SDK.
     */
    private void answer(FacebookCallback<LoginResult> callback) {
        if (sTestCancel)
            callback.onCancel();
        else if (sTestProfile != null)
            callback.onSuccess(new LoginResult(new AccessToken("standin-fb-" + UUID.randomUUID(), sTestProfile)));
        else
            callback.onError(new FacebookException("Facebook login is not available (stand-in)"));
    }
}
