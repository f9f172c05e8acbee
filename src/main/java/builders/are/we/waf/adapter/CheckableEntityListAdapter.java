/*
 * Backs a list of model entities with a check state per row, seeded from a set of pre-selected
 * primary keys. setEntities rebuilds the rows and marks each one checked if its key was
 * pre-selected. toggleChecked flips a row's flag, and getCheckedItems and getCheckedItemIds read
 * the flags back by position. Rows are drawn by subclass-supplied view holders that are reused
 * through the row view's tag. Toggles are kept by position only, so calling setEntities again
 * returns every row to the initial selection.
 */
package builders.are.we.waf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import builders.are.we.waf.viewholder.CheckableEntityViewHolderInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.AbstractModel;

public abstract class CheckableEntityListAdapter<T extends AbstractModel> extends ArrayAdapter<T> {
    /**
     * Maps a row position to its checked flag; setEntities fills it for positions 0 to n-1.
     */
    private final HashMap<Integer, Boolean> myChecked = new HashMap<>();
    private final int mResource;
    /**
     * The primary keys selected at construction; later toggles do not change this list.
     */
    private final ArrayList<Integer> mSelectedPks = new ArrayList<>();

    public CheckableEntityListAdapter(Context context, int resource, ArrayList<Integer> itemsChecked) {
        super(context, resource, new ArrayList<>());
        mResource = resource;
        mSelectedPks.clear();
        mSelectedPks.addAll(itemsChecked);
    }

    /**
     * Keeps only each entity's primary key, so entities passed here match rows by key rather than
     * by identity.
     */
    public CheckableEntityListAdapter(Context context, int resource, List<T> itemsChecked) {
        super(context, resource, new ArrayList<>());
        mResource = resource;
        mSelectedPks.clear();
        for (T currentObject : itemsChecked) {
            mSelectedPks.add(currentObject.getPrimaryKeyValue());
        }
    }

    public void setEntities(List<T> objects) {
        clear();
        myChecked.clear();
        if (objects != null) {
            for (T currentObject : objects) {
                int position = getCount();
                // Each entity is appended at the current count, so its position and its key in
                // myChecked match. Example: pre-selected keys [5, 9] and entities with keys 9 and
                // 3 give {0: true, 1: false}.
                myChecked.put(position, mSelectedPks.contains(currentObject.getPrimaryKeyValue()));
                insert(currentObject, position);
            }
        }
        notifyDataSetChanged();
    }

    public void toggleChecked(int position) {
        // The position must have been filled by setEntities; continuing the example,
        // toggleChecked(1) gives {0: true, 1: true}.
        if (myChecked.get(position)) {
            myChecked.put(position, false);
        } else {
            myChecked.put(position, true);
        }
        notifyDataSetChanged();
    }

    public List<T> getCheckedItems() {
        List<T> checkedItems = new ArrayList<>();
        // Walks positions 0 to size-1, which relies on setEntities having filled myChecked with
        // contiguous positions.
        for (int position = 0; position < myChecked.size(); position++) {
            if (myChecked.get(position)) {
                checkedItems.add(getItem(position));
            }
        }
        return checkedItems;
    }

    public ArrayList<Integer> getCheckedItemIds() {
        ArrayList<Integer> checkedItems = new ArrayList<>();
        for (int position = 0; position < myChecked.size(); position++) {
            if (myChecked.get(position)) {
                AbstractModel item = getItem(position);
                // Rows with no item or a null key are skipped. In the example above this returns
                // [9, 3].
                if (item != null && item.getPrimaryKeyValue() != null) {
                    checkedItems.add(item.getPrimaryKeyValue());
                }
            }
        }
        return checkedItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        CheckableEntityViewHolderInterface<T> viewHolder;
        if (rowView == null) {
            rowView = LayoutInflater.from(parent.getContext())
                    .inflate(mResource, parent, false);

            viewHolder = createNewViewHolder(rowView);

            rowView.setTag(viewHolder);
        } else {
            // A recycled row already carries the view holder created for it, so only the entity
            // and check state need refreshing.
            viewHolder = (CheckableEntityViewHolderInterface<T>) rowView.getTag();
        }

        viewHolder.setEntity(getItem(position));
        viewHolder.update();

        Boolean checked = myChecked.get(position);
        // Positions missing from myChecked keep whatever check state the reused holder already
        // had.
        if (checked != null) {
            viewHolder.setChecked(checked);
        }
        return rowView;
    }

    protected abstract CheckableEntityViewHolderInterface<T> createNewViewHolder(View rowView);
}
