/*
 * Drives the bulk assign and bulk complete screens through the running app with Robolectric, then
 * checks the result in the stub server's store as well as on screen. Each test logs in and opens a
 * form from the main activity. It fills the spinners and the task picker through the private
 * helpers, then taps toolbar items or dialog buttons the way a user would. Each helper that acts
 * on a screen calls mHost.settle() before the next step looks at the screens. store() reads
 * whichever server AppHost is currently running.
 */
package builders.are.we.keyplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Map;

import builders.are.we.keyplan.activity.AssignBulkTasksActivity;
import builders.are.we.keyplan.activity.CompleteBulkTasksActivity;
import builders.are.we.keyplan.activity.MainActivity;
import builders.are.we.keyplan.activity.SelectOwnUncompletedTasksActivity;
import builders.are.we.keyplan.activity.SelectTasksActivity;
import builders.are.we.keyplan.database.WabSQLiteHelper;
import builders.are.we.keyplan.stubserver.StubStore;
import builders.are.we.keyplanbase.service.MyFirebaseMessagingService;

/** J16 to J18: bulk assign from My tasks' "To assign" group, bulk complete from its menu. */
@RunWith(RobolectricTestRunner.class)
public class BulkTasksTest {

    /**
     * Set at the start of each test, either by AppHost.loggedIn or by building, launching and
     * logging in by hand; every helper reaches the app through it.
     */
    private AppHost mHost;

    @Test
    public void bulkAssignGivesThePickedTasksToTheEmployee() {
        mHost = AppHost.loggedIn("manager");
        assign("Main Park", "Technical", "Wim Worker", false, "Replace light bulb");

        JsonObject task = store().getTask(1);
        assertEquals(2, task.get("rm_employee_id").getAsInt());
        // Without a deadline of its own the task takes the picker's, an hour from now.
        assertMinutesFromNow(60, task);
    }

    @Test
    public void onlyTheOverrideSwitchReplacesADeadlineAndHaste() {
        // The store is edited before the app is launched, so the far-off task 1 deadline is in
        // place when the app first meets the server; for that reason this test starts the server
        // and logs in by hand instead of calling AppHost.loggedIn.
        AppHost.startServer().getStore().updateTask(1, Map.of("deadline_datetime", "2030-01-01T10:00:00+00:00"));
        mHost = new AppHost();
        mHost.launch();
        mHost.logIn("demo", "manager", "secret");
        // Read before the assign so the check afterwards proves the deadline was left exactly as
        // the server had it.
        String deadline5 = store().getTask(5).get("deadline_datetime").getAsString();

        assign("North Park", "Housekeeping", "Carla de Cleaner", false, "Inspect roof after storm");
        // assign taps the haste switch too, yet without the override task 5 keeps both its
        // deadline and its haste flag of false.
        JsonObject kept = store().getTask(5);
        assertEquals(3, kept.get("rm_employee_id").getAsInt());
        assertEquals(deadline5, kept.get("deadline_datetime").getAsString());
        assertFalse(kept.get("is_haste").getAsBoolean());

        // With the override on, task 1's far-off deadline gives way to the picker's hour-ahead
        // one, and its haste flag is set.
        assign("Main Park", "Technical", "Wim Worker", true, "Replace light bulb");
        JsonObject overridden = store().getTask(1);
        assertMinutesFromNow(60, overridden);
        assertTrue(overridden.get("is_haste").getAsBoolean());
    }

