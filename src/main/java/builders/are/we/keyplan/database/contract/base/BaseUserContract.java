/*
 * Holds the SQLite schema and the column-name constants for the User table, which has a user_id, a
 * username, optional name parts, an optional full_name and an optional archived_datetime. COLUMNS
 * gives bare names and FULL_COLUMNS gives names qualified with "User.". FULL_COLUMNS_LIST keeps
 * the qualified names in declaration order, from _id at index 0 to full_name at index 7.
 */
package builders.are.we.keyplan.database.contract.base;

import android.provider.BaseColumns;

import builders.are.we.keyplan.database.WabSQLiteHelper;
import builders.are.we.waf.database.contract.AbstractContract;

@SuppressWarnings("WeakerAccess")
abstract public class BaseUserContract
    extends AbstractContract
{
    /**
     * Only a subclass can call this; the helper is passed unchanged to AbstractContract.
     */
    public BaseUserContract(
        WabSQLiteHelper mDbHelper)
    {
        super(mDbHelper);
    }


    /**
     * Only user_id and username are NOT NULL. name, middle, lastname, full_name and
     * archived_datetime may each be omitted and default to NULL, and full_name is a stored column
     * of its own that the schema does not derive from the other name parts.
     */
    public static final String TABLE_CREATE_STMT = "CREATE TABLE \"User\" ("
        + "\"_id\" INTEGER PRIMARY KEY,"
        + "\"user_id\" INTEGER NOT NULL,"
        + "\"username\" TEXT NOT NULL,"
        + "\"name\" TEXT DEFAULT NULL,"
        + "\"middle\" TEXT DEFAULT NULL,"
        + "\"lastname\" TEXT DEFAULT NULL,"
        + "\"archived_datetime\" TEXT DEFAULT NULL,"
        + "\"full_name\" TEXT DEFAULT NULL);"
    ;
    public static final String TABLE_NAME = "User";




    /**
     * Inherits _ID ("_id") from BaseColumns, so only the table's own columns are listed here.
     */
    public static class COLUMNS
        implements BaseColumns {

        public static final String USER_ID = "user_id";
        public static final String USERNAME = "username";
        public static final String NAME = "name";
        public static final String MIDDLE = "middle";
        public static final String LASTNAME = "lastname";
        public static final String ARCHIVED_DATETIME = "archived_datetime";
        public static final String FULL_NAME = "full_name";
    }



    /**
     * Qualified names such as "User.user_id" keep this column apart from
     * "TmTaskTimeRegistration.user_id" when the two tables are joined.
     */
    public static class FULL_COLUMNS {

        public static final String _ID = TABLE_NAME + "." + COLUMNS._ID;
        public static final String USER_ID = TABLE_NAME + "." + COLUMNS.USER_ID;
        public static final String USERNAME = TABLE_NAME + "." + COLUMNS.USERNAME;
        public static final String NAME = TABLE_NAME + "." + COLUMNS.NAME;
        public static final String MIDDLE = TABLE_NAME + "." + COLUMNS.MIDDLE;
        public static final String LASTNAME = TABLE_NAME + "." + COLUMNS.LASTNAME;
        public static final String ARCHIVED_DATETIME = TABLE_NAME + "." + COLUMNS.ARCHIVED_DATETIME;
        public static final String FULL_NAME = TABLE_NAME + "." + COLUMNS.FULL_NAME;
    }

    // whenever we want to select values from this table we will
    // always want to use all of these fields, so...
    public static final String[]
        FULL_COLUMNS_LIST = {
        FULL_COLUMNS._ID,
        FULL_COLUMNS.USER_ID,
        FULL_COLUMNS.USERNAME,
        FULL_COLUMNS.NAME,
        FULL_COLUMNS.MIDDLE,
        FULL_COLUMNS.LASTNAME,
        FULL_COLUMNS.ARCHIVED_DATETIME,
        FULL_COLUMNS.FULL_NAME
    };

}
