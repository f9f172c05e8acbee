/*
 * Hosts one of three list fragments in R.id.container and keeps the toolbar title, drawer, filter
 * rows and search menu in step with whichever one is shown. A drawer choice goes to showFragment,
 * which swaps the fragment, resets every filter spinner to its first row and calls updateSection.
 * getFilterType works out the current list from the fragment's class each time instead of keeping
 * it in a field, so the activity stores no separate section state and recreation needs no saved
 * state. Spinner choices become a nullable Long that is passed to the current fragment if it
 * implements OnFilterChangedInteractionListener. Broadcasts and the location picker result refresh
 * the user, drawer and list, and list clicks open the object, task or bulk-assign screens.
 */
package builders.are.we.keyplan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import builders.are.we.keyplan.BuildConfig;
import builders.are.we.keyplan.Constants;
import builders.are.we.keyplan.Preferences;
import builders.are.we.keyplan.R;
import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.database.contract.RmDepartmentContract;
import builders.are.we.keyplan.database.contract.SettingContract;
import builders.are.we.keyplan.databinding.ActivityMainBinding;
import builders.are.we.keyplan.databinding.AppBarMainBinding;
import builders.are.we.keyplan.enums.EntryContext;
import builders.are.we.keyplan.enums.FilterType;
import builders.are.we.keyplan.fragment.DepartmentTasksFragment;
import builders.are.we.keyplan.fragment.MyObjectsOverviewFragment;
import builders.are.we.keyplan.fragment.MyTasksWithTasksFragment;
import builders.are.we.keyplan.model.PmObject;
import builders.are.we.keyplan.model.Setting;
import builders.are.we.keyplan.model.TmTask;
import builders.are.we.keyplan.model.User;
import builders.are.we.keyplanbase.ConstantsBase;
import builders.are.we.keyplanbase.activity.AbstractActivity;
import builders.are.we.keyplanbase.activity.AbstractSelectEntitiesActivity;
import builders.are.we.keyplanbase.activity.SelectLocationsActivity;
import builders.are.we.keyplanbase.api.Api;
import builders.are.we.keyplanbase.fragment.AbstractFormsListsFragment;
import builders.are.we.keyplanbase.utils.DateTimeFormatter;
import builders.are.we.waf.api.responsecallback.ApiResponseCallback;
import builders.are.we.waf.libraries.volley.JSendResponse;

import java.util.ArrayList;
import java.util.Date;

/**
 * Main screen: a drawer to switch between my tasks, department tasks and my objects, the filters
 * bar and the toolbar search for the list in R.id.container, the location filter and log out.
 */
