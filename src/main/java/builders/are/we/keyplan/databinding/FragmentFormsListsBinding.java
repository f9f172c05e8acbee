/*
 * Holds typed references to the views of R.layout.fragment_forms_lists: a SwipeRefreshLayout root
 * with an ExpandableListView, a ProgressBar and a TextView under it. Both inflate overloads end in
 * bind. bind looks the children up by id in a fixed order and either builds the binding or throws,
 * naming the first absent id. swipeContainer and getRoot() return the same root object.
 */
package builders.are.we.keyplan.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import builders.are.we.keyplan.R;

public final class FragmentFormsListsBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final ExpandableListView list;

  @NonNull
  public final ProgressBar loadingDataProgressBar;

  @NonNull
  public final TextView noResultsTextView;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  private FragmentFormsListsBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull ExpandableListView list, @NonNull ProgressBar loadingDataProgressBar,
      @NonNull TextView noResultsTextView, @NonNull SwipeRefreshLayout swipeContainer) {
    this.rootView = rootView;
    this.list = list;
    this.loadingDataProgressBar = loadingDataProgressBar;
    this.noResultsTextView = noResultsTextView;
    this.swipeContainer = swipeContainer;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFormsListsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a container, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFormsListsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, while parent still shapes the layout
    // params. The addView below does the attaching and needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_forms_lists, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFormsListsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.list;
      ExpandableListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.loadingDataProgressBar;
      ProgressBar loadingDataProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingDataProgressBar == null) {
        break missingId;
      }

      id = R.id.noResultsTextView;
      TextView noResultsTextView = ViewBindings.findChildViewById(rootView, id);
      if (noResultsTextView == null) {
        break missingId;
      }

      // The root itself serves as swipeContainer and is not looked up by id. A root of another
      // type fails with ClassCastException on this cast.
      SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) rootView;

      return new FragmentFormsListsBinding((SwipeRefreshLayout) rootView, list,
          loadingDataProgressBar, noResultsTextView, swipeContainer);
    }
    // id still holds the lookup that failed. For example, if noResultsTextView is absent, list and
    // loadingDataProgressBar were found, and the message ends in id/noResultsTextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
