/*
 * Lets the user pick a date and then a time, limited to dates from today up to one year ahead, and
 * reports the result as a Date. One Calendar holds the selection: the constructor seeds it from
 * the original date or the current time, show chains a date dialog into a 24-hour time dialog, and
 * the listener fires only after the time is set. isValid and isChanged compare that selection with
 * the current time and the original date.
 */
package builders.are.we.waf.dialog;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class FutureDateTimePicker {

    public interface OnDateTimeSetListener {
        void onDateTimeSet(Date date);
    }

    private final OnDateTimeSetListener mOnDateTimeSetListener;

    private final Context mContext;

    private final Calendar mCalendar;
    private final Calendar mMinDateCalendar;
    private final Calendar mMaxDateCalendar;
    private final Date mOriginalDate;

    public FutureDateTimePicker(final Context context, final TimeZone timeZone, final OnDateTimeSetListener onDateTimeSetListener) {
        this (context, timeZone, null, onDateTimeSetListener);
    }

    public FutureDateTimePicker(final Context context, final TimeZone timeZone, final Date originalDate, final OnDateTimeSetListener onDateTimeSetListener){
        mContext = context;
        mOnDateTimeSetListener = onDateTimeSetListener;

        mOriginalDate = originalDate;

        mCalendar = Calendar.getInstance();
        mCalendar.setTimeZone(timeZone);
        mCalendar.setTime(originalDate == null ? new Date() : originalDate);

        // The lower bound is midnight today in the given time zone, so today stays selectable
        // whatever the current hour.
        mMinDateCalendar = Calendar.getInstance();
        mMinDateCalendar.setTimeZone(timeZone);
        mMinDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mMinDateCalendar.set(Calendar.MINUTE, 0);
        mMinDateCalendar.set(Calendar.SECOND, 0);
        mMinDateCalendar.set(Calendar.MILLISECOND, 0);

        mMaxDateCalendar = Calendar.getInstance();
        mMaxDateCalendar.setTimeZone(timeZone);
        // The upper bound is one year after that midnight, e.g. today at 00:00 becomes the same
        // day next year at 00:00.
        mMaxDateCalendar.setTime(mMinDateCalendar.getTime());
        mMaxDateCalendar.add(Calendar.YEAR, 1);
    }

    public void show() {
        DatePickerDialog dpd = new DatePickerDialog(mContext,
                (datePicker, year, month, day) -> {
                    // Setting only year, month and day keeps the hour and minute already in the
                    // calendar, and those preselect the time dialog.
                    mCalendar.set(year, month, day);
                    TimePickerDialog tpd = new TimePickerDialog(mContext,
                            (timePicker, hourOfDay, minute) -> {
                                mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                mCalendar.set(Calendar.MINUTE, minute);

                                if (mOnDateTimeSetListener != null)
                                    mOnDateTimeSetListener.onDateTimeSet(mCalendar.getTime());
                            }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), true);

                    tpd.show();
                }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        dpd.getDatePicker().setMinDate(mMinDateCalendar.getTimeInMillis());
        dpd.getDatePicker().setMaxDate(mMaxDateCalendar.getTimeInMillis());
        dpd.show();
    }

    public Date getSelectedDate() {
        return mCalendar.getTime();
    }

    /**
     * True when the selection is at or after the current instant, since now minus selected must
     * then be zero or negative.
     */
    public boolean isValid() {
        return new Date().getTime() - getSelectedDate().getTime() <= 0;
    }

    /**
     * With no original date, any selection counts as a change.
     */
    public boolean isChanged() {
        return mOriginalDate == null || mOriginalDate.getTime() != getSelectedDate().getTime();
    }
}
