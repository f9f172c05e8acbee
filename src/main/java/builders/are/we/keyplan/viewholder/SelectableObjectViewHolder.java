/*
 * Fills a checkable list row for an object with three texts: its display name, its location's
 * display name and its group's display name, each resolved through the row's Context. The
 * constructor looks up the three views once, update rewrites them from the bound entity, and
 * setChecked leaves the row unchanged.
 */
package builders.are.we.keyplan.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import builders.are.we.keyplan.R;
import builders.are.we.keyplan.model.PmObject;
import builders.are.we.waf.viewholder.CheckableEntityViewHolderInterface;
import builders.are.we.waf.viewholder.EntityViewHolder;

public class SelectableObjectViewHolder extends EntityViewHolder<PmObject> implements CheckableEntityViewHolderInterface<PmObject> {

    private final TextView mObjectNameTextView;
    private final TextView mLocationTextView;
    private final TextView mObjectGroupTextView;

    public SelectableObjectViewHolder(View containerView) {
        super();
        mObjectNameTextView = containerView.findViewById(R.id.content);
        mLocationTextView = containerView.findViewById(R.id.locationTextView);
        mObjectGroupTextView = containerView.findViewById(R.id.objectGroupTextView);
    }

    /**
     * Gives null when the name view is missing from the layout, and update then writes nothing.
     */
    protected Context getContext() {
        return mObjectNameTextView != null ? mObjectNameTextView.getContext() : null;
    }

    @Override
    public void update() {
        super.update();
        PmObject pmObject = getEntity();
        Context context = getContext();
        // Needs both a bound object and a Context; otherwise all three views keep whatever text
        // they showed before.
        if (pmObject != null && context != null) {
            mObjectNameTextView.setText(pmObject.getDisplayName(context));
            mLocationTextView.setText(pmObject.getPmLocation().getDisplayName(context));
            mObjectGroupTextView.setText(pmObject.getPmGroup().getDisplayName(context));
        }
    }

    @Override
    public void setChecked(boolean isChecked) {
    }

}
