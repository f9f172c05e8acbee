/*
 * Maps a setting record, an integer key plus one text value, between a database cursor,
 * ContentValues, Gson JSON and the settings content-provider URI. It is the abstract base for
 * Setting. fillBy and getContentValues use the same two column names, so a row can be read and
 * written back unchanged. Static helpers fetch by id, build lists or single objects from cursors,
 * and test whether any row matches a where clause.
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
import builders.are.we.keyplan.model.Setting;
import builders.are.we.waf.database.query.WhereConstraints;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public abstract class BaseSetting extends AbstractModel {

	@SerializedName("setting_id")
	protected Integer mSettingId;

	@SerializedName("setting")
	protected String mSetting;

	// Constructors ----------------------------------------------------------------------------

	public BaseSetting() {

	}

	public BaseSetting(Cursor cursor) {
		this(cursor, "");
	}

	/**
	 * Column names are read with the given prefix in front. The cursor must already sit on the row
	 * to read.
	 */
	public BaseSetting(Cursor cursor, String modelname) {
		this();
		this.fillBy(cursor, modelname);
	}

	// Getters & setters -----------------------------------------------------------------------

	public Integer getSettingId() {
		return mSettingId;
	}
	public void setSettingId(Integer settingId) {
		mSettingId = settingId;
	}
	@Override
	public Integer getPrimaryKeyValue() {
		return mSettingId;
	}
	public void setPrimaryKeyValue(Integer id) {
		this.setSettingId(id);
	}

	public String getSetting() {
		return mSetting;
	}
	public void setSetting(String setting) {
		mSetting = setting;
	}

	// Base CRUD implementations ---------------------------------------------------------------

	protected void fillBy(Cursor cursor, String modelname) {
		// The key stays null when the column is null. The text value is taken as is, so a null
		// column gives a null setting.
		this.setSettingId(cursor.isNull(cursor.getColumnIndex(modelname + "setting_id")) ? null : cursor.getInt(cursor.getColumnIndex(modelname + "setting_id")));

		this.setSetting(cursor.getString(cursor.getColumnIndex(modelname + "setting")));

	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();

		// The key is stored under both _id and setting_id, so the two columns always carry the
		// same value.
		values.put(BaseColumns._ID, this.getSettingId());
		values.put("setting_id", this.getSettingId());

		values.put("setting", this.getSetting());

		return values;
	}

	public static Setting getById(Context context, int id) {
		// The first row of the id query becomes the result. A missing row gives null, and the
		// cursor is closed in both cases.
		Cursor c = context.getContentResolver().query(Uri.parse(WabContentProviderInfo.CONTENT_URI_SETTING + "/" + String.valueOf(id)), null, null, null, null);

		Setting result = null;
		if (c != null) {
			if (c.moveToFirst()) {
				result = new Setting(c);
			}
			c.close();
		}
		return result;
	}

	public static ArrayList<Setting> createMany(Cursor cursor, boolean closeCursor) {
		ArrayList<Setting> modelObjects = new ArrayList<Setting>();
		if (cursor != null) {
			// Rows are read from the first onward. An empty or null cursor gives an empty list,
			// and the cursor is closed only when closeCursor is true.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					modelObjects.add(new Setting(cursor));
				} while(cursor.moveToNext());
			}
			if (closeCursor) {
				cursor.close();
			}
		}
		return modelObjects;
	}

	public static ArrayList<Setting> createMany(String json) {
		return GsonBuilder.getGson().fromJson(json, new TypeToken<ArrayList<Setting>>(){}.getType());
	}

	public static ArrayList<Setting> createMany(Cursor cursor) {
		return createMany(cursor, true);
	}

	public static Setting createOneByCursor(Cursor cursor, boolean closeCursor) {
		Setting result = null;
		// If building the first row throws, the error is reported and null is returned.
		if (cursor != null && cursor.moveToFirst()) {
			try {
				result = new Setting(cursor);
			}
			catch(Exception e) {
				// do not crash if the row isn't valid, but report it
				WabApplication.captureException(e);
			}
		}
		if (cursor != null && closeCursor) {
			cursor.close();
		}
		return result;
	}

	@Override
	public Uri getUri() {
		return getBaseOrSingleUri(this.getPrimaryKeyValue());
	}

	public static Uri getSingleUri(int id) {
		return getBaseOrSingleUri(id);
	}

	public static Uri getBaseUri() {
		return getBaseOrSingleUri(null);
	}

	private static Uri getBaseOrSingleUri(Integer id) {
		// A null id, as from an unsaved Setting, keeps the bare table URI. Otherwise the id is
		// appended as the last segment.
		Uri result = WabContentProviderInfo.CONTENT_URI_SETTING;
		if (id != null) {
			result = ContentUris.withAppendedId(result, id);
		}
		return result;
	}

	// Checks whether at least one row matches the given constraints.

	public static boolean doesExistsByWhere(WhereConstraints whereConstraints) {
		boolean result = false;

		// LIMIT 1 is passed inside the sort order, so at most one row is needed to answer.
		Cursor cursor = WabApplication.getContext().getContentResolver().query(getBaseUri(), null, whereConstraints.build(), null, "Setting._id ASC LIMIT 1");

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				result = true;
			}

			cursor.close();
		}
		return result;
	}

}
