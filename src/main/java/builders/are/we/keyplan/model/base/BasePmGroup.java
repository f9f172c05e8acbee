/*
 * Maps a stored pm group between a content provider cursor row, a ContentValues set for writing,
 * and JSON through Gson using the serialized field names. The cursor constructors call fillBy,
 * which reads each prefixed column into the fields, and getContentValues writes them back under
 * unprefixed names. Static helpers query the group content URI, build PmGroup objects from one or
 * all cursor rows or from a JSON array, and test whether any row matches a where clause. getUri
 * and the public URI helpers share one private builder that appends the id only when there is one.
 */
package builders.are.we.keyplan.model.base;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import builders.are.we.keyplan.GsonBuilder;
import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.model.AbstractModel;
import builders.are.we.keyplan.model.PmGroup;
import builders.are.we.waf.database.query.WhereConstraints;
import builders.are.we.waf.libraries.utils.DateTimeUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Base class of PmGroup which extends the AbstractModel class
 */
public abstract class BasePmGroup extends AbstractModel {

    /**
     * Primary key; getContentValues also writes it as _id, and getUri uses it to build the item
     * URI.
     */
    @SerializedName("pm_bungalow_group_id")
    protected Integer mPmBungalowGroupId;
    @SerializedName("name")
    protected String mName;
    @SerializedName("is_cleanable")
    protected Boolean mIsCleanable;
    @SerializedName("is_rentable")
    protected Boolean mIsRentable;
    @SerializedName("archived_datetime")
    protected Date mArchivedDatetime;

    public BasePmGroup() {
        super();
    }

    public BasePmGroup(Cursor cursor) {
        this(cursor, "");
    }

    public BasePmGroup(Cursor cursor, String prefix) {
        this();
        // fillBy runs inside the constructor, so an override in a subclass runs before that
        // subclass's own field initialisers.
        this.fillBy(cursor, prefix);
    }

    public Integer getPmBungalowGroupId() {
        return mPmBungalowGroupId;
    }

    public void setPmBungalowGroupId(Integer pmBungalowGroupId) {
        mPmBungalowGroupId = pmBungalowGroupId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Integer getPrimaryKeyValue() {
        return mPmBungalowGroupId;
    }

    @SuppressWarnings("unchecked")
    public void setPrimaryKeyValue(Integer key) {
        mPmBungalowGroupId = key;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public Boolean getIsCleanable() {
        return mIsCleanable;
    }

    public void setIsCleanable(Boolean isCleanable) {
        mIsCleanable = isCleanable;
    }

    public Boolean getIsRentable() {
        return mIsRentable;
    }

    public void setIsRentable(Boolean isRentable) {
        mIsRentable = isRentable;
    }

    public Date getArchivedDatetime() {
        return mArchivedDatetime;
    }

    public void setArchivedDatetime(Date archivedDatetime) {
        mArchivedDatetime = archivedDatetime;
    }

    @SuppressWarnings("deprecation")
    protected void fillBy(Cursor cursor, String prefix) {
        // The cursor must already be on a row; a NULL id stays null instead of being read with
        // getInt.
        setPmBungalowGroupId(cursor.isNull(cursor.getColumnIndex(prefix + "pm_bungalow_group_id")) ? null : cursor.getInt(cursor.getColumnIndex(prefix + "pm_bungalow_group_id")));
        setName(cursor.getString(cursor.getColumnIndex(prefix + "name")));
        // Boolean columns keep three states: NULL gives null, 1 gives true and any other value
        // gives false.
        setIsCleanable(cursor.isNull(cursor.getColumnIndex(prefix + "is_cleanable")) ? null : cursor.getInt(cursor.getColumnIndex(prefix + "is_cleanable")) == 1);
        setIsRentable(cursor.isNull(cursor.getColumnIndex(prefix + "is_rentable")) ? null : cursor.getInt(cursor.getColumnIndex(prefix + "is_rentable")) == 1);
        try {
            setArchivedDatetime(DateTimeUtils.getDateTimeFromDateGMT(cursor.getString(cursor.getColumnIndex(prefix + "archived_datetime"))));
        } catch (ParseException e) {
            // A bad date string is reported and the date field keeps its previous value; the
            // columns above are already read.
            WabApplication.captureException(e);
        }


    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        // _id repeats the primary key next to pm_bungalow_group_id.
        cv.put("_id", getPmBungalowGroupId());
        cv.put("pm_bungalow_group_id", getPmBungalowGroupId());
        cv.put("name", getName());
        // null and false are both stored as 0, so a null flag reads back as false; e.g.
        // mIsCleanable null is written as 0 and fillBy later sets false.
        cv.put("is_cleanable", (getIsCleanable() != null && getIsCleanable() == true) ? 1 : 0);
        cv.put("is_rentable", (getIsRentable() != null && getIsRentable() == true) ? 1 : 0);
        String dateString = DateTimeUtils.getDateGMTStringFromDate(getArchivedDatetime());
        // When the formatter returns null the column is written as SQL NULL instead of a string.
        if (dateString == null) {
            cv.putNull("archived_datetime");
        } else {
            cv.put("archived_datetime", dateString);
        }
        return cv;
    }


    /**
     * Get PmGroup by id
     *
     * @param context Instance of the context
     * @param id      id
     * @return PmGroup
     */
    public static PmGroup getById(Context context, int id) {
        // get cursor
        Cursor cursor = context.getContentResolver().query(Uri.parse(WabContentProviderInfo.CONTENT_URI_PM_GROUP + "/" + String.valueOf(id)), null, null, null, null);

        // initialize group
        PmGroup pmGroup = null;

        // move to first cursor position
        if (cursor != null && cursor.moveToFirst()) {
            // create group
            pmGroup = new PmGroup(cursor);
        }

        // close cursor
        if (cursor != null)
            cursor.close();

        // return the group
        return pmGroup;
    }

    public static ArrayList<PmGroup> createMany(Cursor cursor, boolean close) {
        ArrayList<PmGroup> entries = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // Starts from the first row whatever the current position; an empty cursor gives
                // an empty list, and a null cursor gives an empty list with nothing closed.
                cursor.moveToFirst();
                do {
                    entries.add(new PmGroup(cursor));
                } while (cursor.moveToNext());
            }
            // With close false the cursor stays open, positioned past its last row.
            if (close) {
                cursor.close();
            }
        }
        return entries;
    }

