// Stand-in for the view binding runtime, which no registry here serves: only the member the
// generated bindings call.
package android.viewbinding;

import android.view.View;

/** A typed holder of the views of one inflated layout. */
public interface ViewBinding {
    /** The layout's root view. */
    View getRoot();
}
