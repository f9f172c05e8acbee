/*
 * Maps one employee record between a database cursor, Android ContentValues, Gson JSON and the
 * employee content-provider URI, as the abstract base that RmEmployee builds on. A cursor
 * constructor fills every column through fillBy, and getContentValues writes the same columns back
 * out, with booleans as 1 or 0 and dates as GMT strings. The linked user and location are held as
 * ids plus transient caches that the getters load lazily by id. The static helpers query the
 * provider or walk a cursor and build RmEmployee objects one row at a time.
 */
package builders.are.we.keyplan.model.base;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import builders.are.we.keyplan.GsonBuilder;
import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.model.AbstractModel;
import builders.are.we.keyplan.model.PmLocation;
import builders.are.we.keyplan.model.RmEmployee;
import builders.are.we.keyplan.model.User;
import builders.are.we.waf.database.query.WhereConstraints;
import builders.are.we.waf.libraries.utils.DateTimeUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public abstract class BaseRmEmployee extends AbstractModel {

	@SerializedName("rm_employee_id")
	protected Integer mRmEmployeeId;

	@SerializedName("user_id")
	protected Integer mUserId;
	/**
	 * Cache for the user matching mUserId. It is transient, so Gson leaves it out and JSON carries
	 * only user_id.
	 */
	protected transient User mUser = null;

	@SerializedName("pm_location_id")
	protected Integer mPmLocationId;
	protected transient PmLocation mPmLocation = null;

	@SerializedName("archived_datetime")
	protected Date mArchivedDatetime;

	@SerializedName("is_my_objects_in_app_visible")
	protected Boolean mIsMyObjectsInAppVisible;

	// Constructors ----------------------------------------------------------------------------

	public BaseRmEmployee() {

	}

	public BaseRmEmployee(Cursor cursor) {
		this(cursor, "");
	}

	/**
	 * The prefix is put in front of every column name, so a prefix of "emp_" reads "emp_user_id".
	 * The plain cursor constructor passes "" to read bare names.
	 */
	public BaseRmEmployee(Cursor cursor, String modelname) {
		this();
		this.fillBy(cursor, modelname);
	}

	// Getters & setters -----------------------------------------------------------------------

	public Integer getRmEmployeeId() {
		return mRmEmployeeId;
	}
	public void setRmEmployeeId(Integer rmEmployeeId) {
		mRmEmployeeId = rmEmployeeId;
	}
	@Override
	public Integer getPrimaryKeyValue() {
		return mRmEmployeeId;
	}
	public void setPrimaryKeyValue(Integer id) {
		this.setRmEmployeeId(id);
	}

	public User getUser() {
		// The cache is reloaded whenever its key no longer matches mUserId. For example, after
		// user 5 was cached, setUserId(7) makes the next call fetch user 7, and setUserId(null)
		// makes it return null without a query.
		if (mUser == null || !Objects.equals(mUser.getPrimaryKeyValue(), this.getUserId())) {
			if (this.getUserId() == null) {
				mUser = null;
			}
			else {
				mUser = User.getById(WabApplication.getContext(), this.getUserId());
			}
		}
		return mUser;
	}
	public void setUser(User newUser) {
		// The object and the id are set together so that getUser does not throw away the given
		// object on its next call.
		mUser = newUser;
		this.setUserId(mUser != null ? mUser.getPrimaryKeyValue() : null);
	}

	public Integer getUserId() {
		return mUserId;
	}
	public void setUserId(Integer userId) {
		mUserId = userId;
	}

	public PmLocation getPmLocation() {
		if (mPmLocation == null || !Objects.equals(mPmLocation.getPrimaryKeyValue(), this.getPmLocationId())) {
			if (this.getPmLocationId() == null) {
				mPmLocation = null;
			}
			else {
				mPmLocation = PmLocation.getById(WabApplication.getContext(), this.getPmLocationId());
			}
		}
		return mPmLocation;
	}
	public void setPmLocation(PmLocation newPmLocation) {
		mPmLocation = newPmLocation;
		this.setPmLocationId(mPmLocation != null ? mPmLocation.getPrimaryKeyValue() : null);
	}

	public Integer getPmLocationId() {
		return mPmLocationId;
	}
	public void setPmLocationId(Integer pmLocationId) {
		mPmLocationId = pmLocationId;
	}

	public Date getArchivedDatetime() {
		return mArchivedDatetime;
	}
	public void setArchivedDatetime(Date archivedDatetime) {
		mArchivedDatetime = archivedDatetime;
	}

	public Boolean getIsMyObjectsInAppVisible() {
		return mIsMyObjectsInAppVisible;
	}
	public void setIsMyObjectsInAppVisible(Boolean isMyObjectsInAppVisible) {
		mIsMyObjectsInAppVisible = isMyObjectsInAppVisible;
	}

	// Base CRUD implementations ---------------------------------------------------------------

	protected void fillBy(Cursor cursor, String modelname) {
		// A null column stays null in the field instead of becoming 0, which is what getInt alone
		// would give.
		this.setRmEmployeeId(cursor.isNull(cursor.getColumnIndex(modelname + "rm_employee_id")) ? null : cursor.getInt(cursor.getColumnIndex(modelname + "rm_employee_id")));

		this.setUserId(cursor.isNull(cursor.getColumnIndex(modelname + "user_id")) ? null : cursor.getInt(cursor.getColumnIndex(modelname + "user_id")));

		this.setPmLocationId(cursor.isNull(cursor.getColumnIndex(modelname + "pm_location_id")) ? null : cursor.getInt(cursor.getColumnIndex(modelname + "pm_location_id")));

		try {
			// If the date fails to parse, the error is reported and the field keeps its earlier
			// value, which is null on a freshly built object.
			this.setArchivedDatetime(DateTimeUtils.getDateTimeFromDateGMT(cursor.getString(cursor.getColumnIndex(modelname + "archived_datetime"))));
		} catch (ParseException e) {
			WabApplication.captureException(e);
		}

		// Only a stored 1 reads as true. Any other non-null integer reads as false.
		this.setIsMyObjectsInAppVisible(cursor.isNull(cursor.getColumnIndex(modelname + "is_my_objects_in_app_visible")) ? null : cursor.getInt(cursor.getColumnIndex(modelname + "is_my_objects_in_app_visible")) == 1);

	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();

		// The key goes into both _id and rm_employee_id, so the provider's id column and the
		// model's own key stay equal.
		values.put(BaseColumns._ID, this.getRmEmployeeId());
		values.put("rm_employee_id", this.getRmEmployeeId());

		values.put("user_id", this.getUserId());

		Integer pmLocationId = this.getPmLocationId();
		if (pmLocationId == null) {
			values.putNull("pm_location_id");
		}
		else {
			values.put("pm_location_id", pmLocationId);
		}

		String dateStringArchivedDatetime = DateTimeUtils.getDateGMTStringFromDate(this.getArchivedDatetime());
		if (dateStringArchivedDatetime == null) {
			values.putNull("archived_datetime");
		}
		else {
			values.put("archived_datetime", dateStringArchivedDatetime);
		}

		// A null flag is written as 0. It therefore comes back from fillBy as false, not null.
		values.put("is_my_objects_in_app_visible", this.getIsMyObjectsInAppVisible() != null && this.getIsMyObjectsInAppVisible() ? 1 : 0);

		return values;
	}

	public static RmEmployee getById(Context context, int id) {
		// The row id is appended to the table URI as "/id". The first row, if there is one,
		// becomes the result, and the cursor is always closed here.
		Cursor c = context.getContentResolver().query(Uri.parse(WabContentProviderInfo.CONTENT_URI_RM_EMPLOYEE + "/" + String.valueOf(id)), null, null, null, null);

		RmEmployee result = null;
		if (c != null) {
			if (c.moveToFirst()) {
				result = new RmEmployee(c);
			}
			c.close();
		}
		return result;
	}

	public static ArrayList<RmEmployee> createMany(Cursor cursor, boolean closeCursor) {
		ArrayList<RmEmployee> modelObjects = new ArrayList<RmEmployee>();
		if (cursor != null) {
			// Reading starts from the first row whatever the cursor's position was. An empty or
			// null cursor gives an empty list, never null.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					modelObjects.add(new RmEmployee(cursor));
				} while(cursor.moveToNext());
			}
			if (closeCursor) {
				cursor.close();
			}
		}
		return modelObjects;
	}

	public static ArrayList<RmEmployee> createMany(String json) {
		// Gson fills only the annotated columns, so the transient user and location caches start
		// empty and load on first get.
		return GsonBuilder.getGson().fromJson(json, new TypeToken<ArrayList<RmEmployee>>(){}.getType());
	}

	public static ArrayList<RmEmployee> createMany(Cursor cursor) {
		return createMany(cursor, true);
	}

	public static RmEmployee createOneByCursor(Cursor cursor, boolean closeCursor) {
		RmEmployee result = null;
		// A row that throws while being built is reported and gives null. The cursor is still
		// closed afterwards when closeCursor is true.
		if (cursor != null && cursor.moveToFirst()) {
			try {
				result = new RmEmployee(cursor);
			}
			catch(Exception e) {
				// do not crash if the row isn't valid, but report it
				WabApplication.captureException(e);
			}
		}
		if (cursor != null && closeCursor) {
			cursor.close();
		}
		return result;
	}

	@Override
	public Uri getUri() {
		return getBaseOrSingleUri(this.getPrimaryKeyValue());
	}

	public static Uri getSingleUri(int id) {
		return getBaseOrSingleUri(id);
	}

	public static Uri getBaseUri() {
		return getBaseOrSingleUri(null);
	}

	private static Uri getBaseOrSingleUri(Integer id) {
		Uri result = WabContentProviderInfo.CONTENT_URI_RM_EMPLOYEE;
		if (id != null) {
			// With id 12 this gives the table URI plus "/12". A null id, as with an unsaved object
			// in getUri, gives the bare table URI.
			result = ContentUris.withAppendedId(result, id);
		}
		return result;
	}

	// Checks whether at least one row matches the given constraints.

	public static boolean doesExistsByWhere(WhereConstraints whereConstraints) {
		boolean result = false;

		// LIMIT 1 rides in the sort-order argument, so answering needs at most one row, ordered by
		// _id.
		Cursor cursor = WabApplication.getContext().getContentResolver().query(getBaseUri(), null, whereConstraints.build(), null, "RmEmployee._id ASC LIMIT 1");

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				result = true;
			}

			cursor.close();
		}
		return result;
	}

}
