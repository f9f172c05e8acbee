/*
 * Base holder with a public position field for subclasses to use.
 */
package builders.are.we.waf.viewholder;

public class BaseViewHolder {

   public int position;
}
