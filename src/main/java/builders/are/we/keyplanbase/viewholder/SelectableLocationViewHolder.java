/*
 * Adds a checkbox (id checkbox) to the location row, so lists can mark locations as checked
 * through the checkable holder interface. The title is still bound by LocationViewHolder.
 */
package builders.are.we.keyplanbase.viewholder;

import android.view.View;
import android.widget.CheckBox;

import builders.are.we.keyplan.model.PmLocation;
import builders.are.we.waf.R;
import builders.are.we.waf.viewholder.CheckableEntityViewHolderInterface;

public class SelectableLocationViewHolder extends LocationViewHolder implements CheckableEntityViewHolderInterface<PmLocation> {

    private final CheckBox mCheckbox;


    public SelectableLocationViewHolder(View itemView) {
        super(itemView);
        mCheckbox = (CheckBox) itemView.findViewById(R.id.checkbox);

    }

    @Override
    public void setChecked(boolean checked) {
        // Unlike the title view, the checkbox is not null-checked. The layout must contain
        // R.id.checkbox, or this call throws a NullPointerException.
        mCheckbox.setChecked(checked);
    }

}
