/*
 * Lists PM objects in a single expandable group and narrows them by a search text and three
 * optional yes/no filters. Search and filter changes each store their value in a field and then
 * restart the group's loader. createLoader reads those fields to set the group title and to build
 * the content provider query. setupGroups has to run before the handlers have any effect, because
 * they skip the restart while mLaterGroup is null.
 */
package builders.are.we.keyplan.fragment;

import android.database.Cursor;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v7.widget.SearchView;

import builders.are.we.keyplan.R;
import builders.are.we.keyplan.activity.OnFilterChangedInteractionListener;
import builders.are.we.keyplan.adapter.MyObjectsOverviewExpandableListAdapter;
import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.database.contract.PmObjectContract;
import builders.are.we.keyplan.enums.EntryContext;
import builders.are.we.keyplan.enums.FilterType;
import builders.are.we.keyplanbase.adapter.AbstractExpandableListAdapter.Group;
import builders.are.we.keyplanbase.adapter.AbstractExpandableListAdapter.Group.GroupList;
import builders.are.we.keyplanbase.fragment.AbstractMainContextFragment;

public class MyObjectsOverviewFragment extends AbstractMainContextFragment<MyObjectsOverviewExpandableListAdapter> implements
        LoaderManager.LoaderCallbacks<Cursor>,
        SearchView.OnQueryTextListener, OnFilterChangedInteractionListener {

    private static final String TRACK_SCREEN = "ParkOverview";
    /**
     * The only group; kept so the handlers can restart its loader and createLoader can retitle it.
     */
    private Group mLaterGroup;
    private String mSearchQuery;
    /**
     * Each filter is tri-state: null means not filtered, and true or false requires that value.
     */
    private Boolean mFilterIsOccupied = null;
    private Boolean mFilterIsAvailable = null;
    private Boolean mFilterIsRentable = null;

    @Override
    protected GroupList setupGroups() {
        final GroupList groups = new GroupList();
        mLaterGroup = new Group(getString(R.string.object_overview_all), FilterType.MY_OBJECTS, EntryContext.LATER);
        groups.add(mLaterGroup);
        return groups;
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.object_overview_no_results);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false lets the SearchView take its default submit action; filtering already
        // happens on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        mSearchQuery = newText;
        if (mLaterGroup != null) {
            // Restarting makes createLoader run again, so the query picks up the new mSearchQuery.
            LoaderManager.getInstance(this).restartLoader(mLaterGroup.getLoaderId(), null, this);
            resetLoader(mLaterGroup);
        }
        return true;
    }

    @Override
    protected CursorLoader createLoader(final Group group) {

        // Any non-null filter, or a non-empty search text, gives the filtered title. For example,
        // all filters null with the query "" gives the all title, while the query "a" gives the
        // filtered one.
        if (mFilterIsAvailable != null || mFilterIsRentable != null || mFilterIsOccupied != null) {
            mLaterGroup.setGroupTitle(getString(R.string.object_overview_filtered));
        } else {
            if (mSearchQuery == null || mSearchQuery.equals("")) {
                mLaterGroup.setGroupTitle(getString(R.string.object_overview_all));
            } else {
                mLaterGroup.setGroupTitle(getString(R.string.object_overview_filtered));
            }
        }

        // The where clause combines the current user, the group's filter and context, the search
        // text and the three tri-state filters; the sort depends only on the filter type.
        return new CursorLoader(requireActivity(),
                WabContentProviderInfo.CONTENT_URI_PM_OBJECT,
                null,
                PmObjectContract.QueryHelper.getWhereForOverview(
                        getMe(),
                        group.getFilterType(),
                        group.getEntryContext(),
                        mSearchQuery,
                        mFilterIsOccupied,
                        mFilterIsAvailable,
                        mFilterIsRentable),
                null,
                PmObjectContract.QueryHelper.getSortQuery(group.getFilterType()));
    }

    @Override
    public boolean onFilterChanged(int filterId, final Long filterValue) {
        boolean hasFilter = false;

        if (filterId == R.id.isAvailableSpinner) {
            // Spinner values map as follows: null clears the filter, 1 becomes true, and any other
            // number, such as 0, becomes false.
            mFilterIsAvailable = (filterValue == null ? null : (filterValue == 1));
        } else if (filterId == R.id.isOccupiedSpinner) {
            mFilterIsOccupied = (filterValue == null ? null : (filterValue == 1));
        } else if (filterId == R.id.isRentableSpinner) {
            mFilterIsRentable = (filterValue == null ? null : (filterValue == 1));
        }

        // The loader restarts on every call, even for a filter id matched by none of the branches
        // above.
        if (mLaterGroup != null) {
            LoaderManager.getInstance(this).restartLoader(mLaterGroup.getLoaderId(), null, this);
            resetLoader(mLaterGroup);
        }

        // The result reports whether any of the three filters is active after this call, not
        // whether this call changed one.
        if (mFilterIsOccupied != null || mFilterIsAvailable != null || mFilterIsRentable != null) {
            hasFilter = true;
        }

        return hasFilter;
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
