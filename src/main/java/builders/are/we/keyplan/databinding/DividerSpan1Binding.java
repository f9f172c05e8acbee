/*
 * Binds the divider_span1 layout, whose only named view is its TableRow root. inflate creates the
 * row and passes it to bind. bind performs no child lookups: it exposes the root both through
 * getRoot() and as span2.
 */
package builders.are.we.keyplan.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.widget.TableRow;

import builders.are.we.keyplan.R;

import java.util.Objects;

public final class DividerSpan1Binding implements ViewBinding {
  @NonNull
  private final TableRow rootView;

  @NonNull
  public final TableRow span2;

  private DividerSpan1Binding(@NonNull TableRow rootView, @NonNull TableRow span2) {
    this.rootView = rootView;
    this.span2 = span2;
  }

  @Override
  @NonNull
  public TableRow getRoot() {
    return rootView;
  }

  @NonNull
  public static DividerSpan1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DividerSpan1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the parent supplies only layout parameters; adding the row to it is
    // done separately and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.divider_span1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DividerSpan1Binding bind(@NonNull View rootView) {
    // With no lookups to fail, this is the only null check, and it throws NullPointerException
    // with the message "rootView" rather than the missing-id message the other bindings use.
    Objects.requireNonNull(rootView, "rootView");

    // span2 is the root itself cast to TableRow, so span2 and getRoot() are the same object, and a
    // root of any other type throws ClassCastException here.
    TableRow span2 = (TableRow) rootView;
    return new DividerSpan1Binding((TableRow) rootView, span2);
  }
}
