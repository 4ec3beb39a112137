// Stand-in for Google Play services base (com.google.android.gms:play-services-base), which
// cannot be had for this build. NOT the real SDK: only what the app calls.
package com.google.android.gms.common.api;

/**
 * A failed Play services call, carrying its Status.
 */
public class ApiException extends Exception {
    private final Status mStatus;

    public ApiException(Status status) {
        super(status.getStatusCode() + ": " + status.getStatusMessage());
        mStatus = status;
    }

    public Status getStatus() {
        return mStatus;
    }

    public int getStatusCode() {
        return mStatus.getStatusCode();
    }
}
