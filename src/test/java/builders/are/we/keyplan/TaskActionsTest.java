/*
 * Tests for the object and task detail screens and the task actions, run on a tall screen
 * (h2000dp). They open screens by clicking rows through AppHost, pick actions from the toolbar
 * menu with choose, confirm dialogs with press, and then check the visible menu items, the intents
 * started and the server's StubStore rows. allowed checks permissions without any screen: it
 * inflates the task menu and lets TmTask.updateMenuItem hide items for a given user. localTask
 * builds unsynced tasks, and the count helper reads local tables through the content resolver.
 */
package builders.are.we.keyplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import builders.are.we.keyplan.Constants.INTENT_DATA;
import builders.are.we.keyplan.activity.MainActivity;
import builders.are.we.keyplan.activity.NewTaskActivity;
import builders.are.we.keyplan.activity.ObjectActivity;
import builders.are.we.keyplan.activity.TaskActivity;
import builders.are.we.keyplan.adapter.TaskDetailsExpandableListAdapter;
import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.database.WabSQLiteHelper;
import builders.are.we.keyplan.enums.EntryContext;
import builders.are.we.keyplan.enums.FilterType;
import builders.are.we.keyplan.model.TmTask;
import builders.are.we.keyplan.model.TmTaskTimeRegistration;
import builders.are.we.keyplan.model.TmTaskType;
import builders.are.we.keyplan.model.User;
import builders.are.we.keyplan.stubserver.StubStore;
import builders.are.we.keyplanbase.activity.EditTaskActivity;
import builders.are.we.keyplanbase.adapter.AbstractExpandableListAdapter.Group;
import builders.are.we.waf.form.AbstractForm;
import builders.are.we.waf.form.FormItem;

