package builders.are.we.keyplan.model.base;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import builders.are.we.keyplan.GsonBuilder;
import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.model.AbstractModel;
import builders.are.we.keyplan.model.PmObject;
import builders.are.we.keyplan.model.RmDepartment;
import builders.are.we.keyplan.model.RmEmployee;
import builders.are.we.keyplan.model.TmTask;
import builders.are.we.keyplan.model.User;
import builders.are.we.waf.database.query.WhereConstraints;
import builders.are.we.waf.libraries.utils.DateTimeUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

/**
 * Data model which represents an entry in the local database. Base class.
 */
public abstract class BaseTmTask extends AbstractModel {
    @SerializedName("tm_task_id")
    protected Integer mTmTaskId; // Primary key value
    @SerializedName("rm_department_id")
    protected Integer mRmDepartmentId; // Relationship
    /**
     * Transient, so Gson neither writes nor reads it; it is filled lazily from the id field.
     */
    protected transient RmDepartment mRmDepartment = null; // Relationship
    @SerializedName("pm_bungalow_id")
    protected Integer mPmBungalowId; // Relationship
    protected transient PmObject mPmBungalow = null; // Relationship
    @SerializedName("rm_employee_id")
    protected Integer mRmEmployeeId; // Relationship
    protected transient RmEmployee mRmEmployee = null; // Relationship
    @SerializedName("om_reservation_id")
    protected Integer mOmReservationId;
    @SerializedName("reservation_arrival_datetime")
    protected Date mReservationArrivalDatetime;
    @SerializedName("reservation_departure_datetime")
    protected Date mReservationDepartureDatetime;
    @SerializedName("title")
    protected String mTitle;
    @SerializedName("details")
    protected String mDetails;
    @SerializedName("deadline_datetime")
    protected Date mDeadlineDatetime;
    @SerializedName("is_haste")
    protected Boolean mIsHaste;
    @SerializedName("completed_datetime")
    protected Date mCompletedDatetime;
    @SerializedName("completed_notes")
    protected String mCompletedNotes;
    @SerializedName("created_datetime")
    protected Date mCreatedDatetime;
    @SerializedName("created_user_id")
    protected Integer mCreatedUserId; // Relationship
    protected transient User mCreatedUser = null; // Relationship
    @SerializedName("is_blocking_rentable_occupied")
    protected Boolean mIsBlockingRentableOccupied;
    @SerializedName(value="is_modified")
    protected Boolean mIsModified;
    @SerializedName(value="is_new")
    protected Boolean mIsNew;
    @SerializedName(value="is_deleted")
    protected Boolean mIsDeleted;

    public BaseTmTask() {
        mIsModified = false;
        mIsNew = false;
        mIsDeleted = false;
    }


    /**
     * Creates an object from a cursor
     *
     * @param cursor The cursor to get the data from
     */
    public BaseTmTask(Cursor cursor) {
        this(cursor,"");
    }

    /**
     * Creates an object from a cursor, enforcing a prefix to the columns
     *
     * @param cursor The cursor to get the data from
     * @param prefix A prefix for the column names table names, which could have been set with AS table aliases. ("Employee.")
     */
    public BaseTmTask(Cursor cursor, String prefix) {
        // The defaults come first so that fillBy can overwrite the three flags. A NULL column then
        // leaves that flag null rather than false.
        this();
        fillBy(cursor, prefix);
    }

        public Integer getTmTaskId() {
                return mTmTaskId;
        }

        public void setTmTaskId(Integer tmTaskId) {
                mTmTaskId = tmTaskId;
        }

    @Override
    public Integer getPrimaryKeyValue() {
        return mTmTaskId;
    }

    public void setPrimaryKeyValue(Integer primaryKeyValue) {
        mTmTaskId = primaryKeyValue;
    }

    public RmDepartment getRmDepartment() {
        // The cached object is reloaded whenever its key no longer matches rm_department_id, for
        // example after setRmDepartmentId. A null id clears the cache.
        if (mRmDepartment == null || !Objects.equals(mRmDepartment.getPrimaryKeyValue(), getRmDepartmentId())) {
            if (getRmDepartmentId() == null){
                mRmDepartment = null;
            } else {
                mRmDepartment = RmDepartment.getById(WabApplication.getContext(), getRmDepartmentId());
            }
        }

        return mRmDepartment;
    }

    public void setRmDepartment(RmDepartment rmDepartment) {
        mRmDepartment = rmDepartment;
        // Sets the object and the id together, so the next getRmDepartment returns this instance
        // without a lookup.
        setRmDepartmentId(rmDepartment != null ? rmDepartment.getPrimaryKeyValue() : null);
    }

