/*
 * Base for one table's data access, used by AbstractSQLiteHelper for creation and migration and by
 * callers for queries and writes. Subclasses declare their own public static TABLE_NAME,
 * TABLE_CREATE_STMT and FULL_COLUMNS_LIST; these are read by reflection on the runtime class, so
 * they hide the empty base values here. Reads go through the five-argument getAll, whose protected
 * hooks let a subclass choose default columns, joined tables, an altered where clause and a group
 * by; getById adds a primary key constraint first. Writes use the helper's writable database, and
 * creation or upgrade may end by running a raw SQL resource.
 */
package builders.are.we.waf.database.contract;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;
import android.util.Log;

import builders.are.we.waf.AbstractWabApplication;
import builders.are.we.waf.database.AbstractSQLiteHelper;
import builders.are.we.waf.database.query.Columns;
import builders.are.we.waf.database.query.WhereConstraints;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Pattern;

import org.json.JSONObject;

public abstract class AbstractContract
{
	public static final String PRIMARY_KEY_COLUMN = "_id";
	public final static String TAG = AbstractContract.class.getSimpleName();

	// Table name
	public static final String TABLE_NAME = "";
	protected AbstractSQLiteHelper mWabSQLiteHelper;
	// Table creation statement
	public final static String TABLE_CREATE_STMT = "";
	private static final Pattern SQL_COMMENTS = Pattern.compile("/\\*.*?\\*/", Pattern.DOTALL);
	public final static String[] FULL_COLUMNS_LIST = null;

	public AbstractContract(AbstractSQLiteHelper wabSQLiteHelper)
	{
		mWabSQLiteHelper = wabSQLiteHelper;
	}

	/**
	 * Convert the current row of a cursor to a JSON-friendly JSONObject. The alias map specifies
	 * a mapping between real column name (as the cursor gives) and the JSON output, useful to
	 * translate database column names to JSON property names.
	 *
	 * @param cursor The cursor to dump, already positioned on the row to read
	 * @param aliases The aliases mapping, where the key is the database column name and the value
	 *                is the JSON output property name
	 * @return The parsed JSONObject, or null when nothing could be read
	 */
	public static JSONObject dumpForApi(Cursor cursor, HashMap<String, String> aliases)
	{
		int type;
		JSONObject returnValues = null;
		// Needs a non-null, non-empty cursor already moved onto a row; a cursor still before its
		// first row (position -1) gives null.
		if (cursor != null && cursor.getCount() != 0 && cursor.getPosition() >= 0)
		{
			returnValues = new JSONObject();
			try
			{
				for (String fullName : cursor.getColumnNames())
				{
					int index = cursor.getColumnIndex(fullName);
					type = cursor.getType(index);
					// aliases must not be null: the exception there is caught like any other and
					// the whole result becomes null. Columns without an alias keep their cursor
					// name.
					String name = aliases.containsKey(fullName) ? aliases.get(fullName) : fullName;

					if (type == Cursor.FIELD_TYPE_NULL || cursor.isNull(index))
					{
						returnValues.put(name, JSONObject.NULL);
					}
					else if (type == Cursor.FIELD_TYPE_BLOB)
					{
						returnValues.put(name, cursor.getBlob(index));
					}
					else if (type == Cursor.FIELD_TYPE_FLOAT)
					{
						returnValues.put(name, cursor.getDouble(index));
					}
					else if (type == Cursor.FIELD_TYPE_INTEGER)
					{
						returnValues.put(name, cursor.getLong(index));
					}
					else
					{
						returnValues.put(name, cursor.getString(index));
					}
				}
			}
			catch (Exception e)
			{
				AbstractWabApplication.captureException(e);
				returnValues = null;
			}

			// A row with no columns is reported as null rather than as an empty object.
			if (returnValues != null && returnValues.length() == 0)
			{
				returnValues = null;
			}
			Log.d("", String.valueOf(returnValues != null ? returnValues.toString() : "null"));
		}

		return returnValues;
	}

