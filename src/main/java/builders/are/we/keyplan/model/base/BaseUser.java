/*
 * Maps one user record between a database cursor row, ContentValues, JSON and content-provider
 * URIs. A cursor-built instance reads each column by name, with an optional prefix, and
 * getContentValues writes the same columns back under unprefixed names, plus "_id". The static
 * helpers query the user content URI or take a caller's cursor, and turn rows into the User
 * subclass, closing the cursor when asked. URIs are either the base user URI or that URI with the
 * user id appended.
 */
package builders.are.we.keyplan.model.base;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import builders.are.we.keyplan.GsonBuilder;
import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.model.AbstractModel;
import builders.are.we.keyplan.model.User;
import builders.are.we.waf.database.query.WhereConstraints;
import builders.are.we.waf.libraries.utils.DateTimeUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public abstract class BaseUser extends AbstractModel {

    //<editor-fold desc="Variables">
    @SerializedName("user_id")
    protected Integer mUserId;
    @SerializedName("username")
    protected String mUsername;
    @SerializedName("name")
    protected String mName;
    @SerializedName("middle")
    protected String mMiddle;
    @SerializedName("lastname")
    protected String mLastname;
    @SerializedName("archived_datetime")
    protected Date mArchivedDatetime;
    @SerializedName("full_name")
    protected String mFullName = "";
    //</editor-fold>

    //<editor-fold desc="Constructors">
    public BaseUser() {
    }

    /**
     * Uses an empty prefix, so the cursor must expose the plain column names such as "user_id" and
     * "full_name".
     */
    public BaseUser(Cursor cursor) {
        this(cursor, "");
    }

    /**
     * The prefix is prepended to every column name, so with prefix "owner_" the id is read from
     * "owner_user_id".
     */
    public BaseUser(Cursor cursor, String prefix) {
        this();
        fillBy(cursor, prefix);
    }
    //</editor-fold>

    //<editor-fold desc="getters">
    public Integer getUserId() {
        return mUserId;
    }

    public void setUserId(Integer userId) {
        this.mUserId = userId;
    }

    /**
     * The user id is the primary key, and getUri builds the single-row URI from it.
     */
    @Override
    public Integer getPrimaryKeyValue() {
        return mUserId;
    }

    public void setPrimaryKeyValue(Integer primaryKeyValue) {
        this.mUserId = primaryKeyValue;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getMiddle() {
        return mMiddle;
    }

    public void setMiddle(String middle) {
        this.mMiddle = middle;
    }

    public String getLastname() {
        return mLastname;
    }

    public void setLastname(String lastname) {
        this.mLastname = lastname;
    }

    public Date getArchivedDatetime() {
        return mArchivedDatetime;
    }

    public void setArchivedDatetime(Date archivedDatetime) {
        this.mArchivedDatetime = archivedDatetime;
    }

    public String getFullName() {
        return mFullName;
    }

    public void setFullName(String fullName) {
        this.mFullName = fullName;
    }
    //</editor-fold>

    //<editor-fold desc="function">
    protected void fillBy(Cursor cursor, String prefix) {
        // The column is tested for NULL first so that a missing id becomes a null Integer rather
        // than a number from getInt.
        setUserId(
                cursor.isNull(cursor.getColumnIndex(prefix + "user_id"))
                        ? null
                        : cursor.getInt(cursor.getColumnIndex(prefix + "user_id"))
        );
        setUsername(cursor.getString(cursor.getColumnIndex(prefix + "username")));
        setName(cursor.getString(cursor.getColumnIndex(prefix + "name")));
        setMiddle(cursor.getString(cursor.getColumnIndex(prefix + "middle")));
        setLastname(cursor.getString(cursor.getColumnIndex(prefix + "lastname")));
        // A date that cannot be parsed is reported, and mArchivedDatetime keeps its prior value,
        // which is null on a new instance; the remaining columns are still read.
        try {
            setArchivedDatetime(DateTimeUtils.getDateTimeFromDateGMT(cursor.getString(cursor.getColumnIndex(prefix + "archived_datetime"))));
        } catch (ParseException e) {
            WabApplication.captureException(e);
        }
        setFullName(cursor.getString(cursor.getColumnIndex(prefix + "full_name")));
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();

        // The provider's "_id" key is set to the same value as user_id, so both columns hold one
        // id.
        contentValues.put("_id", getUserId());
        contentValues.put("user_id", getUserId());
        contentValues.put("username", getUsername());

        String name = getName();
        if (name == null)
            contentValues.putNull("name");
        else
            contentValues.put("name", name);

        String middle = getMiddle();
        if (middle == null)
            contentValues.putNull("middle");
        else
            contentValues.put("middle", middle);

        String lastname = getLastname();
        if (lastname == null)
            contentValues.putNull("lastname");
        else
            contentValues.put("lastname", lastname);

        // A null result from the date conversion is stored as SQL NULL, and
        // UserQuery.getFilterByNotArchivedSql treats such rows as not archived.
        String archivedDatetimeString = DateTimeUtils.getDateGMTStringFromDate(getArchivedDatetime());
        if (archivedDatetimeString == null)
            contentValues.putNull("archived_datetime");
        else
            contentValues.put("archived_datetime", archivedDatetimeString);

        String fullName = getFullName();
        if (fullName == null)
            contentValues.putNull("full_name");
        else
            contentValues.put("full_name", fullName);

        return contentValues;
    }
    //</editor-fold>

    //<editor-fold desc="static functions">
    public static User getById(Context context, int id) {
        // Appends the id to the user content URI, for example id 42 gives CONTENT_URI_USER +
        // "/42", and queries with no projection, selection or sort.
        Uri uri = Uri.parse(WabContentProviderInfo.CONTENT_URI_USER + "/" + String.valueOf(id));
        User model = null;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        // Only the first row is used, and the method returns null when the cursor is null or
        // empty.
        if (cursor != null && cursor.moveToFirst()) {
            model = new User(cursor);
        }

        if (cursor != null) {
            cursor.close();
        }

        return model;
    }

    /**
     * Reads every row starting from the first, whatever the cursor's current position; a null or
     * empty cursor yields an empty list.
     */
    public static ArrayList<User> createMany(Cursor cursor, boolean closeCursor) {
        ArrayList<User> models = new ArrayList<>();
        if (cursor != null) {
            // The count is checked before moveToFirst because the do-while body reads a row before
            // any move result is tested.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    models.add(new User(cursor));
                }
                while (cursor.moveToNext());
            }
            // The cursor is closed only on request, so a caller passing false keeps ownership and
            // must close it.
            if (closeCursor)
                cursor.close();
        }
        return models;
    }

    public static ArrayList<User> createMany(String json) {
        return
                GsonBuilder.getGson().fromJson(
                        json,
                        new TypeToken<ArrayList<User>>() {
                        }.getType()
                );
    }

    public static ArrayList<User> createMany(Cursor cursor) {
        return createMany(cursor, true);
    }

    /**
     * Exceptions thrown while building the User are caught and reported here, in which case null
     * is returned; getById does not catch them.
     */
    public static User createOneByCursor(Cursor cursor, boolean closeCursor) {
        User user = null;
        if (cursor != null && cursor.moveToFirst()) {
            try {
                user = new User(cursor);
            } catch (Exception e) {
                WabApplication.captureException(e);
            }
        }
        if (cursor != null && closeCursor) {
            cursor.close();
        }
        return user;
    }

    @Override
    public Uri getUri() {
        // A user with no id yet gets the base collection URI instead of a single-row URI.
        return getBaseOrSingleUri(getPrimaryKeyValue());
    }

    public static Uri getSingleUri(int userId) {
        return getBaseOrSingleUri(userId);
    }

    public static Uri getBaseUri() {
        return getBaseOrSingleUri(null);
    }

    /**
     * A null id selects the base URI; otherwise ContentUris appends the id, so 7 gives
     * CONTENT_URI_USER/7.
     */
    private static Uri getBaseOrSingleUri(Integer userId) {
        Uri uri;
        if (userId == null)
            uri = WabContentProviderInfo.CONTENT_URI_USER;
        else
            uri = ContentUris.withAppendedId(WabContentProviderInfo.CONTENT_URI_USER, userId);
        return uri;
    }

    public static boolean doesExistsByWhere(WhereConstraints whereConstraints) {
        ContentResolver contentResolver = WabApplication.getContext().getContentResolver();
        Uri uri = getBaseUri();
        String where = whereConstraints.build();
        // "LIMIT 1" rides inside the sort-order argument, so the query returns at most one row;
        // one row is enough to prove existence.
        String orderBy = "User._id ASC LIMIT 1";
        Cursor cursor = contentResolver.query(uri, null, where, null, orderBy);
        boolean exists = false;
        // A null cursor counts as not existing.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                exists = true;
            }
            cursor.close();
        }

        return exists;
    }
    //</editor-fold>

}
