/*
 * Maps a task type, which has an id, a name and an archive date, between a database cursor, Gson
 * JSON fields and ContentValues. fillBy reads columns by name with an optional prefix, and
 * getContentValues writes them back with _id set to the key. createMany builds a list either from
 * a cursor, which it closes unless told not to, or from a JSON array through the project's Gson
 * instance. getUri returns the row URI or the collection URI.
 */
package builders.are.we.keyplan.model.base;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import builders.are.we.keyplan.GsonBuilder;
import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.model.AbstractModel;
import builders.are.we.keyplan.model.TmTaskType;
import builders.are.we.waf.libraries.utils.DateTimeUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Base class of TmTaskType. Task types come only from the server, so there are no local flags.
 */
public abstract class BaseTmTaskType extends AbstractModel {

    @SerializedName("tm_task_type_id")
    protected Integer mTmTaskTypeId;
    @SerializedName("name")
    protected String mName;
    @SerializedName("archived_datetime")
    protected Date mArchivedDatetime;

    public BaseTmTaskType(Cursor cursor) {
        this(cursor, "");
    }

    /**
     * The prefix lets a joined cursor carry task type columns under prefixed names, so prefix
     * "tt_" reads "tt_name".
     */
    public BaseTmTaskType(Cursor cursor, String colPrefix) {
        fillBy(cursor, colPrefix);
    }

    @Override
    public Integer getPrimaryKeyValue() {
        return mTmTaskTypeId;
    }

    public String getName() {
        return mName;
    }

    protected void fillBy(Cursor cursor, String colPrefix) {
        mTmTaskTypeId = cursor.isNull(cursor.getColumnIndex(colPrefix + "tm_task_type_id")) ? null : cursor.getInt(cursor.getColumnIndex(colPrefix + "tm_task_type_id"));
        mName = cursor.getString(cursor.getColumnIndex(colPrefix + "name"));
        try {
            // A ParseException is reported and leaves the date unchanged. The id and name have
            // already been read by then.
            mArchivedDatetime = DateTimeUtils.getDateTimeFromDateGMT(cursor.getString(cursor.getColumnIndex(colPrefix + "archived_datetime")));
        } catch (ParseException e) {
            WabApplication.captureException(e);
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        // _id mirrors the primary key.
        cv.put("_id", mTmTaskTypeId);
        cv.put("tm_task_type_id", mTmTaskTypeId);
        cv.put("name", mName);
        // A null date is stored as SQL NULL.
        cv.put("archived_datetime", DateTimeUtils.getDateGMTStringFromDate(mArchivedDatetime));
        return cv;
    }

    /**
     * A null cursor gives an empty list; the cursor is closed only when close is true.
     */
    public static ArrayList<TmTaskType> createMany(Cursor cursor, boolean close) {
        // Reads rows from the first onward in the cursor's order. A cursor with no rows gives an
        // empty list.
        ArrayList<TmTaskType> entries = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    entries.add(new TmTaskType(cursor));
                } while (cursor.moveToNext());
            }
            // Pass false when the caller still owns the cursor and must keep it open afterwards.
            if (close) {
                cursor.close();
            }
        }
        return entries;
    }

    public static ArrayList<TmTaskType> createMany(Cursor cursor) {
        // Closes the cursor when done.
        return createMany(cursor, true);
    }

    public static ArrayList<TmTaskType> createMany(String json) {
        // Field names follow the @SerializedName keys. Gson returns null rather than an empty list
        // when the input is null.
        return GsonBuilder.getGson().fromJson(json, new TypeToken<ArrayList<TmTaskType>>() {}.getType());
    }

    /**
     * A non-null key is appended, so key 7 gives the task type URI followed by /7.
     */
    @Override
    public Uri getUri() {
        // A null key yields the collection URI.
        return (getPrimaryKeyValue() == null) ? WabContentProviderInfo.CONTENT_URI_TM_TASK_TYPE
                : ContentUris.withAppendedId(WabContentProviderInfo.CONTENT_URI_TM_TASK_TYPE, getPrimaryKeyValue());
    }
}
