package builders.are.we.keyplan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import builders.are.we.keyplan.database.WabSQLiteHelper;
import builders.are.we.keyplan.stubserver.StubServer;
import builders.are.we.keyplanbase.activity.AbstractActivity;
import builders.are.we.keyplanbase.activity.LoginActivity;

/**
 * The device's part for the app under Robolectric, its host here: it launches the activities and
 * services the app starts, hands activity results back, and idles the main looper while network
 * calls, AsyncTasks and the sync finish. The README start and the end-to-end tests use it.
 */
public class AppHost {

    private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
    private final Map<Activity, Integer> mRequestCodes = new HashMap<>();
    private final Map<Class<?>, ServiceController<? extends Service>> mServices = new HashMap<>();
    private final Map<Class<?>, Integer> mStartIds = new HashMap<>();
    private ShadowActivity.IntentForResult mOutside;

    private static StubServer sServer;
    private static AppHost sCurrent;

    /**
     * A fresh process for the app: its static state starts empty, and, as on a device, its content
     * providers are created before any other part.
     */
    public AppHost() {
        if (sCurrent != null) {
            sCurrent.end();
        }
        sCurrent = this;
        WabSQLiteHelper.clearInstance();
        try {
            Field pendingRetry = AbstractActivity.class.getDeclaredField("mDelaySyncStarted");
            pendingRetry.setAccessible(true);
            pendingRetry.set(null, false);
            Field fileProviderRoots = FileProvider.class.getDeclaredField("sCache");
            fileProviderRoots.setAccessible(true);
            ((Map<?, ?>) fileProviderRoots.get(null)).clear();
            for (ProviderInfo info : app().getPackageManager()
                    .getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                if (info.name.startsWith(app().getPackageName())) {
                    Robolectric.setupContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class), info.authority);
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the stand-in server, freshly seeded, on this machine and points the app at it. The app
     * keeps its Api (and so the server's address) for the whole run, so later calls reuse the port.
     */
    public static StubServer startServer() {
        int port = 0;
        if (sServer != null) {
            port = sServer.getPort();
            sServer.stop();
        }
        sServer = StubServer.start(port);
        sServer.applySystemProperties();
        return sServer;
    }

    /** Starts a freshly seeded server and the app, and logs in to company "demo" as the given user. */
    public static AppHost loggedIn(String username) {
        startServer();
        AppHost host = new AppHost();
        host.launch();
        host.logIn("demo", username, "secret");
        return host;
    }

    /** Types the credentials on the login screen on top and presses the sign-in button. */
    public void logIn(String company, String username, String password) {
        Activity login = top(LoginActivity.class);
        ((EditText) login.findViewById(R.id.companyNameEditText)).setText(company);
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        settle();
    }

    public static StubServer server() {
        return sServer;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity of the manifest and runs until the app is idle. */
    public Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent, -1);
    }

    /** Starts an activity as the app would (e.g. from a notification) and runs until idle. */
    public Activity start(Intent intent, int requestCode) {
        push(intent, requestCode);
        settle();
        return top();
    }

    /** Recreates the activity on top, as turning the device does, and runs until idle. */
    public Activity rotate() {
        Activity before = top();
        mStack.peek().recreate();
        mRequestCodes.put(top(), mRequestCodes.remove(before));
        settle();
        return top();
    }

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.peek().get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> cls) {
        Activity top = top();
        if (!cls.isInstance(top)) {
            throw new AssertionError("Expected " + cls.getSimpleName() + " on top, but it is "
                    + (top == null ? "nothing" : top.getClass().getSimpleName()) + ": " + screenTexts());
        }
        return (T) top;
    }

    /** Runs the main looper, started activities and services and finished activities until nothing moves. */
    public void settle() {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 60_000;
        int quietRounds = 0;
        while (System.currentTimeMillis() < deadline) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() | backgroundBusy();
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            busy |= followStarts() | popFinished();
            if (busy) {
                quietSince = System.currentTimeMillis();
                quietRounds = 0;
            } else if (++quietRounds > 15 && System.currentTimeMillis() - quietSince > 400) {
                // quiet for 1.5 s of the app's clock (the splash waits 1 s) and 0.4 s of real time
                return;
            }
            sleep(10);
        }
        throw new AssertionError("The app did not come to rest: " + screenTexts());
    }

