/*
 * Contract for the RmEmployee–RmDepartment link table. Its package-private helpers build
 * subqueries that map an employee to department ids or a department to employee ids, which
 * RmDepartmentContract and RmEmployeeContract embed in IN clauses.
 */
package builders.are.we.keyplan.database.contract;

import builders.are.we.keyplan.database.WabSQLiteHelper;
import builders.are.we.keyplan.database.contract.base.BaseRmEmployeeDepartmentContract;

public final class RmEmployeeDepartmentContract extends BaseRmEmployeeDepartmentContract {

    public RmEmployeeDepartmentContract(WabSQLiteHelper helper) {
        super(helper);
    }

    public final static class QueryHelper {
        /**
         * The id is concatenated as an int. When not limited to managers, " 1=1" keeps the
         * trailing AND valid; for employee 7 with optionalManagerOnly true, the query ends
         * "rm_employee_id = 7 AND RmEmployeeDepartment.is_manager = 1".
         */
        static String getSelectForDepartmentUserIsMemberOrOptionalManager(int employeeId, boolean optionalManagerOnly) {
            return "   SELECT RmEmployeeDepartment.rm_department_id" +
                   "   FROM RmEmployeeDepartment" +
                   "   WHERE RmEmployeeDepartment.rm_employee_id = " + employeeId +
                   " AND " + (optionalManagerOnly ? "RmEmployeeDepartment.is_manager = 1" : " 1=1");
        }

        /**
         * Mirror of the method above, keyed on the department id and returning employee ids.
         */
        static String getSelectForEmployeeByDepartmentIdIsMemberOrOptionalManager(int departmentId, boolean optionalManagerOnly) {
            return "   SELECT RmEmployeeDepartment.rm_employee_id" +
                "   FROM RmEmployeeDepartment" +
                "   WHERE RmEmployeeDepartment.rm_department_id = " + departmentId +
                " AND " + (optionalManagerOnly ? "RmEmployeeDepartment.is_manager = 1" : " 1=1");
        }
    }
}
