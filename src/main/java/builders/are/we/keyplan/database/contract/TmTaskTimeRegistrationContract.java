/*
 * Builds SQL for task time registrations: correlated subqueries that task queries embed as virtual
 * columns, and reusable WhereConstraints for finding running timers. A registration counts as
 * running while its end_datetime is NULL. The subqueries compare against TmTask.tm_task_id, so
 * they only work inside a query where TmTask is in scope.
 */
package builders.are.we.keyplan.database.contract;

import builders.are.we.keyplan.database.WabSQLiteHelper;
import builders.are.we.keyplan.database.contract.base.BaseTmTaskTimeRegistrationContract;
import builders.are.we.keyplan.model.TmTask;
import builders.are.we.keyplan.model.User;
import builders.are.we.waf.database.query.WhereConstraints;
import builders.are.we.waf.model.MeInterface;

public final class TmTaskTimeRegistrationContract extends BaseTmTaskTimeRegistrationContract {

    public TmTaskTimeRegistrationContract(WabSQLiteHelper dbHelper) {
        super(dbHelper);
    }


    public static final class QueryHelper {

        /**
         * COUNT(*) > 0 gives 1 or 0. With a null me, the user filter is left out and any user's
         * running timer counts.
         */
        private static String getSelectForHasRunningTimersOptionalForUser(final MeInterface me) {
            WhereConstraints constraints = new WhereConstraints();
            constraints.add("TmTask.tm_task_id" + "=" + "TmTaskTimeRegistration.tm_task_id");
            constraints.add(getWhereForIsRunning());

            if(me != null) {
                constraints.add(getWhereForUser(me.getId()));
            }

            return "SELECT COUNT(*) > 0 FROM " + "TmTaskTimeRegistration" + " WHERE " + constraints.build();
        }

        public static String getSelectForUserHasRunningTimer(final MeInterface me) {
            return getSelectForHasRunningTimersOptionalForUser(me);
        }

        public static String getSelectForHasRunningTimers() {
            return getSelectForHasRunningTimersOptionalForUser(null);
        }

        public static String getSelectForTotalRegisteredTimeInHours() {
            WhereConstraints constraints = new WhereConstraints();
            constraints.add("TmTask.tm_task_id" + "=" + "TmTaskTimeRegistration.tm_task_id");
            // Adds up each registration's length in days and multiplies by 24, rounding to two
            // decimals. A running registration is measured up to 'now'. For example, 08:00 to
            // 10:30 is 0.1041666 days, which gives 2.5 hours. A task with no registrations gives
            // NULL, because SUM of no rows is NULL.
            return "SELECT ROUND(SUM(JULIANDAY(COALESCE(" + "TmTaskTimeRegistration.end_datetime" + ", 'now')) - JULIANDAY(" + "TmTaskTimeRegistration.start_datetime" + "))* 24 ,2) " + "FROM " + "TmTaskTimeRegistration" + " WHERE " + constraints.build();

        }


        /**
         * task.getTmTaskId() must be non-null, or intValue() throws. The builder is returned
         * unbuilt, so callers can add more constraints.
         */
        public static WhereConstraints getWhereForRunningTimersAndUserAndTask(final User user, final TmTask task) {
            WhereConstraints constraints = getWhereForRunningTimersAndUser(user);
            constraints.add(getWhereForTask(task.getTmTaskId().intValue()));

            return constraints;
        }

        /**
         * user must be non-null. The result matches the user's timers on any task.
         */
        public static WhereConstraints getWhereForRunningTimersAndUser(final User user) {
            WhereConstraints constraints = new WhereConstraints();
            constraints.add(getWhereForIsRunning());
            constraints.add(getWhereForUser(user.getId()));
            return constraints;
        }

        private static String getWhereForIsRunning() {
            WhereConstraints constraints = new WhereConstraints();
            constraints.addIsNull("TmTaskTimeRegistration.end_datetime");
            return constraints.build();
        }

        private static String getWhereForTask(int tmTaskId) {
            WhereConstraints constraints = new WhereConstraints();
            constraints.add("TmTaskTimeRegistration.tm_task_id", tmTaskId);
            return constraints.build();
        }

        private static String getWhereForUser(int userId) {
            WhereConstraints constraints = new WhereConstraints();
            constraints.add("TmTaskTimeRegistration.user_id", userId);
            return constraints.build();
        }
    }
}
