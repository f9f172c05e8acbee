/*
 * Builds the SQL used to read tasks: the FROM clause with optional LEFT OUTER JOINs, the default
 * column sets, the GROUP BY, and, in the nested QueryHelper, WHERE and ORDER BY fragments
 * assembled as strings. setTablesForGetAll looks for the prefixes in the requested column names
 * and joins only the tables those columns need, so the prefixes used when building the column sets
 * must match the ones it searches for. The virtual columns are correlated subqueries on
 * TmTask.tm_task_id, so they only work inside a query over the task table. QueryHelper combines
 * its small predicates through WhereConstraints, and the main filter method picks a set of them by
 * filter type, entry context and sub type.
 */
package builders.are.we.keyplan.database.contract;

import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;
import android.util.Log;

import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplan.database.WabSQLiteHelper;
import builders.are.we.keyplan.database.contract.base.BaseTmTaskContract;
import builders.are.we.keyplan.enums.EntryContext;
import builders.are.we.keyplan.enums.FilterType;
import builders.are.we.keyplan.enums.SubFilterType;
import builders.are.we.waf.database.query.Columns;
import builders.are.we.waf.database.query.WhereConstraints;

import java.util.ArrayList;
import java.util.List;

public final class TmTaskContract extends BaseTmTaskContract {
    /**
     * Alias for a second copy of the User table, joined by created_user_id. The employee join can
     * already bring in User, so without this alias the two copies and their columns could not be
     * told apart.
     */
    private static final String CREATED_USER_TABLE = "_CREATED_USER_TABLE";