    @Test
    public void bulkAssignNeedsTasksAndADepartmentAndConfirmsDroppingAPick() {
        mHost = AppHost.loggedIn("manager");
        AssignBulkTasksActivity assign = openAssign();
        // Tapping assign with nothing picked must leave the form open and show the required-field
        // error.
        clickMenu(assign, R.id.action_assign_tasks);
        assertTrue(mHost.screenTexts().contains(assign.getString(R.string.error_field_required)));
        choose(assign, R.id.departmentSpinner, "Technical");
        pickTasks(assign, SelectTasksActivity.class, "Replace light bulb");
        // Closing with a pick made asks first; the negative answer keeps the form open, which the
        // top check below confirms.
        clickMenu(assign, android.R.id.home);
        answer(R.string.task_details_close_edit, DialogInterface.BUTTON_NEGATIVE);
        mHost.top(AssignBulkTasksActivity.class);

        // Meanwhile others assign every open task: a push starts the sync and no department is left.
        store().updateTask(1, Map.of("rm_employee_id", 2));
        store().updateTask(5, Map.of("rm_employee_id", 3));
        AppHost.app().startService(new Intent(AppHost.app(), MyFirebaseMessagingService.class).putExtra("action", "sync"));
        mHost.settle();
        // After the sync, tapping the tasks row brings up the selected-department message, which
        // answer checks is shown before pressing its positive button.
        assign.findViewById(R.id.tasksTableRow).performClick();
        mHost.settle();
        answer(R.string.assign_bulk_tasks_selected_department, DialogInterface.BUTTON_POSITIVE);
        // The pick went with its department, so the X closes at once.
        clickMenu(assign, android.R.id.home);
        mHost.top(MainActivity.class);
    }

    /** With no location to choose, the tasks row still opens the picker for the chosen department. */
    @Test
    public void theTaskPickerOpensWithoutALocation() {
        mHost = AppHost.loggedIn("manager");
        // Deletes every local location row, since a null where clause matches all of them, before
        // the form opens.
        WabSQLiteHelper.getHelper(AppHost.app()).getWritableDatabase().delete("PmLocation", null, null);
        AssignBulkTasksActivity assign = openAssign();
        choose(assign, R.id.departmentSpinner, "Technical");
        assign.findViewById(R.id.tasksTableRow).performClick();
        mHost.settle();
        mHost.top(SelectTasksActivity.class);
    }

    @Test
    public void bulkCompleteCompletesThePickedOwnTasksWithTheNotes() {
        mHost = AppHost.loggedIn("worker1");
        CompleteBulkTasksActivity complete = openComplete();
        pickTasks(complete, SelectOwnUncompletedTasksActivity.class, "Fix leaking tap", "Check smoke detector");
        ((EditText) complete.findViewById(R.id.completeNotesEditText)).setText("All done");
        clickMenu(complete, R.id.action_do_complete_tasks);

        mHost.top(MainActivity.class);
        // Ids 2 and 3 are the two picked tasks; each must carry a completion time and the typed
        // notes on the server.
        for (int id : new int[]{2, 3}) {
            JsonObject task = store().getTask(id);
            assertFalse(task.get("completed_datetime").isJsonNull());
            assertEquals("All done", task.get("completed_notes").getAsString());
        }
    }

    @Test
    public void bulkCompleteNeedsTasksAndConfirmsDroppingAPick() {
        mHost = AppHost.loggedIn("worker1");
        CompleteBulkTasksActivity complete = openComplete();
        clickMenu(complete, R.id.action_do_complete_tasks);
        assertTrue(mHost.screenTexts().contains(complete.getString(R.string.error_field_required)));

        pickTasks(complete, SelectOwnUncompletedTasksActivity.class, "Fix leaking tap");
        clickMenu(complete, android.R.id.home);
        // The positive answer discards the pick and closes the form, so the task stays uncompleted
        // on the server.
        answer(R.string.task_details_close_edit, DialogInterface.BUTTON_POSITIVE);
        mHost.top(MainActivity.class);
        assertTrue(store().getTask(2).get("completed_datetime").isJsonNull());
    }

    private AssignBulkTasksActivity openAssign() {
        // Needs the main screen on top and taps its row that carries the assign-tasks label.
        mHost.clickRow(mHost.top(MainActivity.class).getString(R.string.lists_assign_tasks));
        return mHost.top(AssignBulkTasksActivity.class);
    }

    private CompleteBulkTasksActivity openComplete() {
        // Goes through clickMenu, so the complete item must be visible on the main toolbar.
        clickMenu(mHost.top(MainActivity.class), R.id.action_complete_bulk_tasks);
        return mHost.top(CompleteBulkTasksActivity.class);
    }

