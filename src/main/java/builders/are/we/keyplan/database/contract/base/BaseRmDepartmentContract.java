/*
 * Fixes the RmDepartment table schema as string constants: its name, bare and qualified column
 * names, the qualified column list and the CREATE TABLE statement.
 */
package builders.are.we.keyplan.database.contract.base;

import android.provider.BaseColumns;

import builders.are.we.keyplan.database.WabSQLiteHelper;
import builders.are.we.waf.database.contract.AbstractContract;

public abstract class BaseRmDepartmentContract extends AbstractContract {
	public static final String TABLE_NAME = "RmDepartment";

	public static final String[] FULL_COLUMNS_LIST = new String[]{
		FULL_COLUMNS._ID,
		FULL_COLUMNS.RM_DEPARTMENT_ID,
		FULL_COLUMNS.NAME,
		FULL_COLUMNS.ARCHIVED_DATETIME,
	};

	public static class COLUMNS implements BaseColumns {
		public static final String RM_DEPARTMENT_ID = "rm_department_id";
		public static final String NAME = "name";
		public static final String ARCHIVED_DATETIME = "archived_datetime";
	}

	public static class FULL_COLUMNS {
		/**
		 * UserContract compares this _id, not rm_department_id, with
		 * RmEmployeeDepartment.rm_department_id when it builds DepartmentTitles.
		 */
		public static final String _ID = TABLE_NAME + "._id";
		public static final String RM_DEPARTMENT_ID = TABLE_NAME + "." + COLUMNS.RM_DEPARTMENT_ID;
		/**
		 * This is the value UserContract joins with GROUP_CONCAT into DepartmentTitles.
		 */
		public static final String NAME = TABLE_NAME + "." + COLUMNS.NAME;
		public static final String ARCHIVED_DATETIME = TABLE_NAME + "." + COLUMNS.ARCHIVED_DATETIME;
	}

	/**
	 * name is NOT NULL, so a concatenated title list never contains a NULL entry; only
	 * archived_datetime may be NULL.
	 */
	public static final String TABLE_CREATE_STMT = ""
		+ "CREATE TABLE \"" + TABLE_NAME + "\" ("
		+ "\"" + COLUMNS._ID + "\" INTEGER PRIMARY KEY,"
		+ "\"" + COLUMNS.RM_DEPARTMENT_ID + "\" INTEGER NOT NULL,"
		+ "\"" + COLUMNS.NAME + "\" TEXT NOT NULL,"
		+ "\"" + COLUMNS.ARCHIVED_DATETIME + "\" TEXT DEFAULT NULL"
		+ ");";

	public BaseRmDepartmentContract(WabSQLiteHelper helper) {
		super(helper);
	}
}
