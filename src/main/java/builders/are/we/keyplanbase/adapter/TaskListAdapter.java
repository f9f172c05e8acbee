/*
 * Feeds tasks into the library's checkable list adapter. Each row is wrapped in a
 * SelectableTaskViewHolder, while the parent adapter handles inflation and check state.
 */
package builders.are.we.keyplanbase.adapter;

import android.content.Context;
import android.view.View;

import builders.are.we.keyplan.model.TmTask;
import builders.are.we.keyplan.viewholder.SelectableTaskViewHolder;
import builders.are.we.waf.adapter.CheckableEntityListAdapter;
import builders.are.we.waf.viewholder.CheckableEntityViewHolderInterface;

import java.util.List;

public class TaskListAdapter extends CheckableEntityListAdapter<TmTask> {

    public TaskListAdapter(Context context, int resource, List<TmTask> taskList) {
        super(context, resource, taskList);
    }

    @Override
    protected CheckableEntityViewHolderInterface<TmTask> createNewViewHolder(View rowView) {
        return new SelectableTaskViewHolder(rowView);
    }
}
