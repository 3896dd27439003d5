// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), which is not served: only the
// members the app calls. Plain stand-in that does the push host's part: each Intent delivered to
// onStartCommand has its String extras turned into a RemoteMessage for onMessageReceived (on the
// calling thread); the service then stops itself for that start. Not bindable.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {}

    @Override
    @SuppressWarnings("deprecation")
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Map<String, String> data = new HashMap<String, String>();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if (value instanceof String) data.put(key, (String) value);
                }
            }
            // Called on the main thread here; Firebase calls onMessageReceived on a background
            // thread.
            onMessageReceived(new RemoteMessage(data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
