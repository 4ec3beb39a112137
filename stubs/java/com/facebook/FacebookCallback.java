// Stand-in for the Facebook SDK (com.facebook.android:facebook-login / facebook-core), which
// cannot be had for this build. NOT the real SDK: only what the app calls. Facebook login is a
// service that is not rebuilt here; a test sets its answer on LoginManager.
package com.facebook;

/**
 * Outcome of a Facebook operation: exactly one method is called.
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
