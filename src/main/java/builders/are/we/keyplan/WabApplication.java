/*
 * Supplies app-specific pieces to KeyplanApplicationBase: the content provider authority derived
 * from the application id, the analytics tracker config, this app's BuildConfig class, and a
 * database reset. The reset works through a special reset query on the content provider.
 */
package builders.are.we.keyplan;

import android.database.Cursor;

import builders.are.we.keyplan.contentprovider.WabContentProvider;
import builders.are.we.keyplanbase.KeyplanApplicationBase;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class WabApplication extends KeyplanApplicationBase {

    public static String getContentProviderAuthority() {
        // Gives "builders.are.we.keyplan.contentprovider" for this application id.
        return BuildConfig.APPLICATION_ID + ".contentprovider";
    }

    @Override
    protected Tracker createGoogleAnalyticsTracker() {
        return GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
    }

    @Override
    protected Class<?> getBuildConfig() {
        return BuildConfig.class;
    }

    @Override
    public void resetDatabase() {
        // The reset is a side effect of querying CONTENT_URI_RESET. The returned cursor is not
        // read.
        Cursor cursor = getContentResolver().query(
                WabContentProvider.CONTENT_URI_RESET,
                null,
                null,
                null,
                null
        );
        // ContentResolver.query can return null, so the cursor is closed only when one is
        // returned.
        if (cursor != null) {
            cursor.close();
        }
    }
}
