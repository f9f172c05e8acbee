/*
 * Form item view holder that also holds an adapter for the item's photos.
 */
package builders.are.we.keyplanbase.viewholder;

import builders.are.we.keyplanbase.adapter.PhotoAdapter;

public class FormItemViewHolder extends builders.are.we.waf.viewholder.FormItemViewHolder {

    public PhotoAdapter mPhotosRecyclerViewAdapter;

}
