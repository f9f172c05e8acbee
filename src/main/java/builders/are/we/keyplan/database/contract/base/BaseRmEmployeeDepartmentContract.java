/*
 * Fixes the RmEmployeeDepartment table schema as string constants. It is a link table with one row
 * per employee-department pairing, and each row carries a manager flag. UserContract filters it by
 * employee, and optionally by that flag, to build department ids and titles.
 */
package builders.are.we.keyplan.database.contract.base;

import android.provider.BaseColumns;

import builders.are.we.keyplan.database.WabSQLiteHelper;
import builders.are.we.waf.database.contract.AbstractContract;

public abstract class BaseRmEmployeeDepartmentContract extends AbstractContract {
    public static final String TABLE_NAME = "RmEmployeeDepartment";

    /**
     * Same order as the CREATE TABLE statement; the list is in step with COLUMNS and FULL_COLUMNS.
     */
    public static final String[] FULL_COLUMNS_LIST = new String[]{
    		 FULL_COLUMNS._ID,
    		 FULL_COLUMNS.RM_EMPLOYEE_DEPARTMENT_ID,
    		 FULL_COLUMNS.RM_EMPLOYEE_ID,
    		 FULL_COLUMNS.RM_DEPARTMENT_ID,
    		 FULL_COLUMNS.IS_MANAGER,
    		 FULL_COLUMNS.ARCHIVED_DATETIME,
    };

    public static class COLUMNS implements BaseColumns {
        public static final String RM_EMPLOYEE_DEPARTMENT_ID = "rm_employee_department_id";
        /**
         * Compared by UserContract against the rm_employee_id returned for the current user.
         */
        public static final String RM_EMPLOYEE_ID = "rm_employee_id";
        /**
         * Collected into DepartmentIds and compared against RmDepartment._id when titles are
         * built.
         */
        public static final String RM_DEPARTMENT_ID = "rm_department_id";
        /**
         * UserContract tests is_manager = 1, so any other stored value counts as not a manager
         * there.
         */
        public static final String IS_MANAGER = "is_manager";
        public static final String ARCHIVED_DATETIME = "archived_datetime";
    }

    public static class FULL_COLUMNS {
        public static final String _ID = TABLE_NAME + "._id";
        public static final String RM_EMPLOYEE_DEPARTMENT_ID = TABLE_NAME + "." + COLUMNS.RM_EMPLOYEE_DEPARTMENT_ID;
        public static final String RM_EMPLOYEE_ID = TABLE_NAME + "." + COLUMNS.RM_EMPLOYEE_ID;
        public static final String RM_DEPARTMENT_ID = TABLE_NAME + "." + COLUMNS.RM_DEPARTMENT_ID;
        public static final String IS_MANAGER = TABLE_NAME + "." + COLUMNS.IS_MANAGER;
        public static final String ARCHIVED_DATETIME = TABLE_NAME + "." + COLUMNS.ARCHIVED_DATETIME;
    }

    /**
     * Every column except archived_datetime is NOT NULL, so an insert must give the link ids and
     * the manager flag.
     */
    public static final String TABLE_CREATE_STMT = ""
            + "CREATE TABLE \"" + TABLE_NAME + "\" ("
            + "\"" + COLUMNS._ID + "\" INTEGER PRIMARY KEY,"
            + "\"" + COLUMNS.RM_EMPLOYEE_DEPARTMENT_ID + "\" INTEGER NOT NULL,"
            + "\"" + COLUMNS.RM_EMPLOYEE_ID + "\" INTEGER NOT NULL,"
            + "\"" + COLUMNS.RM_DEPARTMENT_ID + "\" INTEGER NOT NULL,"
            + "\"" + COLUMNS.IS_MANAGER + "\" INTEGER NOT NULL,"
            + "\"" + COLUMNS.ARCHIVED_DATETIME + "\" TEXT DEFAULT NULL"
            + ");";

    public BaseRmEmployeeDepartmentContract(WabSQLiteHelper helper) {
        super(helper);
    }
}