        public Integer getRmDepartmentId() {
            return mRmDepartmentId;
        }

        public void setRmDepartmentId(Integer rmDepartmentId) {
            mRmDepartmentId = rmDepartmentId;
        }

    public PmObject getPmBungalow() {
        // Same caching rule as getRmDepartment, keyed on pm_bungalow_id.
        if (mPmBungalow == null || !Objects.equals(mPmBungalow.getPrimaryKeyValue(), getPmBungalowId())) {
            if (getPmBungalowId() == null){
                mPmBungalow = null;
            } else {
                mPmBungalow = PmObject.getById(WabApplication.getContext(), getPmBungalowId());
            }
        }

        return mPmBungalow;
    }

    public void setPmBungalow(PmObject pmBungalow) {
        mPmBungalow = pmBungalow;
        setPmBungalowId(pmBungalow != null ? pmBungalow.getPrimaryKeyValue() : null);
    }

        public Integer getPmBungalowId() {
            return mPmBungalowId;
        }

        public void setPmBungalowId(Integer pmBungalowId) {
            mPmBungalowId = pmBungalowId;
        }

    public RmEmployee getRmEmployee() {
        // Same caching rule as getRmDepartment, keyed on rm_employee_id.
        if (mRmEmployee == null || !Objects.equals(mRmEmployee.getPrimaryKeyValue(), getRmEmployeeId())) {
            if (getRmEmployeeId() == null){
                mRmEmployee = null;
            } else {
                mRmEmployee = RmEmployee.getById(WabApplication.getContext(), getRmEmployeeId());
            }
        }

        return mRmEmployee;
    }

    public void setRmEmployee(RmEmployee rmEmployee) {
        mRmEmployee = rmEmployee;
        setRmEmployeeId(rmEmployee != null ? rmEmployee.getPrimaryKeyValue() : null);
    }

        public Integer getRmEmployeeId() {
            return mRmEmployeeId;
        }

        public void setRmEmployeeId(Integer rmEmployeeId) {
            mRmEmployeeId = rmEmployeeId;
        }

        public Integer getOmReservationId() {
                return mOmReservationId;
        }

        public void setOmReservationId(Integer omReservationId) {
                mOmReservationId = omReservationId;
        }

        public Date getReservationArrivalDatetime() {
                return mReservationArrivalDatetime;
        }

        public void setReservationArrivalDatetime(Date reservationArrivalDatetime) {
                mReservationArrivalDatetime = reservationArrivalDatetime;
        }

        public Date getReservationDepartureDatetime() {
                return mReservationDepartureDatetime;
        }

        public void setReservationDepartureDatetime(Date reservationDepartureDatetime) {
                mReservationDepartureDatetime = reservationDepartureDatetime;
        }

        public String getTitle() {
                return mTitle;
        }

        public void setTitle(String title) {
                mTitle = title;
        }

        public String getDetails() {
                return mDetails;
        }

        public void setDetails(String details) {
                mDetails = details;
        }

        public Date getDeadlineDatetime() {
                return mDeadlineDatetime;
        }

        public void setDeadlineDatetime(Date deadlineDatetime) {
                mDeadlineDatetime = deadlineDatetime;
        }

        public Boolean getIsHaste() {
                return mIsHaste;
        }

        public void setIsHaste(Boolean isHaste) {
                mIsHaste = isHaste;
        }

        public Date getCompletedDatetime() {
                return mCompletedDatetime;
        }

        public void setCompletedDatetime(Date completedDatetime) {
                mCompletedDatetime = completedDatetime;
        }

        public String getCompletedNotes() {
                return mCompletedNotes;
        }

        public void setCompletedNotes(String completedNotes) {
                mCompletedNotes = completedNotes;
        }

        public Date getCreatedDatetime() {
                return mCreatedDatetime;
        }

        public void setCreatedDatetime(Date createdDatetime) {
                mCreatedDatetime = createdDatetime;
        }

    public User getCreatedUser() {
        // Same caching rule as getRmDepartment, keyed on created_user_id.
        if (mCreatedUser == null || !Objects.equals(mCreatedUser.getPrimaryKeyValue(), getCreatedUserId())) {
            if (getCreatedUserId() == null){
                mCreatedUser = null;
            } else {
                mCreatedUser = User.getById(WabApplication.getContext(), getCreatedUserId());
            }
        }

        return mCreatedUser;
    }

