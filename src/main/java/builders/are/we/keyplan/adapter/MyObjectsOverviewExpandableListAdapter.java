/*
 * Shows objects from several groups for the "my objects" view: name, location, occupied marker, a
 * task summary for the MY_OBJECTS filter and, in LATER groups only, a second deadline line. The
 * holder hides the haste field and forces the deadline field visible once at creation, so binding
 * only has to set texts. Both task texts come through TextViewSetterAsync, keyed by the object id
 * and using the group's entry context.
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
 * Displays objects from several groups.
 */
public class MyObjectsOverviewExpandableListAdapter extends AbstractObjectExpandableListAdapter {

    public MyObjectsOverviewExpandableListAdapter(Context context, User me, AbstractExpandableListAdapter.Group.GroupList groupList) {
        super(context, me, groupList);
    }

    @Override
    protected ViewHolder onCreateViewHolder(View convertView) {
        final ViewHolder viewHolder = super.onCreateViewHolder(convertView);
        viewHolder.objectHasteTextView.setVisibility(View.GONE);
        viewHolder.objectDeadlineTextView.setVisibility(View.VISIBLE);

        return viewHolder;
    }

    @Override
    protected void onBindViewHolder(ViewHolder viewHolder, Group group, final PmObject model, int groupPosition, int childPosition, boolean isLastChild) {

        final EntryContext entryContext = group.getEntryContext();
        viewHolder.objectNameTextView.setText(model.getDisplayName(getContext()));
        viewHolder.objectTasksTitleView.setTag(model.getPmBungalowId());
        viewHolder.objectOccupiedImageView.setVisibility(model.getIsOccupied() ? View.VISIBLE : View.GONE);
        viewHolder.objectLocationTextView.setText(String.valueOf(model.getPmLocation()));
        // Without an entry context no summary can be built, so "---" is shown instead.
        if (entryContext != null) {
            viewHolder.objectTasksTitleView.setText("");
            new TextViewSetterAsync(model.getPmObjectId(), viewHolder.objectTasksTitleView) {
                @Override
                public String getText() {
                    return model.getDisplayTasksStringForUser(getContext(), getMe(), FilterType.MY_OBJECTS, entryContext);
                }
            };
        } else {
            viewHolder.objectTasksTitleView.setText("---");
        }
        // Reset for every row because the field stays visible. In groups other than LATER it stays
        // empty, and without the reset a reused holder would keep the deadline text of an earlier
        // LATER row.
        viewHolder.objectDeadlineTextView.setText("");
        // LATER rows get their second line from getDisplayTasksSubStringForUser, with the same
        // filter.
        if (entryContext == EntryContext.LATER) {
            new TextViewSetterAsync(model.getPmObjectId(), viewHolder.objectDeadlineTextView) {
                @Override
                public String getText() {
                    return model.getDisplayTasksSubStringForUser(getContext(), getMe(), FilterType.MY_OBJECTS, EntryContext.LATER);
                }
            };
        }
    }

}
