/*
 * Fixes the PmObject table schema as string constants: the table name, bare and qualified column
 * names, the list of all 15 qualified columns and the CREATE TABLE statement. The qualified names
 * matter because several of these column names also occur in PmGroup and PmLocation.
 */
package builders.are.we.keyplan.database.contract.base;

import android.provider.BaseColumns;

import builders.are.we.keyplan.database.WabSQLiteHelper;
import builders.are.we.waf.database.contract.AbstractContract;

public abstract class BasePmObjectContract extends AbstractContract {
	public static final String TABLE_NAME = "PmObject";

	/**
	 * The entries follow the CREATE TABLE column order; keep the list, COLUMNS, FULL_COLUMNS and
	 * the statement in step when a column changes.
	 */
	public static final String[] FULL_COLUMNS_LIST = new String[]{
		FULL_COLUMNS._ID,
		FULL_COLUMNS.PM_BUNGALOW_ID,
		FULL_COLUMNS.PM_BUNGALOW_GROUP_ID,
		FULL_COLUMNS.PM_LOCATION_ID,
		FULL_COLUMNS.NAME,
		FULL_COLUMNS.NUMBER,
		FULL_COLUMNS.IS_RENTABLE,
		FULL_COLUMNS.IS_OCCUPIED,
		FULL_COLUMNS.IS_AVAILABLE,
		FULL_COLUMNS.NEXT_RESERVATION_ARRIVAL_DATETIME,
		FULL_COLUMNS.ARCHIVED_DATETIME,
		FULL_COLUMNS.LAST_LEGIONELLA_TASK_DEADLINE_DATETIME,
		FULL_COLUMNS.SHOULD_DISABLE_LEGIONELLA_TASKS,
		FULL_COLUMNS.DETAILS,
		FULL_COLUMNS.DISPLAY_NUMBER_NAME,
	};

	public static class COLUMNS implements BaseColumns {
		public static final String PM_BUNGALOW_ID = "pm_bungalow_id";
		/**
		 * The same column name is used in PmGroup, so a join between the two tables must use the
		 * qualified FULL_COLUMNS form to avoid an ambiguous reference.
		 */
		public static final String PM_BUNGALOW_GROUP_ID = "pm_bungalow_group_id";
		/**
		 * The same column name also exists in PmLocation and RmEmployee.
		 */
		public static final String PM_LOCATION_ID = "pm_location_id";
		public static final String NAME = "name";
		/**
		 * number is TEXT and may be NULL, unlike name, which is required.
		 */
		public static final String NUMBER = "number";
		public static final String IS_RENTABLE = "is_rentable";
		public static final String IS_OCCUPIED = "is_occupied";
		public static final String IS_AVAILABLE = "is_available";
		/**
		 * The datetime columns are stored as TEXT, because SQLite has no date type; their format
		 * is set by whatever writes the rows.
		 */
		public static final String NEXT_RESERVATION_ARRIVAL_DATETIME = "next_reservation_arrival_datetime";
		public static final String ARCHIVED_DATETIME = "archived_datetime";
		public static final String LAST_LEGIONELLA_TASK_DEADLINE_DATETIME = "last_legionella_task_deadline_datetime";
		/**
		 * Another NOT NULL INTEGER flag, like is_rentable, is_occupied and is_available.
		 */
		public static final String SHOULD_DISABLE_LEGIONELLA_TASKS = "should_disable_legionella_tasks";
		public static final String DETAILS = "details";
		public static final String DISPLAY_NUMBER_NAME = "display_number_name";
	}