/** J8 object details, J9 task details and J10 the task actions, reached from the main screen's lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TaskActionsTest {

    /**
     * Menu item ids. Expected lists must follow the order of items in the menu resource, because
     * visible() collects ids in menu order and assertEquals compares ordered lists.
     */
    private static final int START = R.id.action_task_start, PAUSE = R.id.action_task_pause,
            COMPLETE = R.id.action_task_complete, ASSIGN = R.id.action_task_assign_to_me,
            ASSIGN_START = R.id.action_task_assign_to_me_and_start, ASSIGN_COMPLETE = R.id.action_task_assign_to_me_and_complete,
            PHOTO = R.id.action_add_photo, EDIT = R.id.action_task_edit, CANCEL = R.id.action_task_cancel,
            DELETE = R.id.action_task_delete;
    /**
     * Selection with a single placeholder, which count fills with its taskId argument.
     */
    private static final String REGISTRATIONS_OF = "TmTaskTimeRegistration.tm_task_id = ?";

    @Test
    public void objectDetailsShowTheObjectAndItsTasksWhichOpenWithTheirDetails() {
        AppHost host = AppHost.loggedIn("manager");
        ((NavigationView) host.top().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_object_overview, 0);
        host.settle();
        host.clickRow("A1 Reception");

        ObjectActivity object = host.top(ObjectActivity.class);
        assertEquals("A1 Reception", object.getSupportActionBar().getTitle());
        assertTrue(host.screenTexts().toString(), host.screenTexts().containsAll(List.of("Object", "Number", "A1", "Name", "Reception",
                "Location", "Main Park", "Details", "Open 8:00-18:00", "Object tasks", "Replace light bulb")));
        // A form row bound to a multiline item without label shows the label of the next one it is reused for.
        Group group = new Group("Task", null, null);
        Group.GroupList groups = new Group.GroupList();
        groups.add(group);
        AbstractForm<?> form = new AbstractForm<TmTask>(null) { };
        // The first item has no label and the second has one; both are multiline.
        form.add(new FormItem(object, (String) null, "Open 8:00-18:00", false, true));
        form.add(new FormItem(object, "Note", "Call first", false, true));
        TaskDetailsExpandableListAdapter adapter = new TaskDetailsExpandableListAdapter(object, null, groups);
        adapter.changeForm(group, null, form);
        ExpandableListView list = new ExpandableListView(object);
        // Child 1's view is built by reusing child 0's view as convertView, so a label hidden for
        // child 0 must be shown again for child 1.
        View row = adapter.getChildView(0, 1, false, adapter.getChildView(0, 0, false, null, list), list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.multilineLabelTextView).getVisibility());

        host.clickRow("Replace light bulb");
        TaskActivity task = host.top(TaskActivity.class);
        Intent intent = task.getIntent();
        // A task opened from the object screen keeps MY_OBJECTS as both filter types, uses the
        // LATER entry context and allows photo changes.
        assertEquals(1, intent.getIntExtra(INTENT_DATA.TASK_ID, -1));
        assertEquals(FilterType.MY_OBJECTS, intent.getSerializableExtra(INTENT_DATA.PARENT_FILTER_TYPE));
        assertEquals(FilterType.MY_OBJECTS, intent.getSerializableExtra(INTENT_DATA.FILTER_TYPE));
        assertEquals(EntryContext.LATER, intent.getSerializableExtra(INTENT_DATA.ENTRY_CONTEXT));
        assertTrue(intent.getBooleanExtra(INTENT_DATA.TASK_CURRENT_USER_ALLOWED_TO_ADD_REMOVE_PHOTO, false));
        assertTrue(host.screenTexts().toString(), host.screenTexts().containsAll(List.of("Task", "Title", "Replace light bulb",
                "The lamp in the hall is broken.", "Details", "Type", "Repair", "Department", "Technical", "Object", "A1: Reception",
                "Time spent", "0.00 hours", "Created by", "Maria Manager")));
        // For the manager an unassigned task offers the three assign actions plus photo, edit and
        // delete, but no start or complete.
        assertEquals(List.of(ASSIGN, ASSIGN_START, ASSIGN_COMPLETE, PHOTO, EDIT, DELETE), visibleActions(task));

        task.finish();
        host.settle();
        // The floating action button starts a new task with the object's id, here 3.
        host.top(ObjectActivity.class).findViewById(R.id.fab).performClick();
        host.settle();
        assertEquals(3, host.top(NewTaskActivity.class).getIntent().getIntExtra(INTENT_DATA.OBJECT_ID, 0));
    }

    @Test
    public void theTimerStartsAndPausesAndCompletingWithNotesStopsIt() {
        AppHost host = AppHost.loggedIn("worker1");
        StubStore store = AppHost.server().getStore();
        host.clickRow("Fix leaking tap");
        TaskActivity task = host.top(TaskActivity.class);
        assertTrue(host.screenTexts().containsAll(List.of("Task", "Photos", "Details", "Wim Worker")));
        // Time spent is not listed for this task before the timer is first used.
        assertFalse(host.screenTexts().contains("Time spent"));
        assertEquals(List.of(START, COMPLETE, PHOTO, CANCEL), visibleActions(task));

        choose(host, START);
        // Starting the timer creates one open registration on the server, and the menu swaps start
        // for pause.
        assertEquals(1, runningTimers(store, 2));
        assertEquals(List.of(PAUSE, COMPLETE, PHOTO, CANCEL), visibleActions(task));

        choose(host, PAUSE);
        assertEquals(0, runningTimers(store, 2));
        assertEquals(List.of(START, COMPLETE, PHOTO, CANCEL), visibleActions(task));

        choose(host, START);
        // Completing opens a dialog with a notes field; confirming it syncs the notes and a
        // completion time, closes the running timer and returns to the main list without this
        // task.
        choose(host, COMPLETE);
        ((EditText) dialog().findViewById(R.id.taskNotesTextView)).setText("New washer fitted");
        press(host, DialogInterface.BUTTON_POSITIVE);
        host.top(MainActivity.class);
        assertFalse(host.screenTexts().contains("Fix leaking tap"));
        assertEquals("New washer fitted", store.getTask(2).get("completed_notes").getAsString());
        assertFalse(store.getTask(2).get("completed_datetime").isJsonNull());
        assertEquals(0, runningTimers(store, 2));
    }

    @Test
    public void assignToMeThenCancelThenAssignAndStartAndAssignAndComplete() {
        AppHost host = AppHost.loggedIn("manager");
        StubStore store = AppHost.server().getStore();
        host.clickRow("Replace light bulb");
        choose(host, ASSIGN);
        host.top(MainActivity.class);
        // Assigning sets the employee to 1 and gives the task a deadline.
        assertEquals(1, store.getTask(1).get("rm_employee_id").getAsInt());
        assertFalse(store.getTask(1).get("deadline_datetime").isJsonNull());

        host.clickRow("Replace light bulb");
        assertEquals(List.of(START, COMPLETE, PHOTO, EDIT, CANCEL, DELETE), visibleActions(host.top(TaskActivity.class)));
        choose(host, CANCEL);
        // Cancel asks for confirmation; once confirmed, the employee is cleared on the server.
        press(host, DialogInterface.BUTTON_POSITIVE);
        assertTrue(store.getTask(1).get("rm_employee_id").isJsonNull());

        String deadline = store.getTask(5).get("deadline_datetime").getAsString();
        host.clickRow("Inspect roof after storm");
        choose(host, ASSIGN_START);
        assertEquals(1, store.getTask(5).get("rm_employee_id").getAsInt());
        // Assign-and-start leaves a deadline the task already had unchanged.
        assertEquals(deadline, store.getTask(5).get("deadline_datetime").getAsString());
        assertEquals(1, runningTimers(store, 5));

        host.clickRow("Replace light bulb");
        choose(host, ASSIGN_COMPLETE);
        press(host, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, store.getTask(1).get("rm_employee_id").getAsInt());
        assertFalse(store.getTask(1).get("completed_datetime").isJsonNull());
    }

    /** A failed assignment stops assign-and-complete; the retry saves the assignment and syncs it. */
    @Test
    public void assignAndCompleteStopsWhenTheAssignmentFails() {
        AppHost host = AppHost.loggedIn("manager");
        StubStore store = AppHost.server().getStore();
        SQLiteDatabase db = WabSQLiteHelper.getHelper(AppHost.app()).getWritableDatabase();
        // The trigger aborts any TmTask update that leaves completed_datetime null, so the
        // assignment fails while a completing update would pass.
        db.execSQL("CREATE TRIGGER fail_assignment BEFORE UPDATE ON TmTask WHEN NEW.completed_datetime IS NULL"
                + " BEGIN SELECT RAISE(ABORT, 'disk full'); END");
        host.clickRow("Replace light bulb");
        choose(host, ASSIGN_COMPLETE);
        press(host, DialogInterface.BUTTON_POSITIVE);
        // The completion never ran, as the failed assignment stopped the action.
        assertTrue(store.getTask(1).get("completed_datetime").isJsonNull());

        db.execSQL("DROP TRIGGER fail_assignment");
        // With the trigger gone, the positive button of the latest dialog saves the assignment
        // only; the task stays open.
        press(host, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, store.getTask(1).get("rm_employee_id").getAsInt());
        assertTrue(store.getTask(1).get("completed_datetime").isJsonNull());
    }

    @Test
    public void editOpensTheEditorAndAddPhotoTheImageChooser() {
        AppHost host = AppHost.loggedIn("manager");
        host.clickRow("Replace light bulb");
        TaskActivity task = host.top(TaskActivity.class);
        choose(host, EDIT);
        EditTaskActivity edit = host.top(EditTaskActivity.class);
        assertEquals(1, edit.getIntent().getIntExtra(INTENT_DATA.TASK_ID, 0));
        edit.finish();
        host.settle();

        // The device has a gallery and a camera app, and the user allowed the camera before.
        addApp("org.example.gallery", new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        addApp("org.example.camera", new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA);
        // The chooser is taken from the record here, as the user's pick (the returned image) is not part of this job.
        menu(task).performIdentifierAction(PHOTO, 0);
        ShadowActivity.IntentForResult chooser = shadowOf(task).getNextStartedActivityForResult();
        shadowOf(AppHost.app()).getNextStartedActivity();
        // The request code must be 234.
        assertEquals(234, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The camera intent is the chooser's main intent, with its output URI under the app's file
        // provider; the gallery pick is the first of the extra intents.
        Intent camera = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("builders.are.we.keyplan.fileprovider", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getAction());
    }

    @Test
    public void deleteMarksASyncedTaskForTheServerAndRemovesANewOneWithItsChildren() throws Exception {
        AppHost host = AppHost.loggedIn("manager");
        StubStore store = AppHost.server().getStore();
        localTask("Synced later");
        host.settle();
        host.clickRow("Synced later");
        // The screen is turned before the sync, so the recreated screen must follow the task to
        // its new id.
        host.rotate();
        // Pulling the screen down syncs; the screen, turned, then follows the task to its server id.
        ((SwipeRefreshLayout.OnRefreshListener) host.top(TaskActivity.class).getSupportFragmentManager().findFragmentByTag("TaskDetailsFragment")).onRefresh();
        host.settle();
        // The task pulled last on the server is the one just synced.
        int serverId = store.getTasks().get(store.getTasks().size() - 1).get("tm_task_id").getAsInt();
        assertEquals(1, store.getRows("TaskTimeRegistration").stream().filter(r -> r.get("tm_task_id").getAsInt() == serverId).count());
        choose(host, DELETE);
        // Only the main looper is idled, not settled, so the local rows are checked before the
        // next sync: task and registration are marked deleted and still present.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count(WabContentProviderInfo.CONTENT_URI_TM_TASK, "TmTask.tm_task_id = ? AND TmTask.is_deleted = 1", serverId));
        assertEquals(1, count(WabContentProviderInfo.CONTENT_URI_TM_TASK_TIME_REGISTRATION, REGISTRATIONS_OF + " AND TmTaskTimeRegistration.is_deleted = 1", serverId));
        // The sync then removes the task and its registration on the server.
        host.settle();
        assertNull(store.getTask(serverId));
        assertEquals(0, store.getRows("TaskTimeRegistration").stream().filter(r -> r.get("tm_task_id").getAsInt() == serverId).count());

        TmTask fresh = localTask("Made offline");
        host.settle();
        host.clickRow("Made offline");
        choose(host, DELETE);
        press(host, DialogInterface.BUTTON_POSITIVE);
        host.top(MainActivity.class);
        assertFalse(host.screenTexts().contains("Made offline"));
        // A task that was never synced is removed locally with its registrations and type links,
        // instead of being marked.
        assertEquals(0, count(WabContentProviderInfo.CONTENT_URI_TM_TASK, "TmTask.tm_task_id = ?", fresh.getTmTaskId()));
        assertEquals(0, count(WabContentProviderInfo.CONTENT_URI_TM_TASK_TIME_REGISTRATION, REGISTRATIONS_OF, fresh.getTmTaskId()));
        assertEquals(0, count(WabContentProviderInfo.CONTENT_URI_TM_TASK_TASK_TYPE, "TmTaskTaskType.tm_task_id = ?", fresh.getTmTaskId()));
        assertEquals(5, store.getTasks().size());
    }

    /** Who may do what, for the user and task pairs the screens above leave out. */
    @Test
    public void theActionsShowOnlyForTheUsersTheyAreMeantFor() {
        AppHost.loggedIn("manager");
        User manager = User.getById(AppHost.app(), 1), worker1 = User.getById(AppHost.app(), 2), worker2 = User.getById(AppHost.app(), 3);
        TmTask unassigned = TmTask.getById(AppHost.app(), 1), ofWorker1 = TmTask.getById(AppHost.app(), 2);
        // The manager may add photos to, edit and delete another user's task, while worker2 gets
        // no action on it.
        assertEquals(List.of(PHOTO, EDIT, DELETE), allowed(ofWorker1, manager));
        assertEquals(List.of(), allowed(ofWorker1, worker2));
        assertEquals(List.of(ASSIGN, ASSIGN_START, ASSIGN_COMPLETE), allowed(unassigned, worker1));
        ofWorker1.complete("Done");
        // Once worker1's task is completed, the only action left is adding a photo; with no user
        // at all, no action shows.
        assertEquals(List.of(PHOTO), allowed(ofWorker1, worker1));
        assertEquals(List.of(), allowed(unassigned, null));
    }

    @Test
    public void startingATimerClosesTheUsersOtherRunningTimerOnly() throws Exception {
        AppHost.loggedIn("manager");
        User worker1 = User.getById(AppHost.app(), 2), worker2 = User.getById(AppHost.app(), 3);
        TmTaskTimeRegistration.startTimerForCurrentUserByTask(worker1, TmTask.getById(AppHost.app(), 2));
        TmTaskTimeRegistration.startTimerForCurrentUserByTask(worker2, TmTask.getById(AppHost.app(), 5));
        // Starting worker1's timer on task 3 closes worker1's timer on task 2, while worker2's
        // timer on task 5 keeps running.
        TmTaskTimeRegistration.startTimerForCurrentUserByTask(worker1, TmTask.getById(AppHost.app(), 3));
        String running = REGISTRATIONS_OF + " AND TmTaskTimeRegistration.end_datetime IS NULL";
        assertEquals(0, count(WabContentProviderInfo.CONTENT_URI_TM_TASK_TIME_REGISTRATION, running, 2));
        assertEquals(1, count(WabContentProviderInfo.CONTENT_URI_TM_TASK_TIME_REGISTRATION, running, 3));
        assertEquals(1, count(WabContentProviderInfo.CONTENT_URI_TM_TASK_TIME_REGISTRATION, running, 5));
    }

    /** A task made on this device and not synced yet, with a type and a running timer of the manager. */
    private static TmTask localTask(String title) throws Exception {
        TmTask task = new TmTask();
        task.setRmDepartmentId(1);
        task.setPmObjectId(3);
        task.setTitle(title);
        task.setDetails("Made on the device");
        task.insertWithRelatedTaskTypes(AppHost.app().getContentResolver(), TmTaskType.createMany(
                AppHost.app().getContentResolver().query(WabContentProviderInfo.CONTENT_URI_TM_TASK_TYPE, null, null, null, null), true));
        // Runs the timer for user 1, the manager, so the task has a time registration to sync or
        // delete.
        TmTaskTimeRegistration.startTimerForCurrentUserByTask(User.getById(AppHost.app(), 1), task);
        return task;
    }

    private static Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Picks an item the task screen's options menu shows. */
    private static void choose(AppHost host, int itemId) {
        Menu menu = menu(host.top(TaskActivity.class));
        // Fails the test when the action is hidden, so an action the user may not take is never
        // run.
        assertTrue(menu.findItem(itemId).isVisible());
        menu.performIdentifierAction(itemId, 0);
        host.settle();
    }

    private static List<Integer> visibleActions(Activity activity) {
        return visible(menu(activity));
    }

    private static List<Integer> allowed(TmTask task, User user) {
        // A fresh popup menu gives an empty menu to inflate into, with no screen shown.
        Menu menu = new PopupMenu(AppHost.app(), new View(AppHost.app())).getMenu();
        new MenuInflater(AppHost.app()).inflate(R.menu.task_activity_actions, menu);
        for (int i = 0; i < menu.size(); i++) {
            // Each item is shown or hidden by the task for the given user, which may be null.
            task.updateMenuItem(AppHost.app(), menu.getItem(i), user);
        }
        return visible(menu);
    }

    private static List<Integer> visible(Menu menu) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                ids.add(menu.getItem(i).getItemId());
            }
        }
        return ids;
    }

    /**
     * The dialog most recently shown by any screen.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AppHost host, int button) {
        dialog().getButton(button).performClick();
        host.settle();
    }

    /**
     * Registers an app that answers the intent, so a package-manager query for it finds the app.
     */
    private static void addApp(String packageName, Intent handles) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".Main";
        shadowOf(AppHost.app().getPackageManager()).addResolveInfoForIntent(handles, app);
    }

    /**
     * Counts the server's registrations for the task that have no end time yet.
     */
    private static long runningTimers(StubStore store, int taskId) {
        return store.getRows("TaskTimeRegistration").stream()
                .filter(r -> r.get("tm_task_id").getAsInt() == taskId && r.get("end_datetime").isJsonNull()).count();
    }

    private static int count(Uri uri, String selection, int taskId) {
        // The task id is bound as text to the selection's placeholder.
        try (Cursor cursor = AppHost.app().getContentResolver().query(uri, null, selection, new String[]{String.valueOf(taskId)}, null)) {
            return cursor.getCount();
        }
    }
}
