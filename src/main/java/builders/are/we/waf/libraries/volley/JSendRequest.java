package builders.are.we.waf.libraries.volley;

import android.text.format.Formatter;
import android.util.Log;

import builders.are.we.waf.AbstractWabApplication;
import builders.are.we.waf.libraries.utils.DebugUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.util.Map;

/**
 * A Volley request whose body is parsed into a JSendResponse. A body that is not valid JSend is
 * delivered as a ParseError.
 */
public class JSendRequest extends JsonRequest<JSendResponse>
{
	private static final String TAG = JSendRequest.class.getSimpleName();
	private Map<String, String> mHeaders;

	@SuppressWarnings("unused")
	public JSendRequest(int method, String url, String requestBody, Map<String, String> headers, Response.Listener<JSendResponse> listener, Response.ErrorListener errorListener, Object objectTag)
	{
		this(method, url, requestBody, headers, listener, errorListener);
		// A null tag leaves the request's tag untouched.
		if (objectTag != null) {
			this.setTag(objectTag);
		}
	}

	public JSendRequest(int method, String url, String requestBody, Map<String, String> headers, Response.Listener<JSendResponse> listener, Response.ErrorListener errorListener)
	{
		this(method, url, requestBody, listener, errorListener);
		this.mHeaders = headers;
	}

	/**
	 * Creates a new request with the given method.
	 *
	 * @param method        the request {@link Method} to use
	 * @param url           URL to fetch the JSON at
	 * @param requestBody   A <code>String</code> to post with the request. Null is allowed and
	 *                      indicates no parameters will be posted along with request.
	 * @param listener      Listener to receive the JSON response
	 * @param errorListener Error listener, or null to ignore errors
	 */
	public JSendRequest(int method, String url, String requestBody, Response.Listener<JSendResponse> listener, Response.ErrorListener errorListener)
	{
		super(method, url, requestBody, listener, errorListener);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError
	{
		// Headers given to the constructor replace the base headers entirely. With none given, the
		// base headers are used.
		return this.mHeaders == null ? super.getHeaders() : this.mHeaders;
	}

	@Override
	protected Response<JSendResponse> parseNetworkResponse(NetworkResponse response)
	{
		// The argument positions are reordered, so the status code (fifth) prints before size and
		// time.
		Log.d(TAG, String.format("Response: [%1$d] %2$s -> status: %5$d size:%3$s time:%4$dms",
				getMethod(), getUrl(), Formatter.formatShortFileSize(AbstractWabApplication.getContext(), response.data.length), response.networkTimeMs, response.statusCode));
		long timer = DebugUtils.startTimer();
		try {
			return Response.success(
					new JSendResponse(response),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// Any exception while building the response becomes a ParseError, not just JSON
			// errors.
			return Response.error(new ParseError(e));
		}
		finally {
			// This runs on success and failure alike.
			DebugUtils.logDuration(TAG, "parseNetworkResponse", timer);
		}
	}
}
