/*
 * Fixes the TmPhoto table schema as string constants. Each row ties a photo id to a task id, with
 * a creation time, three integer state flags and an optional URL. The qualified column list,
 * COLUMNS, FULL_COLUMNS and the CREATE TABLE text must stay in the same order.
 */
package builders.are.we.keyplan.database.contract.base;

import android.provider.BaseColumns;

import builders.are.we.keyplan.database.WabSQLiteHelper;
import builders.are.we.waf.database.contract.AbstractContract;

public abstract class BaseTmPhotoContract extends AbstractContract {
	public static final String TABLE_NAME = "TmPhoto";

	/**
	 * Eight qualified columns, in the order of the CREATE TABLE statement.
	 */
	public static final String[] FULL_COLUMNS_LIST = new String[]{
			 FULL_COLUMNS._ID,
			 FULL_COLUMNS.TM_PHOTO_ID,
			 FULL_COLUMNS.TM_TASK_ID,
			 FULL_COLUMNS.CREATED_DATETIME,
			 FULL_COLUMNS.IS_MODIFIED,
			 FULL_COLUMNS.IS_NEW,
			 FULL_COLUMNS.IS_DELETED,
			 FULL_COLUMNS.URL,
	};

	public static class COLUMNS implements BaseColumns {
		public static final String TM_PHOTO_ID = "tm_photo_id";
		/**
		 * Links a photo row to a task by id; the statement declares no foreign key, so the link is
		 * not enforced by SQLite.
		 */
		public static final String TM_TASK_ID = "tm_task_id";
		/**
		 * Stored as NOT NULL TEXT, because SQLite has no date type.
		 */
		public static final String CREATED_DATETIME = "created_datetime";
		/**
		 * is_modified, is_new and is_deleted are NOT NULL integers, so every insert has to set all
		 * three.
		 */
		public static final String IS_MODIFIED = "is_modified";
		public static final String IS_NEW = "is_new";
		public static final String IS_DELETED = "is_deleted";
		/**
		 * url is the only column that may be NULL.
		 */
		public static final String URL = "url";
	}

	public static class FULL_COLUMNS {
		public static final String _ID = TABLE_NAME + "._id";
		public static final String TM_PHOTO_ID = TABLE_NAME + "." + COLUMNS.TM_PHOTO_ID;
		public static final String TM_TASK_ID = TABLE_NAME + "." + COLUMNS.TM_TASK_ID;
		public static final String CREATED_DATETIME = TABLE_NAME + "." + COLUMNS.CREATED_DATETIME;
		public static final String IS_MODIFIED = TABLE_NAME + "." + COLUMNS.IS_MODIFIED;
		public static final String IS_NEW = TABLE_NAME + "." + COLUMNS.IS_NEW;
		public static final String IS_DELETED = TABLE_NAME + "." + COLUMNS.IS_DELETED;
		public static final String URL = TABLE_NAME + "." + COLUMNS.URL;
	}

	/**
	 * _id INTEGER PRIMARY KEY is the SQLite rowid, kept separate from tm_photo_id.
	 */
	public static final String TABLE_CREATE_STMT = ""
		+ "CREATE TABLE \"" + TABLE_NAME + "\" ("
		+ "\"" + COLUMNS._ID + "\" INTEGER PRIMARY KEY,"
		+ "\"" + COLUMNS.TM_PHOTO_ID + "\" INTEGER NOT NULL,"
		+ "\"" + COLUMNS.TM_TASK_ID + "\" INTEGER NOT NULL,"
		+ "\"" + COLUMNS.CREATED_DATETIME + "\" TEXT NOT NULL,"
		+ "\"" + COLUMNS.IS_MODIFIED + "\" INTEGER NOT NULL,"
		+ "\"" + COLUMNS.IS_NEW + "\" INTEGER NOT NULL,"
		+ "\"" + COLUMNS.IS_DELETED + "\" INTEGER NOT NULL,"
		+ "\"" + COLUMNS.URL + "\" TEXT DEFAULT NULL"
		+ ");";

	public BaseTmPhotoContract(WabSQLiteHelper helper) {
		super(helper);
	}
}
