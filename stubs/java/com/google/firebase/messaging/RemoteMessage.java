// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which cannot be
// had for this build. NOT the real SDK: only what the app calls. No push service is reached.
package com.google.firebase.messaging;

import java.util.Map;

/**
 * A received push message: its data payload and, when it has one, its notification payload.
 */
public class RemoteMessage {
    private final Map<String, String> mData;
    private final Notification mNotification;

    /**
     * Takes a data map and a Notification here; the SDK's public constructor takes a Bundle
     * instead.
     */
    public RemoteMessage(Map<String, String> data, Notification notification) {
        mData = data;
        mNotification = notification;
    }

    public Map<String, String> getData() {
        return mData;
    }

    /**
     * Null when the message has no notification payload.
     */
    public Notification getNotification() {
        return mNotification;
    }

    /**
     * Notification payload of a message (the app reads and discards it).
     */
    public static class Notification {
    }
}
