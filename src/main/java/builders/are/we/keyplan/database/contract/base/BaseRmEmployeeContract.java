/*
 * Fixes the RmEmployee table schema as string constants. This table links a user to an employee
 * record, and UserContract's correlated subqueries read it through user_id.
 */
package builders.are.we.keyplan.database.contract.base;

import android.provider.BaseColumns;

import builders.are.we.keyplan.database.WabSQLiteHelper;
import builders.are.we.waf.database.contract.AbstractContract;

public abstract class BaseRmEmployeeContract extends AbstractContract {
	public static final String TABLE_NAME = "RmEmployee";

	public static final String[] FULL_COLUMNS_LIST = new String[]{
			 FULL_COLUMNS._ID,
			 FULL_COLUMNS.RM_EMPLOYEE_ID,
			 FULL_COLUMNS.USER_ID,
			 FULL_COLUMNS.PM_LOCATION_ID,
			 FULL_COLUMNS.ARCHIVED_DATETIME,
			 FULL_COLUMNS.IS_MY_OBJECTS_IN_APP_VISIBLE,
	};

	public static class COLUMNS implements BaseColumns {
		public static final String RM_EMPLOYEE_ID = "rm_employee_id";
		/**
		 * UserContract matches this against User.user_id; the statement does not make it unique,
		 * and those subqueries take LIMIT 1 to get a single row.
		 */
		public static final String USER_ID = "user_id";
		/**
		 * This is the only nullable id column here, so PmLocationId in UserContract is NULL both
		 * when the employee has no location and when the user has no employee row.
		 */
		public static final String PM_LOCATION_ID = "pm_location_id";
		public static final String ARCHIVED_DATETIME = "archived_datetime";
		/**
		 * Stored as a NOT NULL INTEGER and exposed by UserContract under the alias
		 * isMyObjectsInAppVisible.
		 */
		public static final String IS_MY_OBJECTS_IN_APP_VISIBLE = "is_my_objects_in_app_visible";
	}

	public static class FULL_COLUMNS {
		public static final String _ID = TABLE_NAME + "._id";
		public static final String RM_EMPLOYEE_ID = TABLE_NAME + "." + COLUMNS.RM_EMPLOYEE_ID;
		public static final String USER_ID = TABLE_NAME + "." + COLUMNS.USER_ID;
		public static final String PM_LOCATION_ID = TABLE_NAME + "." + COLUMNS.PM_LOCATION_ID;
		public static final String ARCHIVED_DATETIME = TABLE_NAME + "." + COLUMNS.ARCHIVED_DATETIME;
		public static final String IS_MY_OBJECTS_IN_APP_VISIBLE = TABLE_NAME + "." + COLUMNS.IS_MY_OBJECTS_IN_APP_VISIBLE;
	}

	/**
	 * Column order and nullability here must stay in line with FULL_COLUMNS_LIST and COLUMNS
	 * above.
	 */
	public static final String TABLE_CREATE_STMT = ""
		+ "CREATE TABLE \"" + TABLE_NAME + "\" ("
		+ "\"" + COLUMNS._ID + "\" INTEGER PRIMARY KEY,"
		+ "\"" + COLUMNS.RM_EMPLOYEE_ID + "\" INTEGER NOT NULL,"
		+ "\"" + COLUMNS.USER_ID + "\" INTEGER NOT NULL,"
		+ "\"" + COLUMNS.PM_LOCATION_ID + "\" INTEGER DEFAULT NULL,"
		+ "\"" + COLUMNS.ARCHIVED_DATETIME + "\" TEXT DEFAULT NULL,"
		+ "\"" + COLUMNS.IS_MY_OBJECTS_IN_APP_VISIBLE + "\" INTEGER NOT NULL"
		+ ");";

	public BaseRmEmployeeContract(WabSQLiteHelper helper) {
		super(helper);
	}
}
