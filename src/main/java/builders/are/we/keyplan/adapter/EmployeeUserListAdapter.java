/*
 * Lists users as checkable rows for picking employees. The checking logic stays in
 * CheckableEntityListAdapter, and each row is bound through a SelectableEmployeeUserViewHolder
 * built from the row view.
 */
package builders.are.we.keyplan.adapter;

import android.content.Context;
import android.view.View;

import builders.are.we.keyplan.model.User;
import builders.are.we.keyplan.viewholder.SelectableEmployeeUserViewHolder;
import builders.are.we.waf.adapter.CheckableEntityListAdapter;
import builders.are.we.waf.viewholder.CheckableEntityViewHolderInterface;

import java.util.List;

public class EmployeeUserListAdapter extends CheckableEntityListAdapter<User> {

    public EmployeeUserListAdapter(Context context, int resource, List<User> objects) {
        super(context, resource, objects);
    }

    /**
     * Each call wraps the given row view in a fresh holder.
     */
    @Override
    protected CheckableEntityViewHolderInterface<User> createNewViewHolder(View convertView) {
        return new SelectableEmployeeUserViewHolder(convertView);
    }
}
