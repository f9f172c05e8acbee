/*
 * Checks the main screen of the app under Robolectric. It covers which groups and rows the
 * expandable list shows a worker or a manager, and how filters, search and the location filter
 * narrow them. It also covers where row clicks and the floating button lead, and that logging out
 * ends the session. Most tests log in through AppHost and compare lists(), a string built from the
 * list adapter, with an expected group-to-rows map. Some first start a server and add tasks to its
 * store, then log in with logIn so the app sees those tasks. The helpers act on the MainActivity
 * on top and settle after each step.
 */
package builders.are.we.keyplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import builders.are.we.keyplan.activity.AssignBulkTasksActivity;
import builders.are.we.keyplan.activity.MainActivity;
import builders.are.we.keyplan.activity.NewTaskActivity;
import builders.are.we.keyplan.activity.ObjectActivity;
import builders.are.we.keyplan.activity.TaskActivity;
import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.enums.EntryContext;
import builders.are.we.keyplan.enums.FilterType;
import builders.are.we.keyplan.model.PmLocation;
import builders.are.we.keyplan.model.PmObject;
import builders.are.we.keyplan.model.TmTask;
import builders.are.we.keyplan.query.PmObjectQuery;
import builders.are.we.keyplanbase.activity.LoginActivity;
import builders.are.we.keyplanbase.activity.SelectLocationsActivity;
import builders.are.we.keyplanbase.viewholder.LocationViewHolder;

