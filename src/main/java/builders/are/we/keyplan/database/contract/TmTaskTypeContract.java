/*
 * Contract for task types. It hides archived types from getAll unless archived ones are asked for,
 * and supplies a correlated subquery that lists a task's type names.
 */
package builders.are.we.keyplan.database.contract;

import builders.are.we.keyplan.database.WabSQLiteHelper;
import builders.are.we.keyplan.database.contract.base.BaseTmTaskTypeContract;

public final class TmTaskTypeContract extends BaseTmTaskTypeContract {

    public TmTaskTypeContract(WabSQLiteHelper dbHelper) {
        super(dbHelper);
    }

    @Override
    protected String getAlteredWhereQueryForGetAll(String where, boolean archived) {
        // When archived is true, the where is returned unchanged, so archived and active types are
        // both returned.
        if(!archived) {
            where = appendAdditionSqlConstraint(where, "TmTaskType.archived_datetime" + " IS NULL");
        }

        return where;
    }

    public static final class QueryHelper {
        public static String getTaskTypeNamesQuery() {
            // SQLite's GROUP_CONCAT joins the names with commas, in no guaranteed order. A task
            // with no types gives NULL. TmTask must be in scope in the outer query.
            return "SELECT GROUP_CONCAT(" + "TmTaskType.name" + ") " + " FROM " + "TmTaskTaskType" + " " + "INNER JOIN " + "TmTaskType" + " ON " + "TmTaskType.tm_task_type_id" + "=" + "TmTaskTaskType.tm_task_type_id" + " " + "WHERE " + "TmTask.tm_task_id" + "=" + "TmTaskTaskType.tm_task_id";
        }
    }
}
