/*
 * Binds the dialog_task_complete layout, a FrameLayout root wrapping one AutoCompleteTextView for
 * notes. inflate builds the tree and passes it to bind. bind finds the text view by id and returns
 * a holder. If the text view is absent, it throws a NullPointerException naming the resource.
 */
package builders.are.we.keyplan.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;

import builders.are.we.keyplan.R;

public final class DialogTaskCompleteBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AutoCompleteTextView taskNotesTextView;

  private DialogTaskCompleteBinding(@NonNull FrameLayout rootView,
      @NonNull AutoCompleteTextView taskNotesTextView) {
    this.rootView = rootView;
    this.taskNotesTextView = taskNotesTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTaskCompleteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTaskCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout parameters here; when attachToParent is true the root is added
    // to it explicitly, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_task_complete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTaskCompleteBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.taskNotesTextView;
      AutoCompleteTextView taskNotesTextView = ViewBindings.findChildViewById(rootView, id);
      if (taskNotesTextView == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast; another root type throws ClassCastException
      // after the text view has already been found.
      return new DialogTaskCompleteBinding((FrameLayout) rootView, taskNotesTextView);
    }
    // taskNotesTextView is the only searched view, so a failure always reports that id's resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
