// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), which cannot be had
// for this build. NOT the real SDK: only what the app calls. Sign-in is a service that is not
// rebuilt here; a test answers it with GoogleSignIn.setTestAccount(...).
package com.google.android.gms.auth.api.signin;

/**
 * A signed-in Google account.
 */
public class GoogleSignInAccount {
    private final String mId;
    private final String mEmail;
    private final String mGivenName;
    private final String mFamilyName;
    private final String mIdToken;

    public GoogleSignInAccount(String id, String email, String givenName, String familyName, String idToken) {
        mId = id;
        mEmail = email;
        mGivenName = givenName;
        mFamilyName = familyName;
        mIdToken = idToken;
    }

    public String getId() {
        return mId;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getGivenName() {
        return mGivenName;
    }

    public String getFamilyName() {
        return mFamilyName;
    }

    public String getDisplayName() {
        // Built from the two names; the SDK returns the profile's own display name.
        return mFamilyName == null ? mGivenName : mGivenName + " " + mFamilyName;
    }

    public String getIdToken() {
        return mIdToken;
    }
}
