/*
 * Maps one time registration, which holds a task, a user and start and end times, between a
 * database cursor, Gson JSON fields and ContentValues for the content provider. fillBy reads
 * columns by name with an optional prefix, converting SQL NULL to null, 0/1 integers to Booleans
 * and GMT date strings to Dates; getContentValues reverses that and writes null flags as 0.
 * createMany turns a whole cursor into TmTaskTimeRegistration objects and closes it, and getUri
 * picks the row URI or the collection URI. getNewIdForLocalInsertion finds the next negative id
 * for rows made on the device. The setters let callers build or change a registration before it is
 * written.
 */
package builders.are.we.keyplan.model.base;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.model.AbstractModel;
import builders.are.we.keyplan.model.TmTaskTimeRegistration;
import builders.are.we.waf.libraries.utils.DateTimeUtils;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public abstract class BaseTmTaskTimeRegistration extends AbstractModel
{
	public BaseTmTaskTimeRegistration()
	{
	}
	
	public BaseTmTaskTimeRegistration(Cursor c)
	{
		fillBy(c, "");
	}
	
	
	/**
	 * Attributes
	 */
	@SerializedName("tm_task_time_registration_id")
	protected Integer mTmTaskTimeRegistrationId;

	@SerializedName("tm_task_id")
	protected Integer mTmTaskId;

	@SerializedName("user_id")
	protected Integer mUserId;

	/**
	 * Parsed from a GMT string in fillBy. It keeps its previous value when parsing throws.
	 */
	@SerializedName("start_datetime")
	protected Date mStartDatetime;

	/**
	 * Null while the timer runs.
	 */
	@SerializedName("end_datetime")
	protected Date mEndDatetime;

	@SerializedName("is_modified")
	protected Boolean mIsModified;

	@SerializedName("is_new")
	protected Boolean mIsNew;

	@SerializedName("is_deleted")
	protected Boolean mIsDeleted;

	
	/**
	 * Get and set methods
	 */
	@Override
	public Integer getPrimaryKeyValue()
	{
		return mTmTaskTimeRegistrationId;
	}

	public void setTmTaskTimeRegistrationId(Integer tmTaskTimeRegistrationId)
	{
		mTmTaskTimeRegistrationId = tmTaskTimeRegistrationId;
	}

	public void setTmTaskId(Integer tmTaskId)
	{
		mTmTaskId = tmTaskId;
	}

	public void setUserId(Integer userId)
	{
		mUserId = userId;
	}

	public void setStartDatetime(Date startDatetime)
	{
		mStartDatetime = startDatetime;
	}

	public void setEndDatetime(Date endDatetime)
	{
		mEndDatetime = endDatetime;
	}

	/**
	 * The flags are Booleans, so null is possible. getContentValues writes a null flag as 0.
	 */
	public void setIsModified(Boolean isModified)
	{
		mIsModified = isModified;
	}

	public void setIsNew(Boolean isNew)
	{
		mIsNew = isNew;
	}

	public void setIsDeleted(Boolean isDeleted)
	{
		mIsDeleted = isDeleted;
	}

	
	/**
	 * fillBy (populate object by cursor)
	 */
	protected void fillBy(Cursor c, String colPrefix)
	{
		// Each column index is looked up by the prefix plus the column name. The cursor
		// constructor passes an empty prefix, so plain names are read.
		mTmTaskTimeRegistrationId = c.isNull(c.getColumnIndex(colPrefix + "tm_task_time_registration_id")) ? null : c.getInt(c.getColumnIndex(colPrefix + "tm_task_time_registration_id"));
		mTmTaskId = c.isNull(c.getColumnIndex(colPrefix + "tm_task_id")) ? null : c.getInt(c.getColumnIndex(colPrefix + "tm_task_id"));
		mUserId = c.isNull(c.getColumnIndex(colPrefix + "user_id")) ? null : c.getInt(c.getColumnIndex(colPrefix + "user_id"));
		try
		{
			// Start and end share one try block. If the start date fails to parse, the end date is
			// not read and keeps its previous value, while the flags below are still read.
			mStartDatetime = DateTimeUtils.getDateTimeFromDateGMT(c.getString(c.getColumnIndex(colPrefix + "start_datetime")));
			mEndDatetime = DateTimeUtils.getDateTimeFromDateGMT(c.getString(c.getColumnIndex(colPrefix + "end_datetime")));
		}
		catch (ParseException e)
		{
			WabApplication.captureException(e);
		}
		// Only the value 1 counts as true. Any other non-null integer gives false.
		mIsModified = c.isNull(c.getColumnIndex(colPrefix + "is_modified")) ? null : c.getInt(c.getColumnIndex(colPrefix + "is_modified")) == 1;
		mIsNew = c.isNull(c.getColumnIndex(colPrefix + "is_new")) ? null : c.getInt(c.getColumnIndex(colPrefix + "is_new")) == 1;
		mIsDeleted = c.isNull(c.getColumnIndex(colPrefix + "is_deleted")) ? null : c.getInt(c.getColumnIndex(colPrefix + "is_deleted")) == 1;
	}
	
	
	/**
	 * getContentValues
	 */
	@Override
	public ContentValues getContentValues()
	{
		ContentValues values = new ContentValues();
		// "_id" and "tm_task_time_registration_id" always carry the same value.
		values.put("_id", mTmTaskTimeRegistrationId);
		values.put("tm_task_time_registration_id", mTmTaskTimeRegistrationId);
		values.put("tm_task_id", mTmTaskId);
		values.put("user_id", mUserId);
		// Dates are stored as GMT "yyyy-MM-dd HH:mm:ss"; a null end date as SQL NULL.
		values.put("start_datetime", DateTimeUtils.getDateGMTStringFromDate(mStartDatetime));
		values.put("end_datetime", DateTimeUtils.getDateGMTStringFromDate(mEndDatetime));
		// A null flag is written as 0, the same as false.
		values.put("is_modified", mIsModified != null && mIsModified ? 1 : 0);
		values.put("is_new", mIsNew != null && mIsNew ? 1 : 0);
		values.put("is_deleted", mIsDeleted != null && mIsDeleted ? 1 : 0);
		return values;
	}
	
	
	/**
	 * It never returns null, and it closes the cursor.
	 */
	public static ArrayList<TmTaskTimeRegistration> createMany(Cursor cursor)
	{
		// Reads rows from the first onward in the cursor's order. A cursor with no rows is still
		// closed and gives an empty list.
		ArrayList<TmTaskTimeRegistration> tmTaskTimeRegistrations = new ArrayList<TmTaskTimeRegistration>();
		if(cursor != null)
		{
			if(cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				do
				{
					tmTaskTimeRegistrations.add(new TmTaskTimeRegistration(cursor));
				}
				while (cursor.moveToNext());
			}
			cursor.close();
		}
		return tmTaskTimeRegistrations;
	}

	
	/**
	 * Uri helpers
	 */
	@Override
	public Uri getUri()
	{
		// A null key gives the collection URI. Otherwise the key is appended, so key -2 gives the
		// collection URI followed by /-2.
		return (getPrimaryKeyValue() == null) ? WabContentProviderInfo.CONTENT_URI_TM_TASK_TIME_REGISTRATION : ContentUris.withAppendedId(WabContentProviderInfo.CONTENT_URI_TM_TASK_TIME_REGISTRATION, getPrimaryKeyValue());
	}

	
	/**
	 * Local ids
	 */
	protected static int getNewIdForLocalInsertion()
	{
		// lowest negative _id minus one, or -1 when there are no local rows yet
		int newId = -1;
		// The < 0 filter leaves out positive ids, and ascending order with LIMIT 1 returns the
		// most negative one. With -2 and -5 stored, -5 comes back and the new id is -6.
		Cursor c = WabApplication.getContext().getContentResolver().query(
			WabContentProviderInfo.CONTENT_URI_TM_TASK_TIME_REGISTRATION,
			new String[]{"TmTaskTimeRegistration._id"},
			"TmTaskTimeRegistration._id < ?",
			new String[]{"0"},
			"TmTaskTimeRegistration._id ASC LIMIT 1");
		if(c != null)
		{
			if(c.moveToFirst())
			{
				newId = c.getInt(c.getColumnIndex("_id")) - 1;
			}
			c.close();
		}
		return newId;
	}
	
}
