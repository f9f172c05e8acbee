/*
 * Binds the activity_select_object layout, a CoordinatorLayout holding a ConstraintLayout, a
 * filters table, a group spinner, a location spinner and a ListView. inflate creates the tree and
 * passes its root to bind. bind looks up the five children in a fixed order and reuses the root as
 * the coordinator field. It returns a holder only if all five are found; otherwise it throws a
 * NullPointerException naming the first absent id.
 */
package builders.are.we.keyplan.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.ListView;
import android.widget.TableLayout;

import builders.are.we.keyplan.R;

public final class ActivitySelectObjectBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final TableLayout filters;

  @NonNull
  public final AppCompatSpinner groupSpinner;

  @NonNull
  public final ListView listView;

  @NonNull
  public final AppCompatSpinner locationSpinner;

  private ActivitySelectObjectBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConstraintLayout constraintLayout, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull TableLayout filters, @NonNull AppCompatSpinner groupSpinner,
      @NonNull ListView listView, @NonNull AppCompatSpinner locationSpinner) {
    this.rootView = rootView;
    this.constraintLayout = constraintLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.filters = filters;
    this.groupSpinner = groupSpinner;
    this.listView = listView;
    this.locationSpinner = locationSpinner;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectObjectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectObjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets the parent shape layout parameters without adding the
    // view; the explicit addView that follows requires a non-null parent whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.activity_select_object, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectObjectBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run as constraintLayout, filters, groupSpinner, listView, locationSpinner. If
    // both filters and listView were absent, the break after filters would leave id on filters, so
    // only that one is reported.
    missingId: {
      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      // The root is not searched for but cast, so coordinatorLayout is the same object getRoot()
      // returns, and a root of another type fails here with ClassCastException.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.filters;
      TableLayout filters = ViewBindings.findChildViewById(rootView, id);
      if (filters == null) {
        break missingId;
      }

      id = R.id.groupSpinner;
      AppCompatSpinner groupSpinner = ViewBindings.findChildViewById(rootView, id);
      if (groupSpinner == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // Both spinners are AppCompatSpinner, but each is found by its own id, so a layout that
      // swapped the ids would swap these fields without any error.
      id = R.id.locationSpinner;
      AppCompatSpinner locationSpinner = ViewBindings.findChildViewById(rootView, id);
      if (locationSpinner == null) {
        break missingId;
      }

      // Reaching this point means every lookup above succeeded, which upholds the @NonNull marks
      // on all fields.
      return new ActivitySelectObjectBinding((CoordinatorLayout) rootView, constraintLayout,
          coordinatorLayout, filters, groupSpinner, listView, locationSpinner);
    }
    // The resource name comes from whichever id was assigned last before the break, turning the
    // numeric id into a readable name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
