/*
 * Task picker limited to uncompleted tasks of the employee id taken from getMe().
 */
package builders.are.we.keyplan.activity;

import builders.are.we.keyplan.database.contract.TmTaskContract;
import builders.are.we.waf.database.query.WhereConstraints;

public class SelectOwnUncompletedTasksActivity extends SelectTasksActivity {
    public static final String TRACK_SCREEN = "SelectOwnUncompletedTasks";

    /**
     * Replaces all of the parent's conditions, so the location and department extras have no
     * effect here.
     */
    @Override
    protected WhereConstraints buildWhereConstraintsForTaskSelection() {
        WhereConstraints wc = new WhereConstraints();

        // intValue() unboxes the id, so a null employee id throws a NullPointerException.
        wc.add(TmTaskContract.QueryHelper.getWhereForRmEmployee(getWabApplication().getMe().getRmEmployeeId().intValue()));
        wc.add(TmTaskContract.QueryHelper.getWhereForNotCompleted());

        return wc;
    }
}
