// Stand-in for the push messaging service, which no registry here serves: only the members the
// app calls. Whoever starts the service (a test, or the device's part in a run) delivers one
// message or token per Intent:
// - extra "token" (String): a new registration token, handed to onNewToken; nothing else is read.
// - otherwise (action com.google.firebase.MESSAGING_EVENT) a message, handed to onMessageReceived:
//   extra "from" is getFrom(); "gcm.notification.body", when present, makes getNotification()
//   with that body; every other extra, except keys starting with "gcm." or "google.", goes into
//   getData() as a String (e.g. "action" = "sync"). An Intent without extras gives an empty message.
// Delivery runs on the main thread inside onStartCommand; the service then stops itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public abstract class FirebaseMessagingService extends Service {

    private static final String EXTRA_TOKEN = "token";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null || intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if (extras.containsKey(EXTRA_TOKEN)) {
            onNewToken(extras.getString(EXTRA_TOKEN));
        } else if (intent != null) {
            Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null && !key.equals("from") && !key.startsWith("gcm.") && !key.startsWith("google.")) {
                    data.put(key, String.valueOf(value));
                }
            }
            String body = extras.getString("gcm.notification.body");
            RemoteMessage.Notification notification = body == null ? null : new RemoteMessage.Notification(body);
            onMessageReceived(new RemoteMessage(extras.getString("from"), data, notification));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
