/*
 * Login screen that checks the company name, username and password locally and saves the company
 * name. It then checks that the server can be reached and logs in through the shared Api instance.
 * The nested callback either stores the user id and token and finishes with RESULT_OK, or marks a
 * form field with an error. A global layout listener detects the soft keyboard from the visible
 * window frame and uses TopMarginAnimation to move the content's top margin between its layout
 * default and zero. The underline of each field follows its focus and error state through
 * updateLineViewState.
 */
package builders.are.we.keyplanbase.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import builders.are.we.keyplan.Preferences;
import builders.are.we.keyplan.R;
import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplanbase.api.Api;
import builders.are.we.waf.activity.LoginActivityInterface;
import builders.are.we.waf.api.responsecallback.ApiResponseCallback;
import builders.are.we.waf.libraries.utils.InterfaceUtils;
import builders.are.we.waf.libraries.volley.JSendResponse;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Every field gets the same trio of TextInputLayout, EditText and underline View, and the helpers
 * below always take them together.
 */
public class LoginActivity extends AbstractActivity implements LoginActivityInterface {

    // UI references.
    private LinearLayout mLoginContentView;
    private TextInputLayout mUsernameTextInputLayout;
    private TextInputLayout mPasswordTextInputLayout;
    private TextInputLayout mCompanyNameTextInputLayout;
    private EditText mUsernameView;
    private EditText mPasswordView;
    private EditText mCompanyNameEditText;
    ProgressBar mProgressBar;
    private Button mSignInButton;

    /**
     * Underline views whose background drawable is swapped by updateLineViewState; they are
     * separate from the EditText's own background.
     */
    private View mUsernameLine;
    private View mPasswordLine;
    private View mCompanyNameLine;

    /**
     * Top margin the global layout listener last targeted. It starts at 0, so the first layout
     * without a keyboard only records the default margin, without animation.
     */
    private int loginContentViewMarginTop = 0;
    /**
     * Margin taken from the inflated layout in onCreateExtended; the keyboard listener returns to
     * it whenever the keyboard is judged closed.
     */
    private int defaultLoginContentViewMarginTop = 0;
    /**
     * Stays false until the first keyboard detection, so the margin change that happens before
     * that is never animated; once true it never resets.
     */
    private boolean hasKeyboardOpenedBefore = false;

    /**
     * Applied to the Api only after the reachability check succeeds, just before the login
     * request.
     */
    private static final int REQUEST_TIMEOUT = 5000;

    @Override
    protected String getAnalyticsActivityName() {
        return "Login";
    }