    public TmTaskContract(WabSQLiteHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * Markers put in front of the column names of joined tables. setTablesForGetAll finds them
     * with contains(), so "_CREATED_USER_" also matches "_USER_".
     */
    public static class QUERY_SELECT_PREFIX {
        public static final String USER = "_USER_";
        public static final String DEPARTMENT = "_DEPARTMENT_";
        public static final String OBJECT = "_OBJECT_";
        public static final String CREATED_USER = "_CREATED_USER_";
    }

    /**
     * Aliases of computed columns. TASK_SORT_KEY is private but appears by name in the ORDER BY
     * from getSortQuery, so that column must be in the select list whenever that ordering is used.
     */
    public static class VIRTUAL_COLUMNS {
        public static final String USER_HAS_RUNNING_TIMER = "userHasRunningTimer";
        public static final String HAS_RUNNING_TIMER = "hasRunningTimer";
        public static final String TOTAL_REGISTERED_TIME_IN_HOURS = "totalRegisteredTimeInHours";
        public static final String TASK_TYPE_NAMES = "taskTypeNames";
        private static final String TASK_SORT_KEY = "task_sort_key";
    }

    public static class JOIN_COLUMNS {
        /**
         * A PmObject column under the object prefix; selecting it is enough to trigger the
         * PmObject join.
         */
        public static final String OBJECT_LOCATION = "_OBJECT_pm_location_id";
    }

    @Override
    protected void setTablesForGetAll(String where, SQLiteQueryBuilder queryBuilder, String[] colums) {
        boolean joinUserTable = false;
        boolean joinCreatedUserTable = false;
        boolean joinDepartmentTable = false;
        boolean joinObjectTable = false;
        boolean joinGroupTable = false;
        boolean joinLocationTable = false;

        // A null column array throws here. Because of the substring match, asking only for
        // created-user columns also sets joinUserTable, which adds the RmEmployee and User joins.
        for (String column : colums) {
            if(column.contains(QUERY_SELECT_PREFIX.USER)) {
                joinUserTable = true;
            }
            if(column.contains(QUERY_SELECT_PREFIX.DEPARTMENT)) {
                joinDepartmentTable = true;
            }
            if(column.contains(QUERY_SELECT_PREFIX.CREATED_USER)) {
                joinCreatedUserTable = true;
            }
            if(column.contains(QUERY_SELECT_PREFIX.OBJECT)) {
                joinObjectTable = true;
            }
            if(column.contains("_GROUP_")) {
                joinGroupTable = true;
            }
            if(column.contains("_LOCATION_")) {
                joinLocationTable = true;
            }
        }

        // The base table must come first, since each join clause is simply appended after it,
        // separated by a space.
        List<String> joins = new ArrayList<String>();
        joins.add(getTableName());

        if(joinUserTable) {
            String rmEmployee = "RmEmployee";
            joins.add(String.format("LEFT OUTER JOIN %2$s ON (%2$s.%3$s = %1$s.%4$s)", getTableName(), rmEmployee, "rm_employee_id", "rm_employee_id"));
            // User is reached through RmEmployee.user_id rather than through the task, so this
            // join has to follow the RmEmployee join.
            joins.add(String.format("LEFT OUTER JOIN %2$s ON (%2$s.%3$s = %1$s.%4$s)", rmEmployee, "User", "user_id", "user_id"));
        }

        if(joinCreatedUserTable) {
            // %5$s gives the second User copy its alias, for example "LEFT OUTER JOIN User
            // _CREATED_USER_TABLE ON (_CREATED_USER_TABLE.user_id = <task
            // table>.created_user_id)".
            joins.add(String.format("LEFT OUTER JOIN %2$s %5$s ON (%5$s.%3$s = %1$s.%4$s)", getTableName(), "User", "user_id", "created_user_id", CREATED_USER_TABLE));
        }

        if(joinDepartmentTable) {
            String rmDepartment = "RmDepartment";
            joins.add(String.format("LEFT OUTER JOIN %2$s ON (%2$s.%3$s = %1$s.%4$s)", getTableName(), rmDepartment, "rm_department_id", "rm_department_id"));
        }

        // Group and location columns can be reached only through PmObject, so PmObject is joined
        // whenever any of the three is needed, even if no object column was requested.
        if(joinObjectTable || joinGroupTable || joinLocationTable) {
            String pmObject = "PmObject";
            joins.add(String.format("LEFT OUTER JOIN %2$s ON (%2$s.%3$s = %1$s.%4$s)", getTableName(), pmObject, "pm_bungalow_id", "pm_bungalow_id"));
            if(joinGroupTable) {
                String pmGroup = "PmGroup";
                joins.add(String.format("LEFT OUTER JOIN %2$s ON (%2$s.%3$s = %1$s.%4$s)", pmObject, pmGroup, "pm_bungalow_group_id", "pm_bungalow_group_id"));
            }

            if(joinLocationTable) {
                String pmLocation = "PmLocation";
                joins.add(String.format("LEFT OUTER JOIN %2$s ON (%2$s.%3$s = %1$s.%4$s)", pmObject, pmLocation, "pm_location_id", "pm_location_id"));
            }
        }

        String from = TextUtils.join(" ", joins);
        queryBuilder.setTables(from);
    }

    @Override
    protected Columns getDefaultColumnsForSingleItem(String where, String sortOrder) {
        Columns columns = new Columns(FULL_COLUMNS_LIST);
        columns.addColumnsWithPrefix(QUERY_SELECT_PREFIX.USER, UserContract.class);
        columns.addColumnsWithPrefix(QUERY_SELECT_PREFIX.DEPARTMENT, RmDepartmentContract.class);
        columns.addColumnsWithPrefix(QUERY_SELECT_PREFIX.CREATED_USER, UserContract.class, CREATED_USER_TABLE);
        columns.addColumnsWithPrefix(QUERY_SELECT_PREFIX.OBJECT, PmObjectContract.class);
        columns.addColumnsWithPrefix("_GROUP_", PmGroupContract.class);
        columns.addColumnsWithPrefix("_LOCATION_", PmLocationContract.class);

        columns.addVirtualColumn(TmTaskTimeRegistrationContract.QueryHelper.getSelectForUserHasRunningTimer(WabApplication.getInstance().getMe()), VIRTUAL_COLUMNS.USER_HAS_RUNNING_TIMER);
        columns.addVirtualColumn(TmTaskTimeRegistrationContract.QueryHelper.getSelectForHasRunningTimers(), VIRTUAL_COLUMNS.HAS_RUNNING_TIMER);
        columns.addVirtualColumn(TmTaskTimeRegistrationContract.QueryHelper.getSelectForTotalRegisteredTimeInHours(), VIRTUAL_COLUMNS.TOTAL_REGISTERED_TIME_IN_HOURS);
        columns.addVirtualColumn(TmTaskTypeContract.QueryHelper.getTaskTypeNamesQuery(), VIRTUAL_COLUMNS.TASK_TYPE_NAMES);
        // A constant stands in for the sort key here, so an ORDER BY that names task_sort_key
        // still resolves for a single item.
        columns.addVirtualColumn("1", VIRTUAL_COLUMNS.TASK_SORT_KEY);
        return columns;
    }

    @Override
    protected Columns getDefaultColumnsForGetAll(String where, String sortOrder) {
        Columns columns = new Columns(FULL_COLUMNS_LIST);
        columns.addColumnsWithPrefix(QUERY_SELECT_PREFIX.USER, UserContract.class);
        columns.addColumnsWithPrefix(QUERY_SELECT_PREFIX.DEPARTMENT, RmDepartmentContract.class);
        columns.addColumnsWithPrefix(QUERY_SELECT_PREFIX.OBJECT, PmObjectContract.class);
        if (sortOrder != null && sortOrder.contains(VIRTUAL_COLUMNS.TASK_SORT_KEY)) {
            columns.add(QueryHelper.getSortColumnForObjectsQuery(VIRTUAL_COLUMNS.TASK_SORT_KEY));
        }
        columns.addVirtualColumn(TmTaskTimeRegistrationContract.QueryHelper.getSelectForUserHasRunningTimer(WabApplication.getInstance().getMe()), VIRTUAL_COLUMNS.USER_HAS_RUNNING_TIMER);
        columns.addVirtualColumn(TmTaskTimeRegistrationContract.QueryHelper.getSelectForHasRunningTimers(), VIRTUAL_COLUMNS.HAS_RUNNING_TIMER);
        return columns;
    }

    @Override
    protected String getGroupByForGetAll(String where) {
        // Groups by task id, so a task appears once even if a join matches more than one row.
        return "TmTask.tm_task_id";
    }

    /**
     * Queryhelper is used for generating SQl for retrieving tasks
     */
    public static final class QueryHelper {

        /**
         * Puts the sort key in every row and orders by it descending. The where string is inserted
         * as given, inside parentheses.
         */
        static String getSelectForInnerJoinWithObject(String where) {
            return String.format("SELECT *, %1$s FROM %2$s WHERE (%3$s) ORDER BY " + VIRTUAL_COLUMNS.TASK_SORT_KEY + " DESC", getSortColumnForTasksQuery(VIRTUAL_COLUMNS.TASK_SORT_KEY), "TmTask", where);
        }

        /**
         * Correlated subquery that gives 1 or 0 for each outer PmObject row, depending on whether
         * a task matching getWhereForObjectAvailability exists for it. The outer query must have
         * PmObject in scope.
         */
        public static String getSelectForObjectHasBlockingTasksWithinAWeek() {
            WhereConstraints constraints = new WhereConstraints();
            constraints.add("TmTask.pm_bungalow_id" + "=" + "PmObject.pm_bungalow_id");
            constraints.add(getWhereForObjectAvailability());
            return "SELECT COUNT(*) > 0 FROM " + "TmTask" + " WHERE " + constraints.build();
        }

        static String getSortColumnForObjectsQuery(String alias) {
            return getSortColumnQuery(alias, true);
        }

        private static String getSortColumnForTasksQuery(String alias) {
            return getSortColumnQuery(alias, false);
        }

        /**
         * The key is text built from parts joined by ".", so it sorts lexically part by part.
         * Overdue tasks (past deadline) get 0 and sort before others, then urgent tasks (is_haste)
         * before non-urgent ones, then by deadline. A missing deadline becomes "9999-99-99
         * 99:99:99", which puts it last, provided stored deadlines use the same fixed-width form.
         * For example, "0.1.<deadline>" sorts before "1.0.<deadline>". The task variant adds the
         * title as a final tie-break.
         */
        private static String getSortColumnQuery(String alias, boolean forObjects) {
            List<String> parts = new ArrayList<String>();
            parts.add("(CASE WHEN (TmTask.deadline_datetime IS NOT NULL AND (julianday('now') - julianday(TmTask.deadline_datetime)) > 0) THEN 0 ELSE 1 END)");
            parts.add("(CASE WHEN (TmTask.is_haste) THEN 0 ELSE 1 END)");
            parts.add("(CASE WHEN TmTask.deadline_datetime IS NULL THEN \"9999-99-99 99:99:99\" ELSE TmTask.deadline_datetime END)");

            if(!forObjects) {
                parts.add("TmTask.title");
            }

            // The separator is SQL concatenation around a literal dot, so the parts become one
            // string expression rather than separate sort terms.
            String ruleQuery = TextUtils.join("|| \".\" ||", parts);
            return Columns.asColumn(ruleQuery, alias);
        }

        /**
         * A null type takes the non-history branch. History lists are ordered by completion time,
         * then title.
         */
        public static String getSortQuery(FilterType type) {
            if(type != FilterType.HISTORY) {
                return VIRTUAL_COLUMNS.TASK_SORT_KEY + " ASC," + PmObjectContract.QueryHelper.getDefaultSortQuery();
            }

            return "TmTask.completed_datetime ASC, TmTask.title ASC";
        }

        public static String getSortQuery() {
            return getSortQuery(null);
        }

        /**
         * Inclusive bound. The argument is an SQL expression, not a quoted value.
         */
        static String getWhereForDeadlineIsEqualOrBeforeThan(String dateTimeQuery) {
            return "TmTask.deadline_datetime <= " + dateTimeQuery;
        }

        /**
         * A task with no deadline counts as due today. With getWhereForDeadlineIsSetAndLaterThan
         * on the same bound, this splits open tasks into TODAY and LATER, with no task left out
         * and none in both.
         */
        private static String getWhereForDeadlineIsNotSetOrEqualOrBeforeThan(String dateTimeQuery) {
            return "(TmTask.deadline_datetime IS NULL OR " + getWhereForDeadlineIsEqualOrBeforeThan(dateTimeQuery) + " )";
        }

        private static String getWhereForDeadlineIsSetAndLaterThan(String dateTimeQuery) {
            WhereConstraints constraints = new WhereConstraints();
            constraints.addIsNotNull("TmTask.deadline_datetime");
            constraints.add("TmTask.deadline_datetime > " + dateTimeQuery);
            return constraints.build();
        }

        /**
         * Inclusive lower bound. Tasks that are not yet completed are excluded by the NOT NULL
         * check.
         */
        private static String getWhereForCompletedIsSetAndLaterEqualThan(String dateTimeQuery) {
            WhereConstraints constraints = new WhereConstraints();
            constraints.addIsNotNull("TmTask.completed_datetime");
            constraints.add("TmTask.completed_datetime >= " + dateTimeQuery);
            return constraints.build();
        }

        /**
         * A task blocks its object when it is not deleted, not completed, assigned to an employee,
         * flagged as blocking, and due no later than the end of the day seven days from now.
         * SQLite's 'now' is UTC.
         */
        static String getWhereForObjectAvailability() {
            WhereConstraints constraints = new WhereConstraints();
            constraints.add(getWhereForNotDeleted());
            constraints.add(getWhereForNotCompleted());
            constraints.add(getWhereForEmployeeNotNull());
            constraints.add(getWhereForIsBlockingRentableOccupied());
            constraints.add(getWhereForDeadlineIsEqualOrBeforeThan("(date('now', '+7 days') || \" 23:59:59\")"));
            return constraints.build();
        }

        static String getWhereForRentableObjectOverview() {
            // The unqualified pm_bungalow_id refers to the outer query's table. Tasks without an
            // object are left out, as one NULL in the list would make NOT IN never true.
            return "pm_bungalow_id NOT IN (" + " SELECT TmTask.pm_bungalow_id FROM TmTask WHERE TmTask.pm_bungalow_id IS NOT NULL AND " + getWhereForObjectAvailability() + " )" ;
        }

        public static String getWhereForObject(int objectId) {
            return "TmTask.pm_bungalow_id = " + objectId;
        }

        @SuppressWarnings("deprecation")
        private static void setWhereForEmployeeOrDepartmentsWithoutEmployee(WhereConstraints constraints, int meId, SubFilterType subType, boolean meIsManager) {
            switch (subType) {
                case USER:
                case ALL:
                    constraints.add(getWhereForRmEmployee(meId));
                    break;
                case USER_DEPARTMENTS:
                    constraints.add(getWhereNotForRmEmployee(meId));

                    if (meIsManager) {
                        constraints.add(getWhereForDepartmentEmployeeIsManager(meId));
                    } else {
                        constraints.add(getWhereForDepartmentEmployeeIsMember(meId));
                    }
                    break;
            }
        }

        /**
         * In SQL, != is never true against NULL, so unassigned tasks are excluded as well.
         */
        private static String getWhereNotForRmEmployee(int meId) {
            return "TmTask.rm_employee_id!=" + meId;
        }

        public static String getWhereForRmEmployee(int meId) {
            return "TmTask.rm_employee_id=" + meId;
        }

        private static String getWhereForDepartmentEmployeeIsMember(int meId) {
            return getWhereForDepartmentUserIsMemberOrOptionalManager(meId, false);
        }

        private static String getWhereForDepartmentEmployeeIsManager(int meId) {
            return getWhereForDepartmentUserIsMemberOrOptionalManager(meId, true);
        }

        /**
         * Membership comes from a subquery on the employee-department table, supplied by
         * RmEmployeeDepartmentContract.
         */
        private static String getWhereForDepartmentUserIsMemberOrOptionalManager(int meId, boolean shouldBeManager) {
            return "TmTask.rm_department_id IN (" + RmEmployeeDepartmentContract.QueryHelper.getSelectForDepartmentUserIsMemberOrOptionalManager(meId, shouldBeManager) + ")";
        }

        public static String getWhereForDepartment(int departmentid) {
            return "TmTask.rm_department_id=" + departmentid;
        }

        public static String getWhereEmployeeAndEntryContextAndFilterTypeAndSubTypeAndDepartment(int meId, EntryContext entryContext, FilterType filterType, SubFilterType subType, Long departmentId) {
            String where = WhereConstraints.getAlwaysFalse();
            String tag = String.format("%1$s - %2$s - %3$s", filterType, entryContext, subType);
            switch (filterType) {
                case DEPARTMENT:
                    Log.d("AbstractContract", "DEPARTMENT");
                    switch (entryContext) {
                        case TODAY:
                            // The USER sub type has no department view, so it returns no rows
                            // straight away.
                            if(subType == SubFilterType.USER) {
                                return WhereConstraints.getAlwaysFalse();
                            }

                            WhereConstraints constraints = new WhereConstraints(tag);
                            constraints.add(getWhereForNotDeleted());
                            constraints.add(getWhereForDepartmentEmployeeIsManager(meId));
                            constraints.add(getWhereForNotCompleted());
                            constraints.add(getWhereForDeadlineIsNotSetOrEqualOrBeforeThan("(date('now') || \" 23:59:59\")"));
                            // ALL keeps only assigned tasks. Other sub types also show tasks that
                            // have no employee.
                            if (subType == SubFilterType.ALL) {
                                constraints.add(getWhereForEmployeeNotNull());
                            }
                            where = constraints.build();
                            break;

                        case LATER:
                            if(subType == SubFilterType.USER) {
                                return WhereConstraints.getAlwaysFalse();
                            }

                            WhereConstraints constraintsLater = new WhereConstraints(tag);
                            constraintsLater.add(getWhereForNotDeleted());
                            constraintsLater.add(getWhereForDepartmentEmployeeIsManager(meId));
                            constraintsLater.add(getWhereForNotCompleted());
                            constraintsLater.add(getWhereForDeadlineIsSetAndLaterThan("(date('now') || \" 23:59:59\")"));
                            if (subType == SubFilterType.ALL) {
                                constraintsLater.add(getWhereForEmployeeNotNull());
                            }
                            where = constraintsLater.build();
                            break;
                    }
                    break;
                case MY_OBJECTS:
                    Log.d("AbstractContract", "MY_OBJECTS");
                    // USER_DEPARTMENTS matches nothing here. TODAY and LATER build the same filter
                    // (not deleted and not completed), with no deadline, employee or department
                    // limit.
                    if ((subType != null) && (subType == SubFilterType.USER_DEPARTMENTS)) {
                        where = WhereConstraints.getAlwaysFalse();
                    } else {
                        switch (entryContext) {
                            case TODAY: {
                                WhereConstraints whereConstraintsToday = new WhereConstraints(tag);
                                whereConstraintsToday.add(getWhereForNotDeleted());
                                whereConstraintsToday.add(getWhereForNotCompleted());
                                where = whereConstraintsToday.build();
                            }
                            break;
                            case LATER: {
                                WhereConstraints whereConstraintsLater = new WhereConstraints(tag);
                                whereConstraintsLater.add(getWhereForNotDeleted());
                                whereConstraintsLater.add(getWhereForNotCompleted());
                                where = whereConstraintsLater.build();
                            }
                            break;
                            case ASSIGN:
                                break;
                        }
                    }
                    break;
                case HISTORY: {
                    Log.d("AbstractContract", "HISTORY");
                    // The window starts at midnight 14 days ago, so history shows tasks completed
                    // from then until now.
                    String deadlineDateTime = "(date('now', '-14 days') || \" 00:00:00\")";
                    WhereConstraints whereConstraintsHistory = new WhereConstraints(tag);
                    whereConstraintsHistory.add(getWhereForNotDeleted());
                    whereConstraintsHistory.add(getWhereForCompletedIsSetAndLaterEqualThan(deadlineDateTime));
                    where = whereConstraintsHistory.build();
                }
                break;
                case TODO:
                    switch (entryContext) {
                        case TODAY:
                            WhereConstraints constraints = new WhereConstraints(tag);
                            constraints.add(getWhereForNotDeleted());
                            // Passes false for meIsManager, so department scope here means
                            // membership, not management.
                            setWhereForEmployeeOrDepartmentsWithoutEmployee(constraints, meId, subType, false);
                            constraints.add(getWhereForNotCompleted());
                            constraints.add(getWhereForDeadlineIsNotSetOrEqualOrBeforeThan("(date('now') || \" 23:59:59\")"));
                            where = constraints.build();
                            break;
                        case ASSIGN:
                            // Lists unassigned open tasks in the departments the user manages,
                            // narrowed to one department when departmentId is given.
                            if(subType == SubFilterType.USER) {
                                return WhereConstraints.getAlwaysFalse();
                            }
                            WhereConstraints assignDepartmentConstraints = new WhereConstraints(tag);
                            assignDepartmentConstraints.add(getWhereForNotDeleted());
                            assignDepartmentConstraints.add(getWhereForNotCompleted());
                            assignDepartmentConstraints.add(getWhereForDepartmentEmployeeIsManager(meId));
                            assignDepartmentConstraints.add(getWhereForEmployeeIsNull());
                            if (departmentId != null) {
                                assignDepartmentConstraints.add(getWhereForDepartment(departmentId.intValue()));
                            }
                            where = assignDepartmentConstraints.build();
                            break;
                        case LATER:
                            WhereConstraints constraintsLater = new WhereConstraints(tag);
                            constraintsLater.add(getWhereForNotDeleted());
                            setWhereForEmployeeOrDepartmentsWithoutEmployee(constraintsLater, meId, subType, false);
                            constraintsLater.add(getWhereForNotCompleted());
                            constraintsLater.add(getWhereForDeadlineIsSetAndLaterThan("(date('now') || \" 23:59:59\")"));
                            where = constraintsLater.build();
                            break;
                    }
                    break;
            }
            return where;
        }

        public static String getWhereForObject(int objectId, int userId, FilterType filterType, SubFilterType subFilterType, EntryContext entryContext) {
            WhereConstraints constraints = new WhereConstraints();
            constraints.add(getWhereEmployeeAndEntryContextAndFilterTypeAndSubTypeAndDepartment(userId, entryContext, filterType, subFilterType, null));
            constraints.add(getWhereForObject(objectId));
            return constraints.build();
        }

        public static String getWhereForEmployeeIsNull() {
            return "TmTask.rm_employee_id IS NULL";
        }

        static String getWhereForEmployeeNotNull() {
            return "TmTask.rm_employee_id IS NOT NULL";
        }

        static String getWhereForIsBlockingRentableOccupied() {
            // The blocking flag is stored as an integer, and only the value 1 counts.
            return "TmTask.is_blocking_rentable_occupied = 1";
        }

        public static String getWhereForNotCompleted() {
            return "TmTask.completed_datetime IS NULL";
        }

        static String getWhereForNotDeleted() {
            return "TmTask.is_deleted = 0";
        }
    }
}
