package builders.are.we.waf.libraries.volley;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory image cache for Volley's ImageLoader, sized to an eighth of the heap.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache
{
	public BitmapLruCache()
	{
		super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
	}

	/**
	 * Sizes are in kilobytes, like the maximum size.
	 */
	@Override
	protected int sizeOf(String key, Bitmap bitmap)
	{
		return bitmap.getByteCount() / 1024;
	}

	@Override
	public Bitmap getBitmap(String url)
	{
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap)
	{
		put(url, bitmap);
	}
}
