/*
 * Starts and stops per-user work timers on task time registrations through the content resolver.
 * Starting first closes every timer the query helper reports as running for the user, then inserts
 * a new registration with a start time and no end. Stopping closes running timers for one user and
 * task. Both paths end in stopRunningTimersByWhere, which stamps the end time and the modified
 * flag on every matching row in one update.
 */
package builders.are.we.keyplan.model;

import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.database.contract.TmTaskTimeRegistrationContract;
import builders.are.we.keyplan.model.base.BaseTmTaskTimeRegistration;
import builders.are.we.waf.database.query.WhereConstraints;
import builders.are.we.waf.libraries.utils.DateTimeUtils;

import java.util.Date;

public class TmTaskTimeRegistration extends BaseTmTaskTimeRegistration {
    public TmTaskTimeRegistration() {
    }

    public TmTaskTimeRegistration(Cursor cursor) {
        super(cursor);
    }

    public static void startTimerForCurrentUserByTask(User user, TmTask tmTask) throws RemoteException, OperationApplicationException {
        // Runs before the insert, so the new registration is not among the rows it closes.
        stopRunningTimersForCurrentUser(user);

        TmTaskTimeRegistration tmTaskTimeRegistration = new TmTaskTimeRegistration();
        // Gets its id from getNewIdForLocalInsertion. The row is flagged as new and modified, so
        // it is marked for syncing.
        tmTaskTimeRegistration.setTmTaskTimeRegistrationId(getNewIdForLocalInsertion());

        tmTaskTimeRegistration.setIsNew(true);
        tmTaskTimeRegistration.setIsModified(true);
        tmTaskTimeRegistration.setIsDeleted(false);
        tmTaskTimeRegistration.setTmTaskId(tmTask.getTmTaskId());
        tmTaskTimeRegistration.setUserId(user.getId());

        tmTaskTimeRegistration.setStartDatetime(new Date());
        // A null end time is what leaves the new registration open until a later stop call.
        tmTaskTimeRegistration.setEndDatetime(null);

        WabApplication.getContext().getContentResolver().insert(WabContentProviderInfo.CONTENT_URI_TM_TASK_TIME_REGISTRATION, tmTaskTimeRegistration.getContentValues());
    }

    public static void stopTimerForCurrentUserByTask(User user, TmTask tmTask) throws RemoteException, OperationApplicationException {
        // Unlike a start, this closes only the user's timers on the given task.
        stopRunningTimersByWhere(TmTaskTimeRegistrationContract.QueryHelper.getWhereForRunningTimersAndUserAndTask(user, tmTask));
    }

    private static void stopRunningTimersForCurrentUser(User user) throws RemoteException, OperationApplicationException {
        stopRunningTimersByWhere(TmTaskTimeRegistrationContract.QueryHelper.getWhereForRunningTimersAndUser(user));
    }

    private static void stopRunningTimersByWhere(WhereConstraints where) throws RemoteException, OperationApplicationException {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("is_modified", 1);
        // The end time is stored as a GMT string made from the current time. The modified flag is
        // set to 1 in the same write.
        contentValues.put("end_datetime", DateTimeUtils.getDateGMTStringFromDate(new Date()));

        // A single update over every matching row, so several running timers are closed at once.
        WabApplication.getContext().getContentResolver().update(WabContentProviderInfo.CONTENT_URI_TM_TASK_TIME_REGISTRATION, contentValues, where.build(), null);
    }
}
