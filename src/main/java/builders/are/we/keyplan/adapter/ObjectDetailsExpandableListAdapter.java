/*
 * Shows the tasks of a single object inside expandable groups, inflating R.layout.item_task for
 * each child and binding it through a TaskViewHolder. A new holder is made for each created row
 * view, and each bind hands the task to the holder before calling update.
 */
package builders.are.we.keyplan.adapter;

import android.content.Context;
import android.view.View;

import builders.are.we.keyplan.R;
import builders.are.we.keyplan.model.TmTask;
import builders.are.we.keyplan.model.User;
import builders.are.we.keyplan.viewholder.TaskViewHolder;
import builders.are.we.keyplanbase.adapter.AbstractExpandableListAdapter;

/**
 * An expandable list adapter, which is specifically used when the users shows the details of a
 * single object.
 */
public class ObjectDetailsExpandableListAdapter extends AbstractExpandableListAdapter<TmTask, TaskViewHolder> {

    public ObjectDetailsExpandableListAdapter(Context context, final User me, final AbstractExpandableListAdapter.Group.GroupList groupList) {
        super(context, me, groupList, R.layout.item_task);
    }

    @Override
    protected TaskViewHolder onCreateViewHolder(View view) {
        return new TaskViewHolder(view);
    }

    /**
     * setEntity comes before update so the holder refreshes from the current task.
     */
    @Override
    protected void onBindViewHolder(TaskViewHolder holder, Group group, final TmTask model, int groupPosition, int childPosition, boolean isLastChild) {
        holder.setEntity(model);
        holder.update();
    }
}
