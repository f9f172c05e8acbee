/*
 * Provides a base activity that gates startup on a signed-in user, tracks screens and events,
 * warns before back-navigation exits, and saves and restores optional form state. The final
 * onCreate sets TAG, tracks the screen, and then runs verifyValidMe; subclass setup in
 * onCreateExtended happens only if that check passes. onResume repeats the check and resets the
 * back-press counter. The trackEvent overloads all end in the four-argument version, which sends
 * to Firebase and records a Sentry breadcrumb. The save/restore helpers are meant to be used in
 * matching pairs on the same Bundle key.
 */
package builders.are.we.waf.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import builders.are.we.waf.AbstractWabApplication;
import builders.are.we.waf.GsonBuilder;

import com.google.gson.reflect.TypeToken;

import io.sentry.Sentry;
import io.sentry.event.BreadcrumbBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public abstract class AbstractActivity<T extends AbstractWabApplication> extends AppCompatActivity {
    /**
     * Holds the simple class name; it is assigned at the very start of onCreate, so it is null
     * before then.
     */
    protected String TAG;
    /**
     * Number of back presses counted since the last onResume; only used when
     * enableBackButtonWarning returns true.
     */
    private int backButtonCount = 0;
    /**
     * Becomes true only on the confirming second back press, and is never reset to false.
     */
    private boolean isCanceledByBackButton = false;

    /**
     * Return a custom TAG for events
     */
    protected String getAnalyticsActivityName() {
        return TAG;
    }

    /**
     * Hook for subclass setup, because onCreate is final; it is skipped entirely when
     * verifyValidMe fails.
     */
    protected void onCreateExtended(Bundle savedInstanceState) {}

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // TAG is set before the screen tracking and the validity check because both can use it, as
        // the default analytics name and as the log tag.
        TAG = getClass().getSimpleName();
        super.onCreate(savedInstanceState);
        if (analyticsShouldTrackScreen()) {
            trackScreen(getAnalyticsActivityName());
        }

        // onCreateExtended runs only when verifyValidMe passes. Bootstrap and login activities
        // always pass; others skip it while the application's me is null and go to bootstrap.
        if (verifyValidMe()) {
            onCreateExtended(savedInstanceState);
        }
    }

    protected void onBackButton() {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the check on every resume, so an activity that is already created still goes to
        // bootstrap once the application's me becomes null. The return value is ignored here.
        verifyValidMe();
        // Resetting the counter means a single back press made before leaving the screen does not
        // count toward the two presses needed after returning.
        backButtonCount = 0;
    }

    public final T getWabApplication() {
        // Unchecked cast: the application object must really be of type T, or the caller gets a
        // ClassCastException.
        return (T) getApplication();
    }

    protected abstract String getCloseApplicationNotice();

    @Override
    public void onBackPressed() {
        if (enableBackButtonWarning()) {
            // The first press only shows the notice and counts it. The second press marks the
            // activity as canceled, sets RESULT_CANCELED with an empty Intent, and then lets the
            // default back handling run.
            if (backButtonCount >= 1) {
                isCanceledByBackButton = true;
                setResult(Activity.RESULT_CANCELED, new Intent());
                super.onBackPressed();
            } else {
                Toast.makeText(this, getCloseApplicationNotice(), Toast.LENGTH_SHORT).show();
                backButtonCount++;
            }
        } else {
            super.onBackPressed();
        }
    }

    public boolean isCanceledByBackButton() {
        return isCanceledByBackButton;
    }

    protected abstract void startBootstrapActivity();

    protected boolean verifyValidMe() {
        boolean result = true;
        // Activities that implement either marker interface are exempt, so bootstrap and login can
        // run while no user is loaded.
        if (!(this instanceof BootstrapActivityInterface) && !(this instanceof LoginActivityInterface)) {
            if (getWabApplication().getMe() == null) {
                result = false;
                Log.d(TAG, "verifyValidMe: me is null");
                // Bootstrap is started from inside the check, so callers only need to skip their
                // own work when it returns false.
                startBootstrapActivity();
            }
        }
        return result;
    }

    protected boolean enableBackButtonWarning() {
        return false;
    }

    protected boolean analyticsShouldTrackScreen() {
        return true;
    }

    /**
     * Tracks a screen change on the application
     *
     * @param screenName screen name
     */
    public void trackScreen(String screenName) {
        /* GA */
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        // Sent as a Firebase event named "screenview" with the name in the screen_name parameter.
        getWabApplication().getFirebaseTracker().logEvent("screenview", params);
        Log.d(TAG, String.format("GA - trackScreen: %s", screenName));
    }

    /**
     * Tracks an event to a custom category (to easily recognise different screens)
     *
     * @param categoryId category id
     * @param action     action
     * @param label      label
     * @param value      value
     */
    public void trackEvent(String categoryId, String action, String label, long value) {
        /* GA */
        Bundle params = new Bundle();
        params.putString("category", categoryId);
        params.putString("label", label);
        // The action is used as the Firebase event name. The value is not added to the Firebase
        // params; it appears only in the log line and in the Sentry data.
        getWabApplication().getFirebaseTracker().logEvent(action, params);
        Log.d(TAG, String.format("GA - trackEvent: category: %s, action: %s, label: %s, value: %d ", categoryId != null ? categoryId : "null", action != null ? action : "null", label != null ? label : "null", value));
        /* Sentry.io */
        HashMap<String, String> metaData = new HashMap<>();
        // The label becomes the breadcrumb data key and the value its string. For example, label
        // "save" with value 3 gives {"save": "3"}, and the one-argument overload produces the key
        // "".
        metaData.put(label, String.valueOf(value));
        Sentry.getContext().recordBreadcrumb(new BreadcrumbBuilder().setCategory(categoryId).setMessage(action).setData(metaData).build());
    }

    public void trackEvent(String categoryId, String action, String label) {
        // Uses a value of 0 when none is given.
        trackEvent(categoryId, action, label, 0);
    }

    /**
     * Tracks an event to the current activity name
     *
     * @param action action
     * @param label  label
     * @param value  value
     */
    public void trackEvent(String action, String label, long value) {
        // Uses the activity's analytics name as the category; by default this is the class's
        // simple name.
        trackEvent(getAnalyticsActivityName(), action, label, value);
    }

    /**
     * Tracks an event to the current activity name
     *
     * @param action action
     * @param label  label
     */
    public void trackEvent(String action, String label) {
        trackEvent(getAnalyticsActivityName(), action, label);
    }

    /**
     * Tracks an event to the current activity name
     *
     * @param action action
     */
    public void trackEvent(String action) {
        trackEvent(getAnalyticsActivityName(), action, "");
    }

    protected void setError(TextInputLayout view, String error) {
        view.setErrorEnabled(true);
        view.setError(error);
    }

    protected void setError(TextView view, String error) {
        // The message is shown as the TextView's own text and the view is made visible; it pairs
        // with the TextView form of resetError.
        view.setText(error);
        view.setVisibility(View.VISIBLE);
    }

    protected void resetError(TextView view) {
        // Clears the TextView's error indicator but leaves its text alone; hiding the view with
        // GONE is what removes a message set by setError.
        view.setError(null);
        view.setVisibility(View.GONE);
    }

    protected void resetError(TextInputLayout view) {
        view.setErrorEnabled(false);
        view.setError(null);
    }

    protected void saveInstanceDateState(Bundle state, String key, Date value) {
        // Stores the date as epoch milliseconds. A null date writes nothing, so on restore the key
        // reads as 0 and comes back as null.
        if (value != null)
            state.putLong(key, value.getTime());
    }

    protected void saveInstanceOptionalNumberState(Bundle state, String key, Integer value) {
        // A null value writes no key; getRestoredInstanceOptionalIntegerState then reads the
        // default 0 and returns null.
        if (value != null)
            state.putInt(key, value.intValue());
    }

    protected void saveInstanceOptionalNumberState(Bundle state, String key, Long value) {
        if (value != null)
            state.putLong(key, value.longValue());
    }

    protected void saveInstanceErrorState(Bundle state, TextView view) {
        // A message is saved only if the view has an id, is visible, and shows non-empty text. A
        // view with id 42 is saved under the key "ERROR_STATE_VIEW_42".
        if (((view.getId()) != View.NO_ID) && (view.getVisibility() == View.VISIBLE) && !TextUtils.isEmpty(view.getText().toString())) {
            state.putString(String.format("ERROR_STATE_VIEW_%d", view.getId()), view.getText().toString());
        }
    }

    protected void saveInstanceOptionalArrayListState(Bundle state, String key, ArrayList value) {
        // The list is stored as a JSON string, read back by
        // getRestoredInstanceOptionalArrayListState with the element class.
        if (value != null)
            state.putString(key, GsonBuilder.getGson().toJson(value));
    }

    protected void restoredInstanceErrorState(Bundle state, TextView view) {
        String errorText = null;
        if (view.getId() != View.NO_ID) {
            // Looks up the key built by saveInstanceErrorState; a view without an id always ends
            // up reset.
            errorText = state.getString(String.format("ERROR_STATE_VIEW_%d", view.getId()));
        }
        if (errorText != null) {
            setError(view, errorText);
        } else {
            resetError(view);
        }
    }

    protected Date getRestoredInstanceOptionalDateState(Bundle state, String key) {
        long time = state.getLong(key);
        Date value = null;
        // A missing key reads as 0 and so gives null; a stored date exactly at epoch 0 also comes
        // back as null.
        if (time != 0) {
            value = new Date();
            value.setTime(time);
        }
        return value;
    }

    protected Integer getRestoredInstanceOptionalIntegerState(Bundle state, String key) {
        Integer value = state.getInt(key);
        // A missing key and a stored 0 both give null, so 0 cannot be round-tripped as a real
        // value. The Long variant below follows the same rule.
        if (value == 0) {
            value = null;
        }
        return value;
    }

    protected Long getRestoredInstanceOptionalLongState(Bundle state, String key) {
        Long value = state.getLong(key);
        if (value == 0) {
            value = null;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    protected <ObjectType> ArrayList<ObjectType> getRestoredInstanceOptionalArrayListState(Class<ObjectType> objectTypeClazz, Bundle state, String key) {
        String json = state.getString(key);
        ArrayList<ObjectType> value = null;
        if (json != null) {
            // The parameterized type ArrayList<objectTypeClazz> tells Gson which class to build
            // for each element; a missing key returns null.
            value = GsonBuilder.getGson().fromJson(json, TypeToken.getParameterized(ArrayList.class, objectTypeClazz).getType());
        }
        return value;
    }
}
