/*
 * Specialises the expandable adapter for PmObject children, inflating item_object for model rows
 * and caching that layout's views in a ViewHolder. Subclasses bind those views through the
 * abstract onBindViewHolder, which receives this ViewHolder along with the group, model and
 * positions.
 */
package builders.are.we.keyplanbase.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import builders.are.we.keyplan.R;
import builders.are.we.keyplan.model.PmObject;
import builders.are.we.keyplan.model.User;
import builders.are.we.waf.viewholder.BaseViewHolder;

public abstract class AbstractObjectExpandableListAdapter extends AbstractExpandableListAdapter<PmObject, AbstractObjectExpandableListAdapter.ViewHolder> {

    public AbstractObjectExpandableListAdapter(Context context, User me, Group.GroupList groups) {
        super(context, me, groups, R.layout.item_object);
    }

    @Override
    protected ViewHolder onCreateViewHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.objectNameTextView = (TextView) convertView.findViewById(R.id.objectNameTextView);
        viewHolder.objectLocationTextView = (TextView) convertView.findViewById(R.id.locationTextView);
        // The tasks title view is looked up under the content id from the builders.are.we.waf
        // resources, not from this app's R.
        viewHolder.objectTasksTitleView = (TextView) convertView.findViewById(builders.are.we.waf.R.id.content);
        viewHolder.objectHasteTextView = (TextView) convertView.findViewById(R.id.hasteTextView);
        viewHolder.objectDeadlineTextView = (TextView) convertView.findViewById(R.id.deadlineTextView);
        viewHolder.objectOccupiedImageView = (ImageView) convertView.findViewById(R.id.occupiedImageView);
        return viewHolder;
    }

    /**
     * Holds the item_object views, found once per inflated row so that binding does not repeat
     * findViewById. The protected constructor limits creation to this package and to subclasses.
     */
    public static class ViewHolder extends BaseViewHolder {
        public TextView objectNameTextView;
        public TextView objectLocationTextView;
        public TextView objectTasksTitleView;
        public TextView objectHasteTextView;
        public TextView objectDeadlineTextView;
        public ImageView objectOccupiedImageView;

        protected ViewHolder() {
        }
    }
}
