/*
 * Backs an ExpandableListView whose groups come from a fixed GroupList, where each group shows
 * either a list of models or the items of a form. Callers fill groups through changeList or
 * changeForm. These store the data in two LongSparseArrays keyed by group id, keep at most one of
 * the two per group, and then notify the view. Visible positions are worked out on every call by
 * walking the GroupList and skipping groups with no data, so a group's position and its id differ
 * whenever an earlier group is empty. Child views use a form-item layout when the group holds a
 * form, and otherwise the subclass's item layout and view holder.
 */
package builders.are.we.keyplanbase.adapter;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TableRow;
import android.widget.TextView;

import builders.are.we.keyplan.R;
import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplan.enums.EntryContext;
import builders.are.we.keyplan.enums.FilterType;
import builders.are.we.keyplan.enums.SubFilterType;
import builders.are.we.keyplan.model.User;
import builders.are.we.keyplanbase.api.Api;
import builders.are.we.keyplanbase.form.FormItemPhotos;
import builders.are.we.keyplanbase.model.AbstractModel;
import builders.are.we.keyplanbase.viewholder.FormItemViewHolder;
import builders.are.we.waf.form.AbstractForm;
import builders.are.we.waf.form.FormItem;
import builders.are.we.waf.view.SpaceItemDecoration;
import builders.are.we.waf.viewholder.BaseViewHolder;

import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 * M is the model type shown as children, and H is the subclass view holder that the abstract
 * onBindViewHolder binds.
 */
public abstract class AbstractExpandableListAdapter<M extends AbstractModel, H extends BaseViewHolder> extends BaseExpandableListAdapter {
    /**
     * These are the view type ids returned by getChildType. They must stay below the count of 2
     * from getChildTypeCount, because the list uses them to pick which recycled views to hand
     * back.
     */
    private static final int CHILD_TYPE_DEFAULT = 0;
    private static final int CHILD_TYPE_FORM_ITEM = 1;
    private final Context mContext;
    /**
     * Model lists keyed by group id. A missing key means the group has no list, while an empty
     * list hides the group.
     */
    private final LongSparseArray<ArrayList<M>> mListsOfModels;
    /**
     * Forms keyed by group id, read only for groups without a model list.
     */
    private final LongSparseArray<AbstractForm> mListsOfForms;
    private final int mItemResource;
    /**
     * Defines every group and its order; the adapter itself never adds groups to it or removes
     * them.
     */
    private final Group.GroupList mListGroupCursor;
    private final User mMe;

    public AbstractExpandableListAdapter(Context context, User me, Group.GroupList groupList, int itemResource) {
        mContext = context;
        mListsOfModels = new LongSparseArray<>();
        mListsOfForms = new LongSparseArray<>();
        mItemResource = itemResource;
        mListGroupCursor = groupList;
        mMe = me;
    }

    public User getMe() {
        return mMe;
    }

    protected abstract H onCreateViewHolder(View convertView);

