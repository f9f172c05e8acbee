/*
 * Binds R.layout.fragment_photo_view, a RelativeLayout root, to its caption TextView, its
 * ManagedNetworkImageView and its ProgressBar. inflate builds the view tree and passes it to bind,
 * which resolves the three children by id one after another. The binding is created only if all
 * three are found; otherwise a NullPointerException names the missing id.
 */
package builders.are.we.keyplan.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import builders.are.we.keyplan.R;
import builders.are.we.waf.view.ManagedNetworkImageView;

public final class FragmentPhotoViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView photoCaptionTextView;

  @NonNull
  public final ManagedNetworkImageView photoImageView;

  @NonNull
  public final ProgressBar progressBar;

  private FragmentPhotoViewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView photoCaptionTextView, @NonNull ManagedNetworkImageView photoImageView,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.photoCaptionTextView = photoCaptionTextView;
    this.photoImageView = photoImageView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhotoViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhotoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach. Attachment happens through addView below, so attachToParent
    // true with a null parent throws there.
    View root = inflater.inflate(R.layout.fragment_photo_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhotoViewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.photoCaptionTextView;
      TextView photoCaptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (photoCaptionTextView == null) {
        break missingId;
      }

      // Reached only when the caption was found. A missing image view stops the search here, so
      // progressBar is never looked up.
      id = R.id.photoImageView;
      ManagedNetworkImageView photoImageView = ViewBindings.findChildViewById(rootView, id);
      if (photoImageView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root is cast, not looked up, so it must be a RelativeLayout or this throws
      // ClassCastException.
      return new FragmentPhotoViewBinding((RelativeLayout) rootView, photoCaptionTextView,
          photoImageView, progressBar);
    }
    // getResourceName turns the int id into a name of the form package:id/entry. A missing
    // progressBar therefore gives a message ending in id/progressBar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
