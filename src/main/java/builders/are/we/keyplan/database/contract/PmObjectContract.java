/*
 * Builds the SQL for listing PmObject rows, optionally narrowed by tasks.
 * QueryHelper.getWhereForOverview wraps any task constraint between two SQL comment markers.
 * During getAll the contract finds that wrapped text and swaps it in the outer where for an
 * always-true constraint; it then uses the same text inside an inner-joined TmTask subquery,
 * groups rows by object id and adds task title and sort-key columns. Group and location tables are
 * joined only when a projected column carries their prefix.
 */
package builders.are.we.keyplan.database.contract;

import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplan.database.WabSQLiteHelper;
import builders.are.we.keyplan.database.contract.base.BasePmObjectContract;
import builders.are.we.keyplan.enums.EntryContext;
import builders.are.we.keyplan.enums.FilterType;
import builders.are.we.keyplan.enums.SubFilterType;
import builders.are.we.keyplan.model.User;
import builders.are.we.keyplan.query.PmObjectQuery;
import builders.are.we.waf.database.query.Columns;
import builders.are.we.waf.database.query.WhereConstraints;
import builders.are.we.waf.libraries.utils.QueryUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class PmObjectContract extends BasePmObjectContract {

    /**
     * The markers are SQL block comments, so a where that still contains them stays valid SQL;
     * they only tag where the task constraint begins and ends.
     */
    private static final String TASK_QUERY_START_COMMENT = "/* TASK_QUERY_START */";
    private static final String TASK_QUERY_END_COMMENT = "/* TASK_QUERY_END */";
    /**
     * Captures the text between the start and end markers, matched case-insensitively; without
     * DOTALL the capture cannot cross a line break, and the greedy group runs to the last end
     * marker on that line.
     */
    private static final Pattern TASK_QUERY_REGEX = Pattern.compile("(?:" + Pattern.quote(TASK_QUERY_START_COMMENT) + ")(.*)(?:" + Pattern.quote(TASK_QUERY_END_COMMENT) + ")", Pattern.MULTILINE | Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

    public static class VIRTUAL_COLUMNS {
        // Ensure unique names for all virtual columns
        public static final String HAS_BLOCKING_TASKS_COMING_WEEK = "HasBlockingTasksComingWeek";
        public static final String TASK_TITLES = "TaskTitles";
        /**
         * Only this contract uses the sort key column: getDefaultColumnsForGetAll adds it and
         * QueryHelper.getSortQuery orders by it.
         */
        private static final String OBJECT_TASK_SORT_KEY = "object_task_sort_key";
    }

    /**
     * setTablesForGetAll searches the projected column names for these prefixes to decide which
     * joins to add.
     */
    public static class QUERY_SELECT_PREFIX {
        public static final String GROUP = "_GROUP_";
        public static final String LOCATION = "_LOCATION_";
        public static final String TASK = "_TASK_";
    }

    public PmObjectContract(WabSQLiteHelper helper) {
        super(helper);
    }

    private String getTaskWhereQuery(String where) {
        String taskWhereQuery = null;

        try {
            Matcher matcher = TASK_QUERY_REGEX.matcher(where);

            while (matcher.find()) {
                taskWhereQuery = matcher.group(1);
            }
        } catch (PatternSyntaxException e) {
            WabApplication.captureException(e);
        }

        return taskWhereQuery;
    }

    /**
     * The captured task text is replaced by an always-true constraint, so it takes effect only
     * inside the TmTask subquery that setTablesForGetAll joins, not in the outer where.
     * String.replace swaps every occurrence of that text in the where, not only the marked one.
     * Unless deleted rows are wanted, the not-archived object filter is then appended.
     */
    @Override protected String getAlteredWhereQueryForGetAll(String where, boolean getDeleted) {
        String taskWhereQuery = getTaskWhereQuery(where);

        if (taskWhereQuery != null) {
            where = where.replace(taskWhereQuery, WhereConstraints.getAlwaysTrue());
        }

        if (!getDeleted) {
            where = appendAdditionSqlConstraint(where, PmObjectQuery.getFilterByNotArchivedSql());
        }

        return where;
    }

    private boolean hasTaskWhereQuery(String where) {
        return getTaskWhereQuery(where) != null;
    }

    /**
     * The FROM clause is built in a fixed order: the table, then the task inner join when markers
     * are present, then the group and location left joins. With task text T and only a
     * group-prefixed column projected, it becomes "<table> INNER JOIN (sub) AS TmTask ON
     * (TmTask.pm_bungalow_id = <table>.pm_bungalow_id) LEFT OUTER JOIN PmGroup ON (...)", where
     * sub is the select TmTaskContract builds from T.
     */
    @Override protected void setTablesForGetAll(String where, SQLiteQueryBuilder query, String[] projection) {
        boolean joinGroup = false;
        boolean joinLocation = false;

        // USe projection to setup joins related to projection only
        for(String selectedColumn: projection) {
            if(selectedColumn.contains(QUERY_SELECT_PREFIX.GROUP)) {
                joinGroup = true;
            }

            if(selectedColumn.contains(QUERY_SELECT_PREFIX.LOCATION)) {
                joinLocation = true;
            }
        }

        String taskWhereQuery = getTaskWhereQuery(where);
        boolean joinTask = taskWhereQuery != null;

        ArrayList<String> tables = new ArrayList<String>();

        tables.add(getTableName());

        // The inner join drops objects that have no task matching the constraint and yields one
        // row per matching task; getGroupByForGetAll folds these back to one row per object.
        if (joinTask) {
            // Indexed arguments: 1 is the table, 2 the alias TmTask, 3 and 4 the join column on
            // each side, 5 the subquery.
            tables.add(String.format(
                "INNER JOIN (%5$s) AS %2$s ON (%2$s.%3$s = %1$s.%4$s)",
                getTableName(),
                "TmTask",
                "pm_bungalow_id",
                "pm_bungalow_id",
                TmTaskContract.QueryHelper.getSelectForInnerJoinWithObject(taskWhereQuery)
            ));
        }

        if (joinGroup) {
            // LEFT OUTER keeps objects that have no matching group or location; their joined
            // columns come back null.
            tables.add(String.format(
                "LEFT OUTER JOIN %2$s ON (%2$s.%3$s = %1$s.%4$s)",
                "PmObject",
                "PmGroup",
                "pm_bungalow_group_id",
                "pm_bungalow_group_id"
            ));
        }

        if (joinLocation) {
            tables.add(String.format(
                "LEFT OUTER JOIN %2$s ON (%2$s.%3$s = %1$s.%4$s)",
                "PmObject",
                "PmLocation",
                "pm_location_id",
                "pm_location_id"
            ));
        }

        query.setTables(TextUtils.join(" ", tables));
    }

    /**
     * With the task join present, each object appears once per matching task, so rows are grouped
     * by object id; without it, the base class decides the grouping.
     */
    @Override protected String getGroupByForGetAll(String where) {
        String groupBy = "";

        if (hasTaskWhereQuery(where)) {
            // Make sure we always get unique records while joining with tasks
            groupBy = "PmObject.pm_bungalow_id";
        } else {
            groupBy = super.getGroupByForGetAll(where);
        }

        return groupBy;
    }

    /**
     * Single-item columns are the object's own columns, the blocking-tasks virtual column built by
     * TmTaskContract, and the prefixed group and location columns.
     */
    @Override protected Columns getDefaultColumnsForSingleItem(String where, String sortOrder) {
        Columns columns = new Columns(FULL_COLUMNS_LIST);

        columns.addVirtualColumn(
            TmTaskContract.QueryHelper.getSelectForObjectHasBlockingTasksWithinAWeek(),
            VIRTUAL_COLUMNS.HAS_BLOCKING_TASKS_COMING_WEEK
        );

        columns.addColumnsWithPrefix(PmObjectContract.QUERY_SELECT_PREFIX.GROUP, PmGroupContract.class);
        columns.addColumnsWithPrefix(PmObjectContract.QUERY_SELECT_PREFIX.LOCATION, PmLocationContract.class);

        return columns;
    }

    /**
     * Group and location columns are always added. Task columns, the title list and the sort key
     * are added only when the where carries the markers, because they read from the joined TmTask
     * subquery and depend on the grouping by object.
     */
    @Override protected Columns getDefaultColumnsForGetAll(String where, String sortOrder) {
        Columns columns = new Columns(FULL_COLUMNS_LIST);

        columns.addColumnsWithPrefix(PmObjectContract.QUERY_SELECT_PREFIX.GROUP, PmGroupContract.class);
        columns.addColumnsWithPrefix(PmObjectContract.QUERY_SELECT_PREFIX.LOCATION, PmLocationContract.class);

        if (hasTaskWhereQuery(where)) {
            // GROUP_CONCAT joins the titles of all task rows in one object's group with ", ", so
            // tasks titled A and B give "A, B".
            columns.addColumnsWithPrefix(PmObjectContract.QUERY_SELECT_PREFIX.TASK, TmTaskContract.class);

            // Get all task titles for every item
            columns.addVirtualColumn("GROUP_CONCAT(title, \", \")", PmObjectContract.VIRTUAL_COLUMNS.TASK_TITLES);

            // Use this column to ensure sorting on owned, available & urgend tasks to group off this item
            columns.add(TmTaskContract.QueryHelper.getSortColumnForObjectsQuery(VIRTUAL_COLUMNS.OBJECT_TASK_SORT_KEY));
        }

        return columns;
    }



    public final static class QueryHelper {

        /**
         * Orders by the natural-sort expression QueryUtils builds for PmObject.number, then by
         * plain number and by name to break ties.
         */
        public static String getDefaultSortQuery() {
            return QueryUtils.getAscendingOrderByNaturalSort("PmObject.number") +
                   ", PmObject.number ASC" +
                   ", PmObject.name ASC";
        }

        public static String getSortQuery(FilterType filterType) {
            String orderBy = null;

            switch (filterType) {
                case MY_OBJECTS:
                    orderBy = PmObjectContract.QueryHelper.getDefaultSortQuery();
                    break;

                case DEPARTMENT:
                case TODO:
                    orderBy = VIRTUAL_COLUMNS.OBJECT_TASK_SORT_KEY + " ASC";
                    break;
            }

            return orderBy;
        }

        /**
         * These overloads fill in null for the missing arguments: no search query and no occupied,
         * available or rentable filter.
         */
        public static String getWhereForOverview(User user, FilterType filterType, EntryContext entryContext) {
            return getWhereForOverview(user, filterType, entryContext, null);
        }

        public static String getWhereForOverview(User user, FilterType filterType, EntryContext entryContext, String searchQuery) {
            return getWhereForOverview(user, filterType, entryContext, searchQuery, null, null, null);
        }

        public static String getWhereForOverview(
            User user,
            FilterType filterType,
            EntryContext entryContext,
            String searchQuery,
            Boolean isOccupied,
            Boolean isAvailable,
            Boolean isRentable
        ) {
            String where = WhereConstraints.getAlwaysFalse();
            int employeeId = user.getRmEmployeeId();

            switch (filterType) {
                case MY_OBJECTS:
                    switch (entryContext) {
                        // TODAY ignores the three Boolean arguments and always restricts to
                        // rentable objects.
                        case TODAY: {
                            PmObjectQuery query = new PmObjectQuery("OBJECT_OVERVIEW - RENTABLE");
                            query.filterBySearchQuery(searchQuery);
                            query.filterByIsRentable();
                            where = query.build();

                            break;
                        }

                        case LATER: {
                            PmObjectQuery query = new PmObjectQuery("OBJECT_OVERVIEW - ALL");
                            query.filterBySearchQuery(searchQuery);
                            query.filterByIsOccupied(isOccupied);
                            query.filterByIsAvailable(isAvailable);
                            query.filterByIsRentable(isRentable);
                            where = query.build();

                            break;
                        }
                    }

                    break;

                case DEPARTMENT:
                    switch (entryContext) {
                        // The entry context is passed through, so these task branches differ only
                        // in what TmTaskContract builds from it; SubFilterType.ALL and the null
                        // last argument are fixed.
                        case TODAY:
                            where =
                                TASK_QUERY_START_COMMENT +
                                TmTaskContract.QueryHelper.getWhereEmployeeAndEntryContextAndFilterTypeAndSubTypeAndDepartment(
                                    employeeId,
                                    entryContext,
                                    filterType,
                                    SubFilterType.ALL,
                                    null
                                ) + TASK_QUERY_END_COMMENT;

                            break;

                        case LATER:
                            where =
                                TASK_QUERY_START_COMMENT +
                                TmTaskContract.QueryHelper.getWhereEmployeeAndEntryContextAndFilterTypeAndSubTypeAndDepartment(
                                    employeeId,
                                    entryContext,
                                    filterType,
                                    SubFilterType.ALL,
                                    null
                                ) + TASK_QUERY_END_COMMENT;

                            break;
                    }

                    break;

                case TODO:
                    switch (entryContext) {
                        case TODAY:
                            where =
                                TASK_QUERY_START_COMMENT +
                                TmTaskContract.QueryHelper.getWhereEmployeeAndEntryContextAndFilterTypeAndSubTypeAndDepartment(
                                    employeeId,
                                    entryContext,
                                    filterType,
                                    SubFilterType.ALL,
                                    null
                                ) + TASK_QUERY_END_COMMENT;

                            break;

                        case LATER:
                            where =
                                TASK_QUERY_START_COMMENT +
                                TmTaskContract.QueryHelper.getWhereEmployeeAndEntryContextAndFilterTypeAndSubTypeAndDepartment(
                                    employeeId,
                                    entryContext,
                                    filterType,
                                    SubFilterType.ALL,
                                    null
                                ) + TASK_QUERY_END_COMMENT;

                            break;

                        case ASSIGN:
                            where =
                                    TASK_QUERY_START_COMMENT +
                                            TmTaskContract.QueryHelper.getWhereEmployeeAndEntryContextAndFilterTypeAndSubTypeAndDepartment(
                                                    employeeId,
                                                    entryContext,
                                                    filterType,
                                                    SubFilterType.ALL,
                                                    null
                                            ) + TASK_QUERY_END_COMMENT;

                            break;
                    }

                    break;
            }

            // Filter objects on assigned locations
            where = appendAdditionSqlConstraint(where, PmObjectQuery.getFilterByLocationIdsSql(user.getFilteredPmLocationIdsAsList()));

            return where;
        }
    }
}