    public static ArrayList<PmGroup> createMany(String jsonData) {
        Type objectType = new TypeToken<ArrayList<PmGroup>>() {
        }.getType();
        // Gson returns null, not an empty list, when jsonData is null or empty.
        return GsonBuilder.getGson().fromJson(jsonData, objectType);
    }

    public static ArrayList<PmGroup> createMany(Cursor cursor) {
        return createMany(cursor, true);
    }

    public static PmGroup createOneByCursor(Cursor cursor, boolean close) {
        PmGroup item = null;
        // Only the first row is used.
        if (cursor != null && cursor.moveToFirst()) {
            try {
                item = new PmGroup(cursor);
            } catch (Exception e) {
                // A row that fails to build is reported and null is returned, the same result as a
                // null or empty cursor.
                WabApplication.captureException(e);
            }
        }
        // Closes whether or not the row could be built.
        if (cursor != null && close) {
            cursor.close();
        }
        return item;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Uri getUri() {
        // A group with a null key gets the collection URI instead of an item URI.
        return getBaseOrSingleUri(this.getPrimaryKeyValue());
    }

    public static Uri getSingleUri(int id) {
        return getBaseOrSingleUri(id);
    }

    public static Uri getBaseUri() {
        return getBaseOrSingleUri(null);
    }

    private static Uri getBaseOrSingleUri(Integer id) {
        // e.g. id 7 gives the group content URI with /7 appended; null gives the bare content URI.
        return (id == null) ? WabContentProviderInfo.CONTENT_URI_PM_GROUP
                : ContentUris.withAppendedId(WabContentProviderInfo.CONTENT_URI_PM_GROUP, id);
    }

    public static boolean doesExistsByWhere(WhereConstraints where) {
        // The sort string carries LIMIT 1 after the ORDER BY term so at most one row is asked for;
        // the selection from where.build() takes no arguments.
        Cursor c = WabApplication.getContext().getContentResolver().query(getBaseUri(), null, where.build(), null, "PmGroup._id ASC LIMIT 1");
        boolean exists = false;
        if (c != null) {
            if (c.getCount() > 0) {
                exists = true;
            }
            // A null cursor counts as no match.
            c.close();
        }
        return exists;
    }

}
