/*
 * Shows each object in a department's task groups as a row with its display name, location,
 * occupied marker and a task summary. onCreateViewHolder hides the deadline and haste fields of
 * the shared object row once per created holder, because these rows never fill them.
 * onBindViewHolder fills the other fields for each row, building the summary for the DEPARTMENT
 * filter and the group's entry context.
 */
package builders.are.we.keyplan.adapter;

import android.content.Context;
import android.view.View;

import builders.are.we.keyplan.enums.EntryContext;
import builders.are.we.keyplan.enums.FilterType;
import builders.are.we.keyplan.model.PmObject;
import builders.are.we.keyplan.model.User;
import builders.are.we.keyplanbase.adapter.AbstractExpandableListAdapter;
import builders.are.we.keyplanbase.adapter.AbstractObjectExpandableListAdapter;
import builders.are.we.waf.utils.TextViewSetterAsync;

/**
 * An expandable list adapter, which is specifically used for object tasks of a department.
 */
public class DepartmentTasksExpandableListAdapter extends AbstractObjectExpandableListAdapter {

    public DepartmentTasksExpandableListAdapter(Context context, User me, AbstractExpandableListAdapter.Group.GroupList groupList) {
        super(context, me, groupList);
    }

    @Override
    public ViewHolder onCreateViewHolder(View view) {
        ViewHolder viewHolder = super.onCreateViewHolder(view);
        viewHolder.objectDeadlineTextView.setVisibility(View.GONE);
        viewHolder.objectHasteTextView.setVisibility(View.GONE);
        return viewHolder;
    }

    @Override
    protected void onBindViewHolder(ViewHolder viewHolder, Group group, final PmObject model, int groupPosition, int childPosition, boolean isLastChild) {

        final EntryContext entryContext = group.getEntryContext();
        viewHolder.objectNameTextView.setText(model.getDisplayName(getContext()));
        viewHolder.objectLocationTextView.setText(String.valueOf(model.getPmLocation()));
        viewHolder.objectOccupiedImageView.setVisibility(model.getIsOccupied() ? View.VISIBLE : View.GONE);



        // A group without an entry context gets the placeholder "---", because the summary is
        // derived from that entry context.
        if (entryContext != null) {
            // Cleared first so a reused row shows no earlier object's summary while
            // TextViewSetterAsync, keyed by the object id, sets the text that getText returns.
            viewHolder.objectTasksTitleView.setText("");
            new TextViewSetterAsync(model.getPmObjectId(), viewHolder.objectTasksTitleView) {
                @Override
                public String getText() {
                    return model.getDisplayTasksStringForUser(getContext(), getMe(), FilterType.DEPARTMENT, entryContext);
                }
            };
        } else {
            viewHolder.objectTasksTitleView.setText("---");
        }
    }

}
