/*
 * Shows tasks, rather than objects, in the "my tasks" groups, binding each one to an
 * item_task_details row through a TaskDetailsViewHolder. Groups with an assign entry context may
 * open with an extra assign row. getChildrenCount, getChild, getChildType and getChildView each
 * consult AssignTaskExpandableListAdapterHelper about that row, so changing the row means changing
 * all four together, as in MyTasksExpandableListAdapter.
 */
package builders.are.we.keyplan.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import builders.are.we.keyplan.R;
import builders.are.we.keyplan.model.TmTask;
import builders.are.we.keyplan.model.User;
import builders.are.we.keyplan.viewholder.TaskDetailsViewHolder;
import builders.are.we.keyplanbase.adapter.AbstractExpandableListAdapter;
import builders.are.we.keyplanbase.adapter.AssignTaskExpandableListAdapterHelper;

public class MyTasksWithTasksExpandableListAdapter extends AbstractExpandableListAdapter<TmTask, TaskDetailsViewHolder> {

    public MyTasksWithTasksExpandableListAdapter(Context context, User me, AbstractExpandableListAdapter.Group.GroupList groupList) {
        super(context, me, groupList, R.layout.item_task_details);
    }

    /**
     * The type comes from the helper, using the group's id and the child position; each value must
     * be below getChildTypeCount.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        final Group.GroupList groupList = getListGroupCursor();
        final long groupId = getGroupId(groupPosition);
        return AssignTaskExpandableListAdapterHelper.getChildType(groupList, groupId, childPosition);
    }

    @Override
    protected TaskDetailsViewHolder onCreateViewHolder(View view) {
        return new TaskDetailsViewHolder(view);
    }

    /**
     * update is called after setEntity so it works on the current task.
     */
    @Override
    protected void onBindViewHolder(TaskDetailsViewHolder holder, Group group, final TmTask model, int groupPosition, int childPosition, boolean isLastChild) {
        holder.setEntity(model);
        holder.update();
    }

    /**
     * One more than the base count when the helper asks for the assign row: for example, 5 tasks
     * give 6 children.
     */
    @Override
    public int getChildrenCount(int groupCursorPosition) {
        int count = super.getChildrenCount(groupCursorPosition);
        Group group = (Group) getGroup(groupCursorPosition);
        return AssignTaskExpandableListAdapterHelper.shouldAddChildrenCount(group, count) ? count + 1 : count;

    }

    /**
     * Position 0 of an assign-context group is the assign row and yields null. Later positions
     * shift down by one, so child 1 reads base child 0.
     */
    @Override
    public Object getChild(int groupCursorPosition, int childCursorPosition) {
        Group group = (Group) getGroup(groupCursorPosition);
        if (AssignTaskExpandableListAdapterHelper.isAssignEntryContext(group)) {
            if (childCursorPosition == 0) {
                // Return null for the special case that a group may display an "assign" item.
                return null;
            }
            childCursorPosition = childCursorPosition - 1;
        }
        return super.getChild(groupCursorPosition, childCursorPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isDifferentChild, View convertView, ViewGroup parent) {
        // For assign task entry contexts, build a new view if required.
        View view = AssignTaskExpandableListAdapterHelper.getTaskAssignViewOrNull(getListGroupCursor(), getGroupId(groupPosition), childPosition, convertView, parent);

        // For all other cases, build an object view.
        if (view == null) {
            view = super.getChildView(groupPosition, childPosition, isDifferentChild, convertView, parent);
        }

        return view;
    }

    @Override
    public int getChildTypeCount() {
        return 2; // View type objects and "assign object to group members" view.
    }
}
