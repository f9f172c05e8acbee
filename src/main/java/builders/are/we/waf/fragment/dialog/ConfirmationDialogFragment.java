/*
 * Shows a message with OK and Cancel buttons and forwards each press to an optional listener.
 * newInstance puts the message in the arguments bundle, which onCreateDialog reads back, while the
 * listener lives only in a field. A fragment the framework recreates therefore needs
 * setConfirmationDialogListener called again before its buttons report anything.
 */
package builders.are.we.waf.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

public class ConfirmationDialogFragment extends DialogFragment {
    private static final String ARG_MESSAGE = "message";

    private ConfirmationDialogListener mListener;

    public static ConfirmationDialogFragment newInstance(String message, ConfirmationDialogListener listener) {
        ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);

        dialog.setArguments(args);
        dialog.setConfirmationDialogListener(listener);

        return dialog;
    }

    /**
     * Returns this so the call can be chained; with a null listener both buttons just close the
     * dialog.
     */
    public ConfirmationDialogFragment setConfirmationDialogListener(ConfirmationDialogListener listener) {
        this.mListener = listener;

        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Without arguments the message is an empty string rather than null.
        return new AlertDialog.Builder(requireActivity())
                .setMessage(getArguments() != null ? getArguments().getString(ARG_MESSAGE) : "")
                .setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {
                    if (mListener != null) mListener.onOkClicked();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, whichButton) -> {
                    if (mListener != null) mListener.onCancelClicked();
                })
                .create();
    }

    /**
     * Callbacks for the OK and Cancel buttons of the dialog.
     */
    public interface ConfirmationDialogListener {
        void onOkClicked();

        void onCancelClicked();
    }
}
