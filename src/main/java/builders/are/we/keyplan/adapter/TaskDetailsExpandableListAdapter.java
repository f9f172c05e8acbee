/*
 * Adapts tasks into expandable groups using the R.layout.item_task row layout, with a plain
 * BaseViewHolder for each row. The view passed to onCreateViewHolder is not handed to the holder,
 * whose constructor takes no arguments.
 */
package builders.are.we.keyplan.adapter;

import android.content.Context;
import android.view.View;

import builders.are.we.keyplan.R;
import builders.are.we.keyplan.model.TmTask;
import builders.are.we.keyplan.model.User;
import builders.are.we.keyplanbase.adapter.AbstractExpandableListAdapter;
import builders.are.we.waf.viewholder.BaseViewHolder;

public class TaskDetailsExpandableListAdapter extends AbstractExpandableListAdapter<TmTask, BaseViewHolder> {

    public TaskDetailsExpandableListAdapter(final Context context, final User me, final AbstractExpandableListAdapter.Group.GroupList groupList) {
        super(context, me, groupList, R.layout.item_task);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(View view) {
        return new BaseViewHolder();
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder holder, Group group, TmTask model, int groupPosition, int childPosition, boolean isLastChild) {
    }

}
