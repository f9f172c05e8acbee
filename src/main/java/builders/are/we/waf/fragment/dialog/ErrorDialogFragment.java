/*
 * Shows an error message with a single OK button that finishes the hosting activity, so confirming
 * the error also closes the screen behind it.
 */
package builders.are.we.waf.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class ErrorDialogFragment extends DialogFragment {
    private static final String ARG_MESSAGE = "message";

    /**
     * The message goes into the arguments bundle so a recreated fragment still shows it.
     */
    public static ErrorDialogFragment newInstance(String message) {
        ErrorDialogFragment dialog = new ErrorDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);

        dialog.setArguments(args);

        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The activity is captured once so the button finishes the activity the dialog was built
        // on; with no arguments the message is empty.
        Activity activity = requireActivity();

        return new AlertDialog.Builder(activity)
                .setMessage(getArguments() != null ? getArguments().getString(ARG_MESSAGE) : "")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.finish())
                .create();
    }
}
