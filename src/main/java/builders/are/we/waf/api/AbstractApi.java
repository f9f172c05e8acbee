/*
 * Base client for a JSend-style HTTP API built on Volley, with one cached instance per subclass.
 * Each request is sent with token or basic-auth headers plus company and language headers.
 * Asynchronous calls add a request to the application-wide queue and pass the result or error to
 * the callback through ApiResponseTask. Synchronous calls block on a RequestFuture and turn
 * failures into a JSendResponse. The token, company name and timeout live on the shared instance,
 * so setting them affects every later request made through it.
 */
package builders.are.we.waf.api;

import android.util.Base64;
import android.util.Log;

import builders.are.we.waf.AbstractWabApplication;
import builders.are.we.waf.api.responsecallback.ApiResponseCallback;
import builders.are.we.waf.libraries.utils.LocaleUtils;
import builders.are.we.waf.libraries.volley.JSendRequest;
import builders.are.we.waf.libraries.volley.JSendResponse;
import builders.are.we.waf.libraries.volley.VolleyMultipartRequest;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class AbstractApi {
    /**
     * Caches one instance per concrete subclass; access goes through the synchronized getInstance.
     */
    private static final Map<Class<? extends AbstractApi>, AbstractApi> INSTANCES_MAP = new HashMap<>();
    /**
     * This instance's getServerUrl value, read once when it is constructed.
     */
    private final String mServerUrl;

    private String mApiToken = "";
    private String mCompanyName = "";

    /**
     * Stays null until getTimeout or setDefaultTimeout first runs; after that it holds
     * milliseconds.
     */
    private Integer timeout = null;

    protected abstract String getServerHost();

    protected abstract int getServerPort();

    protected abstract String getServerUrl();

    public AbstractApi() {
        // getServerUrl is called from the base constructor, before the subclass's own field
        // initializers run, so an override must not depend on subclass instance fields.
        mServerUrl = getServerUrl();
    }

    public static synchronized <E extends AbstractApi> E getInstance(Class<E> apiClass) {
        E instance = null;
        try {
            if (INSTANCES_MAP.containsKey(apiClass)) {
                instance = (E) INSTANCES_MAP.get(apiClass);
            } else {
                // Created reflectively, so each subclass needs an accessible no-argument
                // constructor. If creation fails, null is returned and nothing is cached, so the
                // next call tries again.
                instance = apiClass.newInstance();
                INSTANCES_MAP.put(apiClass, instance);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return instance;
    }

    public boolean isServerReachableSynchronous() {
        return isServerReachableSynchronous(null);
    }

    public void isServerReachableAsynchronous(Runnable onSuccess, Runnable onError) {
        isServerReachableAsynchronous(onSuccess, onError, null);
    }

    private boolean isServerReachableSynchronous(Integer timeOutDuration) {
        if (timeOutDuration == null) {
            // Defaults to 1000 ms when no timeout is given.
            timeOutDuration = 1000;
        }
        boolean serverIsReachable = false;
        try {
            // The socket attempt only happens when the application reports being online; any
            // exception, including a connect timeout, results in false.
            if (AbstractWabApplication.getInstance().isOnline()) {
                InetSocketAddress inetSocketAddress = new InetSocketAddress(getServerHost(), getServerPort());
                try (Socket sock = new Socket()) {
                    // Connect with the given timeout in ms
                    sock.connect(inetSocketAddress, timeOutDuration);
                    serverIsReachable = true;
                }
            }
        } catch (Exception e) {
            Log.d("API", "test");
        }
        return serverIsReachable;
    }

    private void isServerReachableAsynchronous(Runnable onSuccess, Runnable onError, Integer timeOutDuration) {
        // Runs on a new thread, so both callbacks run on that background thread, not the caller's.
        new Thread(() -> {
            if (isServerReachableSynchronous(timeOutDuration)) {
                onSuccess.run();
            } else {
                onError.run();
            }
        }).start();
    }

    protected String getBaseUrl() {
        return mServerUrl;
    }

    private RequestQueue getRequestQueue() {
        return AbstractWabApplication.getRequestQueue();
    }

    private void onErrorResponseHandler(VolleyError e, ApiResponseCallback callback, int method, String url, Map<String, String> headers) {
        // The error is wrapped in a JSendResponse along with the request's method, URL and
        // headers, and then takes the same callback path as a successful response.
        new ApiResponseTask(callback).execute(new JSendResponse(e, method, url, headers));
    }

    /**
     * @param method   The request method, e.g. Request.Method.GET
     * @param url      The URL that is the target of the request.
     * @param jsonData The request data as a JSONObject string value in order to be sent in stringified JSON format
     */
    protected void performRequestWithTokenAuthentication(int method, String url, String jsonData, ApiResponseCallback callback) {
        performRequestWithTokenAuthentication(method, url, jsonData, null, callback);
    }

    /**
     * @param method   The request method, e.g. Request.Method.GET
     * @param url      The URL that is the target of the request.
     * @param jsonData The request data as a JSONObject string value in order to be sent in stringified JSON format
     * @param tag      The tag to identify the request
     */
    protected void performRequestWithTokenAuthentication(int method, String url, String jsonData, Object tag, ApiResponseCallback callback) {
        // The headers are built once and shared, so the error response records exactly the headers
        // that were sent.
        Map<String, String> headers = getHeadersWithTokenAndCompany();
        JSendRequest request = new JSendRequest(method, url, jsonData, headers, (JSendResponse response) -> {
            new ApiResponseTask(callback).execute(response);
        }, (VolleyError e) -> {
            onErrorResponseHandler(e, callback, method, url, headers);
        }, tag);
        // getTimeout is the initial socket timeout per attempt in ms, with Volley's default retry
        // count and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(getTimeout(), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        performRequest(request);
    }

    /**
     * @param method   The request method, e.g. Request.Method.GET
     * @param url      The URL that is the target of the request.
     * @param jsonData The request data as a JSONObject string value in order to be sent in stringified JSON format
     * @param tag      The tag to identify the request
     */
    protected JSendResponse performSynchronousRequestWithTokenAuthentication(int method, String url, String jsonData, Object tag) {
        RequestFuture<JSendResponse> future = RequestFuture.newFuture();
        // The future acts as both the success and the error listener, so either outcome completes
        // it.
        JSendRequest request = new JSendRequest(method, url, jsonData, getHeadersWithTokenAndCompany(), future, future, tag);
        return performSynchronousRequest(future, request);
    }

    private void setHeaderAuthorization(Map<String, String> headers) {
        headers.put("Authorization", "Token " + getApiToken());
    }

    private void setHeaderAuthorizationBasicAuth(Map<String, String> headers, String username, String password) {
        String userPass = username + ":" + password;
        // Encodes "user:password" with no line breaks; for example "a:b" becomes "Basic YTpi". The
        // bytes use the platform default charset.
        String base64UserPass = Base64.encodeToString(userPass.getBytes(), Base64.NO_WRAP);
        headers.put("Authorization", "Basic " + base64UserPass);
    }

    private void setHeaderCompanyName(Map<String, String> headers) {
        // The header is left out only when the name is null; the default empty string is still
        // sent.
        if (getCompanyName() != null) {
            headers.put("X-Company-Name", getCompanyName());
        }
    }

    private void setHeaderAcceptLanguage(Map<String, String> headers) {
        headers.put("Accept-Language", LocaleUtils.getCurrentLocale(AbstractWabApplication.getContext()).toString());
    }

    protected Map<String, String> getHeadersWithTokenAndCompany() {
        Map<String, String> headers = new HashMap<>();
        setHeaderAuthorization(headers);
        setHeaderCompanyName(headers);
        setHeaderAcceptLanguage(headers);
        return headers;
    }

    private Map<String, String> getHeadersWithBasicAuthAndCompany(String username, String password) {
        Map<String, String> headers = new HashMap<>();
        setHeaderAuthorizationBasicAuth(headers, username, password);
        setHeaderCompanyName(headers);
        setHeaderAcceptLanguage(headers);
        return headers;
    }

    /**
     * @param url       The URL that is the target of the request.
     * @param fieldName Your API's file input field name
     * @param fileName  Your desired file name with file-type extension
     * @param data      Your file data as a byte array
     * @param tag       The tag to identify the request
     */
    protected JSendResponse uploadFileSynchronousWithTokenAuthentication(String url, final String fieldName, final String fileName, final byte[] data, Object tag) {
        RequestFuture<JSendResponse> future = RequestFuture.newFuture();
        VolleyMultipartRequest request = new VolleyMultipartRequest(url, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are rebuilt each time Volley asks for them, so they reflect the token
                // and company at send time.
                return getHeadersWithTokenAndCompany();
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                params.put(fieldName, new DataPart(fileName, data));
                return params;
            }
        };
        if (tag != null) {
            request.setTag(tag);
        }

        return performSynchronousRequest(future, request);
    }

    private JSendResponse performSynchronousRequest(RequestFuture<JSendResponse> future, JSendRequest request) {
        request.setRetryPolicy(new DefaultRetryPolicy(getTimeout(), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        performRequest(request);
        JSendResponse response = null;
        try {
            // Blocks the calling thread for up to getTimeout ms.
            response = future.get(getTimeout(), TimeUnit.MILLISECONDS); // this will block
        } catch (InterruptedException | ExecutionException e) {
            // A VolleyError cause becomes an error response. An interruption or any other cause
            // leaves the result null, so callers must handle null.
            if (e.getCause() instanceof VolleyError) {
                response = new JSendResponse((VolleyError) e.getCause(), request);
            }
        } catch (TimeoutException e) {
            // A timeout is reported through captureException and returned as an ERROR-status
            // response with the exception message.
            AbstractWabApplication.captureException(e);
            response = new JSendResponse(JSendResponse.Status.ERROR, e.getMessage());
        }
        return response;
    }

    /**
     * @param url       The URL that is the target of the request.
     * @param fieldName Your API's file input field name
     * @param fileName  Your desired file name with file-type extension
     * @param data      Your file data as a byte array
     * @param tag       The tag to identify the request
     */
    protected void uploadFileWithTokenAuthentication(String url, final String fieldName, final String fileName, final byte[] data, Object tag, ApiResponseCallback callback) {
        // This is a snapshot taken at call time, unlike the synchronous upload, which rebuilds its
        // headers.
        Map<String, String> headers = getHeadersWithTokenAndCompany();
        VolleyMultipartRequest request = new VolleyMultipartRequest(url, (JSendResponse response) -> {
            new ApiResponseTask(callback).execute(response);
        }, (VolleyError e) -> {
            // The upload is always a POST, so that method is what the error response reports.
            onErrorResponseHandler(e, callback, Request.Method.POST, url, headers);
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                params.put(fieldName, new DataPart(fileName, data));
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(getTimeout(), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (tag != null) {
            request.setTag(tag);
        }
        performRequest(request);
    }

    protected void performRequestWithBasicAuthentication(int method, String url, String jsonData, String user, String password, ApiResponseCallback callback) {
        Map<String, String> headers = getHeadersWithBasicAuthAndCompany(user, password);
        JSendRequest request = new JSendRequest(method, url, jsonData, headers, (JSendResponse response) -> {
            new ApiResponseTask(callback).execute(response);
        }, (VolleyError e) -> {
            onErrorResponseHandler(e, callback, method, url, headers);
        });
        request.setRetryPolicy(new DefaultRetryPolicy(getTimeout(), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        performRequest(request);
    }

    private void performRequest(JSendRequest request) {
        getRequestQueue().add(request);
    }

    public void login(String userName, String password, ApiResponseCallback callback) {
        // The path is joined directly to the base URL, so the base must end with a separator; a
        // base ending in "api/" gives "api/authenticate".
        String url = getBaseUrl() + "authenticate";
        performRequestWithBasicAuthentication(Request.Method.GET, url, null, userName, password, callback);
    }

    public void me(ApiResponseCallback callback) {
        String url = getBaseUrl() + "me";
        performRequestWithTokenAuthentication(Request.Method.GET, url, null, callback);
    }

    public void registerFcmToken(String fcmToken, ApiResponseCallback callback) {
        String url = getBaseUrl() + "notification";
        // Builds a JSON body holding the token and a fixed provider name.
        String jsonData = String.format("{\"token\":\"%s\", \"provider\":\"google_firebase_cloud_messaging_provider\"}", fcmToken);
        performRequestWithTokenAuthentication(Request.Method.POST, url, jsonData, callback);
    }

    public void logout(ApiResponseCallback callback) {
        String url = getBaseUrl() + "logout";
        performRequestWithTokenAuthentication(Request.Method.GET, url, null, callback);
    }

    public void verifyToken(ApiResponseCallback callback) {
        String url = getBaseUrl() + "verifyToken";
        performRequestWithTokenAuthentication(Request.Method.GET, url, null, callback);
    }

    protected String getApiToken() {
        return mApiToken;
    }

    public void setApiToken(String apiToken) {
        mApiToken = apiToken;
    }

    public boolean isApiTokenSet() {
        // A null or empty token counts as not set.
        return mApiToken != null && !mApiToken.isEmpty();
    }

    protected String getCompanyName() {
        return mCompanyName;
    }

    public void setCompanyName(String companyName) {
        mCompanyName = companyName;
    }

    public boolean isCompanyNameSet() {
        return mCompanyName != null && !mCompanyName.isEmpty();
    }

    public void setDefaultTimeout() {
        timeout = getDefaultTimeout();
    }

    protected int getTimeout() {
        // Lazily falls back to 60000 ms when no timeout has been set.
        if (timeout == null) {
            setDefaultTimeout();
        }
        return timeout;
    }

    public void setTimeout(int timeout) {
        // Because instances are cached per class, this changes the timeout for every later request
        // through this instance.
        this.timeout = timeout;
    }

    protected static int getDefaultTimeout() {
        return 60000;
    }

}
