/*
 * Defines the string keys this app uses for Intent extras and broadcast actions. Each key is the
 * application id followed by a dotted suffix. For example, TASK_ID becomes APPLICATION_ID +
 * ".task.id.INTENT_DATA", which gives "builders.are.we.keyplan.task.id.INTENT_DATA". Sender and
 * receiver must read the same constant for an extra or broadcast to match.
 */
package builders.are.we.keyplan;

import builders.are.we.keyplanbase.ConstantsBase;

public final class Constants extends ConstantsBase {
    /**
     * Keys for extras passed between screens. TaskActionHandler puts the task's id under TASK_ID
     * when it opens EditTaskActivity.
     */
    public interface INTENT_DATA {
        String TASK_ID = BuildConfig.APPLICATION_ID + ".task.id.INTENT_DATA";
        String OBJECT_ID = BuildConfig.APPLICATION_ID + ".object.id.INTENT_DATA";
        String OBJECT_NAME = BuildConfig.APPLICATION_ID + ".object.name.INTENT_DATA";
        String ENTRY_CONTEXT = BuildConfig.APPLICATION_ID + ".entry.context.INTENT_DATA";
        String DEPARTMENT_ID = BuildConfig.APPLICATION_ID + ".department.id.INTENT_DATA";
        String FILTER_TYPE = BuildConfig.APPLICATION_ID + ".filter.type.INTENT_DATA";
        String PARENT_FILTER_TYPE = BuildConfig.APPLICATION_ID + ".parent.filter.type.INTENT_DATA";
        String TASK_CURRENT_USER_ALLOWED_TO_ADD_REMOVE_PHOTO = BuildConfig.APPLICATION_ID + ".task.current.user.allowed.to.add.remove.photo.INTENT_DATA";
    }

    /**
     * Action names for broadcasts sent within the app, built with the same application-id prefix
     * as the intent keys.
     */
    public interface BROADCASTS {
        String USER_UNAUTHORIZED = BuildConfig.APPLICATION_ID + ".user.unauthorized.BROADCAST";
        String SERVER_UNREACHABLE = BuildConfig.APPLICATION_ID + ".server.unreachable.BROADCAST";
        String SYNCHRONIZATION_STARTED = BuildConfig.APPLICATION_ID + ".synchronization.started.BROADCAST";
        String SYNCHRONIZATION_FINISHED = BuildConfig.APPLICATION_ID + ".synchronization.finished.BROADCAST";
        String ME_UPDATED = BuildConfig.APPLICATION_ID + ".me.updated.BROADCAST";
        String NEW_DATABASE_VERSION = BuildConfig.APPLICATION_ID + ".new.database.version.BROADCAST";
        String TIMEZONE_CHANGED = BuildConfig.APPLICATION_ID + ".timezone.changed.BROADCAST";
        String TASK_ADDED_TO_SERVER = BuildConfig.APPLICATION_ID + ".task.added.to.server.BROADCAST";

        /**
         * Keys for extras carried on the broadcasts above, named with the same prefix scheme.
         */
        interface EXTRA {
            String SYNCHRONIZATION_ID = BuildConfig.APPLICATION_ID + ".synchronization.id.EXTRA";
            String SYNCHRONIZATION_SUCCESS = BuildConfig.APPLICATION_ID + ".synchronization.success.EXTRA";
            String TASKS_ADDED = BuildConfig.APPLICATION_ID + ".tasks.added.EXTRA";

        }
    }
}
