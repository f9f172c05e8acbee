/*
 * Supplies the column lists used when querying users, adding computed columns that are SQL
 * subqueries over the employee, department, location and setting tables.
 * getDefaultColumnsForGetAll adds only the employee id. getDefaultColumnsForSingleItem adds the
 * employee id, department ids and titles, location values and the visibility flag. Each subquery
 * is built as a string by the nested QueryHelper. Most of them compare against the literal
 * User.user_id, so they only resolve when the outer query reads a table named User that has a
 * user_id column.
 */
package builders.are.we.keyplan.database.contract;

import builders.are.we.keyplan.database.WabSQLiteHelper;
import builders.are.we.keyplan.database.contract.base.BaseUserContract;
import builders.are.we.waf.database.query.Columns;
import builders.are.we.waf.database.query.WhereConstraints;

public final class UserContract extends BaseUserContract {
    public UserContract(WabSQLiteHelper helper) {
        super(helper);
    }

    /**
     * Starts from every physical column in FULL_COLUMNS_LIST; the selection and orderBy arguments
     * are ignored here.
     */
    @Override
    protected Columns getDefaultColumnsForGetAll(String selection, String orderBy) {
        Columns columns = new Columns(FULL_COLUMNS_LIST);

        // RmEmployeeId is the rm_employee_id of the first RmEmployee row whose user_id matches the
        // outer user, or NULL when there is no such row.
        columns.addVirtualColumn(QueryHelper.getSelectEmployeeWithUser(), VIRTUAL_COLUMNS.RM_EMPLOYEE_ID);

        return columns;
    }

    /**
     * The single-item list is a superset of the get-all list, so RmEmployeeId can be read from
     * either; selection and orderBy are again ignored.
     */
    @Override
    protected Columns getDefaultColumnsForSingleItem(String selection, String orderBy) {
        Columns columns = new Columns(FULL_COLUMNS_LIST);

        columns.addVirtualColumn(QueryHelper.getSelectEmployeeWithUser(), VIRTUAL_COLUMNS.RM_EMPLOYEE_ID);
        // Example: an employee linked to departments 3 and 7 who manages only 3 gets DepartmentIds
        // "3,7" and ManagedDepartmentIds "3"; GROUP_CONCAT joins with commas in no guaranteed
        // order.
        columns.addVirtualColumn(QueryHelper.getSelectUserDepartmentIdsOptionalManager(false), VIRTUAL_COLUMNS.DEPARTMENT_IDS);
        columns.addVirtualColumn(QueryHelper.getSelectUserDepartmentIdsOptionalManager(true), VIRTUAL_COLUMNS.MANAGED_DEPARTMENT_IDS);
        // Only the variant without the manager filter is requested, so this holds the names of
        // every linked department whatever is_manager holds.
        columns.addVirtualColumn(QueryHelper.getSelectUserDepartmentTitlesOptionalManager(false), VIRTUAL_COLUMNS.DEPARTMENT_TITLES);

        columns.addVirtualColumn(QueryHelper.getSelectEmployeePreferredLocationWithUser(), VIRTUAL_COLUMNS.PM_LOCATION_ID);
        // This subquery does not reference User.user_id, so every user row gets the same Setting
        // text.
        columns.addVirtualColumn(QueryHelper.getSelectEmployeeFilteredLocationWithUser(), VIRTUAL_COLUMNS.FILTERED_PM_LOCATION_IDS);
        // Also independent of the user row: every selected PmLocation id is concatenated into one
        // string.
        columns.addVirtualColumn(QueryHelper.getAllPmLocationIds(), VIRTUAL_COLUMNS.ALL_PM_LOCATION_IDS);

        columns.addVirtualColumn(QueryHelper.getSelectEmployeeIsMyObjectsInAppVisibleWithUser(), VIRTUAL_COLUMNS.IS_MY_OBJECTS_IN_APP_VISIBLE);

        return columns;
    }

    /**
     * Aliases under which the subqueries above are added to the column list; callers read the
     * computed values through these names.
     */
    public static class VIRTUAL_COLUMNS {
        public static final String RM_EMPLOYEE_ID = "RmEmployeeId";
        public static final String DEPARTMENT_IDS = "DepartmentIds";
        public static final String MANAGED_DEPARTMENT_IDS = "ManagedDepartmentIds";
        public static final String DEPARTMENT_TITLES = "DepartmentTitles";

        public static final String PM_LOCATION_ID = "PmLocationId";
        public static final String ALL_PM_LOCATION_IDS = "AllPmLocationIds";
        public static final String FILTERED_PM_LOCATION_IDS = "FilteredPmLocationIds";

        public static final String IS_MY_OBJECTS_IN_APP_VISIBLE = "isMyObjectsInAppVisible";
    }

    public static final class QueryHelper {
        /**
         * The whole WHERE text comes from PmLocationContract.appendAdditionNotArchived, called
         * with an empty prefix.
         */
        static String getAllPmLocationIds() {
            return "SELECT GROUP_CONCAT(" + PmLocationContract.FULL_COLUMNS.PM_LOCATION_ID
                    + ") FROM " + PmLocationContract.TABLE_NAME + " WHERE "
                    + PmLocationContract.appendAdditionNotArchived("");
        }

