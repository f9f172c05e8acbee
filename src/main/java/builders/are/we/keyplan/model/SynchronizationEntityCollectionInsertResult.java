/*
 * Result of a sync insert as three integer-to-integer maps, one per entity type, read from the
 * JSON keys "Task", "TaskTimeRegistration" and "TaskTaskType". A getter returns null when its key
 * was absent from the parsed JSON.
 */
package builders.are.we.keyplan.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class SynchronizationEntityCollectionInsertResult {
    @SerializedName("Task")
    private HashMap<Integer, Integer> mTasks;
    @SerializedName("TaskTimeRegistration")
    private HashMap<Integer, Integer> mTaskTimeRegistrations;
    @SerializedName("TaskTaskType")
    private HashMap<Integer, Integer> mTaskTaskTypes;

    public HashMap<Integer, Integer> getTasks() {
        return mTasks;
    }

    public HashMap<Integer, Integer> getTaskTimeRegistrations() {
        return mTaskTimeRegistrations;
    }

    public HashMap<Integer, Integer> getTaskTaskTypes() {
        return mTaskTaskTypes;
    }
}
