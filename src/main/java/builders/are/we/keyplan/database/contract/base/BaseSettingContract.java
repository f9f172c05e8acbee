/*
 * Fixes the Setting table schema as string constants: rows pair an integer setting_id with a text
 * value, and UserContract reads one such row by a fixed id.
 */
package builders.are.we.keyplan.database.contract.base;

import android.provider.BaseColumns;

import builders.are.we.keyplan.database.WabSQLiteHelper;
import builders.are.we.waf.database.contract.AbstractContract;

public abstract class BaseSettingContract extends AbstractContract {
	public static final String TABLE_NAME = "Setting";

	public static final String[] FULL_COLUMNS_LIST = new String[]{
			 FULL_COLUMNS._ID,
			 FULL_COLUMNS.SETTING_ID,
			 FULL_COLUMNS.SETTING,
	};

	public static class COLUMNS implements BaseColumns {
		/**
		 * UserContract looks rows up by comparing this with
		 * SettingContract.ID_FILTERED_PM_LOCATIONS.
		 */
		public static final String SETTING_ID = "setting_id";
		/**
		 * Stored as NOT NULL TEXT and returned unparsed as the FilteredPmLocationIds column.
		 */
		public static final String SETTING = "setting";
	}

	public static class FULL_COLUMNS {
		public static final String _ID = TABLE_NAME + "._id";
		public static final String SETTING_ID = TABLE_NAME + "." + COLUMNS.SETTING_ID;
		public static final String SETTING = TABLE_NAME + "." + COLUMNS.SETTING;
	}

	/**
	 * The statement has no uniqueness rule on setting_id, and the reading subquery takes the first
	 * match with LIMIT 1.
	 */
	public static final String TABLE_CREATE_STMT = ""
		+ "CREATE TABLE \"" + TABLE_NAME + "\" ("
		+ "\"" + COLUMNS._ID + "\" INTEGER PRIMARY KEY,"
		+ "\"" + COLUMNS.SETTING_ID + "\" INTEGER NOT NULL,"
		+ "\"" + COLUMNS.SETTING + "\" TEXT NOT NULL"
		+ ");";

	public BaseSettingContract(WabSQLiteHelper helper) {
		super(helper);
	}
}
