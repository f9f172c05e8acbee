/*
 * Wraps the app's default SharedPreferences in typed static getters and setters, and keeps the
 * framework's API token and toast-logging flag under fixed keys. Each accessor looks the
 * preferences up again from the Context it is given. Subclasses reuse the protected primitives for
 * their own keys.
 */
package builders.are.we.waf.libraries;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Storage primitives over the default shared preferences, plus the framework's own keys.
 */
public class PreferencesAbstract {

    /**
     * These are the stored key names, so renaming one leaves values already saved under the old
     * name unreachable.
     */
    private static final String API_TOKEN = "apiToken";
    private static final String TOAST_LOGGING_ENABLED = "toastLoggingEnabled";

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    protected static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    protected static void setString(Context context, String key, String value) {
        // apply changes the in-memory copy at once, so a read right after sees the new value, but
        // it writes to disk in the background and reports no failure.
        getPreferences(context).edit().putString(key, value).apply();
    }

    protected static int getInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    protected static void setInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    protected static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    protected static void setBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static String getApiToken(Context context) {
        return getString(context, API_TOKEN, "");
    }

    public static void setApiToken(Context context, String apiToken) {
        setString(context, API_TOKEN, apiToken);
    }

    public static boolean getToastLoggingEnabled(Context context) {
        // Toast logging is off until it is explicitly enabled.
        return getBoolean(context, TOAST_LOGGING_ENABLED, false);
    }

    public static void setToastingLoggingEnabled(Context context, boolean enabled) {
        setBoolean(context, TOAST_LOGGING_ENABLED, enabled);
    }
}
