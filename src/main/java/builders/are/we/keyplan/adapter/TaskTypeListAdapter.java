/*
 * Lists task types as checkable rows. Checking is handled by CheckableEntityListAdapter, and each
 * row is bound through a SelectableTaskTypeViewHolder built from the row view.
 */
package builders.are.we.keyplan.adapter;

import android.content.Context;
import android.view.View;

import builders.are.we.keyplan.model.TmTaskType;
import builders.are.we.keyplan.viewholder.SelectableTaskTypeViewHolder;
import builders.are.we.waf.adapter.CheckableEntityListAdapter;
import builders.are.we.waf.viewholder.CheckableEntityViewHolderInterface;

import java.util.List;

public class TaskTypeListAdapter  extends CheckableEntityListAdapter<TmTaskType> {

    public TaskTypeListAdapter(Context context, int resource, List<TmTaskType> objects) {
        super(context, resource, objects);
    }

    /**
     * Each call wraps the given row view in a fresh holder.
     */
    @Override
    protected CheckableEntityViewHolderInterface<TmTaskType> createNewViewHolder(View convertView) {
        return new SelectableTaskTypeViewHolder(convertView);
    }

}
