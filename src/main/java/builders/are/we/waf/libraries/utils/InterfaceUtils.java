package builders.are.we.waf.libraries.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EdgeEffect;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import java.lang.reflect.Field;

public class InterfaceUtils {
    /**
     * Changes the colour of the edge glow for over scrolling.
     *
     * @param context The context, to be able to get the resources and set the color for pre- Lollipop devices
     * @param view    The scrollable view
     * @param color   The new color for the edge glow
     */
    public static void changeEdgeEffect(Context context, View view, int color) {
        // Lollipop and later: sets the colour on the private glow fields found by reflection. Here
        // color is a colour value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] fieldNames = new String[]{"mEdgeGlowTop", "mEdgeGlowBottom", "mEdgeGlowLeft", "mEdgeGlowRight"};

            for (String fieldName : fieldNames) {

                // Go up the hierarchy until the field is found, then set the field its new color
                for (Class<?> clazz = view.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
                    try {
                        Field field = clazz.getDeclaredField(fieldName);

                        field.setAccessible(true);

                        EdgeEffect edgeEffect = (EdgeEffect) field.get(view);

                        // A missing field or a null value throws, and the catch moves on to the
                        // superclass. If no class has the field, it is skipped silently.
                        edgeEffect.setColor(color);
                    } catch (Exception e) {
                        // Field was not found on this level, go to the next level
                        continue;
                    }

                    // Field was found and set
                    break;
                }
            }
        } else {
            // Change the color using the deprecated drawable method
            Drawable drawable = ContextCompat.getDrawable(context,
                    context.getResources().getIdentifier("overscroll_glow", "drawable", "android"));

            // On this path too color is a colour value.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Changes the indeterminate color.
     *
     * @param progressBar The progress bar that will be changed
     * @param color         The new color for the progress bar
     */
    public static void changeIndeterminateColor(ProgressBar progressBar, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On both paths color is a colour value, not a resource id.
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);
        }
    }

    @SuppressLint("RtlHardcoded")
    public static void fixSwipeRefreshLayoutWithExpandableListView(final SwipeRefreshLayout swipeRefreshLayout, final ExpandableListView expandableListView) {
        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int topRowVerticalPosition = (expandableListView == null || expandableListView.getChildCount() == 0) ?
                        0 : expandableListView.getChildAt(0).getTop();

                // Allows pull-to-refresh only when the first row is visible and not scrolled above
                // the top. An empty list counts as being at the top.
                swipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });
    }

    @SuppressLint("RtlHardcoded")
    public static void moveExpandableListViewIndicatorToTheRight(Context context, ExpandableListView expandableListView) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        // Places the indicator 50 to 10 units in from the right edge. The helper multiplies by
        // density, so 50 at density 2.0 gives 100 px.
        expandableListView.setIndicatorBounds(screenWidth - getPixelsFromDips(context, 50), screenWidth - getPixelsFromDips(context, 10));
    }

    public static int getPixelsFromDips(Context context, float dips) {
        // Get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale

        return (int) (dips * scale + 0.5f);
    }

}
