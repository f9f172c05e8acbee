/*
 * Gives typed access to the views of the activity_assign_bulk_tasks layout, whose root must be a
 * CoordinatorLayout. Either inflate overload builds the view tree and hands its root to bind. Bind
 * looks up fourteen descendants by ID, one after another, and fails on the first one that is
 * absent. The resulting object holds each view in a final field, so callers read the fields
 * directly instead of searching the tree themselves. getRoot returns the same CoordinatorLayout
 * that is also exposed as coordinatorLayout.
 */
package builders.are.we.keyplan.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import builders.are.we.keyplan.R;

public final class ActivityAssignBulkTasksBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and handed out only through getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Refers to the same object as rootView, because bind passes the one cast root for both
   * parameters.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final TextView deadlineErrorTextView;

  @NonNull
  public final TextView deadlineLabelTextView;

  @NonNull
  public final TextView deadlineTextView;

  @NonNull
  public final AppCompatSpinner departmentSpinner;

  @NonNull
  public final TableRow employeeGroup;

  @NonNull
  public final AppCompatSpinner employeeSpinner;

  @NonNull
  public final SwitchCompat isHasteSwitch;

  @NonNull
  public final AppCompatSpinner locationSpinner;

  @NonNull
  public final SwitchCompat overrideHasteAndDeadlineSwitch;

  @NonNull
  public final ImageView selectTasksButton;

  @NonNull
  public final TextView tasksErrorTextView;

  @NonNull
  public final TextView tasksLabelTextView;

  @NonNull
  public final TableRow tasksTableRow;

  @NonNull
  public final TextView tasksTextView;

  /**
   * Private, so instances come only from bind, which has already found every argument; each field
   * is assigned once here and never changes.
   */
  private ActivityAssignBulkTasksBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull TextView deadlineErrorTextView,
      @NonNull TextView deadlineLabelTextView, @NonNull TextView deadlineTextView,
      @NonNull AppCompatSpinner departmentSpinner, @NonNull TableRow employeeGroup,
      @NonNull AppCompatSpinner employeeSpinner, @NonNull SwitchCompat isHasteSwitch,
      @NonNull AppCompatSpinner locationSpinner, @NonNull SwitchCompat overrideHasteAndDeadlineSwitch,
      @NonNull ImageView selectTasksButton, @NonNull TextView tasksErrorTextView,
      @NonNull TextView tasksLabelTextView, @NonNull TableRow tasksTableRow,
      @NonNull TextView tasksTextView) {
    this.rootView = rootView;
    this.coordinatorLayout = coordinatorLayout;
    this.deadlineErrorTextView = deadlineErrorTextView;
    this.deadlineLabelTextView = deadlineLabelTextView;
    this.deadlineTextView = deadlineTextView;
    this.departmentSpinner = departmentSpinner;
    this.employeeGroup = employeeGroup;
    this.employeeSpinner = employeeSpinner;
    this.isHasteSwitch = isHasteSwitch;
    this.locationSpinner = locationSpinner;
    this.overrideHasteAndDeadlineSwitch = overrideHasteAndDeadlineSwitch;
    this.selectTasksButton = selectTasksButton;
    this.tasksErrorTextView = tasksErrorTextView;
    this.tasksLabelTextView = tasksLabelTextView;
    this.tasksTableRow = tasksTableRow;
    this.tasksTextView = tasksTextView;
  }

  /**
   * Narrows the ViewBinding return type to CoordinatorLayout so callers need no cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the root's layout attributes are not turned into layout parameters, and the
   * tree is returned unattached.
   */
  @NonNull
  public static ActivityAssignBulkTasksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAssignBulkTasksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false and attaches by hand below, so the root passed to bind is
    // the layout's own root rather than the parent; a given parent still supplies the layout
    // parameters.
    View root = inflater.inflate(R.layout.activity_assign_bulk_tasks, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAssignBulkTasksBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup, so a layout whose root is not a CoordinatorLayout throws
    // ClassCastException rather than the missing-view error.
    CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;
    // Holds the ID being looked up; each step sets it before searching, so after a break it still
    // names the view that was absent.
    int id;
    // Labelled block: any break skips the constructor and falls through to the throw below, and
    // only completing every lookup reaches the return.
    missingId: {
      id = R.id.deadlineErrorTextView;
      // findChildViewById searches the descendants of rootView and returns null when no view has
      // the ID.
      TextView deadlineErrorTextView = ViewBindings.findChildViewById(rootView, id);
      if (deadlineErrorTextView == null) {
        break missingId;
      }

      id = R.id.deadlineLabelTextView;
      TextView deadlineLabelTextView = ViewBindings.findChildViewById(rootView, id);
      if (deadlineLabelTextView == null) {
        break missingId;
      }

      id = R.id.deadlineTextView;
      TextView deadlineTextView = ViewBindings.findChildViewById(rootView, id);
      if (deadlineTextView == null) {
        break missingId;
      }

      id = R.id.departmentSpinner;
      AppCompatSpinner departmentSpinner = ViewBindings.findChildViewById(rootView, id);
      if (departmentSpinner == null) {
        break missingId;
      }

      id = R.id.employeeGroup;
      TableRow employeeGroup = ViewBindings.findChildViewById(rootView, id);
      if (employeeGroup == null) {
        break missingId;
      }

      id = R.id.employeeSpinner;
      AppCompatSpinner employeeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (employeeSpinner == null) {
        break missingId;
      }

      id = R.id.isHasteSwitch;
      SwitchCompat isHasteSwitch = ViewBindings.findChildViewById(rootView, id);
      if (isHasteSwitch == null) {
        break missingId;
      }

      id = R.id.locationSpinner;
      AppCompatSpinner locationSpinner = ViewBindings.findChildViewById(rootView, id);
      if (locationSpinner == null) {
        break missingId;
      }

      id = R.id.overrideHasteAndDeadlineSwitch;
      SwitchCompat overrideHasteAndDeadlineSwitch = ViewBindings.findChildViewById(rootView, id);
      if (overrideHasteAndDeadlineSwitch == null) {
        break missingId;
      }

      id = R.id.selectTasksButton;
      ImageView selectTasksButton = ViewBindings.findChildViewById(rootView, id);
      if (selectTasksButton == null) {
        break missingId;
      }

      id = R.id.tasksErrorTextView;
      TextView tasksErrorTextView = ViewBindings.findChildViewById(rootView, id);
      if (tasksErrorTextView == null) {
        break missingId;
      }

      id = R.id.tasksLabelTextView;
      TextView tasksLabelTextView = ViewBindings.findChildViewById(rootView, id);
      if (tasksLabelTextView == null) {
        break missingId;
      }

      id = R.id.tasksTableRow;
      TableRow tasksTableRow = ViewBindings.findChildViewById(rootView, id);
      if (tasksTableRow == null) {
        break missingId;
      }

      id = R.id.tasksTextView;
      TextView tasksTextView = ViewBindings.findChildViewById(rootView, id);
      if (tasksTextView == null) {
        break missingId;
      }

      // coordinatorLayout is passed twice, filling both the private rootView and the public
      // coordinatorLayout field.
      return new ActivityAssignBulkTasksBinding(coordinatorLayout,
          coordinatorLayout, deadlineErrorTextView, deadlineLabelTextView,
          deadlineTextView, departmentSpinner, employeeGroup, employeeSpinner, isHasteSwitch,
          locationSpinner, overrideHasteAndDeadlineSwitch, selectTasksButton, tasksErrorTextView,
          tasksLabelTextView, tasksTableRow, tasksTextView);
    }
    // Example: if the layout lacked departmentSpinner, the three text views are found, id is left
    // at R.id.departmentSpinner, the ten later lookups never run, and the message ends with that
    // ID's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, so callers of bind or inflate never receive a partly
    // bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
