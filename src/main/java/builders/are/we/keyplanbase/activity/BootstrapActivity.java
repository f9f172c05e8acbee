/*
 * Shows a splash screen with the app version, waits one second, then decides where the user goes.
 * With a stored API token it checks whether the server is reachable. If it is, the token is
 * verified; if not, the main screen opens in offline mode. Without a token, the login screen is
 * opened for a result, and startup runs again after a successful login. After a valid token it may
 * register the FCM token, then opens the main screen directly or, on a first sync, waits behind a
 * progress dialog for a local sync-finished broadcast.
 */
package builders.are.we.keyplanbase.activity;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import builders.are.we.keyplan.BuildConfig;
import builders.are.we.keyplan.Constants;
import builders.are.we.keyplan.Preferences;
import builders.are.we.keyplan.R;
import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplan.activity.MainActivity;
import builders.are.we.keyplan.model.Setting;
import builders.are.we.keyplanbase.api.Api;
import builders.are.we.waf.activity.BootstrapActivityInterface;
import builders.are.we.waf.api.responsecallback.ApiResponseAuthorizationCheckCallbackAbstract;
import builders.are.we.waf.libraries.utils.InterfaceUtils;
import builders.are.we.waf.libraries.volley.JSendResponse;

import java.util.Locale;

/**
 * This activity does nothing but setup the app and send the user to the login screen or main activity
 */
public class BootstrapActivity extends AbstractActivity implements BootstrapActivityInterface {
	private static final String TAG = "Bootstrap";
	private static final String TRACK_SCREEN = "Bootstrap";

	/**
	 * Matched in onActivityResult to recognise the result coming back from the login screen.
	 */
	private static final int REQUEST_CODE_AUTHENTICATION = 1;
	/**
	 * Splash delay in milliseconds before startUp runs.
	 */
	private static final int DELAY_SPLASH_SCREEN = 1000;
	/**
	 * Passed to the API client just before the token is verified, once the server is known to be
	 * reachable.
	 */
	private static final int REQUEST_TIMEOUT = 5000;

	/**
	 * Receiver for the sync-finished broadcast during a first sync. It is non-null only while
	 * registered, so both the receiver and onDestroy check it before unregistering, which avoids a
	 * double unregister.
	 */
	private BroadcastReceiver mBroadcastReceiver;

	@Override
	protected void onCreateExtended(Bundle savedInstanceState){
		super.onCreateExtended(savedInstanceState);

		// Any exception is swallowed because these metrics are only logged.
		try {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();

			// getSystemService may return null, so the window manager is checked before use.
			if (null != wm) {
				wm.getDefaultDisplay().getMetrics(metrics);
				Log.d(TAG, "metrics: " + metrics.toString());
			}
		}
		catch (Exception e){}

		setContentView(R.layout.activity_bootstrap);

		TextView appVersionTextview = findViewById(R.id.appVersionTextView);
		// For example, version name "2.3" with version code 45 gives "v2.3.45".
		String appVersionString = String.format(Locale.getDefault(), "v%s.%d", BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE);
		appVersionTextview.setText(appVersionString);

		// Change loading progress bar color
		ProgressBar progressBar = findViewById(R.id.login_progress);
		InterfaceUtils.changeIndeterminateColor(progressBar, Color.WHITE);

		DisplayMetrics metrics =  getResources().getDisplayMetrics();
		String metricsText = metrics.toString();
		Log.d(TAG, String.format("display metrics: %s", metricsText));

		final Handler handler = new Handler();
		// The handler belongs to the main thread here, so startUp runs on the UI thread after the
		// splash delay.
		handler.postDelayed(this::startUp, DELAY_SPLASH_SCREEN);

	}

