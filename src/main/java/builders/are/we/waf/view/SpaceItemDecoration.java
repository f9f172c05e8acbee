/*
 * RecyclerView decoration that gives every item the same fixed inset on all four sides.
 */
package builders.are.we.waf.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the same space on every side of each item.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpacePx;

    public SpaceItemDecoration(int spacePx) {
        mSpacePx = spacePx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Insets add up between neighbours, so adjacent items end up two spacePx apart, while the
        // list edges get one.
        outRect.set(mSpacePx, mSpacePx, mSpacePx, mSpacePx);
    }
}
