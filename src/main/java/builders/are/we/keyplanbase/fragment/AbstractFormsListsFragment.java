/*
 * Shows an expandable list in which each group is filled from its own cursor loader. onCreateView
 * builds the list and creates the adapter by reflection from the subclass's type argument, then
 * starts one loader per group. onLoadFinished passes each cursor to the subclass and keeps it in
 * mCursors, which closes the previous cursor for that loader id. The subclass then calls
 * onLoaderProcessed, and the list replaces the progress bar once every group reports loaded.
 * Per-group collapse state is read from Preferences when the view is built and written back on
 * pause, and synchronization broadcasts received while resumed stop the refresh spinner.
 */
package builders.are.we.keyplanbase.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.StaleDataException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import builders.are.we.keyplan.Constants;
import builders.are.we.keyplan.Preferences;
import builders.are.we.keyplan.R;
import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplan.enums.EntryContext;
import builders.are.we.keyplan.enums.FilterType;
import builders.are.we.keyplan.model.PmObject;
import builders.are.we.keyplan.model.User;
import builders.are.we.keyplanbase.activity.AbstractActivity;
import builders.are.we.keyplanbase.adapter.AbstractExpandableListAdapter;
import builders.are.we.waf.fragment.AbstractFragment;
import builders.are.we.waf.libraries.utils.InterfaceUtils;
import builders.are.we.waf.libraries.utils.ReflectionUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The adapter class is read at runtime from the subclass's generic declaration, so a subclass must
 * bind A to a concrete adapter that has a (Context, User, GroupList) constructor.
 */
