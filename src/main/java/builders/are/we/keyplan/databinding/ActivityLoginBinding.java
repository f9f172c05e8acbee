/*
 * Binds the activity_login layout, whose root must be a LinearLayout. It exposes the company name,
 * username and password inputs with their wrapping TextInputLayouts and plain View lines, plus the
 * progress bar and sign-in button. The inflate overloads inflate the tree and pass its root to
 * bind, which looks up eleven views by ID in order and throws on the first absent one. The root is
 * also exposed as loginContent, so getRoot and that field return the same LinearLayout.
 */
package builders.are.we.keyplan.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import builders.are.we.keyplan.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText companyNameEditText;

  /**
   * Typed only as View, so callers get no subtype-specific methods without a cast.
   */
  @NonNull
  public final View companyNameLine;

  @NonNull
  public final TextInputLayout companyNameTextInputLayout;

  /**
   * Not found by a child lookup: bind assigns the root view itself here.
   */
  @NonNull
  public final LinearLayout loginContent;

  @NonNull
  public final ProgressBar loginProgress;

  @NonNull
  public final TextInputEditText password;

  @NonNull
  public final View passwordLine;

  @NonNull
  public final TextInputLayout passwordTextInputLayout;

  @NonNull
  public final Button signInButton;

  /**
   * Declared as EditText rather than TextInputEditText, so the lookup accepts any EditText
   * carrying R.id.username.
   */
  @NonNull
  public final EditText username;

  @NonNull
  public final View usernameLine;

  @NonNull
  public final TextInputLayout usernameTextInputLayout;

  /**
   * Private, so instances come only from bind, after all eleven lookups succeed.
   */
  private ActivityLoginBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText companyNameEditText, @NonNull View companyNameLine,
      @NonNull TextInputLayout companyNameTextInputLayout, @NonNull LinearLayout loginContent,
      @NonNull ProgressBar loginProgress, @NonNull TextInputEditText password,
      @NonNull View passwordLine, @NonNull TextInputLayout passwordTextInputLayout,
      @NonNull Button signInButton, @NonNull EditText username, @NonNull View usernameLine,
      @NonNull TextInputLayout usernameTextInputLayout) {
    this.rootView = rootView;
    this.companyNameEditText = companyNameEditText;
    this.companyNameLine = companyNameLine;
    this.companyNameTextInputLayout = companyNameTextInputLayout;
    this.loginContent = loginContent;
    this.loginProgress = loginProgress;
    this.password = password;
    this.passwordLine = passwordLine;
    this.passwordTextInputLayout = passwordTextInputLayout;
    this.signInButton = signInButton;
    this.username = username;
    this.usernameLine = usernameLine;
    this.usernameTextInputLayout = usernameTextInputLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and attached below, so bind always receives the layout root, not the
    // parent.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // parent must be non-null when this is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its ID to id before searching, so a break leaves the missing view's ID
    // for the error message.
    missingId: {
      id = R.id.companyNameEditText;
      TextInputEditText companyNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (companyNameEditText == null) {
        break missingId;
      }

      id = R.id.companyNameLine;
      View companyNameLine = ViewBindings.findChildViewById(rootView, id);
      if (companyNameLine == null) {
        break missingId;
      }

      id = R.id.companyNameTextInputLayout;
      TextInputLayout companyNameTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (companyNameTextInputLayout == null) {
        break missingId;
      }

      // The root is cast, not looked up; a root that is not a LinearLayout throws
      // ClassCastException here, after the three company-name views have been found.
      LinearLayout loginContent = (LinearLayout) rootView;

      // The resource ID login_progress is bound to the field loginProgress; sign_in_button and
      // signInButton below follow the same pattern.
      id = R.id.login_progress;
      ProgressBar loginProgress = ViewBindings.findChildViewById(rootView, id);
      if (loginProgress == null) {
        break missingId;
      }

      id = R.id.password;
      TextInputEditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.passwordLine;
      View passwordLine = ViewBindings.findChildViewById(rootView, id);
      if (passwordLine == null) {
        break missingId;
      }

      id = R.id.passwordTextInputLayout;
      TextInputLayout passwordTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordTextInputLayout == null) {
        break missingId;
      }

      id = R.id.sign_in_button;
      Button signInButton = ViewBindings.findChildViewById(rootView, id);
      if (signInButton == null) {
        break missingId;
      }

      id = R.id.username;
      EditText username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      id = R.id.usernameLine;
      View usernameLine = ViewBindings.findChildViewById(rootView, id);
      if (usernameLine == null) {
        break missingId;
      }

      id = R.id.usernameTextInputLayout;
      TextInputLayout usernameTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (usernameTextInputLayout == null) {
        break missingId;
      }

      return new ActivityLoginBinding((LinearLayout) rootView, companyNameEditText, companyNameLine,
          companyNameTextInputLayout, loginContent, loginProgress, password, passwordLine,
          passwordTextInputLayout, signInButton, username, usernameLine, usernameTextInputLayout);
    }
    // Example: with passwordLine absent, five lookups succeed, id is left at R.id.passwordLine,
    // and the NullPointerException message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
