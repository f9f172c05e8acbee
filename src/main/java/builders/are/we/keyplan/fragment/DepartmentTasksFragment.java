/*
 * Shows department tasks in two expandable groups, both built with the DEPARTMENT filter and the
 * TODAY and LATER entry contexts. The base fragment does the loading and display, and this
 * subclass supplies the groups, the empty-list text and the tracking screen name.
 */
package builders.are.we.keyplan.fragment;

import android.database.Cursor;
import android.support.v4.app.LoaderManager;
import android.support.v4.widget.SwipeRefreshLayout;

import builders.are.we.keyplan.R;
import builders.are.we.keyplan.adapter.DepartmentTasksExpandableListAdapter;
import builders.are.we.keyplan.enums.EntryContext;
import builders.are.we.keyplan.enums.FilterType;
import builders.are.we.keyplanbase.adapter.AbstractExpandableListAdapter.Group;
import builders.are.we.keyplanbase.adapter.AbstractExpandableListAdapter.Group.GroupList;
import builders.are.we.keyplanbase.fragment.AbstractMainContextFragment;

public class DepartmentTasksFragment extends AbstractMainContextFragment<DepartmentTasksExpandableListAdapter> implements
        LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Screen name that getTrackScreenName reports for this list.
     */
    private static final String TRACK_SCREEN = "DepartmentTasks";

    @Override
    protected GroupList setupGroups() {
        final GroupList groups = new GroupList();
        // The titles reuse the my-tasks today and later strings, so only the DEPARTMENT filter
        // type tells these groups apart from MyTasksFragment.
        groups.add(new Group(getString(R.string.my_tasks_today), FilterType.DEPARTMENT, EntryContext.TODAY));
        groups.add(new Group(getString(R.string.my_tasks_later), FilterType.DEPARTMENT, EntryContext.LATER));
        return groups;
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.department_tasks_no_results);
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

}
