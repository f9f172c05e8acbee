/*
 * Maps one row that links a task to a task type between a database cursor, Gson JSON fields and
 * ContentValues for the content provider. fillBy reads each column by name with an optional
 * prefix, turning SQL NULL into null and 0/1 integers into Booleans, and getContentValues writes
 * the values back with null flags stored as 0. createMany turns a whole cursor into TmTaskTaskType
 * objects, and getUri picks the row URI or the collection URI. setNewId uses
 * getNewIdForLocalInsertion to give rows created on the device negative ids. newInsertOperation
 * and newSoftDeleteOperation build ContentProviderOperations for batched writes; the soft delete
 * changes this object's flags before it builds the update.
 */
package builders.are.we.keyplan.model.base;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.model.AbstractModel;
import builders.are.we.keyplan.model.TmTask;
import builders.are.we.keyplan.model.TmTaskTaskType;
import builders.are.we.keyplan.model.TmTaskType;
import builders.are.we.waf.libraries.utils.DateTimeUtils;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public abstract class BaseTmTaskTaskType extends AbstractModel
{
	public BaseTmTaskTaskType()
	{
	}
	
	public BaseTmTaskTaskType(Cursor c)
	{
		fillBy(c, "");
	}
	
	
	/**
	 * Attributes
	 */
	@SerializedName("tm_task_task_type_id")
	protected Integer mTmTaskTaskTypeId;

	@SerializedName("tm_task_id")
	protected Integer mTmTaskId;

	@SerializedName("tm_task_type_id")
	protected Integer mTmTaskTypeId;

	/**
	 * Parsed from a GMT string in fillBy. It keeps its previous value when parsing throws.
	 */
	@SerializedName("archived_datetime")
	protected Date mArchivedDatetime;

	/**
	 * The three sync flags are stored as 0/1 integers. In the object they are null when the column
	 * is SQL NULL.
	 */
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
		return mTmTaskTaskTypeId;
	}

	public void setPrimaryKeyValue(Integer primaryKeyValue)
	{
		mTmTaskTaskTypeId = primaryKeyValue;
	}

	public Integer getTmTaskTypeId()
	{
		return mTmTaskTypeId;
	}

	/**
	 * Copies only the type's key into this row, so the argument must not be null.
	 */
	public void setTmTaskType(TmTaskType tmTaskType)
	{
		mTmTaskTypeId = tmTaskType.getPrimaryKeyValue();
	}

	public void setTmTask(TmTask tmTask)
	{
		mTmTaskId = tmTask.getPrimaryKeyValue();
	}

	public void setIsNew(Boolean isNew)
	{
		mIsNew = isNew;
	}

	
	/**
	 * fillBy (populate object by cursor)
	 */
	protected void fillBy(Cursor c, String colPrefix)
	{
		// Each column index is looked up by the prefix plus the column name, so prefix "t_" reads
		// "t_tm_task_id". The empty prefix from the cursor constructor reads plain names.
		mTmTaskTaskTypeId = c.isNull(c.getColumnIndex(colPrefix + "tm_task_task_type_id")) ? null : c.getInt(c.getColumnIndex(colPrefix + "tm_task_task_type_id"));
		mTmTaskId = c.isNull(c.getColumnIndex(colPrefix + "tm_task_id")) ? null : c.getInt(c.getColumnIndex(colPrefix + "tm_task_id"));
		mTmTaskTypeId = c.isNull(c.getColumnIndex(colPrefix + "tm_task_type_id")) ? null : c.getInt(c.getColumnIndex(colPrefix + "tm_task_type_id"));
		try
		{
			// A ParseException is reported and leaves the date as it was, which is null for a
			// newly built object. The flag columns below are still read.
			mArchivedDatetime = DateTimeUtils.getDateTimeFromDateGMT(c.getString(c.getColumnIndex(colPrefix + "archived_datetime")));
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
		// "_id" and "tm_task_task_type_id" always carry the same value.
		values.put("_id", mTmTaskTaskTypeId);
		values.put("tm_task_task_type_id", mTmTaskTaskTypeId);
		values.put("tm_task_id", mTmTaskId);
		values.put("tm_task_type_id", mTmTaskTypeId);
		values.put("archived_datetime", DateTimeUtils.getDateGMTStringFromDate(mArchivedDatetime));
		// A null flag is written as 0, the same as false.
		values.put("is_modified", mIsModified != null && mIsModified ? 1 : 0);
		values.put("is_new", mIsNew != null && mIsNew ? 1 : 0);
		values.put("is_deleted", mIsDeleted != null && mIsDeleted ? 1 : 0);
		return values;
	}
	
	
	/**
	 * It never returns null, and it closes the cursor.
	 */
	public static ArrayList<TmTaskTaskType> createMany(Cursor cursor)
	{
		// Reads rows from the first onward in the cursor's order. A cursor with no rows is still
		// closed and gives an empty list.
		ArrayList<TmTaskTaskType> tmTaskTaskTypes = new ArrayList<TmTaskTaskType>();
		if(cursor != null)
		{
			if(cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				do
				{
					tmTaskTaskTypes.add(new TmTaskTaskType(cursor));
				}
				while (cursor.moveToNext());
			}
			cursor.close();
		}
		return tmTaskTaskTypes;
	}

	
	/**
	 * Uri helpers
	 */
	@Override
	public Uri getUri()
	{
		// A null key gives the collection URI. Otherwise the key is appended, so key -2 gives the
		// collection URI followed by /-2.
		return (getPrimaryKeyValue() == null) ? WabContentProviderInfo.CONTENT_URI_TM_TASK_TASK_TYPE : ContentUris.withAppendedId(WabContentProviderInfo.CONTENT_URI_TM_TASK_TASK_TYPE, getPrimaryKeyValue());
	}

	
	/**
	 * Local ids
	 */
	protected static int getNewIdForLocalInsertion()
	{
		// lowest negative _id minus one, or -1 when there are no local rows yet
		int newId = -1;
		// Sorting the negative ids in ascending order with LIMIT 1 returns the most negative one.
		// With local ids -1 and -3 stored, -3 comes back and the new id is -4.
		Cursor c = WabApplication.getContext().getContentResolver().query(
			WabContentProviderInfo.CONTENT_URI_TM_TASK_TASK_TYPE,
			new String[]{"TmTaskTaskType._id"},
			"TmTaskTaskType._id < ?",
			new String[]{"0"},
			"TmTaskTaskType._id ASC LIMIT 1");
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
	
	/**
	 * The id comes from rows already stored, so each object must be inserted before setNewId is
	 * called on the next. Otherwise two objects get the same id.
	 */
	public void setNewId()
	{
		setPrimaryKeyValue(getNewIdForLocalInsertion());
	}
	
	
	/**
	 * Operations
	 */
	public ContentProviderOperation newInsertOperation()
	{
		// Inserts every column from getContentValues, including the current key as _id.
		return ContentProviderOperation.newInsert(WabContentProviderInfo.CONTENT_URI_TM_TASK_TASK_TYPE)
			.withValues(getContentValues())
			.build();
	}
	
	/**
	 * A soft delete keeps the row, marked deleted and modified, for the next sync.
	 */
	public ContentProviderOperation newSoftDeleteOperation()
	{
		// The flags are set on this object first so that getContentValues includes them. The
		// update targets the URI from getUri, so the key must be set.
		mIsDeleted = true;
		mIsModified = true;
		return ContentProviderOperation.newUpdate(getUri())
			.withValues(getContentValues())
			.build();
	}
	
}
