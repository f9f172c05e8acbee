/*
 * Binds R.layout.item_bulk_assign, a LinearLayout root with one AppCompatTextView child whose
 * resource id is R.id.id. inflate creates the tree, and bind looks the child up. bind throws a
 * NullPointerException with the resource name when the child is absent.
 */
package builders.are.we.keyplan.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.LinearLayout;

import builders.are.we.keyplan.R;

public final class ItemBulkAssignBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The single child found under R.id.id; the root is kept separately in rootView.
   */
  @NonNull
  public final AppCompatTextView id;

  private ItemBulkAssignBinding(@NonNull LinearLayout rootView, @NonNull AppCompatTextView id) {
    this.rootView = rootView;
    this.id = id;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBulkAssignBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBulkAssignBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below, so parent only shapes layout params here. With
    // attachToParent true, a null parent throws.
    View root = inflater.inflate(R.layout.item_bulk_assign, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBulkAssignBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.id;
      // The local is named id_ because the int id above already holds the resource id used for the
      // error message.
      AppCompatTextView id_ = ViewBindings.findChildViewById(rootView, id);
      if (id_ == null) {
        break missingId;
      }

      // The cast is the only check on the root's type; a non-LinearLayout root throws
      // ClassCastException.
      return new ItemBulkAssignBinding((LinearLayout) rootView, id_);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
