/*
 * Shows a user's full name in one row of a checkable list. The constructor looks up the single
 * text view once, and each update writes the bound entity's full name into it. setChecked is
 * empty, so the checked state never changes how this row looks.
 */
package builders.are.we.keyplan.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import builders.are.we.keyplan.R;
import builders.are.we.keyplan.model.User;
import builders.are.we.waf.viewholder.CheckableEntityViewHolderInterface;
import builders.are.we.waf.viewholder.EntityViewHolder;

public class SelectableEmployeeUserViewHolder extends EntityViewHolder<User> implements CheckableEntityViewHolderInterface<User> {
    private final TextView mContentTextView;

    public SelectableEmployeeUserViewHolder(View containerView) {
        super();
        mContentTextView = containerView.findViewById(R.id.content);
    }

    protected Context getContext() {
        return mContentTextView != null ? mContentTextView.getContext() : null;
    }

    @Override
    public void update() {
        super.update();
        // Writes nothing when no entity is bound, so the row keeps its earlier text.
        if (getEntity() != null && mContentTextView.getContext() != null) {
            mContentTextView.setText(getEntity().getFullName());
        }
    }

    @Override
    public void setChecked(boolean isChecked) {
    }

}
