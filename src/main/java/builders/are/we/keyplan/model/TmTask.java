/*
 * Task model for the task-management screens. It fills the base record from a cursor and adds
 * query-only extras (task type names, total hours, timer flags) plus joined employee, department,
 * creator and object records. It derives display strings and per-user permission checks, and those
 * checks drive menu visibility in updateMenuItem. Writes go through the content resolver: single
 * updates for complete, assign and cancel, and batches for insert or update with task type links
 * and for delete. The extras are filled only by fillBy; their getters report a missing column once
 * and then fall back to an empty or false value.
 */
package builders.are.we.keyplan.model;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;

import builders.are.we.keyplan.R;
import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.model.base.BaseTmTask;
import builders.are.we.waf.database.query.WhereConstraints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class TmTask extends BaseTmTask {
    private static final String TAG = TmTask.class.getSimpleName();

    /**
     * Filled only by fillBy from computed query columns. Null means the query did not supply the
     * column, which the lazy getters below detect.
     */
    private transient String[] mTaskTypeNames;
    private transient Double mTotalRegisteredTimeInHours;
    private transient Boolean mHasRunningTimers;
    private transient Boolean mUserHasRunningTimer;

    public TmTask() {
    }

    public TmTask(Cursor cursor) {
        super(cursor);
    }

     public TmTask(Cursor cursor, String prefix) {
        super(cursor, prefix);
    }

    @Override
    public String toString() {
        return getTitle();
    }

    @Override
    protected void fillBy(Cursor cursor, String aliasPrefix) {
        super.fillBy(cursor, aliasPrefix);

        // Each extra column is read only when its index is above zero. Otherwise the field keeps
        // its previous value, null for a fresh instance.
        int taskTypeNamesColumnIndex = cursor.getColumnIndex(aliasPrefix + "taskTypeNames");
        if (taskTypeNamesColumnIndex > 0) {
            String taskTypeNamesCommaSeparated = cursor.getString(taskTypeNamesColumnIndex);
            // A null column yields an empty array rather than null. Names are sorted so display
            // order is stable: "b,a" becomes ["a","b"].
            mTaskTypeNames = taskTypeNamesCommaSeparated != null ? TextUtils.split(taskTypeNamesCommaSeparated, ",") : new String[0];
            Arrays.sort(mTaskTypeNames);
        }

        int totalRegisteredTimeInHoursColumnIndex = cursor.getColumnIndex(aliasPrefix + "totalRegisteredTimeInHours");
        if (totalRegisteredTimeInHoursColumnIndex > 0) {
            mTotalRegisteredTimeInHours = cursor.getDouble(totalRegisteredTimeInHoursColumnIndex);
        }

        int hasRunningTimersColumnIndex = cursor.getColumnIndex(aliasPrefix + "hasRunningTimer");
        if (hasRunningTimersColumnIndex > 0) {
            // SQL has no boolean type, so any positive count or flag reads as true and 0 reads as
            // false.
            mHasRunningTimers = cursor.getInt(hasRunningTimersColumnIndex) > 0;
        }

        int userHasRunningTimerColumnIndex = cursor.getColumnIndex(aliasPrefix + "userHasRunningTimer");
        if (userHasRunningTimerColumnIndex > 0) {
            mUserHasRunningTimer = cursor.getInt(userHasRunningTimerColumnIndex) > 0;
        }

        // Related records are built from the same cursor under their join prefix. This happens
        // only when the foreign key is set and the joined id column is present, so a plain task
        // query leaves them untouched.
        if (getRmEmployeeId() != null && cursor.getColumnIndex("_USER__id") > 0) {
            setRmEmployee(new RmEmployee(getRmEmployeeId(), new User(cursor, "_USER_", getRmEmployeeId())));
        }

        if (getRmDepartmentId() != null && cursor.getColumnIndex("_DEPARTMENT__id") > 0) {
            setRmDepartment(new RmDepartment(cursor, "_DEPARTMENT_"));
        }

        if (getCreatedUserId() != null && cursor.getColumnIndex("_CREATED_USER__id") > 0) {
            setCreatedUser(new User(cursor, "_CREATED_USER_"));
        }

        if (getPmObjectId() != null && cursor.getColumnIndex("_OBJECT__id") > 0) {
            setPmObject(new PmObject(cursor, "_OBJECT_"));
        }
    }

    public String getDisplayCreatedDatetime(boolean shouldAddTime) {
        return formatDateToServerTimeZone(getCreatedDatetime(), shouldAddTime);
    }

    public String getDisplayReservationArrivalDatetime(boolean shouldAddTime) {
        return formatDateToServerTimeZone(getReservationArrivalDatetime(), shouldAddTime);
    }

    public String getDisplayNextReservationArrivalDatetime(boolean shouldAddTime) {
        PmObject pmObject = getPmObject();
        // Delegates to the linked object. The result is null when the object was not joined or
        // set.
        return pmObject != null ? pmObject.getDisplayNextReservationArrivalDatetime(shouldAddTime) : null;
    }

    public Date getNextReservationArrivalDatetime() {
        PmObject pmObject = getPmObject();
        return pmObject != null && pmObject.getNextReservationArrivalDatetime() != null ? pmObject.getNextReservationArrivalDatetime() : null;
    }

    public String getDisplayCompletedDatetime(boolean shouldAddTime) {
        return formatDateToServerTimeZone(getCompletedDatetime(), shouldAddTime);
    }

    public String getDisplayDeadLineDatetime(boolean shouldAddTime) {
        return formatDateToServerTimeZone(getDeadlineDatetime(), shouldAddTime);
    }

    public boolean isBeyondDeadline() {
        // Deadline in the past
        return getDeadlineDatetime() != null && getDeadlineDatetime().getTime() - new Date().getTime() < 0;
    }

    public Integer getPmGroupId() {
        PmObject pmObject = getPmObject();
        return pmObject != null ? pmObject.getPmGroupId() : null;
    }

    public String getDisplayObjectNumberName() {
        PmObject pmObject = getPmObject();
        return pmObject != null ? pmObject.getDisplayNumberName() : null;
    }

    private boolean hasRunningTimerByCurrentUser() {
        // A missing flag is reported and then cached as false, so the report happens once per
        // instance and later calls return false quietly.
        if (mUserHasRunningTimer == null) {
            WabApplication.captureException(new Throwable("Seems 'userHasRunningTimer' has not been queried"));
            mUserHasRunningTimer = false;
        }
        return mUserHasRunningTimer;
    }

    private boolean hasRunningTimer() {
        if (mHasRunningTimers == null) {
            WabApplication.captureException(new Throwable("Seems 'hasRunningTimer' has not been queried"));
            mHasRunningTimers = false;
        }
        return mHasRunningTimers;
    }

    public String getDisplayTotalRegisteredTime(Context context) {
        // The registered hours are formatted through a string resource. A leading "*" marks that
        // some timer, not only the current user's, is still running on the task, so a formatted
        // value T shows as "*T".
        String timeRegistrationText = String.format(context.getString(R.string.task_details_time_registration_value), getTotalRegisteredTimeByTask());
        return hasRunningTimer() ? "*" + timeRegistrationText : timeRegistrationText;
    }

    public String getDisplayTaskTypeNamesCommaSeparated() {
        return TextUtils.join(", ", getTaskTypeNames());
    }

    public String getDisplayTaskTypeNamesMultipleLines() {
        // Every name gets the same prefix, including the first, which the join alone would miss:
        // ["a","b"] becomes prefix+"a\n"+prefix+"b". An empty array yields just the prefix.
        return "\ufffd " + TextUtils.join("\n\ufffd ", getTaskTypeNames());
    }

    public String[] getTaskTypeNames() {
        if (mTaskTypeNames == null) {
            WabApplication.captureException(new Throwable("Seems 'taskTypeNames' has not been queried"));
            mTaskTypeNames = new String[0];
        }
        return mTaskTypeNames;
    }

    private double getTotalRegisteredTimeByTask() {
        if (mTotalRegisteredTimeInHours == null) {
            WabApplication.captureException(new Throwable("Seems 'totalRegisteredTimeInHours' has not been queried"));
            mTotalRegisteredTimeInHours = 0.0;
        }
        return mTotalRegisteredTimeInHours;
    }

    private boolean isAssigned() {
        return getRmEmployeeId() != null;
    }

    private boolean isAssignedToCurrentEmployee(User user) {
        // False when the task is unassigned or the user's employee id differs. A null employee id
        // on the user never matches.
        return  isAssigned() && getRmEmployeeId().equals(user.getRmEmployeeId());
    }

    /**
     * Cancelling is allowed in exactly the same cases as completing: the task is not completed and
     * is assigned to this user.
     */
    public boolean isAllowedToCancel(User currentUser) {
        return isAllowedToComplete(currentUser);
    }

    public boolean isAllowedToComplete(User currentUser) {
        return getCompletedDatetime() == null && isAssignedToCurrentEmployee(currentUser);
    }

    public boolean isAllowedToStartTimer(User currentUser) {
        // Start and stop are mutually exclusive for a given user, since they depend on the same
        // running-timer flag with opposite values.
        return isAllowedToComplete(currentUser) && !hasRunningTimerByCurrentUser();
    }

    public boolean isAllowedToAddPhoto(User currentUser) {
        return isAssignedToCurrentEmployee(currentUser) || isManagedByCurrentEmployee(currentUser);
    }

    public boolean isAllowedToStopTimer(User currentUser) {
        return isAllowedToComplete(currentUser) && hasRunningTimerByCurrentUser();
    }

    public boolean isManagedByCurrentEmployee(User currentUser) {
        // Management is decided per department. It does not depend on assignment or completion.
        return  currentUser.isManagerOfDepartment(getRmDepartmentId());
    }

    public void startTimer(User user) throws RemoteException, OperationApplicationException {
        TmTaskTimeRegistration.startTimerForCurrentUserByTask(user, this);
    }

    public void stopTimer(User user) throws RemoteException, OperationApplicationException {
        TmTaskTimeRegistration.stopTimerForCurrentUserByTask(user, this);
    }

    public void insertWithRelatedTaskTypes(ContentResolver contentResolver, ArrayList<TmTaskType> checkedTaskTypes) throws RemoteException, OperationApplicationException {
        // The creation time is stamped locally before the insert operation is built, so the stored
        // row carries it.
        setCreatedDatetime(new Date());
        insertOrUpdateWithRelatedTaskTypes(newInsertOperation(), contentResolver, checkedTaskTypes);
    }

    public void updateWithRelatedTaskTypes(ContentResolver contentResolver, ArrayList<TmTaskType> checkedTaskTypes) throws RemoteException, OperationApplicationException {
        insertOrUpdateWithRelatedTaskTypes(newUpdateOperation(), contentResolver, checkedTaskTypes);
    }

    /**
     * The link operations are queued first and the task's own insert or update is appended last.
     * All of them run as one applyBatch call on the app's authority.
     */
    private void insertOrUpdateWithRelatedTaskTypes(ContentProviderOperation operation, ContentResolver contentResolver, ArrayList<TmTaskType> checkedTaskTypes) throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        setRelatedTaskTypesOperations(contentResolver, operations, checkedTaskTypes);
        operations.add(operation);
        contentResolver.applyBatch(WabApplication.getContentProviderAuthority(), operations);
    }

    @Override
    public void insert() throws RemoteException, OperationApplicationException {
        // Marking the row new and stamping its creation time must happen before the base insert
        // builds its values.
        setIsNew(true);
        setCreatedDatetime(new Date());
        super.insert();
    }

    @Override
    public ContentProviderOperation newUpdateOperation() {
        // Sets the modified flag before the base class builds the operation, so every update built
        // here carries it.
        setIsModified(true);
        return super.newUpdateOperation();
    }

    public void complete(String completionReport) {
        // An empty report is stored as null, the same as no report.
        setCompletedNotes(completionReport != null && completionReport.length() > 0 ? completionReport : null);
        setCompletedDatetime(new Date());
        setIsModified(true);
        // Written as a single direct update of this task's URI rather than as a batch.
        WabApplication.getContext().getContentResolver().update(getUri(), getContentValues(), null, null);
    }

    public void assignAndSetDeadlineWhenEmpty(User user, Date deadlineDatetime) {
        // An existing deadline is kept; the given one is only used when none is set.
        setRmEmployeeId(user.getRmEmployeeId());

        if (getDeadlineDatetime() == null) {
            setDeadlineDatetime(deadlineDatetime);
        }

        setIsModified(true);
        WabApplication.getContext().getContentResolver().update(getUri(), getContentValues(), null, null);
    }

    public void cancel() {
        // Clearing both the id and the joined employee makes isAssigned false and drops the stale
        // employee from this instance.
        setRmEmployeeId(null);
        setRmEmployee(null);

        setIsModified(true);
        WabApplication.getContext().getContentResolver().update(getUri(), getContentValues(), null, null);
    }

    @Override
    public void delete() throws RemoteException, OperationApplicationException {
        // The flag is set on this instance first; the batch below writes the database rows.
        setIsDeleted(true);

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        final ContentValues contentValues = new ContentValues();
        contentValues.put("is_deleted", 1);
        String[] tmTaskId = {String.valueOf(getTmTaskId())};

        // New tasks which have not yet been synced can be hard deleted
        if (getIsNew() || getPrimaryKeyValue() < 0) {
            operations.add(newDeleteOperation());
            operations.add(ContentProviderOperation.newDelete(WabContentProviderInfo.CONTENT_URI_TM_PHOTO).withSelection("TmPhoto.tm_task_id = ?", tmTaskId).build());
            operations.add(ContentProviderOperation.newDelete(WabContentProviderInfo.CONTENT_URI_TM_TASK_TIME_REGISTRATION).withSelection("TmTaskTimeRegistration.tm_task_id = ?", tmTaskId).build());
            operations.add(ContentProviderOperation.newDelete(WabContentProviderInfo.CONTENT_URI_TM_TASK_TASK_TYPE).withSelection("TmTaskTaskType.tm_task_id = ?", tmTaskId).build());
        }
        else {
            operations.add(ContentProviderOperation.newUpdate(WabContentProviderInfo.CONTENT_URI_TM_TASK).withSelection("TmTask.tm_task_id = ?", tmTaskId).withValues(contentValues).build());
            operations.add(ContentProviderOperation.newUpdate(WabContentProviderInfo.CONTENT_URI_TM_PHOTO).withSelection("TmPhoto.tm_task_id = ?", tmTaskId).withValues(contentValues).build());
            operations.add(ContentProviderOperation.newUpdate(WabContentProviderInfo.CONTENT_URI_TM_TASK_TIME_REGISTRATION).withSelection("TmTaskTimeRegistration.tm_task_id = ?", tmTaskId).withValues(contentValues).build());
            operations.add(ContentProviderOperation.newUpdate(WabContentProviderInfo.CONTENT_URI_TM_TASK_TASK_TYPE).withSelection("TmTaskTaskType.tm_task_id = ?", tmTaskId).withValues(contentValues).build());
        }

        WabApplication.getContext().getContentResolver().applyBatch(WabApplication.getContentProviderAuthority(), operations);
    }

    /*
     * Default missing flags to false
     */

    @Override
    public Boolean getIsHaste() {
        // A missing value is written back as false, so the field is set for every later read.
        if (super.getIsHaste() == null) {
            super.setIsHaste(false);
        }
        return super.getIsHaste();
    }

    @Override
    public Boolean getIsBlockingRentableOccupied() {
        if (super.getIsBlockingRentableOccupied() == null) {
            super.setIsBlockingRentableOccupied(false);
        }
        return super.getIsBlockingRentableOccupied();
    }

    /*
     * PmObject accessors backed by the base model's PmBungalow fields
     */

    public void setPmObject(PmObject object) {
        setPmBungalow(object);
    }

    public void setPmObjectId(Integer objectId) {
        setPmBungalowId(objectId);
    }

    public PmObject getPmObject() {
        return getPmBungalow();
    }

    public Integer getPmObjectId() {
        return getPmBungalowId();
    }

    private void setRelatedTaskTypesOperations(ContentResolver contentResolver, ArrayList<ContentProviderOperation> operations, ArrayList<TmTaskType> checkedTaskTypes) {
        // A task without a primary key queries with id 0. Only links that are not soft deleted are
        // compared.
        WhereConstraints where = new WhereConstraints();
        where.add("TmTaskTaskType.tm_task_id", getPrimaryKeyValue() != null ? getPrimaryKeyValue() : 0);
        where.add("TmTaskTaskType.is_deleted", false);
        // These are the links currently stored for this task. Links that stay in this list after
        // matching are the ones to remove.
        ArrayList<TmTaskTaskType> oldTmTaskTaskTypes = TmTaskTaskType.createMany(contentResolver.query(WabContentProviderInfo.CONTENT_URI_TM_TASK_TASK_TYPE, null, where.build(), null, null));

        TmTaskTaskType tmTaskTaskType = new TmTaskTaskType();
        tmTaskTaskType.setNewId();
        // Local ids count down from the value setNewId produced, so each new link in this batch
        // gets a distinct id: the first gets the start value, the next that value minus 1, and so
        // on.
        int newIdCounter = tmTaskTaskType.getPrimaryKeyValue();

        if (checkedTaskTypes != null) {
            for (TmTaskType checkedTaskType : checkedTaskTypes) {
                boolean shouldInsert = true;

                // Matching is by task type id. Removing the match marks that link as kept, and the
                // immediate break leaves the for-each before the removal can disturb its
                // iteration.
                for (TmTaskTaskType oldTmTaskTaskType : oldTmTaskTaskTypes) {
                    if (oldTmTaskTaskType.getTmTaskTypeId().equals(checkedTaskType.getPrimaryKeyValue())) {
                        shouldInsert = false;
                        oldTmTaskTaskTypes.remove(oldTmTaskTaskType);
                        break;
                    }
                }

                if (shouldInsert) {
                    TmTaskTaskType newTmTaskTaskType = new TmTaskTaskType();
                    newTmTaskTaskType.setPrimaryKeyValue(newIdCounter--);
                    newTmTaskTaskType.setTmTaskType(checkedTaskType);
                    newTmTaskTaskType.setTmTask(this);
                    newTmTaskTaskType.setIsNew(true);
                    operations.add(newTmTaskTaskType.newInsertOperation());
                }
            }
        }

        // Leftovers were unchecked and are soft deleted. Example: stored {A,B} and checked {B,C}
        // inserts C, keeps B and soft deletes A. A null checked list soft deletes every stored
        // link.
        for (TmTaskTaskType oldTmTaskTaskType : oldTmTaskTaskTypes) {
            operations.add(oldTmTaskTaskType.newSoftDeleteOperation());
        }
    }

    public void updateMenuItem(Context context, MenuItem menuItem, User currentUser) {
        // Called for each menu item separately, so it sets only that item's visibility and, for
        // delete, its title.
        boolean shouldShow = currentUser != null;

        // Without a user every item is hidden. With one, each item listed below follows its rule,
        // a completed task too; items not listed stay visible.
        if (currentUser != null) {
            switch (menuItem.getItemId()) {
                case R.id.action_task_edit:
                    shouldShow = isManagedByCurrentEmployee(currentUser);
                    break;
                case R.id.action_task_cancel:
                    shouldShow = isAllowedToCancel(currentUser);
                    break;
                case R.id.action_task_complete:
                    shouldShow = isAllowedToComplete(currentUser);
                    break;
                case R.id.action_task_start:
                    shouldShow = isAllowedToStartTimer(currentUser);
                    break;
                case R.id.action_add_photo:
                    shouldShow = isAllowedToAddPhoto(currentUser);
                    break;
                case R.id.action_task_pause:
                    shouldShow = isAllowedToStopTimer(currentUser);
                    break;
                case R.id.action_task_assign_to_me:
                // The assign actions are offered only while nobody is assigned, whoever the
                // current user is.
                case R.id.action_task_assign_to_me_and_start:
                case R.id.action_task_assign_to_me_and_complete:
                    shouldShow = !isAssigned();
                    break;
                case R.id.action_task_delete:
                    shouldShow = isManagedByCurrentEmployee(currentUser);
                    // The delete title is colored with the error color over its full length. This
                    // happens whether or not the item ends up visible.
                    SpannableString coloredMenuText = new SpannableString(context.getString(R.string.task_details_action_delete));
                    coloredMenuText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.error)), 0, coloredMenuText.length(), 0);
                    menuItem.setTitle(coloredMenuText);
                    break;
            }
        }

        menuItem.setVisible(shouldShow);
    }
}
