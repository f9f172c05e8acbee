/*
 * Maps one row of the PmObject table between three forms: a database Cursor, a ContentValues map
 * for writing back, and Gson-annotated JSON. Cursor constructors call fillBy, which reads each
 * column under an optional name prefix, and getContentValues reverses that mapping. The group and
 * location that the row points to are loaded lazily through their ids and cached in transient
 * fields. Static helpers query the content provider by id or by WHERE constraints and turn cursors
 * or JSON arrays into PmObject instances, with the caller choosing whether the cursor is closed.
 */
package builders.are.we.keyplan.model.base;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import builders.are.we.keyplan.GsonBuilder;
import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.model.AbstractModel;
import builders.are.we.keyplan.model.PmGroup;
import builders.are.we.keyplan.model.PmLocation;
import builders.are.we.keyplan.model.PmObject;
import builders.are.we.waf.database.query.WhereConstraints;
import builders.are.we.waf.libraries.utils.DateTimeUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

/**
 * Abstract base holding the columns and mapping code, while the concrete type built by every
 * factory below is PmObject.
 */
public abstract class BasePmObject extends AbstractModel {

    /**
     * Cached related objects, kept in sync with their id fields by the getters below; transient
     * keeps Gson from reading or writing them.
     */
    protected transient PmGroup mPmBungalowGroup = null;
    protected transient PmLocation mPmLocation = null;

    @SerializedName("pm_bungalow_id")
    protected Integer mPmBungalowId;

    @SerializedName("pm_bungalow_group_id")
    protected Integer mPmBungalowGroupId;

    @SerializedName("pm_location_id")
    protected Integer mPmLocationId;

    @SerializedName("name")
    protected String mName;

    @SerializedName("number")
    protected String mNumber;

    @SerializedName("is_rentable")
    protected Boolean mIsRentable;

    @SerializedName("is_occupied")
    protected Boolean mIsOccupied;

    @SerializedName("is_available")
    protected Boolean mIsAvailable;

    @SerializedName("next_reservation_arrival_datetime")
    protected Date mNextReservationArrivalDatetime;

    @SerializedName("archived_datetime")
    protected Date mArchivedDatetime;

    @SerializedName("last_legionella_task_deadline_datetime")
    protected Date mLastLegionellaTaskDeadlineDatetime;

    @SerializedName("should_disable_legionella_tasks")
    protected Boolean mShouldDisableLegionellaTasks;

    @SerializedName("details")
    protected String mDetails;

    /**
     * Starts as an empty string for a new object, but fillBy replaces it with whatever the cursor
     * holds, including null.
     */
    @SerializedName("display_number_name")
    protected String mDisplayNumberName = "";

    // Methods
    public BasePmObject() {
        super();
    }

    public BasePmObject(Cursor cursor) {
        this(cursor, "");
    }

    public BasePmObject(Cursor cursor, String prefix) {
        this();

        // fillBy runs inside the constructor, so an override in a subclass runs before that
        // subclass's own field initializers.
        fillBy(cursor, prefix);
    }

    public Integer getPmBungalowId() {
        return mPmBungalowId;
    }

    public void setPmBungalowId(Integer pmBungalowId) {
        mPmBungalowId = pmBungalowId;
    }

    /**
     * The primary key is the pm_bungalow_id column; getUri and getContentValues both depend on
     * this value.
     */
    @Override
    public Integer getPrimaryKeyValue() {
        return mPmBungalowId;
    }

    public void setPrimaryKeyValue(Integer pmBungalowId) {
        mPmBungalowId = pmBungalowId;
    }

    /**
     * Returns the cached group unless the cache is empty or its key no longer equals
     * mPmBungalowGroupId. For example, if the cached group has key 5 and setPmBungalowGroupId(7)
     * was called, the next call queries the provider for group 7.
     */
    public PmGroup getPmBungalowGroup() {
        if (mPmBungalowGroup == null
            || !Objects.equals(mPmBungalowGroup.getPrimaryKeyValue(), this.getPmBungalowGroupId())) {

            // A null id clears the cache, so a stale group is never returned after the id is
            // removed.
            if (getPmBungalowGroupId() == null) {
                mPmBungalowGroup = null;
            } else {
                mPmBungalowGroup = PmGroup.getById(WabApplication.getContext(), this.getPmBungalowGroupId());
            }
        }

        return mPmBungalowGroup;
    }

