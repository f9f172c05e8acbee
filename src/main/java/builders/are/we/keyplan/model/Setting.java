/*
 * Setting rows looked up by id, with accessors for the last sync version and last sync time that
 * return an unsaved default Setting when the row is missing. The two AsyncTasks read these values
 * off the UI thread, taking the Context as their first parameter.
 */
package builders.are.we.keyplan.model;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import builders.are.we.keyplan.database.contract.SettingContract;
import builders.are.we.keyplan.model.base.BaseSetting;
import builders.are.we.waf.libraries.utils.DateTimeUtils;

import java.text.ParseException;
import java.util.Date;

public final class Setting extends BaseSetting {

    /**
     * Returns the last sync version as an int, 0 when no row exists yet.
     */
    public static class AsyncTaskLoadLastSyncVersion extends AsyncTask<Context, Void, Integer> {
        @Override
        protected Integer doInBackground(Context... params) {
            return getLastSyncVersion(params[0]);
        }
    }

    public static class AsyncTaskLoadLastSyncDateTime extends AsyncTask<Context, Void, Date> {
        @Override
        protected Date doInBackground(Context... params) {
            // Stays null when the stored value is empty or cannot be parsed.
            Date ret = null;

            final Setting lastSyncDateTimeSetting = getLastSyncDateTimeSetting(params[0]);

            try {
                // An empty string is the default when the row is missing, so nothing is parsed
                // then.
                if (!lastSyncDateTimeSetting.getSetting().equals("")) {
                    ret = DateTimeUtils.getDateTimeFromDateGMT(lastSyncDateTimeSetting.getSetting());
                }
            } catch (ParseException e) {
            }

            return ret;
        }
    }

    public Setting() {
        super();
    }

    public Setting(final Cursor cursor) {
        super(cursor);
    }

    public static Setting getLastSyncVersionSetting(final Context context) {
        // Without a stored row the default "0" lets getLastSyncVersion parse it as version 0.
        Setting ret = getById(context, SettingContract.ID_LAST_SYNC_VERSION);
        if (ret == null) {
            ret = new Setting();
            ret.setSetting("0");
            ret.setSettingId(SettingContract.ID_LAST_SYNC_VERSION);
        }

        return ret;
    }

    public static Setting getLastSyncDateTimeSetting(final Context context) {
        Setting ret = getById(context, SettingContract.ID_LAST_SYNC_DATE_TIME);
        if (ret == null) {
            ret = new Setting();
            ret.setSetting("");
            ret.setSettingId(SettingContract.ID_LAST_SYNC_DATE_TIME);
        }

        return ret;
    }

    /**
     * Parses the stored text; the default Setting makes a missing row yield 0.
     */
    public static int getLastSyncVersion(final Context context) {
        return Integer.parseInt(getLastSyncVersionSetting(context).getSetting());
    }
}