    public void setCreatedUser(User createdUser) {
        mCreatedUser = createdUser;
        setCreatedUserId(createdUser != null ? createdUser.getPrimaryKeyValue() : null);
    }

        public Integer getCreatedUserId() {
            return mCreatedUserId;
        }

        public void setCreatedUserId(Integer createdUserId) {
            mCreatedUserId = createdUserId;
        }

        public Boolean getIsBlockingRentableOccupied() {
                return mIsBlockingRentableOccupied;
        }

        public void setIsBlockingRentableOccupied(Boolean isBlockingRentableOccupied) {
                mIsBlockingRentableOccupied = isBlockingRentableOccupied;
        }

    
    public Boolean getIsModified() {
        return mIsModified;
    }

    public void setIsModified(Boolean isModified) {
        mIsModified = isModified;
    }
    
    public Boolean getIsNew() {
        return mIsNew;
    }

    public void setIsNew(Boolean isNew) {
        mIsNew = isNew;
    }
    
    public Boolean getIsDeleted() {
        return mIsDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
        mIsDeleted = isDeleted;
    }

    /**
     * Fill out the values for all fields, taking the tm_task columns, prefixed by an optional prefix
     * @param c The cursor
     * @param prefix A prefix for the column names table names, which could have been set with AS table aliases. ("Employee.")
     */
    protected void fillBy(Cursor c, String prefix) {
            // Every column must be present under the given prefix. A missing column gives an index
            // of -1, which the cursor reads then reject.
            setTmTaskId(c.isNull(c.getColumnIndex(prefix + "tm_task_id")) ? null : c.getInt(c.getColumnIndex(prefix + "tm_task_id")));
                setRmDepartmentId(c.isNull(c.getColumnIndex(prefix + "rm_department_id")) ? null : c.getInt(c.getColumnIndex(prefix + "rm_department_id")));
                setPmBungalowId(c.isNull(c.getColumnIndex(prefix + "pm_bungalow_id")) ? null : c.getInt(c.getColumnIndex(prefix + "pm_bungalow_id")));
                setRmEmployeeId(c.isNull(c.getColumnIndex(prefix + "rm_employee_id")) ? null : c.getInt(c.getColumnIndex(prefix + "rm_employee_id")));
                setOmReservationId(c.isNull(c.getColumnIndex(prefix + "om_reservation_id")) ? null : c.getInt(c.getColumnIndex(prefix + "om_reservation_id")));
                // When a date fails to parse, the error is reported and the field keeps its
                // previous value, which is null on a new object. The remaining columns are still
                // read.
                try {
                        setReservationArrivalDatetime(DateTimeUtils.getDateTimeFromDateGMT(c.getString(c.getColumnIndex(prefix + "reservation_arrival_datetime"))));
                } catch (ParseException e) {
                        WabApplication.captureException(e);
                }
                try {
                        setReservationDepartureDatetime(DateTimeUtils.getDateTimeFromDateGMT(c.getString(c.getColumnIndex(prefix + "reservation_departure_datetime"))));
                } catch (ParseException e) {
                        WabApplication.captureException(e);
                }
                setTitle(c.getString(c.getColumnIndex(prefix + "title")));
                setDetails(c.getString(c.getColumnIndex(prefix + "details")));
                try {
                        setDeadlineDatetime(DateTimeUtils.getDateTimeFromDateGMT(c.getString(c.getColumnIndex(prefix + "deadline_datetime"))));
                } catch (ParseException e) {
                        WabApplication.captureException(e);
                }
                // A boolean column maps 1 to true, any other number to false, and NULL to null.
                setIsHaste(c.isNull(c.getColumnIndex(prefix + "is_haste")) ? null : c.getInt(c.getColumnIndex(prefix + "is_haste")) == 1);
                try {
                        setCompletedDatetime(DateTimeUtils.getDateTimeFromDateGMT(c.getString(c.getColumnIndex(prefix + "completed_datetime"))));
                } catch (ParseException e) {
                        WabApplication.captureException(e);
                }
                setCompletedNotes(c.getString(c.getColumnIndex(prefix + "completed_notes")));
                try {
                        setCreatedDatetime(DateTimeUtils.getDateTimeFromDateGMT(c.getString(c.getColumnIndex(prefix + "created_datetime"))));
                } catch (ParseException e) {
                        WabApplication.captureException(e);
                }
                setCreatedUserId(c.isNull(c.getColumnIndex(prefix + "created_user_id")) ? null : c.getInt(c.getColumnIndex(prefix + "created_user_id")));
                setIsBlockingRentableOccupied(c.isNull(c.getColumnIndex(prefix + "is_blocking_rentable_occupied")) ? null : c.getInt(c.getColumnIndex(prefix + "is_blocking_rentable_occupied")) == 1);
            
            // These flags are read like the other booleans, so a NULL column overrides the false
            // set by the constructor.
            setIsModified(c.isNull(c.getColumnIndex(prefix + "is_modified")) ? null : c.getInt(c.getColumnIndex(prefix + "is_modified")) == 1);
            setIsNew(c.isNull(c.getColumnIndex(prefix + "is_new")) ? null : c.getInt(c.getColumnIndex(prefix + "is_new")) == 1);
            setIsDeleted(c.isNull(c.getColumnIndex(prefix + "is_deleted")) ? null : c.getInt(c.getColumnIndex(prefix + "is_deleted")) == 1);
    }

