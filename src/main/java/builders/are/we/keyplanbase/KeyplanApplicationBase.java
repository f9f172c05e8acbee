/*
 * Application base that ties together the API singleton, the signed-in user, synchronization and
 * notifications. On entering the foreground it registers a local receiver for new database
 * versions and loads the API token and company name from preferences when the singleton lacks
 * them. It then refreshes the cached user and starts the sync service if a token and a user exist.
 * On background or destroy the receiver is unregistered. The cached user is rebuilt lazily through
 * getMe and setupMe, which broadcasts ME_UPDATED whenever the user changes.
 */
package builders.are.we.keyplanbase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;

import builders.are.we.keyplan.Constants;
import builders.are.we.keyplan.Preferences;
import builders.are.we.keyplan.R;
import builders.are.we.keyplan.activity.MainActivity;
import builders.are.we.keyplan.model.User;
import builders.are.we.keyplan.service.SynchronizationService;
import builders.are.we.keyplanbase.api.Api;
import builders.are.we.waf.AbstractWabApplication;
import builders.are.we.waf.libraries.utils.LocaleUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public abstract class KeyplanApplicationBase extends AbstractWabApplication<User> {
    /**
     * Created in onCreate and registered only while the app is in the foreground.
     */
    private BroadcastReceiver mBroadcastReceiver = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Lets vector drawables be loaded from resources through AppCompat on older platform
        // versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // The null check keeps a single receiver instance, so register and unregister act on the
        // same object.
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only the new-database-version action triggers a reload, which compares the
                    // cached user again with the stored row.
                    if ((intent.getAction() != null)
                            && (intent.getAction().equals(Constants.BROADCASTS.NEW_DATABASE_VERSION))) {
                        logToast("Database updated");
                        setupMe();
                    }
                }
            };
        }
        Log.d(TAG, "Application created");
    }


    /**
     * Copies stored values into the API singleton only where the singleton lacks them, and skips
     * stored values that are empty. The log text joins whatever was set: when both are set it
     * reads "API token set - Company set", and when neither is set nothing is logged. The stack
     * trace in the debug log shows which caller triggered the load.
     */
    public void loadApiTokenAndCompanyNameWhenNotSet() {
        StringBuilder sb = new StringBuilder();
        if (!Api.getInstance().isApiTokenSet()) {
            String apiToken = Preferences.getApiToken(this);
            if (!apiToken.isEmpty()) {
                Api.getInstance().setApiToken(apiToken);
                sb.append("API token set");
            }
        }

        if (!Api.getInstance().isCompanyNameSet()) {
            String companyName = Preferences.getCompanyName(this);
            if (!companyName.isEmpty()) {
                Api.getInstance().setCompanyName(companyName);
                if (sb.length() > 0) {
                    sb.append(" - ");
                }
                sb.append("Company set");
            }
        }
        if (sb.length() > 0) {
            logToast(sb.toString());
            Log.d(TAG, String.format("%1$s - %2$s", sb.toString(), Log.getStackTraceString(new Throwable())));
        }
    }

    /**
     * Synchronized, so two calls cannot compare and replace the cached user at the same time. It
     * reads super.getMe rather than the overriding getMe, which would call back into this method.
     */
    public synchronized void setupMe() {
        User me = super.getMe();
        // The stored id is -1 when no user is saved.
        User user = User.getById(this, Preferences.getUserId(this));


        // Together these three tests mean "changed": no user to a user, a user to none, or a
        // different user by equals. When both are null or equal, nothing is set and nothing is
        // broadcast.
        if (((me == null) && (user != null))
                || ((me != null) && (user == null))
                || ((me != null) && !me.equals(user))) {

            setMe(user);
            LocalBroadcastManager
                    .getInstance(this)
                    .sendBroadcast(
                            new Intent(Constants.BROADCASTS.ME_UPDATED));

        }
    }

    @Override
    protected Tracker createGoogleAnalyticsTracker() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        Tracker t = analytics.newTracker(R.xml.global_tracker);
        return t;
    }

    public void startSynchronizationService(boolean forced) {

        // Unless forced, a service that is already running is left alone, so repeated foreground
        // events do not start it again.
        if (!forced && isServiceRunning(SynchronizationService.class.getName())) {
            Log.d(TAG, "Not starting synchronizationService, it's already running");
        } else {
            Log.d(TAG, "Starting synchronizationService");
            SynchronizationService.start(this);
        }
    }

    public void startSynchronizationService() {
        startSynchronizationService(false);
    }

    @Override
    public void onActivityResumed(Activity currentActivity) {
        // Reloads the credentials on every resumed activity before the parent handles the event.
        loadApiTokenAndCompanyNameWhenNotSet();
        super.onActivityResumed(currentActivity);
    }

    @Override
    protected void applicationWillEnterForeground() {
        super.applicationWillEnterForeground();
        // Registered before setupMe runs, so a database-version broadcast sent during the rest of
        // foreground entry is received.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
                new IntentFilter(Constants.BROADCASTS.NEW_DATABASE_VERSION));

        loadApiTokenAndCompanyNameWhenNotSet();
        setupMe();
        // Synchronization starts only when both a token and a current user exist; if either is
        // missing, nothing starts.
        if (Api.getInstance().isApiTokenSet() && (getMe() != null)) {
            logToast(("applicationWillEnterForeground: and api token set and me not null"));
            startSynchronizationService(false);
        }
    }

    @Override
    protected void applicationDidEnterBackground() {
        super.applicationDidEnterBackground();
        // Undoes the registration made in applicationWillEnterForeground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void applicationDidDestroyed() {
        super.applicationDidDestroyed();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Clears local data first, then the stored user info, and finally the in-memory API token.
     */
    public void resetDatabaseAndUserInfo() {
        resetDatabase();

        Preferences.resetUserInfo(this);
        Api.getInstance().setApiToken(null);
    }

    @Override
    public User getMe() {
        // Rebuilds the cached user on first access. When no stored user exists it still returns
        // null, and every later call tries setupMe again.
        if (super.getMe() == null) {
            setupMe();
        }
        return super.getMe();
    }

    public abstract void resetDatabase();

    /**
     * Shows a high-priority offline notice under the OFFLINE_MODE id. Tapping it opens
     * MainActivity, and its retry action starts SynchronizationService. FLAG_CANCEL_CURRENT
     * replaces any earlier pending intent with the same request code. hideOfflineNotification
     * removes the notice by the same id.
     */
    public void showOfflineNotification() {
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0 /* Request code */,
                new Intent(this, MainActivity.class),
                PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent retryPendingIntent = PendingIntent.getService(
                this,
                12345 /* Request code */,
                new Intent(this, SynchronizationService.class),
                PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = getDefaultNotificationBuilder();

        // Turns off auto cancel, so the notice stays after a tap until it is hidden.
        builder.setAutoCancel(false);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(this.getString(builders.are.we.waf.R.string.notification_offline_mode_message)));
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setColor(ContextCompat.getColor(this, R.color.error));
        builder.setContentTitle(this.getString(builders.are.we.waf.R.string.notification_offline_mode_title));
        builder.setContentText(this.getString(builders.are.we.waf.R.string.notification_offline_mode_message_short));
        builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        // A repeat call while the notice is still shown updates it without sounding again.
        builder.setOnlyAlertOnce(true);
        builder.setContentIntent(pendingIntent);
        builder.addAction(R.drawable.ic_refresh_white_24dp, this.getString(builders.are.we.waf.R.string.notification_offline_mode_action_retry), retryPendingIntent);

        NotificationManagerCompat.from(this).notify(ConstantsBase.NOTIFICATIONS.OFFLINE_MODE, builder.build());
    }

    public void hideOfflineNotification() {
        NotificationManagerCompat.from(this).cancel(ConstantsBase.NOTIFICATIONS.OFFLINE_MODE);
    }

    /**
     * Uses the silent channel id and sets no sound, unlike the default builder.
     */
    public NotificationCompat.Builder geSilentNotificationBuilder() {
        return new NotificationCompat.Builder(this, this.getString(R.string.notification_channel_silent_id))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setContentTitle(this.getString(builders.are.we.waf.R.string.app_name));
    }

    /**
     * Uses the default channel, with auto cancel and the sound chosen by getAlarmUri.
     */
    public NotificationCompat.Builder getDefaultNotificationBuilder() {
        return new NotificationCompat.Builder(this, this.getString(R.string.notification_channel_default_id))
                .setAutoCancel(true)
                .setSound(getAlarmUri())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setContentTitle(this.getString(builders.are.we.waf.R.string.app_name));
    }

    /**
     * Falls back from the notification sound to the alarm sound to the ringtone, and returns null
     * only if none of the three defaults exists.
     */
    private Uri getAlarmUri() {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (uri == null) {
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if (uri == null) {
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
        }
        return uri;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context in the stored language before anything else uses it, so resources
        // resolve in that language.
        super.attachBaseContext(LocaleUtils.adjustLanguageToBaseContext(base, Preferences.getLanguage(base)));
    }
}