    /**
     * Sets every text view first, then shows exactly one table row: the photos row for
     * FormItemPhotos, the multiline row for multiline items, the label-and-value row when a label
     * exists, and the value-only row otherwise. Each branch hides the other rows explicitly
     * because a recycled view keeps the visibility set for its previous item. For example, a
     * single-line item with a null label shows only onlyValueTableRow.
     */
    protected void onBindViewHolder(FormItemViewHolder viewHolder, FormItem object) {
        viewHolder.multilineLabelTextView.setText(object.getLabel());
        viewHolder.multilineValueTextView.setText(object.getValue());
        viewHolder.labelTextView.setText(object.getLabel());
        viewHolder.valueTextView.setText(object.getValue());
        viewHolder.fullWidthValueTextView.setText(object.getValue());

        if(object instanceof FormItemPhotos){
            FormItemPhotos formItemPhotos = (FormItemPhotos)object;

            viewHolder.photosRecyclerViewTableRow.setVisibility(View.VISIBLE);
            viewHolder.labelValueTableRow.setVisibility(View.GONE);
            viewHolder.onlyValueTableRow.setVisibility(View.GONE);
            viewHolder.labelMultilineValueTableRow.setVisibility(View.GONE);

            viewHolder.mPhotosRecyclerViewAdapter.setPhotos(formItemPhotos.getPhotos());
            viewHolder.mPhotosRecyclerViewAdapter.setEditMode(formItemPhotos.isDeleteAllowed());
        } else {
            viewHolder.photosRecyclerViewTableRow.setVisibility(View.GONE);

            if (object.isMultiline()) {
                viewHolder.labelValueTableRow.setVisibility(View.GONE);
                viewHolder.onlyValueTableRow.setVisibility(View.GONE);

                viewHolder.labelMultilineValueTableRow.setVisibility(View.VISIBLE);
                // Lifts any line limit so the whole value shows.
                viewHolder.multilineValueTextView.setMaxLines(Integer.MAX_VALUE);

                if (object.getLabel() == null) {
                    viewHolder.multilineLabelTextView.setVisibility(View.GONE);
                } else {
                    viewHolder.multilineLabelTextView.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.labelMultilineValueTableRow.setVisibility(View.GONE);

                if (object.getLabel() == null) {
                    viewHolder.onlyValueTableRow.setVisibility(View.VISIBLE);
                    viewHolder.labelValueTableRow.setVisibility(View.GONE);
                } else {
                    viewHolder.onlyValueTableRow.setVisibility(View.GONE);
                    viewHolder.labelValueTableRow.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Drops both the list and the form, so the group stops counting as visible until data is set
     * again.
     */
    public void resetListOrForm(Group group) {
        long groupId = group.getGroupId();
        mListsOfModels.remove(groupId);
        mListsOfForms.remove(groupId);
        notifyDataSetChanged();
    }

    /**
     * Replaces the group's data with a form. The model list must be removed first because getChild
     * and getChildrenCount read the list before they fall back to the form. An id missing from the
     * GroupList throws InvalidParameterException.
     */
    public void changeForm(Group group, ExpandableListView listView, AbstractForm form) {
        long groupId = group.getGroupId();
        mListsOfModels.remove(groupId);

        if (getGroupById(groupId) == null) {
            throw new InvalidParameterException(String.format("PmGroup type %d not valid", groupId));
        }

        mListsOfForms.put(groupId, form);
        notifyDataSetChanged();
    }

    /**
     * Hides a group from the listview
     */
    public void hideGroup(Group group, ExpandableListView listView) {
        // Removes only the model list. A group that was showing a list disappears from
        // getGroupCount and getGroupId after the notify, while a form stored for the group is left
        // in place.
        long groupId = group.getGroupId();
        mListsOfModels.remove(groupId);

        if (getGroupById(groupId) == null) {
            throw new InvalidParameterException(String.format("PmGroup type %d not valid", groupId));
        }

        notifyDataSetChanged();
    }

    /**
     * Stores list as the group's children and drops any form. Any list previously stored for this
     * group is cleared in place before it is replaced.
     */
    public void changeList(Group group, ExpandableListView listView, ArrayList<M> list) {
        long groupId = group.getGroupId();
        mListsOfForms.remove(groupId);
        ArrayList<M> listOfModels = mListsOfModels.get(groupId);

        if (getGroupById(groupId) == null) {
            throw new InvalidParameterException(String.format("PmGroup type %d not valid", groupId));
        }

        if (listOfModels != null) {
            listOfModels.clear();
        }

        mListsOfModels.put(groupId, list);
        notifyDataSetChanged();
    }

    /**
     * Searches the GroupList linearly and returns null for ids it does not hold, such as the -1
     * that getGroupId gives for positions past the visible groups.
     */
    private Group getGroupById(long id) {
        return getListGroupCursor().getByGroupId(id);
    }

    /**
     * This lookup and getListByGroupId both throw InvalidParameterException for ids not in the
     * GroupList. A position past the visible groups (id -1) therefore throws here instead of
     * returning null.
     */
    private AbstractForm getFormByGroupId(Long id) {
        if (getGroupById(id) == null) {
            throw new InvalidParameterException(String.format("PmGroup type %d not valid", id));
        }

        return mListsOfForms.get(id);
    }

    private ArrayList<M> getListByGroupId(Long id) {
        if (getGroupById(id) == null) {
            throw new InvalidParameterException(String.format("PmGroup type %d not valid", id));
        }
        return mListsOfModels.get(id);
    }

    /**
     * Maps the visible position to an id first. Position 0 is the first group that has data, which
     * is not necessarily the first group in the GroupList.
     */
    private AbstractForm getFormByGroupPosition(int groupPosition) {
        return getFormByGroupId(getGroupId(groupPosition));
    }

    private ArrayList<M> getListByGroupPosition(int groupPosition) {
        return getListByGroupId(getGroupId(groupPosition));
    }

    protected Group.GroupList getListGroupCursor() {
        return mListGroupCursor;
    }

    /**
     * A model list takes priority: an empty list yields null, and otherwise the model at
     * childPosition is returned. The form's item list is read only when the group has no list.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        final Object object;

        ArrayList<M> list = getListByGroupPosition(groupPosition);

        if (list != null) {
            if (!list.isEmpty()) {
                object = list.get(childPosition);
            } else {
                object = null;
            }
        } else {
            object = getFormByGroupPosition(groupPosition).getListGroupCursor().get(childPosition);
        }

        return object;
    }

    /**
     * Groups holding a form get CHILD_TYPE_FORM_ITEM, so their recycled item_form views are never
     * handed to the subclass binder.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return getFormByGroupPosition(groupPosition) == null ? CHILD_TYPE_DEFAULT : CHILD_TYPE_FORM_ITEM;
    }

    @Override
    public int getChildTypeCount() {
        return 2;// No. of View types in ListView
    }

    /**
     * Looks up every row and text view of item_form once per inflated view. The photos grid gets
     * its own PhotoAdapter, which onBindViewHolder refills for each item.
     */
    private FormItemViewHolder createFormItemViewHolder(View convertView) {
        FormItemViewHolder viewHolder = new FormItemViewHolder();
        viewHolder.multilineLabelTextView = (TextView) convertView.findViewById(R.id.multilineLabelTextView);
        viewHolder.multilineValueTextView = (TextView) convertView.findViewById(R.id.multilineValueTextView);
        viewHolder.labelTextView = (TextView) convertView.findViewById(R.id.labelTextView);
        viewHolder.valueTextView = (TextView) convertView.findViewById(R.id.valueTextView);
        viewHolder.fullWidthValueTextView = (TextView) convertView.findViewById(R.id.fullWidthValueTextView);
        viewHolder.onlyValueTableRow = (TableRow) convertView.findViewById(R.id.onlyValueTableRow);
        viewHolder.labelValueTableRow = (TableRow) convertView.findViewById(R.id.labelValueTableRow);
        viewHolder.labelMultilineValueTableRow = (TableRow) convertView.findViewById(R.id.labelMultilineValueTableRow);
        viewHolder.photosRecyclerViewTableRow = (TableRow) convertView.findViewById(R.id.photosRecyclerViewTableRow);

        viewHolder.photosRecyclerView = (RecyclerView) convertView.findViewById(R.id.photosRecyclerView);
        // Four spans, laid out vertically.
        viewHolder.photosRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        viewHolder.mPhotosRecyclerViewAdapter = new PhotoAdapter(getContext(), Api.getInstance().getImageLoader());
        viewHolder.photosRecyclerView.setAdapter(viewHolder.mPhotosRecyclerViewAdapter);
        // Spacing comes from the photos_margin dimension, and the int cast truncates it to whole
        // pixels.
        viewHolder.photosRecyclerView.addItemDecoration(new SpaceItemDecoration((int) getContext().getResources().getDimension(R.dimen.photos_margin)));

        return viewHolder;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Inflation happens only when there is no recycled view. The list passes back views of the
        // same child type, so the tag already holds the matching holder.
        Object object = getChild(groupPosition, childPosition);

        if (convertView == null) {
            if (getChildType(groupPosition, childPosition) == CHILD_TYPE_FORM_ITEM) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_form, parent, false);
                convertView.setTag(createFormItemViewHolder(convertView));
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(mItemResource, parent, false);
                convertView.setTag(onCreateViewHolder(convertView));
            }
        }

        boolean isFormItem = object instanceof FormItem;

        // A clickable FormItem makes the row itself non-clickable and non-focusable, so the touch
        // reaches the ExpandableListView's own child click handling. A non-clickable item's row
        // takes the touch itself.
        if (isFormItem) {
            boolean isClickable = ((FormItem) object).isClickable();

            if (isClickable) {
                convertView.setClickable(false);
                convertView.setFocusable(false);
            } else {
                convertView.setClickable(true);
                convertView.setFocusable(true);
            }
        }

        // Form items use the shared form binder, and every other child is cast to the subclass
        // types and bound by the abstract method. A tag that is not a view holder is reported, and
        // the view is returned unbound.
        if (convertView.getTag() instanceof BaseViewHolder) {
            if (isFormItem) {
                onBindViewHolder((FormItemViewHolder) convertView.getTag(), (FormItem) object);
            } else {
                onBindViewHolder((H) convertView.getTag(), (AbstractExpandableListAdapter.Group) getGroup(groupPosition), (M) getChild(groupPosition, childPosition), groupPosition, childPosition, isLastChild);
            }
        } else {
            WabApplication.captureException(new Exception("Expected TAG to be of type viewholder"));
        }

        return convertView;
    }

    protected abstract void onBindViewHolder(H viewHolder, AbstractExpandableListAdapter.Group groupItem, M object, int groupPosition, int childPosition, boolean isLastChild);

    /**
     * The id is the model's primary key narrowed to int, and form items and null children get -1.
     * hasStableIds returns false, so these ids are not promised to stay the same across data
     * changes.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        long id;
        Object object = getChild(groupPosition, childPosition);
        if (object != null && object instanceof AbstractModel) {
            id = ((AbstractModel) object).getPrimaryKeyValue().intValue();
        } else {
            id = -1;
        }
        return id;
    }

    /**
     * Follows the same rule as getChild. A list counts its size, even when that is zero, and only
     * a group without a list falls back to its form's item count, or to 0 when it has neither.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int count;
        ArrayList<M> list = getListByGroupPosition(groupPosition);

        if (list != null) {
            count = list.size();
        } else {
            AbstractForm form = getFormByGroupPosition(groupPosition);
            count = form != null ? form.getListGroupCursor().size() : 0;
        }

        return count;
    }

    /**
     * Counts the groups that get a position: those with a non-empty list, or with no list and a
     * form holding at least one item. This must use the same rule as getGroupId so that positions
     * and count agree.
     */
    @Override
    public int getGroupCount() {
        int count = 0;
        for (Group group : getListGroupCursor()) {
            ArrayList<M> list = getListByGroupId(group.getGroupId());
            if (list != null) {
                if (!list.isEmpty()) {
                    count++;
                }
            } else {
                AbstractForm form = getFormByGroupId(group.getGroupId());
                if (form != null) {
                    if (form.getListGroupCursor().size() > 0) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupById(getGroupId(groupPosition));
    }

    /**
     * Rebuilds the list of visible ids on each call, so the cost grows linearly with the number of
     * groups. Example: with groups 1, 2 and 3, where group 2 has an empty list, position 0 maps to
     * 1 and position 1 to 3. Position 2 maps to -1 through the caught IndexOutOfBoundsException.
     */
    @Override
    public long getGroupId(int groupPosition) {
        ArrayList<Long> groupIds = new ArrayList<>();
        for (Group group : getListGroupCursor()) {
            ArrayList<M> list = getListByGroupId(group.getGroupId());
            if (list != null) {
                if (!list.isEmpty()) {
                    groupIds.add(group.getGroupId());
                }
            } else {
                AbstractForm form = getFormByGroupId(group.getGroupId());
                if (form != null) {
                    if (form.getListGroupCursor().size() > 0) {
                        groupIds.add(group.getGroupId());
                    }
                }
            }
        }
        long groupId;
        try {
            Long id = groupIds.get(groupPosition);
            groupId = id != null ? id : -1;
        } catch (IndexOutOfBoundsException e) {
            groupId = -1;
        }
        return groupId;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates item_group the first time and shows the group's title through Group.toString.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group, parent, false);
            GroupViewHolder viewHolder = new GroupViewHolder();
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.id);
            convertView.setTag(viewHolder);
        }

        if (convertView.getTag() instanceof GroupViewHolder) {
            ((GroupViewHolder) convertView.getTag()).titleTextView.setText(getGroup(groupPosition).toString());
        } else {
            WabApplication.captureException(new Exception("Expected TAG to be of type viewholder"));
        }

        return convertView;
    }

    /**
     * Returns the position of a visible group, or null when the group is hidden or unknown. Each
     * loop step recomputes getGroupCount and getGroupId, so the cost grows with the square of the
     * group count.
     */
    public Integer getGroupPositionByGroupId(long groupId) {
        for (int i = 0; i < getGroupCount(); i++) {
            if (getGroupId(i) == groupId) {
                return i;
            }
        }
        return null;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    private static class GroupViewHolder extends BaseViewHolder {
        TextView titleTextView;

        GroupViewHolder() {
        }
    }

    /**
     * Describes one section of the list: its title, filter settings, entry context and optional
     * model name, plus load and collapse flags. Its id stays null until the group is added to a
     * GroupList.
     */
    public static class Group {
        private String mGroupTitle;
        private Long mGroupId;
        private boolean mHasBeenLoaded = false;
        private boolean mAlwaysStartCollapsed = false;
        private final EntryContext mEntryContext;
        private final FilterType mFilterType;
        private final SubFilterType mSubFilterType;
        private final String mModelName;

        public Group(String title, FilterType filterType, SubFilterType subFilterType, EntryContext entryContext, String modelName) {
            mEntryContext = entryContext;
            mFilterType = filterType;
            mSubFilterType = subFilterType;
            mModelName = modelName;
            mGroupTitle = title;
        }

        public Group(String title, FilterType filterType, EntryContext entryContext, String modelName) {
            this(title, filterType, null, entryContext, modelName);
        }

        public Group(String title, FilterType filterType, EntryContext entryContext) {
            this(title, filterType, entryContext, null);
        }

        public Long getGroupId() {
            return mGroupId;
        }

        private void setGroupId(Long groupId) {
            mGroupId = groupId;
        }

        /**
         * Uses the group id as the loader id, so it relies on the group having been added to a
         * GroupList.
         */
        public int getLoaderId() {
            return getGroupId().intValue();
        }

        public EntryContext getEntryContext() {
            return mEntryContext;
        }

        public FilterType getFilterType() {
            return mFilterType;
        }

        public SubFilterType getSubFilterType() {
            return mSubFilterType;
        }

        /**
         * With a model name, the key joins the group id and model name, so group 3 with model name
         * "x" gives "3_x". Without one, it joins the entry context and filter type with an
         * underscore.
         */
        public String getKey() {
            return mModelName != null ? String.format("%s_%s", getGroupId(), mModelName) : String.format("%s_%s", getEntryContext().toString(), getFilterType().toString());
        }

        @Override
        public String toString() {
            return getGroupTitle();
        }

        public boolean isHasBeenLoaded() {
            return mHasBeenLoaded;
        }

        public void setHasBeenLoaded() {
            mHasBeenLoaded = true;
        }

        private String getGroupTitle() {
            return mGroupTitle;
        }

        public void setGroupTitle(String groupTitle) {
            mGroupTitle = groupTitle;
        }

        public boolean isAlwaysStartCollapsed() {
            return mAlwaysStartCollapsed;
        }

        public void setAlwaysStartCollapsed(boolean alwaysStartCollapsed) {
            mAlwaysStartCollapsed = alwaysStartCollapsed;
        }

        /**
         * Numbers groups as they are added. Each id is the list size right after insertion, so ids
         * start at 1 and follow insertion order. Only add(Group) assigns an id, and ids are not
         * renumbered when groups are removed.
         */
        public static class GroupList extends ArrayList<AbstractExpandableListAdapter.Group> {
            @Override
            public boolean add(Group object) {
                boolean add = super.add(object);
                object.setGroupId((long) (this.size()));
                return add;
            }

            /**
             * Loader ids equal group ids, so for the same number this finds the same group as
             * getByGroupId.
             */
            public Group getByLoaderId(int loaderId) {
                for (Group group : this) {
                    if (group.getLoaderId() == loaderId) {
                        return group;
                    }
                }
                return null;
            }

            public Group getByGroupId(long groupId) {
                for (Group group : this) {
                    if (group.getGroupId() == groupId) {
                        return group;
                    }
                }
                return null;
            }

            /**
             * Returns true for an empty list.
             */
            public boolean hasAllBeenLoaded() {
                for (Group group : this) {
                    if (!group.isHasBeenLoaded()) {
                        return false;
                    }
                }
                return true;
            }
        }
    }
}
