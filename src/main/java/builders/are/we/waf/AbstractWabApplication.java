/*
 * Base Application that stores itself in a static field for global context access. It lazily
 * creates shared Volley queues, an image loader and analytics trackers. It reports exceptions to
 * Sentry when the build config supplies SENTRY_URL. onCreate must run before the static helpers,
 * because getContext, both queues and logToast go through the stored instance. It also tracks
 * activity lifecycle callbacks in mCurrentState and combines them with onTrimMemory to detect
 * whole-app moves between foreground and background, calling hooks that subclasses can override.
 * The current user object is kept in mMe and mirrored to Sentry.
 */
package builders.are.we.waf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import builders.are.we.waf.libraries.PreferencesAbstract;
import builders.are.we.waf.libraries.volley.BitmapLruCache;
import builders.are.we.waf.libraries.volley.JSendResponse;
import builders.are.we.waf.libraries.volley.NoSSLv3SocketFactory;
import builders.are.we.waf.model.MeInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.sentry.Sentry;
import io.sentry.android.AndroidSentryClientFactory;
import io.sentry.event.Event;
import io.sentry.event.EventBuilder;
import io.sentry.event.User;
import io.sentry.event.UserBuilder;
import io.sentry.event.interfaces.ExceptionInterface;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public abstract class AbstractWabApplication<M extends MeInterface> extends Application
        implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = AbstractWabApplication.class.getSimpleName();

    /**
     * Set in onCreate. Before that, getInstance returns null and getContext throws.
     */
    protected static AbstractWabApplication sAbstractWabApplication = null;

    /**
     * Image traffic has its own queue, used by getImageLoader, separate from the general request
     * queue.
     */
    private static RequestQueue sRequestQueue = null;
    private static RequestQueue sRequestImageQueue = null;
    private static ImageLoader sImageLoader = null;

    private M mMe = null;

    /**
     * **********************
     * Application lifecycle
     * **********************
     */
    public static final int STATE_UNKNOWN = 0;
    /**
     * These record only the last lifecycle callback received from any activity; they are not
     * tracked per activity.
     */
    public static final int STATE_CREATED = 1;
    public static final int STATE_STARTED = 2;
    public static final int STATE_RESUMED = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOPPED = 5;
    public static final int STATE_DESTROYED = 6;

    /**
     * Kept apart from mCurrentState. It flips only when a transition hook runs, so each hook fires
     * once per transition.
     */
    private static final int FLAG_STATE_FOREGROUND = -1;
    private static final int FLAG_STATE_BACKGROUND = -2;

    /**
     * These name tables are used only to make log messages readable.
     */
    private static final SparseArray<String> TRIM_MEMORY_LEVELS;

    static {
        TRIM_MEMORY_LEVELS = new SparseArray<String>();
        TRIM_MEMORY_LEVELS.append(ComponentCallbacks2.TRIM_MEMORY_COMPLETE, "TRIM_MEMORY_COMPLETE");
        TRIM_MEMORY_LEVELS.append(ComponentCallbacks2.TRIM_MEMORY_MODERATE, "TRIM_MEMORY_MODERATE");
        TRIM_MEMORY_LEVELS.append(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND, "TRIM_MEMORY_BACKGROUND");
        TRIM_MEMORY_LEVELS.append(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN, "TRIM_MEMORY_UI_HIDDEN");
        TRIM_MEMORY_LEVELS.append(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL, "TRIM_MEMORY_RUNNING_CRITICAL");
        TRIM_MEMORY_LEVELS.append(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW, "TRIM_MEMORY_RUNNING_LOW");
        TRIM_MEMORY_LEVELS.append(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE, "TRIM_MEMORY_RUNNING_MODERATE");
    }

    private static final SparseArray<String> APP_STATES;

    static {
        APP_STATES = new SparseArray<String>();
        APP_STATES.append(STATE_UNKNOWN, "STATE_UNKNOWN");
        APP_STATES.append(STATE_CREATED, "STATE_CREATED");
        APP_STATES.append(STATE_STARTED, "STATE_STARTED");
        APP_STATES.append(STATE_RESUMED, "STATE_RESUMED");
        APP_STATES.append(STATE_PAUSED, "STATE_PAUSED");
        APP_STATES.append(STATE_STOPPED, "STATE_STOPPED");
        APP_STATES.append(STATE_DESTROYED, "STATE_DESTROYED");
    }

    private static final SparseArray<String> STATE_FLAGS;

    static {
        STATE_FLAGS = new SparseArray<String>();
        STATE_FLAGS.append(FLAG_STATE_FOREGROUND, "FLAG_STATE_FOREGROUND");
        STATE_FLAGS.append(FLAG_STATE_BACKGROUND, "FLAG_STATE_BACKGROUND");
    }

    private int mCurrentState = STATE_UNKNOWN;
    /**
     * Starting as unknown and background makes the first onActivityStarted call
     * applicationWillEnterForeground.
     */
    private int mStateFlag = FLAG_STATE_BACKGROUND;

    /**
     * Static, and loaded from preferences in onCreate.
     */
    private static boolean mIsToastLoggingEnabled = false;

    //
    // Read from the BuildConfig class; Sentry reporting is disabled while the URL is null
    //
    private static String buildConfigSentryUrl = null;
    private static String buildConfigEnv = null;

    public static AbstractWabApplication getInstance() {
        return sAbstractWabApplication;
    }

    public static Context getContext() {
        // Throws NullPointerException if called before onCreate has stored the instance.
        return getInstance().getApplicationContext();
    }

    public static RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            // Built with the application context on first use, then reused for the life of the
            // process.
            sRequestQueue = Volley.newRequestQueue(getContext());
        }
        return sRequestQueue;
    }

    public static RequestQueue getRequestImageQueue() {
        if (sRequestImageQueue == null) {
            sRequestImageQueue = Volley.newRequestQueue(getContext());
        }
        return sRequestImageQueue;
    }

    /**
     * Builds nested Sentry extras. The "JSendResponse" entry holds status, data, message (the
     * string "null" when absent) and code. A "Request" entry is added only when method, URL and
     * headers are all non-null.
     */
    public static void captureException(JSendResponse jsendResponse) {
        HashMap<String, Object> extra = new HashMap<>();

        HashMap<String, Object> jsendResponseExtra = new HashMap<>();
        jsendResponseExtra.put("status", jsendResponse.getStatus().toString());
        jsendResponseExtra.put("data", jsendResponse.getData());
        jsendResponseExtra.put("message", jsendResponse.getMessage() != null ? jsendResponse.getMessage() : "null");
        jsendResponseExtra.put("code", String.valueOf(jsendResponse.getCode()));
        extra.put("JSendResponse", jsendResponseExtra);

        if (jsendResponse.getRequestMethod() != null && jsendResponse.getRequestUrl() != null && jsendResponse.getRequestHeaders() != null) {
            HashMap<String, Object> requestExtra = new HashMap<>();
            requestExtra.put("method", jsendResponse.getRequestMethod());
            requestExtra.put("url", jsendResponse.getRequestUrl());
            // the full authorization token is not reported, only its masked form below
            HashMap<String, String> headers = new HashMap<>(jsendResponse.getRequestHeaders());
            headers.remove("Authorization");
            requestExtra.put("headers", headers);
            if (jsendResponse.getRequestHeaders().get("Authorization") != null) {
                // Masks the token to its first 5 characters, "...", and its last 5; for example, a
                // 40-character token keeps 10 characters. Both substrings need at least five
                // characters after the "Token " prefix is removed.
                String token = jsendResponse.getRequestHeaders().get("Authorization").replace("Token ", "");
                requestExtra.put("_token", token.substring(0, 5) + "..." + token.substring(token.length() - 5));
            }
            extra.put("Request", requestExtra);
        }

        // Wrapping the response in an exception gives Sentry a throwable with a stack trace.
        captureException(new JsendResponseException(jsendResponse), extra);
    }

    public static void captureException(Throwable throwable) {
        captureException(throwable, null);
    }

    public static void captureException(Throwable throwable, HashMap<String, Object> extra) {
        // The stack trace is always printed. Sending happens only when a Sentry URL was read from
        // the build config.
        throwable.printStackTrace();
        if(buildConfigSentryUrl != null) {
            if (extra != null) {
                // With extras, the event is built by hand so each extra entry can be attached
                // alongside the exception.
                EventBuilder builder = new EventBuilder()
                        .withMessage(throwable.getMessage())
                        .withLevel(Event.Level.ERROR)
                        .withLogger(AbstractWabApplication.class.getName())
                        .withSentryInterface(new ExceptionInterface(throwable));
                Iterator<Map.Entry<String, Object>> it = extra.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Object> pairs = it.next();
                    builder.withExtra(String.valueOf(pairs.getKey()), pairs.getValue());
                    // Removing each entry empties the caller's map, so it cannot be reused after
                    // this call.
                    it.remove();
                }
                Sentry.capture(builder);
            } else {
                Sentry.capture(throwable);
            }
        }
    }

    static class JsendResponseException extends Exception {
        JsendResponseException(JSendResponse jSendResponse) {
            // Falls back to "---" when the response carries no message.
            super(jSendResponse.getMessage() != null ? jSendResponse.getMessage() : "---");
        }
    }

    public static void logToast(String s) {
        // Does nothing while toast logging is disabled, or before onCreate has stored the
        // instance.
        if (mIsToastLoggingEnabled && getInstance() != null) {
            Toast.makeText(getInstance(), s, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mIsToastLoggingEnabled = PreferencesAbstract.getToastLoggingEnabled(getApplicationContext());
        mCurrentState = STATE_UNKNOWN;
        registerActivityLifecycleCallbacks(this);
        // Must come before logToast, which returns early while getInstance is null.
        sAbstractWabApplication = this;
        AbstractWabApplication.logToast("application onCreate");

        // Must run before the check below, which decides whether Sentry is initialized.
        collectBuildConfigProperties();

        if(buildConfigSentryUrl != null) {
            Sentry.init(buildConfigSentryUrl, new AndroidSentryClientFactory(getApplicationContext()));
            // ENV may be null when the build config lacks it.
            Sentry.getStoredClient().setEnvironment(buildConfigEnv);
        }
    }

    /**
     * Subclasses return their generated BuildConfig class, which is read by reflection.
     */
    protected abstract Class<?> getBuildConfig();

    /**
     * Returns null when the field is missing, is not a String, or when reflection fails; failures
     * are only printed. get(null) works because the field is static.
     */
    protected String getBuildConfigProperty(String propertyName) {
        String property = null;
        try {
            final Class<?> buildConfig = getBuildConfig();
            Field field = buildConfig.getField(propertyName);
            if (field.getType() == String.class) {
                property = field.get(null).toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return property;
    }

    protected void collectBuildConfigProperties() {
        buildConfigSentryUrl = getBuildConfigProperty("SENTRY_URL");
        buildConfigEnv = getBuildConfigProperty("ENV");
    }
    /**
     * Installs a default uncaught exception handler that reports to Sentry
     * before delegating to the previous handler.
     */
    protected void setupDefaultExceptionHandler() {
        // Does nothing without a Sentry URL.
        if(buildConfigSentryUrl != null) {
            final Thread.UncaughtExceptionHandler defaultExceptionHandler =
                    Thread.getDefaultUncaughtExceptionHandler();
            if (defaultExceptionHandler != null) {
                Log.d(TAG, "current handler class=" + defaultExceptionHandler.getClass().getName());
            }
            // The instanceof check keeps repeated calls from wrapping the handler more than once.
            if (!(defaultExceptionHandler instanceof SentryUncaughtExceptionHandler)) {
                Thread.setDefaultUncaughtExceptionHandler(new SentryUncaughtExceptionHandler(defaultExceptionHandler));
            }
        }
    }

    protected void removeSslV3Protocol() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null arguments select the default key managers, trust managers and random source.
            sslContext.init(null, null, null);

            // Affects every later HttpsURLConnection that uses the default factory. On failure,
            // the previous factory stays in place.
            HttpsURLConnection.setDefaultSSLSocketFactory(new NoSSLv3SocketFactory(sslContext.getSocketFactory()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ImageLoader getImageLoader() {
        if (sImageLoader == null) {
            BitmapLruCache bitmapLruCache = new BitmapLruCache();
            // Static, so every instance shares one loader and its bitmap cache.
            sImageLoader = new ImageLoader(getRequestImageQueue(), bitmapLruCache);
        }
        return sImageLoader;
    }

    public M getMe() {
        return mMe;
    }

    public void setMe(M me) {
        this.mMe = me;
        // Passing null clears mMe but leaves the last Sentry user set.
        if(me != null){
            User sentryUser = new UserBuilder().setId(String.valueOf(me.getId())).setUsername(me.getName()).build();
            Sentry.setUser(sentryUser);
        }
    }

    private static class SentryUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler defaultExceptionHandler;

        // constructor
        SentryUncaughtExceptionHandler(Thread.UncaughtExceptionHandler pDefaultExceptionHandler) {
            defaultExceptionHandler =  pDefaultExceptionHandler;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // Reports first, then delegates, so the platform's usual crash handling still runs.
            captureException(e);
            // call original handler
            defaultExceptionHandler.uncaughtException(t, e);
        }
    }


    /* **********************
     * Google Analytics
     * **********************
     */
    private Tracker mTracker;

    /**
     * Called at most once, from the synchronized getDefaultTracker.
     */
    protected abstract Tracker createGoogleAnalyticsTracker();

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     *
     * @return tracker
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = createGoogleAnalyticsTracker();
        }
        return mTracker;
    }

    /* **********************
     * Firebase Analytics
     * **********************
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Gets the default {@link FirebaseAnalytics} for this {@link Application}.
     *
     * @return tracker
     */
    public synchronized FirebaseAnalytics getFirebaseTracker() {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        return mFirebaseAnalytics;
    }

    /**
     * *********************
     * ActivityLifecycleCallbacks
     * *********************
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, String.format("onActivityCreated -> %1$s", activity.getClass().getSimpleName()));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(TAG, String.format("onActivityStarted -> %1$s - current state:%2$d app state: %3$d", activity.getClass().getSimpleName(), mCurrentState, mStateFlag));
        // Example: switching from activity A to B leaves the state at PAUSED when B starts, so no
        // hook runs. Returning after the app was backgrounded finds STOPPED or DESTROYED with the
        // background flag set, so the hook runs. The flag returns to background only through
        // onTrimMemory.
        if ((mCurrentState == STATE_UNKNOWN || mCurrentState == STATE_STOPPED || mCurrentState == STATE_DESTROYED)
                && (mStateFlag == FLAG_STATE_BACKGROUND)) {
            applicationWillEnterForeground();
            mStateFlag = FLAG_STATE_FOREGROUND;
        }

        mCurrentState = STATE_STARTED;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, String.format("onActivityResumed -> %1$s", activity.getClass().getSimpleName()));
        mCurrentState = STATE_RESUMED;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(TAG, String.format("onActivityPaused -> %1$s", activity.getClass().getSimpleName()));
        mCurrentState = STATE_PAUSED;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(getClass().getSimpleName(), String.format("onActivityStopped -> %1$s", activity.getClass().getSimpleName()));
        mCurrentState = STATE_STOPPED;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.d(TAG, String.format("onActivitySaveInstanceState -> %1$s", activity.getClass().getSimpleName()));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(getClass().getSimpleName(), String.format("onActivityDestroyed -> %1$s", activity.getClass().getSimpleName()));
        mCurrentState = STATE_DESTROYED;
    }

    /**
     * Last level seen by onTrimMemory, compared by the delayed rerun.
     */
    private int lastTrimLevel;

    /**
     * Re-runs onTrimMemory if no other trim level was received in the meantime
     *
     * @param level
     */
    public void delayedOnTrimMemory(final int level) {
        Log.d(getClass().getSimpleName(), String.format("delayedOnTrimMemory -> %1$s[%2$d]", TRIM_MEMORY_LEVELS.get(level), level));
        // If a different level arrived during the delay, the rerun is skipped.
        if (lastTrimLevel == level) {
            onTrimMemory(level);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        Log.d(getClass().getSimpleName(), String.format("onTrimMemory -> %1$s[%2$d] - current state:%3$s[%4$d] app state: %5$s[%6$d]",
                TRIM_MEMORY_LEVELS.get(level), level, APP_STATES.get(mCurrentState), mCurrentState, STATE_FLAGS.get(mStateFlag), mStateFlag));
        super.onTrimMemory(level);
        lastTrimLevel = level;
        // Levels at or above TRIM_MEMORY_UI_HIDDEN mean the UI is hidden. The lower RUNNING_*
        // levels arrive while the app is visible and are ignored here.
        if (mCurrentState == STATE_STOPPED && (level >= TRIM_MEMORY_UI_HIDDEN)) {
            if (mStateFlag == FLAG_STATE_FOREGROUND) {
                applicationDidEnterBackground();
                mStateFlag = FLAG_STATE_BACKGROUND;
            }
        } else if (mCurrentState == STATE_DESTROYED && (level >= TRIM_MEMORY_UI_HIDDEN)) {
            if (mStateFlag == FLAG_STATE_FOREGROUND) {
                applicationDidDestroyed();
                mStateFlag = FLAG_STATE_BACKGROUND;
            }
        } else if (mCurrentState == STATE_PAUSED && (level >= TRIM_MEMORY_UI_HIDDEN)) {
            // try to capture onActivityStopped when it is not triggered
            Handler handler = new Handler();
            // Re-checks after 200 ms. If onActivityStopped has arrived by then, the rerun takes
            // the stopped branch. The Handler posts to the looper of the calling thread.
            handler.postDelayed(() -> delayedOnTrimMemory(level), 200);
        }
    }

    /**
     * Default hooks only log and toast; subclasses override them to act on the transitions.
     */
    protected void applicationDidDestroyed() {
        Log.d(TAG, "applicationDidDestroyed");
        AbstractWabApplication.logToast("application did destroyed");
    }

    protected void applicationDidEnterBackground() {
        Log.d(TAG, "applicationDidEnterBackground");
        AbstractWabApplication.logToast("application did enter background");
    }

    protected void applicationWillEnterForeground() {
        Log.d(TAG, "applicationWillEnterForeground");
        AbstractWabApplication.logToast("application did enter foreground");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d(TAG, "onTerminate");
        AbstractWabApplication.logToast("application terminate");
    }

    public void toggleToastLogging() {
        // Flips and persists the setting. The confirmation toast shows whether logging was turned
        // on or off.
        mIsToastLoggingEnabled = !mIsToastLoggingEnabled;
        PreferencesAbstract.setToastingLoggingEnabled(getApplicationContext(), mIsToastLoggingEnabled);
        Toast.makeText(getApplicationContext(),
                "Toast logging is now " + (mIsToastLoggingEnabled ? "ENABLED" : "DISABLED"),
                Toast.LENGTH_LONG).show();
    }

    public boolean isServiceRunning(String serviceClassName) {
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager yields an empty list, so the method returns false. On newer
        // Android versions the list is limited to this app's own services.
        List<RunningServiceInfo> services = activityManager != null
                ? activityManager.getRunningServices(Integer.MAX_VALUE) : new ArrayList<RunningServiceInfo>();

        for (Iterator<RunningServiceInfo> iterator = services.iterator();
             iterator.hasNext(); ) {
            RunningServiceInfo runningServiceInfo = iterator.next();

            // Matches the fully qualified class name exactly.
            if (runningServiceInfo.service.getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }

    public boolean isOnline(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        // True only when an active network exists and is connected. A missing ConnectivityManager
        // gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
