/*
 * Binds R.layout.item_selectable_object, a TableLayout root with three TextViews: content,
 * locationTextView and objectGroupTextView. Both inflate overloads end in bind, which resolves the
 * three by id in that order. bind builds the binding only when all are found; otherwise a
 * NullPointerException names the first absent id.
 */
package builders.are.we.keyplan.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.TableLayout;
import android.widget.TextView;

import builders.are.we.keyplan.R;

public final class ItemSelectableObjectBinding implements ViewBinding {
  @NonNull
  private final TableLayout rootView;

  @NonNull
  public final TextView content;

  @NonNull
  public final TextView locationTextView;

  @NonNull
  public final TextView objectGroupTextView;

  private ItemSelectableObjectBinding(@NonNull TableLayout rootView, @NonNull TextView content,
      @NonNull TextView locationTextView, @NonNull TextView objectGroupTextView) {
    this.rootView = rootView;
    this.content = content;
    this.locationTextView = locationTextView;
    this.objectGroupTextView = objectGroupTextView;
  }

  @Override
  @NonNull
  public TableLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSelectableObjectBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSelectableObjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; parent only informs layout params. addView below does the
    // attaching and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_selectable_object, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSelectableObjectBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.locationTextView;
      TextView locationTextView = ViewBindings.findChildViewById(rootView, id);
      if (locationTextView == null) {
        break missingId;
      }

      // Last lookup; reaching it means content and locationTextView both exist.
      id = R.id.objectGroupTextView;
      TextView objectGroupTextView = ViewBindings.findChildViewById(rootView, id);
      if (objectGroupTextView == null) {
        break missingId;
      }

      // The root must be a TableLayout; any other type throws ClassCastException on this cast.
      return new ItemSelectableObjectBinding((TableLayout) rootView, content, locationTextView,
          objectGroupTextView);
    }
    // getResourceName renders the failing id as package:id/entry, for example ending in
    // id/objectGroupTextView when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