    /**
     * Updates the object and its id together, so the next getPmBungalowGroup call finds matching
     * keys and skips the provider query.
     */
    public void setPmBungalowGroup(PmGroup pmBungalowGroup) {
        mPmBungalowGroup = pmBungalowGroup;
        setPmBungalowGroupId(pmBungalowGroup == null ? null : pmBungalowGroup.getPrimaryKeyValue());
    }

    public Integer getPmBungalowGroupId() {
        return mPmBungalowGroupId;
    }

    public void setPmBungalowGroupId(Integer pmBungalowGroupId) {
        mPmBungalowGroupId = pmBungalowGroupId;
    }

    /**
     * Same lazy reload rule as getPmBungalowGroup, applied to mPmLocationId and the PmLocation
     * provider lookup.
     */
    public PmLocation getPmLocation() {
        if (mPmLocation == null
            || !Objects.equals(mPmLocation.getPrimaryKeyValue(), this.getPmLocationId())) {

            if (getPmLocationId() == null) {
                mPmLocation = null;
            } else {
                mPmLocation = PmLocation.getById(WabApplication.getContext(), this.getPmLocationId());
            }
        }

        return mPmLocation;
    }

    /**
     * Updates the location and its id together, so the cache stays valid. Passing null clears
     * both.
     */
    public void setPmLocation(PmLocation pmLocation) {
        mPmLocation = pmLocation;
        setPmLocationId(pmLocation == null ? null : pmLocation.getPrimaryKeyValue());
    }

    public Integer getPmLocationId() {
        return mPmLocationId;
    }

    public void setPmLocationId(Integer pmLocationId) {
        mPmLocationId = pmLocationId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        mNumber = number;
    }

    public Boolean getIsRentable() {
        return mIsRentable;
    }

    public void setIsRentable(Boolean isRentable) {
        mIsRentable = isRentable;
    }

    public Boolean getIsOccupied() {
        return mIsOccupied;
    }

    public void setIsOccupied(Boolean isOccupied) {
        mIsOccupied = isOccupied;
    }

    public Boolean getIsAvailable() {
        return mIsAvailable;
    }

    public void setIsAvailable(Boolean isAvailable) {
        mIsAvailable = isAvailable;
    }

    public Date getNextReservationArrivalDatetime() {
        return mNextReservationArrivalDatetime;
    }

    public void setNextReservationArrivalDatetime(Date nextReservationArrivalDatetime) {
        mNextReservationArrivalDatetime = nextReservationArrivalDatetime;
    }

    public Date getArchivedDatetime() {
        return mArchivedDatetime;
    }

    public void setArchivedDatetime(Date archivedDatetime) {
        mArchivedDatetime = archivedDatetime;
    }

    public Date getLastLegionellaTaskDeadlineDatetime() {
        return mLastLegionellaTaskDeadlineDatetime;
    }

    public void setLastLegionellaTaskDeadlineDatetime(Date lastLegionellaTaskDeadlineDatetime) {
        mLastLegionellaTaskDeadlineDatetime = lastLegionellaTaskDeadlineDatetime;
    }

    public Boolean getShouldDisableLegionellaTasks() {
        return mShouldDisableLegionellaTasks;
    }

    public void setShouldDisableLegionellaTasks(Boolean shouldDisableLegionellaTasks) {
        mShouldDisableLegionellaTasks = shouldDisableLegionellaTasks;
    }

    public String getDetails() {
        return mDetails;
    }

    public void setDetails(String details) {
        mDetails = details;
    }

    public String getDisplayNumberName() {
        return mDisplayNumberName;
    }

    public void setDisplayNumberName(String displayNumberName) {
        mDisplayNumberName = displayNumberName;
    }

