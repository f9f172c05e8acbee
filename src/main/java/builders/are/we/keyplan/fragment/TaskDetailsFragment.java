/*
 * Shows one task as an expandable list with three groups, in order: basic info, photos and further
 * details. The details group's loader queries the single task, and TaskLoader turns that row into
 * a TmTask. TaskLoader then hands the task to the hosting TaskActivity and fills both the details
 * and the basic group, so the basic group never gets a loader of its own. The photos group loads
 * the task's non-deleted photos, and PhotosLoader either shows them or empties the group. Group
 * ids captured in setupGroups are compared in every loader callback to route each group, and mTask
 * is cleared whenever the details loader is created or reset.
 */
package builders.are.we.keyplan.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;

import builders.are.we.keyplan.R;
import builders.are.we.keyplan.activity.TaskActivity;
import builders.are.we.keyplan.adapter.TaskDetailsExpandableListAdapter;
import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.database.contract.TmTaskContract;
import builders.are.we.keyplan.enums.EntryContext;
import builders.are.we.keyplan.enums.FilterType;
import builders.are.we.keyplan.model.PmObject;
import builders.are.we.keyplan.model.TmPhoto;
import builders.are.we.keyplan.model.TmTask;
import builders.are.we.keyplan.model.User;
import builders.are.we.keyplanbase.adapter.AbstractExpandableListAdapter.Group;
import builders.are.we.keyplanbase.form.FormItemPhotos;
import builders.are.we.keyplanbase.fragment.AbstractFormsListsFragment;
import builders.are.we.waf.database.query.WhereConstraints;
import builders.are.we.waf.form.AbstractForm;
import builders.are.we.waf.form.FormItem;

import java.util.ArrayList;

public class TaskDetailsFragment extends AbstractFormsListsFragment<TaskDetailsExpandableListAdapter>
{
	private static final String TRACK_SCREEN = "Task";

	private static final String ARG_TASK_ID = "argTaskId";
	private static final String ARG_FILTER_TYPE = "argFilterType";
	private static final String ARG_ENTRY_CONTEXT = "argEntryContext";
	private static final String ARG_TASK_CURRENT_USER_ALLOWED_TO_ADD_REMOVE_PHOTO = "argTaskCurrentUserAllowedToAddRemovePhoto";

	/**
	 * Latest task loaded for the details group; null while that loader is being created, reset or
	 * still running.
	 */
	private TmTask mTask;
	private int mTaskId;
	private FilterType mFilterType;
	private EntryContext mEntryContext;
	/**
	 * Group ids stay null until setupGroups runs, which is why every callback null-checks them
	 * before comparing.
	 */
	private Long mDetailsGroupId;
	private Group mBasicGroup;
	private Long mBasicGroupId;
	private Long mPhotosGroupId;
	private boolean mCurrentUserAllowedToAddRemovePhoto;

