/*
 * Shows a form for creating a task. TaskLoader builds a TmTask off the main thread, and three
 * cursor loaders then fill in the task types, the departments and the photos. Listeners, selection
 * screens and onActivityResult write the user's choices (task types, department, object, employee,
 * deadline) into activity fields; updateUI redraws the form from those fields and does nothing
 * while mTask is null. The task must be loaded and mTaskId set before the loaders restart, because
 * the task-type and photo queries filter on that id. Once the loaders report their first load,
 * saveFormHash is posted; the save action validates the form, copies it into mTask and inserts it.
 */
package builders.are.we.keyplan.activity;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import builders.are.we.keyplan.Constants;
import builders.are.we.keyplan.GsonBuilder;
import builders.are.we.keyplan.Preferences;
import builders.are.we.keyplan.R;
import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.databinding.ActivityNewTaskBinding;
import builders.are.we.keyplan.model.AbstractModel;
import builders.are.we.keyplan.model.PmObject;
import builders.are.we.keyplan.model.RmEmployee;
import builders.are.we.keyplan.model.TmPhoto;
import builders.are.we.keyplan.model.TmTask;
import builders.are.we.keyplan.model.TmTaskType;
import builders.are.we.keyplan.model.User;
import builders.are.we.keyplan.query.TmTaskTypeQuery;
import builders.are.we.keyplanbase.ConstantsBase;
import builders.are.we.keyplanbase.activity.AbstractSelectEntitiesActivity;
import builders.are.we.keyplanbase.activity.AbstractSelectEntityWithSearchActivity;
import builders.are.we.keyplanbase.adapter.PhotoAdapter;
import builders.are.we.keyplanbase.api.Api;
import builders.are.we.keyplanbase.utils.DateTimeFormatter;
import builders.are.we.waf.database.query.WhereConstraints;
import builders.are.we.waf.dialog.FutureDateTimePicker;
import builders.are.we.waf.libraries.utils.DateTimeUtils;
import builders.are.we.waf.libraries.utils.FormUtils;
import builders.are.we.waf.view.SpaceItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the LoaderCallbacks for its own three cursor loaders. Subclasses can change the flow
 * through the protected and public hooks isAllowedToChangeObject, isDirectActionsEnabled,
 * loadOrCreateNewTask and saveTask.
 */
