package builders.are.we.keyplan.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.view.MenuCompat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;

import builders.are.we.keyplan.R;
import builders.are.we.keyplan.TaskActionHandler;
import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplan.activity.CompleteBulkTasksActivity;
import builders.are.we.keyplan.activity.OnFilterChangedInteractionListener;
import builders.are.we.keyplan.adapter.MyTasksWithTasksExpandableListAdapter;
import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.database.contract.TmTaskContract;
import builders.are.we.keyplan.enums.EntryContext;
import builders.are.we.keyplan.enums.FilterType;
import builders.are.we.keyplan.enums.SubFilterType;
import builders.are.we.keyplan.model.TmPhoto;
import builders.are.we.keyplan.model.TmTask;
import builders.are.we.keyplanbase.activity.AbstractActivity;
import builders.are.we.keyplanbase.adapter.AbstractExpandableListAdapter.Group;
import builders.are.we.keyplanbase.adapter.AbstractExpandableListAdapter.Group.GroupList;
import builders.are.we.keyplanbase.fragment.AbstractFormsListsFragment;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public class MyTasksWithTasksFragment extends AbstractFormsListsFragment<MyTasksWithTasksExpandableListAdapter> implements
        OnFilterChangedInteractionListener {

    /**
     * Log tag, also used by the nested PmTasksLoader.
     */
    private static final String TAG = MyTasksWithTasksFragment.class.getSimpleName();
    private static final String TRACK_SCREEN = "MyTasks";
    /**
     * Task of the last context-menu action; onActivityResult attaches the camera photo to this id.
     * Kept in the instance state, as the camera may outlive this fragment.
     */
    protected Integer tmTaskId;
    /**
     * Host callbacks; set in onAttach and cleared in onDetach, so they are non-null only while the
     * fragment is attached.
     */
    protected OnMyTasksWithTasksFragmentInteractionListener mListener;
    /**
     * Created in onAttach for the current user; it runs the actions chosen from a task's context
     * menu.
     */
    private TaskActionHandler mTaskActionHandler;

    /**
     * Kept so createLoader can retitle this group and onFilterChanged can restart its loader.
     */
    private Group mAssignGroup;
    /**
     * Department chosen in the filter spinner, or null for none; createLoader passes it into every
     * group's query.
     */
    private Long mSelectedFilterDepartmentId;

    private int totalTodayOwnUncompletedTasks;
    private int totalLaterOwnUncompletedTasks;
    /**
     * Controls whether the bulk-complete menu item is visible; it is true only when today plus
     * later holds more than one task.
     */
    private boolean hasOwnUncompletedTasks;


    @Override
    protected GroupList setupGroups() {
        final GroupList groups = new GroupList();
        groups.add(new Group(getString(R.string.my_tasks_today), FilterType.TODO, EntryContext.TODAY));
        groups.add(new Group(getString(R.string.my_tasks_later), FilterType.TODO, EntryContext.LATER));
        // Unlike the other two groups, this one's title changes with the department filter, so it
        // is kept in a field.
        mAssignGroup = new Group(getString(R.string.my_tasks_to_assign), FilterType.TODO, EntryContext.ASSIGN);
        groups.add(mAssignGroup);
        return groups;
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.my_tasks_no_results);
    }

    @Override
    protected boolean hasFloatingButton() {
        return true;
    }

    @Override
    protected void onItemClicked(final Group group, final int groupPosition, final int childPosition, final long id) {
        // The base handling runs first; after that, the type of the tapped child picks the
        // callback.
        super.onItemClicked(group, groupPosition, childPosition, id);
        final Object child = mExpandableListAdapter.getChild(groupPosition, childPosition);

        // A TmTask child opens that task. Row 0 of the ASSIGN group is the assign entry, for
        // example group 2 with child 0 calls onAssignClicked. Any other non-task row is reported
        // through captureException instead of throwing.
        if (child instanceof TmTask) {
            mListener.onTaskClicked((TmTask) child, group.getFilterType(), group.getEntryContext());
        } else if (group.getEntryContext() == EntryContext.ASSIGN
                && childPosition == 0
        ) {
            mListener.onAssignClicked(group.getFilterType());
        } else {
            WabApplication.captureException(
                    new Exception(
                            String.format(
                                    Locale.getDefault(),
                                    "PmObject cannot be determined for child at %d at group %d",
                                    childPosition,
                                    groupPosition)
                    )
            );
        }

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Failing fast here guarantees mListener is set while attached; any host without the
        // interface cannot use this fragment.
        if (context instanceof OnMyTasksWithTasksFragmentInteractionListener) {
            mListener = (OnMyTasksWithTasksFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(
                    context.toString() + " must implement OnMyTasksWithTasksFragmentInteractionListener");
        }
        // The handler needs the hosting activity and its current user, so it can only be built
        // once the fragment is attached. The cast requires the host to be an AbstractActivity.
        mTaskActionHandler = new TaskActionHandler(
                this,
                ((AbstractActivity) requireActivity()).getWabApplication().getMe(),
                false
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the task a pending camera photo belongs to when the fragment is recreated
        // before the result arrives.
        if (savedInstanceState != null) {
            tmTaskId = (Integer) savedInstanceState.getSerializable("tmTaskId");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // putSerializable accepts null, so an unset task id comes back as null in onCreate.
        outState.putSerializable("tmTaskId", tmTaskId);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    protected CursorLoader createLoader(final Group group) {
        // Every group uses the same employee, sub-filter ALL and selected department; only the
        // entry context and the filter type vary per group.
        final String where = TmTaskContract.QueryHelper.getWhereEmployeeAndEntryContextAndFilterTypeAndSubTypeAndDepartment(
                getMe().getRmEmployeeId(),
                group.getEntryContext(),
                group.getFilterType(),
                SubFilterType.ALL,
                mSelectedFilterDepartmentId);

        // The ASSIGN title is reset whenever any group's loader is created. For example, with a
        // department selected it reads as the to-assign text followed by the filtered label in
        // parentheses.
        String groupTitle = getString(R.string.my_tasks_to_assign);
        if (mSelectedFilterDepartmentId != null) {
            groupTitle += " (" + getString(R.string.object_overview_filtered) + ")";
        }
        mAssignGroup.setGroupTitle(groupTitle);

        return new CursorLoader(requireActivity(),
                WabContentProviderInfo.CONTENT_URI_TM_TASK,
                null,
                where,
                null,
                TmTaskContract.QueryHelper.getSortQuery());
    }

    @Override
    protected void onLoaderFinished(final Group group, final Cursor data) {
        // Model building is delegated to PmTasksLoader, which updates the adapter and the task
        // counts when it finishes.
        new PmTasksLoader(MyTasksWithTasksFragment.this, group).execute(data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.my_tasks_activity_actions, menu);

        // Visibility follows the last computed flag; onFinishedLoadingModels invalidates the menu
        // when the flag flips, so this method runs again.
        MenuItem completeBulkTasksMenuItem = menu.findItem(R.id.action_complete_bulk_tasks);
        if (completeBulkTasksMenuItem != null) {
            completeBulkTasksMenuItem.setVisible(hasOwnUncompletedTasks);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        boolean handled = false;

        int itemId = item.getItemId();
        if (itemId == R.id.action_complete_bulk_tasks) {
            // Opens the bulk-complete screen, which is reachable only while the item is visible,
            // that is, with more than one own task.
            Intent intent = new Intent(getActivity(), CompleteBulkTasksActivity.class);
            startActivity(intent);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Cleared first, so a menu opened on a group header or on a non-task child leaves no stale
        // task id behind.
        tmTaskId = null;

        if (v.getId() == R.id.list) {
            final ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) menuInfo;
            final long pos = info.packedPosition;

            // Only child rows get a menu; group header rows are ignored.
            if (ExpandableListView.getPackedPositionType(pos) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                final int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
                final int childPosition = ExpandableListView.getPackedPositionChild(pos);

                final Object child = mExpandableListAdapter.getChild(groupPosition, childPosition);

                if (child instanceof TmTask) {
                    requireActivity().getMenuInflater().inflate(R.menu.task_activity_actions, menu);
                    MenuCompat.setGroupDividerEnabled(menu, true);
                    // Each inflated item is adjusted for this task and the current user.
                    updateMenu(menu, (TmTask) child);
                    // The header title is added only up to API 22 (LOLLIPOP_MR1).
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        menu.setHeaderTitle(getString(R.string.task_details_action_header_title));
                    }
                }
            }
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The cast expects menu info from the expandable list's context menu.
        final ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) item.getMenuInfo();
        final long pos = info.packedPosition;

        if (ExpandableListView.getPackedPositionType(pos) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {

            final int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
            final int childPosition = ExpandableListView.getPackedPositionChild(pos);

            final Object child = mExpandableListAdapter.getChild(groupPosition, childPosition);

            if (child instanceof TmTask) {
                final TmTask tmTask = (TmTask) child;

                // Stored before the action runs, so a camera result arriving later can be tied to
                // this task.
                tmTaskId = tmTask.getPrimaryKeyValue();
                // The handler signals an action it does not take with
                // UnsupportedOperationException; that case falls through to the superclass.
                try {
                    mTaskActionHandler.handleMenuAction(tmTask, item);
                    return true;
                } catch (UnsupportedOperationException ignored) {
                }
            }
        }

        return super.onContextItemSelected(item);
    }

    private void updateMenu(final Menu menu, final TmTask tmTask) {
        for (int i = 0; i < menu.size(); i++) {
            tmTask.updateMenuItem(requireActivity(), menu.getItem(i), ((AbstractActivity) requireActivity()).getWabApplication().getMe());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // camera request code
        if (requestCode == 234) {

            Log.d(TAG, "onActivityResult: CAMERA_REQUEST");
            // On success, the photo is stored against tmTaskId, which onCreate restores if the
            // fragment was recreated in the meantime, and a synchronization is then started.
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "onActivityResult: RESULT_OK");
                TmPhoto.handleAddPhoto(data, requireContext(), tmTaskId);
                ((AbstractActivity) requireActivity()).getWabApplication().startSynchronizationService(true);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.d(TAG, "onActivityResult: RESULT_CANCELED");
            }

        }
    }

    @Override
    public boolean onFilterChanged(final int filterId, final Long filterValue) {
        boolean filterUpdated = false;

        if (filterId == R.id.filterDepartmentSpinner) {
            // Objects.equals treats null and null as equal, so only a real change counts. For
            // example, 5 to 5 does not restart the loader, but 5 to null does.
            filterUpdated = !Objects.equals(filterValue, mSelectedFilterDepartmentId);
            mSelectedFilterDepartmentId = filterValue;
        }

        // Only the ASSIGN group's loader is restarted here.
        if (filterUpdated && mAssignGroup != null) {
            LoaderManager.getInstance(this).restartLoader(mAssignGroup.getLoaderId(), null, this);
            resetLoader(mAssignGroup);
        }

        // The result reports whether a department filter is active, whether or not this call
        // changed it; other filter ids leave it untouched.
        return mSelectedFilterDepartmentId != null;
    }

    /**
     * Get track screen name string.
     *
     * @return the track screen name string
     */
    @Override
    protected String getTrackScreenName() {
        return TRACK_SCREEN;
    }


    /**
     * Converts one group's cursor into TmTask models and then applies them to the fragment; the
     * fragment and the group are held by the GroupProcessing base.
     */
    static class PmTasksLoader extends GroupProcessing<ArrayList<TmTask>, MyTasksWithTasksFragment> {

        PmTasksLoader(final MyTasksWithTasksFragment fragment, @NonNull final Group group) {
            super(fragment, group);
        }

        @Override
        protected ArrayList<TmTask> loadingModels(final Cursor cursor) {
            // An unreadable cursor (IllegalStateException) yields an empty list, logged with the
            // group's context, filter and sub-filter, shown as "-" when null. The group then shows
            // no rows instead of failing.
            try {
                return TmTask.createMany(cursor, false);
            } catch (IllegalStateException e) {
                final Group group = getGroup();
                Log.w(TAG, String.format(
                        "Unable to load models: return empty array group entry:%1$s, filter:%2$s, subfilter:%3$s -> exception: %4$s",
                        group.getEntryContext().toString(),
                        group.getFilterType().toString(),
                        group.getSubFilterType() != null ? group.getSubFilterType().toString() : "-",
                        e.getMessage()));
                return new ArrayList<>();
            }
        }

        @Override
        protected void onFinishedLoadingModels(final MyTasksWithTasksFragment fragment, final Group group, final ArrayList<TmTask> list) {
            // The list goes to the adapter first, and only then is the base fragment told that
            // this group has been processed.
            fragment.getExpandableListAdapter().changeList(group, fragment.mExpandableListView, list);
            fragment.onLoaderProcessed(group);

            if (group.getFilterType() == FilterType.TODO && group.getEntryContext() == EntryContext.TODAY)
                fragment.totalTodayOwnUncompletedTasks = list.size();
            else if (group.getFilterType() == FilterType.TODO && group.getEntryContext() == EntryContext.LATER)
                fragment.totalLaterOwnUncompletedTasks = list.size();

            // The sum must exceed one. For example, 1 today and 0 later gives false, while 1 and 1
            // gives true.
            boolean newHasOwnUncompletedTasks = (fragment.totalTodayOwnUncompletedTasks + fragment.totalLaterOwnUncompletedTasks) > 1;
            // The options menu is rebuilt only when the flag flips; requireNonNull throws if the
            // fragment has no activity at that moment.
            if (fragment.hasOwnUncompletedTasks != newHasOwnUncompletedTasks) {
                FragmentActivity activity = fragment.getActivity();
                Objects.requireNonNull(activity);
                activity.invalidateOptionsMenu();
            }
            fragment.hasOwnUncompletedTasks = newHasOwnUncompletedTasks;
        }

    }

    /**
     * Must be implemented by the hosting context; onAttach throws otherwise.
     */
    public interface OnMyTasksWithTasksFragmentInteractionListener {
        /**
         * Receives the tapped task together with its group's filter type and entry context.
         */
        void onTaskClicked(TmTask tmTask, @NonNull FilterType filterType, @NonNull EntryContext entryContext);

        /**
         * Called for row 0 of the ASSIGN group, which is not a task.
         */
        void onAssignClicked(@NonNull FilterType filterType);
    }
}
