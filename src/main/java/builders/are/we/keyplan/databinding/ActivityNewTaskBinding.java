/*
 * Binds the new-task screen's layout to typed view references. inflate builds the view tree from
 * activity_new_task and hands its root to bind. bind looks up each required child by id, in a
 * fixed order, and wraps the included app bar and four divider layouts in their own bindings. It
 * then passes every reference to the private constructor, which stores them in final fields. If
 * any lookup comes back null, bind throws a NullPointerException naming that view's resource, so a
 * binding either exists with every field set or is never created. getRoot returns the
 * CoordinatorLayout root, which is also exposed as coordinatorLayout.
 */
package builders.are.we.keyplan.databinding;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import builders.are.we.keyplan.R;

/**
 * Holds one final reference per required view of the layout, assigned once and never reassigned.
 * The constructor is private and the only caller is bind, so a binding instance never exists with
 * an unset field.
 */
public final class ActivityNewTaskBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot. bind casts the same root for
   * coordinatorLayout, so both fields refer to one object.
   */
  private final CoordinatorLayout rootView;

  /**
   * Holds a binding for the included app bar layout, built by AppbarBinding.bind from the view
   * found under the appbar id, rather than the raw view itself.
   */
  public final AppbarBinding appbar;

  public final TextInputEditText completedNotesEditText;

  public final TextInputLayout completedNotesEditTextInputLayout;

  /**
   * Each DividerSpan2Binding field wraps a separate divider include, built by its own
   * DividerSpan2Binding.bind call. There are four such fields: this one,
   * directActionsGroupDivider, employeeGroupDivider and taskObjectDivider.
   */
  public final DividerSpan2Binding completedNotesGroupDivider;

  public final TableRow completedNotesTableRow;

  /**
   * Not found by id: bind fills it by casting the root view, so it always refers to the same
   * object as rootView.
   */
  public final CoordinatorLayout coordinatorLayout;

  public final AppCompatCheckBox deadlineCheckbox;

  public final TextView deadlineErrorTextView;

  public final TextView deadlineLabelTextView;

  public final TextView deadlineTextView;

  public final TextView departmentLabel;

  public final AppCompatSpinner departmentSpinner;

  public final TextInputEditText detailsEditText;

  public final TextInputLayout detailsEditTextInputLayout;

  public final DividerSpan2Binding directActionsGroupDivider;

  public final TableRow directCompleteTableRow;

  public final TableRow directStartTableRow;

  public final ImageView employeeArrow;

  public final TextView employeeEmptyLabel;

  public final DividerSpan2Binding employeeGroupDivider;

  public final TextView employeeLabel;

  public final TableRow employeeTableRow;

  public final TextView employeeValueTextView;

  public final SwitchCompat isBlockRentableOccuppiedSwitch;

  public final SwitchCompat isHasteSwitch;

  public final ProgressBar loadingDataProgressBar;

  public final TextView locationValueTextView;

  public final ImageView objectArrow;

  public final TextView objectEmptyLabel;

  public final TextView objectErrorTextView;

  public final TextView objectLabel;

  public final TextView objectValueTextView;

  public final RecyclerView photosRecyclerView;

  public final TableRow photosRecyclerViewTableRow;

  public final ScrollView scrollView;

  public final SwitchCompat shouldCompleteDirectSwitch;

  public final SwitchCompat shouldStartDirectSwitch;

  public final DividerSpan2Binding taskObjectDivider;

  public final TableRow taskObjectTableRow;

  public final ImageView taskTypeArrow;

  public final TextView taskTypeEmptyLabel;

  public final TextView taskTypeLabel;

  public final TextView taskTypeValueTextView;

  public final TableRow taskTypesTableRow;

  public final TextInputEditText titleEditText;

  public final TextInputLayout titleEditTextInputLayout;

  /**
   * Takes one argument per field, and the order must match the argument list at the end of bind
   * one to one. Many neighbouring parameters share a type (runs of TextView, TableRow and
   * SwitchCompat), so a swapped pair would still compile and silently bind the wrong view.
   */
  private ActivityNewTaskBinding(CoordinatorLayout rootView, AppbarBinding appbar,
      TextInputEditText completedNotesEditText,
      TextInputLayout completedNotesEditTextInputLayout,
      DividerSpan2Binding completedNotesGroupDivider, TableRow completedNotesTableRow,
      CoordinatorLayout coordinatorLayout, AppCompatCheckBox deadlineCheckbox,
      TextView deadlineErrorTextView, TextView deadlineLabelTextView, TextView deadlineTextView,
      TextView departmentLabel, AppCompatSpinner departmentSpinner,
      TextInputEditText detailsEditText, TextInputLayout detailsEditTextInputLayout,
      DividerSpan2Binding directActionsGroupDivider, TableRow directCompleteTableRow,
      TableRow directStartTableRow, ImageView employeeArrow, TextView employeeEmptyLabel,
      DividerSpan2Binding employeeGroupDivider, TextView employeeLabel,
      TableRow employeeTableRow, TextView employeeValueTextView,
      SwitchCompat isBlockRentableOccuppiedSwitch, SwitchCompat isHasteSwitch,
      ProgressBar loadingDataProgressBar, TextView locationValueTextView, ImageView objectArrow,
      TextView objectEmptyLabel, TextView objectErrorTextView, TextView objectLabel,
      TextView objectValueTextView, RecyclerView photosRecyclerView,
      TableRow photosRecyclerViewTableRow, ScrollView scrollView,
      SwitchCompat shouldCompleteDirectSwitch, SwitchCompat shouldStartDirectSwitch,
      DividerSpan2Binding taskObjectDivider, TableRow taskObjectTableRow, ImageView taskTypeArrow,
      TextView taskTypeEmptyLabel, TextView taskTypeLabel, TextView taskTypeValueTextView,
      TableRow taskTypesTableRow, TextInputEditText titleEditText,
      TextInputLayout titleEditTextInputLayout) {
    // Only plain field stores happen here; no view is configured, so creating a binding changes
    // nothing on screen.
    this.rootView = rootView;
    this.appbar = appbar;
    this.completedNotesEditText = completedNotesEditText;
    this.completedNotesEditTextInputLayout = completedNotesEditTextInputLayout;
    this.completedNotesGroupDivider = completedNotesGroupDivider;
    this.completedNotesTableRow = completedNotesTableRow;
    this.coordinatorLayout = coordinatorLayout;
    this.deadlineCheckbox = deadlineCheckbox;
    this.deadlineErrorTextView = deadlineErrorTextView;
    this.deadlineLabelTextView = deadlineLabelTextView;
    this.deadlineTextView = deadlineTextView;
    this.departmentLabel = departmentLabel;
    this.departmentSpinner = departmentSpinner;
    this.detailsEditText = detailsEditText;
    this.detailsEditTextInputLayout = detailsEditTextInputLayout;
    this.directActionsGroupDivider = directActionsGroupDivider;
    this.directCompleteTableRow = directCompleteTableRow;
    this.directStartTableRow = directStartTableRow;
    this.employeeArrow = employeeArrow;
    this.employeeEmptyLabel = employeeEmptyLabel;
    this.employeeGroupDivider = employeeGroupDivider;
    this.employeeLabel = employeeLabel;
    this.employeeTableRow = employeeTableRow;
    this.employeeValueTextView = employeeValueTextView;
    this.isBlockRentableOccuppiedSwitch = isBlockRentableOccuppiedSwitch;
    this.isHasteSwitch = isHasteSwitch;
    this.loadingDataProgressBar = loadingDataProgressBar;
    this.locationValueTextView = locationValueTextView;
    this.objectArrow = objectArrow;
    this.objectEmptyLabel = objectEmptyLabel;
    this.objectErrorTextView = objectErrorTextView;
    this.objectLabel = objectLabel;
    this.objectValueTextView = objectValueTextView;
    this.photosRecyclerView = photosRecyclerView;
    this.photosRecyclerViewTableRow = photosRecyclerViewTableRow;
    this.scrollView = scrollView;
    this.shouldCompleteDirectSwitch = shouldCompleteDirectSwitch;
    this.shouldStartDirectSwitch = shouldStartDirectSwitch;
    this.taskObjectDivider = taskObjectDivider;
    this.taskObjectTableRow = taskObjectTableRow;
    this.taskTypeArrow = taskTypeArrow;
    this.taskTypeEmptyLabel = taskTypeEmptyLabel;
    this.taskTypeLabel = taskTypeLabel;
    this.taskTypeValueTextView = taskTypeValueTextView;
    this.taskTypesTableRow = taskTypesTableRow;
    this.titleEditText = titleEditText;
    this.titleEditTextInputLayout = titleEditTextInputLayout;
  }

  /**
   * Fulfils ViewBinding with the narrower CoordinatorLayout return type, so callers get the root
   * without casting.
   */
  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent and no attaching, so the caller must place getRoot somewhere
   * itself. With no parent, the inflater has no ViewGroup from which to build layout params for
   * the root.
   */
  public static ActivityNewTaskBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false, then adds the root to parent only when attachToParent
   * is true. This way the binding's root is the inflated layout, not the parent. A non-null parent
   * still supplies layout params for the root even when not attached. Passing true with a null
   * parent throws a NullPointerException at addView.
   */
  public static ActivityNewTaskBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_new_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // All lookups happen in bind, so an inflated layout lacking any required id throws from here
    // instead of returning.
    return bind(root);
  }

  /**
   * Walks the required ids inside the labeled block. Each null lookup breaks out with id still
   * holding that view's id, and the code after the block turns it into the error. Only the first
   * missing view in this order is reported, even if several are missing. Reaching the return means
   * every lookup succeeded. bind sets no text, visibility, adapter or listener on any view.
   */
  public static ActivityNewTaskBinding bind(View rootView) {
    // Declared outside the labeled block so its last value survives the break and identifies the
    // missing view.
    int id;
    missingId: {
      id = R.id.appbar;
      // findChildViewById is generic over the view type, so each typed lookup below carries an
      // implicit cast. A view that has the right id but a different class throws
      // ClassCastException instead of taking the missing-view path.
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The included layout is bound by its own bind, which runs its own lookups. It can throw for
      // a view missing inside the app bar before any later id here is checked.
      AppbarBinding appbarBinding = AppbarBinding.bind(appbar);

      // From here on, each required view follows the same find, null-check, break step. Using a
      // new view from the layout means adding one such step, plus a matching field, constructor
      // parameter and argument in the same position.
      id = R.id.completedNotesEditText;
      TextInputEditText completedNotesEditText = ViewBindings.findChildViewById(rootView, id);
      if (completedNotesEditText == null) {
        break missingId;
      }

      id = R.id.completedNotesEditTextInputLayout;
      TextInputLayout completedNotesEditTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (completedNotesEditTextInputLayout == null) {
        break missingId;
      }

      id = R.id.completedNotesGroupDivider;
      View completedNotesGroupDivider = ViewBindings.findChildViewById(rootView, id);
      if (completedNotesGroupDivider == null) {
        break missingId;
      }
      // Same pattern as the app bar: the raw divider View is kept only long enough to build its
      // binding, and only the binding is stored.
      DividerSpan2Binding completedNotesGroupDividerBinding = DividerSpan2Binding.bind(completedNotesGroupDivider);

      id = R.id.completedNotesTableRow;
      TableRow completedNotesTableRow = ViewBindings.findChildViewById(rootView, id);
      if (completedNotesTableRow == null) {
        break missingId;
      }

      // No id lookup here: the root itself fills this field. The cast throws ClassCastException if
      // the layout's root is not a CoordinatorLayout. Because the cast comes after the earlier
      // lookups, a missing view among those is reported first.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.deadlineCheckbox;
      AppCompatCheckBox deadlineCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (deadlineCheckbox == null) {
        break missingId;
      }

      id = R.id.deadlineErrorTextView;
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

      id = R.id.departmentLabel;
      TextView departmentLabel = ViewBindings.findChildViewById(rootView, id);
      if (departmentLabel == null) {
        break missingId;
      }

      id = R.id.departmentSpinner;
      // Only the spinner view is found; bind attaches no adapter or selection listener, so it has
      // none until a caller sets them.
      AppCompatSpinner departmentSpinner = ViewBindings.findChildViewById(rootView, id);
      if (departmentSpinner == null) {
        break missingId;
      }

      id = R.id.detailsEditText;
      TextInputEditText detailsEditText = ViewBindings.findChildViewById(rootView, id);
      if (detailsEditText == null) {
        break missingId;
      }

      id = R.id.detailsEditTextInputLayout;
      TextInputLayout detailsEditTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsEditTextInputLayout == null) {
        break missingId;
      }

      id = R.id.directActionsGroupDivider;
      View directActionsGroupDivider = ViewBindings.findChildViewById(rootView, id);
      if (directActionsGroupDivider == null) {
        break missingId;
      }
      // Second of the four divider includes, bound the same way as completedNotesGroupDivider.
      DividerSpan2Binding directActionsGroupDividerBinding = DividerSpan2Binding.bind(directActionsGroupDivider);

      id = R.id.directCompleteTableRow;
      TableRow directCompleteTableRow = ViewBindings.findChildViewById(rootView, id);
      if (directCompleteTableRow == null) {
        break missingId;
      }

      id = R.id.directStartTableRow;
      TableRow directStartTableRow = ViewBindings.findChildViewById(rootView, id);
      if (directStartTableRow == null) {
        break missingId;
      }

      id = R.id.employeeArrow;
      ImageView employeeArrow = ViewBindings.findChildViewById(rootView, id);
      if (employeeArrow == null) {
        break missingId;
      }

      id = R.id.employeeEmptyLabel;
      TextView employeeEmptyLabel = ViewBindings.findChildViewById(rootView, id);
      if (employeeEmptyLabel == null) {
        break missingId;
      }

      id = R.id.employeeGroupDivider;
      View employeeGroupDivider = ViewBindings.findChildViewById(rootView, id);
      if (employeeGroupDivider == null) {
        break missingId;
      }
      DividerSpan2Binding employeeGroupDividerBinding = DividerSpan2Binding.bind(employeeGroupDivider);

      id = R.id.employeeLabel;
      TextView employeeLabel = ViewBindings.findChildViewById(rootView, id);
      if (employeeLabel == null) {
        break missingId;
      }

      id = R.id.employeeTableRow;
      TableRow employeeTableRow = ViewBindings.findChildViewById(rootView, id);
      if (employeeTableRow == null) {
        break missingId;
      }

      id = R.id.employeeValueTextView;
      TextView employeeValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (employeeValueTextView == null) {
        break missingId;
      }

      id = R.id.isBlockRentableOccuppiedSwitch;
      SwitchCompat isBlockRentableOccuppiedSwitch = ViewBindings.findChildViewById(rootView, id);
      if (isBlockRentableOccuppiedSwitch == null) {
        break missingId;
      }

      id = R.id.isHasteSwitch;
      SwitchCompat isHasteSwitch = ViewBindings.findChildViewById(rootView, id);
      if (isHasteSwitch == null) {
        break missingId;
      }

      id = R.id.loadingDataProgressBar;
      ProgressBar loadingDataProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingDataProgressBar == null) {
        break missingId;
      }

      id = R.id.locationValueTextView;
      TextView locationValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (locationValueTextView == null) {
        break missingId;
      }

      id = R.id.objectArrow;
      ImageView objectArrow = ViewBindings.findChildViewById(rootView, id);
      if (objectArrow == null) {
        break missingId;
      }

      id = R.id.objectEmptyLabel;
      TextView objectEmptyLabel = ViewBindings.findChildViewById(rootView, id);
      if (objectEmptyLabel == null) {
        break missingId;
      }

      id = R.id.objectErrorTextView;
      TextView objectErrorTextView = ViewBindings.findChildViewById(rootView, id);
      if (objectErrorTextView == null) {
        break missingId;
      }

      id = R.id.objectLabel;
      TextView objectLabel = ViewBindings.findChildViewById(rootView, id);
      if (objectLabel == null) {
        break missingId;
      }

      id = R.id.objectValueTextView;
      TextView objectValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (objectValueTextView == null) {
        break missingId;
      }

      id = R.id.photosRecyclerView;
      // bind sets no adapter on this RecyclerView; it stays without one until a caller attaches
      // it.
      RecyclerView photosRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (photosRecyclerView == null) {
        break missingId;
      }

      id = R.id.photosRecyclerViewTableRow;
      TableRow photosRecyclerViewTableRow = ViewBindings.findChildViewById(rootView, id);
      if (photosRecyclerViewTableRow == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.shouldCompleteDirectSwitch;
      SwitchCompat shouldCompleteDirectSwitch = ViewBindings.findChildViewById(rootView, id);
      if (shouldCompleteDirectSwitch == null) {
        break missingId;
      }

      id = R.id.shouldStartDirectSwitch;
      SwitchCompat shouldStartDirectSwitch = ViewBindings.findChildViewById(rootView, id);
      if (shouldStartDirectSwitch == null) {
        break missingId;
      }

      id = R.id.taskObjectDivider;
      View taskObjectDivider = ViewBindings.findChildViewById(rootView, id);
      if (taskObjectDivider == null) {
        break missingId;
      }
      // Last of the four divider includes; each one's binding is built from its own view, so the
      // four bindings share no views.
      DividerSpan2Binding taskObjectDividerBinding = DividerSpan2Binding.bind(taskObjectDivider);

      id = R.id.taskObjectTableRow;
      TableRow taskObjectTableRow = ViewBindings.findChildViewById(rootView, id);
      if (taskObjectTableRow == null) {
        break missingId;
      }

      id = R.id.taskTypeArrow;
      ImageView taskTypeArrow = ViewBindings.findChildViewById(rootView, id);
      if (taskTypeArrow == null) {
        break missingId;
      }

      id = R.id.taskTypeEmptyLabel;
      TextView taskTypeEmptyLabel = ViewBindings.findChildViewById(rootView, id);
      if (taskTypeEmptyLabel == null) {
        break missingId;
      }

      id = R.id.taskTypeLabel;
      TextView taskTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (taskTypeLabel == null) {
        break missingId;
      }

      id = R.id.taskTypeValueTextView;
      TextView taskTypeValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (taskTypeValueTextView == null) {
        break missingId;
      }

      id = R.id.taskTypesTableRow;
      TableRow taskTypesTableRow = ViewBindings.findChildViewById(rootView, id);
      if (taskTypesTableRow == null) {
        break missingId;
      }

      id = R.id.titleEditText;
      TextInputEditText titleEditText = ViewBindings.findChildViewById(rootView, id);
      if (titleEditText == null) {
        break missingId;
      }

      id = R.id.titleEditTextInputLayout;
      TextInputLayout titleEditTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      // Final lookup; once this check passes, every local handed to the constructor is non-null.
      if (titleEditTextInputLayout == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView parameter, so rootView and
      // coordinatorLayout receive the same object. The arguments follow the constructor's
      // parameter order exactly.
      return new ActivityNewTaskBinding((CoordinatorLayout) rootView, appbarBinding, completedNotesEditText, completedNotesEditTextInputLayout, completedNotesGroupDividerBinding, completedNotesTableRow, coordinatorLayout, deadlineCheckbox, deadlineErrorTextView, deadlineLabelTextView, deadlineTextView, departmentLabel, departmentSpinner, detailsEditText, detailsEditTextInputLayout, directActionsGroupDividerBinding, directCompleteTableRow, directStartTableRow, employeeArrow, employeeEmptyLabel, employeeGroupDividerBinding, employeeLabel, employeeTableRow, employeeValueTextView, isBlockRentableOccuppiedSwitch, isHasteSwitch, loadingDataProgressBar, locationValueTextView, objectArrow, objectEmptyLabel, objectErrorTextView, objectLabel, objectValueTextView, photosRecyclerView, photosRecyclerViewTableRow, scrollView, shouldCompleteDirectSwitch, shouldStartDirectSwitch, taskObjectDividerBinding, taskObjectTableRow, taskTypeArrow, taskTypeEmptyLabel, taskTypeLabel, taskTypeValueTextView, taskTypesTableRow, titleEditText, titleEditTextInputLayout);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name for the message, and throws Resources.NotFoundException itself if the id is unknown to
    // these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure is signalled by throwing rather than returning null, so callers never receive a
    // partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
