/*
 * Lets a manager assign a batch of tasks to one employee, using three cursor-backed spinners
 * chained as location, then department, then employee, plus a separate task picker activity.
 * Changing the location restarts the department loader, and changing the department restarts the
 * employee loader. Either change also empties the shared mSelectedTasks list. The picker returns
 * tasks as JSON in onActivityResult. The assign action validates the form, rewrites each matching
 * task's employee, haste and deadline, and applies all updates in one content provider batch
 * before starting synchronization and closing.
 */
package builders.are.we.keyplan.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.BaseColumns;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import builders.are.we.keyplan.Preferences;
import builders.are.we.keyplan.R;
import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.database.contract.RmDepartmentContract;
import builders.are.we.keyplan.database.contract.UserContract;
import builders.are.we.keyplan.model.TmTask;
import builders.are.we.keyplanbase.activity.AbstractActivity;
import builders.are.we.keyplanbase.activity.AbstractSelectEntitiesActivity;
import builders.are.we.keyplanbase.model.AbstractModel;
import builders.are.we.keyplanbase.utils.DateTimeFormatter;
import builders.are.we.waf.GsonBuilder;
import builders.are.we.waf.database.query.Columns;
import builders.are.we.waf.database.query.WhereConstraints;
import builders.are.we.waf.dialog.FutureDateTimePicker;
import builders.are.we.waf.libraries.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as the LoaderCallbacks for all three loaders; each callback switches on the loader id to
 * pick the spinner and adapter it touches.
 */
