/*
 * Adds a check box to the task type row. The parent class binds the title, and setChecked copies
 * the given state onto the box found under the checkbox id.
 */
package builders.are.we.keyplan.viewholder;

import android.view.View;
import android.widget.CheckBox;

import builders.are.we.keyplan.R;
import builders.are.we.keyplan.model.TmTaskType;
import builders.are.we.waf.viewholder.CheckableEntityViewHolderInterface;

public class SelectableTaskTypeViewHolder extends TaskTypeViewHolder implements CheckableEntityViewHolderInterface<TmTaskType> {

    private final CheckBox mCheckbox;

    public SelectableTaskTypeViewHolder(View containerView) {
        super(containerView);
        mCheckbox = containerView.findViewById(R.id.checkbox);
    }

    @Override
    public void setChecked(boolean isChecked) {
        mCheckbox.setChecked(isChecked);
    }

}
