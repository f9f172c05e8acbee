/*
 * Static helpers for adapters whose groups in the ASSIGN entry context begin with a bulk-assign
 * row. Only child position 0 of such a group gets the assign type. Callers try
 * getTaskAssignViewOrNull first and build their own view when it returns null.
 * shouldAddChildrenCount tells a caller whether a non-empty ASSIGN group needs room for that extra
 * row.
 */
package builders.are.we.keyplanbase.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import builders.are.we.keyplan.R;
import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplan.enums.EntryContext;
import builders.are.we.waf.viewholder.BaseViewHolder;

public class AssignTaskExpandableListAdapterHelper {

    private static final int CHILD_TYPE_DEFAULT = 0;
    private static final int CHILD_TYPE_ASSIGN = 1;

    /**
     * Returns CHILD_TYPE_ASSIGN only for position 0 of a group, found by id, whose entry context
     * is ASSIGN. An unknown id or any other position gives the default type.
     */
    public static int getChildType(AbstractExpandableListAdapter.Group.GroupList groupList, long groupId, int childPosition) {
        if (childPosition == 0) {
            AbstractExpandableListAdapter.Group group = groupList.getByGroupId(groupId);
            if (group != null) {
                if (group.getEntryContext() == EntryContext.ASSIGN) {
                    return CHILD_TYPE_ASSIGN;
                }
            }
        }
        return CHILD_TYPE_DEFAULT;
    }

    public static boolean isAssignEntryContext(AbstractExpandableListAdapter.Group group) {
        return group != null && group.getEntryContext() == EntryContext.ASSIGN;
    }

    /**
     * Zero children give false, so an empty ASSIGN group gets no assign row.
     */
    public static boolean shouldAddChildrenCount(AbstractExpandableListAdapter.Group group, int count) {
        return count > 0 && isAssignEntryContext(group);
    }

    public static View getTaskAssignViewOrNull(AbstractExpandableListAdapter.Group.GroupList groupList, long groupId, int childPosition, View convertView, ViewGroup parent) {
        View childView = null;

        if (getChildType(groupList, groupId, childPosition) == CHILD_TYPE_ASSIGN) {
            childView = getTaskAssignView(convertView, parent);
        }

        return childView;
    }

    /**
     * Inflates item_bulk_assign only when there is no recycled view. The holder carries no views;
     * its type serves as a marker that is checked against recycled tags, and a mismatch is
     * reported.
     */
    public static View getTaskAssignView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bulk_assign, parent, false);
            convertView.setTag(new AssignViewHolder());
        }

        if (!(convertView.getTag() instanceof AssignViewHolder)) {
            WabApplication.captureException(new Exception("Expected TAG to be of type viewholder"));
        }

        return convertView;
    }

    private static class AssignViewHolder extends BaseViewHolder {
    }
}