	private void startUp() {
		String apiToken = Preferences.getApiToken(this);
		String companyName = Preferences.getCompanyName(this);

		// create notification channels
		createNotificationChannels();

		// The empty check relies on getApiToken returning a non-null string; an empty token means
		// nobody is logged in.
		if (!apiToken.isEmpty()) {
			Api.getInstance().setApiToken(apiToken);
			Api.getInstance().setCompanyName(companyName);

			// Both reachability callbacks switch to the UI thread because they change
			// notifications and start activities. An unreachable server skips token verification
			// entirely and opens the main activity offline.
			Api.getInstance().isServerReachableAsynchronous(
					() -> runOnUiThread(() -> {
						((WabApplication) getApplication()).hideOfflineNotification();
						Api.getInstance().setTimeout(REQUEST_TIMEOUT);
						Api.getInstance().verifyToken(new VerifyTokenResponseCallback());
					}),
					() -> runOnUiThread(() -> {
						getWabApplication().showOfflineNotification();
						Intent intent = new Intent(this, MainActivity.class);
						startActivity(intent);
						finish();
					})
			);

		} else {
			// Opened for a result so onActivityResult can re-run startUp after a login, or finish
			// this activity on cancel.
			Intent i = new Intent(this, LoginActivity.class);
			startActivityForResult(i, REQUEST_CODE_AUTHENTICATION);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code for authentication leaves this screen open with nothing further
		// happening; other request codes are ignored.
		switch (requestCode) {
			case REQUEST_CODE_AUTHENTICATION:
				if (resultCode == Activity.RESULT_OK) {
					startUp();
				}
				else if (resultCode == Activity.RESULT_CANCELED){
					Log.d(TAG, "Activity finished");
					finish();
				}
		}
	}

	/**
	 * Handles the token-verification response. The nested FCM callback delegates its reset and
	 * restart hooks to this one.
	 */
	class VerifyTokenResponseCallback extends ApiResponseAuthorizationCheckCallbackAbstract {

		@Override
		public Activity getActivity() {
			return BootstrapActivity.this;
		}

		@Override
		protected void onApiTokenInvalid(JSendResponse jSendResponse) {
			// Routes through onFailureAndError with the response's unauthorized flag. An
			// unauthorized response resets local data, while any other failure continues in
			// offline mode.
			onFailureAndError(jSendResponse, jSendResponse.isUnAuthorized());
		}

		@Override
		protected void resetDatabaseAndUserInfo() {
			((AbstractActivity) getActivity()).getWabApplication().resetDatabaseAndUserInfo();
		}

		@Override
		protected void startBootstrap() {
			// FLAG_ACTIVITY_CLEAR_TOP clears activities stacked above an existing
			// BootstrapActivity in the task, and finish closes this instance.
			Intent intent = new Intent(BootstrapActivity.this, BootstrapActivity.class);
			startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
		}

		@Override
		protected void onFailureAndError(JSendResponse jSendResponse, boolean isTokenInvalid) {
			Toast.makeText(BootstrapActivity.this, getResources().getString(builders.are.we.waf.R.string.bootstrap_unable_to_verify_token), Toast.LENGTH_SHORT).show();
			// After the reset, startUp reads the stored token again; if it is now empty, the login
			// screen opens.
			if (isTokenInvalid) {
				BootstrapActivity.this.trackEvent("token_invalid");
				getWabApplication().resetDatabaseAndUserInfo();
				startUp();
			} else {
				BootstrapActivity.this.trackEvent("start_in_offline_mode");
				initialSyncAndLoadMainActivityAndFinish();
			}
		}

		@Override
		public void onSuccess(JSendResponse jSendResponse) {
			((WabApplication)BootstrapActivity.this.getApplication()).getDefaultTracker().setClientId(String.valueOf(Preferences.getUserId(BootstrapActivity.this)));
			BootstrapActivity.this.trackEvent("token_valid");
			// The FCM token is sent at most once, because the flag is set only on success; a
			// failed send is retried on a later startup. An empty FCM token skips the request.
			// Every branch ends in initialSyncAndLoadMainActivityAndFinish.
			if (! Preferences.getIsFcmTokenSentToServer(getActivity())) {
				final String fcmToken = Preferences.getFcmToken(getActivity());

				// send fcm token to the server
				if (fcmToken.length() > 0) {
					BootstrapActivity.this.trackEvent("send_fcm_token");
					Api.getInstance().registerFcmToken(fcmToken, new ApiResponseAuthorizationCheckCallbackAbstract() {
						@Override
						public Activity getActivity() {
							return VerifyTokenResponseCallback.this.getActivity();
						}

						@Override
						protected void resetDatabaseAndUserInfo() {
							VerifyTokenResponseCallback.this.resetDatabaseAndUserInfo();
						}

						@Override
						protected void startBootstrap() {
							VerifyTokenResponseCallback.this.startBootstrap();
						}

						@Override
						protected void onFailureAndError(JSendResponse jSendResponse, boolean isTokenInvalid) {
							// A failed FCM registration does not block startup: the error is
							// captured and the normal flow continues.
							WabApplication.captureException(jSendResponse);
							BootstrapActivity.this.trackEvent("sent_fcm_token_failed");
							initialSyncAndLoadMainActivityAndFinish();
						}

						@Override
						public void onSuccess(JSendResponse jSendResponse) {
							BootstrapActivity.this.trackEvent("sent_fcm_token_success");
							Preferences.setIsFcmTokenSentToServer(getActivity(), true);
							initialSyncAndLoadMainActivityAndFinish();
						}
					});
				} else {
					initialSyncAndLoadMainActivityAndFinish();
				}
			} else {
			initialSyncAndLoadMainActivityAndFinish();
			}
		}
		/**
		 * Finishing after starting MainActivity removes the splash screen from the back stack.
		 */
		private void startMainActivity() {
			Intent intent = new Intent(BootstrapActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
			}

		private void initialSyncAndLoadMainActivityAndFinish() {
			// Loads the last sync version in the background with this activity as the argument;
			// onPostExecute then runs on the UI thread.
			new Setting.AsyncTaskLoadLastSyncVersion() {

				@Override
				protected void onPostExecute(Integer lastSyncVersion) {
					super.onPostExecute(lastSyncVersion);

					// Zero is treated as no previous sync. The user waits behind a progress dialog
					// until the sync-finished broadcast arrives, instead of going straight to the
					// main screen.
					if (lastSyncVersion == 0 ) { // first sync
						BootstrapActivity.this.trackEvent("initial_sync");
						final ProgressDialog progress = new ProgressDialog(BootstrapActivity.this);
						progress.setMessage(getString(builders.are.we.waf.R.string.loader_initial_syncing));
						progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progress.setIndeterminate(true);
						progress.show();

						// listen to when sync is finished
						mBroadcastReceiver = new BroadcastReceiver() {
							@Override
							public void onReceive(Context context, Intent intent) {
								if (null != intent.getAction()) {
									switch (intent.getAction()) {
										case Constants.BROADCASTS.SYNCHRONIZATION_FINISHED:
											// Unregisters on the first finished broadcast so a
											// later one cannot dismiss the dialog or relaunch
											// again. The field is set to null so onDestroy skips
											// its own unregister.
											if (null != mBroadcastReceiver) {
												LocalBroadcastManager.getInstance(BootstrapActivity.this).unregisterReceiver(mBroadcastReceiver);
												mBroadcastReceiver = null;
											}

											getWabApplication().setupMe();

											// Guards against dismissing a dialog that is already
											// gone or belongs to a destroyed activity.
											if (progress.isShowing() && !isDestroyed()) {
												progress.dismiss();
											}

											// if the sync was successful start main activity
											if (intent.getBooleanExtra(Constants.BROADCASTS.EXTRA.SYNCHRONIZATION_SUCCESS, false)) {
												BootstrapActivity.this.trackEvent("initial_sync", "success");
												VerifyTokenResponseCallback.this.startMainActivity();
											}
											// if the sync was not successful show an error dialog and quit the app
											else {
												BootstrapActivity.this.trackEvent("initial_sync", "failure");
												new AlertDialog.Builder(BootstrapActivity.this)
														.setTitle(builders.are.we.waf.R.string.core_error)
														.setMessage(builders.are.we.waf.R.string.core_initial_sync_failed)
														.setPositiveButton(R.string.core_ok, (dialog, which) -> BootstrapActivity.this.finish()).show();
											}
											break;
									}
								}
							}
						};

						IntentFilter intentFilter = new IntentFilter();
						intentFilter.addAction(Constants.BROADCASTS.SYNCHRONIZATION_FINISHED);
						// Registered before the sync service starts below, so the finished
						// broadcast cannot be sent before anyone is listening.
						LocalBroadcastManager.getInstance(BootstrapActivity.this).registerReceiver(mBroadcastReceiver, intentFilter);

					} else { // not the first sync, just load the main activity
						startMainActivity();
					}

					// start sync service
					getWabApplication().startSynchronizationService();
				}
			}.execute(BootstrapActivity.this);
		}
	}

	@Override
	protected void onDestroy() {
		// Covers the case where the first sync never reported back before this activity was
		// destroyed.
		if (null != mBroadcastReceiver) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * Overridden as a no-op so the bootstrap screen schedules no sync retries.
	 */
	@Override
	protected void delayedRetrySync() {
		// do nothing
	}

	@Override
	protected String getAnalyticsActivityName() {
		return TRACK_SCREEN;
	}

	/**
	 * Creates the notification channels to display notification:
	 * a default channel and a silent channel without sound.
	 *
	 * Notification channel is created only if the Android version is O or ++
	 */
	private void createNotificationChannels() {
		// Create channels (API 26+).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			// Create a default channel.
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			NotificationChannel channelDefault = new NotificationChannel(
					getString(R.string.notification_channel_default_id),
					getString(R.string.notification_channel_default_name),
					NotificationManager.IMPORTANCE_DEFAULT);

			channelDefault.setDescription(getString(R.string.notification_channel_default_description));
			// Creating a channel whose id already exists does not add a second one, so this can
			// run on every startup.
			notificationManager.createNotificationChannel(channelDefault);

			// Create a silent channel without sound
			NotificationChannel channelSilent = new NotificationChannel(
					getString(R.string.notification_channel_silent_id),
					getString(R.string.notification_channel_silent_name),
					NotificationManager.IMPORTANCE_LOW);

			channelSilent.setDescription(getString(R.string.notification_channel_silent_description));
			channelSilent.setSound(null, null);
			notificationManager.createNotificationChannel(channelSilent);
		}
	}
}