    /**
     * Each column is looked up as prefix plus column name; with prefix "g_" the name column is
     * read from "g_name". Integer and boolean columns map SQL NULL to null. For booleans, a stored
     * 1 means true and any other number means false.
     */
    protected void fillBy(Cursor cursor, String prefix) {

        setPmBungalowId(cursor.isNull(cursor.getColumnIndex(prefix + "pm_bungalow_id")) ? null : cursor.getInt(cursor.getColumnIndex(prefix + "pm_bungalow_id")));
        setPmBungalowGroupId(cursor.isNull(cursor.getColumnIndex(prefix + "pm_bungalow_group_id")) ? null : cursor.getInt(cursor.getColumnIndex(prefix + "pm_bungalow_group_id")));
        setPmLocationId(cursor.isNull(cursor.getColumnIndex(prefix + "pm_location_id")) ? null : cursor.getInt(cursor.getColumnIndex(prefix + "pm_location_id")));
        setName(cursor.getString(cursor.getColumnIndex(prefix + "name")));
        setNumber(cursor.getString(cursor.getColumnIndex(prefix + "number")));
        setIsRentable(cursor.isNull(cursor.getColumnIndex(prefix + "is_rentable")) ? null : (cursor.getInt(cursor.getColumnIndex(prefix + "is_rentable")) == 1));
        setIsOccupied(cursor.isNull(cursor.getColumnIndex(prefix + "is_occupied")) ? null : (cursor.getInt(cursor.getColumnIndex(prefix + "is_occupied")) == 1));
        setIsAvailable(cursor.isNull(cursor.getColumnIndex(prefix + "is_available")) ? null : (cursor.getInt(cursor.getColumnIndex(prefix + "is_available")) == 1));

        // Each date is parsed separately. A ParseException is reported, its setter is skipped, and
        // the field keeps its previous value, which is null on a freshly constructed object. The
        // remaining columns are still read.
        try {
            setNextReservationArrivalDatetime(DateTimeUtils.getDateTimeFromDateGMT(cursor.getString(cursor.getColumnIndex(prefix + "next_reservation_arrival_datetime"))));

        } catch (ParseException ex) {
            WabApplication.captureException(ex);
        }

        try {
            setArchivedDatetime(DateTimeUtils.getDateTimeFromDateGMT(cursor.getString(cursor.getColumnIndex(prefix + "archived_datetime"))));

        } catch (ParseException ex) {
            WabApplication.captureException(ex);
        }

        try {
            setLastLegionellaTaskDeadlineDatetime(DateTimeUtils.getDateTimeFromDateGMT(cursor.getString(cursor.getColumnIndex(prefix + "last_legionella_task_deadline_datetime"))));

        } catch (ParseException ex) {
            WabApplication.captureException(ex);
        }

        setShouldDisableLegionellaTasks(cursor.isNull(cursor.getColumnIndex(prefix + "should_disable_legionella_tasks")) ? null : (cursor.getInt(cursor.getColumnIndex(prefix + "should_disable_legionella_tasks")) == 1));
        setDetails(cursor.getString(cursor.getColumnIndex(prefix + "details")));
        setDisplayNumberName(cursor.getString(cursor.getColumnIndex(prefix + "display_number_name")));
    }

    @Override
    public ContentValues getContentValues() {

        // Builds the row written back to the provider. Column names match those read by fillBy,
        // without any prefix.
        ContentValues values = new ContentValues();

        // _ID repeats pm_bungalow_id, so the provider row id and the domain key are the same
        // value.
        values.put(BaseColumns._ID, getPmBungalowId());

        values.put("pm_bungalow_id", getPmBungalowId());
        values.put("pm_bungalow_group_id", getPmBungalowGroupId());
        values.put("pm_location_id", getPmLocationId());
        values.put("name", getName());

        if (getNumber() == null) {
            values.putNull("number");
        } else {
            values.put("number", getNumber());
        }

        // Null booleans are stored as 0, so they do not survive a round trip: a null mIsRentable
        // is written as 0 and fillBy then reads it back as false.
        values.put("is_rentable", getIsRentable() == null || !getIsRentable() ? 0 : 1);
        values.put("is_occupied", getIsOccupied() == null || !getIsOccupied() ? 0 : 1);
        values.put("is_available", getIsAvailable() == null || !getIsAvailable() ? 0 : 1);

        // The date is written as the string DateTimeUtils produces. A null result becomes SQL NULL
        // rather than an empty value.
        String nextReservationArrivalDatetimeTimestamp = DateTimeUtils.getDateGMTStringFromDate(getNextReservationArrivalDatetime());
        if (nextReservationArrivalDatetimeTimestamp == null) {
            values.putNull("next_reservation_arrival_datetime");
        } else {
            values.put("next_reservation_arrival_datetime", nextReservationArrivalDatetimeTimestamp);
        }

        String archivedDatetimeTimestamp = DateTimeUtils.getDateGMTStringFromDate(getArchivedDatetime());
        if (archivedDatetimeTimestamp == null) {
            values.putNull("archived_datetime");
        } else {
            values.put("archived_datetime", archivedDatetimeTimestamp);
        }

        String lastLegionellaTaskDeadlineDatetimeTimestamp = DateTimeUtils.getDateGMTStringFromDate(getLastLegionellaTaskDeadlineDatetime());
        if (lastLegionellaTaskDeadlineDatetimeTimestamp == null) {
            values.putNull("last_legionella_task_deadline_datetime");
        } else {
            values.put("last_legionella_task_deadline_datetime", lastLegionellaTaskDeadlineDatetimeTimestamp);
        }

        values.put("should_disable_legionella_tasks", getShouldDisableLegionellaTasks() == null || !getShouldDisableLegionellaTasks() ? 0 : 1);

        if (getDetails() == null) {
            values.putNull("details");
        } else {
            values.put("details", getDetails());
        }

        if (getDisplayNumberName() == null) {
            values.putNull("display_number_name");
        } else {
            values.put("display_number_name", getDisplayNumberName());
        }

        return values;
    }

