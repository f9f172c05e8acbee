package builders.are.we.waf.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public abstract class TextViewSetterAsync extends AsyncTask<TextView, Void, String> {

   private WeakReference<TextView> weakTextView;
   private final Object mTag;

   public TextViewSetterAsync(Object tag, TextView textView) {
      mTag = tag;
      // The tag is set before the task starts, so onPostExecute can tell whether the view was
      // given another tag meanwhile.
      textView.setTag(mTag);
      // Started once the constructor has returned, so getText sees the subclass's fields set.
      new Handler(Looper.getMainLooper()).post(() -> execute(textView));
   }

   @Override
   protected String doInBackground(TextView... textViews) {
      String textResult = null;
      //Get and interpret the data that matches to the tag/indicator
      if (textViews == null || textViews.length == 0)
         return null;
      //Save a weak reference to the TextView. We don't know yet whether it is still on the screen.
      //This weak reference will let us check in our onPostExecute or something else
      weakTextView = new WeakReference<>(textViews[0]);

      textResult = getText();

      return textResult;
   }

   /**
    * Runs on the background thread; returning null leaves the view's text unchanged.
    */
   public abstract String getText();

   @Override
   protected void onPostExecute(String text) {
      super.onPostExecute(text);
      TextView textView = weakTextView.get();

      //check again whether the view stil exists
      //check if it's the right view
      if (textView != null && text != null) {
         // A different tag means the view now shows something else, so the result is dropped.
         if (mTag.equals(textView.getTag()))
            textView.setText(text);
      }
   }
}
