/*
 * Holds public references to a form item's views: label and value text views, multiline and
 * full-width variants, a photo RecyclerView and four table rows, with no logic of its own.
 */
package builders.are.we.waf.viewholder;

import android.support.v7.widget.RecyclerView;
import android.widget.TableRow;
import android.widget.TextView;

public class FormItemViewHolder extends BaseViewHolder
{
   public TextView labelTextView;
   public TextView valueTextView;
   public TextView multilineLabelTextView;
   public TextView multilineValueTextView;
   public RecyclerView photosRecyclerView;
   public TextView fullWidthValueTextView;
   public TableRow labelValueTableRow;
   public TableRow labelMultilineValueTableRow;
   public TableRow photosRecyclerViewTableRow;
   public TableRow onlyValueTableRow;
 
}
