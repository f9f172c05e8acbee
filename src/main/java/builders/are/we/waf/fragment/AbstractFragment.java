/*
 * Base fragment that gives subclasses shortcuts for dialogs, toasts, analytics tracking and
 * permission results, all routed through the hosting activity cast to type T. The dialog helpers
 * resolve string resources, build a dialog fragment and pass it to displayFragmentDialog, which
 * adds it in a transaction on the activity's fragment manager. Tracking calls are forwarded to the
 * activity, so they need the fragment to be attached.
 */
package builders.are.we.waf.fragment;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import builders.are.we.waf.R;
import builders.are.we.waf.activity.AbstractActivity;
import builders.are.we.waf.fragment.dialog.ConfirmationDialogFragment;
import builders.are.we.waf.fragment.dialog.ErrorDialogFragment;
import builders.are.we.waf.fragment.dialog.SingleButtonDialogFragment;

import rebus.permissionutils.PermissionManager;

public abstract class AbstractFragment<T extends AbstractActivity> extends Fragment {

    protected void displayMessageDialog(final int messageTitle, final int messageBody) {
        displayMessageDialog(getString(messageTitle), getString(messageBody), null);
    }

    protected void displayMessageDialog(final String messageTitle, final String messageBody) {
        displayMessageDialog(messageTitle, messageBody, null);
    }

    protected void displayMessageDialog(final int messageTitle, final int messageBody, final SingleButtonDialogFragment.OnSingleButtonDialogFragmentListener onSingleButtonDialogFragmentListener) {
        displayMessageDialog(getString(messageTitle), getString(messageBody), onSingleButtonDialogFragmentListener);
    }

    /**
     * commitAllowingStateLoss lets the dialog be added even after the activity has saved its
     * state, at the cost that the addition can be lost if the activity is later restored.
     */
    protected void displayFragmentDialog(final DialogFragment dialog, final String tag) {
        FragmentTransaction transaction = getParentActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, tag);
        transaction.commitAllowingStateLoss();
    }

    protected void displayMessageDialog(final String messageTitle, final String messageBody, final SingleButtonDialogFragment.OnSingleButtonDialogFragmentListener onSingleButtonDialogFragmentListener) {
        // The message dialog has a single OK button, and the class name serves as its tag.
        displayFragmentDialog(new SingleButtonDialogFragment(R.string.core_ok, messageBody, messageTitle, true, onSingleButtonDialogFragmentListener), SingleButtonDialogFragment.class.toString());
    }

    /**
     * The cast is unchecked, and it returns null when the fragment is not attached to an activity.
     */
    @SuppressWarnings("unchecked")
    public T getParentActivity() {
        return (T)getActivity();
    }

    protected void trackScreen(final String screenTitle) {
        getParentActivity().trackScreen(screenTitle);
    }

    public void trackEvent(final String category, final String action, final String label, final long value) {
        getParentActivity().trackEvent(category, action, label, value);
    }

    /**
     * A label without a value is tracked with the value 0.
     */
    public void trackEvent(final String category, final String action, final String label) {
        trackEvent(category, action, label, 0);
    }

    /**
     * Goes to the activity's own value-only overload rather than passing an empty label.
     */
    public void trackEvent(final String category, final String action, final long value) {
        getParentActivity().trackEvent(category, action, value);
    }

    protected void showToast(final int resourceId) {
        showToast(getString(resourceId));
    }

    /**
     * Posts to the UI thread so it can be called from background threads, and does nothing when
     * the fragment is detached.
     */
    protected void showToast(final String message) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show());
        }
    }

    protected void displayFatalError(final int resourceId) {
        // The fatal error dialog and the confirmation dialogs share the tag "dialog".
        final String fragmentTag = "dialog";

        ErrorDialogFragment fragment = ErrorDialogFragment.newInstance(getString(resourceId));
        displayFragmentDialog(fragment, fragmentTag);
    }

    protected void displayConfirm(final String message, final ConfirmationDialogFragment.ConfirmationDialogListener confirmationDialogListener) {
        final String fragmentTag = "dialog";

        ConfirmationDialogFragment fragment = ConfirmationDialogFragment.newInstance(message, confirmationDialogListener);
        displayFragmentDialog(fragment, fragmentTag);
    }

    protected void displayConfirm(final int messagePluralRes, final int count, final ConfirmationDialogFragment.ConfirmationDialogListener confirmationDialogListener) {
        // The count is passed both to choose the plural form and as the format argument, e.g. a
        // count of 3 with "%d items" gives "3 items".
        displayConfirm(getResources().getQuantityString(messagePluralRes, count, count), confirmationDialogListener);
    }

    protected void displayConfirm(final int messageResId, final ConfirmationDialogFragment.ConfirmationDialogListener confirmationDialogListener) {
        displayConfirm(getString(messageResId), confirmationDialogListener);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Passes the results to PermissionManager after the default handling, so the library can
        // process results for requests made from this fragment.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handleResult(this, requestCode, permissions, grantResults);
    }
}
