/*
 * Binds a task type's name to the single content text view of a list row. The constructor looks up
 * the view once, and update rewrites its text from the bound entity each time it runs.
 */
package builders.are.we.keyplan.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import builders.are.we.keyplan.R;
import builders.are.we.keyplan.model.TmTaskType;
import builders.are.we.waf.viewholder.EntityViewHolder;

public class TaskTypeViewHolder extends EntityViewHolder<TmTaskType> {
    private final TextView mTitleView;

    public TaskTypeViewHolder(View containerView) {
        super();
        mTitleView = containerView.findViewById(R.id.content);
    }

    protected Context getContext() {
        return mTitleView != null ? mTitleView.getContext() : null;
    }

    @Override
    public void update() {
        super.update();
        if (getEntity() != null && mTitleView.getContext() != null) {
            mTitleView.setText(getEntity().getName());
        }
    }

}
