/*
 * Turns a task menu selection into a change on a TmTask for the current user, and logs an
 * analytics event for each step. It is built from a fragment, which supplies its host activity, or
 * directly from an activity. When a fragment is present, it receives the image picker's result.
 * handleMenuAction dispatches on the menu item id, shows confirmation dialogs for complete, cancel
 * and delete, and hands the model change to the nested Actions helpers. Each helper catches any
 * exception, reports it through WabApplication.captureException and offers a dialog whose Yes
 * button reruns the same helper. On success, most helpers start a synchronization and can finish
 * the activity.
 */
package builders.are.we.keyplan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import builders.are.we.keyplan.model.TmPhoto;
import builders.are.we.keyplan.model.TmTask;
import builders.are.we.keyplan.model.User;
import builders.are.we.keyplanbase.ConstantsBase;
import builders.are.we.keyplanbase.activity.AbstractActivity;
import builders.are.we.keyplanbase.activity.EditTaskActivity;
import builders.are.we.waf.fragment.AbstractFragment;
import builders.are.we.waf.libraries.utils.DateTimeUtils;
import builders.are.we.waf.libraries.utils.IntentUtils;

import java.util.Date;

public class TaskActionHandler {
    private static final String TAG = TaskActionHandler.class.getSimpleName();
    private final AbstractActivity mActivity;
    /**
     * Passed to every helper that changes the task's state. When true, the activity is finished
     * after a successful change; the timer actions ignore it.
     */
    private final boolean mFinishAfterAction;
    /**
     * Null when the handler is built from an activity. handleMenuAction uses it to choose which
     * component launches the image picker.
     */
    private AbstractFragment mFragment;
    /**
     * The acting user. When it is null, handleMenuAction does nothing and returns false.
     */
    private User mMe;

    public TaskActionHandler(AbstractFragment fragment, User me, boolean finishAfterAction) {
        mFragment = fragment;
        // requireActivity throws if the fragment is not attached, and the cast requires the host
        // to be an AbstractActivity.
        mActivity = ((AbstractActivity) fragment.requireActivity());
        mMe = me;
        mFinishAfterAction = finishAfterAction;
    }

    public TaskActionHandler(AbstractActivity activity, User me, boolean finishAfterAction) {
        mActivity = activity;
        mFragment = null;
        mMe = me;
        mFinishAfterAction = finishAfterAction;
    }

    /**
     * Shows a dialog with a notes field and changes nothing until the user confirms. assignToSelf
     * picks the event name and whether the task is assigned to user before it is completed. The
     * event is tracked with an empty action when the dialog opens, then with "confirm" or
     * "cancel".
     */
    private void doCompleteTask(Context context, TmTask task, User user, boolean assignToSelf) {
        final String eventName = assignToSelf ? "task_assign_to_self_and_complete" : "task_complete";
        mActivity.trackEvent(eventName, "", task.getPrimaryKeyValue().intValue());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.task_details_complete_title);

        // attachToRoot is false, so the coordinator layout only supplies layout parameters;
        // setView then places the view inside the dialog.
        View dialogView = mActivity.getLayoutInflater().inflate(R.layout.dialog_task_complete, mActivity.getCoordinatorLayout(), false);

        final EditText notesEditText = dialogView.findViewById(R.id.taskNotesTextView);

        builder.setView(dialogView);

