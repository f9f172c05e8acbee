/*
 * Supplies the PmLocation details to the generic checkbox selection screen. These are a cursor
 * loader over the location content URI, conversion of cursor rows into PmLocation objects, and a
 * LocationListAdapter built from the previously selected primary keys.
 */
package builders.are.we.keyplanbase.activity;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;

import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.model.PmLocation;
import builders.are.we.keyplanbase.adapter.LocationListAdapter;
import builders.are.we.waf.adapter.CheckableEntityListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Select the locations from a list of check boxes
 */
public class SelectLocationsActivity extends AbstractSelectEntitiesActivity<PmLocation> {

    public static final String TRACK_SCREEN = "SelectLocations";

    @Override
    protected CheckableEntityListAdapter<PmLocation> createEntityListAdapterByPks(Context context, ArrayList<Integer> selectedPKs) {
        return new LocationListAdapter(context, getAdapterResourceId(), selectedPKs);
    }

    @Override
    protected List<PmLocation> createMany(Cursor cursor) {
        return PmLocation.createMany(cursor, false);
    }

    @Override
    protected CursorLoader createLoader() {
        // Null projection, selection, arguments and sort order load every column of every location
        // row, in the provider's default order.
        return new CursorLoader(this, WabContentProviderInfo.CONTENT_URI_PM_LOCATION, null, null, null, null);
    }
}
