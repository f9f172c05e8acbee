/*
 * Serves the app's SQLite data through Android's ContentProvider API by routing each URI to a
 * contract object, chosen by the URI's first path segment, that runs the reads and writes. The
 * entity name is looked up in WabContentProviderInfo.TABLES, and the contract class is built by
 * reflection around a shared WabSQLiteHelper. That helper is created lazily and replaced by the
 * reset action. Each single write notifies the changed URI plus related entity URIs from a fixed
 * chain. Inside applyBatch a flag suppresses those per-operation notifications, and the merged set
 * is sent once after every operation succeeds in one transaction.
 */
package builders.are.we.keyplan.contentprovider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import builders.are.we.keyplan.BuildConfig;
import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplan.database.WabSQLiteHelper;
import builders.are.we.waf.database.contract.AbstractContract;
import builders.are.we.waf.libraries.utils.DebugUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WabContentProvider extends ContentProvider {

    /**
     * Built by a method call, so it is assigned during static initialization in declaration order.
     * It must stay above TABLES, because reading TABLES starts WabContentProviderInfo's
     * initialization, and that class's URIs read this base.
     */
    protected static final String CONTENT_URI_BASE = "content://" + WabApplication.getContentProviderAuthority() + "/";

	protected static final String BASE_PATH = "abstract";

	/**
	 * Codes returned by uriMatcher.match: a bare entity path, an entity path plus one segment
	 * taken as the id, and an action path. Unmatched URIs give NO_MATCH and fall to the default
	 * branches, which throw.
	 */
	public static final int REQUEST_BASE = 101;
	public static final int REQUEST_SINGLE_ID = 102;
	public static final int REQUEST_ACTION = 103;

	protected static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final String TAG = WabContentProvider.class.getSimpleName();

    private static final Map<String, String> TABLES = WabContentProviderInfo.TABLES;

	/**
	 * Created on first use by getTableHelper or applyBatch, since onCreate does not create it, and
	 * swapped for a new instance by the reset action.
	 */
	private WabSQLiteHelper mWabSQLiteHelper;

	protected static final String ACTION_RESET = "reset";
	public static final Uri CONTENT_URI_RESET = Uri.parse(CONTENT_URI_BASE + ACTION_RESET);

    /**
     * True only while applyBatch runs. Operations applied in a batch call back into insert, update
     * and delete, and this flag makes notifyChangeAndRelated skip their notifications so the batch
     * sends one merged set. It is cleared in a finally block so a failed batch does not silence
     * later writes.
     */
    private boolean mIsApplyingBatch = false;

	static {
        // Entity patterns are registered first, then the reset path. The single segment "reset" is
        // not an entity name, so it does not collide with the entity patterns.
        WabContentProviderInfo.addUris(uriMatcher);
		uriMatcher.addURI(WabApplication.getContentProviderAuthority(), ACTION_RESET, REQUEST_ACTION);
	}


    public AbstractContract getTableHelper(Uri uri) {
		if (null == mWabSQLiteHelper) {
			mWabSQLiteHelper = WabSQLiteHelper.getHelper(getContext());
		}

        try {
            String tableIdentifier = getEntityFromUri(uri);
            if(!TABLES.containsKey(tableIdentifier)){
                throw new IllegalArgumentException();
            }

            String tableHelperClassName = TABLES.get(tableIdentifier);
            return (AbstractContract) Class.forName(tableHelperClassName).getConstructor(
                    WabSQLiteHelper.class).newInstance(mWabSQLiteHelper);

        } catch (Exception e) {
            WabApplication.captureException(e);
            return null;
        }
	}

    /**
     * Returns the first path segment, which is the entity key, e.g. "RmEmployee" for
     * .../RmEmployee/7. A URI with no path segments throws.
     */
    private String getEntityFromUri(Uri uri) throws IllegalArgumentException {
        List<String> pathSegments = uri.getPathSegments();
        if(pathSegments.size() > 0){
            return pathSegments.get(0);
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor;
		// For single-id URIs the last path segment is passed through as the id string, unparsed.
		switch (uriMatcher.match(uri)) {
			case REQUEST_BASE:
				cursor = getTableHelper(uri).getAll(projection, selection, selectionArgs, sortOrder, false);
				break;
			case REQUEST_SINGLE_ID:
				cursor = getTableHelper(uri).getById(uri.getLastPathSegment(), projection, selection, selectionArgs, sortOrder);
				break;
			case REQUEST_ACTION:
				cursor = handleAction(uri.getLastPathSegment(), projection, selection, selectionArgs, sortOrder);
				break;
			default:
				throw new IllegalArgumentException(getClass() + ": Unknown URI: " + uri);
		}

		// The reset action returns no cursor, so the null check skips registration. Otherwise the
		// cursor watches this exact URI, which the write paths notify.
		if (null != cursor) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}

		return cursor;
	}

	/**
	 * Only the reset action does anything, and every action returns null. Reset closes the current
	 * helper before deleting the database file, then clears the helper's stored instance before
	 * fetching a new helper for later calls.
	 */
	public Cursor handleAction(String action, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;

		Log.d(TAG, String.format("Handling action %1$s", action));

		if (action.equals(ACTION_RESET)) {
			Log.d(TAG, "Resetting database");

			// close, delete and get database
			if (null != mWabSQLiteHelper) {
				mWabSQLiteHelper.close();
			}

			getContext().deleteDatabase(BuildConfig.DATABASE_NAME);

			WabSQLiteHelper.clearInstance();
			mWabSQLiteHelper = WabSQLiteHelper.getHelper(getContext());
		}
		return cursor;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// The framework default calls insert once per row, so each row sends its own
		// notifications.
		return super.bulkInsert(uri, values);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Only a bare entity URI accepts inserts; an id URI throws.
		switch (uriMatcher.match(uri)) {
			case REQUEST_BASE:
				break;
			default:
				throw new IllegalArgumentException(getClass() + ": Unknown URI: " + uri);
		}
		long id = getTableHelper(uri).insert(values);
        notifyChangeAndRelated(uri);
        // Example: an insert into .../TmTask that returns id 42 gives .../TmTask/42. An id of 0
        // gives null, although notifications were already sent.
        return (id != 0) ? Uri.withAppendedPath(uri, String.valueOf(id)) : null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count;
		switch (uriMatcher.match(uri)) {
			case REQUEST_BASE:
				count = getTableHelper(uri).deleteMultiple(selection, selectionArgs);
				break;
			case REQUEST_SINGLE_ID:
				String id = uri.getLastPathSegment();
				count = getTableHelper(uri).deleteById(id, selection, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException(getClass() + ": Unknown URI: " + uri);
		}
        // Notifies even when count is 0.
        notifyChangeAndRelated(uri);
        return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count;
		switch (uriMatcher.match(uri)) {
			case REQUEST_BASE:
				count = getTableHelper(uri).updateMultiple(values, selection, selectionArgs);
				break;
			case REQUEST_SINGLE_ID:
				String id = uri.getLastPathSegment();
				count = getTableHelper(uri).updateById(id, values, selection, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException(getClass() + ": Unknown URI: " + uri);
		}
        // Notifies even when count is 0.
        notifyChangeAndRelated(uri);
        return count;
	}

	/**
	 * Maps a table name back to an entity URI by reading each contract class's public static
	 * TABLE_NAME field. Classes that fail to load or lack the field are skipped silently. Returns
	 * null when nothing matches. If two contracts shared a table name, which one wins would depend
	 * on HashMap iteration order.
	 */
	public static Uri getContentUriByTableName(String pTableName) {
		Uri contentUri = null;

        for (String entityName : TABLES.keySet()) {
            String tableHelperClassName = TABLES.get(entityName);
            try {
                String tableName = Class.forName(tableHelperClassName).getField("TABLE_NAME").get(null).toString();
                if(tableName.equals(pTableName)){
                    contentUri = Uri.parse(CONTENT_URI_BASE+entityName);
                        break;
                }
            } catch (Exception ignored) {}
		}

		return contentUri;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		if (null == mWabSQLiteHelper) {
			mWabSQLiteHelper = WabSQLiteHelper.getHelper(getContext());
		}

		// All operations run in one transaction on the writable database. The results array is
		// passed to each apply call so later operations can use earlier results as back
		// references.
		SQLiteDatabase db = mWabSQLiteHelper.getWritableDatabase();

        mIsApplyingBatch = true;

		db.beginTransaction();

        try {
			int NUMBER_OF_OPERATIONS = operations.size();

            long startTimer = DebugUtils.startTimer();
			ContentProviderResult[] results = new ContentProviderResult[NUMBER_OF_OPERATIONS];

			//for notification
            LinkedHashSet<Uri> notifyList = new LinkedHashSet<>();

			for (int i = 0; i < NUMBER_OF_OPERATIONS; i++) {

				// Read operations add nothing to the set; only write operations have their URIs
				// collected.
				if(operations.get(i).isWriteOperation()){
					//Determine which Uris to be notified
					collectUrisToNotify(notifyList, operations.get(i).getUri());
				}

				results[i] = operations.get(i).apply(this, results, i);
			}

            DebugUtils.logDuration(TAG, String.format("%1$d operations applied", NUMBER_OF_OPERATIONS), startTimer);
			// Reached only if every operation applied without throwing. Otherwise endTransaction
			// in the finally block ends the transaction unsuccessfully, rolling it back, and
			// nothing is notified.
			db.setTransactionSuccessful();
            notifyChange(notifyList);

            return results;

        } catch (OperationApplicationException ex) {
            WabApplication.captureException(ex);
            throw ex;
        } finally {
            db.endTransaction();
            mIsApplyingBatch = false;
        }
    }

    /**
     * Sends one notifyChange per URI, with no observer excluded, in the set's insertion order.
     * Does nothing when the provider has no context.
     */
    private void notifyChange(Set<Uri> pUriList) {
        if(null != getContext()){
            long startTimer = DebugUtils.startTimer();
			for (Uri uri : pUriList) {
				getContext().getContentResolver().notifyChange(uri, null);
				Log.d(TAG, String.format("notifyChange URI %1$s", uri));
            }
            DebugUtils.logDuration(TAG, String.format("%1$d notifyChanges finished", pUriList.size()), startTimer);
        }
    }

    /**
     * Adds the written URI, PmObject's base URI on every call, and the related entity URIs from
     * the switch; the set drops duplicates. Example: a write to .../RmEmployee/7 yields
     * {.../RmEmployee/7, PmObject, TmTask, RmEmployeeDepartment}. Entities with no case
     * (PmLocation, Setting, TmTaskTaskType, TmTaskType, User) get only their own URI and PmObject.
     * The case labels are literal entity names and must match the keys in WabContentProviderInfo.
     */
    private void collectUrisToNotify(Set<Uri> pUriList, Uri pUri){
        String entity = getEntityFromUri(pUri);

        pUriList.add(pUri);

		/*
        Uri Notification chain
		*
		* PmObject (all changes)		(notifies TmTask for tasks having specific PmObject)
		* 	TmTask (possible subject change)	(notifies RmDepartment for tasks having specific RmDepartment)
		*
		* RmEmployee (all changes)		(notifies TmTask for tasks having specific RmEmployee)
		*
		* RmDepartment (all changes)	(notifies TmTask for tasks having specific RmDepartment)
		*
		* RmEmployeeDepartment (possible cross-relation change)
		*
		* */

        pUriList.add(WabContentProviderInfo.CONTENT_URI_PM_OBJECT);

		switch (entity) {
			case "RmEmployeeDepartment":
				pUriList.add(WabContentProviderInfo.CONTENT_URI_RM_EMPLOYEE);
				pUriList.add(WabContentProviderInfo.CONTENT_URI_RM_DEPARTMENT);
                pUriList.add(WabContentProviderInfo.CONTENT_URI_USER);
				break;
			case "TmTask":
				pUriList.add(WabContentProviderInfo.CONTENT_URI_RM_DEPARTMENT);
				break;
			case "RmDepartment":
				pUriList.add(WabContentProviderInfo.CONTENT_URI_TM_TASK);
                pUriList.add(WabContentProviderInfo.CONTENT_URI_RM_EMPLOYEE_DEPARTMENT);
				break;
			case "RmEmployee":
				pUriList.add(WabContentProviderInfo.CONTENT_URI_TM_TASK);
                pUriList.add(WabContentProviderInfo.CONTENT_URI_RM_EMPLOYEE_DEPARTMENT);
			    break;
			case "PmObject":
				pUriList.add(WabContentProviderInfo.CONTENT_URI_TM_TASK);
				break;
			case "PmGroup":
				pUriList.add(WabContentProviderInfo.CONTENT_URI_TM_TASK);
                pUriList.add(WabContentProviderInfo.CONTENT_URI_PM_OBJECT);
				break;
			case "TmTaskTimeRegistration":
				pUriList.add(WabContentProviderInfo.CONTENT_URI_TM_TASK);
				break;
			case "TmPhoto":
				pUriList.add(WabContentProviderInfo.CONTENT_URI_TM_TASK);
				break;
		}
    }

    /**
     * Single-write path. During a batch it does nothing, leaving notification to applyBatch.
     */
    private void notifyChangeAndRelated(Uri pUri){
        // Notify if not applying batch
        if(!mIsApplyingBatch && null != getContext()){
            LinkedHashSet<Uri> notifyList = new LinkedHashSet<>();

            collectUrisToNotify(notifyList, pUri);

            notifyChange(notifyList);
        }
    }
}
