/*
 * Wraps a layout whose root is a single TableRow. The inflate methods create it from
 * R.layout.divider_span2 and pass it to bind, which null-checks and casts it. The same row is
 * exposed twice, through getRoot() and as span2.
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

public final class DividerSpan2Binding implements ViewBinding {
  @NonNull
  private final TableRow rootView;

  @NonNull
  public final TableRow span2;

  private DividerSpan2Binding(@NonNull TableRow rootView, @NonNull TableRow span2) {
    this.rootView = rootView;
    this.span2 = span2;
  }

  @Override
  @NonNull
  public TableRow getRoot() {
    return rootView;
  }

  @NonNull
  public static DividerSpan2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DividerSpan2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so parent only supplies layout params. Attaching is done by
    // addView below, which throws if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.divider_span2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DividerSpan2Binding bind(@NonNull View rootView) {
    Objects.requireNonNull(rootView, "rootView");

    // span2 is the root itself, so a root that is not a TableRow fails here with
    // ClassCastException.
    TableRow span2 = (TableRow) rootView;

    return new DividerSpan2Binding((TableRow) rootView, span2);
  }
}