	/**
	 * Null means no raw data resource; subclasses return a raw resource id to have loadDump fill
	 * the table after creation or upgrade.
	 */
	protected Integer getResourceRawSql()
	{
		return null;
	}

	protected void loadDump(SQLiteDatabase db)
	{
		Integer rawSql = getResourceRawSql();
		if (rawSql != null)
		{
			loadData(db, rawSql);
		}
	}

	public void onCreate(SQLiteDatabase db)
	{
		try
		{
			// Any failure in creating the table or loading its data is captured and swallowed, so
			// one broken table does not stop the others in the helper's loop.
			db.execSQL(getCreateTableSqlQuery());
			loadDump(db);
		}
		catch (Exception e)
		{
			AbstractWabApplication.captureException(e);
		}
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		try
		{
			// The default migration drops and recreates the table, and loadDump then reloads the
			// raw data into the empty table.
			String[] queries = getMigrationSqlQueries(oldVersion, newVersion);
			if (queries.length > 0)
			{
				for (String queryString : queries)
				{
					db.execSQL(queryString);
				}
			}

			loadDump(db);
		}
		catch (Exception e)
		{
			AbstractWabApplication.captureException(e);
		}
	}

	public String getTableName()
	{
		try
		{
			// getField looks in the runtime class first, so a subclass's own TABLE_NAME wins;
			// without one the base empty string is returned. A failure yields null.
			return getClass().getField("TABLE_NAME").get(null).toString();
		}
		catch (Exception e)
		{
			AbstractWabApplication.captureException(e);
			return null;
		}
	}

	public String getCreateTableSqlQuery()
	{
		try
		{
			return getClass().getField("TABLE_CREATE_STMT").get(null).toString();
		}
		catch (Exception e)
		{
			AbstractWabApplication.captureException(e);
			return null;
		}
	}

	/**
	 * Defines default columns when using {@link #getAll(String[], String, String[], String,
	 * boolean)} without a projection.
	 *
	 * @return the wanted default columns
	 */
	protected Columns getDefaultColumnsForGetAll(String whereQuery, String sortOrder)
	{
		return null;
	}

	/**
	 * Defines default columns when using {@link #getById(String, String[], String, String[],
	 * String)} without a projection.
	 *
	 * @return the wanted default columns
	 */
	protected Columns getDefaultColumnsForSingleItem(String whereQuery, String sortOrder)
	{
		return getDefaultColumnsForGetAll(whereQuery, sortOrder);
	}

	protected void setTablesForSingleItem(String whereQuery, SQLiteQueryBuilder query, String[] projectionIn)
	{
		setTablesForGetAll(whereQuery, query, projectionIn);
	}

	protected void setTablesForGetAll(String whereQuery, SQLiteQueryBuilder query, String[] projectionIn)
	{
		query.setTables(getTableName());
	}

	protected String getAlteredWhereQueryForGetAll(String whereQuery, boolean singleItem)
	{
		return whereQuery;
	}

	protected String getGroupByForGetAll(String whereQuery)
	{
		return null;
	}

	/**
	 * The hooks run in this order: default columns (only when no projection is given), tables,
	 * altered where, then group by, the last computed from the caller's where and not the altered
	 * one. A null projection after the hooks selects every column. The returned cursor belongs to
	 * the caller, who must close it.
	 */
	public Cursor getAll(String[] projectionIn, String whereConstraints, String[] whereArgs, String sortOrder, boolean singleItem)
	{
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		String[] projection = projectionIn;

		if (projection == null || projection.length == 0)
		{
			Columns columns;
			if (singleItem)
			{
				columns = getDefaultColumnsForSingleItem(whereConstraints, sortOrder);
			}
			else
			{
				columns = getDefaultColumnsForGetAll(whereConstraints, sortOrder);
			}

			// A null from the default column hook leaves the projection null, which later selects
			// every column.
			projection = columns != null ? columns.toStringArray() : null;
		}

		if (singleItem)
		{
			setTablesForSingleItem(whereConstraints, query, projection);
		}
		else
		{
			setTablesForGetAll(whereConstraints, query, projection);
		}

		String selection = getAlteredWhereQueryForGetAll(whereConstraints, singleItem);
		SQLiteDatabase db = mWabSQLiteHelper.getReadableDatabase();
		String groupBy = getGroupByForGetAll(whereConstraints);
		Cursor cursor = query.query(db, projection, selection, whereArgs, groupBy, null, sortOrder);
		return cursor;
	}

