/*
 * Binds the app_bar_main layout, a CoordinatorLayout holding a content container, a floating
 * action button and a filter table. The table holds rows and spinners for department,
 * availability, occupancy and rentability. inflate builds the tree and passes its root to bind.
 * bind searches for each of the twelve child views by id in a fixed order and reuses the root as
 * the coordinator field. The holder is returned only when every lookup succeeds. Otherwise a
 * NullPointerException names the first id that found nothing, so no field of a returned binding is
 * null.
 */
package builders.are.we.keyplan.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import builders.are.we.keyplan.R;

public final class AppBarMainBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final TableRow filterDepartment;

  @NonNull
  public final AppCompatSpinner filterDepartmentSpinner;

  @NonNull
  public final TableRow filterIsAvailable;

  @NonNull
  public final TableRow filterIsOccupied;

  @NonNull
  public final TableRow filterIsRentable;

  @NonNull
  public final TableLayout filters;

  @NonNull
  public final AppCompatSpinner isAvailableSpinner;

  @NonNull
  public final AppCompatSpinner isOccupiedSpinner;

  @NonNull
  public final AppCompatSpinner isRentableSpinner;

  /**
   * Private so instances come only from bind, which guarantees that every argument here is a
   * non-null view found in the tree.
   */
  private AppBarMainBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConstraintLayout constraintLayout, @NonNull FrameLayout container,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton fab,
      @NonNull TableRow filterDepartment, @NonNull AppCompatSpinner filterDepartmentSpinner,
      @NonNull TableRow filterIsAvailable, @NonNull TableRow filterIsOccupied,
      @NonNull TableRow filterIsRentable, @NonNull TableLayout filters,
      @NonNull AppCompatSpinner isAvailableSpinner, @NonNull AppCompatSpinner isOccupiedSpinner,
      @NonNull AppCompatSpinner isRentableSpinner) {
    this.rootView = rootView;
    this.constraintLayout = constraintLayout;
    this.container = container;
    this.coordinatorLayout = coordinatorLayout;
    this.fab = fab;
    this.filterDepartment = filterDepartment;
    this.filterDepartmentSpinner = filterDepartmentSpinner;
    this.filterIsAvailable = filterIsAvailable;
    this.filterIsOccupied = filterIsOccupied;
    this.filterIsRentable = filterIsRentable;
    this.filters = filters;
    this.isAvailableSpinner = isAvailableSpinner;
    this.isOccupiedSpinner = isOccupiedSpinner;
    this.isRentableSpinner = isRentableSpinner;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only, because attachToRoot is false; the addView below
    // is the sole attaching step and requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.app_bar_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarMainBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every search, so when a lookup returns null, the break leaves id on
    // that view. Since the block exits at the first failure, later views are not checked, and only
    // one missing id is ever reported.
    missingId: {
      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // The root is cast rather than searched for, so coordinatorLayout and getRoot() are the same
      // object; a root of another type throws ClassCastException here, after constraintLayout and
      // container have already been found.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      // Each filter row and its spinner are looked up separately by id, so the binding holds both
      // the row and the spinner inside it; each needs its own id in the layout.
      id = R.id.filterDepartment;
      TableRow filterDepartment = ViewBindings.findChildViewById(rootView, id);
      if (filterDepartment == null) {
        break missingId;
      }

      // The department spinner's field name starts with filter, unlike the three later spinners,
      // so its id is R.id.filterDepartmentSpinner and not an isX-style id.
      id = R.id.filterDepartmentSpinner;
      AppCompatSpinner filterDepartmentSpinner = ViewBindings.findChildViewById(rootView, id);
      if (filterDepartmentSpinner == null) {
        break missingId;
      }

      id = R.id.filterIsAvailable;
      TableRow filterIsAvailable = ViewBindings.findChildViewById(rootView, id);
      if (filterIsAvailable == null) {
        break missingId;
      }

      id = R.id.filterIsOccupied;
      TableRow filterIsOccupied = ViewBindings.findChildViewById(rootView, id);
      if (filterIsOccupied == null) {
        break missingId;
      }

      id = R.id.filterIsRentable;
      TableRow filterIsRentable = ViewBindings.findChildViewById(rootView, id);
      if (filterIsRentable == null) {
        break missingId;
      }

      id = R.id.filters;
      TableLayout filters = ViewBindings.findChildViewById(rootView, id);
      if (filters == null) {
        break missingId;
      }

      // The three boolean-filter spinners come last, in the order available, occupied, rentable,
      // after the filters table itself has been found.
      id = R.id.isAvailableSpinner;
      AppCompatSpinner isAvailableSpinner = ViewBindings.findChildViewById(rootView, id);
      if (isAvailableSpinner == null) {
        break missingId;
      }

      id = R.id.isOccupiedSpinner;
      AppCompatSpinner isOccupiedSpinner = ViewBindings.findChildViewById(rootView, id);
      if (isOccupiedSpinner == null) {
        break missingId;
      }

      id = R.id.isRentableSpinner;
      AppCompatSpinner isRentableSpinner = ViewBindings.findChildViewById(rootView, id);
      if (isRentableSpinner == null) {
        break missingId;
      }

      // Arguments follow the constructor's order, which is alphabetical by field, not the order of
      // lookup above; reordering either side must keep the two lists matched, since several
      // parameters share a type.
      return new AppBarMainBinding((CoordinatorLayout) rootView, constraintLayout, container,
          coordinatorLayout, fab, filterDepartment, filterDepartmentSpinner, filterIsAvailable,
          filterIsOccupied, filterIsRentable, filters, isAvailableSpinner, isOccupiedSpinner,
          isRentableSpinner);
    }
    // The resource name comes from the id assigned in the step that broke out, giving a readable
    // message instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
