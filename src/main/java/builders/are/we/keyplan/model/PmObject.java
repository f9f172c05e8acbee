/*
 * Model for an object row that the base class fills from a Cursor; fillBy extends that fill to
 * pick up joined task titles, the next task, a blocking-task flag, and the group and location from
 * prefixed columns of the same row. The display methods build the texts for a list row: a name
 * made of number, name and archived suffix, and two per-user task summaries that query the TmTask
 * content provider. Each summary is cached in its own map under a key of user id, entry context
 * and filter type until clearCacheResults empties both maps. The object id and the group accessors
 * pass through to the base bungalow fields, and createOne builds an instance from JSON with the
 * shared Gson.
 */
package builders.are.we.keyplan.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import builders.are.we.keyplan.GsonBuilder;
import builders.are.we.keyplan.R;
import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.database.contract.TmTaskContract;
import builders.are.we.keyplan.enums.EntryContext;
import builders.are.we.keyplan.enums.FilterType;
import builders.are.we.keyplan.enums.SubFilterType;
import builders.are.we.keyplan.model.base.BasePmObject;
import builders.are.we.waf.database.query.WhereConstraints;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public class PmObject extends BasePmObject {
    /**
     * Set in fillBy only when the cursor has a HasBlockingTasksComingWeek column; otherwise it
     * stays null.
     */
    private Boolean mHasBlockingTasksComingWeek;
    private String mTaskTitles;
    /**
     * Task read from the "_TASK_" prefixed columns of the same cursor row, set only when the
     * TaskTitles column is present.
     */
    private TmTask mNextTask;

    public PmObject(Cursor cursor, String prefix) {
        super(cursor, prefix);
    }

    public PmObject(Cursor cursor) {
        super(cursor);
    }

    /**
     * The anonymous TypeToken supplies the concrete PmObject type so the shared Gson instance can
     * map the JSON fields onto it.
     */
    public static PmObject createOne(final String json) {
        final Gson gson = GsonBuilder.getGson();
        final Type type = new TypeToken<PmObject>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Joins number, name and archived suffix with single spaces and skips empty parts, so no
     * leading or doubled spaces appear; e.g. number "12", an empty name and an archive timestamp
     * give "12" followed by a space and the suffix.
     */
    public String getDisplayName(final Context context) {
        final StringBuilder displayNameBuilder = new StringBuilder();

        if (!TextUtils.isEmpty(getNumber())) {
            if (displayNameBuilder.length() > 0) {
                displayNameBuilder.append(" ");
            }
            displayNameBuilder.append(getNumber());
        }

        if (!TextUtils.isEmpty(getName())) {
            if (displayNameBuilder.length() > 0) {
                displayNameBuilder.append(" ");
            }
            displayNameBuilder.append(getName());
        }

        if (getArchivedDatetime() != null) {
            if (displayNameBuilder.length() > 0) {
                displayNameBuilder.append(" ");
            }
            displayNameBuilder.append(context.getString(R.string.core_archived_suffix));
        }

        return displayNameBuilder.toString();
    }

    /**
     * Returns null when there is no next arrival; otherwise the base formatDateToServerTimeZone
     * formats it, showing only the time when timeOnly is true.
     */
    public String getDisplayNextReservationArrivalDatetime(boolean timeOnly) {
        String ret = null;

        if (getNextReservationArrivalDatetime() != null) {
            ret = formatDateToServerTimeZone(getNextReservationArrivalDatetime(), timeOnly);
        }

        return ret;
    }

    @Override
    public String getDisplayNumberName() {
        // Builds "number: name" once and caches it in the base field; an empty cached value is
        // rebuilt on the next call.
        if (mDisplayNumberName == null || mDisplayNumberName.length() == 0) {
            mDisplayNumberName = String.format("%1$s: %2$s", getNumber(), getName());
        }

        return mDisplayNumberName;
    }

    @Override
    protected void fillBy(final Cursor cursor, final String prefix) {
        // The base fill runs first so that getPmGroupId and getPmLocationId, checked below,
        // already hold values from this row.
        super.fillBy(cursor, prefix);

        // These columns exist only in queries that join extra data; getColumnIndex returns -1 for
        // a missing column, so the block is skipped.
        int columnIndex = cursor.getColumnIndex(prefix + "TaskTitles");
        if (columnIndex > 0) {
            // The next task always reads the fixed "_TASK_" prefix, whatever prefix was passed in.
            final TmTask nextTask = new TmTask(cursor, "_TASK_");
            setNextTask(nextTask);

            // The column holds titles in reverse order; setTaskTitlesReversed flips them into
            // display order.
            setTaskTitlesReversed(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(prefix + "HasBlockingTasksComingWeek");
        if (columnIndex > 0) {
            final int nrOfBlockingTasks = cursor.getInt(columnIndex);
            // The column holds a count, stored here as a flag: any count above zero means true.
            mHasBlockingTasksComingWeek = nrOfBlockingTasks > 0;
        }

        // A group is built only when the object references one and the joined "_GROUP_" columns
        // are in the cursor; the location below follows the same rule.
        if (getPmGroupId() != null) {
            columnIndex = cursor.getColumnIndex("_GROUP__id");
            if (columnIndex > 0) {
                final PmGroup group = new PmGroup(cursor, "_GROUP_");
                setPmGroup(group);
            }
        }

        if (getPmLocationId() != null) {
            columnIndex = cursor.getColumnIndex("_LOCATION__id");
            if (columnIndex > 0) {
                final PmLocation location = new PmLocation(cursor, "_LOCATION_");
                setPmLocation(location);
            }
        }
    }

    /**
     * Cache of summary strings keyed by user id, entry context and filter type, created on first
     * use.
     */
    private HashMap<String, String> mDisplayTasksStringForUser;

    public String getDisplayTasksStringForUser(final Context context, final User user,
                                               final FilterType filterType, final EntryContext entryContext) {
        if (mDisplayTasksStringForUser == null) {
            mDisplayTasksStringForUser = new HashMap<>();
        }

        String ret;
        // For user id 7 the key starts with "7_", followed by the entry context and filter type
        // strings joined with underscores.
        final String key = String.format(Locale.getDefault(), "%d_%s_%s", user.getId(), entryContext.toString(), filterType.toString());
        ret = mDisplayTasksStringForUser.get(key);
        if (ret == null) {
            if (filterType == FilterType.TODO && mTaskTitles != null && mTaskTitles.length() > 0) {
                ret = mTaskTitles;
            } else {
                final WhereConstraints whereConstraints = new WhereConstraints();
                whereConstraints.add(TmTaskContract.QueryHelper.getWhereEmployeeAndEntryContextAndFilterTypeAndSubTypeAndDepartment(user.getRmEmployeeId(), entryContext, filterType, SubFilterType.ALL, null));
                whereConstraints.add(TmTaskContract.QueryHelper.getWhereForObject(getPmObjectId()));
                // For managers in MY_OBJECTS, only tasks that have an employee assigned are
                // counted.
                if (filterType == FilterType.MY_OBJECTS && user.isManager()) {
                    whereConstraints.add("TmTask.rm_employee_id IS NOT NULL");
                }
                final Cursor cursor = context.getContentResolver().query(WabContentProviderInfo.CONTENT_URI_TM_TASK, null, whereConstraints.build(), null, TmTaskContract.QueryHelper.getSortQuery() + ((filterType == FilterType.TODO) ? " LIMIT 10" : ""));
                final ArrayList<TmTask> tasks = TmTask.createMany(cursor);
                final int taskCount = tasks.size();

                if (filterType == FilterType.MY_OBJECTS) {
                    // check for employee-departments
                    if (taskCount != 0 && entryContext != EntryContext.TODAY) {
                        final ArrayList<String> departmentNames = new ArrayList<>();
                        // Collects distinct department names in query order; tasks without a
                        // department id, or whose department object is null, add nothing.
                        for (TmTask task : tasks) {
                            if (task.getRmDepartmentId() != null) {
                                final RmDepartment department = task.getRmDepartment();
                                if (department == null) {
                                    continue;
                                }
                                final String departmentName = department.toString();
                                if (!departmentNames.contains(departmentName)) {
                                    departmentNames.add(departmentName);
                                }
                            }
                        }

                        // Chooses between single and plural texts, with or without department
                        // names; e.g. three tasks in Painting and Electrical use the plural format
                        // with 3 and "Painting, Electrical".
                        if (departmentNames.size() == 0) {
                            if (tasks.size() == 1) {
                                ret = context.getString(R.string.object_content_tasks_format_unknown_departments_single_title);
                            } else {
                                ret = String.format(context.getString(R.string.object_content_tasks_format_unknown_departments_title), tasks.size());
                            }
                        } else {
                            if (tasks.size() == 1) {
                                ret = String.format(context.getString(R.string.object_content_tasks_format_single_title), TextUtils.join(", ", departmentNames));
                            } else {
                                ret = String.format(context.getString(R.string.object_content_tasks_format_title), tasks.size(), TextUtils.join(", ", departmentNames));
                            }
                        }
                    } else {
                        ret = "";
                    }
                } else {
                    if (filterType == FilterType.DEPARTMENT && entryContext != EntryContext.ASSIGN) {
                        // The SparseArray keeps the first RmEmployee seen for each employee id,
                        // while the SparseIntArray counts tasks per id.
                        final SparseArray<RmEmployee> employees = new SparseArray<>();
                        final SparseIntArray taskCountPerEmployee = new SparseIntArray();
                        final ArrayList<String> employeeNames = new ArrayList<>();
                        Integer employeeTaskCount;

                        for (TmTask task : tasks) {
                            if (employees.indexOfKey(task.getRmEmployeeId()) < 0) {
                                employees.put(task.getRmEmployeeId(), task.getRmEmployee());
                            }

                            employeeTaskCount = 1;
                            if (taskCountPerEmployee.indexOfKey(task.getRmEmployeeId()) >= 0) {
                                employeeTaskCount = taskCountPerEmployee.get(task.getRmEmployeeId()) + 1;
                            }

                            taskCountPerEmployee.put(task.getRmEmployeeId(), employeeTaskCount);
                        }

                        // Employees whose object is null are counted but left out of the text.
                        for (int index = 0; index < taskCountPerEmployee.size(); index++) {
                            final int employeeId = taskCountPerEmployee.keyAt(index);
                            final int taskCountForEmployee = taskCountPerEmployee.get(employeeId);
                            final RmEmployee employee = employees.get(employeeId);

                            if (employee != null) {
                                final String employeeText = String.format(Locale.getDefault(), "%s (%d)", employee.toString(), taskCountForEmployee);
                                employeeNames.add(employeeText);
                            }
                        }

                        // Sorting case-insensitively makes the order independent of ids and
                        // casing; e.g. "anna (2), Bob (1)".
                        Collections.sort(employeeNames, String.CASE_INSENSITIVE_ORDER);
                        ret = TextUtils.join(", ", employeeNames);
                    } else {
                        // Other filters, and DEPARTMENT inside ASSIGN, list task titles in the
                        // query's sort order.
                        final ArrayList<String> taskTitles = new ArrayList<>();
                        for (TmTask task : tasks) {
                            taskTitles.add(task.getTitle());
                        }

                        ret = TextUtils.join(", ", taskTitles);
                    }
                }
            }

            mDisplayTasksStringForUser.put(key, ret);
        }

        return ret;
    }

    /**
     * Cache for the secondary summary line, using the same key scheme as above.
     */
    private HashMap<String, String> mDisplayTasksSubStringForUser;

    /**
     * Returns a count text for unassigned tasks on this object, but only for managers viewing
     * MY_OBJECTS; in every other case it returns null.
     */
    public String getDisplayTasksSubStringForUser(final Context context, final User user,
                                                  final FilterType filterType, final EntryContext entryContext) {
        if (mDisplayTasksSubStringForUser == null) {
            mDisplayTasksSubStringForUser = new HashMap<>();
        }

        String ret;
        final String key = String.format(Locale.getDefault(), "%d_%s_%s", user.getId(), entryContext.toString(), filterType.toString());
        ret = mDisplayTasksSubStringForUser.get(key);
        // A stored null cannot be told apart from a missing entry, so null results run this branch
        // again on each call; for a manager with no unassigned tasks the query repeats every time.
        if (ret == null) {
            if (user.isManager()) {
                final WhereConstraints whereConstraints = new WhereConstraints();

                if (filterType == FilterType.MY_OBJECTS) {
                    whereConstraints.add(TmTaskContract.QueryHelper.getWhereEmployeeAndEntryContextAndFilterTypeAndSubTypeAndDepartment(user.getRmEmployeeId(), entryContext, filterType, SubFilterType.ALL, null));
                    whereConstraints.add(TmTaskContract.QueryHelper.getWhereForObject(getPmObjectId()));
                    whereConstraints.add(TmTaskContract.QueryHelper.getWhereForEmployeeIsNull());
                    final Cursor cursor = context.getContentResolver().query(WabContentProviderInfo.CONTENT_URI_TM_TASK, null, whereConstraints.build(), null, TmTaskContract.QueryHelper.getSortQuery());
                    final ArrayList<TmTask> tasks = TmTask.createMany(cursor);
                    int taskCount = tasks.size();

                    // Zero tasks leave the result null, one task uses the single text, and more
                    // use the plural text with the count.
                    if (taskCount == 1) {
                        ret = context.getString(R.string.object_content_unassigned_tasks_format_single_title);
                    } else if (taskCount > 1) {
                        ret = String.format(context.getString(R.string.object_content_unassigned_tasks_format_title), taskCount);
                    }
                }
            }
            mDisplayTasksSubStringForUser.put(key, ret);
        }

        return ret;
    }

    /**
     * Resets the base occupancy value and both summary caches so the next calls requery; without
     * this the summaries keep showing data from before tasks changed.
     */
    public void clearCacheResults() {
        mIsOccupied = null;
        if (mDisplayTasksStringForUser != null) {
            mDisplayTasksStringForUser.clear();
        }
        if (mDisplayTasksSubStringForUser != null) {
            mDisplayTasksSubStringForUser.clear();
        }
    }

    public TmTask getNextTask() {
        return mNextTask;
    }

    public void setNextTask(final TmTask nextTask) {
        mNextTask = nextTask;
    }

    public void setTaskTitles(final String taskTitles) {
        mTaskTitles = taskTitles;
    }

    /**
     * Splits on ", " and reverses the order, e.g. "C, B, A" becomes "A, B, C"; a title that itself
     * contains ", " is split as well.
     */
    public void setTaskTitlesReversed(final String taskTitlesReversed) {
        final String[] taskTitlesArray = TextUtils.split(taskTitlesReversed, ", ");
        final ArrayList<String> taskTitles = new ArrayList<>(Arrays.asList(taskTitlesArray));
        Collections.reverse(taskTitles);

        setTaskTitles(TextUtils.join(", ", taskTitles));
    }

    /**
     * The object id is the base bungalow id, and the task queries above filter on it.
     */
    public Integer getPmObjectId() {
        return getPmBungalowId();
    }

    /**
     * The group accessors map directly onto the base bungalow-group fields.
     */
    public PmGroup getPmGroup() {
        return getPmBungalowGroup();
    }

    public Integer getPmGroupId() {
        return getPmBungalowGroupId();
    }

    public void setPmGroup(final PmGroup group) {
        setPmBungalowGroup(group);
    }
}
