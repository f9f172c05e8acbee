/*
 * Converts an employee-to-department link record between a database cursor, ContentValues, Gson
 * JSON and its content-provider URI, as the abstract base for RmEmployeeDepartment. Each link
 * carries its own key, an employee id, a department id, a manager flag and an archive date. fillBy
 * reads these columns and getContentValues writes them back in the same shape. The employee and
 * department objects are fetched on demand through their own getById calls and cached against the
 * stored ids. Static helpers turn provider queries and cursors into RmEmployeeDepartment lists or
 * single objects.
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
import builders.are.we.keyplan.model.RmDepartment;
import builders.are.we.keyplan.model.RmEmployee;
import builders.are.we.keyplan.model.RmEmployeeDepartment;
import builders.are.we.waf.database.query.WhereConstraints;
import builders.are.we.waf.libraries.utils.DateTimeUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public abstract class BaseRmEmployeeDepartment extends AbstractModel {

	@SerializedName("rm_employee_department_id")
	protected Integer mRmEmployeeDepartmentId;

	@SerializedName("rm_employee_id")
	protected Integer mRmEmployeeId;
	/**
	 * Transient cache of the employee for mRmEmployeeId. Gson skips it, so JSON holds only the id
	 * and the object is loaded by getRmEmployee.
	 */
	protected transient RmEmployee mRmEmployee = null;

	@SerializedName("rm_department_id")
	protected Integer mRmDepartmentId;
	protected transient RmDepartment mRmDepartment = null;

	@SerializedName("is_manager")
	protected Boolean mIsManager;

	@SerializedName("archived_datetime")
	protected Date mArchivedDatetime;

	// Constructors ----------------------------------------------------------------------------

	public BaseRmEmployeeDepartment() {

	}

	public BaseRmEmployeeDepartment(Cursor cursor) {
		this(cursor, "");
	}

	/**
	 * modelname is put in front of each column name, which lets the columns be read from a row
	 * whose names carry a prefix. The one-argument constructor uses "" for bare names.
	 */
	public BaseRmEmployeeDepartment(Cursor cursor, String modelname) {
		this();
		this.fillBy(cursor, modelname);
	}

	// Getters & setters -----------------------------------------------------------------------

	public Integer getRmEmployeeDepartmentId() {
		return mRmEmployeeDepartmentId;
	}
	public void setRmEmployeeDepartmentId(Integer rmEmployeeDepartmentId) {
		mRmEmployeeDepartmentId = rmEmployeeDepartmentId;
	}
	@Override
	public Integer getPrimaryKeyValue() {
		return mRmEmployeeDepartmentId;
	}
	public void setPrimaryKeyValue(Integer id) {
		this.setRmEmployeeDepartmentId(id);
	}

	public RmEmployee getRmEmployee() {
		// The lookup is repeated only when nothing is cached or the cached key differs from the
		// stored id. Say employee 3 was cached and the id is then set to 9: the next call queries
		// employee 9 once and caches it.
		if (mRmEmployee == null || !Objects.equals(mRmEmployee.getPrimaryKeyValue(), this.getRmEmployeeId())) {
			if (this.getRmEmployeeId() == null) {
				mRmEmployee = null;
			}
			else {
				mRmEmployee = RmEmployee.getById(WabApplication.getContext(), this.getRmEmployeeId());
			}
		}
		return mRmEmployee;
	}
	public void setRmEmployee(RmEmployee newRmEmployee) {
		mRmEmployee = newRmEmployee;
		// The id is taken from the object, so a null employee clears the id too and the getter
		// then returns null without a query.
		this.setRmEmployeeId(mRmEmployee != null ? mRmEmployee.getPrimaryKeyValue() : null);
	}

	public Integer getRmEmployeeId() {
		return mRmEmployeeId;
	}
	public void setRmEmployeeId(Integer rmEmployeeId) {
		mRmEmployeeId = rmEmployeeId;
	}

	public RmDepartment getRmDepartment() {
		// The department cache follows the same rule as the employee one. A null id clears it and
		// skips the provider query.
		if (mRmDepartment == null || !Objects.equals(mRmDepartment.getPrimaryKeyValue(), this.getRmDepartmentId())) {
			if (this.getRmDepartmentId() == null) {
				mRmDepartment = null;
			}
			else {
				mRmDepartment = RmDepartment.getById(WabApplication.getContext(), this.getRmDepartmentId());
			}
		}
		return mRmDepartment;
	}
	public void setRmDepartment(RmDepartment newRmDepartment) {
		mRmDepartment = newRmDepartment;
		this.setRmDepartmentId(mRmDepartment != null ? mRmDepartment.getPrimaryKeyValue() : null);
	}

	public Integer getRmDepartmentId() {
		return mRmDepartmentId;
	}
	public void setRmDepartmentId(Integer rmDepartmentId) {
		mRmDepartmentId = rmDepartmentId;
	}

	public Boolean getIsManager() {
		return mIsManager;
	}
	public void setIsManager(Boolean isManager) {
		mIsManager = isManager;
	}

	public Date getArchivedDatetime() {
		return mArchivedDatetime;
	}
	public void setArchivedDatetime(Date archivedDatetime) {
		mArchivedDatetime = archivedDatetime;
	}

	// Base CRUD implementations ---------------------------------------------------------------

	protected void fillBy(Cursor cursor, String modelname) {
		// Every integer column is checked with isNull first, because getInt on a null column would
		// give 0 rather than null.
		this.setRmEmployeeDepartmentId(cursor.isNull(cursor.getColumnIndex(modelname + "rm_employee_department_id")) ? null : cursor.getInt(cursor.getColumnIndex(modelname + "rm_employee_department_id")));

		this.setRmEmployeeId(cursor.isNull(cursor.getColumnIndex(modelname + "rm_employee_id")) ? null : cursor.getInt(cursor.getColumnIndex(modelname + "rm_employee_id")));

		this.setRmDepartmentId(cursor.isNull(cursor.getColumnIndex(modelname + "rm_department_id")) ? null : cursor.getInt(cursor.getColumnIndex(modelname + "rm_department_id")));

		// The manager flag is true only when the column holds exactly 1. A null column leaves it
		// null.
		this.setIsManager(cursor.isNull(cursor.getColumnIndex(modelname + "is_manager")) ? null : cursor.getInt(cursor.getColumnIndex(modelname + "is_manager")) == 1);

		try {
			// A date string that does not parse is reported to captureException instead of failing
			// the whole row, and the field keeps its previous value.
			this.setArchivedDatetime(DateTimeUtils.getDateTimeFromDateGMT(cursor.getString(cursor.getColumnIndex(modelname + "archived_datetime"))));
		} catch (ParseException e) {
			WabApplication.captureException(e);
		}

	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();

		// The link's key is written under both _id and rm_employee_department_id so the two
		// columns cannot drift apart.
		values.put(BaseColumns._ID, this.getRmEmployeeDepartmentId());
		values.put("rm_employee_department_id", this.getRmEmployeeDepartmentId());

		values.put("rm_employee_id", this.getRmEmployeeId());

		values.put("rm_department_id", this.getRmDepartmentId());

		// A null manager flag is saved as 0, so after a round trip through the database it reads
		// as false.
		values.put("is_manager", this.getIsManager() != null && this.getIsManager() ? 1 : 0);

		// The date is turned into a GMT string. A null result is written as an explicit SQL null.
		String dateStringArchivedDatetime = DateTimeUtils.getDateGMTStringFromDate(this.getArchivedDatetime());
		if (dateStringArchivedDatetime == null) {
			values.putNull("archived_datetime");
		}
		else {
			values.put("archived_datetime", dateStringArchivedDatetime);
		}

		return values;
	}

	public static RmEmployeeDepartment getById(Context context, int id) {
		// The id is joined to the table URI as a path segment. No match or a null cursor gives
		// null, and any cursor that was opened is closed before returning.
		Cursor c = context.getContentResolver().query(Uri.parse(WabContentProviderInfo.CONTENT_URI_RM_EMPLOYEE_DEPARTMENT + "/" + String.valueOf(id)), null, null, null, null);

		RmEmployeeDepartment result = null;
		if (c != null) {
			if (c.moveToFirst()) {
				result = new RmEmployeeDepartment(c);
			}
			c.close();
		}
		return result;
	}

	public static ArrayList<RmEmployeeDepartment> createMany(Cursor cursor, boolean closeCursor) {
		ArrayList<RmEmployeeDepartment> modelObjects = new ArrayList<RmEmployeeDepartment>();
		if (cursor != null) {
			// getCount guards the do-while, because otherwise the loop would build an object from
			// an empty cursor. Three rows give three objects in cursor order.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					modelObjects.add(new RmEmployeeDepartment(cursor));
				} while(cursor.moveToNext());
			}
			if (closeCursor) {
				cursor.close();
			}
		}
		return modelObjects;
	}

	public static ArrayList<RmEmployeeDepartment> createMany(String json) {
		return GsonBuilder.getGson().fromJson(json, new TypeToken<ArrayList<RmEmployeeDepartment>>(){}.getType());
	}

	public static ArrayList<RmEmployeeDepartment> createMany(Cursor cursor) {
		return createMany(cursor, true);
	}

	/**
	 * Only the first row is used. A failure while building it is reported instead of thrown, and
	 * the caller then gets null.
	 */
	public static RmEmployeeDepartment createOneByCursor(Cursor cursor, boolean closeCursor) {
		RmEmployeeDepartment result = null;
		if (cursor != null && cursor.moveToFirst()) {
			try {
				result = new RmEmployeeDepartment(cursor);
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

	/**
	 * The single-row form appends the id with ContentUris. For id 40 the result is the table URI
	 * with "/40" on the end.
	 */
	private static Uri getBaseOrSingleUri(Integer id) {
		Uri result = WabContentProviderInfo.CONTENT_URI_RM_EMPLOYEE_DEPARTMENT;
		if (id != null) {
			result = ContentUris.withAppendedId(result, id);
		}
		return result;
	}

	// Checks whether at least one row matches the given constraints.

	public static boolean doesExistsByWhere(WhereConstraints whereConstraints) {
		boolean result = false;

		// The "LIMIT 1" appended to the order clause means the check needs to load at most one
		// row. A null cursor counts as no match.
		Cursor cursor = WabApplication.getContext().getContentResolver().query(getBaseUri(), null, whereConstraints.build(), null, "RmEmployeeDepartment._id ASC LIMIT 1");

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				result = true;
			}

			cursor.close();
		}
		return result;
	}

}