/** J3 to J7: the main screen's lists, their filters, search, location filter, navigation and log out. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Set by each test or by logIn; the helpers act on its top activity.
     */
    private AppHost mHost;

    /** A device starts each run in a new process: no run shares the app's static database helper with another. */
    @Test
    public void myTasksShowsAWorkersOpenTasksAsTodayAndLater() {
        mHost = AppHost.loggedIn("worker1");
        // Expected strings follow lists(): groups and rows in adapter order, printed in
        // LinkedHashMap's toString form.
        assertEquals("{Today=[Fix leaking tap], Later=[Check smoke detector]}", lists());
        // Department tasks and objects are not for this worker; two open tasks offer bulk complete.
        Menu drawer = drawer();
        assertFalse(drawer.findItem(R.id.nav_department_tasks).isVisible());
        assertFalse(drawer.findItem(R.id.nav_object_overview).isVisible());
        assertTrue(toolbarItem(R.id.action_complete_bulk_tasks).isVisible());

        // A task added on the server shows after swipe to refresh.
        addTask("Unblock drain", 2, "@today+20h", null);
        ((SwipeRefreshLayout.OnRefreshListener) mHost.top(MainActivity.class).getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        // Settling after the direct refresh call, the same callback a swipe triggers, lets the new
        // task reach the list before it is read again.
        mHost.settle();
        assertEquals("{Today=[Fix leaking tap, Unblock drain], Later=[Check smoke detector]}", lists());
    }

    @Test
    public void myTasksShowsAManagerTheUnassignedTasksToAssign() {
        mHost = AppHost.loggedIn("manager");
        // A manager's My tasks has a single To assign group, led by the (assign) row, which
        // label() gives to any row that is neither a task nor an object.
        assertEquals("{To assign=[(assign), Inspect roof after storm, Replace light bulb]}", lists());
    }

    @Test
    public void departmentTasksShowObjectsWithAssignedOpenTasks() {
        mHost = AppHost.loggedIn("manager");
        navigate(R.id.nav_department_tasks);
        // Department tasks lists objects rather than tasks, split into Today and Later.
        assertEquals("{Today=[Chalet Birch], Later=[Chalet Pine]}", lists());
    }

    @Test
    public void objectsAreNarrowedByFiltersAndSearch() {
        mHost = AppHost.loggedIn("manager");
        navigate(R.id.nav_object_overview);
        // With no filter set the group is titled All; once a filter spinner is moved it is titled
        // Filtered.
        assertEquals("{All=[Chalet Birch, Chalet Oak, Chalet Pine, Chalet Elm, Reception]}", lists());

        select(R.id.isRentableSpinner, 1);
        assertEquals("{Filtered=[Chalet Birch, Chalet Oak, Chalet Pine, Chalet Elm]}", lists());
        select(R.id.isOccupiedSpinner, 2);
        // Lowercase chalet still matches the capitalised names, and both spinners and the search
        // apply together.
        search("chalet");
        assertEquals("{Filtered=[Chalet Birch, Chalet Pine, Chalet Elm]}", lists());
    }

    @Test
    public void theLocationFilterNarrowsTheLists() {
        mHost = AppHost.loggedIn("manager");
        navigate(R.id.nav_department_tasks);
        navigate(R.id.nav_select_locations);
        SelectLocationsActivity select = mHost.top(SelectLocationsActivity.class);
        ListView locations = select.findViewById(R.id.listView);
        // A location row without a title view binds too.
        LocationViewHolder row = new LocationViewHolder(new FrameLayout(select));
        // The holder is bound to the first location and updated only to show that neither call
        // throws without a title view.
        row.setEntity((PmLocation) locations.getItemAtPosition(0));
        row.update();
        // Clicks each row whose label reads North Park.
        for (int i = 0; i < locations.getCount(); i++) {
            if (locations.getItemAtPosition(i).toString().equals("North Park")) {
                locations.performItemClick(null, i, i);
            }
        }
        // The Robolectric shadow clicks the save item directly; settling lets the main screen
        // redraw before lists() reads it.
        shadowOf(select).clickMenuItem(R.id.action_save);
        mHost.settle();

        // The location filter narrows Department tasks and stays in force after switching to
        // Object overview.
        assertEquals("{Today=[Chalet Birch]}", lists());
        navigate(R.id.nav_object_overview);
        assertEquals("{All=[Chalet Birch, Chalet Oak, Reception]}", lists());
    }

    @Test
    public void clicksOpenTheirScreens() {
        mHost = AppHost.loggedIn("manager");
        click("(assign)");
        // back() finishes each opened screen, so the next click starts from the main list again.
        back(mHost.top(AssignBulkTasksActivity.class));

        click("Replace light bulb");
        Intent task = back(mHost.top(TaskActivity.class));
        // getIntExtra defaults to -1, so a missing task id fails the assertion instead of slipping
        // through as zero.
        assertEquals(1, task.getIntExtra(Constants.INTENT_DATA.TASK_ID, -1));
        assertEquals(FilterType.TODO, task.getSerializableExtra(Constants.INTENT_DATA.FILTER_TYPE));
        assertEquals(FilterType.TODO, task.getSerializableExtra(Constants.INTENT_DATA.PARENT_FILTER_TYPE));
        assertEquals(EntryContext.ASSIGN, task.getSerializableExtra(Constants.INTENT_DATA.ENTRY_CONTEXT));
        assertTrue(task.getBooleanExtra(Constants.INTENT_DATA.TASK_CURRENT_USER_ALLOWED_TO_ADD_REMOVE_PHOTO, false));

        // The floating button on the same screen opens the new task form.
        mHost.top().findViewById(R.id.fab).performClick();
        mHost.settle();
        back(mHost.top(NewTaskActivity.class));

        navigate(R.id.nav_object_overview);
        click("Chalet Pine");
        Intent object = back(mHost.top(ObjectActivity.class));
        assertEquals(4, object.getIntExtra(Constants.INTENT_DATA.OBJECT_ID, -1));
        assertEquals(FilterType.MY_OBJECTS, object.getSerializableExtra(Constants.INTENT_DATA.FILTER_TYPE));
        assertEquals(EntryContext.LATER, object.getSerializableExtra(Constants.INTENT_DATA.ENTRY_CONTEXT));
    }

    @Test
    public void logOutReturnsToLoginAndEndsTheSession() throws Exception {
        mHost = AppHost.loggedIn("worker1");
        // The token is kept before logging out so it can be tried against the server afterwards.
        String token = Preferences.getApiToken(AppHost.app());
        navigate(R.id.nav_logout);

        mHost.top(LoginActivity.class);
        assertEquals("", Preferences.getApiToken(AppHost.app()));
        // The stub server must reject the old token with 401, which shows the logout ended the
        // session on the server and not only cleared the local preference.
        HttpURLConnection verify = (HttpURLConnection) new URL(AppHost.server().getUrl() + "verifyToken").openConnection();
        verify.setRequestProperty("Authorization", "Token " + token);
        assertEquals(401, verify.getResponseCode());
    }

    /** Today runs to the end of the day and holds overdue tasks and those without deadline; done tasks leave. */
    @Test
    public void todayAndLaterSplitAtMidnight() {
        // The server is started and its store filled before logIn, so the app meets these tasks
        // when it logs in.
        AppHost.startServer();
        addTask("Due tonight", 2, "@today+23h+59m", null);
        addTask("Due tomorrow", 2, "@today+1d", null);
        addTask("No deadline", 2, null, null);
        addTask("Overdue", 2, "@now-2d", null);
        addTask("Done", 2, "@now-1h", "@now");
        logIn("worker1");

        // Today holds the overdue task first, the one due a minute before midnight, and the one
        // without a deadline last; the task due tomorrow goes to Later and the completed one to
        // neither group.
        assertEquals("{Today=[Overdue, Fix leaking tap, Due tonight, No deadline], Later=[Due tomorrow, Check smoke detector]}", lists());
    }

    /** To assign: open unassigned tasks of the departments I manage, narrowed by the department filter. */
    @Test
    public void toAssignFollowsTheDepartmentFilter() {
        AppHost.startServer();
        // A completed unassigned task must never show among the tasks to assign.
        addTask("Done unassigned", null, null, "@now");
        logIn("manager");

        // Position 2 narrows To assign to one task and adds (Filtered) to the group title;
        // position 0 takes the filter off again.
        select(R.id.filterDepartmentSpinner, 2);
        assertEquals("{To assign (Filtered)=[(assign), Replace light bulb]}", lists());
        select(R.id.filterDepartmentSpinner, 0);
        assertEquals("{To assign=[(assign), Inspect roof after storm, Replace light bulb]}", lists());
    }

    /** A text filter compares with its value, also when that value reads as a column name. */
    @Test
    public void aTextFilterMatchesItsValue() {
        mHost = AppHost.loggedIn("manager");
        assertEquals(1, objects("A1"));
        // If number were read as the column name it would match every object that has a number, so
        // zero rows shows the value is compared as text.
        assertEquals(0, objects("number"));
    }

    private static int objects(String number) {
        // Builds a selection through PmObjectQuery, runs it against the content provider and
        // returns the row count; try-with-resources closes the cursor.
        PmObjectQuery query = new PmObjectQuery("NUMBER");
        query.add("PmObject.number", number);
        try (Cursor cursor = AppHost.app().getContentResolver().query(WabContentProviderInfo.CONTENT_URI_PM_OBJECT, null, query.build(), null, null)) {
            return cursor.getCount();
        }
    }

    /** Logs in to the server started last, as AppHost.loggedIn does with a fresh one. */
    private void logIn(String username) {
        mHost = new AppHost();
        mHost.launch();
        mHost.logIn("demo", username, "secret");
    }

    private static void addTask(String title, Integer employeeId, String deadline, String completed) {
        // Null arguments stay in the map as keys with null values, so the store receives every
        // field even when it is empty.
        Map<String, Object> task = new LinkedHashMap<>();
        task.put("title", title);
        task.put("rm_department_id", 1);
        task.put("pm_bungalow_id", 1);
        task.put("rm_employee_id", employeeId);
        task.put("deadline_datetime", deadline);
        task.put("completed_datetime", completed);
        AppHost.server().getStore().addTask(task);
    }

    /** Group titles with their rows, as the main list shows them. */
    private String lists() {
        // Walks groups and children in adapter order; LinkedHashMap keeps that order, so the
        // toString output matches the expected strings exactly.
        ExpandableListAdapter adapter = list().getExpandableListAdapter();
        Map<String, List<String>> groups = new LinkedHashMap<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            List<String> rows = new ArrayList<>();
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                rows.add(label(adapter.getChild(g, c)));
            }
            groups.put(adapter.getGroup(g).toString(), rows);
        }
        return groups.toString();
    }

    private static String label(Object row) {
        // Tasks show their title, objects their name, and anything else, such as the assign row,
        // shows as (assign).
        return row instanceof TmTask ? ((TmTask) row).getTitle() : row instanceof PmObject ? ((PmObject) row).getName() : "(assign)";
    }

    private ExpandableListView list() {
        return mHost.top(MainActivity.class).findViewById(R.id.list);
    }

    private void click(String label) {
        ExpandableListView list = list();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (label(adapter.getChild(g, c)).equals(label)) {
                    // performItemClick takes a flat position, so the group and child are packed
                    // and converted, and the child id is passed as the row id.
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)),
                            adapter.getChildId(g, c));
                    mHost.settle();
                    return;
                }
            }
        }
        // The failure message includes the whole list so the mismatch is visible.
        fail("No row " + label + " in " + lists());
    }

    private Menu drawer() {
        return ((NavigationView) mHost.top(MainActivity.class).findViewById(R.id.nav_view)).getMenu();
    }

    private void navigate(int itemId) {
        // Triggers the drawer item by id, as a tap on it would.
        drawer().performIdentifierAction(itemId, 0);
        mHost.settle();
    }

    private MenuItem toolbarItem(int itemId) {
        return ((Toolbar) mHost.top(MainActivity.class).findViewById(R.id.toolbar)).getMenu().findItem(itemId);
    }

    private void select(int spinnerId, int position) {
        ((Spinner) mHost.top(MainActivity.class).findViewById(spinnerId)).setSelection(position);
        mHost.settle();
    }

    private void search(String text) {
        MenuItem search = toolbarItem(R.id.search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery(text, false);
        mHost.settle();
    }

    /** Leaves the screen on top and returns the Intent it was started with. */
    private Intent back(Activity activity) {
        // Finishing and settling returns to the screen below; the finished activity's Intent can
        // still be read for the extras checks.
        activity.finish();
        mHost.settle();
        return activity.getIntent();
    }
}
