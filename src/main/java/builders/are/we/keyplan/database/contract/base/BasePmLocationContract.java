/*
 * Fixes the PmLocation table schema as string constants: its name, bare and qualified column
 * names, the full qualified column list and the CREATE TABLE statement.
 */
package builders.are.we.keyplan.database.contract.base;

import android.provider.BaseColumns;

import builders.are.we.keyplan.database.WabSQLiteHelper;
import builders.are.we.waf.database.contract.AbstractContract;

public abstract class BasePmLocationContract extends AbstractContract {
	public static final String TABLE_NAME = "PmLocation";

	public static final String[] FULL_COLUMNS_LIST = new String[]{
			 FULL_COLUMNS._ID,
			 FULL_COLUMNS.PM_LOCATION_ID,
			 FULL_COLUMNS.NAME,
			 FULL_COLUMNS.ARCHIVED_DATETIME,
	};

	public static class COLUMNS implements BaseColumns {
		public static final String PM_LOCATION_ID = "pm_location_id";
		public static final String NAME = "name";
		public static final String ARCHIVED_DATETIME = "archived_datetime";
	}

	public static class FULL_COLUMNS {
		public static final String _ID = TABLE_NAME + "._id";
		/**
		 * UserContract concatenates the values of this qualified column into its AllPmLocationIds
		 * column.
		 */
		public static final String PM_LOCATION_ID = TABLE_NAME + "." + COLUMNS.PM_LOCATION_ID;
		public static final String NAME = TABLE_NAME + "." + COLUMNS.NAME;
		public static final String ARCHIVED_DATETIME = TABLE_NAME + "." + COLUMNS.ARCHIVED_DATETIME;
	}

	/**
	 * archived_datetime is the only nullable column; pm_location_id and name are NOT NULL with no
	 * default, so every insert must supply them.
	 */
	public static final String TABLE_CREATE_STMT = ""
		+ "CREATE TABLE \"" + TABLE_NAME + "\" ("
		+ "\"" + COLUMNS._ID + "\" INTEGER PRIMARY KEY,"
		+ "\"" + COLUMNS.PM_LOCATION_ID + "\" INTEGER NOT NULL,"
		+ "\"" + COLUMNS.NAME + "\" TEXT NOT NULL,"
		+ "\"" + COLUMNS.ARCHIVED_DATETIME + "\" TEXT DEFAULT NULL"
		+ ");";

	public BasePmLocationContract(WabSQLiteHelper helper) {
		super(helper);
	}
}