	public Cursor getAll()
	{
		return getAll(null, null, null, null, false);
	}

	public Cursor getAll(String[] projection)
	{
		return getAll(projection, null, null, null, false);
	}

	public Cursor getAll(String[] projection, String whereConstraints)
	{
		return getAll(projection, whereConstraints, null, null, false);
	}

	public Cursor getAll(String[] projection, String whereConstraints, String[] whereArgs)
	{
		return getAll(projection, whereConstraints, whereArgs, null, false);
	}

	public Cursor getAll(String[] projection, String whereConstraints, String sortOrder)
	{
		return getAll(projection, whereConstraints, null, sortOrder, false);
	}

	public Cursor getAll(String whereConstraints)
	{
		return getAll(null, whereConstraints, null, null, false);
	}

	public Cursor getAll(String whereConstraints, String[] whereArgs)
	{
		return getAll(null, whereConstraints, whereArgs, null, false);
	}

	public Cursor getAll(String whereConstraints, String sortOrder)
	{
		return getAll(null, whereConstraints, null, sortOrder, false);
	}

	public Cursor getAll(String whereConstraints, String[] whereArgs, String sortOrder)
	{
		return getAll(null, whereConstraints, whereArgs, sortOrder, false);
	}

	public Cursor getById(String id, String[] projectionIn, String whereConstraints, String[] whereArgs, String sortOrder)
	{
		WhereConstraints idWhereConstraints = new WhereConstraints();
		// The id is quoted as a literal, so id 7 on table items gives items._id = '7'; a null id
		// becomes the string 'null'.
		idWhereConstraints.add(getTableName() + "." + PRIMARY_KEY_COLUMN + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(id)));
		if (whereConstraints != null)
		{
			idWhereConstraints.add(whereConstraints);
		}

