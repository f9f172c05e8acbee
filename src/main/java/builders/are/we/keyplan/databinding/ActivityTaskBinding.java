/*
 * Binds the activity_task layout, whose CoordinatorLayout root holds a FrameLayout container and
 * an ImageView. inflate builds the tree and hands the root to bind. bind finds the container and
 * the image view by id and reuses the root as the coordinator field. A missing child ends in a
 * NullPointerException naming it, so a returned binding holds every view.
 */
package builders.are.we.keyplan.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.FrameLayout;
import android.widget.ImageView;

import builders.are.we.keyplan.R;

public final class ActivityTaskBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final ImageView isDirtyImageView;

  private ActivityTaskBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout container, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull ImageView isDirtyImageView) {
    this.rootView = rootView;
    this.container = container;
    this.coordinatorLayout = coordinatorLayout;
    this.isDirtyImageView = isDirtyImageView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater only derives layout parameters from the parent;
    // attaching is done next by hand and needs a non-null parent when requested.
    View root = inflater.inflate(R.layout.activity_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTaskBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run container first, then isDirtyImageView, and id is set before each, so the break
    // leaves id on the first absent view in that order.
    missingId: {
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // This cast sits between the two lookups; a root that is not a CoordinatorLayout fails with
      // ClassCastException only after the container has been found.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.isDirtyImageView;
      ImageView isDirtyImageView = ViewBindings.findChildViewById(rootView, id);
      if (isDirtyImageView == null) {
        break missingId;
      }

      return new ActivityTaskBinding((CoordinatorLayout) rootView, container, coordinatorLayout,
          isDirtyImageView);
    }
    // getResourceName converts the id from the failed step to its resource name; for example, a
    // missing image view yields a message ending in the isDirtyImageView entry's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
