/*
 * Binds R.layout.item_photo, a RelativeLayout root, to a ManagedNetworkImageView, an ImageView
 * named isDirtyImageView and a ProgressBar. inflate creates the tree and delegates to bind, which
 * finds the three children by id in order. bind then builds the binding, or throws a
 * NullPointerException naming the first id it could not find.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import builders.are.we.keyplan.R;
import builders.are.we.waf.view.ManagedNetworkImageView;

public final class ItemPhotoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ManagedNetworkImageView image;

  @NonNull
  public final ImageView isDirtyImageView;

  @NonNull
  public final ProgressBar progressBar;

  private ItemPhotoBinding(@NonNull RelativeLayout rootView,
      @NonNull ManagedNetworkImageView image, @NonNull ImageView isDirtyImageView,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.image = image;
    this.isDirtyImageView = isDirtyImageView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is asked not to attach, so parent only supplies layout params. addView below
    // attaches, and attachToParent true with a null parent throws there.
    View root = inflater.inflate(R.layout.item_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPhotoBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.image;
      ManagedNetworkImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // Reached only after image was found. If isDirtyImageView is absent, progressBar is never
      // looked up and the message names isDirtyImageView.
      id = R.id.isDirtyImageView;
      ImageView isDirtyImageView = ViewBindings.findChildViewById(rootView, id);
      if (isDirtyImageView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root's type is checked only by this cast; a non-RelativeLayout root throws
      // ClassCastException.
      return new ItemPhotoBinding((RelativeLayout) rootView, image, isDirtyImageView, progressBar);
    }
    // id holds whichever lookup failed, and getResourceName turns it into a readable name of the
    // form package:id/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
