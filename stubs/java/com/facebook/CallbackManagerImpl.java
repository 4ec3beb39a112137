// Stand-in for the Facebook SDK (com.facebook.android:facebook-login / facebook-core), which
// cannot be had for this build. NOT the real SDK: only what the app calls. Facebook login is a
// service that is not rebuilt here; a test sets its answer on LoginManager.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * The CallbackManager of Factory.create(): one callback per request code.
 */
public class CallbackManagerImpl implements CallbackManager {

    /**
     * The SDK's Callback returns a boolean; this one returns nothing.
     */
    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> mCallbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        mCallbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = mCallbacks.get(requestCode);
        if (callback == null)
            return false;
        callback.onActivityResult(resultCode, data);
        return true;
    }
}
