/*
 * Formats dates for display in the company (server) time zone, using the device locale. A single
 * lazily created instance reads the locale and the zone once, in its constructor. reset discards
 * it, so the next getInstance rebuilds it from current settings. Date-only output picks a pattern
 * by recency: time of day for today, weekday and day-month for this year, otherwise
 * day-month-year. Requesting the time always uses the full day-month-year hours:minutes pattern.
 * Each SimpleDateFormat is built on first use, set to the server zone, and cached for the lifetime
 * of the instance.
 */
package builders.are.we.keyplanbase.utils;

import android.content.Context;

import builders.are.we.keyplan.Preferences;
import builders.are.we.waf.libraries.utils.DateTimeUtils;
import builders.are.we.waf.libraries.utils.LocaleUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeFormatter {

    /**
     * Shared instance. Locale and zone are fixed when it is created, so changes to them take
     * effect only after reset.
     */
    private static DateTimeFormatter sInstance = null;

    //
    // Locale
    //
    private Locale mLocale = null;
    //
    // Server time zone
    //
    private TimeZone mCurrentServerTimeZone = null;
    //
    // Simple date formatters
    //
    private SimpleDateFormat mDateDMYFormatter = null;
    private SimpleDateFormat mDateDateTimeFormatter = null;
    private SimpleDateFormat mDateTodayFormatter = null;
    private SimpleDateFormat mDateThisYearFormatter = null;

    /**
     * An empty or unknown company zone falls back to the device default; an unknown one is
     * reported.
     */
    private DateTimeFormatter(Context context) {
        mLocale = LocaleUtils.getCurrentLocale(context);
        mCurrentServerTimeZone = Preferences.getCompanyTimeZoneOrDefault(context);
    }

    public static DateTimeFormatter getInstance(Context context) {
        // Once the instance exists, the context passed on later calls is ignored.
        if (sInstance == null) {
            sInstance = new DateTimeFormatter(context);
        }
        return sInstance;
    }

    /**
     * Dropping the instance also drops its cached formatters. The next getInstance call reads
     * locale and zone again.
     */
    public synchronized static void reset() {
        sInstance = null;
    }

    public String formatDateToServerTimeZone(Date date, boolean includeTime) {
        // A null date yields the empty string, not null.
        String result = "";
        if (date == null) {
            return result;
        }

        if (includeTime) {
            result = getDateTimeFormatter().format(date);
        } else {
            // Example: with includeTime false, a time of 9:05 today prints as "9:05". The same
            // moment with includeTime true prints the full date followed by "09:05".
            if (DateTimeUtils.isToday(date)) {
                result = getTodayFormatter().format(date);
            } else if (DateTimeUtils.isThisYear(date)) {
                result = getThisYearFormatter().format(date);
            } else {
                result = getDMYFormatter().format(date);
            }
        }
        return result;
    }

    public String formatDateToServerTimeZone(Date date) {
        return formatDateToServerTimeZone(date, false);
    }

    private SimpleDateFormat getTodayFormatter() {
        if (mDateTodayFormatter == null) {
            // "H" is a 24-hour hour without a leading zero. Setting the zone here makes output
            // follow the server zone rather than the device zone.
            mDateTodayFormatter = new SimpleDateFormat("H:mm", mLocale);
            mDateTodayFormatter.setTimeZone(mCurrentServerTimeZone);
        }
        return mDateTodayFormatter;
    }

    private SimpleDateFormat getThisYearFormatter() {
        if (mDateThisYearFormatter == null) {
            // Abbreviated weekday, day number and abbreviated month name, localised through
            // mLocale.
            mDateThisYearFormatter = new SimpleDateFormat("E d MMM", mLocale);
            mDateThisYearFormatter.setTimeZone(mCurrentServerTimeZone);
        }
        return mDateThisYearFormatter;
    }

    private SimpleDateFormat getDMYFormatter() {
        if (mDateDMYFormatter == null) {
            mDateDMYFormatter = new SimpleDateFormat("dd-MM-yyyy", mLocale);
            mDateDMYFormatter.setTimeZone(mCurrentServerTimeZone);
        }
        return mDateDMYFormatter;
    }

    private SimpleDateFormat getDateTimeFormatter() {
        if (mDateDateTimeFormatter == null) {
            // "HH" pads the hour to two digits, unlike the today pattern.
            mDateDateTimeFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm", mLocale);
            mDateDateTimeFormatter.setTimeZone(mCurrentServerTimeZone);
        }
        return mDateDateTimeFormatter;
    }
}
