/*
 * Tests that run synchronization end to end, with a named user logged in through AppHost and a
 * server whose StubStore the tests read and change directly. Each test causes a sync in some way:
 * a direct start, a push message, the offline notification's action, or two minutes of passed
 * time. It then calls host.settle() and checks the server rows, the local content-provider tables,
 * notifications, dialogs and the screen on top. The helpers at the end count local rows by table
 * URI, filter server rows by field, capture local broadcasts and pass intents to the messaging
 * service.
 */
package builders.are.we.keyplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import builders.are.we.keyplan.activity.MainActivity;
import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.model.Setting;
import builders.are.we.keyplan.model.TmPhoto;
import builders.are.we.keyplan.model.TmTask;
import builders.are.we.keyplan.model.TmTaskType;
import builders.are.we.keyplan.model.User;
import builders.are.we.keyplan.service.SynchronizationService;
import builders.are.we.keyplan.stubserver.StubStore;
import builders.are.we.keyplanbase.activity.LoginActivity;
import builders.are.we.keyplanbase.service.MyFirebaseMessagingService;

/** B1, B2, B3 and J-S: synchronization, push messages, the offline notification and the reactions of every screen. */
@RunWith(RobolectricTestRunner.class)
public class SynchronizationTest {

    /**
     * Action of the local broadcast the push-message test counts: one arrives for a sync that
     * brings changes, and none for a later sync with nothing new.
     */
    private static final String NEW_VERSION = "builders.are.we.keyplan.new.database.version.BROADCAST";

