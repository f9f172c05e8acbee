/*
 * Singleton client for the server API, built on AbstractApi. It falls back to the saved preference
 * when the in-memory token is empty. It lazily builds an image loader whose requests carry the
 * same auth headers as API calls. It also exposes blocking synchronization and photo-upload calls.
 * Host, port and base URL can each be overridden through JVM system properties.
 */
package builders.are.we.keyplanbase.api;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import builders.are.we.keyplan.BuildConfig;
import builders.are.we.keyplan.Preferences;
import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplan.model.SynchronizationDataRequest;
import builders.are.we.waf.GsonBuilder;
import builders.are.we.waf.api.AbstractApi;
import builders.are.we.waf.libraries.volley.BitmapLruCache;
import builders.are.we.waf.libraries.volley.JSendResponse;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;

import java.util.Map;

public class Api extends AbstractApi {

    public static final String TAG = Api.class.getSimpleName();
    private ImageLoader mImageLoader;

    /**
     * Synchronized so that concurrent callers all get the one instance kept by AbstractApi.
     */
    public static synchronized Api getInstance() {
        return getInstance(Api.class);
    }

    @Override
    protected String getApiToken() {
        // An empty in-memory token is reported as an exception and then restored from preferences.
        // It is stored back, so later calls skip the lookup unless the preference is empty as
        // well.
        String token = super.getApiToken();
        if (TextUtils.isEmpty(token)) {
            WabApplication.captureException(new Exception("Api token is empty"));
            token = Preferences.getApiToken(WabApplication.getContext());
            setApiToken(token);
        }
        return token;
    }

    public ImageLoader getImageLoader() {
        if (null == mImageLoader) {
            // The bitmap cache lives as long as this loader, and the loader is built only once per
            // Api instance.
            ImageLoader.ImageCache imageCache = new BitmapLruCache();

            mImageLoader = new ImageLoader(WabApplication.getRequestImageQueue(), imageCache) {
                @Override
                protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight,
                                                           ImageView.ScaleType scaleType, final String cacheKey) {
                    // Decodes as RGB_565, which uses 2 bytes per pixel instead of 4 and drops
                    // alpha. Results are handed to the loader's own callbacks by cacheKey, so
                    // waiting views and the cache are updated.
                    return new ImageRequest(requestUrl,
                        response -> onGetImageSuccess(cacheKey, response),
                        maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565,
                        volleyError -> onGetImageError(cacheKey, volleyError)) {

                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            // Headers are read each time the request is sent, so a token refreshed
                            // after the loader was built is still used.
                            return Api.this.getHeadersWithTokenAndCompany();
                        }
                    };
                }
            };
        }
        return mImageLoader;
    }

    public JSendResponse synchronization(SynchronizationDataRequest params) {
        String postData = GsonBuilder.getGson().toJson(params);
        // Sends the whole request object as a JSON body with PUT and waits for the JSend reply.
        return performSynchronousRequestWithTokenAuthentication(Request.Method.PUT, getBaseUrl() + "synchronization", postData, null);
    }

    public JSendResponse synchronization(int time) {
        // The time is appended to the path; for example, 1500 gives base URL +
        // "synchronization/1500".
        return performSynchronousRequestWithTokenAuthentication(Request.Method.GET, getBaseUrl() + "synchronization/" + time, null, null);
    }

    public JSendResponse uploadPhotoForTask(int tmTaskId, byte[] file) {
        // Sends the bytes as a multipart field "attachment" named "file.jpg", tagged "TASK_PHOTO";
        // task 42 posts to "tasks/42/photo".
        return uploadFileSynchronousWithTokenAuthentication(getBaseUrl() + "tasks/" + tmTaskId + "/photo", "attachment", "file.jpg", file, "TASK_PHOTO");
    }

    @Override
    protected String getServerHost() {
        return System.getProperty("keyplan.server.host", "app.service.example");
    }

    @Override
    protected int getServerPort() {
        // A non-numeric property makes parseInt throw NumberFormatException.
        return Integer.parseInt(System.getProperty("keyplan.server.port", String.valueOf(BuildConfig.SERVER_PORT)));
    }

    @Override
    protected String getServerUrl() {
        return System.getProperty("keyplan.server.url", "https://app.service.example/api/v1/");
    }
}
