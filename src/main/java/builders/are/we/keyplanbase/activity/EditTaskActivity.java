/*
 * Reuses the new-task screen to edit an existing task. The task comes from the id in the launch
 * intent, and saving updates that task together with the selected task types.
 */
package builders.are.we.keyplanbase.activity;

import android.app.LoaderManager;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import builders.are.we.keyplan.Constants;
import builders.are.we.keyplan.activity.NewTaskActivity;
import builders.are.we.keyplan.model.TmTask;

public class EditTaskActivity extends NewTaskActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	public final static String TRACK_SCREEN = "EditTask";

	protected TmTask loadOrCreateNewTask() {
		TmTask task;
		// An id of 0, which is also the value when the extra is missing, means there is nothing to
		// edit, so the parent creates a new task.
		int taskId = getIntent().getIntExtra(Constants.INTENT_DATA.TASK_ID, 0);
		if (taskId != 0) {
			task = TmTask.getById(this, taskId);
		} else {
			task = super.loadOrCreateNewTask();
		}

		return task;
	}

	protected void saveTask() throws RemoteException, OperationApplicationException {
		// Updates the loaded task and its task-type links through the content resolver. The
		// declared exceptions propagate to the caller.
		getTask().updateWithRelatedTaskTypes(getContentResolver(), mSelectedTaskTypes);
	}

	@Override
	protected  String getAnalyticsActivityName() {
		return TRACK_SCREEN;
	}
}