	/**
	 * Arguments go into the fragment bundle so they survive recreation; onCreate copies them back
	 * into the fields.
	 */
	public static TaskDetailsFragment newInstance(int taskId, FilterType filterType, EntryContext entryContext, boolean currentUserAllowedToAddRemovePhoto)
	{
		TaskDetailsFragment fragment = new TaskDetailsFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_TASK_ID, taskId);
		args.putSerializable(ARG_FILTER_TYPE, filterType);
		args.putSerializable(ARG_ENTRY_CONTEXT, entryContext);
		args.putBoolean(ARG_TASK_CURRENT_USER_ALLOWED_TO_ADD_REMOVE_PHOTO, currentUserAllowedToAddRemovePhoto);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without arguments the fields keep their defaults: task id 0, filter type and entry
		// context null, photo permission false.
		if (getArguments() != null)
		{
			mTaskId = getArguments().getInt(ARG_TASK_ID);
			mFilterType = (FilterType) getArguments().getSerializable(ARG_FILTER_TYPE);
			mEntryContext = (EntryContext) getArguments().getSerializable(ARG_ENTRY_CONTEXT);
			mCurrentUserAllowedToAddRemovePhoto = getArguments().getBoolean(ARG_TASK_CURRENT_USER_ALLOWED_TO_ADD_REMOVE_PHOTO);
		}
	}

	@Override
	protected Group.GroupList setupGroups()
	{
		Group.GroupList groups = new Group.GroupList();

		// All three groups share the same filter type, entry context and "PmObject" value; the
		// order they are added is the order they are listed.
		mBasicGroup = new Group(getString(R.string.task_details_basic_header), mFilterType, mEntryContext, "PmObject");
		groups.add(mBasicGroup);
		mBasicGroupId = mBasicGroup.getGroupId(); // basic group is the only one without loader because it's data is extracted from details of the task.
		Group photosGroup = new Group(getString(R.string.task_details_group_photos), mFilterType, mEntryContext, "PmObject");
		groups.add(photosGroup);
		mPhotosGroupId = photosGroup.getGroupId();
		Group detailsGroup = new Group(getString(R.string.task_details_header), mFilterType, mEntryContext, "PmObject");
		groups.add(detailsGroup);
		mDetailsGroupId = detailsGroup.getGroupId();
		
		return groups;
	}

	@Override
	protected boolean shouldCreateLoader(Group group)
	{
		// don't create loader for basics group, because that information is set by the task details group.
		if (mBasicGroupId != null && mBasicGroupId.equals(group.getGroupId()))
		{
			return false;
		}
		// Photos and details groups fall back to the base class decision.
		return super.shouldCreateLoader(group);
	}

	@Override
	protected CursorLoader createLoader(Group group)
	{
		CursorLoader loader = null;
		// The single-task URI plus " LIMIT 1" appended to the sort order limits the result to at
		// most one row.
		if (mDetailsGroupId != null && mDetailsGroupId.equals(group.getGroupId()))
		{
			loader = new CursorLoader(requireActivity(), TmTask.getSingleUri(mTaskId), null, null, null, TmTaskContract.QueryHelper.getSortQuery() + " LIMIT 1");
			mTask = null;
		}
		else if (mBasicGroupId != null && mBasicGroupId.equals(group.getGroupId()))
		{
			// basic group has no loader of its own
		}
		else if (mPhotosGroupId != null && mPhotosGroupId.equals(group.getGroupId()))
		{
			// Only photos of the current task id that are not marked deleted are selected.
			WhereConstraints whereConstraints = new WhereConstraints();
			whereConstraints.add("TmPhoto.tm_task_id", mTaskId);
			whereConstraints.add("TmPhoto.is_deleted", false);
			// The CASE puts non-negative photo ids first and negative ids after, each part
			// ascending; for example ids 5, -2, 3, -7 come out as 3, 5, -7, -2.
			loader = new CursorLoader(requireActivity(), WabContentProviderInfo.CONTENT_URI_TM_PHOTO, null, whereConstraints.build(), null,
					"CASE \n           WHEN TmPhoto.tm_photo_id >= 0 THEN 0 \n           ELSE 1 \n         END, TmPhoto.tm_photo_id ASC");
		}

		// Null for the basic group or any unrecognised group.
		return loader;
	}

	@Override
	protected void onLoaderFinished(Group group, Cursor cursor)
	{
		if (mDetailsGroupId != null && mDetailsGroupId.equals(group.getGroupId()))
		{
			// Turning the cursor into models is left to the GroupProcessing subclasses; the basic
			// group never arrives here because it has no loader.
			new TaskLoader(this, group).execute(cursor);
		}
		else if (mPhotosGroupId != null && mPhotosGroupId.equals(group.getGroupId()))
		{
			new PhotosLoader(this, group).execute(cursor);
		}
	}

	/**
	 * Called when the given group needs to load data. Either because it is the first time or because a reload has been forced
	 */
	@Override
	protected void resetLoader(Group group)
	{
		super.resetLoader(group);
		if (mDetailsGroupId != null && mDetailsGroupId.equals(group.getGroupId()))
		{
			mTask = null;
		}
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Fails at attach time because getTaskActivity casts the parent activity to TaskActivity.
		if (!(context instanceof TaskActivity))
		{
			throw new RuntimeException(context.toString() + " must be task activity");
		}
	}

	@Override
	protected String getEmptyText()
	{
		return getString(R.string.core_no_results);
	}

	/**
	 * The Integer is unboxed, so a null id throws; reload then refreshes the list with the new id.
	 */
	public void updateTaskId(Integer taskId)
	{
		mTaskId = taskId;
		reload();
	}

	/**
	 * The activity is only told about the task while one is available.
	 */
	public void setTask(TmTask task)
	{
		mTask = task;
		if (getTaskActivity() != null)
		{
			getTaskActivity().setTask(task);
		}
	}

	private TaskActivity getTaskActivity()
	{
		return (TaskActivity) getParentActivity();
	}

	@Override
	public void onRefresh()
	{
		super.onRefresh();
		// The details group id doubles as its loader id, so this refetches the task; setupGroups
		// must already have run or unboxing the null id throws.
		getLoaderManager().restartLoader(mDetailsGroupId.intValue(), null, this);
	}

	@Override
	protected String getTrackScreenName()
	{
		return TRACK_SCREEN;
	}

	@Override
	protected boolean hasFloatingButton()
	{
		return false; // not used on this page
	}

	/**
	 * Builds the rows of the details group; a null task leaves the form empty, and a non-null task
	 * needs a non-null currentUser because isManager is called on it.
	 */
	static class TaskDetailsForm extends AbstractForm<TmTask>
	{
		TaskDetailsForm(Context context, TmTask task, User currentUser)
		{
			super(task);
			if (task != null)
			{
				// type
				String taskTypeNamesText = task.getDisplayTaskTypeNamesCommaSeparated();
				// Type names longer than the configured maximum length go into a multiline item
				// instead of a single-line one.
				if (taskTypeNamesText.length() > context.getResources().getInteger(R.integer.task_type_names_max_text_length))
				{
					addIfNotEmptyMultiline(context, R.string.task_details_type, taskTypeNamesText);
				}
				else
				{
					addIfNotEmpty(context, R.string.task_details_type, taskTypeNamesText);
				}

				// department
				addIfNotEmpty(context, R.string.task_details_rm_department_id, task.getRmDepartment());

				// object
				PmObject pmObject = task.getPmBungalow();
				// Location, object group and object number are only shown when the task has a
				// PmObject.
				if (pmObject != null)
				{
					addIfNotEmpty(context, R.string.task_details_pm_location_id, pmObject.getPmLocation());
					addIfNotEmpty(context, R.string.task_details_pm_group_id, pmObject.getPmBungalowGroup());
					addIfNotEmpty(context, R.string.task_details_pm_object_id, task.getDisplayObjectNumberName());
				}

				// The blocking flag is added unconditionally, unlike the addIfNotEmpty rows around
				// it.
				add(new FormItem(context, R.string.task_details_is_blocking_rentable_occupied, task.getIsBlockingRentableOccupied()));
				addIfNotEmpty(context, R.string.task_details_rm_employee_id, task.getRmEmployee());

				// is haste
				add(new FormItem(context, R.string.task_details_is_haste, task.getIsHaste()));

				// deadline
				add(new FormItem(context, R.string.task_details_deadline, task.getDeadlineDatetime() != null ? task.getDisplayDeadLineDatetime(true) :
				 context.getString(R.string.my_tasks_deadline_none)));

				// time registration
				if (currentUser.isManager())
				{
					// Registered time is only shown to managers.
					add(new FormItem(context, R.string.task_details_time_registration, task.getDisplayTotalRegisteredTime(context)));
				}

				if (task.getCreatedUser() != null)
				{
					addIfNotEmpty(context, R.string.task_details_created_user_id, task.getCreatedUser().getFullName());
				}
				addIfNotEmpty(context, R.string.task_details_created_datetime, task.getDisplayCreatedDatetime(true));

				addIfNotEmpty(context, R.string.task_details_reservation_arrival_datetime, task.getDisplayReservationArrivalDatetime(true));

				addIfNotEmpty(context, R.string.task_details_next_reservation_arrival_datetime, task.getDisplayNextReservationArrivalDatetime(true));
			}
		}
	}

	/**
	 * Rows for the basic group: title and details are always added, the completion note only when
	 * not empty, and the completion time only when it is set.
	 */
	static class TaskBasicForm extends AbstractForm<TmTask>
	{
		TaskBasicForm(Context context, TmTask task)
		{
			super(task);
			if (task != null)
			{
				add(new FormItem(context, R.string.task_details_title, task.getTitle()));
				add(new FormItem(context, task.getDetails()));
				addIfNotEmptyMultiline(context, R.string.task_details_complete_note, task.getCompletedNotes());
				if (task.getCompletedDatetime() != null)
				{
					add(new FormItem(context, R.string.task_details_completed, task.getDisplayCompletedDatetime(true)));
				}
			}
		}
	}

	/**
	 * Wraps the whole photo list in a single FormItemPhotos item; the form has no model task, so
	 * null is passed.
	 */
	static class TaskPhotosForm extends AbstractForm<TmTask>
	{
		TaskPhotosForm(Context context, ArrayList<TmPhoto> photos, boolean currentUserAllowedToAddRemovePhoto)
		{
			super(null);
			FormItemPhotos photosItem = new FormItemPhotos(context, photos, currentUserAllowedToAddRemovePhoto);
			add(photosItem);
		}
	}

	/**
	 * Loads the task into the details group and updates the basic details group (which info is in the task)
	 */
	static class TaskLoader extends GroupProcessing<TmTask, TaskDetailsFragment>
	{

		public TaskLoader(TaskDetailsFragment fragment, Group group)
		{
			super(fragment, group);
		}

		@Override
		protected TmTask loadingModels(Cursor cursor)
		{
			// Reads at most one task from the cursor, which matches the LIMIT 1 query.
			return TmTask.createOneByCursor(cursor, false);
		}

		/**
		 * The task is first handed to the container, then the details form is rebuilt. The basic
		 * group is marked loaded because it has no loader that would do so. Its form is then
		 * rebuilt from the same task, and only at the end is the details group reported as
		 * processed.
		 */
		@Override
		protected void onFinishedLoadingModels(TaskDetailsFragment fragment, Group group, TmTask task)
		{
			// set task for container
			fragment.setTask(task);

			// adjust DETAILS group
			fragment.mExpandableListAdapter.changeForm(group, fragment.mExpandableListView, new TaskDetailsForm(fragment
					.getTaskActivity(), task, fragment.getTaskActivity().getWabApplication().getMe()));

			// adjust BASIC DETAILS group
			fragment.mBasicGroup.setHasBeenLoaded(); // reuse details group loader data
			fragment.mExpandableListAdapter.changeForm(fragment.mBasicGroup, fragment.mExpandableListView, new TaskBasicForm(
					fragment.getTaskActivity(), task));
			// Runs after the form change so the expand state reflects the new content.
			fragment.collapseOrExpandListByGroup(fragment.mBasicGroup);

			fragment.onLoaderProcessed(group);
		}
	}

	static class PhotosLoader extends GroupProcessing<ArrayList<TmPhoto>, TaskDetailsFragment>
	{

		public PhotosLoader(TaskDetailsFragment fragment, Group group)
		{
			super(fragment, group);
		}

		@Override
		protected ArrayList<TmPhoto> loadingModels(Cursor cursor)
		{
			// Builds the photo list from the cursor, in the order set by the query's sort clause.
			return TmPhoto.createMany(cursor, false);
		}

		@Override
		protected void onFinishedLoadingModels(TaskDetailsFragment fragment, Group group, ArrayList<TmPhoto> photos)
		{
			// show photos adding the currentUserCanRemove param! (used for input/removal of photos)
			if (photos.size() > 0)
			{
				// A non-empty list gets a photos form carrying the add/remove permission taken
				// from the arguments.
				fragment.mExpandableListAdapter.changeForm(group, fragment.mExpandableListView, new TaskPhotosForm(fragment
						.getTaskActivity(), photos, fragment.mCurrentUserAllowedToAddRemovePhoto));
			}
			else
			{ // don't display the group if there are no photos.
				// A null form also replaces any previously shown photos, for example after the
				// last photo was deleted.
				fragment.mExpandableListAdapter.changeForm(group, fragment.mExpandableListView, null);
			}

			// Reported in both branches so the photos group counts as processed even when empty.
			fragment.onLoaderProcessed(group);
		}
	}
}
