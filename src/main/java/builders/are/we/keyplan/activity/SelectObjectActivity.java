/*
 * Lets the user pick one object from a searchable list and returns it to the caller as JSON. Two
 * spinners, each filled by its own cursor loader, narrow the list by location and by group. Any
 * change to a spinner, and any finished spinner load, restarts the entity loader, whose query
 * createLoader builds from the search text and both selected ids. A filter button added to the
 * search view slides the filter table in or out by applying one of two prepared constraint sets
 * under an animated transition. Its icon tint shows whether either filter is set.
 */
package builders.are.we.keyplan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.transition.AutoTransition;
import android.support.transition.Transition;
import android.support.transition.TransitionManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;

import builders.are.we.keyplan.GsonBuilder;
import builders.are.we.keyplan.R;
import builders.are.we.keyplan.adapter.ObjectListAdapter;
import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.model.PmObject;
import builders.are.we.keyplan.query.PmObjectQuery;
import builders.are.we.keyplanbase.activity.AbstractSelectEntityWithSearchActivity;
import builders.are.we.waf.adapter.CheckableEntityListAdapter;
import builders.are.we.waf.database.query.WhereConstraints;
import builders.are.we.waf.libraries.utils.FormUtils;

import java.util.List;

public class SelectObjectActivity extends AbstractSelectEntityWithSearchActivity<PmObject> implements SearchView.OnQueryTextListener {
    /**
     * Loader ids that onCreateLoader, onLoadFinished and onLoaderReset route on; they must differ
     * from LOADER_ENTITIES, or the spinner branches would take over the entity loader.
     */
    private static final int LOADER_LOCATIONS = 2;
    private static final int LOADER_GROUPS = 3;

    /**
     * _id is included because the cursor adapters need that column; only name is displayed.
     */
    private static final String[] LOCATION_PROJECTION = {
            "_id",
            "name"
    };
    /**
     * Columns bound into the spinner rows, paired index by index with adapterTo, so name goes into
     * android.R.id.text1.
     */
    private static final String[] LOCATIONS_ADAPTER = {
            "name"
    };
    private static final String[] GROUP_PROJECTION = {
            "_id",
            "name"
    };
    private static final String[] GROUPS_ADAPTER = {
            "name"
    };
    public static final String TRACK_SCREEN = "SelectObject";


    /**
     * Starts true, so the first click applies the visible constraint set; each click then flips it
     * right after applying the set for the opposite state.
     */
    private boolean isFilterHidden = true;

    private int mFilterActiveColor;

    private ConstraintSet mConstraintSetHidden;
    private Transition mTransition;

    private TableLayout mFilterTable;


    private Spinner mLocationSpinner;
    private SimpleCursorAdapter mLocationCursorAdapter;

    private Spinner mGroupSpinner;
    private SimpleCursorAdapter mGroupCursorAdapter;

    /**
     * Null means no filter on that field; spinner selections set these, and an id of -1 is also
     * turned into null.
     */
    private Long mSelectedLocationId;
    private Long mSelectedGroupId;

    /**
     * Per loader id, whether its last load completed: set false in onCreateLoader and
     * onLoaderReset, and true once a location or group cursor has been applied.
     */
    private SparseBooleanArray mFinishedLoading = new SparseBooleanArray();
    private ConstraintSet mConstraintSetVisible;

    AppCompatImageButton mFilterButton;

    Toolbar mToolbar;
    private ConstraintLayout mConstraintLayout;

