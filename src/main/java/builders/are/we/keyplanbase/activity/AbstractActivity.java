/*
 * Base screen behaviour shared by the app's activities: it applies the saved language before the
 * context attaches, tints the status bar, titles the toolbar from the manifest label and makes the
 * Up button act as Back. While resumed it listens on the in-process LocalBroadcastManager for
 * session expiry, server timezone changes and finished synchronization. After a reset it sends the
 * user back to BootstrapActivity, and after a failed sync it schedules a delayed retry. It also
 * wraps a runtime-permission library, showing a rationale as a Snackbar or dialog and reporting
 * the outcome through PermissionResultCallback.
 */
package builders.are.we.keyplanbase.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import builders.are.we.keyplan.Constants;
import builders.are.we.keyplan.Preferences;
import builders.are.we.keyplan.R;
import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplan.activity.NewTaskActivity;
import builders.are.we.keyplan.enums.FilterType;
import builders.are.we.keyplanbase.utils.DateTimeFormatter;
import builders.are.we.waf.libraries.utils.LocaleUtils;

import rebus.permissionutils.AskAgainCallback;
import rebus.permissionutils.PermissionEnum;
import rebus.permissionutils.PermissionManager;
import rebus.permissionutils.PermissionUtils;

public abstract class AbstractActivity extends builders.are.we.waf.activity.AbstractActivity<WabApplication> {

    /**
     * Created lazily on the first onResume and reused afterwards, so the same instance is
     * registered in onResume and unregistered in onPause.
     */
    private BroadcastReceiver mBroadcastReceiver = null;
    /**
     * Session-expired dialog, built once per activity instance and reused so that repeated
     * unauthorized broadcasts do not stack dialogs.
     */
    private AlertDialog mAlertDialog;
    /**
     * Retry delay in milliseconds: 2 * 60 * 1000 = 120000, that is two minutes.
     */
    private static final int DELAY_RETRY_SYNC = 2 * 60 * 1000;
    /**
     * Static, so every instance of every subclass in the process shares it; while it is true a
     * retry is already pending and further failures do not post another.
     */
    private static boolean mDelaySyncStarted = false;
    /**
     * Cached by getCoordinatorLayout; stays null when the layout has no view with that id.
     */
    private CoordinatorLayout mCoordinatorLayout;


