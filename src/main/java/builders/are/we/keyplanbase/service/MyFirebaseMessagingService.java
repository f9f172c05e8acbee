/*
 * Handles Firebase Cloud Messaging callbacks. For a data payload, the "action" entry decides
 * whether the application starts its synchronization service; only the value "sync" does. A
 * notification payload is shown as a local notification that opens MainActivity when tapped. The
 * data part and the notification part are checked separately, so one message can trigger both.
 * When the token is refreshed, the device subscribes to the "all" topic and the token is stored in
 * preferences, flagged as unsent.
 */
package builders.are.we.keyplanbase.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import builders.are.we.keyplan.Preferences;
import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplan.activity.MainActivity;
import builders.are.we.keyplanbase.ConstantsBase;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A null message is ignored without logging.
        if (remoteMessage == null) {
            return;
        }

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        Map<String, String> data = remoteMessage.getData();
        if (data.size() > 0) {
            Log.d(TAG, "Message data payload: " + data);
            String action = data.get("action");
            // Any other action value, or a missing "action" key, is ignored. Comparing against
            // null first avoids a NullPointerException on equals.
            if (action != null && action.equals("sync")){
                Log.d(TAG, "sync");
                ((WabApplication)getApplication()).startSynchronizationService();
            }
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            showNotification(remoteMessage.getNotification().getBody());
        }
    }

    protected void showNotification(String message) {
        // The application's default builder supplies the remaining notification settings; only the
        // text and the tap intent are set here. Request code 0 with FLAG_UPDATE_CURRENT reuses a
        // single PendingIntent for every notification and updates it in place.
        Notification notification = ((WabApplication)getApplication()).getDefaultNotificationBuilder()
                .setContentText(message)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // The id is fixed, so each new message replaces the previous notification instead of
        // adding another one.
        notificationManager.notify(ConstantsBase.NOTIFICATIONS.NEW_MESSAGE, notification);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "Refreshed token: " + token);
        // Once a token is generated, we subscribe to topic.
        FirebaseMessaging.getInstance().subscribeToTopic("all");

        // Store the new token and mark it as not yet sent to the server.
        Preferences.setIsFcmTokenSentToServer(this, false);
        Preferences.setFcmToken(this, token);
    }
}
