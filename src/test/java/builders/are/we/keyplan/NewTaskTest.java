/*
 * Exercises the new task and edit task forms of the app under Robolectric. It fills them through
 * the task-type, object and employee pickers, saves, and then checks both the stub server's store
 * and the app's content provider. setUp logs in as a manager before each test, so every test
 * starts from the main screen. The helpers find views by id, drive spinners and picker lists, and
 * settle after each action. serverLinks reads task-to-type links from the server and local reads
 * one integer column from the local database; comparing the two shows whether local rows carry the
 * server's ids.
 */
package builders.are.we.keyplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import builders.are.we.keyplan.activity.MainActivity;
import builders.are.we.keyplan.activity.NewTaskActivity;
import builders.are.we.keyplan.activity.SelectEmployeeUserActivity;
import builders.are.we.keyplan.activity.SelectObjectActivity;
import builders.are.we.keyplan.activity.SelectTaskTypesActivity;
import builders.are.we.keyplan.activity.TaskActivity;
import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplanbase.activity.EditTaskActivity;

/** J11 to J15: create and edit tasks with the task-type, object and employee pickers. */
@RunWith(RobolectricTestRunner.class)
public class NewTaskTest {

    private AppHost mHost;

    @Before
    public void setUp() {
        mHost = AppHost.loggedIn("manager");
    }

    @Test
    public void newTaskWithTwoTypesAndAnObjectReachesTheServerWithServerIds() {
        NewTaskActivity form = fab();
        click(form, R.id.taskTypesTableRow);
        SelectTaskTypesActivity types = mHost.top(SelectTaskTypesActivity.class);
        // Two type rows are clicked and saved; the form then shows them as Repair, Painting.
        clickRow(types, "Repair");
        clickRow(types, "Painting");
        menu(types, R.id.action_save);
        click(form, R.id.taskObjectTableRow);
        // Clicking an object row needs no save step; the form then shows the object and its
        // location.
        clickRow(mHost.top(SelectObjectActivity.class), "201 Chalet Pine");
        assertTrue(mHost.screenTexts().containsAll(List.of("Repair, Painting", "Chalet Pine", "North Park")));
        type(form, "Paint the door", "Green");
        menu(form, R.id.action_save_task);

        mHost.top(MainActivity.class);
        // The new task is found on the server by title, since its id is given there.
        JsonObject task = AppHost.server().getStore().getTasks().stream()
                .filter(t -> t.get("title").getAsString().equals("Paint the door")).findFirst().orElseThrow();
        assertEquals(4, task.get("pm_bungalow_id").getAsInt());
        assertEquals(1, task.get("created_user_id").getAsInt());
        int id = task.get("tm_task_id").getAsInt();
        // Both chosen types must be linked to the task on the server.
        assertEquals(Set.of(1, 4), serverLinks(id, "tm_task_type_id"));
        // The local task row must hold the server's task id and its type links the server's link
        // ids, so the local copy uses the server's ids.
        assertEquals(List.of(id), local(WabContentProviderInfo.CONTENT_URI_TM_TASK, "tm_task_id", "TmTask.title = 'Paint the door'"));
        assertEquals(serverLinks(id, "tm_task_task_type_id"), new TreeSet<>(local(WabContentProviderInfo.CONTENT_URI_TM_TASK_TASK_TYPE,
                "tm_task_task_type_id", "TmTaskTaskType.tm_task_id = " + id)));
    }

    @Test
    public void editReplacesATypeLinkOnTheServer() {
        mHost.top(MainActivity.class);
        // The task row opens the task screen, whose edit item leads to the form.
        mHost.clickRow("Replace light bulb");
        menu(mHost.top(TaskActivity.class), R.id.action_task_edit);
        EditTaskActivity form = mHost.top(EditTaskActivity.class);
        assertTrue(mHost.screenTexts().containsAll(List.of("Repair", "Reception")));
        click(form, R.id.taskTypesTableRow);
        SelectTaskTypesActivity types = mHost.top(SelectTaskTypesActivity.class);
        // Clicking the already linked Repair and then Inspection must leave exactly one type link
        // on the server.
        clickRow(types, "Repair");
        clickRow(types, "Inspection");
        menu(types, R.id.action_save);
        // A null details argument leaves the details field as it was loaded.
        type(form, "Replace all bulbs", null);
        menu(form, R.id.action_save_task);

        // Saving an edit returns to the task screen, not the main one.
        mHost.top(TaskActivity.class);
        assertEquals("Replace all bulbs", AppHost.server().getStore().getTask(1).get("title").getAsString());
        assertEquals(Set.of(3), serverLinks(1, "tm_task_type_id"));
    }

