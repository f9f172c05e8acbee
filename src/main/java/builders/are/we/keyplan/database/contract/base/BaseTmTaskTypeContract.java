/*
 * Holds the SQLite schema and the column-name constants for TmTaskType, a four-column table of
 * named types with an optional archived_datetime. Unlike TmTask, TmTaskTaskType and
 * TmTaskTimeRegistration, it has no is_modified, is_new or is_deleted columns.
 */
package builders.are.we.keyplan.database.contract.base;

import android.provider.BaseColumns;

import builders.are.we.keyplan.database.WabSQLiteHelper;
import builders.are.we.waf.database.contract.AbstractContract;

@SuppressWarnings("WeakerAccess")
abstract public class BaseTmTaskTypeContract
    extends AbstractContract
{
    public BaseTmTaskTypeContract(
        WabSQLiteHelper mDbHelper)
    {
        super(mDbHelper);
    }


    /**
     * Only tm_task_type_id and name must be given on insert; archived_datetime may be left out and
     * then stays NULL.
     */
    public static final String TABLE_CREATE_STMT = "CREATE TABLE \"TmTaskType\" ("
        + "\"_id\" INTEGER PRIMARY KEY,"
        + "\"tm_task_type_id\" INTEGER NOT NULL,"
        + "\"name\" TEXT NOT NULL,"
        + "\"archived_datetime\" TEXT DEFAULT NULL);"
    ;
    public static final String TABLE_NAME = "TmTaskType";




    public static class COLUMNS
        implements BaseColumns {

        public static final String TM_TASK_TYPE_ID = "tm_task_type_id";
        public static final String NAME = "name";
        public static final String ARCHIVED_DATETIME = "archived_datetime";
    }



    /**
     * For example, NAME becomes "TmTaskType.name". FULL_COLUMNS_LIST puts these at indices 0 to 3
     * in declaration order.
     */
    public static class FULL_COLUMNS {

        public static final String _ID = TABLE_NAME + "." + COLUMNS._ID;
        public static final String TM_TASK_TYPE_ID = TABLE_NAME + "." + COLUMNS.TM_TASK_TYPE_ID;
        public static final String NAME = TABLE_NAME + "." + COLUMNS.NAME;
        public static final String ARCHIVED_DATETIME = TABLE_NAME + "." + COLUMNS.ARCHIVED_DATETIME;
    }

    // whenever we want to select values from this table we will
    // always want to use all of these fields, so...
    public static final String[]
        FULL_COLUMNS_LIST = {
        FULL_COLUMNS._ID,
        FULL_COLUMNS.TM_TASK_TYPE_ID,
        FULL_COLUMNS.NAME,
        FULL_COLUMNS.ARCHIVED_DATETIME
    };

}
