// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which cannot be
// had for this build. NOT the real SDK: only what the app calls. No push service is reached.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's messaging service: subclasses override the callbacks. Nothing calls them in
 * the stand-in except a test.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
