/*
 * Holds the SQLite schema and the column-name constants for the TmTask table, for concrete
 * contract subclasses that are built on a WabSQLiteHelper. TABLE_CREATE_STMT creates the table.
 * COLUMNS gives the bare column names for ContentValues, selections and single-table queries.
 * FULL_COLUMNS prefixes each name with the table name, so names shared with other tables, such as
 * tm_task_id, stay unambiguous in joins. FULL_COLUMNS_LIST holds the qualified names in the order
 * the CREATE statement declares them, so a query projecting it returns _id at index 0 and
 * is_deleted at index 19. All three must be kept in step by hand: a listed name with no matching
 * column makes SQLite reject the query with a no-such-column error.
 */
package builders.are.we.keyplan.database.contract.base;

import android.provider.BaseColumns;

import builders.are.we.keyplan.database.WabSQLiteHelper;
import builders.are.we.waf.database.contract.AbstractContract;

/**
 * Lets these members stay public without the IDE inspection warning that their access could be
 * narrowed.
 */
@SuppressWarnings("WeakerAccess")
abstract public class BaseTmTaskContract
    extends AbstractContract
{
    /**
     * The class is abstract, so only a subclass can be constructed; the helper goes straight to
     * AbstractContract, and this class adds no state of its own.
     */
    public BaseTmTaskContract(
        WabSQLiteHelper mDbHelper)
    {
        super(mDbHelper);
    }


    /**
     * SQLite treats _id, declared INTEGER PRIMARY KEY, as the rowid, so it is filled in on insert
     * when omitted, while tm_task_id is a separate integer the caller must supply. An insert that
     * omits any NOT NULL column without a default fails, for example title, details,
     * created_datetime or any of the five is_ flags; DEFAULT NULL columns may be left out.
     * Datetimes are TEXT and flags are INTEGER, and the schema enforces no format or range on
     * either.
     */
    public static final String TABLE_CREATE_STMT = "CREATE TABLE \"TmTask\" ("
        + "\"_id\" INTEGER PRIMARY KEY,"
        + "\"tm_task_id\" INTEGER NOT NULL,"
        + "\"rm_department_id\" INTEGER NOT NULL,"
        + "\"pm_bungalow_id\" INTEGER NOT NULL,"
        + "\"rm_employee_id\" INTEGER DEFAULT NULL,"
        + "\"om_reservation_id\" INTEGER DEFAULT NULL,"
        + "\"reservation_arrival_datetime\" TEXT DEFAULT NULL,"
        + "\"reservation_departure_datetime\" TEXT DEFAULT NULL,"
        + "\"title\" TEXT NOT NULL,"
        + "\"details\" TEXT NOT NULL,"
        + "\"deadline_datetime\" TEXT DEFAULT NULL,"
        + "\"is_haste\" INTEGER NOT NULL,"
        + "\"completed_datetime\" TEXT DEFAULT NULL,"
        + "\"completed_notes\" TEXT DEFAULT NULL,"
        + "\"created_datetime\" TEXT NOT NULL,"
        + "\"created_user_id\" INTEGER DEFAULT NULL,"
        + "\"is_blocking_rentable_occupied\" INTEGER NOT NULL,"
        + "\"is_modified\" INTEGER NOT NULL,"
        + "\"is_new\" INTEGER NOT NULL,"
        + "\"is_deleted\" INTEGER NOT NULL);"
    ;
    /**
     * Must match the name quoted in TABLE_CREATE_STMT, because every qualified name in
     * FULL_COLUMNS is built from it.
     */
    public static final String TABLE_NAME = "TmTask";




    /**
     * Implementing BaseColumns supplies _ID as the string "_id", which is why no _id entry appears
     * below yet FULL_COLUMNS can still refer to COLUMNS._ID.
     */
    public static class COLUMNS
        implements BaseColumns {

        public static final String TM_TASK_ID = "tm_task_id";
        public static final String RM_DEPARTMENT_ID = "rm_department_id";
        public static final String PM_BUNGALOW_ID = "pm_bungalow_id";
        /**
         * Nullable in the schema, unlike rm_department_id and pm_bungalow_id, so a reader should
         * test Cursor.isNull before taking a number from this column.
         */
        public static final String RM_EMPLOYEE_ID = "rm_employee_id";
        public static final String OM_RESERVATION_ID = "om_reservation_id";
        public static final String RESERVATION_ARRIVAL_DATETIME = "reservation_arrival_datetime";
        public static final String RESERVATION_DEPARTURE_DATETIME = "reservation_departure_datetime";
        public static final String TITLE = "title";
        public static final String DETAILS = "details";
        public static final String DEADLINE_DATETIME = "deadline_datetime";
        public static final String IS_HASTE = "is_haste";
        public static final String COMPLETED_DATETIME = "completed_datetime";
        public static final String COMPLETED_NOTES = "completed_notes";
        public static final String CREATED_DATETIME = "created_datetime";
        public static final String CREATED_USER_ID = "created_user_id";
        public static final String IS_BLOCKING_RENTABLE_OCCUPIED = "is_blocking_rentable_occupied";
        public static final String IS_MODIFIED = "is_modified";
        public static final String IS_NEW = "is_new";
        public static final String IS_DELETED = "is_deleted";
    }



    /**
     * Each value is TABLE_NAME, a dot and the bare name; for example, TM_TASK_ID becomes
     * "TmTask.tm_task_id". This class does not implement BaseColumns, so _ID has to be defined
     * here explicitly.
     */
    public static class FULL_COLUMNS {

        public static final String _ID = TABLE_NAME + "." + COLUMNS._ID;
        public static final String TM_TASK_ID = TABLE_NAME + "." + COLUMNS.TM_TASK_ID;
        public static final String RM_DEPARTMENT_ID = TABLE_NAME + "." + COLUMNS.RM_DEPARTMENT_ID;
        public static final String PM_BUNGALOW_ID = TABLE_NAME + "." + COLUMNS.PM_BUNGALOW_ID;
        public static final String RM_EMPLOYEE_ID = TABLE_NAME + "." + COLUMNS.RM_EMPLOYEE_ID;
        public static final String OM_RESERVATION_ID = TABLE_NAME + "." + COLUMNS.OM_RESERVATION_ID;
        public static final String RESERVATION_ARRIVAL_DATETIME = TABLE_NAME + "." + COLUMNS.RESERVATION_ARRIVAL_DATETIME;
        public static final String RESERVATION_DEPARTURE_DATETIME = TABLE_NAME + "." + COLUMNS.RESERVATION_DEPARTURE_DATETIME;
        public static final String TITLE = TABLE_NAME + "." + COLUMNS.TITLE;
        public static final String DETAILS = TABLE_NAME + "." + COLUMNS.DETAILS;
        public static final String DEADLINE_DATETIME = TABLE_NAME + "." + COLUMNS.DEADLINE_DATETIME;
        public static final String IS_HASTE = TABLE_NAME + "." + COLUMNS.IS_HASTE;
        public static final String COMPLETED_DATETIME = TABLE_NAME + "." + COLUMNS.COMPLETED_DATETIME;
        public static final String COMPLETED_NOTES = TABLE_NAME + "." + COLUMNS.COMPLETED_NOTES;
        public static final String CREATED_DATETIME = TABLE_NAME + "." + COLUMNS.CREATED_DATETIME;
        public static final String CREATED_USER_ID = TABLE_NAME + "." + COLUMNS.CREATED_USER_ID;
        public static final String IS_BLOCKING_RENTABLE_OCCUPIED = TABLE_NAME + "." + COLUMNS.IS_BLOCKING_RENTABLE_OCCUPIED;
        public static final String IS_MODIFIED = TABLE_NAME + "." + COLUMNS.IS_MODIFIED;
        public static final String IS_NEW = TABLE_NAME + "." + COLUMNS.IS_NEW;
        public static final String IS_DELETED = TABLE_NAME + "." + COLUMNS.IS_DELETED;
    }

    // whenever we want to select values from this table we will
    // always want to use all of these fields, so...
    public static final String[]
        FULL_COLUMNS_LIST = {
        FULL_COLUMNS._ID,
        FULL_COLUMNS.TM_TASK_ID,
        FULL_COLUMNS.RM_DEPARTMENT_ID,
        FULL_COLUMNS.PM_BUNGALOW_ID,
        FULL_COLUMNS.RM_EMPLOYEE_ID,
        FULL_COLUMNS.OM_RESERVATION_ID,
        FULL_COLUMNS.RESERVATION_ARRIVAL_DATETIME,
        FULL_COLUMNS.RESERVATION_DEPARTURE_DATETIME,
        FULL_COLUMNS.TITLE,
        FULL_COLUMNS.DETAILS,
        FULL_COLUMNS.DEADLINE_DATETIME,
        FULL_COLUMNS.IS_HASTE,
        FULL_COLUMNS.COMPLETED_DATETIME,
        FULL_COLUMNS.COMPLETED_NOTES,
        FULL_COLUMNS.CREATED_DATETIME,
        FULL_COLUMNS.CREATED_USER_ID,
        FULL_COLUMNS.IS_BLOCKING_RENTABLE_OCCUPIED,
        FULL_COLUMNS.IS_MODIFIED,
        FULL_COLUMNS.IS_NEW,
        FULL_COLUMNS.IS_DELETED
    };

}
