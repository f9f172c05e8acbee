/*
 * Fills the task details view. The parent binds the title, haste label, change mark and deadline,
 * and update then adds the object's name, its location's display name, an occupied icon and the
 * next reservation arrival. The Context comes from the location view, so update relies on that
 * view being present in the layout.
 */
package builders.are.we.keyplan.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import builders.are.we.keyplan.R;
import builders.are.we.keyplan.model.PmObject;
import builders.are.we.keyplan.model.TmTask;

public class TaskDetailsViewHolder extends TaskViewHolder {
    private final TextView mLocationView;
    private final TextView mObjectTextView;
    public final ImageView mObjectOccupiedImageView;
    private final TextView mNextReservationArrivalTextView;
    private final ImageView mNextReservationArrivalImageView;

    public TaskDetailsViewHolder(View containerView) {
        super(containerView);
        mLocationView = containerView.findViewById(R.id.locationTextView);
        mObjectTextView = containerView.findViewById(R.id.objectNameTextView);
        mObjectOccupiedImageView = containerView.findViewById(R.id.occupiedImageView);
        mNextReservationArrivalTextView = containerView.findViewById(R.id.nextReservationArrivalTextView);
        mNextReservationArrivalImageView = containerView.findViewById(R.id.nextReservationArrivalImageView);
    }

    @Override
    public void update() {
        super.update();
        TmTask task = getEntity();
        // Takes the Context from the location view, while the parent's getContext uses the title
        // view.
        Context context = mLocationView.getContext();
        if (task != null && context != null) {
            PmObject pmObject = task.getPmObject();

            mObjectTextView.setText(pmObject.getDisplayName(context));
            mLocationView.setText(pmObject.getPmLocation().getDisplayName(context));

            // An unoccupied object sets the icon to GONE, which frees its space in the layout.
            mObjectOccupiedImageView.setVisibility(pmObject.getIsOccupied() ? View.VISIBLE : View.GONE);
            // When there is a next arrival, the date text is formatted with the flag set to true
            // and both text and icon are shown. When there is none, both become INVISIBLE and keep
            // their space.
            if (pmObject.getNextReservationArrivalDatetime() != null) {
                mNextReservationArrivalTextView.setText(pmObject.getDisplayNextReservationArrivalDatetime(true));
                mNextReservationArrivalTextView.setVisibility(View.VISIBLE);
                mNextReservationArrivalImageView.setVisibility(View.VISIBLE);
            } else {
                mNextReservationArrivalTextView.setVisibility(View.INVISIBLE);
                mNextReservationArrivalImageView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