    @Override
    protected void onCreateExtended(Bundle savedInstanceState) {
        super.onCreateExtended(savedInstanceState);

        setContentView(R.layout.activity_login);

        // Set up the company name.
        mCompanyNameTextInputLayout = (TextInputLayout) findViewById(R.id.companyNameTextInputLayout);
        mCompanyNameLine = findViewById(R.id.companyNameLine);
        mCompanyNameEditText = (EditText) findViewById(R.id.companyNameEditText);
        mCompanyNameEditText.setText(Preferences.getCompanyName(this));
        // Each focus change redraws the underline, so the focused field gets the focus drawable
        // and keeps its error variant while an error is enabled.
        mCompanyNameEditText.setOnFocusChangeListener((v, hasFocus) -> updateLineViewState(mCompanyNameTextInputLayout, mCompanyNameEditText, mCompanyNameLine));

        // Set up the username.
        mUsernameTextInputLayout = (TextInputLayout) findViewById(R.id.usernameTextInputLayout);
        mUsernameView = (EditText) findViewById(R.id.username);
        mUsernameLine = findViewById(R.id.usernameLine);
        mUsernameView.setOnFocusChangeListener((v, hasFocus) -> updateLineViewState(mUsernameTextInputLayout, mUsernameView, mUsernameLine));

        // Set up the password.
        mPasswordTextInputLayout = (TextInputLayout) findViewById(R.id.passwordTextInputLayout);
        mPasswordLine = findViewById(R.id.passwordLine);
        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setOnFocusChangeListener((v, hasFocus) -> updateLineViewState(mPasswordTextInputLayout, mPasswordView, mPasswordLine));

        mPasswordView.setOnEditorActionListener((textView, id, event) -> {
            // R.id.login matches a custom IME action id, and IME_NULL covers the Enter key; any
            // other action falls through to the default handling.
            if (id == R.id.login || id == EditorInfo.IME_NULL) {
                attemptLogin();
                return true;
            }
            return false;
        });

        mSignInButton = (Button) findViewById(R.id.sign_in_button);
        mSignInButton.setOnClickListener(view -> attemptLogin());

        mLoginContentView = (LinearLayout) findViewById(R.id.login_content);
        FrameLayout.LayoutParams loginContentViewParams = (FrameLayout.LayoutParams) mLoginContentView.getLayoutParams();
        // The top margin declared in the layout, used as the target whenever no keyboard is
        // detected.
        defaultLoginContentViewMarginTop = loginContentViewParams.topMargin;
        // setMargins also forces the left, right and bottom margins to zero, keeping only the
        // layout's top margin.
        loginContentViewParams = (FrameLayout.LayoutParams) mLoginContentView.getLayoutParams();
        loginContentViewParams.setMargins(0, defaultLoginContentViewMarginTop, 0, 0);
        mLoginContentView.setLayoutParams(loginContentViewParams);

        // Set the color of the progress bar.
        mProgressBar = (ProgressBar) findViewById(R.id.login_progress);
        InterfaceUtils.changeIndeterminateColor(mProgressBar, Color.WHITE);

        mLoginContentView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            mLoginContentView.getWindowVisibleDisplayFrame(r);
            View rootView = mLoginContentView.getRootView();
            // Space hidden below the visible frame. Example: root height 1920 and visible bottom
            // 1200 give 720, which is above 0.15 × 1920 = 288, so the keyboard counts as open and
            // the target margin becomes 0.
            int heightDiff = rootView.getHeight() - r.bottom;
            int targetTopMargin = defaultLoginContentViewMarginTop;
            if (heightDiff > 0.15 * rootView.getHeight()) {
                targetTopMargin = 0;
                // To avoid animation on first load of login activity
                hasKeyboardOpenedBefore = true;
            }
            // Layout passes that keep the same target do nothing, so the animation starts only
            // once per open or close transition.
            if (targetTopMargin != loginContentViewMarginTop) {
                loginContentViewMarginTop = targetTopMargin;
                // Before any keyboard has been seen, the stored target is updated but the view
                // keeps the margin it already has from the layout.
                if (hasKeyboardOpenedBefore) {
                    Animation animation = new TopMarginAnimation(mLoginContentView, loginContentViewMarginTop);
                    // Duration is the platform's short animation time.
                    animation.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
                    mLoginContentView.startAnimation(animation);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // if company is set, focus on user name
        if (mCompanyNameEditText.getText().length() > 0) {
            mUsernameView.requestFocus();
        }
    }

    @Override
    protected void delayedRetrySync() {
    }

    @Override
    protected boolean enableBackButtonWarning() {
        return true;
    }

    /**
     * Attempts to sign in with the account specified by the login form.
     * If there are form errors (invalid or missing fields), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {
        // Reset errors.
        resetError(mCompanyNameTextInputLayout, mCompanyNameEditText, mCompanyNameLine);
        resetError(mUsernameTextInputLayout, mUsernameView, mUsernameLine);
        resetError(mPasswordTextInputLayout, mPasswordView, mPasswordLine);

        // Store values at the time of the login attempt.
        String companyName = mCompanyNameEditText.getText().toString();
        String username = mUsernameView.getText().toString();
        String password = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            // The checks run password, then username, then company name, and each failure
            // overwrites focusView. The field that gets focus is therefore the company name over
            // the username, and the username over the password.
            setError(mPasswordTextInputLayout, mPasswordView, mPasswordLine, getString(builders.are.we.waf.R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        } else if (!isPasswordValid(password)) {
            setError(mPasswordTextInputLayout, mPasswordView, mPasswordLine, getString(builders.are.we.waf.R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid username.
        if (TextUtils.isEmpty(username)) {
            setError(mUsernameTextInputLayout, mUsernameView, mUsernameLine, getString(builders.are.we.waf.R.string.error_field_required));
            focusView = mUsernameView;
            cancel = true;
        } else if (!isUsernameValid(username)) {
            setError(mUsernameTextInputLayout, mUsernameView, mUsernameLine, getString(builders.are.we.waf.R.string.error_invalid_username));
            focusView = mUsernameView;
            cancel = true;
        }

        // Check for a valid company name.
        if (TextUtils.isEmpty(companyName)) {
            setError(mCompanyNameTextInputLayout, mCompanyNameEditText, mCompanyNameLine, getString(builders.are.we.waf.R.string.error_field_required));
            focusView = mCompanyNameEditText;
            cancel = true;
        } else if (!isCompanyNameValid(companyName)) {
            setError(mCompanyNameTextInputLayout, mCompanyNameEditText, mCompanyNameLine, getString(builders.are.we.waf.R.string.error_invalid_company_name));
            focusView = mCompanyNameEditText;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // save the company name
            Preferences.setCompanyName(this, companyName);
            Api.getInstance().setCompanyName(companyName);

            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgressAndDisabledForm(true);

            // Check that the server is reachable before logging in.
            Api.getInstance().isServerReachableAsynchronous(() -> {
                // Server reachable. Log-in.
                Api.getInstance().setTimeout(REQUEST_TIMEOUT);
                Api.getInstance().login(username, password, new LoginActivityResponseCallback());
            }, () -> {
                // Show a dialog when the server is not reachable.
                runOnUiThread(() -> {
                    showProgressAndDisabledForm(false);
                    new AlertDialog.Builder(LoginActivity.this)
                            .setMessage(R.string.message_unable_to_connect)
                            .setPositiveButton(R.string.core_ok, null)
                            .show();
                });
            });
        }
    }

    /**
     * Picks one of four drawables, with error enabled or not crossed with focused or not.
     */
    private void updateLineViewState(TextInputLayout textInputLayout, EditText editText, View line) {
        if (textInputLayout.isErrorEnabled()) {
            line.setBackground(ContextCompat.getDrawable(this, (editText.hasFocus()) ? R.drawable.layer_focus_form_input_error : R.drawable.layer_no_focus_form_input_error));
        } else {
            line.setBackground(ContextCompat.getDrawable(this, (editText.hasFocus()) ? R.drawable.layer_focus_form_input : R.drawable.layer_no_focus_form_input));
        }
    }

    private void resetError(TextInputLayout textInputLayout, EditText editText, View line) {
        // The error flag must change before updateLineViewState runs, because that method reads
        // isErrorEnabled to choose the drawable.
        textInputLayout.setErrorEnabled(false);
        textInputLayout.setError(null);
        updateLineViewState(textInputLayout, editText, line);
    }

    private void setError(TextInputLayout textInputLayout, EditText editText, View line, String error) {
        // Same ordering as resetError: enable the error first so the underline switches to the
        // error drawable.
        textInputLayout.setErrorEnabled(true);
        textInputLayout.setError(error);
        updateLineViewState(textInputLayout, editText, line);
    }

    /**
     * Length must exceed 2, so "ab" fails and "abc" passes. The callers always pass a non-null
     * string from toString.
     */
    private boolean isUsernameValid(String username) {
        return username.length() > 2;
    }

    private boolean isPasswordValid(String password) {
        return password.length() > 2;
    }

    private boolean isCompanyNameValid(String companyName) {
        return companyName.length() > 2;
    }

    /**
     * Shows the progress UI and disables the login form.
     */
    private void showProgressAndDisabledForm(final boolean show) {
        mUsernameView.setEnabled(!show);
        mPasswordView.setEnabled(!show);
        mSignInButton.setEnabled(!show);
        mCompanyNameEditText.setEnabled(!show);
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Inner class, so it can read the activity's views and lifecycle methods directly. Success
     * finishes the activity; failure and error share onFailureAndError.
     */
    class LoginActivityResponseCallback implements ApiResponseCallback {
        @Override
        public void onSuccess(JSendResponse jSendResponse) {
            WabApplication application = (WabApplication) getApplication();
            Tracker tracker = application.getDefaultTracker();
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Login")
                    .setAction("login_success")
                    .build());
            // If the user backed out while the request was pending, nothing is stored and the
            // activity finishes without setting a result.
            if (!isCanceledByBackButton()) {
                try {
                    // getInt and getString throw if the key is missing. The exception is reported
                    // and the activity finishes without a result.
                    Preferences.setUserId(LoginActivity.this, jSendResponse.getData().getInt("user_id"));
                    Preferences.setApiToken(LoginActivity.this, jSendResponse.getData().getString("token"));
                } catch (Exception e) {
                    // The response is missing either the user_id or the token parameter.
                    WabApplication.captureException(e);

                    finish();
                    return;
                }
                // RESULT_OK is set only after both the user id and the token have been stored.
                setResult(Activity.RESULT_OK, new Intent());
            }
            finish();
        }

        @Override
        public void onFailure(JSendResponse jSendResponse) {
            onFailureAndError(jSendResponse);
        }

        @Override
        public void onError(JSendResponse jSendResponse) {
            onFailureAndError(jSendResponse);
        }

        /**
         * Failure and error responses are tracked the same way, as login_failed.
         */
        private void onFailureAndError(JSendResponse jSendResponse) {
            WabApplication application = (WabApplication) getApplication();
            Tracker tracker = application.getDefaultTracker();
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Login")
                    .setAction("login_failed")
                    .build());
            if (!isCanceledByBackButton()) {
                // The null check comes before the comparison so a missing code is never unboxed. A
                // 401 with that exact message marks the company field, and any other 401 marks the
                // password. Every other outcome shows a toast and calls displayError with a null
                // message.
                if ((jSendResponse.getCode() != null) && (jSendResponse.getCode() == 401)) {
                    if ((jSendResponse.getMessage() != null)
                            && jSendResponse.getMessage().equals("company does not exists or is not active")) {
                        displayError(getString(builders.are.we.waf.R.string.error_incorrect_company_name), true);
                    } else {
                        displayError(getString(builders.are.we.waf.R.string.error_incorrect_password));
                    }
                } else {
                    Toast.makeText(LoginActivity.this, getResources().getString(builders.are.we.waf.R.string.bootstrap_unable_to_verify_token), Toast.LENGTH_SHORT).show();
                    // With a null message the password field is still put into the error state and
                    // focused, but no error text is shown.
                    displayError(null);
                }
            }
        }

        private void displayError(String message) {
            displayError(message, false);
        }

        /**
         * Re-enables the form first, then puts the error on the company or password field, focuses
         * it and asks for the soft keyboard implicitly.
         */
        private void displayError(String message, boolean displayCompanyNameError) {
            showProgressAndDisabledForm(false);
            Log.d(TAG, String.format("Thread: %s", Thread.currentThread().toString()));
            EditText errorFocusView = (displayCompanyNameError) ? mCompanyNameEditText : mPasswordView;
            TextInputLayout errorTextInputLayout = (displayCompanyNameError) ? mCompanyNameTextInputLayout : mPasswordTextInputLayout;
            View errorLine = (displayCompanyNameError) ? mCompanyNameLine : mPasswordLine;
            if (errorFocusView != null) {
                setError(errorTextInputLayout, errorFocusView, errorLine, message);
                errorFocusView.requestFocus();

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(errorFocusView, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }
    }

    /**
     * Moves a view's top margin linearly from its current value to a target. The start value is
     * read once, in the constructor, at the moment the keyboard listener creates the animation.
     */
    private class TopMarginAnimation extends Animation {
        final View view;
        final int targetTopMargin;
        final int currentTopMargin;

        TopMarginAnimation(View view, int targetTopMargin) {
            this.view = view;
            this.targetTopMargin = targetTopMargin;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            currentTopMargin = layoutParams.topMargin;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            // Example: from 200 to 0 at interpolatedTime 0.25 gives 200 + (int)(-200 × 0.25) =
            // 150. At 1.0 it lands exactly on the target.
            layoutParams.topMargin = currentTopMargin + (int) ((targetTopMargin - currentTopMargin) * interpolatedTime);
            view.setLayoutParams(layoutParams);
            // The layout must be requested again on every frame, because the change is made to
            // layout params and not to a drawing transform.
            view.requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
}