    @Override
    protected void onCreateExtended(Bundle savedInstanceState) {
        super.onCreateExtended(savedInstanceState);

        mFilterTable = findViewById(R.id.filters);
        mToolbar = findViewById(R.id.toolbar);
        mConstraintLayout = findViewById(R.id.constraintLayout);

        // ConstraintSet toggle to change view
        mConstraintSetVisible = new ConstraintSet();
        // Visible state: the filter table is pinned to the top of the parent and the list hangs
        // below it.
        mConstraintSetVisible.clone(mConstraintLayout);
        // Both vertical anchors of the table and the top of the list are cleared first, so that in
        // each set only the connections made afterwards remain.
        mConstraintSetVisible.clear(R.id.filters, ConstraintSet.TOP);
        mConstraintSetVisible.clear(R.id.filters, ConstraintSet.BOTTOM);
        mConstraintSetVisible.clear(R.id.listView, ConstraintSet.TOP);
        mConstraintSetVisible.connect(R.id.filters, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        mConstraintSetVisible.connect(R.id.listView, ConstraintSet.TOP, R.id.filters, ConstraintSet.BOTTOM);
        // Hidden state: the table's bottom is tied to the parent's top, which places it above the
        // visible area, and the list starts at the top of the parent.
        mConstraintSetHidden= new ConstraintSet();
        mConstraintSetHidden.clone(mConstraintLayout);
        mConstraintSetHidden.clear(R.id.filters, ConstraintSet.TOP);
        mConstraintSetHidden.clear(R.id.filters, ConstraintSet.BOTTOM);
        mConstraintSetHidden.clear(R.id.listView, ConstraintSet.TOP);
        mConstraintSetHidden.connect(R.id.filters, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        mConstraintSetHidden.connect(R.id.listView, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);

        mFilterActiveColor = getColor(R.color.filterActiveMenuIconColor);

        // Animation
        mTransition = new AutoTransition();
        // A 100 ms slide; this one Transition instance is reused for every toggle, which is why
        // each per-click listener removes itself.
        mTransition.setDuration(100);
        mTransition.setInterpolator(new AccelerateDecelerateInterpolator());

        ListView listView = findViewById(R.id.listView);
        // Tapping a row serializes that object with the shared Gson under
        // INTENT_DATA_SELECTED_ENTITY_JSON, then closes the screen with RESULT_OK.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(
                    INTENT_DATA_SELECTED_ENTITY_JSON,
                    GsonBuilder.getGson().toJson(mAdapter.getItem(position)));
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        });

