/*
 * Shows a task in a list row: its title, a haste label, a mark for local changes and a coloured
 * deadline. The constructor finds the four views and hides the mark, and update sets each one from
 * the bound task. Subclasses call super.update first and then add their own fields. They also
 * reuse getContext, which comes from the title view.
 */
package builders.are.we.keyplan.viewholder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import builders.are.we.keyplan.R;
import builders.are.we.keyplan.model.TmTask;
import builders.are.we.waf.viewholder.EntityViewHolder;

public class TaskViewHolder extends EntityViewHolder<TmTask> {
    private final TextView mTitleView;
    private final TextView mHasteTextView;
    private final TextView mDeadlineTextView;
    private final ImageView mIsDirtyImageView;

    public TaskViewHolder(View containerView) {
        super();
        mTitleView = containerView.findViewById(R.id.content);
        mHasteTextView = containerView.findViewById(R.id.hasteTextView);
        mDeadlineTextView = containerView.findViewById(R.id.deadlineTextView);
        mIsDirtyImageView = containerView.findViewById(R.id.isDirtyImageView);
        // Stays hidden until update finds the task new or modified.
        mIsDirtyImageView.setVisibility(View.GONE);
    }

    protected Context getContext() {
        return mTitleView != null ? mTitleView.getContext() : null;
    }

    @Override
    public void update() {
        TmTask task = getEntity();
        if (task != null && mTitleView.getContext() != null) {
            mTitleView.setText(task.getTitle());

            mHasteTextView.setVisibility(
                    (task.getIsHaste()) ? View.VISIBLE : View.GONE
            );

            // The mark shows when either flag is true and is hidden when both are false.
            mIsDirtyImageView.setVisibility(
                    (task.getIsModified() || task.getIsNew()) ? View.VISIBLE : View.GONE
            );

            if (task.getDeadlineDatetime() != null) {
                mDeadlineTextView.setText(task.getDisplayDeadLineDatetime(false));
                // Colour order: a completed task gets the neutral colour even if it is past its
                // deadline. Otherwise an overdue task gets the beyond colour and any other task
                // the default colour.
                if (task.getCompletedDatetime() != null) {
                    mDeadlineTextView.setTextColor(
                            ContextCompat.getColor(
                                    getContext(),
                                    R.color.deadlineNone));
                } else if (task.isBeyondDeadline()) {
                    mDeadlineTextView.setTextColor(
                            ContextCompat.getColor(
                                    getContext(),
                                    R.color.deadlineBeyond));
                } else {
                    mDeadlineTextView.setTextColor(
                            ContextCompat.getColor(
                                    getContext(),
                                    R.color.deadlineDefault));
                }
            } else {
                // Without a deadline the text becomes the "none" string in the neutral colour, so
                // a reused row never keeps an old date or colour.
                mDeadlineTextView.setText(getContext().getString(R.string.my_tasks_deadline_none));
                mDeadlineTextView.setTextColor(
                        ContextCompat.getColor(
                                getContext(),
                                R.color.deadlineNone));
            }
        }
    }

}
