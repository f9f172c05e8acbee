/*
 * Package-private contract to get, set and refresh a held model.
 */
package builders.are.we.waf.viewholder;

import model.AbstractModel;

interface EntityViewHolderInterface<T extends AbstractModel> {
	
   public T getEntity();
   
   public void setEntity(T entity);
   
   public void update();
}
