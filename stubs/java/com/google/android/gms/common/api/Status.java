// Stand-in for Google Play services base (com.google.android.gms:play-services-base), which
// cannot be had for this build. NOT the real SDK: only what the app calls.
package com.google.android.gms.common.api;

/**
 * Outcome of a Play services call: a status code and an optional message.
 */
public class Status {
    private final int mStatusCode;
    private final String mStatusMessage;

    public Status(int statusCode, String statusMessage) {
        mStatusCode = statusCode;
        mStatusMessage = statusMessage;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + mStatusCode + ", statusMessage=" + mStatusMessage + "}";
    }
}
