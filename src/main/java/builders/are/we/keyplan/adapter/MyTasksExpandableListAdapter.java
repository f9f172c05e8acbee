/*
 * Shows the user's to-do objects per group, and groups with an assign entry context may start with
 * an extra "assign" row ahead of the object rows. getChildrenCount, getChild, getChildType and
 * getChildView each ask AssignTaskExpandableListAdapterHelper about that row, so any change to its
 * placement must be made in all four. Object rows show the object's details and, when it has a
 * next task, that task's haste flag and a colored deadline.
 */
package builders.are.we.keyplan.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import builders.are.we.keyplan.R;
import builders.are.we.keyplan.enums.EntryContext;
import builders.are.we.keyplan.enums.FilterType;
import builders.are.we.keyplan.model.PmObject;
import builders.are.we.keyplan.model.TmTask;
import builders.are.we.keyplan.model.User;
import builders.are.we.keyplanbase.adapter.AbstractExpandableListAdapter;
import builders.are.we.keyplanbase.adapter.AbstractObjectExpandableListAdapter;
import builders.are.we.keyplanbase.adapter.AssignTaskExpandableListAdapterHelper;

public class MyTasksExpandableListAdapter extends AbstractObjectExpandableListAdapter {

    public MyTasksExpandableListAdapter(Context context, User me, AbstractExpandableListAdapter.Group.GroupList groupList) {
        super(context, me, groupList);
    }

    /**
     * The type comes from the helper, using the group's id and the child position, so assign rows
     * and object rows can use different recycled views. Every returned value must be below
     * getChildTypeCount.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        final Group.GroupList groupList = getListGroupCursor();
        final long groupId = getGroupId(groupPosition);
        return AssignTaskExpandableListAdapterHelper.getChildType(groupList, groupId, childPosition);
    }

    @Override
    protected void onBindViewHolder(ViewHolder viewHolder, Group group, final PmObject model, int groupPosition, int childPosition, boolean isLastChild) {

        final EntryContext entryContext = group.getEntryContext();
        viewHolder.objectNameTextView.setText(String.valueOf(model.getDisplayName(getContext())));
        viewHolder.objectLocationTextView.setText(String.valueOf(model.getPmLocation()));
        viewHolder.objectTasksTitleView.setText(entryContext != null ? model.getDisplayTasksStringForUser(getContext(), getMe(), FilterType.TODO, entryContext) : "---");
        viewHolder.objectOccupiedImageView.setVisibility(model.getIsOccupied() ? View.VISIBLE : View.GONE);
        final TmTask nextTask = model.getNextTask();

        // Both the haste and deadline fields are set in every branch because holders are reused;
        // an object without a next task hides both.
        if (nextTask != null) {
            viewHolder.objectHasteTextView.setVisibility(nextTask.getIsHaste()?View.VISIBLE:View.GONE);
            viewHolder.objectDeadlineTextView.setVisibility(View.VISIBLE);
            // There are three deadline cases: a deadline for which isBeyondDeadline holds is
            // colored deadlineBeyond, any other deadline is colored deadlineDefault, and a task
            // without a deadline shows the "none" text in deadlineNone.
            if (nextTask.getDeadlineDatetime() != null) {
                viewHolder.objectDeadlineTextView.setText(nextTask.getDisplayDeadLineDatetime(false));
                if (nextTask.isBeyondDeadline()) {
                    viewHolder.objectDeadlineTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.deadlineBeyond));
                } else {
                    viewHolder.objectDeadlineTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.deadlineDefault));
                }
            } else {
                viewHolder.objectDeadlineTextView.setText(getContext().getString(R.string.my_tasks_deadline_none));
                viewHolder.objectDeadlineTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.deadlineNone));
            }
        } else {
            viewHolder.objectHasteTextView.setVisibility(View.GONE);
            viewHolder.objectDeadlineTextView.setVisibility(View.GONE);
        }
    }

    /**
     * When the helper decides the group carries the assign row, the count is one above the base
     * count: for example, 3 objects give 4 children.
     */
    @Override
    public int getChildrenCount(int groupCursorPosition) {
        int count = super.getChildrenCount(groupCursorPosition);
        Group group = (Group) getGroup(groupCursorPosition);
        return AssignTaskExpandableListAdapterHelper.shouldAddChildrenCount(group, count) ? count + 1 : count;

    }

    /**
     * In assign-context groups, position 0 is the assign row and yields null, so callers must
     * accept a null child. Later positions move down by one, so child 3 maps to base child 2.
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
        // Must equal the number of distinct values getChildType can return, because the list keeps
        // its recycled views separately per type.
        return 2; // View type objects and "assign object to group members" view.
    }
}
