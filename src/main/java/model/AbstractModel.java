/*
 * Base for models that supply a content Uri, ContentValues and an Integer primary key.
 */
package model;

import android.content.ContentValues;
import android.net.Uri;

import java.util.ArrayList;

public abstract class AbstractModel
{
   public abstract Uri getUri();

   /**
    * Returns each model's toString in list order, so an empty list gives an empty array.
    */
   public static <M extends AbstractModel> String[] modelToStringArray(ArrayList<M> models)
   {
      ArrayList<String> resultStringArray = new ArrayList<>();
      for (M model : models)
      {
         resultStringArray.add(model.toString());
      }
      return resultStringArray.toArray(new String[resultStringArray.size()]);
   }

   public abstract ContentValues getContentValues();
   
   public abstract Integer getPrimaryKeyValue();
}
