/*
 * Shows one object and the tasks linked to it as an expandable list. setupGroups builds a fixed
 * sequence of groups from the filter type and entry context passed to newInstance. The base
 * fragment then asks shouldCreateLoader and createLoader for a cursor for each group. The first
 * group's cursor holds the object itself; PmObjectLoader turns it into a PmObject and also fills
 * or hides the extended-details group, while every other loaded group is parsed as tasks by
 * TasksLoader. The group ids recorded in setupGroups are how createLoader, onLoaderFinished and
 * resetLoader tell groups apart, and while those ids are still null every group is treated as a
 * task group.
 */
package builders.are.we.keyplan.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.util.Log;

import builders.are.we.keyplan.R;
import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplan.adapter.ObjectDetailsExpandableListAdapter;
import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.database.contract.PmObjectContract;
import builders.are.we.keyplan.database.contract.TmTaskContract;
import builders.are.we.keyplan.enums.EntryContext;
import builders.are.we.keyplan.enums.FilterType;
import builders.are.we.keyplan.enums.SubFilterType;
import builders.are.we.keyplan.model.PmObject;
import builders.are.we.keyplan.model.TmTask;
import builders.are.we.keyplanbase.adapter.AbstractExpandableListAdapter.Group;
import builders.are.we.keyplanbase.fragment.AbstractFormsListsFragment;
import builders.are.we.waf.form.AbstractForm;

import java.util.ArrayList;

public class ObjectDetailsFragment extends AbstractFormsListsFragment<ObjectDetailsExpandableListAdapter> {

    private static final String TAG = ObjectDetailsFragment.class.getSimpleName();
    /**
     * Screen name returned by getTrackScreenName.
     */
    private static final String TRACK_SCREEN = "Bungalow";

    /**
     * ARG for the Object ID
     */
    private static final String ARG_OBJECT_ID = "argObjectId";
    /**
     * ARG for the FilterType
     */
    private static final String ARG_FILTER_TYPE = "argFilterType";
    /**
     * ARG for the EntryContext
     */
    private static final String ARG_ENTRY_CONTEXT = "argEntryContext";

    /**
     * Read from the arguments in onCreate and used both for the single-object URI and for the task
     * where clause; it stays 0 if no arguments were set.
     */
    private int mObjectId;

    private FilterType mFilterType;
    private EntryContext mEntryContext;

    /**
     * Set by PmObjectLoader once the object cursor is parsed, and cleared when the object loader
     * is created or reset; onItemClicked ignores clicks while it is null.
     */
    private PmObject mObject;

    private Group mObjectDetailsGroup;
    /**
     * The ids are boxed so that null can mean setupGroups has not run yet, and they are compared
     * with equals against each group's id.
     */
    private Long mObjectDetailsGroupId;
    /**
     * This group never gets a cursor of its own; PmObjectLoader fills it from the object's details
     * text or hides it.
     */
    private Group mObjectDetailsExpandableDetailInfoGroup;
    private Long mObjectDetailsExpandableDetailInfoGroupId;

    /**
     * Set in onAttach and cleared in onDetach.
     */
    protected OnObjectDetailsFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @param objectId The Object ID
     *
     * @param filterType The FilterType
     *
     * @param entryContext The EntryContext
     *
     * @return A new instance of fragment ObjectDetailsFragment
     */
    public static ObjectDetailsFragment newInstance(final int objectId,
                                                    final FilterType filterType,
                                                    final EntryContext entryContext) {
        // The enums go in as Serializable values so they come back from the arguments bundle when
        // the fragment is recreated.
        final ObjectDetailsFragment fragment = new ObjectDetailsFragment();
        final Bundle args = new Bundle();
        args.putInt(ARG_OBJECT_ID, objectId);
        args.putSerializable(ARG_FILTER_TYPE, filterType);
        args.putSerializable(ARG_ENTRY_CONTEXT, entryContext);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor
     */
    public ObjectDetailsFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: object id 0, and a null filter type
        // and entry context.
        if (getArguments() != null) {
            mObjectId = getArguments().getInt(ARG_OBJECT_ID);
            mFilterType = (FilterType) getArguments().getSerializable(ARG_FILTER_TYPE);
            mEntryContext = (EntryContext) getArguments().getSerializable(ARG_ENTRY_CONTEXT);
        }
    }