    /**
     * Returns a ContentValues object, which can be used for a ContentProvider action in order to store this data
     * @return a prefilled ContentValues object
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        // The key is written twice, as _id and as tm_task_id, so both columns always hold the same
        // value.
        cv.put("_id", getTmTaskId());
        cv.put("tm_task_id", getTmTaskId());
        cv.put("rm_department_id", getRmDepartmentId());
        cv.put("pm_bungalow_id", getPmBungalowId());
        if (getRmEmployeeId() == null){
            cv.putNull("rm_employee_id");
        } else {
            cv.put("rm_employee_id", getRmEmployeeId());
        }
        if (getOmReservationId() == null){
            cv.putNull("om_reservation_id");
        } else {
            cv.put("om_reservation_id", getOmReservationId());
        }
        String reservationArrivalDatetimeTemp = DateTimeUtils.getDateGMTStringFromDate(getReservationArrivalDatetime());
        if (reservationArrivalDatetimeTemp == null) {
            cv.putNull("reservation_arrival_datetime");
        } else {
            cv.put("reservation_arrival_datetime", reservationArrivalDatetimeTemp);
        }
        String reservationDepartureDatetimeTemp = DateTimeUtils.getDateGMTStringFromDate(getReservationDepartureDatetime());
        if (reservationDepartureDatetimeTemp == null) {
            cv.putNull("reservation_departure_datetime");
        } else {
            cv.put("reservation_departure_datetime", reservationDepartureDatetimeTemp);
        }
        cv.put("title", getTitle());
        cv.put("details", getDetails());
        String deadlineDatetimeTemp = DateTimeUtils.getDateGMTStringFromDate(getDeadlineDatetime());
        if (deadlineDatetimeTemp == null) {
            cv.putNull("deadline_datetime");
        } else {
            cv.put("deadline_datetime", deadlineDatetimeTemp);
        }
        // A null boolean is stored as 0, so after a round trip through the database null comes
        // back as false.
        cv.put("is_haste", getIsHaste() == null ? 0 : (getIsHaste() ? 1 : 0));
        String completedDatetimeTemp = DateTimeUtils.getDateGMTStringFromDate(getCompletedDatetime());
        if (completedDatetimeTemp == null) {
            cv.putNull("completed_datetime");
        } else {
            cv.put("completed_datetime", completedDatetimeTemp);
        }
        String completedNotesTemp = getCompletedNotes();
        if (completedNotesTemp == null) {
            cv.putNull("completed_notes");
        } else {
            cv.put("completed_notes", completedNotesTemp);
        }
        // Unlike the other dates, this one is put directly, with no explicit NULL branch.
        cv.put("created_datetime", DateTimeUtils.getDateGMTStringFromDate(getCreatedDatetime()));
        if (getCreatedUserId() == null){
            cv.putNull("created_user_id");
        } else {
            cv.put("created_user_id", getCreatedUserId());
        }
        cv.put("is_blocking_rentable_occupied", getIsBlockingRentableOccupied() == null ? 0 : (getIsBlockingRentableOccupied() ? 1 : 0));
        // These three flags follow the same rule: a null value is stored as 0.
        cv.put("is_modified", getIsModified() == null ? 0 : (getIsModified() ? 1 : 0));
        cv.put("is_new", getIsNew() == null ? 0 : (getIsNew() ? 1 : 0));
        cv.put("is_deleted", getIsDeleted() == null ? 0 : (getIsDeleted() ? 1 : 0));
        return cv;
    }

        /**
     * Returns an object from a local database lookup by id
     * @param context The contect, which can retrieve a content resolver. Can be an application context.
     * @param tmTaskId The id to retrieve the object
     * @return The object or null, if not found
     */
    public static TmTask getById(Context context, int tmTaskId) {
        // Only the first row is used, and the cursor is closed whether or not a row was found.
        Cursor c = context.getContentResolver().query(Uri.parse(WabContentProviderInfo.CONTENT_URI_TM_TASK + "/" + tmTaskId), null, null, null, null);
        TmTask result = null;
        if (c != null && c.moveToFirst()) {
            result = new TmTask(c);
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    /**
     * Returns an ArrayList of objects, taken from a cursor
     * @param c The cursor to retrieve the data from
     * @param closeCursor if this is set to true, the method will close the cursor at the end
     * @return An ArrayList of objects, possibly empty, but not null
     */
    public static ArrayList<TmTask> createMany(Cursor c, boolean closeCursor) {
        ArrayList<TmTask> result = new ArrayList<TmTask>();
        if (c != null) {
            // The count check is needed because the do/while reads a row before it tests
            // moveToNext. An empty cursor therefore yields an empty list.
            if (c.getCount() > 0){
                c.moveToFirst();
                do {
                    result.add(new TmTask(c));
                } while (c.moveToNext());
            }
            // When closeCursor is false the caller keeps ownership of the cursor, which is left
            // positioned after the last row. A null cursor gives an empty list.
            if (closeCursor) {
                c.close();
            }
        }
        return result;
    }
    
    /**
     * Returns an ArrayList of objects, taken from a stringified json array
     * @param jsonString JSON String to convert to objects
     * @return An ArrayList of objects
     */
    public static ArrayList<TmTask> createMany(String jsonString) {
        Gson gson = GsonBuilder.getGson();
        Type arrayListType = new TypeToken<ArrayList<TmTask>>(){}.getType();
        // Gson returns null for null or empty input, so this list may be null. The relationship
        // fields are transient and are not in the JSON.
        return gson.fromJson(jsonString, arrayListType);
    }

    /**
     * Returns an ArrayList of objects, taken from a cursor
     * @param c The cursor to retrieve the data from
     * @return An ArrayList of objects, possibly empty, but not null
     */
    public static ArrayList<TmTask> createMany(Cursor c) {
        // This overload always closes the cursor.
        return createMany(c, true);
    }

    /**
     * Returns a single object, taken from a cursor
     * @param c The cursor to retrieve the data from
     * @param closeCursor if this is set to true, the method will close the cursor at the end
     * @return An object, or null if the cursor was empty
     */
    public static TmTask createOneByCursor(Cursor c, boolean closeCursor) {
        TmTask result = null;
        if (c != null && c.moveToFirst()) {
            // Any failure while reading the row is reported and gives null instead of an
            // exception. The cursor is still closed afterwards if requested.
            try {
                result =  new TmTask(c);
            }
            catch (Exception e) {
                WabApplication.captureException(e);
            }
        }
        if (c != null && closeCursor) {
            c.close();
        }
        return result;
    }

    /**
     * Get a single uri from the object, which can be used for accessing the object with the ContentResolver.
     * @return A single uri that accesses the exact object
     */
    @Override
    public Uri getUri() {
        // While the primary key is still null, this returns the base uri rather than a single-row
        // uri.
        return getBaseOrSingleUri(getPrimaryKeyValue());
    }

    /**
     * Approach for getting a single uri from its id, which can be used for accessing an object with the ContentResolver.
     * @param id The id of the object
     * @return A single uri that accesses the exact object
     */
    public static Uri getSingleUri(int id) {
        return getBaseOrSingleUri(id);
    }

    /**
     * Get a base uri, which can be used to access many objects
     * @return The base uri
     */
    public static Uri getBaseUri() {
        return getBaseOrSingleUri(null);
    }

    /**
     * Get either a base or single uri, depending on the method called
     * @param id if id is null, the plain uri is returned, with the id appended, otherwise
     * @return The based on uri or the single uri
     */
    private static Uri getBaseOrSingleUri(Integer id) {
        if (id == null) {
            return WabContentProviderInfo.CONTENT_URI_TM_TASK;
        }
        // For example, id 7 appends "/7" to the tm_task content uri.
        return ContentUris.withAppendedId(WabContentProviderInfo.CONTENT_URI_TM_TASK, id);
    }

    /**
     * Checks whether any object matches a certain WHERE SQL query
     * @param where the WHERE constraints
     * @return if true, there is at least one entry matching the WHERE clause
     */
    public static boolean doesExistsByWhere(WhereConstraints where) {
        // LIMIT 1 rides on the sort clause so that at most one row is fetched. where must not be
        // null.
        Cursor c = WabApplication.getContext().getContentResolver().query(getBaseUri(), null, where.build(), null, "TmTask._id ASC LIMIT 1");
        boolean result = false;
        if (c != null) {
            if (c.getCount() > 0) {
                result = true;
            }
            c.close();
        }
        return result;
    }

    /**
     * Returns a new, negative id for non persisted objects
     * @return a new id, which is lower than every existing id, so no further conflicts will happen
     */
    protected static int getNewIdForLocalInsertion() {
        // Finds the lowest negative _id (ascending order, one row) and returns one below it. If
        // the lowest is -3, the result is -4; with no negative ids the result is -1. Nothing is
        // stored here, so two objects given ids before either is inserted get the same value.
        Cursor c = WabApplication.getContext().getContentResolver().query(getBaseUri(), new String[] { "TmTask._id" }, "/* NEW_ID_FOR_LOCAL_INSERTION */TmTask._id < 0", null, "TmTask._id ASC LIMIT 1");
        int result = -1;
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                result = c.getInt(c.getColumnIndex("_id"));
                if (result < 0) {
                    result--;
                }
            }
            c.close();
        }
        return result;
    }