        builder.setPositiveButton(R.string.task_details_action_complete, (dialogInterface, i) -> {
            mActivity.trackEvent(eventName, "confirm", task.getPrimaryKeyValue().intValue());
            dialogInterface.dismiss();
            Log.d(TAG, notesEditText.getText().toString());
            // Passes false for sync and finish, so both happen only once, in the completion call
            // below. A failed assignment stops here, so the task is not completed unassigned.
            if (assignToSelf && !Actions.doAssignTaskAndSetDeadline(mActivity, task, user, false, false)) {
                return;
            }
            // Completion uses mMe rather than user. Both callers in this class pass mMe, so the
            // two are the same user here.
            Actions.doCompleteTask(mActivity, task, notesEditText.getText().toString(), mMe, mFinishAfterAction);
        });
        builder.setNegativeButton(R.string.core_cancel, (dialog, id) -> {
            mActivity.trackEvent(eventName, "cancel", task.getPrimaryKeyValue().intValue());
            dialog.cancel();
        });
        // The dialog is created before the show listener is added so the runnable below can check
        // isShowing on it.
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Keep retrying until the dialog is showing, then focus the notes field and open the keyboard
                Runnable postRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (dialog.isShowing()) {
                            notesEditText.requestFocus();
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.showSoftInput(notesEditText, InputMethodManager.SHOW_IMPLICIT);
                            }
                        } else {
                            // Reposts itself with the same 100 ms delay until the check above
                            // passes.
                            notesEditText.postDelayed(this, 100);
                        }
                    }
                };
                notesEditText.postDelayed(postRunnable, 100);
            }
        });
        dialog.show();
    }

    /**
     * Returns true after actions that take effect at once: add photo, assign, assign and start,
     * pause and start. Returns false after actions that only open a dialog or another screen, and
     * when task or mMe is null. An unhandled item id throws UnsupportedOperationException.
     */
    public boolean handleMenuAction(TmTask task, MenuItem item) throws IllegalArgumentException {
        Context context = mActivity;
        if ((task != null) && (mMe != null)) {
            switch (item.getItemId()) {
                case R.id.action_add_photo: {
                    mActivity.trackEvent("task_add_file", "", task.getPrimaryKeyValue().intValue());
                    // The authority comes from a string resource and must match the FileProvider
                    // declared for the app. The picker result comes back under the PICK_IMAGE
                    // request code.
                    Uri imageUri = FileProvider.getUriForFile(
                            context,
                            context.getString(R.string.file_provider_authority),
                            TmPhoto.getTemporalFile(context)
                    );
                    // The picker is launched from the fragment when there is one, so the fragment
                    // rather than the activity receives the result.
                    if (mFragment != null) {
                        IntentUtils.pickImage(mFragment, context.getString(R.string.task_details_add_photo), imageUri, ConstantsBase.REQUEST_CODES.PICK_IMAGE);
                    } else {
                        IntentUtils.pickImage(mActivity, context.getString(R.string.task_details_add_photo), imageUri, ConstantsBase.REQUEST_CODES.PICK_IMAGE);
                    }
                    return true;
                }
                case R.id.action_task_assign_to_me: {
                    mActivity.trackEvent("task_assign_to_self", "", task.getPrimaryKeyValue().intValue());
                    // startSync is true, so synchronization starts right after the assignment.
                    Actions.doAssignTaskAndSetDeadline(mActivity, task, mMe, true, mFinishAfterAction);
                    break;
                }
                case R.id.action_task_assign_to_me_and_complete: {
                    doCompleteTask(context, task, mMe, true);
                    // No event is tracked here, because doCompleteTask tracks its own events.
                    return false;
                }
                case R.id.action_task_assign_to_me_and_start: {
                    mActivity.trackEvent("task_assign_to_self_and_start", "", task.getPrimaryKeyValue().intValue());
                    // Assigns with sync, then starts the timer for the same user.
                    Actions.doAssignTaskAndSetDeadline(mActivity, task, mMe, true, mFinishAfterAction);
                    Actions.doStartTimer(context, task, mMe);
                    break;
                }
                case R.id.action_task_cancel: {
                    mActivity.trackEvent("task_cancel", "", task.getPrimaryKeyValue().intValue());
                    // The No button has a null listener, so it only closes the dialog. Unlike
                    // delete, neither choice is tracked.
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.task_details_confirm_dialog_title)
                            .setMessage(R.string.task_details_cancel_dialog_message)
                            .setPositiveButton(R.string.core_yes, (dialogInterface, i) -> {
                                Actions.doCancelTask(mActivity, task, mMe, mFinishAfterAction);
                            })
                            .setNegativeButton(R.string.core_no, null)
                            .show();
                    return false;
                }
                case R.id.action_task_complete: {
                    doCompleteTask(context, task, mMe, false);
                    return false;
                }
                case R.id.action_task_delete: {
                    mActivity.trackEvent("task_delete", "", task.getPrimaryKeyValue().intValue());
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.task_details_confirm_dialog_title)
                            .setMessage(R.string.task_details_delete_dialog_message)
                            .setPositiveButton(R.string.core_yes, (dialogInterface, i) -> {
                                mActivity.trackEvent("task_delete", "confirm", task.getPrimaryKeyValue().intValue());
                                Actions.doDeleteTask(mActivity, task, mFinishAfterAction);
                            })
                            .setNegativeButton(R.string.core_no, (dialogInterface, i) -> mActivity.trackEvent("task_delete", "cancel", task.getPrimaryKeyValue().intValue()))
                            .show();
                    return false;
                }
                case R.id.action_task_edit: {
                    mActivity.trackEvent("task_edit", "", task.getPrimaryKeyValue().intValue());
                    // Opens the edit screen with the task id under Constants.INTENT_DATA.TASK_ID.
                    Intent intent = new Intent(context, EditTaskActivity.class);
                    intent.putExtra(Constants.INTENT_DATA.TASK_ID, task.getTmTaskId());
                    mActivity.startActivity(intent);
                    return false;
                }
                case R.id.action_task_pause: {
                    mActivity.trackEvent("task_pause", "", task.getPrimaryKeyValue().intValue());
                    // Pause and start only change the timer; they start no synchronization and
                    // never finish the activity.
                    Actions.doStopTimer(context, task, mMe);
                    break;
                }
                case R.id.action_task_start: {
                    mActivity.trackEvent("task_start", "", task.getPrimaryKeyValue().intValue());
                    Actions.doStartTimer(context, task, mMe);
                    break;
                }
                default: {
                    throw new UnsupportedOperationException("menu item not supported");
                }
            }

            // Only the cases that end in break reach this return.
            return true;
        }

        return false;
    }

    /**
     * Static helpers, each applying one change to the task. On any exception, the helper reports
     * it and asks the user whether to retry.
     */
    private static class Actions {
        static void doStartTimer(Context context, TmTask task, User user) {
            try {
                // If this fails, choosing Yes in the dialog calls the method again, and each new
                // failure shows a new dialog.
                task.startTimer(user);
            } catch (Exception exception) {
                WabApplication.captureException(exception);
                new AlertDialog.Builder(context)
                        .setMessage(R.string.core_data_saved_failed)
                        .setPositiveButton(R.string.core_yes, (dialog, which) -> doStartTimer(context, task, user))
                        .setNegativeButton(R.string.core_no, null)
                        .show();
            }
        }

        static void doStopTimer(Context context, TmTask task, User user) {
            try {
                task.stopTimer(user);
            } catch (Exception exception) {
                WabApplication.captureException(exception);
                new AlertDialog.Builder(context)
                        .setMessage(R.string.core_data_saved_failed)
                        .setPositiveButton(R.string.core_yes, (dialog, which) -> doStopTimer(context, task, user))
                        .setNegativeButton(R.string.core_no, null)
                        .show();
            }
        }

        /**
         * Returns false when the assignment failed; the retry offered then starts the sync itself.
         */
        static boolean doAssignTaskAndSetDeadline(AbstractActivity activity, TmTask task, User user, boolean startSync, boolean finishAfterAction) {
            try {
                // The deadline is now plus the number of minutes in the
                // amount_of_minutes_to_add_for_new_deadline resource. For example, a value of 60
                // at 10:00 gives 11:00.
                task.assignAndSetDeadlineWhenEmpty(user, DateTimeUtils.incrementDateByMinutes(new Date(), activity.getResources().getInteger(R.integer.amount_of_minutes_to_add_for_new_deadline)));
                if (startSync) {
                    activity.getWabApplication().startSynchronizationService(true);
                }
                // The activity finishes only after the model change has succeeded. An exception
                // skips this and the sync, and shows the retry dialog instead.
                if (finishAfterAction) {
                    activity.finish();
                }
                return true;
            } catch (Exception exception) {
                WabApplication.captureException(exception);
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.core_data_saved_failed)
                        .setPositiveButton(R.string.core_yes, (dialog, which) -> doAssignTaskAndSetDeadline(activity, task, user, true, finishAfterAction))
                        .setNegativeButton(R.string.core_no, null)
                        .show();
                return false;
            }
        }

        static void doCompleteTask(AbstractActivity activity, TmTask task, String notes, User user, boolean finishAfterAction) {
            try {
                // The timer is stopped before the task is marked complete, so a running timer is
                // closed first. A retry repeats both steps.
                task.stopTimer(user);
                task.complete(notes);
                activity.getWabApplication().startSynchronizationService(true);
                if (finishAfterAction) {
                    activity.finish();
                }
            } catch (Exception exception) {
                WabApplication.captureException(exception);
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.core_data_saved_failed)
                        .setPositiveButton(R.string.core_yes, (dialog, which) -> doCompleteTask(activity, task, notes, user, finishAfterAction))
                        .setNegativeButton(R.string.core_no, null)
                        .show();
            }
        }

        static void doCancelTask(AbstractActivity activity, TmTask task, User user, boolean finishAfterAction) {
            try {
                // The same order as completion: stop the timer, then cancel, then sync.
                task.stopTimer(user);
                task.cancel();
                activity.getWabApplication().startSynchronizationService(true);
                if (finishAfterAction) {
                    activity.finish();
                }
            } catch (Exception exception) {
                WabApplication.captureException(exception);
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.core_data_saved_failed)
                        .setPositiveButton(R.string.core_yes, (dialog, which) -> doCancelTask(activity, task, user, finishAfterAction))
                        .setNegativeButton(R.string.core_no, null)
                        .show();
            }
        }

        static void doDeleteTask(AbstractActivity activity, TmTask task, boolean finishAfterAction) {
            try {
                // Deletion needs no user and does not touch the timer.
                task.delete();
                activity.getWabApplication().startSynchronizationService(true);
                if (finishAfterAction) {
                    activity.finish();
                }
            } catch (Exception exception) {
                WabApplication.captureException(exception);
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.core_data_saved_failed)
                        .setPositiveButton(R.string.core_yes, (dialog, which) -> doDeleteTask(activity, task, finishAfterAction))
                        .setNegativeButton(R.string.core_no, null)
                        .show();
            }
        }
    }
}
