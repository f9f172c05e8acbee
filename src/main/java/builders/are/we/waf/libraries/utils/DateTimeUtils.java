/*
 * Formats and parses java.util.Date values through one shared SimpleDateFormat per pattern,
 * compares and shifts dates with Calendar, and turns a minute count into localized duration text
 * from plural and string resources. The display and SQL helpers work in the default time zone,
 * while the GMT pair sets GMT on its own formatter on each call. Parsers throw ParseException on
 * text that does not match. Of the null checks, the ISO and GMT parsers and the GMT formatter
 * return null for null input, while isSameDay and isThisYear throw IllegalArgumentException.
 */
package builders.are.we.waf.libraries.utils;

import android.content.res.Resources;
import android.text.TextUtils;

import builders.are.we.waf.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {

    /**
     * Durations in seconds, used by getDisplayDHMByMinutes to split a total into days, hours and
     * minutes.
     */
    public final static int ONE_DAY = 60 * 60 * 24;
    public final static int ONE_HOUR = 60 * 60;
    public final static int ONE_MINUTE = 60;
    public final static int ONE_SECOND = 1;
    /**
     * Kept as long so minutes * ONE_MINUTE_IN_MILLIS is computed in long arithmetic and large
     * minute counts do not wrap around int.
     */
    private static final long ONE_MINUTE_IN_MILLIS = 60000; //millisecs

    /**
     * The Dutch locale makes weekday and month names Dutch whatever the device language; EEEE
     * gives the full weekday name and E the short one.
     */
    private static final SimpleDateFormat simpleDateFormatDutchFullDate = new SimpleDateFormat("EEEE d MMMM yyyy", new Locale("nl", "NL"));
    private static final SimpleDateFormat simpleDateFormatDutchDate = new SimpleDateFormat("E d MMMM", new Locale("nl", "NL"));
    /**
     * Patterns without a locale use the default locale and time zone; this SQL pattern also parses
     * date-only text after getDateTimeFromSqlDate appends a time.
     */
    private static final SimpleDateFormat simpleDateFormatSqlDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat simpleDateFormatISODateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    private static final SimpleDateFormat simpleDateFormatSqlDate = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat("HH:mm");
    private static final SimpleDateFormat simpleDateFormatDisplayTime = new SimpleDateFormat("H:mm");
    private static final SimpleDateFormat simpleDateFormatDateInt = new SimpleDateFormat("yyyyMMdd");
    /**
     * Same pattern as the SQL date-time formatter but a separate instance, because its time zone
     * is set to GMT and that must not affect the local-time formatter.
     */
    private static final SimpleDateFormat simpleDateFormatDateGMT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat simpleDateFormatDMYDateTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    public static String getDisplayDutchFullDate(Date date) {
        return simpleDateFormatDutchFullDate.format(date);
    }

    public static String getDisplayDutchDate(Date date) {
        return simpleDateFormatDutchDate.format(date);
    }

    public static String getSqlDate(Date date) {
        return simpleDateFormatSqlDate.format(date);
    }

    public static String getSqlDateTime(Date date) {
        return simpleDateFormatSqlDateTime.format(date);
    }

    public static String getDisplayTimeFromDate(Date date) {
        return simpleDateFormatDisplayTime.format(date);
    }

    public static String getIsoDateFromDate(Date date) {
        return simpleDateFormatISODateTime.format(date);
    }

    public static String getTimeFromDate(Date date) {
        return simpleDateFormatTime.format(date);
    }

    public static Date getDateTimeFromSqlDateTime(String date) throws ParseException {
        return simpleDateFormatSqlDateTime.parse(date);
    }

    /**
     * Appending midnight lets the full date-time pattern parse a date-only string, giving the
     * start of that day in the default time zone.
     */
    public static Date getDateTimeFromSqlDate(String date) throws ParseException {
        return simpleDateFormatSqlDateTime.parse(date + " 00:00:00");
    }

    /**
     * The ISO pattern's Z expects an offset such as +0100, so the text is normalised first: each Z
     * becomes +00:00 and the character at index 22 is cut out, which for a 19-character date-time
     * followed by +01:00 is the offset's colon.
     */
    public static Date getDateTimeFromISODate(String isoDate) throws ParseException {
        if (isoDate == null) return null;

        //This will correct Z => +00:00 and flatten XX:XX to XXXX
        isoDate = isoDate.replace("Z", "+00:00");
        // Text shorter than 23 characters after the replace makes substring fail, which is
        // reported as a ParseException at offset 0.
        try {
            isoDate = isoDate.substring(0, 22) + isoDate.substring(23);
        } catch (IndexOutOfBoundsException e) {
            throw new ParseException("Invalid length", 0);
        }

        return simpleDateFormatISODateTime.parse(isoDate);
    }

    /**
     * SimpleDateFormat.parse(String) stops once the yyyyMMdd part is read, so the appended time is
     * ignored and the result is midnight in the default time zone.
     */
    public static Date getDateTimeFromDateInt(int date) throws ParseException {
        String dateString = date + " 00:00:00";

        return simpleDateFormatDateInt.parse(dateString);
    }

    /**
     * Produces year * 10000 + month * 100 + day, so the values sort in calendar order and fit in
     * an int.
     */
    public static int getDateIntFromDate(Date date) {
        return Integer.parseInt(simpleDateFormatDateInt.format(date));
    }

    /**
     * Keeps today's date and copies only hour and minute from the parsed HH:mm text, so the result
     * is that clock time today with seconds set to zero.
     */
    public static Date getDateTimeFromTimeString(String time) throws ParseException {
        Calendar result = Calendar.getInstance();
        Calendar now = Calendar.getInstance();

        result.setTime(simpleDateFormatTime.parse(time));
        now.set(Calendar.HOUR_OF_DAY, result.get(Calendar.HOUR_OF_DAY));
        now.set(Calendar.MINUTE, result.get(Calendar.MINUTE));
        now.set(Calendar.SECOND, 0);

        return now.getTime();
    }

    /**
     * Synchronized so this method and getDateGMTStringFromDate use the shared GMT formatter one
     * thread at a time; the text is read as GMT, not local time.
     */
    public synchronized static Date getDateTimeFromDateGMT(String date) throws ParseException {
        if (date == null) return null;

        simpleDateFormatDateGMT.setTimeZone(TimeZone.getTimeZone("GMT"));

        return simpleDateFormatDateGMT.parse(date);
    }

    public synchronized static String getDateGMTStringFromDate(Date date) {
        if (date == null) return null;

        simpleDateFormatDateGMT.setTimeZone(TimeZone.getTimeZone("GMT"));

        return simpleDateFormatDateGMT.format(date);
    }

    /**
     * Two moments count as the same day when era, year and day of year match in the default time
     * zone, so times just before and just after local midnight differ.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Compares each Calendar's fields as they stand, in that Calendar's own time zone.
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }

        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Compares era and year with the current moment in the default time zone; a null date throws
     * IllegalArgumentException.
     */
    public static boolean isThisYear(Date date1) {
        Date date2 = Calendar.getInstance().getTime();

        if (date1 == null || date2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR));
    }

    public static boolean isToday(Date date) {
        return isSameDay(date, Calendar.getInstance().getTime());
    }

    /**
     * Works on epoch milliseconds, so 90 minutes always adds 5,400,000 ms whatever daylight saving
     * does; a negative count moves backwards.
     */
    public static Date incrementDateByMinutes(Date date, int minutes) {
        return new Date(date.getTime() + (minutes * ONE_MINUTE_IN_MILLIS));
    }

    public static Date decrementDateByMinutes(Date date, int minutes) {
        return new Date(date.getTime() - (minutes * ONE_MINUTE_IN_MILLIS));
    }

    /**
     * calendarType is a Calendar field such as Calendar.DAY_OF_MONTH; add carries into larger
     * fields, so one day after the last day of a month gives the first of the next.
     */
    public static Date changeDate(Date date, int calendarType, int amount) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(calendarType, amount);

        return cal.getTime();
    }

    /**
     * Splits the minutes into days, hours and minutes and leaves out zero parts. For 1505 minutes,
     * 90300 seconds gives 1 day, the 3900 left give 1 hour and the 300 left give 5 minutes, so
     * three plural strings are produced.
     */
    public static String getDisplayDHMByMinutes(Resources resources, int minutesInput) {
        List<String> times = new ArrayList<>();
        int seconds = minutesInput * ONE_MINUTE;
        String overflow = null;
        StringBuilder result = new StringBuilder();

        // Any input below one minute, including zero and negative counts, yields the zero-minutes
        // plural.
        if (seconds >= ONE_MINUTE) {
            int days = seconds / ONE_DAY;

            if (days > 0) {
                seconds -= (days * ONE_DAY);

                times.add(resources.getQuantityString(R.plurals.duration_days, days, days));
            }

            int hours = seconds / ONE_HOUR;

            if (hours > 0) {
                seconds -= (hours * ONE_HOUR);

                times.add(resources.getQuantityString(R.plurals.duration_hours, hours, hours));
            }

            int minutes = seconds / ONE_MINUTE;

            if (minutes > 0) {
                times.add(resources.getQuantityString(R.plurals.duration_minutes, minutes, minutes));
            }
        } else {
            // amount of minutes is < 1, so we return the default number of minutes
            times.add(resources.getQuantityString(R.plurals.duration_minutes, 0, 0));
        }

        // With two or more parts the last is held back, so the text reads as the first parts
        // joined by commas, then the duration_and string, then the last; a single part, such as
        // the one hour from exactly 60 minutes, is shown alone.
        if (times.size() > 1) {
            overflow = times.remove(times.size() - 1);
        }

        result.append(TextUtils.join(", ", times));

        if (overflow != null) {
            result.append(" ");
            result.append(resources.getString(R.string.duration_and));
            result.append(" ");
            result.append(overflow);
        }

        return result.toString();
    }

    /**
     * Sets hour, minute, second and millisecond to zero in the default time zone, giving the first
     * instant of that day.
     */
    public static Date getDayStartToDateTime(Date datetime) {
        Calendar calenderStartTime = Calendar.getInstance();
        calenderStartTime.setTime(datetime);
        calenderStartTime.set(calenderStartTime.get(calenderStartTime.YEAR), calenderStartTime.get(calenderStartTime.MONTH), calenderStartTime.get(calenderStartTime.DAY_OF_MONTH), 0, 0, 0);
        calenderStartTime.set(Calendar.MILLISECOND, 0);

        return calenderStartTime.getTime();
    }

    /**
     * Sets the time to 23:59:59 on the same day in the default time zone; the millisecond field
     * keeps the input's value.
     */
    public static Date getDayEndToDateTime(Date datetime) {
        Calendar calenderEndTime = Calendar.getInstance();
        calenderEndTime.setTime(datetime);
        calenderEndTime.set(calenderEndTime.get(calenderEndTime.YEAR), calenderEndTime.get(calenderEndTime.MONTH), calenderEndTime.get(calenderEndTime.DAY_OF_MONTH), 23, 59, 59);

        return calenderEndTime.getTime();
    }
}
