package builders.are.we.waf.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Creates a Single Button Dialog.
 */
public class SingleButtonDialogFragment extends DialogFragment {
    /**
     * The constructors set these final fields and copy the dialog content to the arguments bundle,
     * from which onCreateDialog reads it, so a dialog that the framework recreates keeps its content.
     * The listener is not kept: after recreation the button only dismisses the dialog.
     */
    protected final int positiveButtonTitle;
    protected final String message;
    protected final String title;
    protected final boolean isCancelable;
    protected final OnSingleButtonDialogFragmentListener mListener;

    /**
     * For the framework, which recreates the dialog with this after rotation or process restore.
     */
    public SingleButtonDialogFragment() {
        this(0, null, null, true, null);
    }

    /**
     * Constructor for SingleButtonDialogFragment with no listener.
     *
     * @param positiveButtonTitle The string resource id for the Positive Button Title
     * @param message             The string value for the message
     * @param title               The string value for the title
     * @param isCancelable        Boolean value that sets the cancelable value for the dialog
     */
    public SingleButtonDialogFragment(int positiveButtonTitle, String message, String title, boolean isCancelable) {
        // Passes a null listener, so pressing the button only dismisses the dialog.
        this(positiveButtonTitle, message, title, isCancelable, null);
    }

    /**
     * Constructor for SingleButtonDialogFragment.
     *
     * @param positiveButtonTitle The string resource id for the Positive Button Title
     * @param message             The string value for the message
     * @param title               The string value for the title
     * @param isCancelable        Boolean value that sets the cancelable value for the dialog
     * @param listener            The OnSingleButtonDialogFragmentListener
     */
    public SingleButtonDialogFragment(int positiveButtonTitle, String message, String title, boolean isCancelable, OnSingleButtonDialogFragmentListener listener) {
        this.positiveButtonTitle = positiveButtonTitle;
        this.message = message;
        this.title = title;
        this.isCancelable = isCancelable;
        this.mListener = listener;
        Bundle args = new Bundle();
        args.putInt("positiveButtonTitle", positiveButtonTitle);
        args.putString("message", message);
        args.putString("title", title);
        args.putBoolean("isCancelable", isCancelable);
        setArguments(args);
    }

    /**
     * Method that creates the dialog.
     *
     * @param savedInstanceState The previously saved state, if any.
     * @return The dialog that was created.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString("title"))
                .setCancelable(args.getBoolean("isCancelable"))
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getInt("positiveButtonTitle"), (dialog, which) -> {
                    // With no listener the click is ignored apart from the automatic dismiss.
                    if (mListener != null) {
                        // For this button, which is DialogInterface.BUTTON_POSITIVE.
                        mListener.OnClicked(which);
                    }
                })
                .create();
    }

    /**
     * Interface for the OnClickedListener
     */
    public interface OnSingleButtonDialogFragmentListener {
        /**
         * Trigger that SingleButtonDialog wants to interact with the Listener
         *
         * @param which The button ID
         */
        void OnClicked(int which);
    }
}
