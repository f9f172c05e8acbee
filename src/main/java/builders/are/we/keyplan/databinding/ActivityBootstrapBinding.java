/*
 * Binds the activity_bootstrap layout, whose root must be a RelativeLayout, to an object that
 * exposes its text view, image and progress bar. The inflate overloads create the tree and pass
 * its root to bind. Bind finds the three views by ID in a fixed order and throws on the first one
 * that is absent.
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
import android.widget.TextView;

import builders.are.we.keyplan.R;

public final class ActivityBootstrapBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView appVersionTextView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ProgressBar loginProgress;

  private ActivityBootstrapBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView appVersionTextView, @NonNull ImageView imageView,
      @NonNull ProgressBar loginProgress) {
    this.rootView = rootView;
    this.appVersionTextView = appVersionTextView;
    this.imageView = imageView;
    this.loginProgress = loginProgress;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBootstrapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBootstrapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches by hand, so bind receives the layout's own root rather than
    // the parent; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_bootstrap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBootstrapBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves id set to the missing view's ID, which the throw below turns into its
    // resource name.
    missingId: {
      id = R.id.appVersionTextView;
      TextView appVersionTextView = ViewBindings.findChildViewById(rootView, id);
      if (appVersionTextView == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // Looked up by the resource ID login_progress, though the field is named loginProgress.
      id = R.id.login_progress;
      ProgressBar loginProgress = ViewBindings.findChildViewById(rootView, id);
      if (loginProgress == null) {
        break missingId;
      }

      // The RelativeLayout cast happens only after all three lookups succeed, so a missing view is
      // reported before a wrong root type.
      return new ActivityBootstrapBinding((RelativeLayout) rootView, appVersionTextView, imageView,
          loginProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