public class MainActivity
    extends AbstractActivity
    implements AbstractFormsListsFragment.OnMainContextFragmentInteractionListener,
    MyTasksWithTasksFragment.OnMyTasksWithTasksFragmentInteractionListener,
    NavigationView.OnNavigationItemSelectedListener
{
    /**
     * Binding for the whole screen: the drawer layout, the navigation view and the info text views
     * that updateDrawer fills.
     */
    private ActivityMainBinding mBinding;
    /**
     * Binding for the app bar include: the coordinator layout used for the snackbar, the four
     * filter rows and their spinners.
     */
    private AppBarMainBinding mAppBar;
    /**
     * Backs the department spinner. Its cursor is null until the loader's first result arrives,
     * and each later result replaces it.
     */
    private SimpleCursorAdapter mDepartmentAdapter;
    /**
     * Set only when the menu is built for the objects list. showFragment detaches its listener
     * before a swap, so it may point at a search view from an older menu.
     */
    private SearchView mSearchView;

    @Override
    protected void onCreateExtended(Bundle savedInstanceState)
    {
        super.onCreateExtended(savedInstanceState);

        mBinding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        // The include of app_bar_main has no id, so it is bound through its root.
        mAppBar = AppBarMainBinding.bind(findViewById(R.id.coordinatorLayout));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toggle links the toolbar's drawer icon to the drawer. syncState is called after the
        // listener is added so that the icon matches the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mBinding.drawerLayout, toolbar,
            R.string.main_drawer_open, R.string.main_drawer_close);
        mBinding.drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        mBinding.navView.setNavigationItemSelectedListener(this);
        setupAddNewTaskFloatingButton();

        // Departments I manage, with an "all" row (id -1) in front; they narrow the To assign group.
        mDepartmentAdapter = new SimpleCursorAdapter(this, R.layout.spinner_filter_item, null,
            new String[]{"name"}, new int[]{android.R.id.text1}, 0);
        // The same dropdown layout is used for the department spinner and the three object
        // spinners, so all filter rows look alike.
        mDepartmentAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        setupFilterSpinner(mAppBar.filterDepartmentSpinner, mDepartmentAdapter);
        // Each of the three object spinners gets its own adapter over the main_filter_choices
        // array. setupFilterSpinner reads their positions 0, 1 and 2 as all, yes and no.
        for (Spinner spinner : new Spinner[]{mAppBar.isAvailableSpinner, mAppBar.isOccupiedSpinner, mAppBar.isRentableSpinner})
        {
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this, R.layout.spinner_filter_item, android.R.id.text1,
                getResources().getTextArray(R.array.main_filter_choices));
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            setupFilterSpinner(spinner, adapter);
        }
        // Loader id 1 loads the departments shown in the department spinner. The callbacks are an
        // anonymous class, so they reach the adapter and the user through the activity.
        LoaderManager.getInstance(this).initLoader(1, null, new LoaderManager.LoaderCallbacks<Cursor>()
        {
            @NonNull
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args)
            {
                // Calls getMe() without a null check, so a user must already be set up when the
                // loader is created. Only the employee id may be null, and then -1 is passed in
                // its place.
                Integer employeeId = getWabApplication().getMe().getRmEmployeeId();
                return new CursorLoader(MainActivity.this, WabContentProviderInfo.CONTENT_URI_RM_DEPARTMENT,
                    new String[]{BaseColumns._ID, "name"},
                    RmDepartmentContract.QueryHelper.getWhereForDepartmentUserIsMemberOrOptionalManager(
                        employeeId != null ? employeeId : -1, true),
                    null, "RmDepartment.name ASC");
            }

            @Override
            public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor)
            {
                // The all row gets id -1, which the spinner listener turns into a null filter.
                // Putting it first makes position 0 mean all, which matches the setSelection(0)
                // reset in showFragment.
                MatrixCursor all = new MatrixCursor(new String[]{BaseColumns._ID, "name"});
                all.addRow(new Object[]{-1, getString(R.string.object_overview_all)});
                // changeCursor closes the cursor the adapter held before, so each new result
                // releases the previous merged cursor.
                mDepartmentAdapter.changeCursor(new MergeCursor(new Cursor[]{all, cursor}));
            }

            @Override
            public void onLoaderReset(@NonNull Loader<Cursor> loader)
            {
                // Clears the adapter's cursor so that it no longer reads from the loader's cursor
                // once the loader resets.
                mDepartmentAdapter.changeCursor(null);
            }
        });

        // After recreation the fragment manager has already restored a fragment, so only the
        // title, filters and drawer check are refreshed. On a fresh start the task list is shown.
        if (getCurrentFragment() == null)
        {
            showFragment(FilterType.TODO);
        }
        else
        {
            updateSection();
        }
        updateDrawer();
    }

    /**
     * Installs the adapter and a listener that turns a selection into a nullable Long and passes
     * it, with the spinner's view id, to onFilterChanged.
     */
    private void setupFilterSpinner(Spinner spinner, SpinnerAdapter adapter)
    {
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                Long value;
                // The department spinner sends the row id. The all row's -1 becomes null, and a
                // real department id passes through unchanged, so row id 12 is sent as 12L.
                if (parent.getId() == R.id.filterDepartmentSpinner)
                {
                    value = id < 0 ? null : id;
                }
                else
                {
                    // all / yes / no
                    value = position == 0 ? null : (position == 1 ? 1L : 0L);
                }
                // For a yes/no spinner, position 1 sends 1L, position 2 sends 0L and position 0
                // sends null. The spinner's view id tells the fragment which filter changed.
                onFilterChanged(parent.getId(), value);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                // If a spinner loses its selection, that filter is sent as null.
                onFilterChanged(parent.getId(), null);
            }
        });
    }

    /**
     * Fragments that do not implement the listener never receive filter changes, so the choice is
     * simply dropped for them.
     */
    private void onFilterChanged(int spinnerId, Long value)
    {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof OnFilterChangedInteractionListener)
        {
            ((OnFilterChangedInteractionListener) fragment).onFilterChanged(spinnerId, value);
        }
    }

    /**
     * The only place the shown section is read from. Every section decision in the activity goes
     * through this lookup.
     */
    private Fragment getCurrentFragment()
    {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private FilterType getFilterType()
    {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof DepartmentTasksFragment)
        {
            return FilterType.DEPARTMENT;
        }
        return fragment instanceof MyObjectsOverviewFragment ? FilterType.MY_OBJECTS : FilterType.TODO;
    }

    /**
     * Replaces the list, clears the filters and refreshes the title, drawer check, filter rows and
     * menu for the new list.
     */
    private void showFragment(FilterType filterType)
    {
        Fragment fragment;
        switch (filterType)
        {
            case DEPARTMENT:
                fragment = new DepartmentTasksFragment();
                break;
            case MY_OBJECTS:
                fragment = new MyObjectsOverviewFragment();
                break;
            default:
                fragment = new MyTasksWithTasksFragment();
                break;
        }
        if (mSearchView != null)
        {
            // Rebuilding the menu collapses the search, which must not reach the removed fragment.
            mSearchView.setOnQueryTextListener(null);
        }
        // commitNow, not commit, so that getCurrentFragment, and through it updateSection and
        // onFilterChanged, already see the new fragment on the lines below.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
        // A new list starts without filters.
        mAppBar.filterDepartmentSpinner.setSelection(0);
        mAppBar.isAvailableSpinner.setSelection(0);
        mAppBar.isOccupiedSpinner.setSelection(0);
        mAppBar.isRentableSpinner.setSelection(0);
        // Runs after the resets so that the filter rows shown and the options menu match the new
        // fragment.
        updateSection();
    }

    /**
     * Title, checked drawer item, filter rows and toolbar menu for the list in the container.
     */
    private void updateSection()
    {
        // The title and the checked drawer item are chosen from the same filter type. For example,
        // MY_OBJECTS gives menu_object_overview and nav_object_overview, and anything else falls
        // through to the my-tasks entries.
        FilterType filterType = getFilterType();
        int title = filterType == FilterType.DEPARTMENT ? R.string.menu_department_tasks :
            filterType == FilterType.MY_OBJECTS ? R.string.menu_object_overview : R.string.menu_my_tasks;
        mBinding.navView.setCheckedItem(filterType == FilterType.DEPARTMENT ? R.id.nav_department_tasks :
            filterType == FilterType.MY_OBJECTS ? R.id.nav_object_overview : R.id.nav_my_tasks);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle(title);
        }

        User me = getWabApplication().getMe();
        boolean objects = filterType == FilterType.MY_OBJECTS;
        // The department row shows only on the task list, and only for a manager. With no user
        // loaded it is hidden.
        mAppBar.filterDepartment.setVisibility(
            filterType == FilterType.TODO && me != null && me.isManager() ? View.VISIBLE : View.GONE);
        // The three object filter rows show only on the objects list.
        mAppBar.filterIsAvailable.setVisibility(objects ? View.VISIBLE : View.GONE);
        mAppBar.filterIsOccupied.setVisibility(objects ? View.VISIBLE : View.GONE);
        mAppBar.filterIsRentable.setVisibility(objects ? View.VISIBLE : View.GONE);

        // MyTasksWithTasksFragment has the bulk-complete options menu but never enables it itself.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof MyTasksWithTasksFragment)
        {
            fragment.setHasOptionsMenu(true);
        }
        // Rebuilding the menu runs onCreateOptionsMenu again, which shows or hides the search item
        // for the list now shown.
        invalidateOptionsMenu();
    }

    /**
     * Drawer items the user may see, the location count and the info texts.
     */
    private void updateDrawer()
    {
        // With no user loaded, the drawer items keep their current visibility and titles. The
        // version, environment, time zone and sync texts below are filled in either way.
        User me = getWabApplication().getMe();
        if (me != null)
        {
            Menu menu = mBinding.navView.getMenu();
            menu.findItem(R.id.nav_department_tasks).setVisible(me.isManager());
            // Boolean.TRUE.equals treats a null flag as false, so the objects entry stays hidden
            // unless the flag is explicitly true.
            menu.findItem(R.id.nav_object_overview).setVisible(Boolean.TRUE.equals(me.isMyObjectsInAppVisible()));
            // The format string receives the filtered location count first and the total location
            // count second.
            menu.findItem(R.id.nav_select_locations).setTitle(getString(R.string.main_select_locations_count,
                me.getFilteredPmLocationIdsCount(), me.getAllPmLocationIdsCount()));
        }

        mBinding.appVersionTextView.setText(
            getString(R.string.main_info_app_version, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));
        mBinding.databaseVersionTextView.setText(
            getString(R.string.main_info_database_version, BuildConfig.DATABASE_VERSION));
        mBinding.environmentTextView.setText(getString(R.string.main_info_environment, BuildConfig.ENV_DISPLAY_NAME));
        // The environment line is hidden when the build has no environment display name.
        mBinding.environmentTextView.setVisibility(TextUtils.isEmpty(BuildConfig.ENV_DISPLAY_NAME) ? View.GONE : View.VISIBLE);
        mBinding.timeZoneTextView.setText(
            getString(R.string.main_info_time_zone, Preferences.getCompanyTimeZoneOrDefault(this).getID()));
        // The last sync date is loaded by an AsyncTask. onPostExecute sets the text on the UI
        // thread, and uses the never-synced text when the loaded date is null.
        new Setting.AsyncTaskLoadLastSyncDateTime()
        {
            @Override
            protected void onPostExecute(Date date)
            {
                mBinding.lastSyncDateTimeTextView.setText(date == null ?
                    getString(R.string.main_info_last_sync_never) :
                    getString(R.string.main_info_last_sync,
                        DateTimeFormatter.getInstance(MainActivity.this).formatDateToServerTimeZone(date, true)));
            }
        }.execute(this);
    }

    /**
     * Returns true for the three list entries so the navigation view shows them as selected. The
     * location and logout entries return false because they open another screen or end the session
     * instead of switching the list.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item)
    {
        mBinding.drawerLayout.closeDrawer(GravityCompat.START);
        switch (item.getItemId())
        {
            case R.id.nav_my_tasks:
                showFragment(FilterType.TODO);
                return true;
            case R.id.nav_department_tasks:
                showFragment(FilterType.DEPARTMENT);
                return true;
            case R.id.nav_object_overview:
                showFragment(FilterType.MY_OBJECTS);
                return true;
            case R.id.nav_select_locations:
                User me = getWabApplication().getMe();
                Intent intent = new Intent(this, SelectLocationsActivity.class);
                // The picker starts with the currently filtered location ids, or with an empty
                // list when no location is filtered.
                intent.putIntegerArrayListExtra(AbstractSelectEntitiesActivity.INTENT_DATA_SELECTED_ENTITY_IDS,
                    me.getFilteredPmLocationIdsCount() > 0 ? me.getFilteredPmLocationIdsAsList() : new ArrayList<>());
                // The result comes back in onActivityResult under the same request code.
                startActivityForResult(intent, ConstantsBase.REQUEST_CODES.SELECT_LOCATIONS);
                return false;
            case R.id.nav_logout:
                logout();
                return false;
        }
        return false;
    }

    /**
     * Tells the server, then drops local data and user whatever the answer, and returns to bootstrap.
     */
    private void logout()
    {
        // All three callbacks lead to the same reset, so the local logout happens whether the
        // server answers, rejects the request or cannot be reached.
        Api.getInstance().logout(new ApiResponseCallback()
        {
            @Override
            public void onSuccess(JSendResponse response)
            {
                resetAndStartBootstrap();
            }

            @Override
            public void onFailure(JSendResponse response)
            {
                resetAndStartBootstrap();
            }

            @Override
            public void onError(JSendResponse response)
            {
                resetAndStartBootstrap();
            }
        });
    }

    /**
     * Shared ending for every logout outcome. Local data and user info are reset before the
     * bootstrap screen is started.
     */
    private void resetAndStartBootstrap()
    {
        getWabApplication().resetDatabaseAndUserInfo();
        startBootstrapActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Lets results of the fragments' requests (photo 234) reach them.
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data from the location picker is stored. A cancelled pick
        // leaves the saved filter unchanged.
        if (requestCode == ConstantsBase.REQUEST_CODES.SELECT_LOCATIONS && resultCode == RESULT_OK && data != null)
        {
            ArrayList<Integer> ids = data.getIntegerArrayListExtra(AbstractSelectEntitiesActivity.INTENT_DATA_SELECTED_ENTITY_IDS);
            Setting setting = new Setting();
            setting.setSettingId(SettingContract.ID_FILTERED_PM_LOCATIONS);
            // The selection is saved as a comma-joined id list, so [4, 9] becomes "4,9". A missing
            // list is saved as empty text.
            setting.setSetting(ids == null ? "" : TextUtils.join(",", ids));
            // The setting is written through the content provider under the filtered-locations
            // setting id.
            getContentResolver().insert(WabContentProviderInfo.CONTENT_URI_SETTING, setting.getContentValues());
            // setupMe runs after the setting is written and before reloadFragment and
            // updateDrawer, which use the rebuilt user.
            getWabApplication().setupMe();
            reloadFragment();
            updateDrawer();
        }
    }

    /**
     * Only fragments derived from AbstractFormsListsFragment can be reloaded. Any other fragment
     * is left as it is.
     */
    private void reloadFragment()
    {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof AbstractFormsListsFragment)
        {
            ((AbstractFormsListsFragment<?>) fragment).reload();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Runs again after every invalidateOptionsMenu from updateSection, so the search item
        // always follows the list currently shown.
        getMenuInflater().inflate(R.menu.main_activity_actions, menu);
        Fragment fragment = getCurrentFragment();
        MenuItem searchItem = menu.findItem(R.id.search);
        searchItem.setVisible(fragment instanceof MyObjectsOverviewFragment);
        if (fragment instanceof MyObjectsOverviewFragment)
        {
            mSearchView = (SearchView) searchItem.getActionView();
            mSearchView.setQueryHint(getString(R.string.object_search_hint));
            // The objects fragment itself is the SearchView's query listener, so typed text goes
            // straight to it.
            mSearchView.setOnQueryTextListener((MyObjectsOverviewFragment) fragment);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void addBroadcastActions(IntentFilter intentFilter)
    {
        // Adds me-updated and server-unreachable on top of the base class actions.
        // addBroadcastActionIfNotExists avoids adding an action twice.
        super.addBroadcastActions(intentFilter);
        addBroadcastActionIfNotExists(intentFilter, Constants.BROADCASTS.ME_UPDATED);
        addBroadcastActionIfNotExists(intentFilter, Constants.BROADCASTS.SERVER_UNREACHABLE);
    }

    @Override
    protected void onBroadcastActionReceived(String action, Context context, Intent intent)
    {
        super.onBroadcastActionReceived(action, context, intent);
        switch (action)
        {
            case Constants.BROADCASTS.ME_UPDATED:
                // The drawer, section and list are refreshed only while a user is loaded.
                if (getWabApplication().getMe() != null)
                {
                    updateDrawer();
                    updateSection();
                    reloadFragment();
                }
                break;
            case Constants.BROADCASTS.SERVER_UNREACHABLE:
                // First stops the pull-to-refresh indicator of a list fragment, then tells the
                // user that the server could not be reached.
                Fragment fragment = getCurrentFragment();
                if (fragment instanceof AbstractFormsListsFragment)
                {
                    ((AbstractFormsListsFragment<?>) fragment).hideSwipeToRefreshAndCancelListener();
                }
                Snackbar.make(mAppBar.coordinatorLayout, R.string.main_server_unreachable, Snackbar.LENGTH_LONG).show();
                break;
            case Constants.BROADCASTS.SYNCHRONIZATION_FINISHED:
                // Synced data may change the user (departments, locations); a change sends me-updated.
                getWabApplication().setupMe();
                updateDrawer();
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open drawer. The base class handles back only when the drawer is
        // already closed.
        if (mBinding.drawerLayout.isDrawerOpen(GravityCompat.START))
        {
            mBinding.drawerLayout.closeDrawer(GravityCompat.START);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean enableBackButtonWarning()
    {
        // Turns on the base activity's back-press warning for this screen.
        return true;
    }

    @Override
    public void onObjectClicked(PmObject pmObject, FilterType filterType, EntryContext entryContext)
    {
        Intent intent = new Intent(this, ObjectActivity.class);
        // Sends ObjectActivity the object's id as an int, its display name, and the filter type
        // and entry context passed in by the list.
        intent.putExtra(Constants.INTENT_DATA.OBJECT_ID, pmObject.getPmObjectId().intValue());
        intent.putExtra(Constants.INTENT_DATA.OBJECT_NAME, pmObject.getDisplayName(this));
        intent.putExtra(Constants.INTENT_DATA.FILTER_TYPE, filterType);
        intent.putExtra(Constants.INTENT_DATA.ENTRY_CONTEXT, entryContext);
        startActivity(intent);
    }

    @Override
    public void onTaskClicked(TmTask tmTask, @NonNull FilterType filterType, @NonNull EntryContext entryContext)
    {
        // A null task is ignored.
        if (tmTask != null)
        {
            Intent intent = new Intent(this, TaskActivity.class);
            // PARENT_FILTER_TYPE is the list currently shown in this activity. FILTER_TYPE is the
            // value the fragment passed in with the click.
            intent.putExtra(Constants.INTENT_DATA.PARENT_FILTER_TYPE, getFilterType());
            intent.putExtra(Constants.INTENT_DATA.FILTER_TYPE, filterType);
            intent.putExtra(Constants.INTENT_DATA.ENTRY_CONTEXT, entryContext);
            intent.putExtra(Constants.INTENT_DATA.TASK_ID, tmTask.getTmTaskId().intValue());
            User user = getWabApplication().getMe();
            // Permission to add or remove photos is false when no user is loaded.
            intent.putExtra(
                Constants.INTENT_DATA.TASK_CURRENT_USER_ALLOWED_TO_ADD_REMOVE_PHOTO,
                user != null && tmTask.isAllowedToAddPhoto(user)
            );
            startActivity(intent);
        }
    }

    @Override
    public void onAssignClicked(@NonNull FilterType filterType)
    {
        // The filter type passed in is not forwarded to the bulk assign screen.
        startActivity(new Intent(this, AssignBulkTasksActivity.class));
    }
}