	/**
	 * Each value is TABLE_NAME plus a dot plus the bare name, for example
	 * "PmObject.pm_location_id".
	 */
	public static class FULL_COLUMNS {
		public static final String _ID = TABLE_NAME + "._id";
		public static final String PM_BUNGALOW_ID = TABLE_NAME + "." + COLUMNS.PM_BUNGALOW_ID;
		public static final String PM_BUNGALOW_GROUP_ID = TABLE_NAME + "." + COLUMNS.PM_BUNGALOW_GROUP_ID;
		public static final String PM_LOCATION_ID = TABLE_NAME + "." + COLUMNS.PM_LOCATION_ID;
		public static final String NAME = TABLE_NAME + "." + COLUMNS.NAME;
		public static final String NUMBER = TABLE_NAME + "." + COLUMNS.NUMBER;
		public static final String IS_RENTABLE = TABLE_NAME + "." + COLUMNS.IS_RENTABLE;
		public static final String IS_OCCUPIED = TABLE_NAME + "." + COLUMNS.IS_OCCUPIED;
		public static final String IS_AVAILABLE = TABLE_NAME + "." + COLUMNS.IS_AVAILABLE;
		public static final String NEXT_RESERVATION_ARRIVAL_DATETIME = TABLE_NAME + "." + COLUMNS.NEXT_RESERVATION_ARRIVAL_DATETIME;
		public static final String ARCHIVED_DATETIME = TABLE_NAME + "." + COLUMNS.ARCHIVED_DATETIME;
		public static final String LAST_LEGIONELLA_TASK_DEADLINE_DATETIME = TABLE_NAME + "." + COLUMNS.LAST_LEGIONELLA_TASK_DEADLINE_DATETIME;
		public static final String SHOULD_DISABLE_LEGIONELLA_TASKS = TABLE_NAME + "." + COLUMNS.SHOULD_DISABLE_LEGIONELLA_TASKS;
		public static final String DETAILS = TABLE_NAME + "." + COLUMNS.DETAILS;
		public static final String DISPLAY_NUMBER_NAME = TABLE_NAME + "." + COLUMNS.DISPLAY_NUMBER_NAME;
	}

	/**
	 * The columns declared NOT NULL without a default are _id aside, the three ids, name, the
	 * three is_ flags and should_disable_legionella_tasks; every other column defaults to NULL.
	 */
	public static final String TABLE_CREATE_STMT = ""
		+ "CREATE TABLE \"" + TABLE_NAME + "\" ("
		+ "\"" + COLUMNS._ID + "\" INTEGER PRIMARY KEY,"
		+ "\"" + COLUMNS.PM_BUNGALOW_ID + "\" INTEGER NOT NULL,"
		+ "\"" + COLUMNS.PM_BUNGALOW_GROUP_ID + "\" INTEGER NOT NULL,"
		+ "\"" + COLUMNS.PM_LOCATION_ID + "\" INTEGER NOT NULL,"
		+ "\"" + COLUMNS.NAME + "\" TEXT NOT NULL,"
		+ "\"" + COLUMNS.NUMBER + "\" TEXT DEFAULT NULL,"
		+ "\"" + COLUMNS.IS_RENTABLE + "\" INTEGER NOT NULL,"
		+ "\"" + COLUMNS.IS_OCCUPIED + "\" INTEGER NOT NULL,"
		+ "\"" + COLUMNS.IS_AVAILABLE + "\" INTEGER NOT NULL,"
		+ "\"" + COLUMNS.NEXT_RESERVATION_ARRIVAL_DATETIME + "\" TEXT DEFAULT NULL,"
		+ "\"" + COLUMNS.ARCHIVED_DATETIME + "\" TEXT DEFAULT NULL,"
		+ "\"" + COLUMNS.LAST_LEGIONELLA_TASK_DEADLINE_DATETIME + "\" TEXT DEFAULT NULL,"
		+ "\"" + COLUMNS.SHOULD_DISABLE_LEGIONELLA_TASKS + "\" INTEGER NOT NULL,"
		+ "\"" + COLUMNS.DETAILS + "\" TEXT DEFAULT NULL,"
		+ "\"" + COLUMNS.DISPLAY_NUMBER_NAME + "\" TEXT DEFAULT NULL"
		+ ");";

	/**
	 * Passes the helper straight to AbstractContract; the class is abstract, so only subclasses
	 * are instantiated.
	 */
	public BasePmObjectContract(WabSQLiteHelper helper) {
		super(helper);
	}
}
