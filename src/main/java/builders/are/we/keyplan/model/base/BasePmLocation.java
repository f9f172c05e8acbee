/*
 * Converts pm location records between content provider cursor rows, ContentValues for writing and
 * Gson JSON, holding only an id, a name and an archive date. The cursor constructors hand off to
 * fillBy, getContentValues writes the fields back, and the static helpers load one or many
 * PmLocation objects, build item or collection URIs and test whether any row matches a where
 * clause.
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
import builders.are.we.keyplan.model.PmLocation;
import builders.are.we.waf.database.query.WhereConstraints;
import builders.are.we.waf.libraries.utils.DateTimeUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Base class of PmLocation which extends the AbstractModel class
 */
public abstract class BasePmLocation extends AbstractModel {

    /**
     * Primary key; written again as _id and used by getUri for the item URI.
     */
    @SerializedName("pm_location_id")
    protected Integer mPmLocationId;
    @SerializedName("name")
    protected String mName;
    @SerializedName("archived_datetime")
    protected Date mArchivedDatetime;

    public BasePmLocation() {
        super();
    }

    public BasePmLocation(Cursor cursor) {
        this(cursor, "");
    }

    public BasePmLocation(Cursor cursor, String prefix) {
        this();
        // fillBy runs inside the constructor, before any subclass field initialisers.
        this.fillBy(cursor, prefix);
    }

    public Integer getPmLocationId() {
        return mPmLocationId;
    }

    public void setPmLocationId(Integer pmLocationId) {
        mPmLocationId = pmLocationId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Integer getPrimaryKeyValue() {
        return mPmLocationId;
    }

    @SuppressWarnings("unchecked")
    public void setPrimaryKeyValue(Integer key) {
        mPmLocationId = key;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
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
        setPmLocationId(cursor.isNull(cursor.getColumnIndex(prefix + "pm_location_id")) ? null : cursor.getInt(cursor.getColumnIndex(prefix + "pm_location_id")));
        setName(cursor.getString(cursor.getColumnIndex(prefix + "name")));
        try {
            setArchivedDatetime(DateTimeUtils.getDateTimeFromDateGMT(cursor.getString(cursor.getColumnIndex(prefix + "archived_datetime"))));
        } catch (ParseException e) {
            // A bad date string is reported and the date keeps its previous value.
            WabApplication.captureException(e);
        }


    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        // _id repeats the primary key next to pm_location_id.
        cv.put("_id", getPmLocationId());
        cv.put("pm_location_id", getPmLocationId());
        cv.put("name", getName());
        String dateString = DateTimeUtils.getDateGMTStringFromDate(getArchivedDatetime());
        // A null result from the formatter is stored as SQL NULL.
        if (dateString == null) {
            cv.putNull("archived_datetime");
        } else {
            cv.put("archived_datetime", dateString);
        }
        return cv;
    }


    /**
     * Get PmLocation by id
     *
     * @param context Instance of the context
     * @param id      id
     * @return PmLocation
     */
    public static PmLocation getById(Context context, int id) {
        // get cursor
        Cursor cursor = context.getContentResolver().query(Uri.parse(WabContentProviderInfo.CONTENT_URI_PM_LOCATION + "/" + String.valueOf(id)), null, null, null, null);

        // initialize location
        PmLocation pmLocation = null;

        // move to first cursor position
        if (cursor != null && cursor.moveToFirst()) {
            // create location
            pmLocation = new PmLocation(cursor);
        }

        // close cursor
        if (cursor != null)
            cursor.close();

        // return the location
        return pmLocation;
    }

    public static ArrayList<PmLocation> createMany(Cursor cursor, boolean close) {
        ArrayList<PmLocation> entries = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // Reads from the first row regardless of position; a null or empty cursor gives an
                // empty list.
                cursor.moveToFirst();
                do {
                    entries.add(new PmLocation(cursor));
                } while (cursor.moveToNext());
            }
            // With close false the cursor stays open past its last row.
            if (close) {
                cursor.close();
            }
        }
        return entries;
    }

    public static ArrayList<PmLocation> createMany(String jsonData) {
        Type objectType = new TypeToken<ArrayList<PmLocation>>() {
        }.getType();
        // Gson gives null, not an empty list, for null or empty input.
        return GsonBuilder.getGson().fromJson(jsonData, objectType);
    }

    public static ArrayList<PmLocation> createMany(Cursor cursor) {
        return createMany(cursor, true);
    }

    public static PmLocation createOneByCursor(Cursor cursor, boolean close) {
        PmLocation item = null;
        if (cursor != null && cursor.moveToFirst()) {
            try {
                item = new PmLocation(cursor);
            } catch (Exception e) {
                // A failed build is reported and null is returned, as for a null or empty cursor.
                WabApplication.captureException(e);
            }
        }
        // Closes even when the row could not be built.
        if (cursor != null && close) {
            cursor.close();
        }
        return item;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Uri getUri() {
        // A null key gives the collection URI rather than an item URI.
        return getBaseOrSingleUri(this.getPrimaryKeyValue());
    }

    public static Uri getSingleUri(int id) {
        return getBaseOrSingleUri(id);
    }

    public static Uri getBaseUri() {
        return getBaseOrSingleUri(null);
    }

    private static Uri getBaseOrSingleUri(Integer id) {
        // e.g. id 12 gives the location content URI with /12 appended.
        return (id == null) ? WabContentProviderInfo.CONTENT_URI_PM_LOCATION
                : ContentUris.withAppendedId(WabContentProviderInfo.CONTENT_URI_PM_LOCATION, id);
    }

    public static boolean doesExistsByWhere(WhereConstraints where) {
        // LIMIT 1 rides on the sort string so at most one row is asked for.
        Cursor c = WabApplication.getContext().getContentResolver().query(getBaseUri(), null, where.build(), null, "PmLocation._id ASC LIMIT 1");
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
