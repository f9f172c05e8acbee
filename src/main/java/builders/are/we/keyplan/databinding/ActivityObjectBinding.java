/*
 * Binds the object screen's layout: inflate builds the tree from activity_object, and bind finds
 * the container FrameLayout and the floating action button by id. bind takes the root itself as
 * the CoordinatorLayout, and a missing id ends in a NullPointerException naming that view.
 */
package builders.are.we.keyplan.databinding;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.FrameLayout;

import builders.are.we.keyplan.R;

public final class ActivityObjectBinding implements ViewBinding {
  private final CoordinatorLayout rootView;

  public final FrameLayout container;

  public final CoordinatorLayout coordinatorLayout;

  public final FloatingActionButton fab;

  private ActivityObjectBinding(CoordinatorLayout rootView, FrameLayout container,
      CoordinatorLayout coordinatorLayout, FloatingActionButton fab) {
    this.rootView = rootView;
    this.container = container;
    this.coordinatorLayout = coordinatorLayout;
    this.fab = fab;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static ActivityObjectBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityObjectBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates unattached and adds the root to parent only when attachToParent is true; passing
    // true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_object, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityObjectBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // Filled by casting the root, not by lookup, so it is the same object as rootView; the cast
      // throws ClassCastException if the root is another type.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      return new ActivityObjectBinding((CoordinatorLayout) rootView, container, coordinatorLayout, fab);
    }
    // Reached only through a break, with id naming the first missing view in lookup order:
    // container before fab.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
