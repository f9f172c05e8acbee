/*
 * Holds the SQLite schema and the column-name constants for TmTaskTaskType, where each row carries
 * its own tm_task_task_type_id and pairs one tm_task_id with one tm_task_type_id. Subclasses get
 * TABLE_CREATE_STMT to create the table, COLUMNS for bare names and FULL_COLUMNS for
 * table-qualified names. FULL_COLUMNS_LIST keeps the qualified names in declaration order, from
 * _id at index 0 to is_deleted at index 7.
 */
package builders.are.we.keyplan.database.contract.base;

import android.provider.BaseColumns;

import builders.are.we.keyplan.database.WabSQLiteHelper;
import builders.are.we.waf.database.contract.AbstractContract;

@SuppressWarnings("WeakerAccess")
abstract public class BaseTmTaskTaskTypeContract
    extends AbstractContract
{
    /**
     * Only a subclass can call this; the helper is passed unchanged to AbstractContract.
     */
    public BaseTmTaskTaskTypeContract(
        WabSQLiteHelper mDbHelper)
    {
        super(mDbHelper);
    }


    /**
     * No uniqueness or foreign key is declared, so the schema itself accepts the same task and
     * type paired more than once, and ids that match no TmTask or TmTaskType row. Apart from _id,
     * archived_datetime is the only column an insert may omit.
     */
    public static final String TABLE_CREATE_STMT = "CREATE TABLE \"TmTaskTaskType\" ("
        + "\"_id\" INTEGER PRIMARY KEY,"
        + "\"tm_task_task_type_id\" INTEGER NOT NULL,"
        + "\"tm_task_id\" INTEGER NOT NULL,"
        + "\"tm_task_type_id\" INTEGER NOT NULL,"
        + "\"archived_datetime\" TEXT DEFAULT NULL,"
        + "\"is_modified\" INTEGER NOT NULL,"
        + "\"is_new\" INTEGER NOT NULL,"
        + "\"is_deleted\" INTEGER NOT NULL);"
    ;
    public static final String TABLE_NAME = "TmTaskTaskType";




    /**
     * Inherits _ID ("_id") from BaseColumns, so only the table's own columns are listed here.
     */
    public static class COLUMNS
        implements BaseColumns {

        public static final String TM_TASK_TASK_TYPE_ID = "tm_task_task_type_id";
        public static final String TM_TASK_ID = "tm_task_id";
        public static final String TM_TASK_TYPE_ID = "tm_task_type_id";
        public static final String ARCHIVED_DATETIME = "archived_datetime";
        public static final String IS_MODIFIED = "is_modified";
        public static final String IS_NEW = "is_new";
        public static final String IS_DELETED = "is_deleted";
    }



    /**
     * Qualified names such as "TmTaskTaskType.tm_task_id" keep this table's tm_task_id apart from
     * "TmTask.tm_task_id" when the two tables are joined on it.
     */
    public static class FULL_COLUMNS {

        public static final String _ID = TABLE_NAME + "." + COLUMNS._ID;
        public static final String TM_TASK_TASK_TYPE_ID = TABLE_NAME + "." + COLUMNS.TM_TASK_TASK_TYPE_ID;
        public static final String TM_TASK_ID = TABLE_NAME + "." + COLUMNS.TM_TASK_ID;
        public static final String TM_TASK_TYPE_ID = TABLE_NAME + "." + COLUMNS.TM_TASK_TYPE_ID;
        public static final String ARCHIVED_DATETIME = TABLE_NAME + "." + COLUMNS.ARCHIVED_DATETIME;
        public static final String IS_MODIFIED = TABLE_NAME + "." + COLUMNS.IS_MODIFIED;
        public static final String IS_NEW = TABLE_NAME + "." + COLUMNS.IS_NEW;
        public static final String IS_DELETED = TABLE_NAME + "." + COLUMNS.IS_DELETED;
    }

    // whenever we want to select values from this table we will
    // always want to use all of these fields, so...
    public static final String[]
        FULL_COLUMNS_LIST = {
        FULL_COLUMNS._ID,
        FULL_COLUMNS.TM_TASK_TASK_TYPE_ID,
        FULL_COLUMNS.TM_TASK_ID,
        FULL_COLUMNS.TM_TASK_TYPE_ID,
        FULL_COLUMNS.ARCHIVED_DATETIME,
        FULL_COLUMNS.IS_MODIFIED,
        FULL_COLUMNS.IS_NEW,
        FULL_COLUMNS.IS_DELETED
    };

}
