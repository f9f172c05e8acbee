/*
 * Maps one photo row, linked to a task through tm_task_id, between a Cursor, Gson JSON and
 * ContentValues, and builds the provider operations that write it. The cursor constructors start
 * from the no-arg defaults and let fillBy overwrite them. getContentValues is the reverse mapping
 * that every write operation uses. The write helpers set the is_new, is_modified or is_deleted
 * flag on the object before building values, so the flag reaches the provider with the row. Rows
 * created locally get negative ids from getNewIdForLocalInsertion, which keeps them below any
 * non-negative id.
 */
package builders.are.we.keyplan.model.base;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import builders.are.we.keyplan.GsonBuilder;
import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.model.AbstractModel;
import builders.are.we.keyplan.model.TmPhoto;
import builders.are.we.keyplan.model.TmTask;
import builders.are.we.waf.database.query.WhereConstraints;
import builders.are.we.waf.libraries.utils.DateTimeUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public abstract class BaseTmPhoto extends AbstractModel
{
	/**
	 * Defaults apply to objects built without a cursor. With Gson they hold only if Gson can call
	 * this constructor and the JSON leaves the fields out.
	 */
	public BaseTmPhoto()
	{
		mIsModified = false;
		mIsNew = false;
		mIsDeleted = false;
		
		mUrl = "";
	}
	
	/**
	 * Constructors
	 */
	public BaseTmPhoto(Cursor c)
	{
		this(c, "");
	}
	
	/**
	 * colPrefix is put in front of every column name read, so a prefix of "p_" reads
	 * "p_tm_photo_id" and so on. The constructors pass "" for plain queries.
	 */
	public BaseTmPhoto(Cursor c, String colPrefix)
	{
		this();
		fillBy(c, colPrefix);
	}
	
	
	/**
	 * Attributes
	 */
	@SerializedName("tm_photo_id")
	protected Integer mTmPhotoId;

	@SerializedName("tm_task_id")
	protected Integer mTmTaskId;

	/**
	 * This is a cached copy of the linked task. It is transient, so Gson neither writes nor reads
	 * it, and it is kept in step with mTmTaskId by getTmTask and setTmTask.
	 */
	protected transient TmTask mTmTask = null;

	@SerializedName("created_datetime")
	protected Date mCreatedDatetime;

	@SerializedName("is_modified")
	protected Boolean mIsModified;

	@SerializedName("is_new")
	protected Boolean mIsNew;

	@SerializedName("is_deleted")
	protected Boolean mIsDeleted;

	@SerializedName("url")
	protected String mUrl;

	
	/**
	 * Get methods
	 */
	public Integer getTmPhotoId()
	{
		return mTmPhotoId;
	}

	public void setTmPhotoId(Integer tmPhotoId)
	{
		mTmPhotoId = tmPhotoId;
	}
	@Override
	public Integer getPrimaryKeyValue()
	{
		return mTmPhotoId;
	}
	public void setPrimaryKeyValue(Integer primaryKeyValue)
	{
		mTmPhotoId = primaryKeyValue;
	}
	
	public TmTask getTmTask()
	{
		// The cache is reloaded whenever its key no longer matches the id. For example, after
		// setTmTaskId(5) a cached task with key 3 is replaced by a lookup of 5.
		if(mTmTask == null || !Objects.equals(mTmTask.getPrimaryKeyValue(), getTmTaskId()))
		{
			if(getTmTaskId() == null)
			{
				// A null task id clears the cache instead of querying.
				mTmTask = null;
			}
			else
			{
				mTmTask = TmTask.getById(WabApplication.getContext(), getTmTaskId());
			}
		}
		return mTmTask;
	}

	public void setTmTask(TmTask tmTask)
	{
		mTmTask = tmTask;
		// Setting the object also sets the id, so the next getTmTask keeps this instance instead
		// of reloading it.
		setTmTaskId((tmTask != null) ? tmTask.getPrimaryKeyValue() : null);
	}

	public Integer getTmTaskId()
	{
		return mTmTaskId;
	}

	public void setTmTaskId(Integer tmTaskId)
	{
		mTmTaskId = tmTaskId;
	}

	public Date getCreatedDatetime()
	{
		return mCreatedDatetime;
	}

	public void setCreatedDatetime(Date createdDatetime)
	{
		mCreatedDatetime = createdDatetime;
	}

	public Boolean getIsModified()
	{
		return mIsModified;
	}

	public void setIsModified(Boolean isModified)
	{
		mIsModified = isModified;
	}

	public Boolean getIsNew()
	{
		return mIsNew;
	}

	public void setIsNew(Boolean isNew)
	{
		mIsNew = isNew;
	}

	public Boolean getIsDeleted()
	{
		return mIsDeleted;
	}

	public void setIsDeleted(Boolean isDeleted)
	{
		mIsDeleted = isDeleted;
	}

	public String getUrl()
	{
		return mUrl;
	}

	public void setUrl(String url)
	{
		mUrl = url;
	}

	
	/**
	 * fillBy (populate object by cursor)
	 */
	protected void fillBy(Cursor c, String colPrefix)
	{
		setTmPhotoId((c.isNull(c.getColumnIndex(colPrefix + "tm_photo_id")) ? null : c.getInt(c.getColumnIndex(colPrefix + "tm_photo_id"))));
		setTmTaskId((c.isNull(c.getColumnIndex(colPrefix + "tm_task_id")) ? null : c.getInt(c.getColumnIndex(colPrefix + "tm_task_id"))));
		try
		{
			// If the date cannot be parsed, the error is reported and the date keeps its earlier
			// value, which is null for a new object.
			setCreatedDatetime(DateTimeUtils.getDateTimeFromDateGMT(c.getString(c.getColumnIndex(colPrefix + "created_datetime"))));
		}
		catch (ParseException e)
		{
			WabApplication.captureException(e);
		}
		// Boolean columns are stored as integers: 1 gives true, any other number gives false, and
		// SQL NULL gives null.
		setIsModified(c.isNull(c.getColumnIndex(colPrefix + "is_modified")) ? null : c.getInt(c.getColumnIndex(colPrefix + "is_modified")) == 1);
		setIsNew(c.isNull(c.getColumnIndex(colPrefix + "is_new")) ? null : c.getInt(c.getColumnIndex(colPrefix + "is_new")) == 1);
		setIsDeleted(c.isNull(c.getColumnIndex(colPrefix + "is_deleted")) ? null : c.getInt(c.getColumnIndex(colPrefix + "is_deleted")) == 1);
		setUrl(c.getString(c.getColumnIndex(colPrefix + "url")));
	}
	
	
	/**
	 * getContentValues
	 */
	@Override
	public ContentValues getContentValues()
	{
		ContentValues values = new ContentValues();
		// The key is written both as _id and as tm_photo_id, so both columns carry the same value.
		values.put("_id", getTmPhotoId());
		values.put("tm_photo_id", getTmPhotoId());
		values.put("tm_task_id", getTmTaskId());
		values.put("created_datetime", DateTimeUtils.getDateGMTStringFromDate(getCreatedDatetime()));
		// A null flag is written as 0, so reading the row back yields false rather than null.
		values.put("is_modified", getIsModified() != null && getIsModified() ? 1 : 0);
		values.put("is_new", getIsNew() != null && getIsNew() ? 1 : 0);
		values.put("is_deleted", getIsDeleted() != null && getIsDeleted() ? 1 : 0);
		String url = getUrl();
		if(url == null)
		{
			values.putNull("url");
		}
		else
		{
			values.put("url", url);
		}
		return values;
	}
	
	
	/**
	 * Read (cRud)
	 */
	public static TmPhoto getById(Context context, int tmPhotoId)
	{
		TmPhoto tmPhoto = null;
		// Queries the single-row URI; the result is null when the cursor is null or empty, and the
		// cursor is always closed here.
		Cursor cursor = context.getContentResolver().query(
			Uri.parse(WabContentProviderInfo.CONTENT_URI_TM_PHOTO + "/" + String.valueOf(tmPhotoId)),
			null, null, null, null);
		if(cursor != null)
		{
			if(cursor.moveToFirst())
			{
				tmPhoto = new TmPhoto(cursor);
			}
			cursor.close();
		}
		return tmPhoto;
	}

	public static ArrayList<TmPhoto> createMany(Cursor cursor, boolean closeCursor)
	{
		ArrayList<TmPhoto> tmPhotos = new ArrayList<TmPhoto>();
		if(cursor != null)
		{
			// Builds one TmPhoto per row, starting at the first row. A null or empty cursor gives
			// an empty list, never null.
			if(cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				do
				{
					tmPhotos.add(new TmPhoto(cursor));
				}
				while (cursor.moveToNext());
			}
			// The caller decides ownership: with false the cursor stays open and its position is
			// left after the last row.
			if(closeCursor)
			{
				cursor.close();
			}
		}
		return tmPhotos;
	}

	public static ArrayList<TmPhoto> createMany(String tmPhotosJson)
	{
		// A TypeToken carries the generic list type, which Gson cannot read from a plain class
		// literal.
		return GsonBuilder.getGson().fromJson(tmPhotosJson, new TypeToken<ArrayList<TmPhoto>>() {}.getType());
	}	

	public static ArrayList<TmPhoto> createMany(Cursor cursor)
	{
		return createMany(cursor, true);
	}

	
	public static TmPhoto createOneByCursor(Cursor cursor, boolean closeCursor)
	{
		TmPhoto tmPhoto = null;
		// Only the first row is read; any further rows are ignored.
		if (cursor != null && cursor.moveToFirst())
		{
			try
			{
				tmPhoto = new TmPhoto(cursor);
			}
			catch (Exception e)
			{
				// A row that fails to convert is reported and yields null instead of throwing.
				WabApplication.captureException(e);
			}
		}
		// The cursor is closed on request even when it was empty or conversion failed.
		if (cursor != null && closeCursor)
		{
			cursor.close();
		}
		return tmPhoto;
	}

	/**
	 * Uri helpers
	 */
	@Override
	public Uri getUri()
	{
		return getBaseOrSingleUri(getPrimaryKeyValue());
	}

	public static Uri getSingleUri(int tmPhotoId)
	{
		return getBaseOrSingleUri(tmPhotoId);
	}

	public static Uri getBaseUri()
	{
		return getBaseOrSingleUri(null);
	}

	private static Uri getBaseOrSingleUri(Integer tmPhotoId)
	{
		// A null id gives the collection URI, otherwise the id is appended, so 12 gives base +
		// "/12". getSingleUri takes an int and therefore never returns the base URI.
		return (tmPhotoId == null) ? WabContentProviderInfo.CONTENT_URI_TM_PHOTO : ContentUris.withAppendedId(WabContentProviderInfo.CONTENT_URI_TM_PHOTO, tmPhotoId);
	}

	
	/**
	 * Static helpers
	 */
	public static boolean doesExistsByWhere(WhereConstraints whereconstraints)
	{
		boolean doesExists = false;
		
		// "LIMIT 1" is attached to the sort clause so that at most one row is fetched; only
		// whether a row exists matters.
		Cursor c = WabApplication.getContext().getContentResolver().query(getBaseUri(), null, whereconstraints.build(), null, "TmPhoto._id ASC LIMIT 1");
		if(c != null)
		{
			if(c.getCount() > 0)
			{
				doesExists = true;
			}
			c.close();
		}
		return doesExists;
	}
	
	protected static int getNewIdForLocalInsertion()
	{
		// lowest negative _id minus one, or -1 when there are no local rows yet
		int newId = -1;
		// Sorting ascending over negative ids puts the smallest first. With local ids -1 and -3
		// the query returns -3, and the method returns -4.
		Cursor c = WabApplication.getContext().getContentResolver().query(
			getBaseUri(), 
			new String[]{"TmPhoto._id"}, 
			"/* NEW_ID_FOR_LOCAL_INSERTION */TmPhoto._id < 0", 
			null, 
			"TmPhoto._id ASC LIMIT 1");
		if(c != null)
		{
			if(c.getCount() > 0)
			{
				c.moveToFirst();
				newId = c.getInt(c.getColumnIndex("_id"));
				if(newId < 0)
				{
					newId--;
				}
			}
			c.close();
		}
		return newId;
	}
	
	public void setNewId()
	{
		setPrimaryKeyValue(getNewIdForLocalInsertion());
	}
	
	
	/**
	 * Wraps one operation in a one-element batch for the application's authority; RemoteException
	 * and OperationApplicationException reach the caller.
	 */
	protected static void performSingleOperation(ContentProviderOperation operation) throws RemoteException, OperationApplicationException
	{
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		operations.add(operation);
		WabApplication.getContext().getContentResolver().applyBatch(WabApplication.getContentProviderAuthority(), operations);
	}
		
	public ContentProviderOperation newInsertOperation()
	{
		// An existing key is kept; only a null key gets a new negative local id.
		if(getPrimaryKeyValue() == null)
		{
			setNewId();
		}
		// The flag must be set before getContentValues runs, or the inserted row would carry
		// is_new = 0.
		setIsNew(true);
		return ContentProviderOperation.newInsert(getBaseUri())
			.withValues(getContentValues())
			.build();
	}
	
	public void insert() throws RemoteException, OperationApplicationException
	{
		performSingleOperation(newInsertOperation());
	}
	
	public ContentProviderOperation newUpdateOperation()
	{
		// Marks the object modified before building values, so every update, including a soft
		// delete, writes is_modified = 1.
		setIsModified(true);
		return ContentProviderOperation.newUpdate(getUri())
			.withValues(getContentValues())
			.build();
	}
	
	public void update() throws RemoteException, OperationApplicationException
	{
		performSingleOperation(newUpdateOperation());
	}
	
	public ContentProviderOperation newSoftDeleteOperation()
	{
		// A soft delete is an update that also sets is_deleted, so the row stays in the table with
		// both flags set.
		setIsDeleted(true);
		return newUpdateOperation();
	}
	
	public ContentProviderOperation newDeleteOperation()
	{
		// Unlike delete(), this removes the row outright and writes no flags.
		return ContentProviderOperation.newDelete(getUri()).build();
	}
	
	public void delete() throws RemoteException, OperationApplicationException
	{
		// delete() performs the soft delete, so the row is kept and only flagged.
		performSingleOperation(newSoftDeleteOperation());
	}
	
}
