/*
 * Extends the task row with object details and a check box. After the parent fills the title,
 * haste label, change mark and deadline, update adds the object's name, its location, an occupied
 * icon and the next reservation arrival. The check box changes only through setChecked.
 */
package builders.are.we.keyplan.viewholder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import builders.are.we.keyplan.R;
import builders.are.we.keyplan.model.PmObject;
import builders.are.we.keyplan.model.TmTask;
import builders.are.we.waf.viewholder.CheckableEntityViewHolderInterface;

public class SelectableTaskViewHolder extends TaskViewHolder implements CheckableEntityViewHolderInterface<TmTask> {

    private final CheckBox mCheckbox;
    private final TextView mObjectNameTextView;
    private final TextView mLocationTextView;
    public final ImageView mObjectOccupiedImageView;
    private final TextView mNextReservationArrivalTextView;
    private final ImageView mNextReservationArrivalImageView;

    public SelectableTaskViewHolder(View containerView) {
        super(containerView);
        mCheckbox = containerView.findViewById(R.id.checkbox);
        mObjectNameTextView = containerView.findViewById(R.id.objectNameTextView);
        mLocationTextView = containerView.findViewById(R.id.locationTextView);
        mObjectOccupiedImageView = containerView.findViewById(R.id.occupiedImageView);
        mNextReservationArrivalTextView = containerView.findViewById(R.id.nextReservationArrivalTextView);
        mNextReservationArrivalImageView = containerView.findViewById(R.id.nextReservationArrivalImageView);
    }

    @Override
    public void update() {
        // The parent binds the shared task fields first, and this override adds only the object
        // part.
        super.update();
        TmTask task = getEntity();
        if (task != null && getContext() != null) {
            PmObject pmObject = task.getPmObject();

            mObjectNameTextView.setText(pmObject.getDisplayName(getContext()));
            // The location text comes from toString here, not from a Context-based display name as
            // in TaskDetailsViewHolder.
            mLocationTextView.setText(pmObject.getPmLocation().toString());

            // GONE takes the occupied icon out of the layout, so neighbouring views can use its
            // space.
            mObjectOccupiedImageView.setVisibility(pmObject.getIsOccupied() ? View.VISIBLE : View.GONE);

            if (pmObject.getNextReservationArrivalDatetime() != null) {
                mNextReservationArrivalTextView.setText(pmObject.getDisplayNextReservationArrivalDatetime(true));
                mNextReservationArrivalTextView.setVisibility(View.VISIBLE);
                mNextReservationArrivalImageView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the space of the arrival text and icon, so the row layout stays
                // the same with or without a reservation. The old text stays set but is hidden.
                mNextReservationArrivalTextView.setVisibility(View.INVISIBLE);
                mNextReservationArrivalImageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void setChecked(boolean isChecked) {
        mCheckbox.setChecked(isChecked);
    }

}
