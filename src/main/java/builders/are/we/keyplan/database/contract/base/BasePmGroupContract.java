/*
 * Fixes the PmGroup table schema as string constants: bare column names in COLUMNS,
 * table-qualified names in FULL_COLUMNS, the list of every qualified column, and the CREATE TABLE
 * text. All of these are compile-time constants, so FULL_COLUMNS_LIST can refer to FULL_COLUMNS
 * before it is declared.
 */
package builders.are.we.keyplan.database.contract.base;

import android.provider.BaseColumns;

import builders.are.we.keyplan.database.WabSQLiteHelper;
import builders.are.we.waf.database.contract.AbstractContract;

public abstract class BasePmGroupContract extends AbstractContract {
	public static final String TABLE_NAME = "PmGroup";

	/**
	 * The order matches the CREATE TABLE statement; a new column must be added to COLUMNS,
	 * FULL_COLUMNS, this list and the statement together.
	 */
	public static final String[] FULL_COLUMNS_LIST = new String[]{
		 FULL_COLUMNS._ID,
		 FULL_COLUMNS.PM_BUNGALOW_GROUP_ID,
		 FULL_COLUMNS.NAME,
		 FULL_COLUMNS.IS_CLEANABLE,
		 FULL_COLUMNS.IS_RENTABLE,
		 FULL_COLUMNS.ARCHIVED_DATETIME,
	};

	/**
	 * Implementing BaseColumns supplies _ID as "_id", which FULL_COLUMNS._ID repeats literally.
	 */
	public static class COLUMNS implements BaseColumns {
		public static final String PM_BUNGALOW_GROUP_ID = "pm_bungalow_group_id";
		public static final String NAME = "name";
		/**
		 * The is_ flags are NOT NULL INTEGER columns, since SQLite has no boolean type.
		 */
		public static final String IS_CLEANABLE = "is_cleanable";
		public static final String IS_RENTABLE = "is_rentable";
		public static final String ARCHIVED_DATETIME = "archived_datetime";
	}

	public static class FULL_COLUMNS {
		public static final String _ID = TABLE_NAME + "._id";
		public static final String PM_BUNGALOW_GROUP_ID = TABLE_NAME + "." + COLUMNS.PM_BUNGALOW_GROUP_ID;
		public static final String NAME = TABLE_NAME + "." + COLUMNS.NAME;
		public static final String IS_CLEANABLE = TABLE_NAME + "." + COLUMNS.IS_CLEANABLE;
		public static final String IS_RENTABLE = TABLE_NAME + "." + COLUMNS.IS_RENTABLE;
		public static final String ARCHIVED_DATETIME = TABLE_NAME + "." + COLUMNS.ARCHIVED_DATETIME;
	}

	/**
	 * _id INTEGER PRIMARY KEY makes that column the SQLite rowid; the last column has no trailing
	 * comma, so a column appended after it must add one.
	 */
	public static final String TABLE_CREATE_STMT = ""
		+ "CREATE TABLE \"" + TABLE_NAME + "\" ("
		+ "\"" + COLUMNS._ID + "\" INTEGER PRIMARY KEY,"
		+ "\"" + COLUMNS.PM_BUNGALOW_GROUP_ID + "\" INTEGER NOT NULL,"
		+ "\"" + COLUMNS.NAME + "\" TEXT NOT NULL,"
		+ "\"" + COLUMNS.IS_CLEANABLE + "\" INTEGER NOT NULL,"
		+ "\"" + COLUMNS.IS_RENTABLE + "\" INTEGER NOT NULL,"
		+ "\"" + COLUMNS.ARCHIVED_DATETIME + "\" TEXT DEFAULT NULL"
		+ ");";

	public BasePmGroupContract(WabSQLiteHelper helper) {
		super(helper);
	}
}