    @Override
    protected void onCreateExtended(final Bundle savedInstanceState) {
        super.onCreateExtended(savedInstanceState);
        // Subclasses can return false from shouldSetStatusBackgroundColor to keep the window's own
        // status bar styling.
        if (shouldSetStatusBackgroundColor()) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
    }

    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // The action bar exists only after super.setSupportActionBar, so the title is set
        // afterwards; it comes from the label resource declared for this activity in the manifest
        // and replaces whatever title the toolbar had.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            try {
                ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
                actionBar.setTitle(info.labelRes);
            } catch (PackageManager.NameNotFoundException e) {
                // A lookup failure is only reported, and the toolbar keeps its existing title.
                WabApplication.captureException(e);
            }

        }
    }

    @Override
    protected void attachBaseContext(Context baseContext) {
        // The context is wrapped with the language stored in Preferences before the super call, so
        // every resource this activity loads resolves in that language rather than in the device
        // locale.
        Context context = LocaleUtils.adjustLanguageToBaseContext(baseContext, Preferences.getLanguage(baseContext));
        super.attachBaseContext(context);
    }

    @Override
    protected String getCloseApplicationNotice() {
        return getString(builders.are.we.waf.R.string.close_application_notice);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up/home arrow behaves exactly like the Back button; any other item falls
        // through to the parent class.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean verifyValidMe() {
        // Always reports valid, so every activity built on this class passes the parent's check
        // unless it overrides this.
        return true;
    }

    protected void setupAddNewTaskFloatingButton() {
        // Layouts without a view of this id get no button; with one, a tap is tracked as an
        // analytics event and opens NewTaskActivity with no preset object or filter.
        FloatingActionButton floatingActionButton = this.findViewById(R.id.fab);
        if (floatingActionButton != null) {
            floatingActionButton.setOnClickListener(view -> {
                trackEvent("float_button", "new_task");
                startNewTaskActivity();
            });
        }
    }

    protected void startNewTaskActivity() {
        startNewTaskActivity(null, null);
    }

    /**
     * Each extra is added only when its argument is non-null, so NewTaskActivity can tell a
     * missing filter or object from a given one.
     */
    protected void startNewTaskActivity(@Nullable Integer objectId, @Nullable FilterType filterType) {
        Intent intent = new Intent(this, NewTaskActivity.class);
        if (filterType != null) {
            intent.putExtra(Constants.INTENT_DATA.FILTER_TYPE, filterType);
        }
        if (objectId != null) {
            intent.putExtra(Constants.INTENT_DATA.OBJECT_ID, objectId);
        }
        startActivity(intent);
    }

    protected void startNewTaskActivity(@Nullable FilterType filterType) {
        startNewTaskActivity(null, filterType);
    }


    /**
     * Dispatches the actions registered in addBroadcastActions; subclasses that add their own
     * actions can override this and call super to keep these three. Actions not listed here are
     * ignored.
     */
    protected void onBroadcastActionReceived(String action, Context context, Intent intent) {
        switch (action) {
            case Constants.BROADCASTS.USER_UNAUTHORIZED:
                WabApplication.logToast("User unauthorized");
                // BootstrapActivity is itself a subclass, so without this check it would restart
                // itself when the session expires.
                if (this instanceof BootstrapActivity) {
                    // Do not start BootstrapActivity, as it is already running
                    break;
                }
                if (mAlertDialog == null) {
                    mAlertDialog = new AlertDialog.Builder(this)
                            .setCancelable(false)
                            .setMessage(builders.are.we.waf.R.string.core_session_expired_message)
                            .setPositiveButton(getString(R.string.core_ok), (dialogInterface, i) -> {
                                if (mAlertDialog != null) {
                                    mAlertDialog.dismiss();
                                }
                                // Confirming wipes the local database and the stored user, starts
                                // BootstrapActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this
                                // activity, so the user cannot go back into the expired session.
                                // The dialog is not cancelable, so OK is the only way out.
                                getWabApplication().resetDatabaseAndUserInfo();
                                startActivity(new Intent(AbstractActivity.this, BootstrapActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                finish();
                            })
                            .create();
                }
                // The dialog outlives single broadcasts, so it is shown only if it is not already
                // on screen.
                if (!mAlertDialog.isShowing()) {
                    mAlertDialog.show();
                }
                break;
            case Constants.BROADCASTS.TIMEZONE_CHANGED:
                // Unlike the session case, a new dialog is created for each broadcast and it can
                // be cancelled; only confirming resets the cached date formatting and the database
                // (user info is kept) before returning to BootstrapActivity.
                new AlertDialog.Builder(this)
                        .setMessage(builders.are.we.waf.R.string.core_server_timezone_changed)
                        .setPositiveButton(R.string.core_ok, (dialog, which) -> {
                            DateTimeFormatter.reset();
                            getWabApplication().resetDatabase();
                            startActivity(new Intent(this, BootstrapActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                        })
                        .show();
                break;
            case Constants.BROADCASTS.SYNCHRONIZATION_FINISHED:
                // A missing success extra counts as failure, so any finished sync without an
                // explicit true schedules a retry.
                if (!intent.getBooleanExtra(Constants.BROADCASTS.EXTRA.SYNCHRONIZATION_SUCCESS, false)) {
                    delayedRetrySync();
                }
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Broadcasts without an action cannot be dispatched and are dropped.
                    if (intent.getAction() != null) {
                        onBroadcastActionReceived(intent.getAction(), context, intent);
                    }
                }
            };
        }
        // The filter is rebuilt on every resume from the overridable addBroadcastActions, so
        // actions added by subclasses are registered each time the activity returns to the
        // foreground.
        IntentFilter intentFilter = new IntentFilter();
        addBroadcastActions(intentFilter);
        // LocalBroadcastManager delivers only intents sent inside this process, and this activity
        // receives them only between onResume and onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Subclasses override this to listen for more actions, calling super to keep these three.
     */
    protected void addBroadcastActions(IntentFilter intentFilter) {
        this.addBroadcastActionIfNotExists(intentFilter, Constants.BROADCASTS.USER_UNAUTHORIZED);
        this.addBroadcastActionIfNotExists(intentFilter, Constants.BROADCASTS.TIMEZONE_CHANGED);
        this.addBroadcastActionIfNotExists(intentFilter, Constants.BROADCASTS.SYNCHRONIZATION_FINISHED);
    }

    protected void addBroadcastActionIfNotExists(IntentFilter intentFilter, String action) {
        // Skipping actions already present keeps the filter free of duplicates when a subclass
        // adds one of these actions again.
        if (!intentFilter.hasAction(action)) {
            intentFilter.addAction(action);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregister since the activity is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    protected void delayedRetrySync() {
        // Example: a failed sync posts the retry and sets the flag; a second failure 30 seconds
        // later only logs, and the single retry runs at the two-minute mark.
        if (!mDelaySyncStarted) {
            // The no-argument Handler binds to the calling thread's Looper, which is the main
            // thread when called from a broadcast callback.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                Log.d(TAG, "Delayed sync started");
                // The flag is cleared before the service starts, so if that sync fails too, its
                // broadcast can post a fresh retry.
                AbstractActivity.mDelaySyncStarted = false;
                getWabApplication().startSynchronizationService();
            }, DELAY_RETRY_SYNC);
            Log.d(TAG, "Delayed sync posted");
            mDelaySyncStarted = true;
        } else {
            Log.d(TAG, "Delayed sync already posted");
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's own status_bar_height dimension by name; getIdentifier returns 0
        // when it does not exist, and the height reported is then 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    protected boolean shouldSetStatusBackgroundColor() {
        return true;
    }


    @Override
    protected void startBootstrapActivity() {
        // Same restart as after session expiry: CLEAR_TOP removes activities above an existing
        // BootstrapActivity, and this activity finishes.
        startActivity(new Intent(AbstractActivity.this, BootstrapActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    public CoordinatorLayout getCoordinatorLayout() {
        // The lookup repeats on each call while the layout has no such view, so a null result is
        // never cached.
        if (mCoordinatorLayout == null) {
            mCoordinatorLayout = this.findViewById(R.id.coordinatorLayout);
        }
        return mCoordinatorLayout;
    }

    /**
     * Both public permission helpers go through checkOrAskPermission, each with its own rationale
     * string.
     */
    public void checkOrAskCameraPermission(@NonNull final PermissionResultCallback callback) {
        this.checkOrAskPermission(PermissionEnum.CAMERA, builders.are.we.waf.R.string.permission_camera_rationale, callback);
    }


    public void checkOrAskCallPhonePermission(@NonNull final PermissionResultCallback callback) {
        this.checkOrAskPermission(PermissionEnum.CALL_PHONE, builders.are.we.waf.R.string.permission_call_phone_rationale, callback);
    }

    private void checkOrAskPermission(PermissionEnum permissionEnum, @StringRes int permissionRationale, @NonNull final PermissionResultCallback callback) {
        // With askAgain enabled, after an earlier denial the library first calls
        // showRequestPermission, and the answer given to the response there decides whether the
        // system prompt is shown again.
        PermissionManager.Builder()
                .permission(permissionEnum)
                .askAgain(true)
                .askAgainCallback(new AskAgainCallback() {
                    @Override
                    public void showRequestPermission(final UserResponse response) {
                        // With a CoordinatorLayout the rationale is a long Snackbar whose Retry
                        // action answers true; otherwise a non-cancelable dialog answers true on
                        // OK and false on Cancel.
                        if (AbstractActivity.this.getCoordinatorLayout() != null) {
                            Snackbar.make(AbstractActivity.this.getCoordinatorLayout(), permissionRationale, Snackbar.LENGTH_LONG)
                                    .setAction(builders.are.we.waf.R.string.core_retry, view -> response.result(true))
                                    .addCallback(new Snackbar.Callback() {
                                        @Override
                                        public void onDismissed(Snackbar snackbar, int event) {
                                            super.onDismissed(snackbar, event);
                                            // The callback removes itself so it runs once; any
                                            // dismissal other than tapping Retry, such as a
                                            // timeout or a swipe, answers false.
                                            snackbar.removeCallback(this);
                                            if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
                                                response.result(false);
                                            }
                                        }
                                    })
                                    .show();
                        } else {
                            // Fallback when there's no CoordinatorLayout in the layout of the Activity
                            new AlertDialog.Builder(AbstractActivity.this)
                                    .setTitle(builders.are.we.waf.R.string.permission_needed)
                                    .setMessage(permissionRationale)
                                    .setPositiveButton(R.string.core_ok, (dialog, which) -> response.result(true))
                                    .setNegativeButton(builders.are.we.waf.R.string.core_cancel, (dialog, which) -> response.result(false))
                                    .setCancelable(false)
                                    .show();
                        }
                    }
                })
                .callback((granted, foreverDenied) -> {
                    // Exactly one of the three callbacks runs: granted takes precedence, then
                    // forever denied, then plain denial.
                    if (granted) {
                        callback.granted();
                    } else if (foreverDenied) {
                        callback.foreverDenied();
                    } else {
                        callback.denied();
                    }

                    // When the user has blocked the prompt for good, a dialog also offers to open
                    // this app's settings screen, found through the package of the R class, where
                    // the permission can be granted by hand.
                    if (foreverDenied) {
                        new AlertDialog.Builder(AbstractActivity.this)
                                .setTitle(builders.are.we.waf.R.string.permission_needed)
                                .setMessage(builders.are.we.waf.R.string.permission_needed_settings)
                                .setPositiveButton(R.string.core_ok, (dialog, which) -> PermissionUtils.openApplicationSettings(AbstractActivity.this, R.class.getPackage().getName()))
                                .setNegativeButton(builders.are.we.waf.R.string.core_cancel, null)
                                .setCancelable(false)
                                .show();
                    }
                })
                .ask(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to the permission library so it can invoke the callback
        // registered in checkOrAskPermission.
        PermissionManager.handleResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Outcome of a permission request as reported by checkOrAskPermission.
     */
    public interface PermissionResultCallback {
        void granted();

        void denied();

        void foreverDenied();
    }


    /**
     * Leaves only granted() to implement; plain and permanent denial do nothing.
     */
    public abstract static class SimpleGrantedPermissionGrantedCallback implements PermissionResultCallback {

        @Override
        public void denied() {
            // default do nothing
        }

        @Override
        public void foreverDenied() {
            // default do nothing
        }
    }

}
