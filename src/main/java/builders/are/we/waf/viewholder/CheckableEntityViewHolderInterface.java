/*
 * Entity holder contract plus a setter for a checked state.
 */
package builders.are.we.waf.viewholder;

import model.AbstractModel;

public interface CheckableEntityViewHolderInterface<T extends AbstractModel> extends EntityViewHolderInterface<T> {
   
   void setChecked(boolean checked);
}
