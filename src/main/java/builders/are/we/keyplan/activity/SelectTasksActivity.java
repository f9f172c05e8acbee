/*
 * Lists tasks for one location and one department, both passed in by the launching intent.
 * createLoader queries the task content provider with the conditions from
 * buildWhereConstraintsForTaskSelection and sorts with the contract's sort query. Subclasses can
 * override that method to change which tasks appear while keeping the adapter and row layout.
 */
package builders.are.we.keyplan.activity;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.os.Bundle;

import builders.are.we.keyplan.R;
import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.database.contract.TmTaskContract;
import builders.are.we.keyplan.model.TmTask;
import builders.are.we.keyplanbase.activity.AbstractSelectEntitiesActivity;
import builders.are.we.keyplanbase.adapter.TaskListAdapter;
import builders.are.we.waf.adapter.CheckableEntityListAdapter;
import builders.are.we.waf.database.query.WhereConstraints;

import java.util.List;

public class SelectTasksActivity extends AbstractSelectEntitiesActivity<TmTask> {
    public static final String TRACK_SCREEN = "SelectTasks";

    public static final String INTENT_DATA_SELECTED_DEPARTMENT_ID = "selectedDepartmentId";
    public static final String INTENT_DATA_SELECTED_LOCATION_ID = "selectedLocationId";

    private Integer mSelectedDepartmentId;
    private Integer mSelectedLocationId;

    @Override
    protected void onCreateExtended(Bundle savedInstanceState) {
        // Missing extras default to 0, so the query then filters on id 0. Both ids are read before
        // super.onCreateExtended, so they are already set if the base setup creates the loader.
        mSelectedDepartmentId = getIntent().getIntExtra(INTENT_DATA_SELECTED_DEPARTMENT_ID, 0);
        mSelectedLocationId = getIntent().getIntExtra(INTENT_DATA_SELECTED_LOCATION_ID, 0);
        super.onCreateExtended(savedInstanceState);
    }

    @Override
    protected CheckableEntityListAdapter<TmTask> createEntityListAdapter(Context context, List<TmTask> models) {
        return new TaskListAdapter(context, getAdapterResourceId(), models);
    }

    @Override
    protected List<TmTask> createMany(Cursor cursor) {
        return TmTask.createMany(cursor, false);
    }

    /**
     * Overridable hook in which each add contributes one condition: the location is matched on
     * _OBJECT_pm_location_id, the department on TmTask.rm_department_id, plus the employee-is-null
     * and not-completed conditions from the contract.
     */
    protected WhereConstraints buildWhereConstraintsForTaskSelection() {
        WhereConstraints wc = new WhereConstraints();
        wc.add("_OBJECT_pm_location_id", mSelectedLocationId.intValue());
        wc.add("TmTask.rm_department_id", mSelectedDepartmentId.intValue());
        wc.add(TmTaskContract.QueryHelper.getWhereForEmployeeIsNull());
        wc.add(TmTaskContract.QueryHelper.getWhereForNotCompleted());

        return wc;
    }

    /**
     * The conditions are rebuilt on every call, so a subclass override applies each time the
     * loader is created.
     */
    @Override
    protected CursorLoader createLoader() {
        return new CursorLoader(
                this,
                WabContentProviderInfo.CONTENT_URI_TM_TASK,
                null,
                buildWhereConstraintsForTaskSelection().build(),
                null,
                TmTaskContract.QueryHelper.getSortQuery()
        );
    }

    @Override
    protected int getAdapterResourceId() {
        return R.layout.item_selectable_task;
    }

}