        /**
         * Builds a two-level filter. The inner constraints pick rm_department_id values from
         * RmEmployeeDepartment for the user's employee, adding is_manager = 1 when managerOnly is
         * true. The outer clause keeps RmDepartment rows whose _id is in that set, and their names
         * are then concatenated.
         */
        private static String getSelectUserDepartmentTitlesOptionalManager(boolean managerOnly) {
            WhereConstraints topWhereConstraints = new WhereConstraints();
           WhereConstraints constraints = new WhereConstraints();

            if(managerOnly) {
                constraints.add(RmEmployeeDepartmentContract.FULL_COLUMNS.IS_MANAGER + " = 1");
            }
            constraints.add(RmEmployeeDepartmentContract.FULL_COLUMNS.RM_EMPLOYEE_ID + " IN ("+ getSelectEmployeeWithUser() + ") ");

            topWhereConstraints.add(RmDepartmentContract.FULL_COLUMNS._ID + " IN (SELECT " + RmEmployeeDepartmentContract.FULL_COLUMNS.RM_DEPARTMENT_ID
                    + " FROM " + RmEmployeeDepartmentContract.TABLE_NAME + " WHERE " + constraints.build() + ")");

            return "SELECT GROUP_CONCAT(" + RmDepartmentContract.FULL_COLUMNS.NAME + ") FROM " + RmDepartmentContract.TABLE_NAME + " WHERE " + topWhereConstraints.build();
        }

        /**
         * The GROUP BY on rm_employee_id forms at most one group, because the nested employee
         * lookup returns at most one id through LIMIT 1. When no link row matches there is no
         * group, and the scalar subquery yields NULL.
         */
        static String getSelectUserDepartmentIdsOptionalManager(boolean managerOnly) {
            WhereConstraints constraints = new WhereConstraints();
            if (managerOnly) {
                constraints.add(RmEmployeeDepartmentContract.FULL_COLUMNS.IS_MANAGER + " = 1");
            }

            constraints.add(RmEmployeeDepartmentContract.FULL_COLUMNS.RM_EMPLOYEE_ID + " IN ("+ getSelectEmployeeWithUser() + ") ");
            return "SELECT GROUP_CONCAT(" + RmEmployeeDepartmentContract.FULL_COLUMNS.RM_DEPARTMENT_ID + ") FROM "
                    + RmEmployeeDepartmentContract.TABLE_NAME
                    + " WHERE " + constraints.build()
                    + " GROUP BY " + RmEmployeeDepartmentContract.FULL_COLUMNS.RM_EMPLOYEE_ID;
        }

        /**
         * Returns a WHERE fragment rather than a full SELECT: it keeps User rows whose user_id
         * appears in the RmEmployeeContract query for the given department, with managerOnly
         * passed on unchanged.
         */
        public static String getSelectForUserByDepartmentIdNotArchivedAndIsMemberOrOptionalManager(int departmentId, boolean managerOnly) {
            return "User.user_id IN (" + RmEmployeeContract.QueryHelper.getSelectForUserByDepartmentIdNotArchivedAndIsMemberOrOptionalManager(departmentId, managerOnly) + ")";
        }

        /**
         * LIMIT 1 keeps this a single value when several RmEmployee rows share a user_id; with no
         * row it yields NULL.
         */
        static String getSelectEmployeeIsMyObjectsInAppVisibleWithUser() {
            return "SELECT " + RmEmployeeContract.FULL_COLUMNS.IS_MY_OBJECTS_IN_APP_VISIBLE
                    + " FROM " + RmEmployeeContract.TABLE_NAME
                    + " WHERE " + RmEmployeeContract.FULL_COLUMNS.USER_ID + "=User.user_id"
                    + " LIMIT 1";
        }

        static String getSelectEmployeePreferredLocationWithUser() {
            return "SELECT " + RmEmployeeContract.FULL_COLUMNS.PM_LOCATION_ID
                    + " FROM " + RmEmployeeContract.TABLE_NAME
                    + " WHERE " + RmEmployeeContract.FULL_COLUMNS.USER_ID + "=User.user_id"
                    + " LIMIT 1";
        }

        /**
         * The row is chosen by a fixed setting id, not by the outer user.
         */
        static String getSelectEmployeeFilteredLocationWithUser() {
            return "SELECT " + SettingContract.FULL_COLUMNS.SETTING
                    + " FROM " + SettingContract.TABLE_NAME
                    + " WHERE " + SettingContract.FULL_COLUMNS.SETTING_ID + "=" + SettingContract.ID_FILTERED_PM_LOCATIONS
                    + " LIMIT 1";
        }

        /**
         * Shared by the RmEmployeeId column and by both department queries, which nest it inside
         * an IN clause.
         */
        public static String getSelectEmployeeWithUser() {
            return "SELECT " + RmEmployeeContract.FULL_COLUMNS.RM_EMPLOYEE_ID
                    + " FROM " + RmEmployeeContract.TABLE_NAME
                    + " WHERE " + RmEmployeeContract.FULL_COLUMNS.USER_ID + "=User.user_id"
                    + " LIMIT 1";
        }
    }
}