    /**
     * Order matters: the two detail groups come first, then the optional task groups, then
     * history. For example, FilterType.MY_OBJECTS with a context other than ASSIGN gives details,
     * extended details, a task group with the park title, and history; the department group is
     * left out. DEPARTMENT instead gives details, extended details, department and history.
     */
    @Override
    protected Group.GroupList setupGroups() {
        final Group.GroupList list = new Group.GroupList();

        list.add(
                mObjectDetailsGroup = new Group(
                        getString(R.string.object_details_header),
                        mFilterType,
                        mEntryContext, "PmObject"
                ));
        mObjectDetailsGroupId = mObjectDetailsGroup.getGroupId(); // Keep track of this for determining this depending on position only
        list.add(
                mObjectDetailsExpandableDetailInfoGroup = new Group(
                        getString(R.string.object_details_extended_header),
                        mFilterType,
                        mEntryContext, "PmObject"
                ));
        mObjectDetailsExpandableDetailInfoGroupId = mObjectDetailsExpandableDetailInfoGroup.getGroupId(); // Keep track of this for determining this depending on position only

        final String taskTitle = getString((mFilterType == FilterType.MY_OBJECTS)
                ? R.string.object_list_group_title_park
                : R.string.object_list_group_title_todo);

        // The per-user task group is skipped for the DEPARTMENT filter and for the ASSIGN entry
        // context.
        if (mFilterType != FilterType.DEPARTMENT && mEntryContext != EntryContext.ASSIGN) {
            list.add(
                    new Group(
                            taskTitle,
                            mFilterType,
                            SubFilterType.USER,
                            mEntryContext, "PmObject"
                    ));
        }
        if(mFilterType != FilterType.MY_OBJECTS) {
            list.add(
                    new Group(
                            getString(R.string.object_list_group_title_department),
                            mFilterType,
                            SubFilterType.USER_DEPARTMENTS,
                            mEntryContext, "PmObject"
                    ));
        }
        // History uses FilterType.HISTORY whatever the fragment's filter, so createLoader builds
        // its where clause and sort order from the history filter.
        list.add(
                new Group(
                        getString(R.string.object_details_history_header),
                        FilterType.HISTORY,
                        mEntryContext, "PmObject"
                ));
        return list;
    }

    /**
     * The extended-details group gets no loader because its content comes from the object cursor;
     * every other group defers to the base class.
     */
    @Override
    protected boolean shouldCreateLoader(final Group group) {
        return (mObjectDetailsExpandableDetailInfoGroupId == null
                || !mObjectDetailsExpandableDetailInfoGroupId.equals(group.getGroupId())) &&
                super.shouldCreateLoader(group);
    }

    /**
     * Picks the query by group id. The details group reads the single-object URI. Any group other
     * than the two detail groups reads the task table, filtered by object, the current employee id
     * and the group's filter, sub-filter and entry context, and sorted by the group's filter. The
     * extended-details group gets null.
     */
    @Override
    protected CursorLoader createLoader(final Group group) {
        CursorLoader loader = null;
        if (mObjectDetailsGroupId != null && mObjectDetailsGroupId.equals(group.getGroupId())) {
            // LIMIT 1 is appended to the sort order string because CursorLoader has no separate
            // limit parameter.
            loader = new CursorLoader(requireActivity(), PmObject.getSingleUri(mObjectId), null,
                    null, null, PmObjectContract.QueryHelper.getDefaultSortQuery() + " LIMIT 1");
            // Clearing the object makes onItemClicked ignore clicks until the new object has been
            // processed.
            mObject = null;
        }
        else if (mObjectDetailsExpandableDetailInfoGroupId == null
                || !mObjectDetailsExpandableDetailInfoGroupId.equals(group.getGroupId())) {
            loader = new CursorLoader(requireActivity(),
                    WabContentProviderInfo.CONTENT_URI_TM_TASK, null,
                    TmTaskContract.QueryHelper.getWhereForObject(mObjectId,
                            getMe().getRmEmployeeId().intValue(),
                            group.getFilterType(), group.getSubFilterType(),
                            group.getEntryContext()),
                    null,
                    TmTaskContract.QueryHelper.getSortQuery(group.getFilterType()));
        }
        Log.d(TAG, "createLoader - " + getClass().getSimpleName()+ " - "+group.getFilterType());
        return loader;
    }

    /**
     * Only the details group's cursor becomes a PmObject; every other finished cursor, history
     * included, is parsed as tasks. Both handlers finish by updating the adapter and calling
     * onLoaderProcessed for the group.
     */
    @Override
    protected void onLoaderFinished(final Group group, final Cursor cursor) {
        if (mObjectDetailsGroupId != null && mObjectDetailsGroupId.equals(group.getGroupId())) {
            new PmObjectLoader(this, group).execute(cursor);
        }
        else {
            new TasksLoader(this, group).execute(cursor);
        }
    }