		// singleItem true routes the query through the single-item hooks for columns and tables.
		return getAll(projectionIn, idWhereConstraints.build(), whereArgs, sortOrder, true);
	}

	public Cursor getById(String id)
	{
		return getById(id, null, null, null, null);
	}

	public Cursor getById(String id, String[] projectionIn)
	{
		return getById(id, projectionIn, null, null, null);
	}

	public Cursor getById(String id, String[] projectionIn, String whereConstraints)
	{
		return getById(id, projectionIn, whereConstraints, null, null);
	}

	public Cursor getById(String id, String[] projectionIn, String whereConstraints, String[] whereArgs)
	{
		return getById(id, projectionIn, whereConstraints, whereArgs, null);
	}

	public Cursor getById(String id, String[] projectionIn, String whereConstraints, String sortOrder)
	{
		return getById(id, projectionIn, whereConstraints, null, sortOrder);
	}

	public Cursor getById(String id, String whereConstraints)
	{
		return getById(id, null, whereConstraints, null, null);
	}

	public Cursor getById(String id, String whereConstraints, String[] whereArgs)
	{
		return getById(id, null, whereConstraints, whereArgs, null);
	}

	public Cursor getById(String id, String whereConstraints, String sortOrder)
	{
		return getById(id, null, whereConstraints, null, sortOrder);
	}

	public Cursor getById(String id, String whereConstraints, String[] whereArgs, String sortOrder)
	{
		return getById(id, null, whereConstraints, whereArgs, sortOrder);
	}

	/**
	 * replaceOrThrow replaces an existing row that conflicts on a unique key and throws on other
	 * failures; it returns the new row id. The lock is this contract object, so it only orders
	 * writes made through the same instance.
	 */
	public synchronized long insert(ContentValues values)
	{
		SQLiteDatabase db = mWabSQLiteHelper.getWritableDatabase();
		long id = db.replaceOrThrow(getTableName(), null, values);
		return id;
	}

	public synchronized int updateMultiple(ContentValues values, String whereConstraints, String[] whereArgs)
	{
		SQLiteDatabase db = mWabSQLiteHelper.getWritableDatabase();
		int rowsUpdated = db.update(getTableName(), values, whereConstraints, whereArgs);
		return rowsUpdated;
	}

	public int updateMultiple(ContentValues values)
	{
		return updateMultiple(values, null, null);
	}

	public int updateMultiple(ContentValues values, String whereConstraints)
	{
		return updateMultiple(values, whereConstraints, null);
	}

	public int updateById(String id, ContentValues values, String whereConstraints, String[] whereArgs)
	{
		// The opening quote is added below, so id 7 gives "_id" = '7', and with whereConstraints
		// a=1 gives a=1 AND "_id" = '7'.
		String additionalConstraints = PRIMARY_KEY_COLUMN + "\" = " + DatabaseUtils.sqlEscapeString(String.valueOf(id));
		String constraints;
		if (whereConstraints == null)
		{
			constraints = "\"" + additionalConstraints;
		}
		else
		{
			constraints = whereConstraints + " AND \"" + additionalConstraints;
		}

		return updateMultiple(values, constraints, whereArgs);
	}

	public int updateById(String id, ContentValues values)
	{
		return updateById(id, values, null, null);
	}

	public int updateById(String id, ContentValues values, String whereConstraints)
	{
		return updateById(id, values, whereConstraints, null);
	}

	public synchronized int deleteMultiple(String whereConstraints, String[] whereArgs)
	{
		SQLiteDatabase db = mWabSQLiteHelper.getWritableDatabase();
		int rowsDeleted = 0;
		// SQLite only reports a deleted row count when a where clause is given, so "1" deletes
		// every row and still returns how many were removed.
		String selection = whereConstraints == null ? "1" : whereConstraints;
		rowsDeleted = db.delete(getTableName(), selection, whereArgs);
		return rowsDeleted;
	}

	public int deleteMultiple()
	{
		return deleteMultiple(null, null);
	}

	public int deleteMultiple(String whereConstraints)
	{
		return deleteMultiple(whereConstraints, null);
	}

	public int deleteById(String id, String whereConstraints, String[] whereArgs)
	{
		// Built exactly like the update constraint: id 7 gives "_id" = '7', appended with AND
		// after any caller constraint.
		String additionalConstraints = PRIMARY_KEY_COLUMN + "\" = " + DatabaseUtils.sqlEscapeString(String.valueOf(id));
		String constraints;
		if (whereConstraints == null)
		{
			constraints = "\"" + additionalConstraints;
		}
		else
		{
			constraints = whereConstraints + " AND \"" + additionalConstraints;
		}

		return deleteMultiple(constraints, whereArgs);
	}

	public int deleteById(String id)
	{
		return deleteById(id, null, null);
	}

	public int deleteById(String id, String whereConstraints)
	{
		return deleteById(id, whereConstraints, null);
	}

	/**
	 * Check selection requested before running the query
	 *
	 * @throws IllegalArgumentException when a requested column is not selectable
	 */
	public void checkColumns(String[] projection) throws IllegalArgumentException
	{
		// A null projection always passes. For FULL_COLUMNS_LIST {items.name}, both items.name and
		// name are accepted, while price throws.
		String[] available = getSelectableColumns();
		if (projection != null)
		{
			HashSet<String> requestedColumns = new HashSet<>(Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<>(Arrays.asList(available));
			// Check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns))
			{
				throw new IllegalArgumentException(this.getClass() + ": Unknown columns requested (" +
						Arrays.toString(projection) + ")");
			}
		}
	}

	protected int loadData(SQLiteDatabase db, int resourceId)
	{
		Log.d(TAG, String.format("Start to load data for %1$s ...", getClass().getSimpleName()));

		int countFailed = 0;
		int countDone = 0;

		try
		{
			Resources resources = mWabSQLiteHelper.getContext().getResources();
			InputStream inputStream = resources.openRawResource(resourceId);
			// The reader is closed by the try-with-resources block below whether reading ends
			// normally or with an IOException.
			BufferedReader r = new BufferedReader(new InputStreamReader(inputStream), 1016688);

			String line;
			try (r)
			{
				// Each line may hold several statements separated by '^'
				while ((line = r.readLine()) != null)
				{
					// A failing statement is logged and skipped, and loading goes on with the next
					// one. The return value counts only the statements that succeeded; countFailed
					// counts the failed ones.
					String[] sqlQueries = line.split("\\^");
					// A line such as "INSERT ...^INSERT ..." yields two statements; each one is
					// run on its own.
					for (String sqlQuery : sqlQueries)
					{
						try
						{
							db.execSQL(sqlQuery);
							countDone++;
						}
						catch (SQLException e)
						{
							Log.d(TAG, String.format("FAILED: %1$s -> %2$s", sqlQuery, e.getMessage()));
							countFailed++;
						}
					}
				}
			}
			catch (IOException e)
			{
				Log.d(TAG, "Unable to read resource");
			}
		}
		catch (Resources.NotFoundException e)
		{
			Log.d(TAG, "Resource was not found");
		}

		Log.d(TAG, String.format("Finish loading... total inserted %1$d -> total failed %2$d", countDone, countFailed));

		// A missing resource or unreadable stream logs and returns only the statements that ran
		// before the problem, 0 when nothing ran.
		return countDone;
	}

	/**
	 * Lists the FULL_COLUMNS_LIST columns, plus each prefixed column without its table prefix
	 */
	public String[] getSelectableColumns()
	{
		ArrayList<String> selectableColumnsList = new ArrayList<>();
		try
		{
			// Read from the runtime class like TABLE_NAME; any reflection failure is printed and
			// leaves the list with whatever was gathered so far.
			String[] fullColumnsList = (String[]) getClass().getField("FULL_COLUMNS_LIST").get(null);
			if (fullColumnsList != null)
			{
				for (String column : fullColumnsList)
				{
					selectableColumnsList.add(column);

					if (column.contains("."))
					{
						// Only the text after the first dot is added, so a.b.c adds b.c.
						selectableColumnsList.add(column.substring(column.indexOf(".") + 1));
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}


		return selectableColumnsList.toArray(new String[selectableColumnsList.size()]);
	}

	/**
	 * Runs for every upgrade regardless of the version pair; subclasses override it to keep data
	 * across versions.
	 */
	public String[] getMigrationSqlQueries(int oldVersion, int newVersion)
	{
		// DEFAULT BEHAVIOUR: drop current table and re-create it
		// WARNING: you will loose all your data!
		return new String[]{"DROP TABLE IF EXISTS \"" + getTableName() + "\";", getCreateTableSqlQuery()};
	}

	protected static String appendAdditionSqlConstraint(String whereConstraints, String newConstraints)
	{
		StringBuilder returnedContraint = new StringBuilder();
		// A clause made only of comments counts as empty here, so it is not wrapped or joined with
		// AND.
		String selectionTest = !TextUtils.isEmpty(whereConstraints) ? stripComments(whereConstraints) : null;
		if (!TextUtils.isEmpty(selectionTest))
		{

			// With a=1 and new b=2 the result is (a=1) AND b=2; with an empty or null clause it is
			// just b=2.
			returnedContraint.append("(").append(whereConstraints).append(") AND ");
		}
		else if (!TextUtils.isEmpty(whereConstraints))
		{
			returnedContraint.append(whereConstraints);
		}

		returnedContraint.append(newConstraints);

		return returnedContraint.toString();
	}

	private static String stripComments(String selection)
	{
		return SQL_COMMENTS.matcher(selection).replaceAll("").trim();
	}
}
