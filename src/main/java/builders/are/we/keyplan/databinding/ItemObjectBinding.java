/*
 * Binds R.layout.item_object, a TableLayout root, to five TextViews and one ImageView. The inflate
 * overloads build the view tree and hand it to bind, which resolves the six children by id in a
 * fixed order. It stops at the first absent child and throws a NullPointerException naming it;
 * only when all are present is the binding built.
 */
package builders.are.we.keyplan.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import builders.are.we.keyplan.R;

public final class ItemObjectBinding implements ViewBinding {
  @NonNull
  private final TableLayout rootView;

  @NonNull
  public final TextView content;

  @NonNull
  public final TextView deadlineTextView;

  @NonNull
  public final TextView hasteTextView;

  @NonNull
  public final TextView locationTextView;

  @NonNull
  public final TextView objectNameTextView;

  @NonNull
  public final ImageView occupiedImageView;

  private ItemObjectBinding(@NonNull TableLayout rootView, @NonNull TextView content,
      @NonNull TextView deadlineTextView, @NonNull TextView hasteTextView,
      @NonNull TextView locationTextView, @NonNull TextView objectNameTextView,
      @NonNull ImageView occupiedImageView) {
    this.rootView = rootView;
    this.content = content;
    this.deadlineTextView = deadlineTextView;
    this.hasteTextView = hasteTextView;
    this.locationTextView = locationTextView;
    this.objectNameTextView = objectNameTextView;
    this.occupiedImageView = occupiedImageView;
  }

  @Override
  @NonNull
  public TableLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemObjectBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate with a null parent and no attaching, so no container shapes the root's
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemObjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false means parent only contributes layout params. Attaching is done by
    // addView below, which needs a non-null parent if attachToParent is true.
    View root = inflater.inflate(R.layout.item_object, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemObjectBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // content is looked up first, so it is the one reported when several children are missing.
      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.deadlineTextView;
      TextView deadlineTextView = ViewBindings.findChildViewById(rootView, id);
      if (deadlineTextView == null) {
        break missingId;
      }

      id = R.id.hasteTextView;
      TextView hasteTextView = ViewBindings.findChildViewById(rootView, id);
      if (hasteTextView == null) {
        break missingId;
      }

      id = R.id.locationTextView;
      TextView locationTextView = ViewBindings.findChildViewById(rootView, id);
      if (locationTextView == null) {
        break missingId;
      }

      id = R.id.objectNameTextView;
      TextView objectNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (objectNameTextView == null) {
        break missingId;
      }

      // The only ImageView. If it is absent, all five TextViews have already been found, and the
      // message names occupiedImageView.
      id = R.id.occupiedImageView;
      ImageView occupiedImageView = ViewBindings.findChildViewById(rootView, id);
      if (occupiedImageView == null) {
        break missingId;
      }

      // rootView is cast rather than looked up, so a non-TableLayout root throws
      // ClassCastException here.
      return new ItemObjectBinding((TableLayout) rootView, content, deadlineTextView, hasteTextView,
          locationTextView, objectNameTextView, occupiedImageView);
    }
    // getResourceName maps the failing id to a name of the form package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
