package builders.are.we.waf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that can also show a local bitmap, and that tells an observer whether the
 * image loaded or failed.
 */
public class ManagedNetworkImageView extends NetworkImageView {

    public interface ResponseObserver {
        void onError();

        void onSuccess();
    }

    private ResponseObserver mObserver;
    private Bitmap mLocalImageBitmap;
    private int mErrorImageResId;

    public ManagedNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResponseObserver(ResponseObserver observer) {
        mObserver = observer;
    }

    /**
     * Shows the bitmap in place of any URL; a pending URL load is cancelled.
     */
    public void setLocalImageBitmap(Bitmap bitmap) {
        super.setImageUrl(null, null);
        mLocalImageBitmap = bitmap;
        setImageBitmap(bitmap);
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        mLocalImageBitmap = null;
        super.setImageUrl(url, imageLoader);
    }

    @Override
    public void setErrorImageResId(int errorImage) {
        mErrorImageResId = errorImage;
        super.setErrorImageResId(errorImage);
    }

    /**
     * Volley shows a loaded image through here; a null bitmap only clears the view.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        if (bitmap != null && mObserver != null) {
            mObserver.onSuccess();
        }
    }

    /**
     * Volley shows the error image through here when a load fails.
     */
    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (resId != 0 && resId == mErrorImageResId && mObserver != null) {
            mObserver.onError();
        }
    }

    /**
     * With a local bitmap the URL load that layout starts is skipped, as it would clear the view.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mLocalImageBitmap == null) {
            super.onLayout(changed, left, top, right, bottom);
        }
    }
}
