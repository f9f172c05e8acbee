/*
 * Tests start-up, login and the first sync against a stub server, driving the screens through
 * AppHost and checking preferences, provider row counts and the server's store. Several tests
 * redirect the API by rewriting the keyplan.server.port system property, either to a port with
 * nothing listening or to a bare HttpServer. Each of those restores the stub server's settings in
 * a finally block so later code reaches the normal server again. Helpers read the login screen's
 * field errors, strings and row counts.
 */
package builders.are.we.keyplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.support.design.widget.TextInputLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import builders.are.we.keyplan.activity.MainActivity;
import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.service.SynchronizationService;
import builders.are.we.keyplan.stubserver.StubServer;
import builders.are.we.keyplanbase.activity.BootstrapActivity;
import builders.are.we.keyplanbase.activity.LoginActivity;
import builders.are.we.keyplanbase.api.Api;

/** J1 and J2: start-up from the launcher, login and the first synchronization. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    private StubServer mServer;
    private AppHost mHost;

    @Before
    public void setUp() {
        // Runs before each test, so each test starts with its own server and host.
        mServer = AppHost.startServer();
        mHost = new AppHost();
    }

    @Test
    public void loginWithGoodCredentialsSyncsAndReachesTheMainScreen() {
        mHost.launch();
        mHost.top(LoginActivity.class);
        // Company demo, user manager and password secret are the credentials the stub server
        // accepts.
        mHost.logIn("demo", "manager", "secret");

        mHost.top(MainActivity.class);
        // After the first sync the provider holds as many tasks as the server store.
        assertEquals(mServer.getStore().getTasks().size(), count(WabContentProviderInfo.CONTENT_URI_TM_TASK));
        assertTrue(Preferences.getApiToken(AppHost.app()).length() > 0);
        // The manager account is stored as user id 1.
        assertEquals(1, Preferences.getUserId(AppHost.app()));
        NotificationManager notifications = AppHost.app().getSystemService(NotificationManager.class);
        // Both notification channels exist after login: the default one at default importance and
        // the silent one at low importance.
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, notifications.getNotificationChannel(string(R.string.notification_channel_default_id)).getImportance());
        assertEquals(NotificationManager.IMPORTANCE_LOW, notifications.getNotificationChannel(string(R.string.notification_channel_silent_id)).getImportance());
    }

    @Test
    public void launchWithAStoredTokenVerifiesItSendsThePushTokenOnceAndResetsWhenRevoked() {
        Context app = AppHost.app();
        mHost.launch();
        mHost.logIn("demo", "manager", "secret");

        // A push token set after login is sent to the server on the next launch.
        Preferences.setFcmToken(app, "push-1");
        // Deleting task 5 on the server makes the next launch's sync show up locally as one task
        // fewer.
        mServer.getStore().deleteTask(5);
        mHost.launch();
        mHost.top(MainActivity.class);
        assertEquals("push-1", mServer.getStore().getFcmToken(1));
        assertEquals(4, count(WabContentProviderInfo.CONTENT_URI_TM_TASK));

        Preferences.setFcmToken(app, "push-2");
        mHost.launch();
        mHost.top(MainActivity.class);
        // The changed token push-2 is not sent; the server still holds push-1, so the push token
        // goes out only once.
        assertEquals("push-1", mServer.getStore().getFcmToken(1));

        // Once the server rejects every token, the next launch ends on the login screen with the
        // token emptied, the user id reset to -1 and all local tasks removed.
        mServer.getStore().revokeAllTokens();
        mHost.launch();
        mHost.top(LoginActivity.class);
        assertEquals("", Preferences.getApiToken(app));
        assertEquals(-1, Preferences.getUserId(app));
        assertEquals(0, count(WabContentProviderInfo.CONTENT_URI_TM_TASK));
    }

    @Test
    public void loginShowsFieldErrorsForEmptyAndShortFieldsAndForRejectedCredentials() {
        mHost.launch();
        LoginActivity login = mHost.top(LoginActivity.class);

        String required = string(builders.are.we.waf.R.string.error_field_required);
        // Each empty field gets the required error.
        mHost.logIn("", "", "");
        assertEquals(Arrays.asList(required, required, required), errors(login));
        // Two-character values are too short for all three fields.
        mHost.logIn("de", "ma", "se");
        assertEquals(Arrays.asList(string(builders.are.we.waf.R.string.error_invalid_company_name),
                string(builders.are.we.waf.R.string.error_invalid_username),
                string(builders.are.we.waf.R.string.error_invalid_password)), errors(login));

        // Rejected credentials mark only the field at fault: a wrong password marks the password,
        // and an unknown company marks the company.
        mHost.logIn("demo", "manager", "wrong");
        assertEquals(Arrays.asList(null, null, string(builders.are.we.waf.R.string.error_incorrect_password)), errors(login));
        mHost.logIn("nowhere", "manager", "secret");
        assertEquals(Arrays.asList(string(builders.are.we.waf.R.string.error_incorrect_company_name), null, null), errors(login));
        // No failed attempt stores a user id, which stays at -1.
        assertEquals(-1, Preferences.getUserId(AppHost.app()));
    }

    @Test
    public void unreachableServerShowsADialogOnLoginAndStartsOfflineWithAStoredToken() throws IOException {
        mHost.launch();
        try {
            // With nothing listening on the port, login stays on the login screen and shows the
            // unable-to-connect message.
            pointAtAClosedPort();
            mHost.logIn("demo", "manager", "secret");
            mHost.top(LoginActivity.class);
            assertTrue(mHost.screenTexts().contains(string(R.string.message_unable_to_connect)));

            // Restoring the stub server's properties lets the same login succeed.
            mServer.applySystemProperties();
            mHost.logIn("demo", "manager", "secret");
            mHost.top(MainActivity.class);

            // With a stored token and the server unreachable again, launch still reaches the main
            // screen and posts the offline-mode notification, which is matched by its title.
            pointAtAClosedPort();
            mHost.launch();
            mHost.top(MainActivity.class);
            NotificationManager notifications = AppHost.app().getSystemService(NotificationManager.class);
            assertTrue(shadowOf(notifications).getAllNotifications().stream().anyMatch(n -> string(builders.are.we.waf.R.string.notification_offline_mode_title)
                    .equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))));
        } finally {
            // Restores the server address even when an assertion fails, so later code reaches the
            // stub server.
            mServer.applySystemProperties();
        }
    }

    @Test
    public void aLoginAnswerWithoutATokenIsNoSuccess() throws IOException {
        mHost.launch();
        // The replacement server binds the same port the app already points at.
        int port = mServer.getPort();
        mServer.stop();
        // The server answers the login with success, but without a token.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Every path gets the same 200 answer carrying status success and a user_id but no token
        // field.
        server.createContext("/", x -> {
            byte[] body = "{\"status\":\"success\",\"message\":\"authenticated\",\"data\":{\"user_id\":1},\"code\":200}".getBytes();
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        try {
            mHost.logIn("demo", "manager", "secret");
        } finally {
            server.stop(0);
            // Starts the stub server again so the app has its normal server back.
            AppHost.startServer();
        }
        // The login ends without success, and with it the launcher.
        assertNull(mHost.top());
    }

    @Test
    public void bootstrapLeftDuringTheFirstSyncIgnoresItsEnd() {
        // Another sync runs, so the bootstrap waits for its end.
        ActivityManager.RunningServiceInfo sync = new ActivityManager.RunningServiceInfo();
        // A fake running-service entry for SynchronizationService makes the bootstrap see a sync
        // in progress.
        sync.service = new ComponentName(AppHost.app(), SynchronizationService.class);
        ActivityManager activityManager = AppHost.app().getSystemService(ActivityManager.class);
        shadowOf(activityManager).setServices(List.of(sync));
        mHost.launch();
        mHost.logIn("demo", "manager", "secret");
        // The user leaves before it ends.
        mHost.top(BootstrapActivity.class).onBackPressed();
        mHost.settle();

        // Clearing the service list and starting the sync lets that sync run to its end after the
        // bootstrap is gone.
        shadowOf(activityManager).setServices(List.of());
        ((WabApplication) AppHost.app()).startSynchronizationService();
        mHost.settle();
        // No screen is on top, so the finished sync opened nothing for the bootstrap that was
        // left.
        assertNull(mHost.top());
    }

    /** Each reachability check closes its connection to the server again. */
    @Test
    public void aReachabilityCheckClosesItsConnection() throws IOException {
        // Port 0 takes a free port, and the app is pointed at it while only this socket listens
        // there.
        try (ServerSocket server = new ServerSocket(0)) {
            System.setProperty("keyplan.server.port", String.valueOf(server.getLocalPort()));
            // The check can return true before accept is called, because the connection already
            // waits in the socket's backlog.
            assertTrue(Api.getInstance().isServerReachableSynchronous());
            try (Socket check = server.accept()) {
                // The five-second timeout makes a connection the app leaves open fail the test
                // instead of hanging it.
                check.setSoTimeout(5000);
                // A read of -1 is end of stream, meaning the app has closed its side.
                assertEquals(-1, check.getInputStream().read());
            }
        } finally {
            mServer.applySystemProperties();
        }
    }

    /** Api checks reachability on keyplan.server.host/port at each call (its URL is read once per run). */
    private static void pointAtAClosedPort() throws IOException {
        // Binds a free port and closes it at once, so the port recorded in the property has
        // nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("keyplan.server.port", String.valueOf(socket.getLocalPort()));
        }
    }

    private static List<String> errors(Activity login) {
        // Returns the error texts in the order company, username, password, with null for a field
        // without an error, so the lists compare by position.
        return Stream.of(R.id.companyNameTextInputLayout, R.id.usernameTextInputLayout, R.id.passwordTextInputLayout)
                .map(id -> ((TextInputLayout) login.findViewById(id)).getError())
                .map(error -> error == null ? null : error.toString())
                .collect(Collectors.toList());
    }

    private static String string(int id) {
        return AppHost.app().getString(id);
    }

    private static int count(android.net.Uri uri) {
        // Counts every row at the URI, and try-with-resources closes the cursor.
        try (Cursor cursor = AppHost.app().getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }
}
