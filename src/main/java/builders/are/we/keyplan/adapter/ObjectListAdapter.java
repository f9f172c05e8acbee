/*
 * Lists objects as checkable rows. Checking is handled by CheckableEntityListAdapter, and each row
 * is bound through a SelectableObjectViewHolder created from the row view.
 */
package builders.are.we.keyplan.adapter;

import android.content.Context;
import android.view.View;

import builders.are.we.keyplan.model.PmObject;
import builders.are.we.keyplan.viewholder.SelectableObjectViewHolder;
import builders.are.we.waf.adapter.CheckableEntityListAdapter;
import builders.are.we.waf.viewholder.CheckableEntityViewHolderInterface;

import java.util.List;

public class ObjectListAdapter extends CheckableEntityListAdapter<PmObject> {

    public ObjectListAdapter(Context context, int resource, List<PmObject> objects) {
        super(context, resource, objects);
    }

    /**
     * Each call wraps the given row view in a fresh holder.
     */
    @Override
    protected CheckableEntityViewHolderInterface<PmObject> createNewViewHolder(View convertView) {
        return new SelectableObjectViewHolder(convertView);
    }
}
