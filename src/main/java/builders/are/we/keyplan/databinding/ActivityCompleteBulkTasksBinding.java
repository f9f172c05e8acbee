/*
 * Binds the activity_complete_bulk_tasks layout, whose root must be a CoordinatorLayout, giving
 * typed fields for the notes input, its TextInputLayout wrapper and the task-selection row. The
 * inflate overloads inflate the tree and pass the root to bind. Bind searches for seven views by
 * ID in a fixed order and throws on the first absent one. The root itself is exposed twice: as
 * rootView through getRoot, and as the public coordinatorLayout field.
 */
package builders.are.we.keyplan.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import builders.are.we.keyplan.R;

public final class ActivityCompleteBulkTasksBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextInputEditText completeNotesEditText;

  @NonNull
  public final TextInputLayout completeNotesEditTextInputLayout;

  /**
   * Same object as the private root; bind does not look it up by ID.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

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
   * Only bind calls this constructor, after every required view has been found.
   */
  private ActivityCompleteBulkTasksBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextInputEditText completeNotesEditText,
      @NonNull TextInputLayout completeNotesEditTextInputLayout,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull ImageView selectTasksButton,
      @NonNull TextView tasksErrorTextView, @NonNull TextView tasksLabelTextView,
      @NonNull TableRow tasksTableRow, @NonNull TextView tasksTextView) {
    this.rootView = rootView;
    this.completeNotesEditText = completeNotesEditText;
    this.completeNotesEditTextInputLayout = completeNotesEditTextInputLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.selectTasksButton = selectTasksButton;
    this.tasksErrorTextView = tasksErrorTextView;
    this.tasksLabelTextView = tasksLabelTextView;
    this.tasksTableRow = tasksTableRow;
    this.tasksTextView = tasksTextView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCompleteBulkTasksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCompleteBulkTasksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies layout parameters here; attachment happens below, so bind
    // receives the inflated layout root.
    View root = inflater.inflate(R.layout.activity_complete_bulk_tasks, parent, false);
    // Needs a non-null parent when true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCompleteBulkTasksBinding bind(@NonNull View rootView) {
    int id;
    // Each step records its ID in id before searching, so a break carries the failing ID to the
    // throw after the block.
    missingId: {
      id = R.id.completeNotesEditText;
      TextInputEditText completeNotesEditText = ViewBindings.findChildViewById(rootView, id);
      if (completeNotesEditText == null) {
        break missingId;
      }

      id = R.id.completeNotesEditTextInputLayout;
      TextInputLayout completeNotesEditTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (completeNotesEditTextInputLayout == null) {
        break missingId;
      }

      // The root is cast here rather than looked up; a root that is not a CoordinatorLayout throws
      // ClassCastException at this point, after the two notes views have been found.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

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

      // The root is cast again for the private rootView, which yields the same object as
      // coordinatorLayout.
      return new ActivityCompleteBulkTasksBinding((CoordinatorLayout) rootView,
          completeNotesEditText, completeNotesEditTextInputLayout, coordinatorLayout,
          selectTasksButton, tasksErrorTextView, tasksLabelTextView, tasksTableRow, tasksTextView);
    }
    // Example: if tasksLabelTextView were absent, the first four lookups succeed, id stays at
    // R.id.tasksLabelTextView, and the message ends with that ID's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
