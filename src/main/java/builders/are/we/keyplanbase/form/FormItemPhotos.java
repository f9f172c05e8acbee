/*
 * Form field holding a list of photos and a flag for whether they may be deleted. It passes null
 * as FormItem's second constructor argument and keeps the caller's list by reference.
 */
package builders.are.we.keyplanbase.form;

import android.content.Context;

import builders.are.we.keyplan.model.TmPhoto;
import builders.are.we.waf.form.FormItem;

import java.util.ArrayList;

public class FormItemPhotos extends FormItem {

    private final ArrayList<TmPhoto> mPhotos;
    private final boolean mIsDeleteAllowed;

    public FormItemPhotos(Context context, ArrayList<TmPhoto> photos, boolean isDeleteAllowed) {
        super(context, null);
        mPhotos = photos;
        mIsDeleteAllowed = isDeleteAllowed;
    }

    public ArrayList<TmPhoto> getPhotos() {
        return mPhotos;
    }

    public boolean isDeleteAllowed() {
        return mIsDeleteAllowed;
    }
}
