/*
 * Opens the app's SQLite database through a cursor factory that logs every query and, for queries
 * run on the main thread, warns with the application stack frames that led to them. Table creation
 * and upgrades are handed to one contract per table name, built lazily by the subclass through
 * createNewTableContract and cached. onCreate and onUpgrade walk those contracts in the order of
 * the table name list.
 */
package builders.are.we.waf.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;
import android.os.Looper;
import android.util.Log;

import builders.are.we.waf.AbstractWabApplication;
import builders.are.we.waf.database.contract.AbstractContract;

import java.util.ArrayList;

public abstract class AbstractSQLiteHelper extends SQLiteOpenHelper {

	public static final String TAG = AbstractSQLiteHelper.class.getSimpleName();

	private Context context;
	/**
	 * Kept as given and read only when getTables first builds the contract list, so later changes
	 * to this list have no effect after that.
	 */
	private ArrayList<String> tableNames;
	/**
	 * Null until getTables first runs; after that it holds the cached contracts.
	 */
	private ArrayList<AbstractContract> tables;

	/**
	 * @param applicationPackageName The package whose frames are reported for queries run on the
	 *                               main thread
	 * @param name The name of the database file
	 * @param version The database version
	 * @param tableNames The table names, each passed to {@link #createNewTableContract(String)}
	 * @param context A context
	 */
	public AbstractSQLiteHelper(String applicationPackageName, String name, int version, ArrayList<String> tableNames, Context context)
	{
		super(context, name, new SQLiteDatabase.CursorFactory()
		{
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query)
			{
				Log.d(TAG, String.format("Query[%1$s]: %2$s", Thread.currentThread().getName(), query));

				// Comparing the loopers tells whether this query runs on the main thread;
				// background queries are only logged at debug level.
				Boolean isMain = Looper.myLooper() == Looper.getMainLooper();
				if (isMain)
				{
					ArrayList<StackTraceElement> appElements = new ArrayList<>();
					boolean setupMe = false;
					boolean found = false;
					StackTraceElement[] stackTrace = new Throwable().getStackTrace();
					// Frames are scanned from the innermost outward. For frames [android.X,
					// app.contentprovider.P, app.ui.A, app.ui.B, android.Y], P is skipped, A and B
					// are kept, and the scan stops at android.Y because a run was already found. A
					// setupMe frame is only seen if it comes before that stop.
					for (StackTraceElement frame : stackTrace)
					{
						// Queries coming from the setup entry point are not reported
						if (frame.getMethodName().contains("setupMe"))
						{
							setupMe = true;
							break;
						}
						// Exclude content provider methods from the trace, keep only the first
						// run of application frames
						if (!frame.getClassName().contains(applicationPackageName + ".contentprovider")
								&& frame.getClassName().contains(applicationPackageName))
						{
							appElements.add(frame);
							found = true;
						}
						else if (found)
						{
							break;
						}
					}

					StringBuilder traces = new StringBuilder();
					// A query reached from setupMe is never reported, even if application frames
					// were already collected.
					if (setupMe)
					{
						appElements.clear();
					}
					else if (appElements.size() > 0)
					{
						for (StackTraceElement frame : appElements)
						{
							traces.append("\t-> ").append(frame.toString()).append("\n");
						}
					}

					if (traces.length() > 0)
					{
						Log.w(TAG, String.format("Query on main thread: %2$s\n%3$s", Thread.currentThread().getName(), query, traces.toString()));
						AbstractWabApplication.logToast(String.format("Query on main: %2$s", Thread.currentThread().getName(), traces.toString()));
					}
				}

				// The factory only adds logging; the cursor itself is the standard one.
				return new SQLiteCursor(masterQuery, editTable, query);
			}
		}, version);
		this.context = context;
		this.tableNames = tableNames;
	}

	public Context getContext()
	{
		return context;
	}

	protected abstract AbstractContract createNewTableContract(String tableName);

	/**
	 * A table whose contract creation throws is silently left out, so the list can be shorter than
	 * the table names.
	 */
	protected ArrayList<AbstractContract> getTables()
	{
		if (tables == null)
		{
			tables = new ArrayList<AbstractContract>();
			for (String tableName : tableNames)
			{
				try
				{
					tables.add(createNewTableContract(tableName));
				}
				catch (Exception e)
				{
					continue;
				}
			}
		}

		return tables;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		Log.d(TAG, "OnCreate");
		// The order of the table name list decides the order in which tables are created.
		for (AbstractContract contract : getTables())
		{
			contract.onCreate(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.d(TAG, "onUpgrade");
		for (AbstractContract contract : getTables())
		{
			contract.onUpgrade(db, oldVersion, newVersion);
		}
	}
}
