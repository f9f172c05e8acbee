/*
 * Binds a PmLocation to a list row by showing the location's name in the view with id content.
 * update first lets the base holder refresh, then writes the title when both the entity and the
 * view exist.
 */
package builders.are.we.keyplanbase.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import builders.are.we.keyplan.model.PmLocation;
import builders.are.we.waf.R;
import builders.are.we.waf.viewholder.EntityViewHolder;

public class LocationViewHolder extends EntityViewHolder<PmLocation> {

        private final TextView mTitleView;

        public LocationViewHolder(View itemView) {
                // findViewById returns null when the layout has no view with this id. The null
                // checks in getContext and update cover that case.
                mTitleView = (TextView) itemView.findViewById(R.id.content);
        }

        /**
         * Null when the layout lacks the title view.
         */
        protected Context getContext() {
                return mTitleView != null ? mTitleView.getContext() : null;
        }

        @Override
        public void update() {
                super.update();
                // The title is left unchanged while no entity is bound or the layout has no title view.
                if (getEntity() != null && mTitleView != null) {
                        mTitleView.setText(getEntity().getName());
                }
        }


}
