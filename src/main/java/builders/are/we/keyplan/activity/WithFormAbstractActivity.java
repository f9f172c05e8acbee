/*
 * Base for form screens. It colors labels to mark required or erroneous fields, and detects
 * unsaved edits by comparing a baseline from createFormHash with a fresh one, asking before back
 * leaves. It also records per-loader completion and launches camera or gallery intents that target
 * a temporary file. Subclasses implement createFormHash and call saveFormHash after the form is
 * filled. The first non-null hash becomes the fixed baseline.
 */
package builders.are.we.keyplan.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import builders.are.we.keyplan.R;
import builders.are.we.keyplan.databinding.DividerSpan2Binding;
import builders.are.we.keyplan.model.TmPhoto;
import builders.are.we.keyplanbase.ConstantsBase;
import builders.are.we.keyplanbase.activity.AbstractActivity;
import builders.are.we.waf.libraries.utils.IntentUtils;

import java.io.File;

public abstract class WithFormAbstractActivity extends AbstractActivity {

    /**
     * Maps loader ids to their finished flags. It is read by haveLoadersInitiallyFinishedLoading.
     */
    private SparseBooleanArray mFinishedLoading = new SparseBooleanArray();

    /**
     * These colors are resolved in onCreateExtended, so makeFormFieldRequired must run after it.
     */
    private int mColorRequired;
    private int mColorNotRequired;
    private int mColorInError;

    /**
     * Is null until createFormHash first returns a value. While null, hasFormChanged reports no
     * change.
     */
    private String mFormHash;

    @Override
    protected void onCreateExtended(final Bundle savedInstanceState) {
        super.onCreateExtended(savedInstanceState);

        mColorRequired = ContextCompat.getColor(this, R.color.formItemLabel);
        mColorNotRequired = ContextCompat.getColor(this, R.color.formItemLabelSecondary);
        mColorInError = ContextCompat.getColor(this, R.color.error);
    }

    protected void makeFormFieldRequired(final TextView label, final int resourceId) {
        makeFormFieldRequired(label, resourceId, true, false);
    }

    /**
     * Required labels get a trailing "*". For color, error wins over required, and required wins
     * over not required. For example, required=false with inError=true shows plain text in the
     * error color.
     */
    protected void makeFormFieldRequired(final TextView label, final int resourceId, final boolean required, final boolean inError) {
        if (required) {
            label.setText(String.format("%1$s*", getString(resourceId)));
        } else {
            label.setText(getString(resourceId));
        }
        label.setTextColor(inError ? mColorInError : (required ? mColorRequired : mColorNotRequired));
    }

    /**
     * This variant only sets the hint with an asterisk and leaves colors unchanged.
     */
    protected void makeFormFieldRequired(final TextInputLayout til, final int resourceId) {
        til.setHint(String.format("%1$s*", getString(resourceId)));
    }

    protected int getColorRequired() {
        return mColorRequired;
    }

    /**
     * Package-private, so subclasses must live in this package. It may return null while the form
     * cannot be read yet.
     */
    abstract String createFormHash();

    protected boolean hasFormChanged() {
        // If the baseline exists but the current hash is null, equals returns false and the form
        // counts as changed.
        return mFormHash != null
                && !mFormHash.equals(createFormHash());
    }

    protected void saveFormHash() {
        //retry later while the form hash cannot be created yet
        if (mFormHash == null) {
            mFormHash = createFormHash();
            // Retries every 250 ms on the main thread until a hash is produced or the activity is
            // finishing. Once set, further calls do nothing.
            if (mFormHash == null && !isFinishing()) {
                new Handler(Looper.getMainLooper()).postDelayed(this::saveFormHash, 250);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (hasFormChanged()) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.task_details_close_edit)
                    .setPositiveButton(R.string.core_yes, (dialog, which) -> {
                        // Confirming calls the superclass directly, which skips the change check.
                        // "No" only dismisses the dialog.
                        super.onBackPressed();
                    })
                    .setNegativeButton(R.string.core_no, null)
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    protected void hideField(final TableRow tableRow, final DividerSpan2Binding dividerSpan2Binding) {
        hideOrShowField(tableRow, dividerSpan2Binding, false);
    }

    protected void hideOrShowField(final TableRow tableRow, final DividerSpan2Binding dividerSpan2Binding, final boolean isVisible) {
        // The binding's root is the divider row hidden or shown with the field.
        hideOrShowField(tableRow, dividerSpan2Binding.getRoot(), isVisible);
    }

    protected void hideOrShowField(final TableRow tableRow, final TableRow dividerSpan2TableRow, final boolean isVisible) {
        tableRow.setVisibility(isVisible
                ? View.VISIBLE
                : View.GONE);
        dividerSpan2TableRow.setVisibility(isVisible
                ? View.VISIBLE
                : View.GONE);
    }

    /**
     * Returns true only when at least one loader is recorded and every flag is true. For example,
     * {1:true, 2:false} gives false, and an empty array also gives false.
     */
    protected boolean haveLoadersInitiallyFinishedLoading() {
        if (mFinishedLoading.size() > 0) {
            for (int i = 0; i < mFinishedLoading.size(); i++) {
                if (!mFinishedLoading.valueAt(i)) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    protected void updateFinishedLoading(final int loaderId, final boolean finishedLoading) {
        // A later call for the same loader id overwrites its earlier state.
        mFinishedLoading.put(loaderId, finishedLoading);
    }

    protected void createNewFinishedLoadingStates() {
        // Forgets all earlier loaders, so the check returns false until new states are recorded.
        mFinishedLoading = new SparseBooleanArray();
    }

    protected void toggleAppCompatCheckBox(final AppCompatCheckBox checkBox) {
        checkBox.setChecked(!checkBox.isChecked());
    }

    protected void toggleSwitchCompat(final SwitchCompat switchCompat) {
        switchCompat.setChecked(!switchCompat.isChecked());
    }

    public void captureImage(View view) {
        // Without camera permission, this asks for it and reruns the capture once granted. The
        // return keeps the intent from launching before that.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_DENIED) {
            checkOrAskCameraPermission(new SimpleGrantedPermissionGrantedCallback() {
                @Override
                public void granted() {
                    captureImage(view);
                }
            });

            return;
        }

        // The temporary file is exposed through a FileProvider content URI under the authority
        // from resources. The result returns under PICK_IMAGE.
        final File imageFile = TmPhoto.getTemporalFile(this);

        IntentUtils.captureImage(
                this,
                getString(R.string.task_details_capture_photo),
                FileProvider.getUriForFile(
                        this,
                        getString(R.string.file_provider_authority),
                        imageFile
                ),
                ConstantsBase.REQUEST_CODES.PICK_IMAGE);
    }

    public void pickExistingImage(View view) {
        // The gallery path targets the same kind of temporary file and request code, without a
        // camera permission check.
        final File imageFile = TmPhoto.getTemporalFile(this);

        IntentUtils.pickExistingImage(
                this,
                getString(R.string.task_details_pick_existing_photo),
                FileProvider.getUriForFile(
                        this,
                        getString(R.string.file_provider_authority),
                        imageFile
                ),
                ConstantsBase.REQUEST_CODES.PICK_IMAGE);
    }

    protected void focusOnFieldOnError(final View view){
        if (view != null) {
            // Clearing focus first makes requestFocus produce a fresh focus change even when the
            // view already had focus.
            if (view.hasFocus()) {
                view.clearFocus();
            }

            view.requestFocus();

            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // The keyboard is shown for text fields and hidden for any other view.
                if (!(view instanceof EditText)) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                } else {
                    imm.showSoftInput(view, 0);
                }
            }
        }
    }
}
