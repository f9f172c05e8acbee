/*
 * Runs one two-way data synchronization with the server for each start request, as a foreground
 * service on the IntentService worker thread. Each run checks that the server is reachable. It
 * then pushes locally flagged new, modified and deleted rows, uploads new photo files, and pulls
 * the server's changes since the stored sync version. This order matters because the push step
 * rewrites local task IDs to server IDs, and the photo upload reads those IDs. Each step that
 * writes locally collects its writes as ContentProviderOperation lists and applies them in one
 * batch through the content provider. A failure surfaces as SynchronizationFailedException and
 * stops the remaining steps, and the nested Broadcast helper announces progress and outcome to the
 * rest of the app.
 */
package builders.are.we.keyplan.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import builders.are.we.keyplan.Constants;
import builders.are.we.keyplan.Preferences;
import builders.are.we.keyplan.R;
import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.database.contract.TmPhotoContract;
import builders.are.we.keyplan.database.contract.TmTaskContract;
import builders.are.we.keyplan.database.contract.TmTaskTaskTypeContract;
import builders.are.we.keyplan.database.contract.TmTaskTimeRegistrationContract;
import builders.are.we.keyplan.model.Setting;
import builders.are.we.keyplan.model.SynchronizationDataRequest;
import builders.are.we.keyplan.model.SynchronizationDataResponse;
import builders.are.we.keyplan.model.SynchronizationEntityCollection;
import builders.are.we.keyplan.model.SynchronizationEntityCollectionDelete;
import builders.are.we.keyplan.model.SynchronizationEntityCollectionInsertResult;
import builders.are.we.keyplan.model.TmPhoto;
import builders.are.we.keyplan.model.TmTask;
import builders.are.we.keyplan.model.TmTaskTaskType;
import builders.are.we.keyplan.model.TmTaskTimeRegistration;
import builders.are.we.keyplanbase.ConstantsBase;
import builders.are.we.keyplanbase.api.Api;
import builders.are.we.keyplanbase.model.AbstractModel;
import builders.are.we.waf.database.query.WhereConstraints;
import builders.are.we.waf.libraries.utils.DateTimeUtils;
import builders.are.we.waf.libraries.utils.DebugUtils;
import builders.are.we.waf.libraries.volley.JSendResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * IntentService queues start intents and handles them one at a time on a single worker thread, so
 * two runs of this service never overlap. Callers start it through start(), and it stays in the
 * foreground while it is alive.
 */
public class SynchronizationService extends IntentService {

    private static final String TAG = SynchronizationService.class.getSimpleName();
    /**
     * Milliseconds. onHandleIntent passes it to the Api singleton only after the reachability
     * check has returned, just before the three synchronization steps.
     */
    private static final int REQUEST_TIMEOUT = 600000; //10 minutes

    /**
     * IntentService uses this name for its worker thread, which is the thread name that
     * onHandleIntent logs.
     */
    public SynchronizationService() {
        super("SynchronizationService");
    }