public class AssignBulkTasksActivity extends AbstractActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Returned by getAnalyticsActivityName as this screen's analytics name.
     */
    public static final String TRACK_SCREEN = "AssignBulkTasks";

    /**
     * Matched in onActivityResult so only results from the task picker change the selection.
     */
    private static final int REQUEST_CODE_SELECT_TASKS = 21;

    /**
     * Loader ids 3, 1 and 2 must stay distinct, because the LoaderManager and the callback
     * switches key on them.
     */
    private static final int LOADER_LOCATIONS = 3;
    /**
     * The projection includes _id because CursorAdapter needs that column; its value becomes the
     * spinner's selected item id.
     */
    private static final String[] LOCATION_PROJECTION = {"_id", "name"};
    /**
     * Only the name column is bound, to android.R.id.text1 in the spinner item layout.
     */
    private static final String[] LOCATION_ADAPTER = {"name"};
    private SimpleCursorAdapter mLocationCursorAdapter;
    private Spinner mLocationSpinner;

    private static final int LOADER_DEPARTMENTS = 1;
    private static final String[] DEPARTMENT_PROJECTION = {"_id", "name"};
    private static final String[] DEPARTMENT_ADAPTER = {"name"};
    private SimpleCursorAdapter mDepartmentCursorAdapter;
    private Spinner mDepartmentSpinner;

    private static final int LOADER_EMPLOYEES = 2;
    /**
     * The first column is built with BaseColumns._ID, so the adapter gets its required _id column
     * and getSelectedItemId yields the value doAssignTasks uses as the employee id.
     */
    private static final String[] EMPLOYEE_PROJECTION =
            {Columns.asColumn(UserContract.QueryHelper.getSelectEmployeeWithUser(), BaseColumns._ID), "full_name"};
    private static final String[] EMPLOYEE_ADAPTER = {"full_name"};
    private SimpleCursorAdapter mEmployeeCursorAdapter;
    private Spinner mEmployeeSpinner;

    /**
     * Null means no location is selected; the spinner listener compares against this to decide
     * whether to reload.
     */
    private Long mSelectedLocationId;
    /**
     * Null means no department is selected; it blocks the task picker and fails validation, and
     * the employee query turns it into -1.
     */
    private Long mSelectedDepartmentId;
    /**
     * Null until the picker first returns; cleared in place when location or department changes;
     * replaced wholesale in onActivityResult.
     */
    private ArrayList<TmTask> mSelectedTasks;

    private TextView mDeadlineTextView;
    private TextView mTasksTextView;


    private TextView mDeadlineErrorTextView;
    private TextView mTasksErrorTextView;

    /**
     * Holds the deadline shown in mDeadlineTextView and written to tasks that need one.
     */
    private FutureDateTimePicker mFutureDateTimePicker;

    private SwitchCompat mIsHasteSwitch;
    /**
     * When checked, haste and deadline are forced onto every matching task; when unchecked, only
     * tasks without a deadline get the picked one.
     */
    private SwitchCompat mOverrideHasteAndDeadline;

    @Override
    protected void onCreateExtended(Bundle savedInstanceState) {
        super.onCreateExtended(savedInstanceState);

        setContentView(R.layout.activity_assign_bulk_tasks);

        Toolbar toolbar = this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        }

        // The first deadline is the current time plus a configured number of minutes, and every
        // new pick refreshes the UI through updateUI.
        mFutureDateTimePicker = new FutureDateTimePicker(this, Preferences.getCompanyTimeZoneOrDefault(this),
                DateTimeUtils.incrementDateByMinutes(new Date(),
                        getResources().getInteger(R.integer.amount_of_minutes_to_add_for_new_deadline)),
                newPickedDate -> updateUI());

        // One target view matches the single mapped column in each adapter.
        int[] textViewIds = {android.R.id.text1};

        mIsHasteSwitch = findViewById(R.id.isHasteSwitch);
        mOverrideHasteAndDeadline = findViewById(R.id.overrideHasteAndDeadlineSwitch);

        mLocationSpinner = this.findViewById(R.id.locationSpinner);
        mLocationCursorAdapter = new SimpleCursorAdapter(this, R.layout.spinner_item, null, LOCATION_ADAPTER, textViewIds, 0);
        mLocationCursorAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mLocationSpinner.setAdapter(mLocationCursorAdapter);
        mLocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateSelectedLocationId(id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                updateSelectedLocationId(null);
            }

            void updateSelectedLocationId(Long selectedId) {
                // A null current id always passes, so even a null-to-null change reloads. For
                // example, a current 5 and a new 5 do nothing, while a current 5 and a new 7
                // reload.
                if ((mSelectedLocationId == null) || !mSelectedLocationId.equals(selectedId)) {
                    mSelectedLocationId = selectedId;

                    // Restarting rather than initialising forces onCreateLoader to build a fresh
                    // query instead of reusing the cached loader.
                    getLoaderManager().restartLoader(LOADER_DEPARTMENTS, null, AssignBulkTasksActivity.this);

                    // Reset tasks
                    if (mSelectedTasks != null) {
                        // The list is cleared rather than nulled, so validateForm reports the
                        // required-field error through its size check.
                        mSelectedTasks.clear();
                    }
                    updateUI();
                }
            }
        });

        mDepartmentSpinner = this.findViewById(R.id.departmentSpinner);
        mDepartmentCursorAdapter = new SimpleCursorAdapter(this, R.layout.spinner_item, null, DEPARTMENT_ADAPTER, textViewIds, 0);
        mDepartmentCursorAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mDepartmentSpinner.setAdapter(mDepartmentCursorAdapter);
        mDepartmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateSelectedDepartmentId(id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                updateSelectedDepartmentId(null);
            }

            void updateSelectedDepartmentId(Long selectedId) {
                // Same change test as for locations; an unchanged department keeps the current
                // task selection.
                if ((mSelectedDepartmentId == null) || !mSelectedDepartmentId.equals(selectedId)) {
                    mSelectedDepartmentId = selectedId;

                    // The employee query reads mSelectedDepartmentId, so it must be rebuilt after
                    // the field changes.
                    getLoaderManager().restartLoader(LOADER_EMPLOYEES, null, AssignBulkTasksActivity.this);

                    // Reset tasks
                    if (mSelectedTasks != null) {
                        mSelectedTasks.clear();
                    }
                    updateUI();
                }
            }
        });

        mEmployeeSpinner = this.findViewById(R.id.employeeSpinner);
        mEmployeeCursorAdapter = new SimpleCursorAdapter(this, R.layout.spinner_item, null, EMPLOYEE_ADAPTER, textViewIds, 0);
        mEmployeeCursorAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mEmployeeSpinner.setAdapter(mEmployeeCursorAdapter);


        // initLoader reuses an existing loader with the same id; a department-less employee query
        // at this point runs with department -1.
        getLoaderManager().initLoader(LOADER_LOCATIONS, null, this);
        getLoaderManager().initLoader(LOADER_DEPARTMENTS, null, this);
        getLoaderManager().initLoader(LOADER_EMPLOYEES, null, this);

        mDeadlineErrorTextView = this.findViewById(R.id.deadlineErrorTextView);
        mDeadlineTextView = this.findViewById(R.id.deadlineTextView);
        mDeadlineTextView.setOnClickListener(v -> mFutureDateTimePicker.show());

        mTasksErrorTextView = this.findViewById(R.id.tasksErrorTextView);
        mTasksTextView = this.findViewById(R.id.tasksTextView);

        TableRow tasksTableRow = findViewById(R.id.tasksTableRow);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            tasksTableRow.setBackground(ContextCompat.getDrawable(this, R.drawable.list_item_selectable_selector));
        }
        tasksTableRow.setOnClickListener(v -> {
            // The picker needs a department id, so without one the user only gets a message.
            if (mSelectedDepartmentId == null) {
                new AlertDialog.Builder(this).setMessage(R.string.assign_bulk_tasks_selected_department)
                        .setPositiveButton(R.string.core_ok, null)
                        .show();
            } else {
                Intent intent = new Intent(this, SelectTasksActivity.class);
                // Both ids are sent as int extras; without a location the picker filters on 0. The
                // current selection goes as JSON, or null when nothing has been picked yet.
                if (mSelectedLocationId != null) {
                    intent.putExtra(SelectTasksActivity.INTENT_DATA_SELECTED_LOCATION_ID, mSelectedLocationId.intValue());
                }
                intent.putExtra(SelectTasksActivity.INTENT_DATA_SELECTED_DEPARTMENT_ID, mSelectedDepartmentId.intValue());
                intent.putExtra(AbstractSelectEntitiesActivity.INTENT_DATA_SELECTED_ENTITIES_JSON,
                        mSelectedTasks != null ? GsonBuilder.getGson().toJson(mSelectedTasks) : null);
                startActivityForResult(intent, REQUEST_CODE_SELECT_TASKS);
            }
        });

        // Starts with both error views cleared before any validation has run.
        resetErrors();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the deadline and task texts whenever the screen returns to the foreground.
        updateUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.assign_bulk_tasks_activity_actions, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:

                // Asks for confirmation only when there is a non-empty selection to lose;
                // otherwise it closes at once.
                if ((mSelectedTasks != null) && (mSelectedTasks.size() > 0)) {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.task_details_close_edit)
                            .setPositiveButton(R.string.core_yes, (dialog, which) -> finish())
                            .setNegativeButton(R.string.core_no, null)
                            .show();
                } else {
                    finish();
                }

                return true;

            case R.id.action_assign_tasks:

                doAssignTasks();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @SuppressWarnings("SimplifiableIfStatement")
    protected void doAssignTasks() {
        if (validateForm()) {
            // validateForm has already rejected INVALID_ROW_ID, so this is the _id of the selected
            // employee row, narrowed to int.
            int rmEmployeeId = (int) mEmployeeSpinner.getSelectedItemId();

            ArrayList<ContentProviderOperation> cpOps = new ArrayList<>();
            for (TmTask task : mSelectedTasks) {
                // Compares by equals after boxing intValue. Tasks from another department are
                // reported through captureException and skipped, so the batch can be smaller than
                // the selection.
                if (task.getRmDepartmentId().equals(mSelectedDepartmentId.intValue())) {

                    task.setRmEmployeeId(rmEmployeeId);

                    // Haste is changed only under override; otherwise each task keeps its own
                    // flag.
                    if (mOverrideHasteAndDeadline.isChecked()) {
                        task.setIsHaste(mIsHasteSwitch.isChecked());
                    }

                    // Mirrors the check in validateForm. For example, with two tasks, one having a
                    // deadline and override off, only the other task receives the picked date.
                    if ((task.getDeadlineDatetime() == null) || mOverrideHasteAndDeadline.isChecked()) {
                        task.setDeadlineDatetime(mFutureDateTimePicker.getSelectedDate());
                    }

                    // Each accepted task contributes exactly one update operation to the single
                    // batch.
                    cpOps.add(task.newUpdateOperation());
                } else {
                    WabApplication.captureException(new Exception(String.format(Locale.getDefault(),
                            "TmTask should be in the department[%1$d] for bulk assignment", mSelectedDepartmentId)));
                }
            }

            try {
                ContentResolver contentResolver = this.getContentResolver();
                // Success starts the synchronization service and finishes. Any exception shows a
                // retry dialog that calls doAssignTasks again, which revalidates and rebuilds the
                // operations from the already-modified task objects.
                contentResolver.applyBatch(WabApplication.getContentProviderAuthority(), cpOps);
                getWabApplication().startSynchronizationService();
                finish();

            } catch (Exception e) {
                WabApplication.captureException(e);

                new AlertDialog.Builder(this).setMessage(R.string.core_data_saved_failed)
                        .setPositiveButton(R.string.core_yes, (dialog, which) -> doAssignTasks())
                        .setNegativeButton(R.string.core_no, null)
                        .show();
            }
        }
    }

    /**
     * Both inline error views are cleared; the spinners carry no error state.
     */
    protected void resetErrors() {
        resetError(mDeadlineErrorTextView);
        resetError(mTasksErrorTextView);
    }

    /**
     * Runs every check instead of stopping at the first failure, so focusView ends on the last
     * failing field among department, employee and deadline. For example, a null department plus
     * an invalid deadline focuses the deadline error.
     */
    protected boolean validateForm() {
        boolean result = true;
        resetErrors();

        // INVALID_ROW_ID here means the employee spinner has no selection, for instance when its
        // cursor is empty.
        long rmEmployeeId = mEmployeeSpinner.getSelectedItemId();

        View focusView = null;


        if (mSelectedDepartmentId == null) {
            result = false;
            focusView = mDepartmentSpinner;
        }
        if (rmEmployeeId == AdapterView.INVALID_ROW_ID) {
            result = false;
            focusView = mEmployeeSpinner;
        }

        if ((mSelectedTasks == null) || (mSelectedTasks.size() == 0)) {
            result = false;
            // A missing selection sets an error message but does not move focus.
            setError(mTasksErrorTextView, getString(R.string.error_field_required));
        }

        // The picker's validity matters only if some task will actually receive the picked date;
        // if all tasks have deadlines and override is off, a past deadline is accepted.
        boolean shouldDeadlineBeValid = false;
        if (mSelectedTasks != null) {
            for (TmTask task : mSelectedTasks) {
                if ((task.getDeadlineDatetime() == null) || mOverrideHasteAndDeadline.isChecked()) {
                    shouldDeadlineBeValid = true;
                    break;
                }
            }
        }

        if (shouldDeadlineBeValid && !mFutureDateTimePicker.isValid()) {
            result = false;
            focusView = mDeadlineErrorTextView;
            setError(mDeadlineErrorTextView, getString(R.string.task_details_deadline_should_be_in_the_future_error));
        }

        if (!result && (focusView != null)) {
            focusView.requestFocus();
        }

        return result;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
        // Stays null for an id outside the three known loaders.
        CursorLoader loader = null;

        switch (id) {
            case LOADER_LOCATIONS:
                WhereConstraints pmLocationWhereConstraints = new WhereConstraints("LOCATIONS WITH MANAGED DEPARTMENT WITH UNASSIGNED TASKS");
                // Restricts locations to the id list filtered for the current user.
                pmLocationWhereConstraints.add("PmLocation.pm_location_id",
                        getWabApplication().getMe().getFilteredPmLocationIdsAsList());
                loader = new CursorLoader(this, WabContentProviderInfo.CONTENT_URI_PM_LOCATION, LOCATION_PROJECTION,
                        pmLocationWhereConstraints.build(), null, "PmLocation.name ASC");
                break;

            case LOADER_DEPARTMENTS:
                WhereConstraints departmentWhereConstraints = new WhereConstraints("MANAGED DEPARTMENT WITH UNASSIGNED TASKS");
                // Both clauses are added to one constraint set: one built from the current user's
                // employee id with the flag true, and one for departments with unassigned tasks.
                departmentWhereConstraints.add(RmDepartmentContract.QueryHelper.getWhereForDepartmentUserIsMemberOrOptionalManager(
                        getWabApplication().getMe().getRmEmployeeId().intValue(), true));
                departmentWhereConstraints.add(RmDepartmentContract.QueryHelper.getWhereForDepartmentHasUnassignedTasks());
                loader = new CursorLoader(this, WabContentProviderInfo.CONTENT_URI_RM_DEPARTMENT, DEPARTMENT_PROJECTION,
                        departmentWhereConstraints.build(), null, "RmDepartment.name ASC");
                break;

            case LOADER_EMPLOYEES:
                loader = new CursorLoader(this, WabContentProviderInfo.CONTENT_URI_USER, EMPLOYEE_PROJECTION,
                        UserContract.QueryHelper.getSelectForUserByDepartmentIdNotArchivedAndIsMemberOrOptionalManager(
                                (mSelectedDepartmentId != null ? mSelectedDepartmentId.intValue() : -1), false), null,
                        "User.full_name ASC");
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_LOCATIONS:
                // Each spinner is enabled only when its cursor has rows; changeCursor closes the
                // cursor it replaces.
                mLocationSpinner.setEnabled(data.getCount() > 0);
                mLocationCursorAdapter.changeCursor(data);
                mLocationCursorAdapter.notifyDataSetChanged();
                break;

            case LOADER_DEPARTMENTS:
                mDepartmentSpinner.setEnabled(data.getCount() > 0);
                mDepartmentCursorAdapter.changeCursor(data);
                mDepartmentCursorAdapter.notifyDataSetChanged();
                break;

            case LOADER_EMPLOYEES:
                mEmployeeSpinner.setEnabled(data.getCount() > 0);
                mEmployeeCursorAdapter.changeCursor(data);
                mEmployeeCursorAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_LOCATIONS:
                // Dropping the cursor detaches the adapter before the loader releases its data,
                // and the spinner stays disabled until new data arrives.
                mLocationSpinner.setEnabled(false);
                mLocationCursorAdapter.changeCursor(null);
                mLocationCursorAdapter.notifyDataSetChanged();
                break;

            case LOADER_DEPARTMENTS:
                mDepartmentSpinner.setEnabled(false);
                mDepartmentCursorAdapter.changeCursor(null);
                mDepartmentCursorAdapter.notifyDataSetChanged();
                break;

            case LOADER_EMPLOYEES:
                mEmployeeSpinner.setEnabled(false);
                mEmployeeCursorAdapter.changeCursor(null);
                mEmployeeCursorAdapter.notifyDataSetChanged();
                break;
        }
    }

    protected void updateUI() {
        // Calls from other threads repost themselves to the UI thread and return, because views
        // may be touched only on the main thread.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            this.runOnUiThread(this::updateUI);
            return;
        }

        // The deadline text always shows the picker's date, even when no task will use it.
        mDeadlineTextView.setText(DateTimeFormatter.getInstance(this)
                .formatDateToServerTimeZone(mFutureDateTimePicker.getSelectedDate(), true));

        if ((mSelectedTasks != null) && (mSelectedTasks.size() > 0)) {
            // Shows the selected tasks as their string forms joined with commas.
            mTasksTextView.setText(TextUtils.join(", ", AbstractModel.modelToStringArray(mSelectedTasks)));
        } else {
            mTasksTextView.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == REQUEST_CODE_SELECT_TASKS) && (resultCode == Activity.RESULT_OK)) {

            // Reads the same extra key that the tasks row sends to the picker.
            String selectedEntitiesJson = data.getStringExtra(AbstractSelectEntitiesActivity.INTENT_DATA_SELECTED_ENTITIES_JSON);

            if (selectedEntitiesJson != null) {
                // The error is cleared only for a non-empty result; an empty list leaves it for
                // validateForm to report.
                mSelectedTasks = TmTask.createMany(selectedEntitiesJson);

                if (mSelectedTasks.size() > 0) {
                    resetError(mTasksErrorTextView);
                }
            } else {
                // A result without JSON counts as an empty selection rather than keeping the old
                // one.
                mSelectedTasks = new ArrayList<>();
            }
        }

        // Runs for every result, including other request codes and cancellations.
        updateUI();
    }

    @Override
    protected String getAnalyticsActivityName() {
        return TRACK_SCREEN;
    }

}
