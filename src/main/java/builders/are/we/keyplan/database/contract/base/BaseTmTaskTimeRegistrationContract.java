/*
 * Holds the SQLite schema and the column-name constants for TmTaskTimeRegistration, where each row
 * ties a tm_task_id and a user_id to a start_datetime and an optional end_datetime. Subclasses use
 * TABLE_CREATE_STMT to create the table, COLUMNS for bare names in inserts and selections, and
 * FULL_COLUMNS for table-qualified names in joins. FULL_COLUMNS_LIST keeps the qualified names in
 * the CREATE statement's order, so a projection of it yields _id at index 0 and is_deleted at
 * index 8.
 */
package builders.are.we.keyplan.database.contract.base;

import android.provider.BaseColumns;

import builders.are.we.keyplan.database.WabSQLiteHelper;
import builders.are.we.waf.database.contract.AbstractContract;

@SuppressWarnings("WeakerAccess")
abstract public class BaseTmTaskTimeRegistrationContract
    extends AbstractContract
{
    /**
     * Only a subclass can call this; the helper is passed unchanged to AbstractContract.
     */
    public BaseTmTaskTimeRegistrationContract(
        WabSQLiteHelper mDbHelper)
    {
        super(mDbHelper);
    }


    /**
     * start_datetime is NOT NULL but end_datetime defaults to NULL, so a row can be inserted with
     * only a start. Both are TEXT, and the schema requires neither that the end follow the start
     * nor that a user have only one row without an end.
     */
    public static final String TABLE_CREATE_STMT = "CREATE TABLE \"TmTaskTimeRegistration\" ("
        + "\"_id\" INTEGER PRIMARY KEY,"
        + "\"tm_task_time_registration_id\" INTEGER NOT NULL,"
        + "\"tm_task_id\" INTEGER NOT NULL,"
        + "\"user_id\" INTEGER NOT NULL,"
        + "\"start_datetime\" TEXT NOT NULL,"
        + "\"end_datetime\" TEXT DEFAULT NULL,"
        + "\"is_modified\" INTEGER NOT NULL,"
        + "\"is_new\" INTEGER NOT NULL,"
        + "\"is_deleted\" INTEGER NOT NULL);"
    ;
    public static final String TABLE_NAME = "TmTaskTimeRegistration";




    /**
     * Inherits _ID ("_id") from BaseColumns, so only the table's own columns are listed here.
     */
    public static class COLUMNS
        implements BaseColumns {

        public static final String TM_TASK_TIME_REGISTRATION_ID = "tm_task_time_registration_id";
        public static final String TM_TASK_ID = "tm_task_id";
        public static final String USER_ID = "user_id";
        public static final String START_DATETIME = "start_datetime";
        public static final String END_DATETIME = "end_datetime";
        public static final String IS_MODIFIED = "is_modified";
        public static final String IS_NEW = "is_new";
        public static final String IS_DELETED = "is_deleted";
    }



    /**
     * Qualifying matters when this table is joined with User: "TmTaskTimeRegistration.user_id" and
     * "User.user_id" would both be plain user_id otherwise.
     */
    public static class FULL_COLUMNS {

        public static final String _ID = TABLE_NAME + "." + COLUMNS._ID;
        public static final String TM_TASK_TIME_REGISTRATION_ID = TABLE_NAME + "." + COLUMNS.TM_TASK_TIME_REGISTRATION_ID;
        public static final String TM_TASK_ID = TABLE_NAME + "." + COLUMNS.TM_TASK_ID;
        public static final String USER_ID = TABLE_NAME + "." + COLUMNS.USER_ID;
        public static final String START_DATETIME = TABLE_NAME + "." + COLUMNS.START_DATETIME;
        public static final String END_DATETIME = TABLE_NAME + "." + COLUMNS.END_DATETIME;
        public static final String IS_MODIFIED = TABLE_NAME + "." + COLUMNS.IS_MODIFIED;
        public static final String IS_NEW = TABLE_NAME + "." + COLUMNS.IS_NEW;
        public static final String IS_DELETED = TABLE_NAME + "." + COLUMNS.IS_DELETED;
    }

    // whenever we want to select values from this table we will
    // always want to use all of these fields, so...
    public static final String[]
        FULL_COLUMNS_LIST = {
        FULL_COLUMNS._ID,
        FULL_COLUMNS.TM_TASK_TIME_REGISTRATION_ID,
        FULL_COLUMNS.TM_TASK_ID,
        FULL_COLUMNS.USER_ID,
        FULL_COLUMNS.START_DATETIME,
        FULL_COLUMNS.END_DATETIME,
        FULL_COLUMNS.IS_MODIFIED,
        FULL_COLUMNS.IS_NEW,
        FULL_COLUMNS.IS_DELETED
    };

}
