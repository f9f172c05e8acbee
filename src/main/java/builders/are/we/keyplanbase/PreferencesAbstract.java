/*
 * Static accessors for the app's stored settings, built on the library's typed get and set
 * helpers. They cover the company name and time zone, the user id, the push token and whether it
 * reached the server, the interface language, and per-key collapse states stored as JSON. Missing
 * values fall back to defaults such as "" or -1. resetUserInfo clears the login-related values
 * together.
 */
package builders.are.we.keyplanbase;

import android.content.Context;

import builders.are.we.keyplan.WabApplication;
import builders.are.we.waf.GsonBuilder;

import java.util.HashMap;
import java.util.TimeZone;

public class PreferencesAbstract extends builders.are.we.waf.libraries.PreferencesAbstract {

    private static final String COMPANY_NAME = "companyName";
    private static final String USER_ID = "mUserId";
    private static final String FCM_TOKEN = "fcmToken";
    private static final String IS_FCM_TOKEN_SENT_TO_SERVER = "isFcmTokenSentToServer";

    /**
     * Timezone of the company.
     */
    private static final String COMPANY_TIME_ZONE = "companyTimezone";
    private static String LAST_SYNC_VERSION = "lastSyncVersion";
    private static final String LANGUAGE = "language";

    public static String getCompanyName(Context context) {
        return getString(context, COMPANY_NAME, "");
    }

    public static void setCompanyName(Context context, String companyName) {
        setString(context, COMPANY_NAME, companyName);
    }

    public static int getUserId(Context context) {
        // -1 means no user is stored.
        return getInt(context, USER_ID, -1);
    }

    public static void setUserId(Context context, int userId) {
        setInt(context, USER_ID, userId);
    }

    public static String getFcmToken(Context context) {
        return getString(context, FCM_TOKEN, "");
    }

    public static void setFcmToken(Context context, String token) {
        setString(context, FCM_TOKEN, token);
    }

    public static boolean getIsFcmTokenSentToServer(Context context) {
        return getBoolean(context, IS_FCM_TOKEN_SENT_TO_SERVER, false);
    }

    public static void setIsFcmTokenSentToServer(Context context, boolean isSent) {
        setBoolean(context, IS_FCM_TOKEN_SENT_TO_SERVER, isSent);
    }

    public static String getCompanyTimeZone(Context context) {
        return getString(context, COMPANY_TIME_ZONE, "");
    }

    /**
     * Turns the stored id into a TimeZone, falling back to the device default when nothing is
     * stored or the id is unknown. For example, "Europe/Amsterdam" resolves normally. An unknown
     * id comes back as GMT, so the device zone is used and an exception is reported. A stored
     * "GMT" is kept as it is.
     */
    public static TimeZone getCompanyTimeZoneOrDefault(Context context) {
        String timeZoneCompany = getCompanyTimeZone(context);
        TimeZone timeZone = null;
        if (timeZoneCompany.length() > 0) {
            timeZone = TimeZone.getTimeZone(timeZoneCompany);
        }

        // getTimeZone gives GMT for an id it does not know.
        if (timeZone == null || ("GMT".equals(timeZone.getID()) && !"GMT".equals(timeZoneCompany))) {
            timeZone = TimeZone.getDefault();

            // Only a non-empty unknown id is reported; an empty one falls back to the device zone
            // without a report.
            if (timeZoneCompany.length() > 0) {
                WabApplication.captureException(new Exception(String.format("Unsupported timezone '%1$s'", timeZoneCompany)));
            }
        }
        return timeZone;
    }

    public static void setCompanyTimeZone(Context context, String timeZone) {
        setString(context, COMPANY_TIME_ZONE, timeZone);
    }

    /**
     * Empties the API token, clears the sent flag and sets the user id back to -1. The company
     * name, time zone, push token and language are kept.
     */
    public static void resetUserInfo(Context context) {
        setApiToken(context, "");
        setIsFcmTokenSentToServer(context, false);

        setUserId(context, -1);
    }

    /**
     * Combined with the key passed in, so each key keeps its own stored entry.
     */
    private static final String COLLAPSE_STATE_PREFIX = "oollapseState_";

    /**
     * Returns an empty map when nothing is stored for the key; otherwise Gson parses the stored
     * JSON into the map.
     */
    public static HashMap<String, Boolean> getCollapseState(Context context, String key) {
        HashMap<String, Boolean> collapseState = new HashMap<>();
        String json = getString(context, COLLAPSE_STATE_PREFIX + key, "");
        if (!json.isEmpty()) {
            collapseState = GsonBuilder.getGson().fromJson(json, collapseState.getClass());
        }
        return collapseState;
    }

    public static void setCollapseState(Context context, String key, HashMap<String, Boolean> collapseState) {
        String json = GsonBuilder.getGson().toJson(collapseState);

        setString(context, COLLAPSE_STATE_PREFIX + key, json);
    }

    public static String getLanguage(Context context) {
        // Gives "default" when no language has been chosen; attachBaseContext passes this value to
        // LocaleUtils.
        return getString(context, LANGUAGE, "default");
    }

    public static void setLanguage(Context context, String language) {
        setString(context, LANGUAGE, language);
    }

}