    @Test
    public void objectPickerNarrowsBySearchLocationAndGroupAndResetClears() {
        NewTaskActivity form = fab();
        click(form, R.id.taskObjectTableRow);
        SelectObjectActivity picker = mHost.top(SelectObjectActivity.class);
        // Rows are ordered by object name rather than number: 202 Chalet Elm comes before 102
        // Chalet Oak.
        assertEquals(List.of("101 Chalet Birch", "202 Chalet Elm", "102 Chalet Oak", "201 Chalet Pine", "A1 Reception"), rows(picker));
        search(picker, "chalet");
        assertEquals(List.of("101 Chalet Birch", "202 Chalet Elm", "102 Chalet Oak", "201 Chalet Pine"), rows(picker));
        // The filter button is pressed before the location and group spinners are used.
        searchButton(picker, 2).performClick();
        select(picker, R.id.locationSpinner, "North Park");
        assertEquals(List.of("202 Chalet Elm", "201 Chalet Pine"), rows(picker));
        // Clearing the search leaves only the spinners narrowing the list.
        search(picker, "");
        select(picker, R.id.locationSpinner, "Main Park");
        select(picker, R.id.groupSpinner, "Facilities");
        assertEquals(List.of("A1 Reception"), rows(picker));
        clickRow(picker, "A1 Reception");
        assertTrue(mHost.screenTexts().containsAll(List.of("Reception", "Main Park")));

        click(form, R.id.taskObjectTableRow);
        // The last button, reset, clears the chosen object, so Reception no longer shows.
        searchButton(mHost.top(SelectObjectActivity.class), 1).performClick();
        mHost.settle();
        assertFalse(mHost.screenTexts().contains("Reception"));
    }