    /** Bulk assign from My tasks with the haste switch on, the override switch as given. */
    private void assign(String location, String department, String employee, boolean override, String... titles) {
        AssignBulkTasksActivity assign = openAssign();
        choose(assign, R.id.locationSpinner, location);
        choose(assign, R.id.departmentSpinner, department);
        choose(assign, R.id.employeeSpinner, employee);
        pickTasks(assign, SelectTasksActivity.class, titles);
        // A single tap toggles the haste switch, so this helper relies on it starting off.
        assign.findViewById(R.id.isHasteSwitch).performClick();
        if (override) {
            assign.findViewById(R.id.overrideHasteAndDeadlineSwitch).performClick();
        }
        // After saving, the form must have closed back to the main screen.
        clickMenu(assign, R.id.action_assign_tasks);
        mHost.top(MainActivity.class);
    }

    /** Opens the picker from the tasks row, checks the rows with the given titles and saves. */
    private void pickTasks(Activity screen, Class<? extends Activity> picker, String... titles) {
        screen.findViewById(R.id.tasksTableRow).performClick();
        mHost.settle();
        Activity select = mHost.top(picker);
        for (String title : titles) {
            mHost.clickRow(title);
        }
        // Saving returns to the calling screen, whose tasks summary must then name every picked
        // title.
        clickMenu(select, R.id.action_save);
        for (String title : titles) {
            assertTrue(((TextView) screen.findViewById(R.id.tasksTextView)).getText().toString().contains(title));
        }
    }

    /**
     * Renders each spinner row through the adapter and selects the first one whose view tree holds
     * the exact text, so it works whatever type the spinner items are.
     */
    private void choose(Activity screen, int spinnerId, String text) {
        Spinner spinner = screen.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (holds(spinner.getAdapter().getView(i, null, spinner), text)) {
                spinner.setSelection(i);
                mHost.settle();
                return;
            }
        }
        // Fails the test when no row matches, naming the missing text.
        throw new AssertionError(text + " is not offered");
    }

    /**
     * Depth-first over the view tree: a TextView matches on exact, case-sensitive text, a
     * ViewGroup matches if any child does, and any other view never matches.
     */
    private static boolean holds(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        // The instanceof check in the loop condition makes the loop run zero times for a leaf
        // view, so the cast never fails.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Taps a shown toolbar menu item, or the X (home) when asked for android.R.id.home. */
    private void clickMenu(Activity screen, int itemId) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // The navigation (X) button has no menu id, so it is found as the toolbar child whose
        // content description equals the toolbar's navigation description.
        if (itemId == android.R.id.home) {
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View child = toolbar.getChildAt(i);
                // Children without a description are skipped rather than throwing on equals.
                if (child.getContentDescription() != null
                        && child.getContentDescription().equals(toolbar.getNavigationContentDescription())) {
                    child.performClick();
                }
            }
        } else {
            Menu menu = toolbar.getMenu();
            // A hidden item fails here rather than being triggered behind the user's back.
            assertTrue(menu.findItem(itemId).isVisible());
            menu.performIdentifierAction(itemId, 0);
        }
        mHost.settle();
    }

    /** Presses a button of the dialog that shows the given message. */
    private void answer(int message, int button) {
        // Checks that the expected message is on screen before pressing, so a different dialog
        // fails instead of being answered.
        assertTrue(mHost.screenTexts().contains(AppHost.app().getString(message)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        mHost.settle();
    }

    private static void assertMinutesFromNow(int minutes, JsonObject task) {
        Instant deadline = OffsetDateTime.parse(task.get("deadline_datetime").getAsString()).toInstant();
        // Instant.until counts whole minutes and truncates: a deadline 59 min 59 s ahead gives 59.
        long until = Instant.now().until(deadline, ChronoUnit.MINUTES);
        assertTrue("deadline in " + until + " min", until > minutes - 10 && until <= minutes);
    }

    /**
     * Reads the store of the server AppHost currently runs, so it follows a server that the test
     * itself started.
     */
    private static StubStore store() {
        return AppHost.server().getStore();
    }
}