    /**
     * Queries the single-row URI formed by appending "/" and the id to the PmObject content URI.
     * Returns null if the cursor is null or has no rows, and always closes a cursor it received.
     */
    public static PmObject getById(Context context, int id) {
        Cursor cursor = context.getContentResolver().query(Uri.parse(WabContentProviderInfo.CONTENT_URI_PM_OBJECT + "/" + String.valueOf(id)), null, null, null, null);

        PmObject pmObject = null;
        if (cursor != null && cursor.moveToFirst()) {
            pmObject = new PmObject(cursor);
        }

        if (cursor != null) {
            cursor.close();
        }

        return pmObject;
    }

    /**
     * Builds one PmObject per row, starting from the first row, and leaves the cursor after the
     * last row. A null or empty cursor yields an empty list. closeCursor decides whether the
     * caller or this method releases the cursor.
     */
    public static ArrayList<PmObject> createMany(Cursor cursor, boolean closeCursor) {
        ArrayList<PmObject> pmObjects = new ArrayList<>();

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    pmObjects.add(new PmObject(cursor));
                } while (cursor.moveToNext());
            }

            if (closeCursor) {
                cursor.close();
            }
        }

        return pmObjects;
    }

    public static ArrayList<PmObject> createMany(String json) {
        // The anonymous TypeToken subclass preserves the generic ArrayList<PmObject> type for
        // Gson. JSON keys are matched through the @SerializedName names, and the transient cache
        // fields are ignored.
        Type listType = new TypeToken<ArrayList<PmObject>>() {}.getType();
        return GsonBuilder.getGson().fromJson(json, listType);
    }

    /**
     * Convenience overload that always closes the cursor after reading.
     */
    public static ArrayList<PmObject> createMany(Cursor cursor) {
        return createMany(cursor, true);
    }

    /**
     * Reads only the first row. An exception thrown while building the object is reported and null
     * is returned instead of propagating. The cursor is closed only when closeCursor is true, even
     * if construction failed.
     */
    public static PmObject createOneByCursor(Cursor cursor, boolean closeCursor) {
        PmObject pmObject = null;

        if (cursor != null && cursor.moveToFirst()) {
            try {
                pmObject = new PmObject(cursor);

            } catch (Exception ex) {
                WabApplication.captureException(ex);
            }
        }

        if (cursor != null && closeCursor) {
            cursor.close();
        }

        return pmObject;
    }

    @Override
    public Uri getUri() {
        // An object with a null key gets the collection URI rather than an item URI.
        return getBaseOrSingleUri(getPrimaryKeyValue());
    }

    public static Uri getSingleUri(int pmBungalowId) {
        return getBaseOrSingleUri(pmBungalowId);
    }

    public static Uri getBaseUri() {
        return getBaseOrSingleUri(null);
    }

    /**
     * A null id selects the collection URI. Otherwise the id is appended as a path segment, so id
     * 42 gives the content URI followed by "/42".
     */
    private static Uri getBaseOrSingleUri(Integer pmBungalowId) {
        return pmBungalowId == null ? WabContentProviderInfo.CONTENT_URI_PM_OBJECT : ContentUris.withAppendedId(WabContentProviderInfo.CONTENT_URI_PM_OBJECT, pmBungalowId);
    }

    /**
     * Passes the built constraints as the selection and puts "ASC LIMIT 1" in the sort order, so
     * the query returns at most one row. Exists is true only when that cursor has a row. A null
     * cursor counts as not existing.
     */
    public static boolean doesExistsByWhere(WhereConstraints where) {
        Cursor cursor = WabApplication.getContext().getContentResolver().query(
            getBaseUri(),
            null,
            where.build(),
            null,
            "PmObject." + BaseColumns._ID + " ASC LIMIT 1"
        );

        boolean exists = false;

        if (cursor != null) {
            exists = cursor.getCount() > 0;

            cursor.close();
        }

        return exists;
    }
}
