/*
 * Maps one RmDepartment row, made of an id, a name and an archive date, between a database Cursor,
 * a ContentValues map and Gson-annotated JSON. Cursor constructors call fillBy, and
 * getContentValues writes the same columns back. Static helpers query the content provider by id
 * or by WHERE constraints and turn cursors or JSON arrays into RmDepartment objects, with the
 * caller choosing whether the cursor is closed.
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
import builders.are.we.keyplan.model.RmDepartment;
import builders.are.we.waf.database.query.WhereConstraints;
import builders.are.we.waf.libraries.utils.DateTimeUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Abstract base whose factories all build the concrete RmDepartment type. The primary key is the
 * rm_department_id column.
 */
public abstract class BaseRmDepartment extends AbstractModel {

    @SerializedName("rm_department_id")
    protected Integer mRmDepartmentId;

    @SerializedName("name")
    protected String mName;

    @SerializedName("archived_datetime")
    protected Date mArchivedDatetime;

    // Methods
    public BaseRmDepartment() {
        super();
    }

    public BaseRmDepartment(Cursor cursor) {
        this(cursor, "");
    }

    public BaseRmDepartment(Cursor cursor, String prefix) {
        this();

        // fillBy runs inside the constructor, before the field initializers of any subclass.
        fillBy(cursor, prefix);
    }

    public Integer getRmDepartmentId() {
        return mRmDepartmentId;
    }

    public void setRmDepartmentId(Integer rmDepartmentId) {
        mRmDepartmentId = rmDepartmentId;
    }

    @Override
    public Integer getPrimaryKeyValue() {
        return mRmDepartmentId;
    }

    public void setPrimaryKeyValue(Integer rmDepartmentId) {
        mRmDepartmentId = rmDepartmentId;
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

    /**
     * Each column is read as prefix plus name. A null id column gives a null id. A ParseException
     * on the archive date is reported, and that field keeps its previous value.
     */
    protected void fillBy(Cursor cursor, String prefix) {

        setRmDepartmentId(cursor.isNull(cursor.getColumnIndex(prefix + "rm_department_id")) ? null : cursor.getInt(cursor.getColumnIndex(prefix + "rm_department_id")));
        setName(cursor.getString(cursor.getColumnIndex(prefix + "name")));

        try {
            setArchivedDatetime(DateTimeUtils.getDateTimeFromDateGMT(cursor.getString(cursor.getColumnIndex(prefix + "archived_datetime"))));

        } catch (ParseException ex) {
            WabApplication.captureException(ex);
        }
    }

    /**
     * _ID repeats rm_department_id, so the provider row id and the domain key match. A null
     * archive date string is stored as SQL NULL.
     */
    @Override
    public ContentValues getContentValues() {

        ContentValues values = new ContentValues();

        values.put(BaseColumns._ID, getRmDepartmentId());

        values.put("rm_department_id", getRmDepartmentId());
        values.put("name", getName());

        String archivedDatetimeTimestamp = DateTimeUtils.getDateGMTStringFromDate(getArchivedDatetime());
        if (archivedDatetimeTimestamp == null) {
            values.putNull("archived_datetime");
        } else {
            values.put("archived_datetime", archivedDatetimeTimestamp);
        }

        return values;
    }

    /**
     * Appends "/" and the id to the department content URI. Returns null when the cursor is null
     * or empty, and closes any cursor it received.
     */
    public static RmDepartment getById(Context context, int id) {
        Cursor cursor = context.getContentResolver().query(Uri.parse(WabContentProviderInfo.CONTENT_URI_RM_DEPARTMENT + "/" + String.valueOf(id)), null, null, null, null);

        RmDepartment rmDepartment = null;
        if (cursor != null && cursor.moveToFirst()) {
            rmDepartment = new RmDepartment(cursor);
        }

        if (cursor != null) {
            cursor.close();
        }

        return rmDepartment;
    }

    /**
     * Builds one RmDepartment per row, starting from the first row. A null or empty cursor gives
     * an empty list. closeCursor decides who releases the cursor.
     */
    public static ArrayList<RmDepartment> createMany(Cursor cursor, boolean closeCursor) {
        ArrayList<RmDepartment> rmDepartments = new ArrayList<>();

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    rmDepartments.add(new RmDepartment(cursor));
                } while (cursor.moveToNext());
            }

            if (closeCursor) {
                cursor.close();
            }
        }

        return rmDepartments;
    }

    public static ArrayList<RmDepartment> createMany(String json) {
        // The TypeToken keeps the generic list type for Gson, and keys are matched through
        // @SerializedName.
        Type listType = new TypeToken<ArrayList<RmDepartment>>() {}.getType();
        return GsonBuilder.getGson().fromJson(json, listType);
    }

    public static ArrayList<RmDepartment> createMany(Cursor cursor) {
        return createMany(cursor, true);
    }

    /**
     * Reads only the first row. A construction exception is reported and null is returned, and the
     * cursor is closed only when closeCursor is true.
     */
    public static RmDepartment createOneByCursor(Cursor cursor, boolean closeCursor) {
        RmDepartment rmDepartment = null;

        if (cursor != null && cursor.moveToFirst()) {
            try {
                rmDepartment = new RmDepartment(cursor);

            } catch (Exception ex) {
                WabApplication.captureException(ex);
            }
        }

        if (cursor != null && closeCursor) {
            cursor.close();
        }

        return rmDepartment;
    }

    @Override
    public Uri getUri() {
        return getBaseOrSingleUri(getPrimaryKeyValue());
    }

    public static Uri getSingleUri(int rmDepartmentId) {
        return getBaseOrSingleUri(rmDepartmentId);
    }

    public static Uri getBaseUri() {
        return getBaseOrSingleUri(null);
    }

    /**
     * A null id gives the collection URI. Otherwise the id is appended, so id 3 gives the base URI
     * followed by "/3".
     */
    private static Uri getBaseOrSingleUri(Integer rmDepartmentId) {
        return rmDepartmentId == null ? WabContentProviderInfo.CONTENT_URI_RM_DEPARTMENT : ContentUris.withAppendedId(WabContentProviderInfo.CONTENT_URI_RM_DEPARTMENT, rmDepartmentId);
    }

    /**
     * The "ASC LIMIT 1" in the sort order limits the query to one row. The result is true only if
     * that row exists, and false when the cursor is null.
     */
    public static boolean doesExistsByWhere(WhereConstraints where) {
        Cursor cursor = WabApplication.getContext().getContentResolver().query(
            getBaseUri(),
            null,
            where.build(),
            null,
            "RmDepartment." + BaseColumns._ID + " ASC LIMIT 1"
        );

        boolean exists = false;

        if (cursor != null) {
            exists = cursor.getCount() > 0;

            cursor.close();
        }

        return exists;
    }
}