public class NewTaskActivity extends WithFormAbstractActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Screen name returned by getAnalyticsActivityName.
     */
    @SuppressWarnings("WeakerAccess")
    public static final String TRACK_SCREEN = "NewTask";
    private static final String TAG = "NewTaskActivity";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onRestoreInstanceState; each
     * pair must use the same key.
     */
    private static final String STATE_KEY_TASK_ID = "taskId";
    private static final String STATE_KEY_SELECTED_TASK_TYPES = "selectedTaskTypes";
    private static final String STATE_KEY_MANUAL_SELECTED_TASK_TYPES = "manualSelectedTaskTypes";
    private static final String STATE_KEY_SELECTED_DEPARTMENT_ID = "selectedDepartmentId";
    private static final String STATE_KEY_SELECTED_OBJECT_ID = "selectedObjectId";
    private static final String STATE_KEY_SELECTED_USER_ID = "selectedUserId";
    private static final String STATE_KEY_SELECTED_DEADLINE_DATE = "selectedDeadlineDate";
    /**
     * Loader ids switched on in onCreateLoader, onLoadFinished and onLoaderReset, so each must
     * stay distinct.
     */
    private static final int LOADER_DEPARTMENTS = 2;
    private static final int LOADER_PHOTOS = 5;
    /**
     * Request codes for the selection screens. onActivityResult tests
     * ConstantsBase.REQUEST_CODES.PICK_IMAGE before these, so a clash with it would send the
     * result to the photo branch.
     */
    private static final int REQUEST_CODE_SELECT_TASK_TYPES = 22;
    private static final int REQUEST_CODE_SELECT_OBJECT = 23;
    private static final int REQUEST_CODE_SELECT_EMPLOYEE_USER = 24;
    private static final int LOADER_TASK_TYPE = 8;

    /**
     * "_id" is needed because SimpleCursorAdapter requires an _id column, and the spinner's
     * getSelectedItemId returns that value as the department id.
     */
    private static final String[] DEPARTMENT_PROJECTION = {
            "_id",
            "name"
    };
    /**
     * Column shown in android.R.id.text1 of each spinner row.
     */
    private static final String[] DEPARTMENT_ADAPTER = new String[] {
            "name"
    };

    /**
     * Null until TaskLoader finishes, unless it was restored from saved state. The task-type and
     * photo queries and added photos all use it.
     */
    private Integer mTaskId;

    /**
     * Null until LOADER_TASK_TYPE delivers or the user picks types; saveTask stores these as the
     * task's types.
     */
    protected ArrayList<TmTaskType> mSelectedTaskTypes;
    /**
     * Set once the user confirms the task-type screen. From then on LOADER_TASK_TYPE results no
     * longer overwrite the selection, and the flag survives a restore.
     */
    protected boolean mManualSelectedTaskTypes = false;
    /**
     * The department spinner's row _id, or null when nothing is selected.
     */
    private Long mSelectedDepartmentId;
    /**
     * When set, validateForm makes the deadline required. It is cleared whenever the department
     * changes.
     */
    private User mSelectedEmployeeUser;
    /**
     * Required by validateForm when isAllowedToChangeObject returns true.
     */
    protected PmObject mSelectedObject;
    /**
     * Displayed in deadlineTextView and given to the picker when the picker is first built. The
     * saved deadline, however, is read from the picker's getSelectedDate.
     */
    private Date mSelectedDeadlineDate;

    private ActivityNewTaskBinding mBinding;
    private SimpleCursorAdapter mDepartmentCursorAdapter;
    /**
     * Null until TaskLoader.onPostExecute runs; several callbacks return early until then.
     */
    private TmTask mTask;
    /**
     * Kept so onDestroy can cancel it.
     */
    private TaskLoader mTmTaskAsyncTask;
    private PhotoAdapter mPhotosRecyclerViewAdapter;
    /**
     * Cursor behind the photo list; it is closed when replaced or when its loader resets.
     */
    private Cursor mPhotosCursor;
    private FutureDateTimePicker mFutureDateTimePicker;
    /**
     * Set by validateForm and cleared once a valid value is chosen. updateUI passes them to
     * makeFormFieldRequired to mark the labels as errors.
     */
    protected boolean isInErrorPmObject = false;
    protected boolean isInErrorDeadline = false;

    /**
     * Builds the views and listeners, then starts TaskLoader and the department and photo loaders.
     * The form stays hidden until the task has loaded.
     */
    @Override
    protected void onCreateExtended(Bundle savedInstanceState) {
        Log.d(TAG, "onCreateExtended");
        super.onCreateExtended(savedInstanceState);
        mBinding = ActivityNewTaskBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        setSupportActionBar(mBinding.appbar.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        }

        int[] spinnerTextViews = new int[] { android.R.id.text1 };
        // Photos are laid out in a four-column vertical grid.
        StaggeredGridLayoutManager photosStaggeredGridLayoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        RecyclerView photosRecyclerView = mBinding.photosRecyclerView;
        photosRecyclerView.setLayoutManager(photosStaggeredGridLayoutManager);
        mPhotosRecyclerViewAdapter = new PhotoAdapter(this, Api.getInstance().getImageLoader(), true);
        photosRecyclerView.setAdapter(mPhotosRecyclerViewAdapter);
        int photoMargin = (int) getResources().getDimension(R.dimen.photos_margin);
        photosRecyclerView.addItemDecoration(new SpaceItemDecoration(photoMargin));

        mBinding.scrollView.setVisibility(View.GONE);

        // Sends the current type selection as JSON, or null when no types have been loaded or
        // chosen yet.
        mBinding.taskTypesTableRow.setOnClickListener(view -> {
            Intent intent = new Intent(NewTaskActivity.this, SelectTaskTypesActivity.class);
            intent.putExtra(
                    AbstractSelectEntitiesActivity.INTENT_DATA_SELECTED_ENTITIES_JSON,
                    mSelectedTaskTypes != null ? GsonBuilder.getGson().toJson(mSelectedTaskTypes) : null);
            startActivityForResult(intent, REQUEST_CODE_SELECT_TASK_TYPES);
        });
        // Without this listener the object row cannot open the selection screen.
        if (isAllowedToChangeObject()) {
            mBinding.taskObjectTableRow.setOnClickListener(view -> {
                Intent intent = new Intent(NewTaskActivity.this, SelectObjectActivity.class);
                List<PmObject> selectedObjects = new ArrayList<>();
                if (mSelectedObject != null) {
                    selectedObjects.add(mSelectedObject);
                }
                // The JSON list holds zero or one object, since only one object can be selected.
                intent.putExtra(AbstractSelectEntitiesActivity.INTENT_DATA_SELECTED_ENTITIES_JSON, GsonBuilder.getGson().toJson(selectedObjects));
                startActivityForResult(intent, REQUEST_CODE_SELECT_OBJECT);
            });
        }
        mBinding.employeeTableRow.setOnClickListener(view -> {
            Intent intent = new Intent(NewTaskActivity.this, SelectEmployeeUserActivity.class);
            List<User> selectedEmployeeUsers = new ArrayList<>();
            if (mSelectedEmployeeUser != null) {
                selectedEmployeeUsers.add(mSelectedEmployeeUser);
            }
            intent.putExtra(
                    AbstractSelectEntitiesActivity.INTENT_DATA_SELECTED_ENTITIES_JSON,
                    GsonBuilder.getGson().toJson(selectedEmployeeUsers));
            // The employee screen gets the current department as an int, or 0 when none is
            // selected.
            intent.putExtra(Constants.INTENT_DATA.DEPARTMENT_ID, mSelectedDepartmentId != null ? mSelectedDepartmentId.intValue() : 0);
            startActivityForResult(intent, REQUEST_CODE_SELECT_EMPLOYEE_USER);
        });


        // The adapter starts with a null cursor; LOADER_DEPARTMENTS supplies one later.
        mDepartmentCursorAdapter = new SimpleCursorAdapter(this, R.layout.spinner_item, null, DEPARTMENT_ADAPTER, spinnerTextViews, 0);
        mDepartmentCursorAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mBinding.departmentSpinner.setAdapter(mDepartmentCursorAdapter);
        mBinding.departmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The Long is unboxed for the comparison with the row id. Picking the same
                // department again keeps the employee. Picking a different one clears the
                // employee, because the employee screen is opened with the department id.
                if (mSelectedDepartmentId == null || mSelectedDepartmentId != id) {
                    mSelectedDepartmentId = id;
                    mSelectedEmployeeUser = null;
                    updateUI();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mSelectedDepartmentId = null;
                mSelectedEmployeeUser = null;
                updateUI();
            }
        });

        // Ignored until the task has loaded. Checking the box with no date set fills in now plus
        // the configured minutes. Unchecking keeps the date and only hides it.
        mBinding.deadlineCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mTask != null) {
                if (isChecked) {
                    if (mSelectedDeadlineDate == null) {
                        mSelectedDeadlineDate = DateTimeUtils.incrementDateByMinutes(new Date(), getResources().getInteger(R.integer.amount_of_minutes_to_add_for_new_deadline));
                    }
                    resetError(mBinding.deadlineErrorTextView);
                    isInErrorDeadline = false;
                }
                updateUI();
            }
        });
        mBinding.deadlineTextView.setOnClickListener(view -> getFutureDateTimePicker().show());
        // A non-null savedInstanceState tells onPostExecute to keep the fields that
        // onRestoreInstanceState fills, instead of copying them from the task.
        mTmTaskAsyncTask = new TaskLoader(this, savedInstanceState != null);
        mTmTaskAsyncTask.execute();
        makeFormFieldRequired(mBinding.titleEditTextInputLayout, R.string.task_details_title);
        makeFormFieldRequired(mBinding.detailsEditTextInputLayout, R.string.task_details_details);
        makeFormFieldRequired(mBinding.departmentLabel, R.string.task_details_rm_department_id);
        // These first loads run before mTaskId exists; TaskLoader restarts all three loaders once
        // the task is ready.
        getLoaderManager().initLoader(LOADER_DEPARTMENTS, null, this);
        getLoaderManager().initLoader(LOADER_PHOTOS, null, this);
        // Direct actions are off in this class, so both switch rows are hidden. A subclass that
        // enables them gets a redraw on every toggle.
        if (isDirectActionsEnabled()) {
            mBinding.shouldStartDirectSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> updateUI());
            mBinding.shouldCompleteDirectSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> updateUI());
        } else {
            hideField(mBinding.directStartTableRow, mBinding.directActionsGroupDivider);
            hideField(mBinding.directCompleteTableRow, mBinding.directActionsGroupDivider);
        }
    }

    /**
     * Builds the picker lazily, seeded with mSelectedDeadlineDate as it stands on the first call.
     * The callback stores the chosen date, clears the deadline error and redraws.
     */
    public FutureDateTimePicker getFutureDateTimePicker() {
        if (mFutureDateTimePicker == null) {
            mFutureDateTimePicker = new FutureDateTimePicker(this, Preferences.getCompanyTimeZoneOrDefault(this), mSelectedDeadlineDate, selectedDate -> {
                mSelectedDeadlineDate = selectedDate;
                resetError(mBinding.deadlineErrorTextView);
                isInErrorDeadline = false;
                updateUI();
            });
        }
        return mFutureDateTimePicker;
    }

    /**
     * Creates the task on the calling thread if TaskLoader has not set it yet.
     */
    public TmTask getTask() {
        if (mTask == null) {
            mTask = loadOrCreateNewTask();
        }
        return mTask;
    }

    /**
     * Runs on TaskLoader's background thread. Each call makes a new TmTask with a fresh id and no
     * deadline. A non-zero OBJECT_ID extra attaches that object looked up from the database; 0
     * means no object.
     */
    protected TmTask loadOrCreateNewTask() {
        TmTask task = new TmTask();
        task.setNewId();
        task.setDeadlineDatetime(null);

        int pmObjectId = getIntent().getIntExtra(Constants.INTENT_DATA.OBJECT_ID, 0);
        if (pmObjectId != 0) {
            PmObject pmObject = PmObject.getById(this, pmObjectId);
            task.setPmObject(pmObject);
        }
        return task;
    }

    /**
     * Redraws only after the task exists, because updateUI needs mTask.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        if (mTask != null) {
            updateUI();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // A cancelled AsyncTask does not get onPostExecute, so a load still in flight will not
        // touch this destroyed activity.
        mTmTaskAsyncTask.cancel(true);

        // cleans up unused photos in the background
        new Thread(TmPhoto::cleanupUnusedPhotos).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_task_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The save action runs validation first; on success the activity finishes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save_task:
                doSaveTaskAndFinish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Clears the four error displays but not the isInError flags; those are cleared where a valid
     * value is chosen.
     */
    protected void resetErrors() {
        resetError(mBinding.detailsEditTextInputLayout);
        resetError(mBinding.titleEditTextInputLayout);
        resetError(mBinding.deadlineErrorTextView);
        resetError(mBinding.objectErrorTextView);
    }

    /**
     * Checks deadline, details, title and object, in that order. Each failure overwrites
     * viewToFocus, so the last failing check decides the focus. With an empty title and empty
     * details, the title gets focus; if the object is also missing, null is passed. Always redraws
     * so the required labels reflect the error flags, and returns true when nothing failed.
     */
    protected boolean validateForm() {
        final String title = FormUtils.getTextValue(mBinding.titleEditText);
        final String details = FormUtils.getTextValue(mBinding.detailsEditText);

        resetErrors();

        boolean invalid = false;
        TextView viewToFocus = null;

        // Assigning an employee makes a deadline mandatory.
        if (mSelectedEmployeeUser != null && mBinding.deadlineCheckbox.isChecked() == false) {
            setError(mBinding.deadlineErrorTextView, getString(R.string.error_field_required));
            invalid = true;
            isInErrorDeadline = true;
            viewToFocus = mBinding.deadlineErrorTextView;
        } else {
            // A date is checked for lying in the future only if the user changed it in the picker;
            // the untouched default is not checked here.
            if (mBinding.deadlineCheckbox.isChecked() && getFutureDateTimePicker().isChanged() && getFutureDateTimePicker().isValid() == false) {
                setError(mBinding.deadlineErrorTextView, getString(R.string.task_details_deadline_should_be_in_the_future_error));
                invalid = true;
                isInErrorDeadline = true;
                viewToFocus = mBinding.deadlineErrorTextView;
            }
        }

        if (TextUtils.isEmpty(details)) {
            setError(mBinding.detailsEditTextInputLayout, getString(R.string.error_field_required));
            invalid = true;
            viewToFocus = mBinding.detailsEditText;
        }

        if (TextUtils.isEmpty(title)) {
            setError(mBinding.titleEditTextInputLayout, getString(R.string.error_field_required));
            invalid = true;
            viewToFocus = mBinding.titleEditText;
        }

        if (isAllowedToChangeObject() && mSelectedObject == null) {
            setError(mBinding.objectErrorTextView, getString(R.string.error_field_required));
            invalid = true;
            isInErrorPmObject = true;
            // The object row has no text field to focus, so the focus target is cleared.
            viewToFocus = null;
        }

        if (invalid) {
            focusOnFieldOnError(viewToFocus);
        }

        updateUI();
        return !invalid;
    }

    /**
     * Copies the form into mTask, inserts it, optionally starts its timer, starts synchronization
     * and finishes. On an exception a dialog offers a retry; "yes" reruns the whole method,
     * validation included, on the same mTask.
     */
    protected void doSaveTaskAndFinish(){
        if (validateForm()) {
            User user = getWabApplication().getMe();
            // A direct start or completion assigns the task to the current user's employee record,
            // whatever employee was selected.
            if (mBinding.shouldStartDirectSwitch.isChecked() || mBinding.shouldCompleteDirectSwitch.isChecked()) {
                mTask.setRmEmployeeId(user.getRmEmployeeId());
            } else {
                mTask.setRmEmployeeId(mSelectedEmployeeUser != null ? mSelectedEmployeeUser.getRmEmployeeId() : null);
            }
            // The spinner's selected id is the department _id, narrowed to int.
            mTask.setRmDepartmentId((int) mBinding.departmentSpinner.getSelectedItemId());
            if (isAllowedToChangeObject()) {
                // validateForm has already ensured mSelectedObject is non-null on this branch.
                mTask.setPmObjectId(mSelectedObject.getPrimaryKeyValue());
            }
            mTask.setTitle(FormUtils.getTextValue(mBinding.titleEditText));
            mTask.setDetails(FormUtils.getTextValue(mBinding.detailsEditText));
            mTask.setIsHaste(mBinding.isHasteSwitch.isChecked());
            mTask.setIsBlockingRentableOccupied(mBinding.isBlockRentableOccuppiedSwitch.isChecked());
            mTask.setCreatedUserId(user.getId());
            // The deadline comes from the picker, not from mSelectedDeadlineDate.
            if (mBinding.deadlineCheckbox.isChecked()) {
                mTask.setDeadlineDatetime(getFutureDateTimePicker().getSelectedDate());
            } else {
                mTask.setDeadlineDatetime(null);
            }
            try {
                // Completion data is set before saveTask so that the insert includes it.
                // startTimer is called only after the insert.
                if (mBinding.shouldCompleteDirectSwitch.isChecked()) {
                    mTask.setCompletedDatetime(new Date());
                    mTask.setCompletedNotes(FormUtils.getTextValue(mBinding.completedNotesEditText));
                }
                saveTask();
                if (mBinding.shouldStartDirectSwitch.isChecked()) {
                    mTask.startTimer(user);
                }
                getWabApplication().startSynchronizationService();
                if (mBinding.shouldStartDirectSwitch.isChecked()) {
                    Intent intent = new Intent(this, TaskActivity.class);
                    intent.putExtra(Constants.INTENT_DATA.TASK_ID, mTask.getPrimaryKeyValue());
                    intent.putExtra(Constants.INTENT_DATA.TASK_CURRENT_USER_ALLOWED_TO_ADD_REMOVE_PHOTO, true);
                    startActivity(intent);
                }
                finish();
            } catch (Exception e) {
                WabApplication.captureException(e);
                new AlertDialog.Builder(this)
                    .setMessage(R.string.core_data_saved_failed)
                    .setPositiveButton(R.string.core_yes, (dialog, which) -> doSaveTaskAndFinish())
                    .setNegativeButton(R.string.core_no, null)
                    .show();
            }
        }
    }

    /**
     * Inserts the task together with the selected types. Failures propagate to the catch in
     * doSaveTaskAndFinish.
     */
    protected void saveTask() throws RemoteException, OperationApplicationException {
        mTask.insertWithRelatedTaskTypes(getContentResolver(), mSelectedTaskTypes);
    }

    /**
     * Marks the loader as not finished, then builds a CursorLoader for its id; an unknown id
     * returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Log.d(TAG, "onCreateLoader " + id);
        Loader<Cursor> loader = null;
        updateFinishedLoading(id, false);

        switch (id) {
            case LOADER_TASK_TYPE:
                TmTaskTypeQuery taskTypeQuery = new TmTaskTypeQuery("Task types related to task");
                // mTaskId is still null on loads started before TaskLoader finishes.
                taskTypeQuery.filterByTmTaskId(mTaskId);
                loader = new CursorLoader(this,
                        WabContentProviderInfo.CONTENT_URI_TM_TASK_TYPE,
                        null,
                        taskTypeQuery.build(),
                        null,
                        "TmTaskType.name ASC");
                break;
            case LOADER_DEPARTMENTS:
                loader = new CursorLoader(this,
                        WabContentProviderInfo.CONTENT_URI_RM_DEPARTMENT,
                        DEPARTMENT_PROJECTION,
                        null,
                        null,
                        "RmDepartment.name ASC");
                break;
            case LOADER_PHOTOS:
                WhereConstraints photoQuery = new WhereConstraints();
                photoQuery.add("TmPhoto.tm_task_id", mTaskId != null ? mTaskId.intValue() : 0);
                photoQuery.add("TmPhoto.is_deleted", false);
                loader = new CursorLoader(this,
                        WabContentProviderInfo.CONTENT_URI_TM_PHOTO,
                        null,
                        photoQuery.build(),
                        null,
                        "TmPhoto.tm_photo_id ASC");
                break;
        }
        return loader;
    }

    /**
     * Results that arrive before mTask is set are dropped, and they do not count as finished.
     * TaskLoader's restarts deliver the loads that count.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Log.d(TAG, "onLoadFinished " + loader.getId());
        if (mTask == null) return;
        updateFinishedLoading(loader.getId(), true);
        switch (loader.getId()) {
            case LOADER_TASK_TYPE:
                // Loaded types replace the selection only while the user has not picked types by
                // hand.
                if (!mManualSelectedTaskTypes) {
                    mSelectedTaskTypes = TmTaskType.createMany(cursor);
                    updateUI();
                }
                break;
            case LOADER_DEPARTMENTS:
                // The spinner is disabled when there are no departments. After the cursor swap,
                // the stored department is selected again by id.
                mBinding.departmentSpinner.setEnabled(cursor.getCount() > 0);
                mDepartmentCursorAdapter.changeCursor(cursor);
                mDepartmentCursorAdapter.notifyDataSetChanged();
                FormUtils.setSelectedItemForSpinnerById(mBinding.departmentSpinner, mDepartmentCursorAdapter, mSelectedDepartmentId);
                break;
            case LOADER_PHOTOS:
                // The previous photo cursor is closed before the new one is kept. The adapter gets
                // a list of TmPhoto models built from the cursor.
                if (mPhotosCursor != null) {
                    if (!mPhotosCursor.isClosed()) {
                        mPhotosCursor.close();
                    }
                    mPhotosCursor = null;
                }
                ArrayList<TmPhoto> photos = TmPhoto.createMany(cursor, false);
                mPhotosRecyclerViewAdapter.setPhotos(photos);
                mPhotosCursor = cursor;
                break;

        }
        // Once haveLoadersInitiallyFinishedLoading reports true, saveFormHash is posted 250 ms
        // later on the main thread. This repeats on every later load that finishes while it stays
        // true.
        if (haveLoadersInitiallyFinishedLoading()) {
            new Handler(Looper.getMainLooper()).postDelayed(this::saveFormHash, 250);
        }
    }

    /**
     * Marks the loader unfinished and drops its cursor. The task-type selection is left untouched.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        Log.d(TAG, "onLoaderReset " + loader.getId());
        updateFinishedLoading(loader.getId(), false);
        switch (loader.getId()) {
            case LOADER_DEPARTMENTS:
                mBinding.departmentSpinner.setEnabled(false);
                mDepartmentCursorAdapter.changeCursor(null);
                mDepartmentCursorAdapter.notifyDataSetChanged();
                break;
            case LOADER_PHOTOS:
                if (mPhotosCursor != null) {
                    if (!mPhotosCursor.isClosed()) {
                        mPhotosCursor.close();
                    }
                    mPhotosCursor = null;
                }
                break;

        }
    }

    /**
     * Fills the widgets from mTask; only the first, non-restored load calls this. Hint animation
     * is enabled in a posted runnable, so it is switched on only after the texts above have been
     * set.
     */
    protected void initializeUI() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            runOnUiThread(this::updateUI);
        }
        resetErrors();
        mBinding.deadlineCheckbox.setChecked(mTask.getDeadlineDatetime() != null);
        mBinding.titleEditText.setText(mTask.getTitle());
        mBinding.detailsEditText.setText(mTask.getDetails());
        mBinding.isHasteSwitch.setChecked(mTask.getIsHaste());
        mBinding.isBlockRentableOccuppiedSwitch.setChecked(mTask.getIsBlockingRentableOccupied());
        mBinding.titleEditTextInputLayout.post(() -> {
            mBinding.titleEditTextInputLayout.setHintAnimationEnabled(true);
            mBinding.detailsEditTextInputLayout.setHintAnimationEnabled(true);
        });

        // Hides the object row when the object may not be changed.
        if (!isAllowedToChangeObject()) {
            hideOrShowField(mBinding.taskObjectTableRow, mBinding.taskObjectDivider, false);
        }
        updateUI();
    }

    /**
     * Redraws everything from the selection fields and mTask, so it can be called after any
     * change. Calls from other threads are re-posted to the main thread.
     */
    protected void updateUI() {
        if (mTask == null) return;
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            runOnUiThread(this::updateUI);
            return;
        }
        // The deadline text is updated even while it is hidden, so it is current when the checkbox
        // is checked.
        mBinding.deadlineTextView.setText(DateTimeFormatter.getInstance(this).formatDateToServerTimeZone(mSelectedDeadlineDate, true));
        mBinding.deadlineTextView.setVisibility(mBinding.deadlineCheckbox.isChecked() ? View.VISIBLE : View.GONE);
        mBinding.deadlineTextView.setEnabled(mBinding.deadlineCheckbox.isChecked());

        if (mSelectedEmployeeUser != null) {
            mBinding.employeeValueTextView.setText(mSelectedEmployeeUser.getFullName());
            mBinding.employeeEmptyLabel.setVisibility(View.GONE);
            mBinding.employeeLabel.setVisibility(View.VISIBLE);
            mBinding.employeeValueTextView.setVisibility(View.VISIBLE);
        } else {
            mBinding.employeeEmptyLabel.setVisibility(View.VISIBLE);
            mBinding.employeeLabel.setVisibility(View.GONE);
            mBinding.employeeValueTextView.setVisibility(View.GONE);
        }
        if (mSelectedTaskTypes != null && mSelectedTaskTypes.size() > 0) {
            mBinding.taskTypeValueTextView.setText(TextUtils.join(", ", AbstractModel.modelToStringArray(mSelectedTaskTypes)));
            mBinding.taskTypeEmptyLabel.setVisibility(View.GONE);
            mBinding.taskTypeLabel.setVisibility(View.VISIBLE);
            mBinding.taskTypeValueTextView.setVisibility(View.VISIBLE);
        } else {
            mBinding.taskTypeEmptyLabel.setVisibility(View.VISIBLE);
            mBinding.taskTypeLabel.setVisibility(View.GONE);
            mBinding.taskTypeValueTextView.setVisibility(View.GONE);
        }
        // The object block also shows when the object is missing but flagged as an error, so empty
        // values appear beside the red required label.
        if (isInErrorPmObject || mSelectedObject != null){
            if (mSelectedObject != null) {
                mBinding.objectValueTextView.setText(mSelectedObject.getName());
                mBinding.locationValueTextView.setText(mSelectedObject.getPmLocation().getName());
            } else {
                mBinding.objectValueTextView.setText("");
                mBinding.locationValueTextView.setText("");
            }
            mBinding.objectLabel.setTextColor(getColorRequired());
            mBinding.objectEmptyLabel.setVisibility(View.GONE);
            mBinding.objectLabel.setVisibility(View.VISIBLE);
            mBinding.objectValueTextView.setVisibility(View.VISIBLE);
            mBinding.locationValueTextView.setVisibility(View.VISIBLE);
        } else {
            mBinding.objectEmptyLabel.setVisibility(View.VISIBLE);
            mBinding.objectLabel.setVisibility(View.GONE);
            mBinding.objectValueTextView.setVisibility(View.GONE);
            mBinding.locationValueTextView.setVisibility(View.GONE);
        }
        // Only a manager of the selected department may pick an employee, and the row hides while
        // a direct action assigns the current user instead.
        boolean canChooseDepartmentEmployee = mSelectedDepartmentId != null && getWabApplication().getMe().isManagerOfDepartment(mSelectedDepartmentId.intValue());
        // do not show if choosing automatically employee
        hideOrShowField(mBinding.employeeTableRow, mBinding.employeeGroupDivider,
                canChooseDepartmentEmployee && !mBinding.shouldStartDirectSwitch.isChecked() && !mBinding.shouldCompleteDirectSwitch.isChecked());
        // The deadline label is marked required only while an employee is selected.
        makeFormFieldRequired(mBinding.deadlineLabelTextView, R.string.task_details_deadline, mSelectedEmployeeUser != null, isInErrorDeadline);
        makeFormFieldRequired(mBinding.objectLabel, R.string.task_details_pm_object_id, true, isInErrorPmObject);
        makeFormFieldRequired(mBinding.objectEmptyLabel, R.string.task_details_pm_object_id, true, isInErrorPmObject);
        // The direct switches exclude each other: checking one disables the other.
        mBinding.shouldStartDirectSwitch.setEnabled(!mBinding.shouldCompleteDirectSwitch.isChecked());
        mBinding.shouldCompleteDirectSwitch.setEnabled(!mBinding.shouldStartDirectSwitch.isChecked());
        hideOrShowField(mBinding.completedNotesTableRow, mBinding.completedNotesGroupDivider, mBinding.shouldCompleteDirectSwitch.isChecked());
    }

    /**
     * Each branch redraws whatever the result code, so a cancelled selection screen leaves the
     * choices as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ConstantsBase.REQUEST_CODES.PICK_IMAGE) {
            Log.d(TAG, "onActivityResult: CAMERA_REQUEST");
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "onActivityResult: RESULT_OK");
                // The picked photo is stored under mTaskId, the same id the photo loader filters
                // on.
                TmPhoto.handleAddPhoto(data, NewTaskActivity.this, mTaskId);
            } else if (resultCode == RESULT_CANCELED) {
                Log.d(TAG, "onActivityResult: RESULT_CANCELED");
            }
        } else if (requestCode == REQUEST_CODE_SELECT_TASK_TYPES) {
            if (resultCode == RESULT_OK) {
                String selectedTaskTypesJson = data.getStringExtra(AbstractSelectEntitiesActivity.INTENT_DATA_SELECTED_ENTITIES_JSON);
                if (selectedTaskTypesJson != null) {
                    // A null JSON result is treated as an empty selection. Either way the choice
                    // now overrides loaded types.
                    mSelectedTaskTypes = TmTaskType.createMany(selectedTaskTypesJson);
                } else {
                    mSelectedTaskTypes = new ArrayList<>();
                }
                mManualSelectedTaskTypes = true;
            }
            updateUI();
        } else if (requestCode == REQUEST_CODE_SELECT_OBJECT) {
            if (resultCode == RESULT_OK) {
                String selectedObjectJson = data.getStringExtra(AbstractSelectEntityWithSearchActivity.INTENT_DATA_SELECTED_ENTITY_JSON);
                if (selectedObjectJson != null) {
                    // The object error clears only when the JSON produced an object.
                    mSelectedObject = PmObject.createOne(selectedObjectJson);
                    if (mSelectedObject != null) {
                        resetError(mBinding.objectErrorTextView);
                        isInErrorPmObject = false;
                    }
                } else {
                    mSelectedObject = null;
                }
            }
            updateUI();
        } else if (requestCode == REQUEST_CODE_SELECT_EMPLOYEE_USER) {
            if (resultCode == RESULT_OK) {
                String selectedEmployeeUserJson = data.getStringExtra(AbstractSelectEntityWithSearchActivity.INTENT_DATA_SELECTED_ENTITY_JSON);
                if (selectedEmployeeUserJson != null) {
                    mSelectedEmployeeUser = User.createOne(selectedEmployeeUserJson);
                } else {
                    mSelectedEmployeeUser = null;
                }
            }
            updateUI();
        }
    }

    /**
     * Returns null until the department spinner has a selection. Otherwise it joins the form's
     * values into one string. For example, type hash 12345, department 3, object 7, title "Leak",
     * details "Pipe", haste off, blocking on, deadline checked, hidden employee and notes rows,
     * and 2 photos give
     * "TY:12345_D:3_OB:7_TI:Leak_:DET:Pipe_HA:0_BRS:1_DC:1_DE:<date>_PHOTO_COUNT:2_".
     */
    @Override
    protected String createFormHash() {
        StringBuilder builder = new StringBuilder();
        if (mBinding.departmentSpinner.getSelectedItemId() == AdapterView.INVALID_ROW_ID) {
            return null;
        }
        builder.append(String.format("TY:%d", mSelectedTaskTypes != null ? mSelectedTaskTypes.hashCode() : 0))
            .append("_")
            .append(String.format("D:%d", mBinding.departmentSpinner.getSelectedItemId()))
            .append("_");

        if (isAllowedToChangeObject()) {
            builder.append(String.format("OB:%s", mSelectedObject == null ? 0 : mSelectedObject.getPrimaryKeyValue()))
                .append("_");
        }
        // The employee is included only while its row is visible, so a hidden choice does not
        // affect the hash.
        if (mBinding.employeeTableRow.getVisibility() == View.VISIBLE) {
            builder.append(String.format("EU:%s", mSelectedEmployeeUser != null ? mSelectedEmployeeUser.getPrimaryKeyValue() : 0))
                .append("_");
        }
        builder.append(String.format("TI:%s_:DET:%s_HA:%d_BRS:%d",
                    FormUtils.getTextValue(mBinding.titleEditText),
                    FormUtils.getTextValue(mBinding.detailsEditText),
                    mBinding.isHasteSwitch.isChecked() ? 1 : 0,
                    mBinding.isBlockRentableOccuppiedSwitch.isChecked() ? 1 : 0))
            .append("_");
        builder.append(String.format("DC:%d_DE:%s",
                    mBinding.deadlineCheckbox.isChecked() ? 1 : 0,
                    getFutureDateTimePicker().getSelectedDate()))
            .append("_");
        // Completion notes count only while their field is visible.
        if (mBinding.completedNotesEditText.getVisibility() == View.VISIBLE) {
            builder.append(String.format("NOT:%s", FormUtils.getTextValue(mBinding.completedNotesEditText))).append("_");
        }
        builder.append(String.format("PHOTO_COUNT:%d", mPhotosRecyclerViewAdapter.getItemCount())).append("_");
        return builder.toString();
    }

    /**
     * The object and employee are saved as ids, not whole models; onRestoreInstanceState reloads
     * them by id.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState");
        saveInstanceDateState(outState, STATE_KEY_SELECTED_DEADLINE_DATE, mSelectedDeadlineDate);
        saveInstanceOptionalNumberState(outState, STATE_KEY_TASK_ID, mTaskId);
        saveInstanceOptionalArrayListState(outState, STATE_KEY_SELECTED_TASK_TYPES, mSelectedTaskTypes);
        saveInstanceOptionalNumberState(outState, STATE_KEY_SELECTED_DEPARTMENT_ID, mSelectedDepartmentId);
        saveInstanceOptionalNumberState(outState, STATE_KEY_SELECTED_OBJECT_ID, mSelectedObject != null ? mSelectedObject.getPrimaryKeyValue() : null);
        saveInstanceOptionalNumberState(outState, STATE_KEY_SELECTED_USER_ID, mSelectedEmployeeUser != null ? mSelectedEmployeeUser.getPrimaryKeyValue() : null);
        outState.putBoolean(STATE_KEY_MANUAL_SELECTED_TASK_TYPES, mManualSelectedTaskTypes);
        saveInstanceErrorState(outState, mBinding.objectErrorTextView);
        saveInstanceErrorState(outState, mBinding.deadlineErrorTextView);
    }

    /**
     * The object and employee are re-fetched only when the current one is null or its id differs
     * from the saved id. Otherwise the existing instance is kept.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(TAG, "onRestoreInstanceState");
        if (savedInstanceState != null) {
            mTaskId = getRestoredInstanceOptionalIntegerState(savedInstanceState, STATE_KEY_TASK_ID);
            mSelectedTaskTypes = getRestoredInstanceOptionalArrayListState(TmTaskType.class, savedInstanceState, STATE_KEY_SELECTED_TASK_TYPES);
            mSelectedDepartmentId = getRestoredInstanceOptionalLongState(savedInstanceState, STATE_KEY_SELECTED_DEPARTMENT_ID);
            mSelectedDeadlineDate = getRestoredInstanceOptionalDateState(savedInstanceState, STATE_KEY_SELECTED_DEADLINE_DATE);
            mManualSelectedTaskTypes = savedInstanceState.getBoolean(STATE_KEY_MANUAL_SELECTED_TASK_TYPES, false);
            Integer selectedObjectId = getRestoredInstanceOptionalIntegerState(savedInstanceState, STATE_KEY_SELECTED_OBJECT_ID);
            if (mSelectedObject == null && selectedObjectId != null ||
                    mSelectedObject != null && !mSelectedObject.getPrimaryKeyValue().equals(selectedObjectId)) {
                mSelectedObject = selectedObjectId != null ? PmObject.getById(this, selectedObjectId.intValue()) : null;
            }
            Integer selectedUserId = getRestoredInstanceOptionalIntegerState(savedInstanceState, STATE_KEY_SELECTED_USER_ID);
            if (mSelectedEmployeeUser == null && selectedUserId != null ||
                    mSelectedEmployeeUser != null && !mSelectedEmployeeUser.getPrimaryKeyValue().equals(selectedUserId)) {
                mSelectedEmployeeUser = selectedUserId != null ? User.getById(this, selectedUserId.intValue()) : null;
            }
            restoredInstanceErrorState(savedInstanceState, mBinding.objectErrorTextView);
            restoredInstanceErrorState(savedInstanceState, mBinding.deadlineErrorTextView);
        }
    }

    /**
     * These handlers are public with a single View parameter, the signature a layout onClick
     * handler needs; the view argument is not used.
     */
    public void toggleHasteSwitch(View view) {
        toggleSwitchCompat(mBinding.isHasteSwitch);
    }

    public void toggleShouldStartDirect(View view) {
        toggleSwitchCompat(mBinding.shouldStartDirectSwitch);
    }

    public void toggleShouldCompleteDirect(View view) {
        toggleSwitchCompat(mBinding.shouldCompleteDirectSwitch);
    }

    public void toggleDeadlineCheckbox(View view) {
        toggleAppCompatCheckBox(mBinding.deadlineCheckbox);
    }

    /**
     * Opens the department dropdown as if the spinner itself had been tapped.
     */
    public void selectDepartment(View view) {
        mBinding.departmentSpinner.performClick();
    }

    @Override
    protected String getAnalyticsActivityName() {
        return TRACK_SCREEN;
    }

    /**
     * Always true here. validateForm, doSaveTaskAndFinish, createFormHash and the object row's
     * click listener all check it.
     */
    public boolean isAllowedToChangeObject() {
        return true;
    }

    /**
     * Always false here, so onCreateExtended hides both direct-action rows.
     */
    protected boolean isDirectActionsEnabled() {
        return false;
    }

    /**
     * Loads or creates the task off the main thread, then finishes the setup on the main thread. A
     * WeakReference holds the activity, so a destroyed activity can be collected.
     */
    private static class TaskLoader extends AsyncTask<Void, Void, TmTask> {

        private final WeakReference<NewTaskActivity> activityReference;
        private final boolean mInstanceStateWasSet;

        TaskLoader(NewTaskActivity activity, boolean pInstanceStateWasSet) {
            activityReference = new WeakReference<>(activity);
            mInstanceStateWasSet = pInstanceStateWasSet;
        }

        /**
         * Skips the load if the activity is gone or finishing.
         */
        @Override
        protected TmTask doInBackground(Void... params) {
            NewTaskActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) return null;
            return activity.loadOrCreateNewTask();
        }

        /**
         * Sets mTask and mTaskId, chooses the selection source, restarts the loaders, fills the
         * form and reveals it.
         */
        @Override
        protected void onPostExecute(TmTask tmTask) {
            NewTaskActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) return;

            super.onPostExecute(tmTask);
            Log.d(TAG, "Finished loading task");
            if (isCancelled()) {
                Log.d(TAG, "Loading task was cancelled");
                return;
            }
            // mTaskId must be set before the loaders restart below, because the task-type and
            // photo queries filter on it. The loaders started in onCreateExtended ran with a null
            // id, so the photo query matched tm_task_id 0. After a restore the task keeps the id
            // restored from the state, under which its photos were stored.
            if (mInstanceStateWasSet && activity.mTaskId != null) {
                tmTask.setPrimaryKeyValue(activity.mTaskId);
            }
            activity.mTask = tmTask;
            activity.mTaskId = tmTask.getTmTaskId();
            // Finished-loading tracking is reset before the restarts, so saveFormHash waits for
            // these fresh loads.
            activity.createNewFinishedLoadingStates();

            // On a fresh start the selections come from the task. After a restore, the restored
            // values are kept.
            if (!mInstanceStateWasSet) {
                activity.mSelectedDepartmentId = activity.mTask.getRmDepartmentId() != null ? Long.valueOf(activity.mTask.getRmDepartmentId().longValue()) : null;
                activity.mSelectedObject = activity.mTask.getPmObject();
                activity.mSelectedDeadlineDate = activity.mTask.getDeadlineDatetime();
                RmEmployee rmEmployee = activity.mTask.getRmEmployee();
                activity.mSelectedEmployeeUser = rmEmployee != null ? rmEmployee.getUser() : null;
            }

            activity.getLoaderManager().restartLoader(LOADER_TASK_TYPE, null, activity);
            activity.getLoaderManager().restartLoader(LOADER_DEPARTMENTS, null, activity);
            activity.getLoaderManager().restartLoader(LOADER_PHOTOS, null, activity);

            // default deadline when none is set yet
            if (activity.mSelectedDeadlineDate == null) {
                // The default is now plus amount_of_minutes_to_add_for_new_deadline. If that
                // resource were 60, a load at 10:00 would show 11:00.
                activity.mSelectedDeadlineDate = DateTimeUtils.incrementDateByMinutes(new Date(), activity.getResources().getInteger(R.integer.amount_of_minutes_to_add_for_new_deadline));
            }


            // Only a fresh start fills the widgets from the task. After a restore the widgets keep
            // their own restored contents and are just redrawn.
            if (!mInstanceStateWasSet) {
                activity.initializeUI();
            } else {
                activity.updateUI();
            }
            // Swaps the progress bar for the form once everything is set.
            activity.mBinding.loadingDataProgressBar.setVisibility(View.GONE);
            activity.mBinding.scrollView.setVisibility(View.VISIBLE);
        }
    }
}
