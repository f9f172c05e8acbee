/*
 * Holder that stores one entity behind a getter and setter, whose update does nothing.
 */
package builders.are.we.waf.viewholder;

public class EntityViewHolder<T> extends BaseViewHolder
{
   protected T entity;
   public int position;

   public T getEntity()
   {
      return entity;
   }

   public void setEntity(T entity)
   {
      this.entity = entity;
   }

   public void update() {
      
   }
}
