/*
 * Binds the activity_main layout, whose root must be a DrawerLayout, exposing a NavigationView and
 * five text views as typed fields. The inflate overloads inflate the tree and pass its root to
 * bind. Bind looks up six views by ID in a fixed order and throws on the first one absent. The
 * root is exposed both through getRoot and as drawerLayout.
 */
package builders.are.we.keyplan.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.TextView;

import builders.are.we.keyplan.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final TextView appVersionTextView;

  @NonNull
  public final TextView databaseVersionTextView;

  /**
   * Same object as the private root; bind assigns it from the root cast, not from an ID lookup.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final TextView environmentTextView;

  @NonNull
  public final TextView lastSyncDateTimeTextView;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final TextView timeZoneTextView;

  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull TextView appVersionTextView,
      @NonNull TextView databaseVersionTextView, @NonNull DrawerLayout drawerLayout,
      @NonNull TextView environmentTextView, @NonNull TextView lastSyncDateTimeTextView,
      @NonNull NavigationView navView, @NonNull TextView timeZoneTextView) {
    this.rootView = rootView;
    this.appVersionTextView = appVersionTextView;
    this.databaseVersionTextView = databaseVersionTextView;
    this.drawerLayout = drawerLayout;
    this.environmentTextView = environmentTextView;
    this.lastSyncDateTimeTextView = lastSyncDateTimeTextView;
    this.navView = navView;
    this.timeZoneTextView = timeZoneTextView;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attached by hand below, so the binding always wraps the inflated DrawerLayout rather than
    // the parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // parent must be non-null when this is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves id at the failing lookup's ID, which the throw turns into a resource name.
    missingId: {
      id = R.id.appVersionTextView;
      TextView appVersionTextView = ViewBindings.findChildViewById(rootView, id);
      if (appVersionTextView == null) {
        break missingId;
      }

      id = R.id.databaseVersionTextView;
      TextView databaseVersionTextView = ViewBindings.findChildViewById(rootView, id);
      if (databaseVersionTextView == null) {
        break missingId;
      }

      // A root that is not a DrawerLayout fails here with ClassCastException, after the two text
      // views above have been found.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.environmentTextView;
      TextView environmentTextView = ViewBindings.findChildViewById(rootView, id);
      if (environmentTextView == null) {
        break missingId;
      }

      id = R.id.lastSyncDateTimeTextView;
      TextView lastSyncDateTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (lastSyncDateTimeTextView == null) {
        break missingId;
      }

      // The field navView is bound from R.id.nav_view.
      id = R.id.nav_view;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.timeZoneTextView;
      TextView timeZoneTextView = ViewBindings.findChildViewById(rootView, id);
      if (timeZoneTextView == null) {
        break missingId;
      }

      return new ActivityMainBinding((DrawerLayout) rootView, appVersionTextView,
          databaseVersionTextView, drawerLayout, environmentTextView, lastSyncDateTimeTextView,
          navView, timeZoneTextView);
    }
    // Example: with timeZoneTextView absent, the five lookups before it succeed, id stays at
    // R.id.timeZoneTextView, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