        // Shared by both spinners; each adapter starts with no cursor until its loader delivers
        // one.
        int[] adapterTo = new int[]{android.R.id.text1};
        // Location
        mLocationSpinner = findViewById(R.id.locationSpinner);
        mLocationCursorAdapter = new SimpleCursorAdapter(this,
                R.layout.spinner_filter_item,
                null,
                LOCATIONS_ADAPTER, adapterTo,
                0);
        mLocationCursorAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mLocationSpinner.setAdapter(mLocationCursorAdapter);
        mLocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Example: choosing the entry whose id is -1 stores null, so createLoader falls
                // back to the user's filtered location list instead of a single location.
                mSelectedLocationId = id;
                if(mSelectedLocationId == -1L){
                    mSelectedLocationId = null;
                }
                // Re-queries the object list with the new location, then updates the filter icon
                // tint.
                getLoaderManager().restartLoader(LOADER_ENTITIES, null, SelectObjectActivity.this);
                updateFilter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                mSelectedLocationId = null;
                getLoaderManager().restartLoader(LOADER_ENTITIES, null, SelectObjectActivity.this);
                updateFilter();
            }
        });


        // Group
        mGroupSpinner = findViewById(R.id.groupSpinner);
        mGroupCursorAdapter = new SimpleCursorAdapter(this,
                R.layout.spinner_filter_item,
                null,
                GROUPS_ADAPTER, adapterTo,
                0);
        mGroupCursorAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mGroupSpinner.setAdapter(mGroupCursorAdapter);
        mGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Same -1 rule as for locations; a null group id adds no group condition at all.
                mSelectedGroupId = id;
                if(mSelectedGroupId == -1L){
                    mSelectedGroupId = null;
                }
                getLoaderManager().restartLoader(LOADER_ENTITIES, null, SelectObjectActivity.this);
                updateFilter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                mSelectedGroupId = null;
                getLoaderManager().restartLoader(LOADER_ENTITIES, null, SelectObjectActivity.this);
                updateFilter();
            }
        });
        // The spinner loads start only after both adapters and listeners exist, because
        // onLoadFinished writes into them.
        getLoaderManager().initLoader(LOADER_LOCATIONS, null, this);
        getLoaderManager().initLoader(LOADER_GROUPS, null, this);
    }

    @Override
    protected CheckableEntityListAdapter<PmObject> createEntityListAdapter(Context context, List<PmObject> models) {
        return new ObjectListAdapter(context, getAdapterResourceId(), models);
    }

    @Override
    protected List<PmObject> createMany(Cursor cursor) {
        return PmObject.createMany(cursor, false);
    }

    /**
     * Builds the object query from the search text, then the location, then the optional group,
     * sorted by name. Without a chosen location the query is limited to
     * getMe().getFilteredPmLocationIdsAsList(), so it always carries a location condition; a
     * chosen location replaces that list with one id.
     */
    @Override
    protected CursorLoader createLoader(String query) {
        PmObjectQuery pmObjectQuery = new PmObjectQuery("OBJECT SELECT");

        pmObjectQuery.filterBySearchQuery(query);

        if(mSelectedLocationId != null){
            pmObjectQuery.add("PmObject.pm_location_id", mSelectedLocationId.longValue());
        }
        else{
            pmObjectQuery.add("PmObject.pm_location_id", getWabApplication().getMe().getFilteredPmLocationIdsAsList());
        }

        if(mSelectedGroupId != null){
            pmObjectQuery.add("PmObject.pm_bungalow_group_id", mSelectedGroupId.longValue());
        }



        return new CursorLoader(
                this,
                WabContentProviderInfo.CONTENT_URI_PM_OBJECT,
                null,
                pmObjectQuery.build(),
                null,
                "PmObject.name ASC"
        );
    }

    /**
     * Adds the filter toggle ahead of the base buttons and keeps it in mFilterButton so
     * updateFilter can tint it.
     */
    @Override
    protected void addButtons(SearchView searchView) {
        mFilterButton = addButton(searchView, R.drawable.ic_filter_list_white_24dp, v ->
        {

            // beginDelayedTransition has to run before applyTo, so the constraint change is
            // animated instead of applied at once.
            TransitionManager.beginDelayedTransition(mConstraintLayout, mTransition);
            if(!isFilterHidden){
                mConstraintSetHidden.applyTo(mConstraintLayout);
            }
            else{
                mConstraintSetVisible.applyTo(mConstraintLayout);

            }
            isFilterHidden = !isFilterHidden;
            // A new listener is attached on each click; it runs at the end of this slide only.
            mTransition.addListener(new Transition.TransitionListener(){
                @Override
                public void onTransitionStart(Transition transition) {

                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    transition.removeListener(this);
                    // Runs after the slide finishes and reads the already flipped isFilterHidden,
                    // so the table turns INVISIBLE only once it has moved off screen.
                    if(!isFilterHidden){
                        mFilterTable.setVisibility(View.VISIBLE);
                    }
                    else{
                        mFilterTable.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });
        });
        super.addButtons(searchView);
    }

    /**
     * Marks any loader id as not finished, then builds the location or group query; all other ids
     * go to the base class. Locations are limited to the user's filtered location ids, while
     * groups get a WhereConstraints with no conditions added.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.d(TAG, "onCreateLoader " + id);
        mFinishedLoading.put(id, false);

        if(id == LOADER_LOCATIONS){
            WhereConstraints wc = new WhereConstraints();
            wc.add("PmLocation.pm_location_id", getWabApplication().getMe().getFilteredPmLocationIdsAsList());
            return new CursorLoader(
                    this,
                    WabContentProviderInfo.CONTENT_URI_PM_LOCATION,
                    LOCATION_PROJECTION,
                    wc.build(),
                    null,
                    "PmLocation.name ASC");
        }
        else if(id == LOADER_GROUPS){
            WhereConstraints wc = new WhereConstraints();
            return new CursorLoader(
                    this,
                    WabContentProviderInfo.CONTENT_URI_PM_GROUP,
                    GROUP_PROJECTION,
                    wc.build(),
                    null,
                    "PmGroup.name ASC");
        }
        return super.onCreateLoader(id, args);
    }

    /**
     * For a spinner loader, wraps the cursor with getMergedCursorWithEmptyState, restores the
     * previous selection by id, and restarts the entity loader so the list matches the restored
     * filter.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Log.d(TAG, "onLoadFinished " + loader.getId());
        switch (loader.getId()) {
            case (LOADER_LOCATIONS):
                Cursor mergedCursor = getMergedCursorWithEmptyState(cursor);

                // Counts the unwrapped cursor, so an empty result leaves the spinner disabled
                // whatever rows the merged cursor adds.
                mLocationSpinner.setEnabled(cursor.getCount() > 0);
                mLocationCursorAdapter.changeCursor(mergedCursor);
                mLocationCursorAdapter.notifyDataSetChanged();
                // Restores the stored id after a reload; if this changes the selection, the
                // spinner may call onItemSelected, which restarts the entity loader again.
                FormUtils.setSelectedItemForSpinnerById(mLocationSpinner, mLocationCursorAdapter, mSelectedLocationId);
                getLoaderManager().restartLoader(LOADER_ENTITIES, null, this);
                mFinishedLoading.put(loader.getId(), true);
                break;
            case (LOADER_GROUPS):
                mergedCursor = getMergedCursorWithEmptyState(cursor);

                mGroupSpinner.setEnabled(cursor.getCount() > 0);
                mGroupCursorAdapter.changeCursor(mergedCursor);
                mGroupCursorAdapter.notifyDataSetChanged();
                FormUtils.setSelectedItemForSpinnerById(mGroupSpinner, mGroupCursorAdapter, mSelectedGroupId);
                getLoaderManager().restartLoader(LOADER_ENTITIES, null, this);
                mFinishedLoading.put(loader.getId(), true);
                break;
            default:
                super.onLoadFinished(loader, cursor);
                break;
        }
    }

    /**
     * Tints the icon with mFilterActiveColor when either id is non-null and white otherwise; it
     * does nothing while mFilterButton has not been created yet.
     */
    private void updateFilter() {
        boolean isFilterActive = mSelectedGroupId != null || mSelectedLocationId != null;

        if(mFilterButton != null) {
            mFilterButton.getDrawable().setTint(isFilterActive ? mFilterActiveColor : Color.WHITE);
        }
    }

    /**
     * changeCursor(null) also closes the old cursor, and disabling the spinner keeps stale rows
     * from being opened through selectLocation or selectGroup.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        Log.d(TAG, "onLoaderReset " + loader.getId());
        mFinishedLoading.put(loader.getId(), false);
        switch (loader.getId()) {
            case (LOADER_LOCATIONS):
                mLocationSpinner.setEnabled(false);
                mLocationCursorAdapter.changeCursor(null);
                mLocationCursorAdapter.notifyDataSetChanged();
                break;
            case (LOADER_GROUPS):
                mGroupSpinner.setEnabled(false);
                mGroupCursorAdapter.changeCursor(null);
                mGroupCursorAdapter.notifyDataSetChanged();
                break;
            default:
                super.onLoaderReset(loader);
        }
    }

    // Used in xml
    public void selectLocation(View view) {
        // Opens the drop-down only while the spinner is enabled, which means its last load
        // returned at least one row.
        if (mLocationSpinner.isEnabled()) {
            mLocationSpinner.performClick();
        }
    }

    // Used in xml
    public void selectGroup(View view) {
        if (mGroupSpinner.isEnabled()) {
            mGroupSpinner.performClick();
        }
    }

    @Override
    protected boolean shouldSelectAtLeastOne() {
        return true;
    }

    @Override
    protected int getAdapterResourceId() {
        return R.layout.item_selectable_object;
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.activity_select_object;
    }

}
