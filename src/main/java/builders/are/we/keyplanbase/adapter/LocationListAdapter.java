/*
 * Lists PmLocation entities in checkable rows, passing the context, row resource and checkedList
 * of Integer values through to CheckableEntityListAdapter.
 */
package builders.are.we.keyplanbase.adapter;

import android.content.Context;
import android.view.View;

import builders.are.we.keyplan.model.PmLocation;
import builders.are.we.keyplanbase.viewholder.SelectableLocationViewHolder;
import builders.are.we.waf.adapter.CheckableEntityListAdapter;
import builders.are.we.waf.viewholder.CheckableEntityViewHolderInterface;

import java.util.ArrayList;

public class LocationListAdapter extends CheckableEntityListAdapter<PmLocation> {

    public LocationListAdapter(Context context, int textViewResourceId, ArrayList<Integer> checkedList) {
        super(context, textViewResourceId, checkedList);
    }

    /**
     * Wraps the given row view in a SelectableLocationViewHolder, which supplies the checkable
     * holder for PmLocation rows.
     */
    @Override
    protected CheckableEntityViewHolderInterface<PmLocation> createNewViewHolder(View convertView) {
        return new SelectableLocationViewHolder(convertView);
    }
}