public abstract class AbstractFormsListsFragment<A extends AbstractExpandableListAdapter> extends AbstractFragment<AbstractActivity>
        implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "AbstractFormsListsFragment";

    /**
     * Keyed by loader id; each entry is the last cursor delivered to that loader, and it is closed
     * when replaced, reset or when the fragment is destroyed.
     */
    protected final SparseArray<Cursor> mCursors = new SparseArray<>();
    protected TextView mEmptyTextView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected ExpandableListView mExpandableListView;
    protected A mExpandableListAdapter;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Built once by getGroupList from setupGroups and then reused, so loader ids map to the same
     * Group objects for the fragment's life.
     */
    private AbstractExpandableListAdapter.Group.GroupList mGroupList;
    /**
     * Set by each SYNCHRONIZATION_STARTED broadcast; a finished broadcast stops the spinner only
     * if its id matches, and null disables that match.
     */
    private Long mLastSynchronizationId = null;
    private ProgressBar mLoadingDataProgressBar;
    /**
     * Group key to collapsed flag; a key that is absent counts as expanded.
     */
    private HashMap<String, Boolean> mCollapseState = new HashMap<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forms_lists, container, false);

        // we do not have that from layout yet
        mExpandableListView = null;

        // Replaces the map with the one saved under this screen name, so state written in onPause
        // is restored when the view is rebuilt.
        mCollapseState = Preferences.getCollapseState(getActivity(), getTrackScreenName());

        // Only a SwipeRefreshLayout root sets up the refresh listener, the empty text and the
        // progress bar; with a bare ExpandableListView root those fields stay unset.
        if (rootView instanceof SwipeRefreshLayout) {
            mSwipeRefreshLayout = (SwipeRefreshLayout) rootView;
            mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
            mSwipeRefreshLayout.setOnRefreshListener(this);
            mSwipeRefreshLayout.setRefreshing(false);
            mExpandableListView = rootView.findViewById(R.id.list);
            mEmptyTextView = rootView.findViewById(R.id.noResultsTextView);
            mEmptyTextView.setText(getEmptyText());
            mLoadingDataProgressBar = rootView.findViewById(R.id.loadingDataProgressBar);
        } else if (rootView instanceof ExpandableListView) {
            mExpandableListView = (ExpandableListView) rootView;
        }
        if (mExpandableListView != null && getContext() != null) {
            // hide until all data has loaded
            mExpandableListView.setVisibility(View.GONE);

            // add footer to bottom of list because of floating action button
            // use LayoutParams to make sure abs_list_view cast will succeed
            View footerView = new View(getContext());
            // The footer height depends on hasFloatingButton, so the last rows can scroll clear of
            // the floating button.
            footerView.setLayoutParams(new AbsListView.LayoutParams(
                    0, (int) getContext().getResources().getDimension(hasFloatingButton() ? R.dimen.height_footer_with_floating_action :
                    R.dimen.height_footer_without_floating_action)
            ));
            mExpandableListView.addFooterView(footerView);
            InterfaceUtils.moveExpandableListViewIndicatorToTheRight(getContext(), mExpandableListView);
            try {
                // The adapter must exist and be attached before loadCursors, because load
                // callbacks write into it; creating it also builds the group list through
                // getGroupList.
                mExpandableListAdapter = newAdapterInstance();
                mExpandableListView.setAdapter(mExpandableListAdapter);
                mExpandableListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
                    Log.d(TAG, String.format("onChildClick: %d %d %d", groupPosition, childPosition, id));
                    // Maps the flat group position to the adapter's group id and then to the
                    // Group; returning false leaves the list's default click handling in place.
                    final AbstractExpandableListAdapter.Group group = getGroupList().getByGroupId(mExpandableListAdapter.getGroupId(groupPosition));
                    if (group != null) {
                        onItemClicked(group, groupPosition, childPosition, id);
                    } else {
                        WabApplication.captureException(new Exception(String.format(Locale.getDefault(),
                                "group cannot be determine for child at %d at group %d", childPosition, groupPosition)));
                    }
                    return false;
                });
                // These listeners record every collapse and expand by group key, which onPause
                // then persists.
                mExpandableListView.setOnGroupCollapseListener(groupPosition -> setCollapseState(groupPosition, true));
                mExpandableListView.setOnGroupExpandListener(groupPosition -> setCollapseState(groupPosition, false));
                registerForContextMenu(mExpandableListView);
                InterfaceUtils.fixSwipeRefreshLayoutWithExpandableListView(mSwipeRefreshLayout, mExpandableListView);
                // initLoader reuses an existing loader with the same id, so its data can be
                // delivered again without a new query.
                loadCursors();
            } catch (Exception e) {
                // Any failure in reflection or setup is reported and shown as a toast, and the
                // view is still returned without an adapter.
                WabApplication.captureException(e);
                Toast.makeText(getActivity(), "ERROR", Toast.LENGTH_LONG).show();
            }
        }
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        trackScreen(getTrackScreenName());

        // A new receiver is registered on each resume and unregistered in onPause, so broadcasts
        // are handled only while resumed.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, intent.getAction());
                if (intent.getAction() != null) {
                    switch (intent.getAction()) {
                        case Constants.BROADCASTS.SYNCHRONIZATION_FINISHED:
                            // A missing extra reads as -1.
                            final Long synchronizationId = intent.getLongExtra(Constants.BROADCASTS.EXTRA.SYNCHRONIZATION_ID, -1L);
                            if (mLastSynchronizationId != null && mLastSynchronizationId.equals(synchronizationId)) {
                                // Posted to the layout's queue so the spinner change runs on the
                                // UI thread after pending layout work.
                                mSwipeRefreshLayout.post(() -> mSwipeRefreshLayout.setRefreshing(false));
                            }
                            break;
                        case Constants.BROADCASTS.SYNCHRONIZATION_STARTED:
                            mLastSynchronizationId = intent.getLongExtra(Constants.BROADCASTS.EXTRA.SYNCHRONIZATION_ID, -1L);
                            break;
                    }
                }
            }
        };

        final IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.BROADCASTS.SYNCHRONIZATION_STARTED);
        filter.addAction(Constants.BROADCASTS.SYNCHRONIZATION_FINISHED);
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, filter);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            if (mBroadcastReceiver != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
            }
            // Collapse state is saved on every pause, not only when the fragment is destroyed.
            Preferences.setCollapseState(getActivity(), getTrackScreenName(), mCollapseState);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // keyAt(0) is re-read each pass because resetCurrentCursor removes that entry, so the loop
        // closes every cursor until the array is empty.
        while (mCursors.size() > 0) {
            resetCurrentCursor(mCursors.keyAt(0));
        }
        destroyLoaders();
    }


    protected void onItemClicked(AbstractExpandableListAdapter.Group group, int groupPosition, int childPosition, long id) {
        Log.d(TAG, String.format("onItemClicked: %s %s %d %d %d", group.getFilterType(), group.getEntryContext(), groupPosition, childPosition, id));
    }


    @SuppressWarnings("unchecked")
    private A newAdapterInstance() throws InvocationTargetException, NoSuchMethodException, java.lang.InstantiationException, IllegalAccessException {
        // The first type argument that this concrete class binds for AbstractFormsListsFragment is
        // taken as the adapter class.
        final List<?> typeArguments = ReflectionUtils.getTypeArguments(AbstractFormsListsFragment.class, this.getClass());
        Class adapterClass = (Class) typeArguments.get(0);
        Constructor constructor = adapterClass
                .getDeclaredConstructor(Context.class, User.class, AbstractExpandableListAdapter.Group.GroupList.class);
        return (A) constructor.newInstance(getActivity(),
                getParentActivity().getWabApplication().getMe(), getGroupList());
    }


    /**
     * Lazily builds the group list; later calls return the same instance.
     */
    public AbstractExpandableListAdapter.Group.GroupList getGroupList() {
        if (mGroupList == null) {
            mGroupList = setupGroups();
        }
        return mGroupList;
    }


    protected abstract CursorLoader createLoader(AbstractExpandableListAdapter.Group group);

    protected abstract void onLoaderFinished(AbstractExpandableListAdapter.Group group, Cursor cursor);

    protected abstract AbstractExpandableListAdapter.Group.GroupList setupGroups();

    /**
     * Returning false skips starting, restarting and destroying a loader for that group.
     */
    protected boolean shouldCreateLoader(AbstractExpandableListAdapter.Group group) {
        return true;
    }

    protected abstract String getTrackScreenName();

    protected abstract String getEmptyText();

    protected abstract boolean hasFloatingButton();

    protected void loadCursors() {
        for (final AbstractExpandableListAdapter.Group group : getGroupList()) {
            if (shouldCreateLoader(group)) {
                getLoaderManager().initLoader(group.getLoaderId(), null, this);
            }
        }
    }

    public void reload() {
        reloadCursors();
    }

    protected void reloadCursors() {
        // restartLoader drops each loader's current data and queries again, so onLoadFinished runs
        // again for every group.
        for (AbstractExpandableListAdapter.Group group : getGroupList()) {
            if (shouldCreateLoader(group)) {
                getLoaderManager().restartLoader(group.getLoaderId(), null, this);
            }
        }
    }

    protected void destroyLoaders() {
        for (final AbstractExpandableListAdapter.Group group : getGroupList()) {
            if (shouldCreateLoader(group)) {
                getLoaderManager().destroyLoader(group.getLoaderId());
            }
        }
    }

    /**
     * Clears the adapter's data for the group when its loader is reset.
     */
    protected void resetLoader(AbstractExpandableListAdapter.Group group) {
        mExpandableListAdapter.resetListOrForm(group);
    }

    /**
     * Subclasses call this after a group's data is in the adapter: the group is marked loaded, its
     * saved collapse state is applied, and the list is revealed once all groups have loaded.
     */
    protected void onLoaderProcessed(AbstractExpandableListAdapter.Group group) {
        group.setHasBeenLoaded();
        collapseOrExpandListByGroup(group);

        if (getGroupList().hasAllBeenLoaded()) {
            mLoadingDataProgressBar.setVisibility(View.GONE);
            mExpandableListView.setVisibility(View.VISIBLE);
        }

        updateEmptyStateAndRefreshState();
    }

    protected void updateEmptyStateAndRefreshState() {
        // Nothing changes until every group has loaded; then the empty text shows only when the
        // adapter holds zero groups, and any running refresh spinner stops.
        if (getGroupList().hasAllBeenLoaded()) {
            if (mEmptyTextView != null) {
                if (mExpandableListAdapter.getGroupCount() == 0) {
                    mEmptyTextView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyTextView.setVisibility(View.GONE);
                }
            }

            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }


    public User getMe() {
        return getParentActivity().getWabApplication().getMe();
    }

    protected void swapCursorForLoader(int loaderId, Cursor cursor) {
        final Cursor currentCursor = mCursors.get(loaderId);
        // The old cursor is closed only when it is a different object, so a cursor that is
        // delivered again stays open.
        if (currentCursor != null && currentCursor != cursor) {
            currentCursor.close();
        }
        mCursors.put(loaderId, cursor);
    }


    /**
     * Closes and forgets the cursor for this loader id; an id with no entry is ignored.
     */
    protected void resetCurrentCursor(int loaderId) {
        final Cursor curCursor = mCursors.get(loaderId);
        if (curCursor != null) {
            curCursor.close();
            mCursors.remove(loaderId);
        }
    }


    public void setCollapseState(int groupPosition, boolean collapsed) {
        // Reads mGroupList directly; it is already set because creating the adapter called
        // getGroupList before these listeners were attached.
        final AbstractExpandableListAdapter.Group group = mGroupList.getByGroupId(mExpandableListAdapter.getGroupId(groupPosition));
        if (group != null) {
            mCollapseState.put(group.getKey(), collapsed);
        }
    }


    protected boolean getCollapseState(AbstractExpandableListAdapter.Group group) {
        Boolean collapsed = mCollapseState.get(group.getKey());
        // An unknown key returns false, meaning expanded.
        return collapsed == null ? false : collapsed;
    }


    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns null for a loader id that matches no group.
        final AbstractExpandableListAdapter.Group loaderGroup = getGroupList().getByLoaderId(id);
        if (loaderGroup != null) {
            return createLoader(loaderGroup);
        }
        return null;
    }

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        final AbstractExpandableListAdapter.Group group = getGroupList().getByLoaderId(loader.getId());
        if (group != null) {
            // The subclass receives the new cursor first; the previous cursor for this id is
            // closed only afterwards, in swapCursorForLoader.
            onLoaderFinished(group, cursor);
        }
        swapCursorForLoader(loader.getId(), cursor);
    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loader) {
        // Every group with this loader id is cleared in the adapter, then its cursor is closed and
        // removed.
        for (final AbstractExpandableListAdapter.Group group : getGroupList()) {
            if (group.getLoaderId() == loader.getId()) {
                resetLoader(group);
            }
        }

        resetCurrentCursor(loader.getId());
    }

    protected void collapseOrExpandListByGroup(AbstractExpandableListAdapter.Group group) {
        // A null position means the adapter does not currently show this group, and nothing is
        // done.
        Integer listPosition = mExpandableListAdapter.getGroupPositionByGroupId(group.getGroupId());
        if (listPosition != null) {
            // The group collapses if it was saved as collapsed or is configured to always start
            // collapsed; otherwise it expands.
            if (getCollapseState(group) || group.isAlwaysStartCollapsed()) {
                mExpandableListView.collapseGroup(listPosition);
            }
            else {
                mExpandableListView.expandGroup(listPosition);
            }
        }

    }

    @Override
    public void onRefresh() {
        // Pulling to refresh starts the synchronization service; the spinner stops when a matching
        // finished broadcast arrives or when all groups reload.
        if(getActivity() != null) {
            ((WabApplication)getActivity().getApplication()).startSynchronizationService(true);
        }
    }


    public void hideSwipeToRefreshAndCancelListener() {
        // Clearing the id means a later finished broadcast for the current synchronization no
        // longer touches the spinner.
        mLastSynchronizationId = null;
        mSwipeRefreshLayout.post(() -> mSwipeRefreshLayout.setRefreshing(false));
    }


    public A getExpandableListAdapter() {
        return mExpandableListAdapter;
    }



    /**
     * Turns a group's cursor into models off the main thread and delivers them on the main thread;
     * the fragment is held weakly so a running task does not keep it alive.
     */
    public abstract static class GroupProcessing<T, A extends AbstractFormsListsFragment> extends AsyncTask<Cursor, Void, T> {
        private final WeakReference<A> fragmentReference;
        private final AbstractExpandableListAdapter.Group mGroup;

        protected GroupProcessing(A fragment, AbstractExpandableListAdapter.Group group) {
            fragmentReference = new WeakReference<>(fragment);
            mGroup = group;
        }


        public AbstractExpandableListAdapter.Group getGroup() {
            return mGroup;
        }

        protected abstract T loadingModels(Cursor cursor);

        protected abstract void onFinishedLoadingModels(A fragment, AbstractExpandableListAdapter.Group group, T results);

        @Override
        protected final T doInBackground(Cursor... params) {
            final A fragment = getFragment();
            if (fragment != null && fragment.getActivity() != null) {
                final Cursor cursor = params[0];
                if (cursor.isClosed()) {
                    return null;
                }
                try {
                    return loadingModels(cursor);
                } catch (StaleDataException e) {
                    return null;
                }
            }
            return null;
        }

        @Override
        protected final void onPostExecute(T results) {
            super.onPostExecute(results);
            final A fragment = getFragment();
            if (fragment != null && fragment.getActivity() != null) {
                if (results != null) {
                    onFinishedLoadingModels(fragment, mGroup, results);
                }
            }
        }

        protected A getFragment() {
            return fragmentReference.get();
        }
    }

    /**
     * Implemented by the host activity to receive assign and object clicks.
     */
    public interface OnMainContextFragmentInteractionListener {
        void onAssignClicked(FilterType filterType);
        void onObjectClicked(PmObject pmObject, FilterType filterType, EntryContext entryContext);
    }
}
