/*
 * Fills each group of the expandable list with PmObject rows. The rows are queried through the
 * PmObject content URI, filtered by the current user and by the group's filter type and entry
 * context. Each loaded cursor is turned into PmObject models in a PmObjectsLoader task, then
 * placed in the adapter, and the group is reported with onLoaderProcessed. Clicks on rows are
 * forwarded to the host activity, which must implement OnMainContextFragmentInteractionListener.
 */
package builders.are.we.keyplanbase.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.database.contract.PmObjectContract;
import builders.are.we.keyplan.enums.EntryContext;
import builders.are.we.keyplan.model.PmObject;
import builders.are.we.keyplanbase.adapter.AbstractExpandableListAdapter;
import builders.are.we.keyplanbase.adapter.AbstractObjectExpandableListAdapter;

import java.util.ArrayList;
import java.util.Locale;

public abstract class AbstractMainContextFragment<A extends AbstractObjectExpandableListAdapter> extends AbstractFormsListsFragment<A> {
    private static final String TAG = "AbstractMainContextFragment";

    protected OnMainContextFragmentInteractionListener mListener;

    @Override
    protected void onItemClicked(AbstractExpandableListAdapter.Group group, int groupPosition, int childPosition, long id) {
        super.onItemClicked(group, groupPosition, childPosition, id);

        // A child is either a PmObject or, as the first child of an ASSIGN group, an assign entry;
        // any other child is reported as an exception.
        final Object object = mExpandableListAdapter.getChild(groupPosition, childPosition);
        if (object instanceof PmObject) {
            mListener.onObjectClicked((PmObject) object, group.getFilterType(), group.getEntryContext());
        } else if (group.getEntryContext()==EntryContext.ASSIGN && childPosition == 0) {
            mListener.onAssignClicked(group.getFilterType());
        } else {
            WabApplication.captureException(new Exception(String.format(Locale.getDefault(),
                    "PmObject cannot be determined for child at %d at group %d", childPosition, groupPosition)));
        }
    }

    /**
     * Called when a fragment is first attached to its context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the listener throws, so mListener is set
        // from attach until detach.
        if (context instanceof OnMainContextFragmentInteractionListener) {
            mListener = (OnMainContextFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnMainContextFragmentInteractionListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    @Override
    protected CursorLoader createLoader(AbstractExpandableListAdapter.Group group) {
        // No projection, so all columns are returned; the whole where clause is built by
        // QueryHelper, so no selection arguments are passed.
        return new CursorLoader(requireActivity(), WabContentProviderInfo.CONTENT_URI_PM_OBJECT,
                null,
                PmObjectContract.QueryHelper.getWhereForOverview(getMe(), group.getFilterType(), group.getEntryContext()),
                null,
                PmObjectContract.QueryHelper.getSortQuery(group.getFilterType()));
    }


    @Override
    protected void onLoaderFinished(AbstractExpandableListAdapter.Group group, Cursor cursor) {
        // The cursor is converted on a background task; the adapter is updated later on the main
        // thread.
        new PmObjectsLoader(this, group).execute(cursor);
    }

    @SuppressWarnings("unchecked")
    @Override
    public A getExpandableListAdapter() {
        return (A)super.getExpandableListAdapter();
    }

    @Override
    protected boolean hasFloatingButton() {
        return true;
    }

    /**
     * Static, so the task holds the fragment only through GroupProcessing's weak reference.
     */
    static class PmObjectsLoader extends GroupProcessing<ArrayList<PmObject>, AbstractMainContextFragment> {
        PmObjectsLoader(AbstractMainContextFragment fragment, AbstractExpandableListAdapter.Group group) {
            super(fragment, group);
        }

        @Override
        protected ArrayList<PmObject> loadingModels(Cursor cursor) {
            ArrayList<PmObject> res;
            try {
                // An IllegalStateException while reading yields an empty list rather than null, so
                // the group is still marked loaded and the list can be revealed.
                res = PmObject.createMany(cursor, false);
            } catch (IllegalStateException e) {
                // cursor invalid, return empty list
                AbstractExpandableListAdapter.Group group = getGroup();
                Log.w(TAG, String.format("Unable to load models: return empty array group entry:%1$s, filter:%2$s, subfilter:%3$s -> exception: %4$s",
                                group.getEntryContext().toString(), group.getFilterType().toString(),
                                group.getSubFilterType() != null ? group.getSubFilterType().toString() : "-", e.getMessage()));
                res = new ArrayList<>();
            }

            return res;
        }

        @Override
        protected void onFinishedLoadingModels(AbstractMainContextFragment fragment, AbstractExpandableListAdapter.Group group, ArrayList<PmObject> results) {
            // The adapter gets the models before onLoaderProcessed, because collapsing or
            // expanding needs the group's position in the adapter.
            fragment.getExpandableListAdapter().changeList(group, fragment.mExpandableListView,
                    results);
            fragment.onLoaderProcessed(group);
        }
    }
}
