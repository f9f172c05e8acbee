/*
 * Offers every task type for selection, with no filter or sort order, and lets the user leave all
 * of them unselected.
 */
package builders.are.we.keyplan.activity;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;

import builders.are.we.keyplan.adapter.TaskTypeListAdapter;
import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.model.TmTaskType;
import builders.are.we.keyplanbase.activity.AbstractSelectEntitiesActivity;
import builders.are.we.waf.adapter.CheckableEntityListAdapter;

import java.util.List;

public class SelectTaskTypesActivity extends AbstractSelectEntitiesActivity<TmTaskType> {
    public static final String TRACK_SCREEN = "SelectTaskTypes";

    @Override
    protected CheckableEntityListAdapter<TmTaskType> createEntityListAdapter(Context context, List<TmTaskType> models) {
        return new TaskTypeListAdapter(context, getAdapterResourceId(), models);
    }

    @Override
    protected List<TmTaskType> createMany(Cursor cursor) {
        return TmTaskType.createMany(cursor, false);
    }

    /**
     * All null arguments: every column and every row, in whatever order the content provider
     * returns by default.
     */
    @Override
    protected CursorLoader createLoader() {
        return new CursorLoader(
                this,
                WabContentProviderInfo.CONTENT_URI_TM_TASK_TYPE,
                null,
                null,
                null,
                null
        );
    }

    /**
     * Unlike the object picker, an empty selection is allowed here.
     */
    @Override
    protected boolean shouldSelectAtLeastOne() {
        return false;
    }
}