    /**
     * This sets the id for a tag or object, which is not persisted
     */
    public void setNewId() {
        // The id is only reserved once the row is inserted, so call insert before asking for
        // another new id.
        setPrimaryKeyValue(getNewIdForLocalInsertion());
    }

    /**
     * Applies an operation to the ContentProvider
     * @param op the operation which will be applied
     * @throws RemoteException
     * @throws OperationApplicationException
     */
    protected static void performSingleOperation(ContentProviderOperation op) throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(op);
        // A single operation is still sent through applyBatch, so it fails with the same
        // exceptions as a batch.
        WabApplication.getContext().getContentResolver().applyBatch(WabApplication.getContentProviderAuthority(), operations);
    }

    /**
     * Returns a new insert operation for an object to be used in ContentProver operations
     * @return an insert operation
     */
    public ContentProviderOperation newInsertOperation() {
        // Make sure a new id is generated
        if (getPrimaryKeyValue() == null) {
            setNewId();
        }

        // Set before the values are built so that is_new = 1 is part of the inserted row.
        setIsNew(true);
        return ContentProviderOperation.newInsert(getBaseUri()).withValues(getContentValues()).build();
    }

    /**
     * Applys an insert operation for the object. It inserts the data into the local database
     * @throws RemoteException
     * @throws OperationApplicationException
     */
    public void insert() throws RemoteException, OperationApplicationException {
        performSingleOperation(newInsertOperation());
    }

    /**
     * Returns a new update operation for an object to be used in ContentProver operations
     * @return an update operation
     */
    public ContentProviderOperation newUpdateOperation() {
        // Set before the values are built so that is_modified = 1 is written with the update. An
        // object that is still new keeps is_new as well.
        setIsModified(true);
        return ContentProviderOperation.newUpdate(getUri()).withValues(getContentValues()).build();
    }

    /**
     * Applys an update operation for the object. It updates the data in the local database
     * @throws RemoteException
     * @throws OperationApplicationException
     */
    public void update() throws RemoteException, OperationApplicationException {
        performSingleOperation(newUpdateOperation());
    }

    /**
     * Returns a new soft delete operation for an object to be used in ContentProver operations (is_deleted is marked)
     * @return an update operation
     */
    public ContentProviderOperation newSoftDeleteOperation() {
        // Set before building the update so is_deleted = 1 goes into the values; the row stays in
        // the table and is also flagged as modified.
        setIsDeleted(true);
        return newUpdateOperation();
    }

    /**
     * Returns a new delete operation for an object to be used in ContentProver operations (object removed from database)
     * @return a delete operation
     */
    public ContentProviderOperation newDeleteOperation() {
        // This removes the row outright; no flag is set and nothing is kept for later.
        return ContentProviderOperation.newDelete(getUri()).build();
    }

    /**
     * Applys an delete operation for the object. It soft deletds the data in the local database (via "is_deleted" marker)
     * @throws RemoteException
     * @throws OperationApplicationException
     */
    public void delete() throws RemoteException, OperationApplicationException {
        // This is a soft delete through newSoftDeleteOperation; newDeleteOperation is the one that
        // removes the row.
        performSingleOperation(newSoftDeleteOperation());
    }
}
