/*
 * Contract for the RmDepartment table. getAll hides archived departments unless deleted rows are
 * asked for, and QueryHelper builds department filters and the name sort as raw SQL strings.
 */
package builders.are.we.keyplan.database.contract;

import builders.are.we.keyplan.database.WabSQLiteHelper;
import builders.are.we.keyplan.database.contract.base.BaseRmDepartmentContract;
import builders.are.we.waf.database.query.WhereConstraints;

public final class RmDepartmentContract extends BaseRmDepartmentContract {

    public RmDepartmentContract(WabSQLiteHelper helper) {
        super(helper);
    }


    @Override protected String getAlteredWhereQueryForGetAll(String where, boolean getDeleted) {
        if (!getDeleted) {
            where = appendAdditionSqlConstraint(where, "RmDepartment.archived_datetime IS NULL");
        }

        return where;
    }

    public static final class QueryHelper {

        /**
         * Restricts to department ids taken from the employee's RmEmployeeDepartment rows; with
         * optionalManagerOnly true, only departments where the employee is a manager remain.
         */
        public static String getWhereForDepartmentUserIsMemberOrOptionalManager(int employeeId, boolean optionalManagerOnly) {
            return "RmDepartment.rm_department_id IN (" +
                   RmEmployeeDepartmentContract.QueryHelper.getSelectForDepartmentUserIsMemberOrOptionalManager(employeeId, optionalManagerOnly) +
                   ")";
        }

        /**
         * A correlated count: for each department row, it counts the TmTask rows of that
         * department that also meet TmTaskContract's getWhereForEmployeeIsNull constraint, and
         * keeps the department when that count is above zero.
         */
        public static String getWhereForDepartmentHasUnassignedTasks() {
            WhereConstraints subQueryWhere = new WhereConstraints();

            subQueryWhere.add("TmTask.rm_department_id=RmDepartment.rm_department_id");
            subQueryWhere.add(TmTaskContract.QueryHelper.getWhereForEmployeeIsNull());

            return "(SELECT COUNT(*) FROM TmTask WHERE " + subQueryWhere.build() + ") > 0";
        }

        public static String getSortQuery() {
            return "RmDepartment.name ASC";
        }
    }
}