    /**
     * From Android O on, a service started from the background must use startForegroundService and
     * must then call startForeground within a short time, which onCreate does. Older versions use
     * a plain startService.
     */
    public static void start(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, SynchronizationService.class));
        }
        else {
            context.startService(new Intent(context, SynchronizationService.class));
        }
    }

    @Override
    public void onCreate() {
        // Runs once per service instance, before any intent is handled, so the ongoing, non
        // auto-cancelling notification is in place before synchronization starts.
        super.onCreate();
        Log.d(TAG, "SynchronizationService created");

        String title = getString(R.string.app_name);
        String message = getString(R.string.notification_syncing);
        Notification notification = ((WabApplication) getApplication()).geSilentNotificationBuilder()
                .setAutoCancel(false)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.ic_notification_sync)
                .setColor(ContextCompat.getColor(SynchronizationService.this, R.color.colorAccent))
                .setContentTitle(title)
                .setContentText(message)
                .build();
        // Promotes the service to the foreground, which meets the startForegroundService contract
        // from start() and makes the process less likely to be killed during a long run.
        startForeground(ConstantsBase.NOTIFICATIONS.SYNCHRONIZATION_IN_PROGRESS, notification);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is skipped entirely, so no started or finished broadcast is sent for it.
        if (intent != null) {
            Log.d(TAG, String.format("Starting synchronization[%1$s]...", Thread.currentThread().getName()));
            // The start time in milliseconds also serves as an ID that pairs this run's started
            // and finished broadcasts for listeners.
            long synchronizationId = System.currentTimeMillis();
            // Stays false unless all three steps return normally, so an unreachable server or any
            // thrown exception is reported as a failed run.
            boolean success = false;
            Broadcast.synchronizationStarted(SynchronizationService.this, synchronizationId);
            ((WabApplication) getApplication()).loadApiTokenAndCompanyNameWhenNotSet();
            try {
                // Blocking reachability check on this worker thread. When it fails, none of the
                // three steps run and the run ends as failed without an exception.
                if (Api.getInstance().isServerReachableSynchronous()) {
                    ((WabApplication) getApplication()).hideOfflineNotification();
                    Api.getInstance().setTimeout(REQUEST_TIMEOUT);
                    long timer = DebugUtils.startTimer();
                    // Local changes go first so that new tasks get their server IDs. The photo
                    // upload comes next: its query only picks photos with a positive task ID and
                    // uploads against that ID. Server changes are pulled last.
                    synchronizationToServer();
                    DebugUtils.logDuration(TAG, "synchronizationToServer", timer);
                    timer = DebugUtils.startTimer();
                    uploadFilesToServer();
                    DebugUtils.logDuration(TAG, "uploadFilesToServer", timer);
                    timer = DebugUtils.startTimer();
                    synchronizationFromServer();
                    DebugUtils.logDuration(TAG, "synchronizationFromServer", timer);
                    success = true;
                }
                else {
                    ((WabApplication) getApplication()).showOfflineNotification();
                    Broadcast.serverUnreachable(SynchronizationService.this);
                    Log.d(TAG, "server unreachable");
                }
            }
            catch (SynchronizationFailedException e) {
                // Unauthorized server responses are broadcast so the app can react, and other
                // server responses go to exception capture. Without a response, the wrapped cause
                // is reported, or the exception itself if it has no cause. Exceptions of other
                // types are not caught here, but the finally block still announces the finish.
                JSendResponse jSendResponse = e.getJSendResponse();
                if (jSendResponse != null) {
                    if (jSendResponse.isUnAuthorized()) {
                        Broadcast.userUnauthorized(SynchronizationService.this);
                    }
                    else {
                        WabApplication.captureException(jSendResponse);
                    }
                }
                else if (e.getCause() != null) {
                    WabApplication.captureException(e.getCause());
                }
                else {
                    WabApplication.captureException(e);
                }
            }
            finally {
                // Runs on every path, including the unreachable case and uncaught exceptions, so
                // listeners always get a finished broadcast carrying the same ID as the started
                // one.
                Broadcast.synchronizationFinished(SynchronizationService.this, synchronizationId, success);
                Log.d(TAG, String.format("synchronization finished - %1$s", success ? "success" : "failed"));
            }
        }
    }

    /**
     * Uploads, one file at a time, each photo row flagged is_new whose task ID is positive. Each
     * file is read fully into memory and sent with its task ID. The first failure of any kind ends
     * the loop, so later photos wait for the next run, and the error is passed up as a
     * SynchronizationFailedException.
     */
    protected void uploadFilesToServer() throws SynchronizationFailedException {
        Log.d(TAG, String.format("uploadFilesToServer: %1$s", DebugUtils.getMemoryUsage(SynchronizationService.this)));

        WhereConstraints whereConstraints = new WhereConstraints();
        whereConstraints.add("is_new", 1);
        // This condition is raw SQL qualified with the table name, while is_new is added as a
        // column and value pair. Photos whose task ID is not yet positive are skipped here and can
        // be picked up in a later run.
        whereConstraints.add("TmPhoto.tm_task_id > 0");
        ArrayList<TmPhoto> newPhotos = TmPhoto.createMany(
                getApplicationContext().getContentResolver().query(WabContentProviderInfo.CONTENT_URI_TM_PHOTO, null, whereConstraints.build(), null, null));
        for (TmPhoto photo : newPhotos) {
            try {
                // Three preconditions are checked before uploading, each with its own error
                // message: the photo must point at a local file, that file must exist, and the
                // resolver must return a stream for it.
                if (photo.isLocal()) {
                    File file = new File(photo.getUrl());
                    if (file.exists()) {
                        FileInputStream fis = (FileInputStream) getContentResolver().openInputStream(Uri.fromFile(file));
                        if (fis != null) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Copies the file in 16384-byte chunks until read returns -1. For
                            // example, a 40000-byte file is typically read as 16384, 16384 and
                            // 7232 bytes, followed by -1.
                            byte buf[] = new byte[16384];
                            int actual = fis.read(buf, 0, buf.length);
                            while (actual != -1) {
                                baos.write(buf, 0, actual);
                                actual = fis.read(buf, 0, buf.length);
                            }
                            fis.close();
                            baos.flush();
                            byte[] fileContent = baos.toByteArray();
                            Log.d(TAG, String.format("uploadFilesToServer: file \"%1$s\" size: %2$d", file.getName(), fileContent.length));
                            // One blocking request per photo, keyed by the photo's task ID. By
                            // this point that is the server ID if synchronizationToServer remapped
                            // it in this run.
                            JSendResponse jSendResponse = Api.getInstance().uploadPhotoForTask(photo.getTmTaskId(), fileContent);
                            if (!jSendResponse.isSuccess()) {
                                // The catch below passes this on as it is, so the caller still
                                // sees the response (an unauthorized one among them).
                                throw new SynchronizationFailedException(jSendResponse);
                            }
                        }
                        else {
                            throw new Exception(String.format("TmPhoto[%1$d] is marked new but local file cannot be read [%2$s]", photo.getTmPhotoId(), photo.getUrl()));
                        }
                    }
                    else {
                        throw new Exception(String.format("TmPhoto[%1$d] is marked new but local file [%2$s] does not exists anymore", photo.getTmPhotoId(), photo.getUrl()));
                    }
                }
                else {
                    throw new Exception(String.format("TmPhoto[%1$d] is marked new but does not have local file set [%2$s]", photo.getTmPhotoId(), photo.getUrl()));
                }
            }
            catch (Exception e) {
                Log.d(TAG, String.format("uploadFilesToServer: %1$s - finished - failed", DebugUtils.getMemoryUsage(SynchronizationService.this)));
                // Wrapping puts the original error into getCause(), which onHandleIntent reports.
                // Rethrowing ends the loop, so the remaining photos are not tried in this run.
                throw e instanceof SynchronizationFailedException ? (SynchronizationFailedException) e : new SynchronizationFailedException(e);
            }
            finally {
                // Runs for each photo the loop reaches, both after a successful upload and after
                // the failure that ends the loop.
                photo.cleanupPhoto();
            }
        }
        Log.d(TAG, String.format("uploadFilesToServer: %1$s - finished - success", DebugUtils.getMemoryUsage(SynchronizationService.this)));
    }

    /**
     * Gathers the locally flagged changes of time registrations, tasks, task task types and photos
     * into one request, sends it only if something changed, and on success writes the server's
     * answer back in one batch. "New" means is_new=1, "modified" means not new, is_modified=1 and
     * not deleted, and "deleted" means is_deleted=1. New and modified rows are sent as full models
     * and deleted ones only by primary key.
     */
    protected void synchronizationToServer() throws SynchronizationFailedException {
        Log.d(TAG, String.format("synchronizationToServer: %1$s", DebugUtils.getMemoryUsage(SynchronizationService.this)));

        // Set by any non-empty list below. When it stays false, no request is made and the method
        // logs success.
        boolean hasChanges = false;
        SynchronizationDataRequest synchronizationDataRequest = new SynchronizationDataRequest();

        SynchronizationEntityCollection inserts = new SynchronizationEntityCollection();
        synchronizationDataRequest.setInsert(inserts);

        SynchronizationEntityCollection updates = new SynchronizationEntityCollection();
        synchronizationDataRequest.setUpdate(updates);

        SynchronizationEntityCollectionDelete deletes = new SynchronizationEntityCollectionDelete();
        synchronizationDataRequest.setDelete(deletes);

        //Time registrations
        ArrayList<TmTaskTimeRegistration> newTaskTimeRegistrations = TmTaskTimeRegistration.createMany(
                getContentResolver().query(
                        WabContentProviderInfo.CONTENT_URI_TM_TASK_TIME_REGISTRATION,
                        null,
                        String.format("%1$s.%2$s=1", TmTaskTimeRegistrationContract.TABLE_NAME, TmTaskTimeRegistrationContract.COLUMNS.IS_NEW),
                        null,
                        null));
        // Excluding new rows means a row created and then edited offline is sent once, as an
        // insert. Excluding deleted rows means a deleted row is sent only as a delete.
        ArrayList<TmTaskTimeRegistration> modifiedTaskTimeRegistrations = TmTaskTimeRegistration.createMany(
                getContentResolver().query(
                        WabContentProviderInfo.CONTENT_URI_TM_TASK_TIME_REGISTRATION,
                        null,
                        String.format("%1$s.%2$s=0 AND %1$s.%3$s=1 AND %1$s.%4$s=0",
                                TmTaskTimeRegistrationContract.TABLE_NAME,
                                TmTaskTimeRegistrationContract.COLUMNS.IS_NEW,
                                TmTaskTimeRegistrationContract.COLUMNS.IS_MODIFIED,
                                TmTaskTimeRegistrationContract.COLUMNS.IS_DELETED),
                        null,
                        null));
        ArrayList<TmTaskTimeRegistration> deletedTaskTimeRegistrations = TmTaskTimeRegistration.createMany(
                getContentResolver().query(
                        WabContentProviderInfo.CONTENT_URI_TM_TASK_TIME_REGISTRATION,
                        null,
                        String.format("%1$s.%2$s=1", TmTaskTimeRegistrationContract.TABLE_NAME, TmTaskTimeRegistrationContract.COLUMNS.IS_DELETED),
                        null,
                        null));

        //Tasks
        ArrayList<TmTask> newTasks = TmTask.createMany(
                getContentResolver().query(
                        WabContentProviderInfo.CONTENT_URI_TM_TASK,
                        null,
                        String.format("%1$s.%2$s=1", TmTaskContract.TABLE_NAME, TmTaskContract.COLUMNS.IS_NEW),
                        null,
                        null));
        ArrayList<TmTask> modifiedTasks = TmTask.createMany(
                getContentResolver().query(
                        WabContentProviderInfo.CONTENT_URI_TM_TASK,
                        null,
                        String.format("%1$s.%2$s=0 AND %1$s.%3$s=1 AND %1$s.%4$s=0",
                                TmTaskContract.TABLE_NAME,
                                TmTaskContract.COLUMNS.IS_NEW,
                                TmTaskContract.COLUMNS.IS_MODIFIED,
                                TmTaskContract.COLUMNS.IS_DELETED),
                        null,
                        null));
        ArrayList<TmTask> deletedTasks = TmTask.createMany(
                getContentResolver().query(
                        WabContentProviderInfo.CONTENT_URI_TM_TASK,
                        null,
                        String.format("%1$s.%2$s=1", TmTaskContract.TABLE_NAME, TmTaskContract.COLUMNS.IS_DELETED),
                        null,
                        null));

        //Task task types
        ArrayList<TmTaskTaskType> newTaskTaskTypes = TmTaskTaskType.createMany(
                getContentResolver().query(
                        WabContentProviderInfo.CONTENT_URI_TM_TASK_TASK_TYPE,
                        null,
                        String.format("%1$s.%2$s=1", TmTaskTaskTypeContract.TABLE_NAME, TmTaskTaskTypeContract.COLUMNS.IS_NEW),
                        null,
                        null));
        ArrayList<TmTaskTaskType> modifiedTaskTaskTypes = TmTaskTaskType.createMany(
                getContentResolver().query(
                        WabContentProviderInfo.CONTENT_URI_TM_TASK_TASK_TYPE,
                        null,
                        String.format("%1$s.%2$s=0 AND %1$s.%3$s=1 AND %1$s.%4$s=0",
                                TmTaskTaskTypeContract.TABLE_NAME,
                                TmTaskTaskTypeContract.COLUMNS.IS_NEW,
                                TmTaskTaskTypeContract.COLUMNS.IS_MODIFIED,
                                TmTaskTaskTypeContract.COLUMNS.IS_DELETED),
                        null,
                        null));
        ArrayList<TmTaskTaskType> deletedTaskTaskTypes = TmTaskTaskType.createMany(
                getContentResolver().query(
                        WabContentProviderInfo.CONTENT_URI_TM_TASK_TASK_TYPE,
                        null,
                        String.format("%1$s.%2$s=1", TmTaskTaskTypeContract.TABLE_NAME, TmTaskTaskTypeContract.COLUMNS.IS_DELETED),
                        null,
                        null));

        //Photos
        ArrayList<TmPhoto> deletedPhotos = TmPhoto.createMany(
                getContentResolver().query(
                        WabContentProviderInfo.CONTENT_URI_TM_PHOTO,
                        null,
                        String.format("%1$s.%2$s=1", TmPhotoContract.TABLE_NAME, TmPhotoContract.COLUMNS.IS_DELETED),
                        null,
                        null));

        // Each setter runs only for a non-empty list, so an entity type with nothing to send is
        // left unset in its collection.
        if (newTaskTimeRegistrations.size() > 0) {
            inserts.setTmTaskTimeRegistrations(newTaskTimeRegistrations);
            hasChanges = true;
        }

        if (modifiedTaskTimeRegistrations.size() > 0) {
            updates.setTmTaskTimeRegistrations(modifiedTaskTimeRegistrations);
            hasChanges = true;
        }

        if (deletedTaskTimeRegistrations.size() > 0) {
            // Deletes carry only primary keys, collected by getIdsByModels in list order.
            deletes.setTmTaskTimeRegistrations(getIdsByModels(deletedTaskTimeRegistrations));
            hasChanges = true;
        }

        if (newTasks.size() > 0) {
            inserts.setTmTasks(newTasks);
            hasChanges = true;
        }

        if (modifiedTasks.size() > 0) {
            updates.setTmTasks(modifiedTasks);
            hasChanges = true;
        }

        if (deletedTasks.size() > 0) {
            deletes.setTmTasks(getIdsByModels(deletedTasks));
            hasChanges = true;
        }

        // Photos are sent here only as deletes. New photo files go through uploadFilesToServer,
        // which runs after this method.
        if (deletedPhotos.size() > 0) {
            deletes.setTmPhotos(getIdsByModels(deletedPhotos));
            hasChanges = true;
        }

        if (newTaskTaskTypes.size() > 0) {
            inserts.setTmTaskTaskTypes(newTaskTaskTypes);
            hasChanges = true;
        }

        if (modifiedTaskTaskTypes.size() > 0) {
            updates.setTmTaskTaskTypes(modifiedTaskTaskTypes);
            hasChanges = true;
        }

        if (deletedTaskTaskTypes.size() > 0) {
            deletes.setTmTaskTaskTypes(getIdsByModels(deletedTaskTaskTypes));
            hasChanges = true;
        }

        if (hasChanges) {
            // One blocking request covers all entity types. Only the success of the whole response
            // is checked, not the outcome for each entity.
            JSendResponse jSendResponse = Api.getInstance().synchronization(synchronizationDataRequest);
            if (jSendResponse.isSuccess()) {
                // The insert result maps local IDs to server IDs for each entity type. It may be
                // null, in which case no ID remapping is queued, but flag clearing and local
                // deletes below still are.
                SynchronizationEntityCollectionInsertResult insertResult =
                        jSendResponse.getData(SynchronizationEntityCollectionInsertResult.class);
                HashMap<Integer, Integer> newTasksFromResponse = null;
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                if (insertResult != null) {
                    handleNewInsertsResponseFromServer(insertResult.getTaskTimeRegistrations(), operations, "tm_task_time_registration_id", WabContentProviderInfo.CONTENT_URI_TM_TASK_TIME_REGISTRATION);
                    newTasksFromResponse = insertResult.getTasks();
                    // The task map is kept so it can be broadcast after the batch has been
                    // applied.
                    handleNewInsertsResponseFromServer(newTasksFromResponse, operations, "tm_task_id", WabContentProviderInfo.CONTENT_URI_TM_TASK);
                    handleNewInsertsResponseFromServer(insertResult.getTaskTaskTypes(), operations, "tm_task_task_type_id", WabContentProviderInfo.CONTENT_URI_TM_TASK_TASK_TYPE);

                    // These run after the task rows' own updates in the same list. They rewrite
                    // the task foreign key in time registrations, photos and task task types from
                    // the local task ID to the server one. For example, task 7 answered as 1234
                    // turns every photo row with tm_task_id 7 into 1234.
                    handleNewInsertsForRelatedEntityResponseFromServer(insertResult.getTasks(), operations, "TmTaskTimeRegistration", "tm_task_id", WabContentProviderInfo.CONTENT_URI_TM_TASK_TIME_REGISTRATION);
                    handleNewInsertsForRelatedEntityResponseFromServer(insertResult.getTasks(), operations, "TmPhoto", "tm_task_id", WabContentProviderInfo.CONTENT_URI_TM_PHOTO);
                    handleNewInsertsForRelatedEntityResponseFromServer(insertResult.getTasks(), operations, "TmTaskTaskType", "tm_task_id", WabContentProviderInfo.CONTENT_URI_TM_TASK_TASK_TYPE);
                }
                // Clears is_modified on the rows sent as updates, so the modified queries do not
                // pick them up again in the next run.
                handleUpdatesResponseFromServer(modifiedTaskTimeRegistrations, operations);
                handleUpdatesResponseFromServer(modifiedTasks, operations);
                handleUpdatesResponseFromServer(modifiedTaskTaskTypes, operations);

                // Removes the local rows that were sent as deletes, since the server has accepted
                // the request carrying their keys.
                handleDeletesResponseFromServer(deletedTaskTimeRegistrations, operations);
                handleDeletesResponseFromServer(deletedTasks, operations);
                handleDeletesResponseFromServer(deletedPhotos, operations);
                handleDeletesResponseFromServer(deletedTaskTaskTypes, operations);

                try {
                    // The batch is applied only after the whole response has been turned into
                    // operations, so a failed request changes nothing locally.
                    getContentResolver().applyBatch(WabApplication.getContentProviderAuthority(), operations);

                    // Listeners hear about new tasks only after the local rows have been rewritten
                    // to server IDs. The extra carries the local-to-server ID map.
                    if (newTasksFromResponse != null && newTasksFromResponse.size() > 0) {
                        Broadcast.taskAddedToServer(SynchronizationService.this, newTasksFromResponse);
                    }
                }
                catch (Exception e) {
                    Log.d(TAG, String.format("synchronizationToServer: %1$s - finished - failed", DebugUtils.getMemoryUsage(SynchronizationService.this)));
                    // A failing batch is wrapped so onHandleIntent reports its cause. The
                    // remaining steps of the run are skipped.
                    throw new SynchronizationFailedException(e);
                }
            }
            else {
                Log.d(TAG, String.format("synchronizationToServer: %1$s - finished - failed", DebugUtils.getMemoryUsage(SynchronizationService.this)));
                // Carries the response itself, so onHandleIntent can tell an unauthorized reply
                // from other failures.
                throw new SynchronizationFailedException(jSendResponse);
            }
        }
        Log.d(TAG, String.format("synchronizationToServer: %1$s - finished - success", DebugUtils.getMemoryUsage(SynchronizationService.this)));
    }

    /**
     * Collects each model's primary key in list order. Used to build the delete lists of the
     * request.
     */
    private <T extends AbstractModel> ArrayList<Integer> getIdsByModels(ArrayList<T> models) {
        ArrayList<Integer> deletedItems = new ArrayList<>();
        for (T model : models) {
            deletedItems.add(model.getPrimaryKeyValue());
        }
        return deletedItems;
    }

    /**
     * Queues a delete of each model's own row by its URI, for models that have a primary key.
     * Models without one are skipped.
     */
    private <T extends AbstractModel> void handleDeletesResponseFromServer(ArrayList<T> models, ArrayList<ContentProviderOperation> operations) {
        for (T model : models) {
            if (model.getPrimaryKeyValue() != null) {
                operations.add(
                        ContentProviderOperation.newDelete(model.getUri())
                                .build());
            }
        }
    }

    /**
     * Queues an update that sets only is_modified to 0 on the row of each model that has a primary
     * key. Other columns and the is_new and is_deleted flags are left alone.
     */
    private <T extends AbstractModel> void handleUpdatesResponseFromServer(ArrayList<T> models, ArrayList<ContentProviderOperation> operations) {
        for (T model : models) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("is_modified", 0);
            if (model.getPrimaryKeyValue() != null) {
                operations.add(
                        ContentProviderOperation.newUpdate(model.getUri())
                                .withValues(contentValues)
                                .build());
            }
        }
    }

    /**
     * For each local-to-server pair, queues an update of every row under relatedContentUri whose
     * columnName still holds the local ID, setting it to the server ID. The selection qualifies
     * the column with tableName, and the local ID is passed as a string argument. A null or empty
     * map queues nothing.
     */
    private void handleNewInsertsForRelatedEntityResponseFromServer(HashMap<Integer, Integer> responseItems, ArrayList<ContentProviderOperation> operations, String tableName, String columnName, Uri relatedContentUri) {
        if (responseItems != null) {
            for (Map.Entry<Integer, Integer> newItem : responseItems.entrySet()) {
                Integer localId = newItem.getKey();
                Integer serverId = newItem.getValue();
                ContentValues contentValues = new ContentValues();
                contentValues.put(columnName, serverId);
                operations.add(
                        ContentProviderOperation.newUpdate(relatedContentUri)
                                .withSelection(String.format("%1$s.%2$s = ?", tableName, columnName), new String[]{String.valueOf(localId)})
                                .withValues(contentValues)
                                .build());
            }
        }
    }

    /**
     * For each local-to-server pair, queues an update of the row at contentUri with the local ID
     * appended. It sets both _id and the named ID column to the server ID and clears is_new and
     * is_modified. For example, local 7 answered as 1234 updates the row at .../7 so it becomes
     * _id 1234 with both flags at 0. A null map queues nothing.
     */
    private void handleNewInsertsResponseFromServer(HashMap<Integer, Integer> responseItems, ArrayList<ContentProviderOperation> operations, String columnName, Uri contentUri) {
        if (responseItems != null) {
            for (Map.Entry<Integer, Integer> newItem : responseItems.entrySet()) {
                Integer localId = newItem.getKey();
                Integer serverId = newItem.getValue();
                ContentValues contentValues = new ContentValues();
                contentValues.put("_id", serverId);
                contentValues.put(columnName, serverId);
                contentValues.put("is_modified", 0);
                contentValues.put("is_new", 0);
                operations.add(
                        ContentProviderOperation.newUpdate(ContentUris.withAppendedId(contentUri, localId))
                                .withValues(contentValues)
                                .build());
            }
        }
    }

    /**
     * Pulls the server's changes since the stored sync version and applies them locally in one
     * batch, together with the new version and the current sync time. The stored version is a
     * string parsed as an int here. The response carries the new version, the company time zone,
     * and insert, update and delete collections, any of which may be null.
     */
    protected void synchronizationFromServer() throws SynchronizationFailedException {
        long startTimer = DebugUtils.startTimer();
        Log.d(TAG, String.format("synchronizationFromServer: %1$s", DebugUtils.getMemoryUsage(SynchronizationService.this)));

        String companyTz = Preferences.getCompanyTimeZone(SynchronizationService.this);
        Setting lastSyncVersion = Setting.getLastSyncVersionSetting(getApplicationContext());
        Setting lastSyncDateTime = Setting.getLastSyncDateTimeSetting(getApplicationContext());
        int localversion = Integer.parseInt(lastSyncVersion.getSetting());
        DebugUtils.logDuration(TAG, "initialize synchronizationFromServer", startTimer);

        startTimer = DebugUtils.startTimer();
        Log.d(TAG, String.format("synchronizationFromServer: start call - %1$s", DebugUtils.getMemoryUsage(SynchronizationService.this)));
        JSendResponse jSendResponse = Api.getInstance().synchronization(localversion);
        Log.d(TAG, String.format("synchronizationFromServer: end call - %1$s", DebugUtils.getMemoryUsage(SynchronizationService.this)));
        DebugUtils.logDuration(TAG, "synchronization call", startTimer);
        if (jSendResponse.isSuccess()) {
            startTimer = DebugUtils.startTimer();
            SynchronizationDataResponse synchronizationDataResponse = jSendResponse.getData(SynchronizationDataResponse.class);
            DebugUtils.logDuration(TAG, "parsed SynchronizationDataResponse", startTimer);
            startTimer = DebugUtils.startTimer();
            Log.d(TAG, "starting processing response");
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            SynchronizationEntityCollection inserts = synchronizationDataResponse.getInsert();
            SynchronizationEntityCollection updates = synchronizationDataResponse.getUpdate();
            SynchronizationEntityCollectionDelete deletes = synchronizationDataResponse.getDelete();

            // The version setting is queued only when it differs, and the same applyBatch call
            // writes it as the data it belongs to.
            if (localversion != synchronizationDataResponse.getVersion()) {
                lastSyncVersion.setSetting(String.valueOf(synchronizationDataResponse.getVersion()));
                operations.add(
                        ContentProviderOperation.newInsert(WabContentProviderInfo.CONTENT_URI_SETTING)
                                .withValues(lastSyncVersion.getContentValues())
                                .build());
            }

            // Inserts, then updates, then deletes are appended in this order, and applyBatch runs
            // the operations in list order.
            if (inserts != null) {
                inserts.insertAllEntities(operations);
            }

            if (updates != null) {
                updates.updateAllEntities(operations);
            }

            if (deletes != null) {
                deletes.deleteAllEntities(operations);
            }
            DebugUtils.logDuration(TAG, "processed response", startTimer);

            // Recorded in GMT as the moment the response was processed. It is queued on every
            // successful response, even one that carried no changes.
            lastSyncDateTime.setSetting(DateTimeUtils.getDateGMTStringFromDate(new Date()));
            operations.add(
                    ContentProviderOperation.newInsert(WabContentProviderInfo.CONTENT_URI_SETTING)
                            .withValues(lastSyncDateTime.getContentValues())
                            .build());

            try {
                if (operations.size() > 0) {
                    Log.d(TAG, "starting batch");
                    startTimer = DebugUtils.startTimer();
                    getContentResolver().applyBatch(WabApplication.getContentProviderAuthority(), operations);
                    DebugUtils.logDuration(TAG, "batch applied", startTimer);
                }

                // Broadcast only after the batch has been applied, and only when the server
                // reported a version other than the one sent.
                if (localversion != synchronizationDataResponse.getVersion()) {
                    Broadcast.newDatabaseVersion(SynchronizationService.this);
                }

                // An empty stored zone means none was saved yet, so the server zone is stored
                // without a broadcast. A stored zone that differs is replaced and announced:
                // stored A with server B stores B and sends timezoneChanged, while stored A with
                // server A changes nothing.
                if (companyTz.length() == 0 || !companyTz.equals(synchronizationDataResponse.getTimezone())) {
                    Preferences.setCompanyTimeZone(SynchronizationService.this, synchronizationDataResponse.getTimezone());
                    if (companyTz.length() > 0) {
                        Broadcast.timezoneChanged(SynchronizationService.this);
                    }
                }
            }
            catch (Exception e) {
                // Any failure while applying the batch, broadcasting or saving preferences ends up
                // here and is wrapped, so its cause reaches exception capture in onHandleIntent.
                Log.d(TAG, "Running on " + Thread.currentThread().getName());
                Log.d(TAG, String.format("synchronizationFromServer: %1$s - finished - failed", DebugUtils.getMemoryUsage(SynchronizationService.this)));
                throw new SynchronizationFailedException(e);
            }
        }
        else {
            Log.d(TAG, "Running on " + Thread.currentThread().getName());
            Log.d(TAG, String.format("synchronizationFromServer: %1$s - finished - failed", DebugUtils.getMemoryUsage(SynchronizationService.this)));
            // Passes the response on, so an unauthorized reply leads to the userUnauthorized
            // broadcast instead of being captured.
            throw new SynchronizationFailedException(jSendResponse);
        }
        Log.d(TAG, "Running on " + Thread.currentThread().getName());
        Log.d(TAG, String.format("synchronizationFromServer: %1$s - finished - success", DebugUtils.getMemoryUsage(SynchronizationService.this)));
    }

    /**
     * Carries either a server response or a cause, never both from these constructors.
     * onHandleIntent checks for the response first, then for the cause.
     */
    static class SynchronizationFailedException extends Exception {

        private JSendResponse mJSendResponse;

        SynchronizationFailedException(String detailMessage) {
            super(detailMessage);
        }

        SynchronizationFailedException(Throwable throwable) {
            super(throwable);
        }

        /**
         * Leaves the message and cause null, so getJSendResponse is the only way to learn what
         * failed.
         */
        SynchronizationFailedException(JSendResponse jSendResponse) {
            this.mJSendResponse = jSendResponse;
        }

        public JSendResponse getJSendResponse() {
            return mJSendResponse;
        }
    }

    /**
     * Sends every event through LocalBroadcastManager, so only receivers registered in this app's
     * process get them.
     */
    private static class Broadcast {
        static void synchronizationStarted(Context context, long synchronizationId) {
            Intent intent = new Intent(Constants.BROADCASTS.SYNCHRONIZATION_STARTED);
            intent.putExtra(Constants.BROADCASTS.EXTRA.SYNCHRONIZATION_ID, synchronizationId);
            sendBroadcast(context, intent);
        }

        /**
         * Carries the same ID as synchronizationStarted, plus whether all three steps finished.
         */
        static void synchronizationFinished(Context context, long synchronizationId, boolean success) {
            Intent intent = new Intent(Constants.BROADCASTS.SYNCHRONIZATION_FINISHED);
            intent.putExtra(Constants.BROADCASTS.EXTRA.SYNCHRONIZATION_ID, synchronizationId);
            intent.putExtra(Constants.BROADCASTS.EXTRA.SYNCHRONIZATION_SUCCESS, success);
            sendBroadcast(context, intent);
        }

        static void serverUnreachable(Context context) {
            sendBroadcast(context, Constants.BROADCASTS.SERVER_UNREACHABLE);
        }

        static void userUnauthorized(Context context) {
            sendBroadcast(context, Constants.BROADCASTS.USER_UNAUTHORIZED);
        }

        static void timezoneChanged(Context context) {
            sendBroadcast(context, Constants.BROADCASTS.TIMEZONE_CHANGED);
        }

        static void newDatabaseVersion(Context context) {
            sendBroadcast(context, Constants.BROADCASTS.NEW_DATABASE_VERSION);
        }

        /**
         * The local-to-server task ID map goes in as a Serializable extra.
         */
        static void taskAddedToServer(Context context, HashMap<Integer, Integer> tasks) {
            Intent intent = new Intent(Constants.BROADCASTS.TASK_ADDED_TO_SERVER);
            intent.putExtra(Constants.BROADCASTS.EXTRA.TASKS_ADDED, tasks);
            sendBroadcast(context, intent);
        }

        private static void sendBroadcast(Context context, Intent intent) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            localBroadcastManager.sendBroadcast(intent);
        }

        /**
         * Used for events that need no extras, so only the action string is sent.
         */
        private static void sendBroadcast(Context context, String broadcastConstant) {
            Intent intent = new Intent(broadcastConstant);
            sendBroadcast(context, intent);
        }
    }

    @Override
    public void onDestroy() {
        // IntentService stops itself once its queue is empty. Destroying the service ends its
        // foreground state and the notification posted in onCreate.
        Log.d(TAG, "Services destroyed");
        super.onDestroy();
    }
}
