/*
 * Firebase Cloud Messaging service whose lasting effect is keeping the device registration token.
 * Each token the platform issues in onNewToken is logged and saved through SharedUtil. Incoming
 * messages are logged and their data map is iterated.
 */
package com.dalletia.spiritconnect.service.fcm;

import android.util.Log;

import androidx.annotation.NonNull;

import com.dalletia.spiritconnect.utils.SharedUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFMS extends FirebaseMessagingService {

    private static final String TAG = "my_fms";
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG,"====== onMessageReceived ======");
        Map<String,String> dataMap = remoteMessage.getData();
        if(dataMap!=null){
            for(Map.Entry entry:dataMap.entrySet()){
            }

            remoteMessage.getNotification();
        }
    }

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        Log.d(TAG,"onNewToken:"+s);
        SharedUtil sharedUtil = new SharedUtil(getBaseContext());
        sharedUtil.setFCMToken(s);
    }
}
