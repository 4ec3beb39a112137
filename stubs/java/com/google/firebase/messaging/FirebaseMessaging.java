// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which cannot be
// had for this build. NOT the real SDK: only what the app calls. No push service is reached.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * Gives this installation's registration token: one made from a random UUID, kept for the
 * process.
 */
public class FirebaseMessaging {
    private static FirebaseMessaging sInstance;

    private final String mToken = "standin-" + UUID.randomUUID();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null)
            sInstance = new FirebaseMessaging();
        return sInstance;
    }

    /**
     * Nothing to start in the stand-in: the token is there from the start.
     */
    public void setAutoInitEnabled(boolean enable) {
    }

    public Task<String> getToken() {
        return Task.forResult(mToken);
    }
}
