/*
 * Binds R.layout.item_form, a TableLayout root, to ten child views: four TableRows, five TextViews
 * and a RecyclerView for photos. The inflate overloads create the tree and defer to bind. bind
 * resolves each child by id in alphabetical field order and constructs the binding only when all
 * ten exist. The first absent id ends the search and is reported by name in a
 * NullPointerException; later ids are never checked.
 */
package builders.are.we.keyplan.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import builders.are.we.keyplan.R;

public final class ItemFormBinding implements ViewBinding {
  /**
   * The TableLayout returned by getRoot(); it is the inflated view itself, not found by id.
   */
  @NonNull
  private final TableLayout rootView;

  @NonNull
  public final TextView fullWidthValueTextView;

  @NonNull
  public final TableRow labelMultilineValueTableRow;

  @NonNull
  public final TextView labelTextView;

  @NonNull
  public final TableRow labelValueTableRow;

  @NonNull
  public final TextView multilineLabelTextView;

  @NonNull
  public final TextView multilineValueTextView;

  @NonNull
  public final TableRow onlyValueTableRow;

  @NonNull
  public final RecyclerView photosRecyclerView;

  @NonNull
  public final TableRow photosRecyclerViewTableRow;

  @NonNull
  public final TextView valueTextView;

  /**
   * Private, so instances come only from bind, which has checked every argument for null first.
   */
  private ItemFormBinding(@NonNull TableLayout rootView,
      @NonNull TextView fullWidthValueTextView, @NonNull TableRow labelMultilineValueTableRow,
      @NonNull TextView labelTextView, @NonNull TableRow labelValueTableRow,
      @NonNull TextView multilineLabelTextView, @NonNull TextView multilineValueTextView,
      @NonNull TableRow onlyValueTableRow, @NonNull RecyclerView photosRecyclerView,
      @NonNull TableRow photosRecyclerViewTableRow, @NonNull TextView valueTextView) {
    this.rootView = rootView;
    this.fullWidthValueTextView = fullWidthValueTextView;
    this.labelMultilineValueTableRow = labelMultilineValueTableRow;
    this.labelTextView = labelTextView;
    this.labelValueTableRow = labelValueTableRow;
    this.multilineLabelTextView = multilineLabelTextView;
    this.multilineValueTextView = multilineValueTextView;
    this.onlyValueTableRow = onlyValueTableRow;
    this.photosRecyclerView = photosRecyclerView;
    this.photosRecyclerViewTableRow = photosRecyclerViewTableRow;
    this.valueTextView = valueTextView;
  }

  @Override
  @NonNull
  public TableLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout params from the XML are dropped and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so parent is used only for layout params. The addView
    // below attaches, and it requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFormBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // Lookups run in this fixed order and the first null one wins. If both labelTextView and
      // valueTextView are missing, the message names labelTextView.
      id = R.id.fullWidthValueTextView;
      TextView fullWidthValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (fullWidthValueTextView == null) {
        break missingId;
      }

      id = R.id.labelMultilineValueTableRow;
      TableRow labelMultilineValueTableRow = ViewBindings.findChildViewById(rootView, id);
      if (labelMultilineValueTableRow == null) {
        break missingId;
      }

      id = R.id.labelTextView;
      TextView labelTextView = ViewBindings.findChildViewById(rootView, id);
      if (labelTextView == null) {
        break missingId;
      }

      id = R.id.labelValueTableRow;
      TableRow labelValueTableRow = ViewBindings.findChildViewById(rootView, id);
      if (labelValueTableRow == null) {
        break missingId;
      }

      id = R.id.multilineLabelTextView;
      TextView multilineLabelTextView = ViewBindings.findChildViewById(rootView, id);
      if (multilineLabelTextView == null) {
        break missingId;
      }

      id = R.id.multilineValueTextView;
      TextView multilineValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (multilineValueTextView == null) {
        break missingId;
      }

      id = R.id.onlyValueTableRow;
      TableRow onlyValueTableRow = ViewBindings.findChildViewById(rootView, id);
      if (onlyValueTableRow == null) {
        break missingId;
      }

      // photosRecyclerView and its row photosRecyclerViewTableRow are separate lookups. Finding
      // one does not spare the check on the other.
      id = R.id.photosRecyclerView;
      RecyclerView photosRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (photosRecyclerView == null) {
        break missingId;
      }

      id = R.id.photosRecyclerViewTableRow;
      TableRow photosRecyclerViewTableRow = ViewBindings.findChildViewById(rootView, id);
      if (photosRecyclerViewTableRow == null) {
        break missingId;
      }

      id = R.id.valueTextView;
      TextView valueTextView = ViewBindings.findChildViewById(rootView, id);
      if (valueTextView == null) {
        break missingId;
      }

      // The cast of rootView is the only check on the root's type. A root that is not a
      // TableLayout throws ClassCastException here, even after all ten lookups have succeeded.
      return new ItemFormBinding((TableLayout) rootView, fullWidthValueTextView,
          labelMultilineValueTableRow, labelTextView, labelValueTableRow, multilineLabelTextView,
          multilineValueTextView, onlyValueTableRow, photosRecyclerView,
          photosRecyclerViewTableRow, valueTextView);
    }
    // id is the last value assigned before the break, that is, the missing view. getResourceName
    // yields a name like package:id/valueTextView for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