    @Override
    protected void resetLoader(final Group group) {
        super.resetLoader(group);
        // Dropping the object when its group's loader resets stops an old object from being handed
        // to the listener.
        if (mObjectDetailsGroupId != null && mObjectDetailsGroupId.equals(group.getGroupId())) {
            mObject = null;
        }
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        // Throws a RuntimeException if the host context does not implement the listener interface.
        if (context instanceof OnObjectDetailsFragmentInteractionListener) {
            mListener = (OnObjectDetailsFragmentInteractionListener) context;
        }
        else {
            throw new RuntimeException(context.toString()
                    + " must implement OnObjectDetailsFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    protected void onItemClicked(final Group group,
                                 final int groupPosition, final int childPosition, final long id) {
        super.onItemClicked(group, groupPosition, childPosition, id);
        // The listener needs both the object and the task, so clicks are acted on only after the
        // object has loaded. A child that is not a TmTask is reported through captureException
        // with its positions.
        if(mObject != null) {
            final Object child = mExpandableListAdapter.getChild(groupPosition, childPosition);
            if (child instanceof TmTask) {
                mListener.onObjectDetailsTaskClicked(mObject,
                        (TmTask) child, group.getFilterType(), group.getEntryContext());
            }
            else {
                WabApplication.captureException(new Exception(String.format("TmTask cannot be determined for child at %d at group %d", childPosition, groupPosition)));
            }
        }
    }

    @Override
    protected boolean hasFloatingButton() {
        return true;
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.core_no_results);
    }

    @Override
    protected String getTrackScreenName() {
        return TRACK_SCREEN;
    }

    /**
     * This interface must be implemented by activities that contain this
     */
    public interface OnObjectDetailsFragmentInteractionListener {
        void onObjectDetailsTaskClicked(PmObject object, TmTask task,
                                        FilterType filterType, EntryContext entryContext);
    }

    /**
     * Parses a task cursor into a list, swaps it into the group's rows, and then reports the group
     * as processed.
     */
    static class TasksLoader extends GroupProcessing<ArrayList<TmTask>, ObjectDetailsFragment> {

        public TasksLoader(final ObjectDetailsFragment fragment, final Group group) {
            super(fragment, group);
        }

        @Override
        protected ArrayList<TmTask> loadingModels(final Cursor cursor) {
            return TmTask.createMany(cursor, false);
        }

        @Override
        protected void onFinishedLoadingModels(@NonNull final ObjectDetailsFragment fragment,
                                               @NonNull final Group group,
                                               @NonNull final ArrayList<TmTask> models) {
            fragment.mExpandableListAdapter.changeList(group, fragment.mExpandableListView,
                    models);
            fragment.onLoaderProcessed(group);
        }
    }

    /**
     * Builds the object from the details cursor and shows its summary form. If the object has no
     * details text, it hides the extended-details group; otherwise it fills that group with the
     * details and collapses or expands it. The extended group is marked as loaded in both cases,
     * since shouldCreateLoader gives it no loader of its own.
     */
    static class PmObjectLoader extends GroupProcessing<PmObject, ObjectDetailsFragment> {

        public PmObjectLoader(final ObjectDetailsFragment fragment, final Group group) {
            super(fragment, group);
        }

        @Override
        protected PmObject loadingModels(final Cursor cursor) {
            return PmObject.createOneByCursor(cursor, false);
        }

        @Override
        protected void onFinishedLoadingModels(@NonNull final ObjectDetailsFragment fragment,
                                               @NonNull final Group group,
                                               @NonNull final PmObject model) {
            // The object is stored first because both forms and the details check read it from the
            // fragment.
            fragment.mObject = model;

            fragment.mExpandableListAdapter.changeForm(group, fragment.mExpandableListView,
                    new ObjectForm(fragment.getActivity(), fragment.mObject));

            // TextUtils.isEmpty treats null and an empty string alike, so either one hides the
            // group.
            if(TextUtils.isEmpty(fragment.mObject.getDetails())) {
                fragment.mExpandableListAdapter.hideGroup(
                        fragment.mObjectDetailsExpandableDetailInfoGroup,
                        fragment.mExpandableListView);
            } else {
                fragment.mExpandableListAdapter.changeForm(
                        fragment.mObjectDetailsExpandableDetailInfoGroup, fragment.mExpandableListView,
                        new ObjectExtendedDetailsForm(fragment.getActivity(), fragment.mObject));
                fragment.collapseOrExpandListByGroup(fragment.mObjectDetailsExpandableDetailInfoGroup);
            }
            fragment.mObjectDetailsExpandableDetailInfoGroup.setHasBeenLoaded();

            fragment.onLoaderProcessed(group);
        }
    }

    /**
     * Labelled summary rows, each passed to addIfNotEmpty in this fixed order: number, name,
     * location, group, the three flags and the next arrival time.
     */
    static class ObjectForm extends AbstractForm<PmObject> {

        ObjectForm(Context context, PmObject model) {
            super(model);
            addIfNotEmpty(context, R.string.object_details_number, model.getNumber());
            addIfNotEmpty(context, R.string.object_details_name, model.getName());
            addIfNotEmpty(context, R.string.object_details_location, model.getPmLocation()
                    .getDisplayName(context));
            addIfNotEmpty(context, R.string.object_details_group, model.getPmGroup());
            addIfNotEmpty(context, R.string.object_details_occupied, model.getIsOccupied());
            addIfNotEmpty(context, R.string.object_details_available, model.getIsAvailable());
            addIfNotEmpty(context, R.string.object_details_rentable, model.getIsRentable());
            addIfNotEmpty(context, R.string.object_details_next_reservation_arrival_datetime,
                    model.getDisplayNextReservationArrivalDatetime(true));
        }
    }

    /**
     * Holds a single multiline item with the full details text; PmObjectLoader builds it only when
     * that text is non-empty.
     */
    static class ObjectExtendedDetailsForm extends AbstractForm<PmObject> {

        ObjectExtendedDetailsForm(Context context, PmObject model) {
            super(model);
            add(new FormMultilineItem(context, model.getDetails()));
        }
    }
}