    @Test
    public void saveRefusesMissingFieldsAndBadDeadlinesAndClosingWithChangesAsksFirst() {
        // Closing an untouched form needs no answer to a dialog, since the next fab() finds the
        // main screen on top and opens a fresh form.
        shadowOf(fab()).clickMenuItem(android.R.id.home);
        mHost.settle();
        NewTaskActivity form = fab();
        select(form, R.id.departmentSpinner, "Technical");
        click(form, R.id.employeeTableRow);
        SelectEmployeeUserActivity employees = mHost.top(SelectEmployeeUserActivity.class);
        // The picker offers two employees here, and the lowercase search wim still matches Wim
        // Worker.
        assertEquals(List.of("Maria Manager", "Wim Worker"), rows(employees));
        search(employees, "wim");
        assertEquals(List.of("Wim Worker"), rows(employees));
        clickRow(employees, "Wim Worker");
        assertTrue(mHost.screenTexts().contains("Wim Worker"));

        String required = AppHost.app().getString(R.string.error_field_required);
        // Saving with object, title, details and deadline unset puts the required error on each of
        // the four fields.
        menu(form, R.id.action_save_task);
        assertEquals(required, text(form, R.id.objectErrorTextView));
        assertEquals(required, ((TextInputLayout) form.findViewById(R.id.titleEditTextInputLayout)).getError());
        assertEquals(required, ((TextInputLayout) form.findViewById(R.id.detailsEditTextInputLayout)).getError());
        assertEquals(required, text(form, R.id.deadlineErrorTextView));

        // Turning the deadline on and tapping its text opens a date dialog and then a time dialog.
        click(form, R.id.deadlineCheckbox);
        click(form, R.id.deadlineTextView);
        // The date is set to today in UTC and the time to 00:00, the start of today, so saving
        // must report that the deadline should be in the future.
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mHost.settle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(0, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        menu(form, R.id.action_save_task);
        assertEquals(AppHost.app().getString(R.string.task_details_deadline_should_be_in_the_future_error),
                text(form, R.id.deadlineErrorTextView));

        // With changes made, closing asks first, and the positive answer discards the form.
        shadowOf(form).clickMenuItem(android.R.id.home);
        assertTrue(mHost.screenTexts().contains(AppHost.app().getString(R.string.task_details_close_edit)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mHost.settle();
        mHost.top(MainActivity.class);
        // The server still has five tasks, so the discarded form sent nothing.
        assertEquals(5, AppHost.server().getStore().getTasks().size());
    }

    private NewTaskActivity fab() {
        mHost.top(MainActivity.class).findViewById(R.id.fab).performClick();
        mHost.settle();
        return mHost.top(NewTaskActivity.class);
    }

    private void click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        mHost.settle();
    }

    private void menu(Activity activity, int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Asserts that the item is visible before triggering it, so a hidden item fails the test.
        assertTrue(toolbar.getMenu().findItem(itemId).isVisible());
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        mHost.settle();
    }

    private static void type(Activity form, String title, String details) {
        ((EditText) form.findViewById(R.id.titleEditText)).setText(title);
        if (details != null) {
            ((EditText) form.findViewById(R.id.detailsEditText)).setText(details);
        }
    }

    private static SearchView searchView(Activity picker) {
        return (SearchView) ((Toolbar) picker.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
    }

    private void search(Activity picker, String query) {
        searchView(picker).setQuery(query, false);
        mHost.settle();
    }

    /** The pickers add their buttons at the end of the search field's row: filter, then reset. */
    private static View searchButton(Activity picker, int fromEnd) {
        // The search field's row is the SearchView's first child; fromEnd 1 gives its last child,
        // the reset button, and 2 the one before it, the filter button.
        ViewGroup row = (ViewGroup) searchView(picker).getChildAt(0);
        return row.getChildAt(row.getChildCount() - fromEnd);
    }

    private void select(Activity activity, int spinnerId, String name) {
        Spinner spinner = activity.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Spinner items are cursors positioned at each row; the name column is compared
            // exactly, and getColumnIndexOrThrow fails if the column is absent.
            Cursor row = (Cursor) spinner.getItemAtPosition(i);
            if (name.equals(row.getString(row.getColumnIndexOrThrow("name")))) {
                spinner.setSelection(i);
                mHost.settle();
                return;
            }
        }
        throw new AssertionError(name + " is not offered");
    }

    /** The main text of each row of a picker's list. */
    private static List<String> rows(Activity picker) {
        ListView list = picker.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built fresh by the adapter and its content text read, so the list
            // need not be laid out.
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.content)).getText().toString());
        }
        return rows;
    }

    private void clickRow(Activity picker, String name) {
        ListView list = picker.findViewById(R.id.listView);
        // The index comes from rows(), so the name must match a row's content text exactly.
        int i = rows(picker).indexOf(name);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        mHost.settle();
    }

    private static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /**
     * Collects one field of every server TaskTaskType row of the task into a sorted set, so
     * comparisons ignore order and duplicates.
     */
    private static Set<Integer> serverLinks(int taskId, String field) {
        Set<Integer> values = new TreeSet<>();
        for (JsonObject link : AppHost.server().getStore().getRows("TaskTaskType")) {
            if (link.get("tm_task_id").getAsInt() == taskId) {
                values.add(link.get(field).getAsInt());
            }
        }
        return values;
    }

    /**
     * Queries one column through the content provider with a raw where clause and returns its
     * values as integers in cursor order; try-with-resources closes the cursor.
     */
    private static List<Integer> local(android.net.Uri uri, String column, String where) {
        List<Integer> values = new ArrayList<>();
        try (Cursor cursor = AppHost.app().getContentResolver().query(uri, new String[]{column}, where, null, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getInt(0));
            }
        }
        return values;
    }
}