    private boolean followStarts() {
        boolean did = false;
        ShadowActivity.IntentForResult next;
        // Robolectric records each start twice: with its request code, and as a plain Intent.
        while (top() != null && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            shadowOf(app()).getNextStartedActivity();
            if (next.intent.getComponent() == null) {
                mOutside = next; // another app's screen (a chooser, the camera): see answer()
            } else {
                push(next.intent, next.requestCode);
            }
            did = true;
        }
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            push(intent, -1);
            did = true;
        }
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            startService(intent);
            did = true;
        }
        return did;
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> controller = mServices.get(cls);
            if (controller == null || stopped(shadowOf(controller.get()), mStartIds.get(cls))) {
                if (controller != null) {
                    controller.destroy();
                }
                controller = Robolectric.buildService(cls, intent).create();
                mServices.put(cls, controller);
            }
            controller.withIntent(intent).startCommand(0, mStartIds.merge(cls, 1, Integer::sum));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The last Intent the app sent to another app (a chooser, the camera), or null. */
    public Intent outside() {
        return mOutside == null ? null : mOutside.intent;
    }

    /** The other app answers the last such Intent with this result, as a user's pick there would. */
    public void answer(int resultCode, Intent data) {
        shadowOf(top()).callOnActivityResult(mOutside.requestCode, resultCode, data);
        mOutside = null;
        settle();
    }

    /** As on a device, stopSelf(id) stops a service only when id is its latest start. */
    private static boolean stopped(ShadowService service, int lastStartId) {
        return service.isStoppedBySelf() && (service.getStopSelfId() == lastStartId || service.getStopSelfId() <= 0);
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!mStack.isEmpty()) {
                mStack.peek().pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            mStack.push(controller);
            mRequestCodes.put(controller.get(), requestCode);
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Ends the previous run as the end of its process would: its activities and services go. */
    private void end() {
        for (ActivityController<? extends Activity> controller : mStack) {
            if (controller == mStack.peek()) {
                controller.pause();
            }
            controller.stop().destroy();
        }
        mStack.clear();
        for (ServiceController<? extends Service> controller : mServices.values()) {
            controller.destroy();
        }
    }

    /** Destroys finished activities, hands their result to the one below and resumes it. */
    private boolean popFinished() {
        boolean did = false;
        for (ActivityController<? extends Activity> controller : new ArrayList<>(mStack)) {
            Activity activity = controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean wasTop = controller == mStack.peek();
            mStack.remove(controller);
            controller.pause().stop().destroy();
            Integer requestCode = mRequestCodes.remove(activity);
            if (wasTop && !mStack.isEmpty()) {
                Activity below = top();
                if (requestCode != null && requestCode >= 0) {
                    ShadowActivity shadow = shadowOf(activity);
                    shadowOf(below).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                }
                mStack.peek().resume();
            }
            did = true;
        }
        return did;
    }

    private static boolean backgroundBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            boolean appThread = name.startsWith("IntentService") || name.contains("AsyncTask")
                    || name.startsWith("Volley") || name.startsWith("Thread-");
            if (appThread && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    /** Taps the shown list row that holds exactly the given text, as a user's tap would. */
    public void clickRow(String text) {
        View row = rowHolding(top().getWindow().getDecorView(), text);
        if (row == null) {
            throw new AssertionError("No row shows " + text + ": " + screenTexts());
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    private static View rowHolding(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            View row = view;
            while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
                row = (View) row.getParent();
            }
            return row.getParent() instanceof AdapterView ? row : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View row = rowHolding(((ViewGroup) view).getChildAt(i), text);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    /** The texts a user sees now: the top activity's, then those of showing dialogs. */
    public List<String> screenTexts() {
        List<String> texts = new ArrayList<>();
        if (top() != null) {
            collect(top().getWindow().getDecorView(), texts);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Lets the given real time pass on the app's clock, as a device would. */
    public void passTime(Duration duration) {
        ShadowLooper.idleMainLooper(duration.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        settle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
