/*
 * Contract for the RmEmployee table. Its helper returns a subquery selecting the user ids of
 * non-archived employees linked to a department, built on RmEmployeeDepartmentContract's employee
 * subquery.
 */
package builders.are.we.keyplan.database.contract;

import builders.are.we.keyplan.database.WabSQLiteHelper;
import builders.are.we.keyplan.database.contract.base.BaseRmEmployeeContract;

public final class RmEmployeeContract extends BaseRmEmployeeContract {

    public RmEmployeeContract(WabSQLiteHelper helper) {
        super(helper);
    }

    public final static class QueryHelper {

        /**
         * With optionalManagerOnly true, only employees who are managers of that department are
         * selected.
         */
        public static String getSelectForUserByDepartmentIdNotArchivedAndIsMemberOrOptionalManager(int departmentId, boolean optionalManagerOnly) {
            return "  SELECT RmEmployee.user_id" +
                   " FROM RmEmployee" +
                   " WHERE RmEmployee.rm_employee_id IN (" +
                    RmEmployeeDepartmentContract.QueryHelper.getSelectForEmployeeByDepartmentIdIsMemberOrOptionalManager(departmentId, optionalManagerOnly) +
                   ") AND RmEmployee.archived_datetime IS NULL";
        }
    }
}