    /**
     * A device runs the retry a failed sync posts; Robolectric drops the main looper's queue after
     * each test instead, which would leave the screens' static one-retry-pending guard set.
     */
    @Test
    public void localChangesReachTheServerAndComeBackWithServerIdsInTheTaskAndItsChildren() throws Exception {
        AppHost host = AppHost.loggedIn("manager");
        WabApplication app = (WabApplication) AppHost.app();
        ContentResolver resolver = app.getContentResolver();
        User me = app.getMe();
        StubStore server = AppHost.server().getStore();

        // The new task gets a local id; the checks at the end treat any id below zero as local and
        // expect none to remain.
        TmTask task = new TmTask();
        task.setNewId();
        task.setRmDepartmentId(1);
        task.setPmObjectId(1);
        task.setTitle("Paint the fence");
        task.setDetails("");
        task.setCreatedUserId(me.getId());
        // Only task type 4 is queried and linked, so the server's link row for the new id must
        // carry type 4.
        task.insertWithRelatedTaskTypes(resolver, TmTaskType.createMany(
                resolver.query(WabContentProviderInfo.CONTENT_URI_TM_TASK_TYPE, null, "TmTaskType._id = 4", null, null)));
        // The running timer gives the task a time registration that must reach the server under
        // the new id and with this user's id.
        task.startTimer(me);
        // The photo is stored while the task id is still local, so its upload must follow the id
        // change; afterwards the local file is gone.
        File file = localPhoto(task.getTmTaskId());
        // One completion and one deletion of synced tasks go in the same push: task 1 must carry
        // the notes on the server and task 5 must be gone on both sides.
        TmTask.getById(app, 1).complete("Done");
        TmTask.getById(app, 5).delete();
        // The pull brings the children back from the server anyway: count those the push step leaves on the local id.
        List<Integer> leftOnLocalId = new ArrayList<>();
        // Only the first change notification is recorded, so the later pull that rewrites the
        // children cannot hide rows the push step left behind.
        resolver.registerContentObserver(uri("TmTaskTaskType"), true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                if (leftOnLocalId.isEmpty()) {
                    leftOnLocalId.add(count("TmTaskTaskType", "TmTaskTaskType.tm_task_id < 0") + count("TmTaskTimeRegistration", "TmTaskTimeRegistration.tm_task_id < 0"));
                }
            }
        });
        // The extra of this broadcast maps each local task id to its server id; the assertion
        // below looks up the new task's local id in it.
        List<Intent> added = record("builders.are.we.keyplan.task.added.to.server.BROADCAST");
        app.startSynchronizationService();
        host.settle();

        // The server id is found by the title, as the local id is never sent back.
        int id = rowsOf("Task", "title", "Paint the fence").get(0).get("tm_task_id").getAsInt();
        assertEquals(id, ((Map<?, ?>) added.get(0).getSerializableExtra("builders.are.we.keyplan.tasks.added.EXTRA")).get(task.getTmTaskId()));
        assertEquals(List.of(0), leftOnLocalId);
        assertEquals(4, rowsOf("TaskTaskType", "tm_task_id", id).get(0).get("tm_task_type_id").getAsInt());
        assertEquals(me.getId(), rowsOf("TaskTimeRegistration", "tm_task_id", id).get(0).get("user_id").getAsInt());
        assertEquals(1, rowsOf("Photo", "tm_task_id", id).size());
        assertEquals("Done", server.getTask(1).get("completed_notes").getAsString());
        assertNull(server.getTask(5));
        // For each table there must be exactly one row on the new id, and none left with a local
        // id or a new or modified flag.
        for (String table : new String[]{"TmTask", "TmTaskTaskType", "TmTaskTimeRegistration"}) {
            assertEquals(table, 1, count(table, table + ".tm_task_id = " + id));
            assertEquals(table, 0, count(table, String.format("%1$s._id < 0 OR %1$s.is_new = 1 OR %1$s.is_modified = 1", table)));
        }
        assertEquals(1, count("TmPhoto", "TmPhoto.tm_task_id = " + id + " AND TmPhoto._id > 0"));
        assertFalse(file.exists());
        assertEquals(0, count("TmTask", "TmTask._id = 5"));
    }

    @Test
    public void serverChangesArriveWithTheSyncAPushMessageStarts() {
        AppHost host = AppHost.loggedIn("worker1");
        StubStore server = AppHost.server().getStore();
        List<Intent> broadcasts = record(NEW_VERSION);

        // An update, an insert and a delete on the server, all to be pulled by the one sync the
        // push message starts.
        server.updateTask(2, Map.of("title", "Fix the leaking tap now"));
        int added = server.addTask(Map.of("rm_department_id", 1, "pm_bungalow_id", 2, "title", "Oil the door"));
        server.deleteTask(3);
        deliver(host, "action", "sync");

        assertEquals("Fix the leaking tap now", TmTask.getById(AppHost.app(), 2).getTitle());
        assertEquals("Oil the door", TmTask.getById(AppHost.app(), added).getTitle());
        assertEquals(0, count("TmTask", "TmTask._id = 3"));
        // Deleting task 3 on the server also removes its local task-type links.
        assertEquals(0, count("TmTaskTaskType", "TmTaskTaskType.tm_task_id = 3"));
        assertEquals(1, broadcasts.size());

        // A second sync without server changes must not send the broadcast again.
        deliver(host, "action", "sync");
        assertEquals(1, broadcasts.size());
    }

    @Test
    public void withoutNetworkTheOfflineNotificationRetriesAndAFailedSyncIsRetriedAfterTwoMinutes() throws Exception {
        AppHost host = AppHost.loggedIn("manager");
        WabApplication app = (WabApplication) AppHost.app();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be restored once the offline part is done.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.startSynchronizationService(true);
        host.settle();

        // The notification with id 2 must carry the offline-mode title.
        Notification offline = notification(2);
        assertEquals(app.getString(builders.are.we.waf.R.string.notification_offline_mode_title), offline.extras.getString(Notification.EXTRA_TITLE));
        // Sending the first action's pending intent must start SynchronizationService again; that
        // sync still runs without network.
        offline.actions[0].actionIntent.send();
        assertEquals(SynchronizationService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        host.settle();

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // A task added on the server now shows whether the retried sync really ran.
        int added = AppHost.server().getStore().addTask(Map.of("rm_department_id", 1, "pm_bungalow_id", 2, "title", "Oil the door"));
        // After two minutes the retried sync has network, so the offline notification is gone and
        // the new task has been pulled.
        host.passTime(Duration.ofMinutes(2));
        assertNull(notification(2));
        assertNotNull(TmTask.getById(app, added));
    }

    @Test
    public void aRevokedTokenShowsTheSessionExpiredDialogThenResetsAndReturnsToLogin() {
        AppHost host = AppHost.loggedIn("worker1");
        AppHost.server().getStore().revokeAllTokens();
        ((WabApplication) AppHost.app()).startSynchronizationService();
        host.settle();

        // The session-expired message shows as a dialog; its positive button logs out.
        assertTrue(host.screenTexts().contains(AppHost.app().getString(builders.are.we.waf.R.string.core_session_expired_message)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        host.top(LoginActivity.class);
        // After the reset the token is empty, the user id is -1, no tasks remain and the login
        // screen is on top.
        assertEquals("", Preferences.getApiToken(AppHost.app()));
        assertEquals(-1, Preferences.getUserId(AppHost.app()));
        assertEquals(0, count("TmTask", null));
    }

    /** With only a new photo to send, the upload is what meets the revoked token. */
    @Test
    public void aRevokedTokenMetByAPhotoUploadAlsoEndsTheSession() throws Exception {
        AppHost host = AppHost.loggedIn("worker1");
        localPhoto(2);
        AppHost.server().getStore().revokeAllTokens();
        ((WabApplication) AppHost.app()).startSynchronizationService();
        host.settle();
        assertTrue(host.screenTexts().contains(AppHost.app().getString(builders.are.we.waf.R.string.core_session_expired_message)));
    }

    @Test
    public void aChangedServerTimeZoneResetsTheDataAndReturnsToBootstrap() {
        AppHost host = AppHost.loggedIn("worker2");
        // The location filter (setting 2) lives only on the device, so only a reset drops it.
        Setting filter = new Setting();
        filter.setSettingId(2);
        filter.setSetting("1");
        AppHost.app().getContentResolver().insert(WabContentProviderInfo.CONTENT_URI_SETTING, filter.getContentValues());
        // The server now reports a time zone other than the device's; the sync must notice the
        // change and ask for a reset.
        AppHost.server().getStore().setTimezone("demo", "Europe/Amsterdam");
        ((WabApplication) AppHost.app()).startSynchronizationService();
        host.settle();

        assertTrue(host.screenTexts().contains(AppHost.app().getString(builders.are.we.waf.R.string.core_server_timezone_changed)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        host.top(MainActivity.class);
        assertEquals("Europe/Amsterdam", Preferences.getCompanyTimeZone(AppHost.app()));
        assertEquals(0, count("Setting", "Setting._id = 2"));
        // After the reset and a new bootstrap, the device has exactly as many tasks as the server.
        assertEquals(AppHost.server().getStore().getTasks().size(), count("TmTask", null));
    }

    @Test
    public void aPushNotificationOpensTheMainScreenAndANewTokenIsSentByTheNextBootstrap() throws Exception {
        AppHost host = AppHost.loggedIn("worker2");
        // A message with a notification body must show notification 0 with that text, and tapping
        // it must open the main screen.
        deliver(host, "gcm.notification.body", "A new task for you");
        Notification shown = notification(0);
        assertEquals("A new task for you", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // A new token is stored but marked as not sent; the server has no token for worker2 (user
        // 3) until host.launch() runs the bootstrap.
        deliver(host, "token", "token-of-this-device");
        assertEquals("token-of-this-device", Preferences.getFcmToken(AppHost.app()));
        assertFalse(Preferences.getIsFcmTokenSentToServer(AppHost.app()));
        assertNull(AppHost.server().getStore().getFcmToken(3));
        host.launch();
        assertEquals("token-of-this-device", AppHost.server().getStore().getFcmToken(3));
        assertTrue(Preferences.getIsFcmTokenSentToServer(AppHost.app()));
    }

    /** A photo taken on the device for the task and not uploaded yet; returns its file. */
    private static File localPhoto(int taskId) throws Exception {
        // The file goes to the app's private photos directory under the fixed name 1.jpg; three
        // bytes are enough, as its content is never read here.
        File file = new File(AppHost.app().getDir("photos", Context.MODE_PRIVATE), "1.jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        TmPhoto photo = new TmPhoto();
        photo.setTmTaskId(taskId);
        photo.setUrl(file.getPath());
        photo.insert();
        return file;
    }

    private static Notification notification(int id) {
        // Returns null when no notification with that id is showing, which the offline test relies
        // on.
        return shadowOf(AppHost.app().getSystemService(NotificationManager.class)).getNotification(id);
    }

    /** Hands a message or token to the app as the push service does (see the messaging stand-in). */
    private static void deliver(AppHost host, String key, String value) {
        // An explicit intent with a single extra, started as a service and then settled, so its
        // work has run when this returns.
        Intent message = new Intent(AppHost.app(), MyFirebaseMessagingService.class).putExtra(key, value);
        AppHost.app().startService(message);
        host.settle();
    }

    /**
     * The list fills as broadcasts arrive, so callers register before they cause the broadcast.
     */
    private static List<Intent> record(String action) {
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(AppHost.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }

    /**
     * Compares values as strings, so the number 5 matches a field whose text is "5"; rows with a
     * JSON null in the field are skipped.
     */
    private static List<JsonObject> rowsOf(String type, String field, Object value) {
        return AppHost.server().getStore().getRows(type).stream()
                .filter(row -> !row.get(field).isJsonNull() && row.get(field).getAsString().equals(String.valueOf(value)))
                .collect(Collectors.toList());
    }

    private static Uri uri(String table) {
        return Uri.parse("content://" + WabApplication.getContentProviderAuthority() + "/" + table);
    }

    /**
     * A null where clause counts every row of the table.
     */
    private static int count(String table, String where) {
        try (Cursor cursor = AppHost.app().getContentResolver().query(uri(table), null, where, null, null)) {
            return cursor.getCount();
        }
    }
}
