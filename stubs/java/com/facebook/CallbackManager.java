// Stand-in for the Facebook SDK (com.facebook.android:facebook-login / facebook-core), which
// cannot be had for this build. NOT the real SDK: only what the app calls. Facebook login is a
// service that is not rebuilt here; a test sets its answer on LoginManager.
package com.facebook;

import android.content.Intent;

/**
 * Receives the activity results of Facebook screens (passed on by the app's onActivityResult)
 * and hands them to the callbacks registered for their request codes.
 */
public interface CallbackManager {
    /**
     * True when the result belonged to a registered Facebook request.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
