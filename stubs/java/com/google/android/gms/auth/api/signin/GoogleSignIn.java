// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), which cannot be had
// for this build. NOT the real SDK: only what the app calls. Sign-in is a service that is not
// rebuilt here; a test answers it with GoogleSignIn.setTestAccount(...).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

/**
 * Entry point of the sign-in. The answer to a sign-in is the account a test set with
 * setTestAccount, else a failure (ApiException, status 12500 "sign-in failed").
 */
public final class GoogleSignIn {
    /**
     * Status code of the failure answered when no test account is set.
     */
    public static final int STATUS_SIGN_IN_FAILED = 12500;

    private static GoogleSignInAccount sTestAccount = null;

    private GoogleSignIn() {
    }

    /**
     * Test hook: the account every following sign-in answers with; null makes sign-ins fail.
     */
    public static void setTestAccount(GoogleSignInAccount account) {
        sTestAccount = account;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * The outcome of the sign-in whose result is data (data itself is not read and may be null).
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (sTestAccount != null)
            return Task.forResult(sTestAccount);
        return Task.forException(new ApiException(new Status(STATUS_SIGN_IN_FAILED, "Google sign-in is not available (stand-in)")));
    }
}
