package builders.are.we.keyplan.fragment;

import android.database.Cursor;
import android.support.v4.app.LoaderManager;

import builders.are.we.keyplan.R;
import builders.are.we.keyplan.adapter.MyTasksExpandableListAdapter;
import builders.are.we.keyplan.enums.EntryContext;
import builders.are.we.keyplan.enums.FilterType;
import builders.are.we.keyplanbase.adapter.AbstractExpandableListAdapter.Group;
import builders.are.we.keyplanbase.adapter.AbstractExpandableListAdapter.Group.GroupList;
import builders.are.we.keyplanbase.fragment.AbstractMainContextFragment;

public class MyTasksFragment extends AbstractMainContextFragment<MyTasksExpandableListAdapter> implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Same tracking name as MyTasksWithTasksFragment, so both report as one screen.
     */
    private static final String TRACK_SCREEN = "MyTasks";

    @Override
    protected GroupList setupGroups() {
        final GroupList groups = new GroupList();
        // getString needs the fragment to be attached when the groups are built.
        groups.add(new Group(getString(R.string.my_tasks_today), FilterType.TODO, EntryContext.TODAY));
        groups.add(new Group(getString(R.string.my_tasks_later), FilterType.TODO, EntryContext.LATER));
        groups.add(new Group(getString(R.string.my_tasks_to_assign), FilterType.TODO, EntryContext.ASSIGN));
        return groups;
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.my_tasks_no_results);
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
