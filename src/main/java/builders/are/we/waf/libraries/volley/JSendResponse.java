/*
 * Represents a JSend-style envelope with status, message, code and data, built from a Volley
 * network response, a Volley error, or given values. Network bytes are decoded with the header
 * charset, falling back to utf-8. A regex then lifts the data object out as raw text, and the
 * remaining JSON fills the status, message and code fields. The data is parsed lazily by
 * `getData`, or handed straight to Gson by `getData(Class)`. Error constructors fall back to ERROR
 * status with the exception message, and can also record the request's method, URL and headers.
 */
package builders.are.we.waf.libraries.volley;

import builders.are.we.waf.AbstractWabApplication;
import builders.are.we.waf.GsonBuilder;
import builders.are.we.waf.libraries.utils.DebugUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inherited JSONObject entries are never filled by this class; `toJSONObject` builds a
 * separate object from the fields.
 */
public class JSendResponse extends JSONObject
{
    protected static final String PROTOCOL_CHARSET = "utf-8";
    private static final String TAG = JSendResponse.class.getSimpleName();

    private static final String KEY_CODE = "code";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_STATUS = "status";
    private static final String KEY_DATA = "data";

    /**
     * Matches a trailing `"data": {...}, "code": N}` and captures the data object, so a large
     * payload can skip the full JSON parse; because `.*` is greedy, the capture runs to the last
     * `}` before `"code"`.
     */
    private static final Pattern JSON_DATA_STRIP_PATTERN = Pattern.compile("\"data\"\\s*:\\s*(\\{.*\\})\\s*,\\s*\"code\"\\s*:\\s*[0-9]*\\}$", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.UNICODE_CASE);
    private Integer mCode;
    private String mMessage;
    private Status mStatus;
    private JSONObject mData;
    private Integer mRequestMethod;
    private String mRequestUrl;
    private Map<String, String> mRequestHeaders;
    private String mDataJson;

    public JSendResponse()
    {
    }

    public JSendResponse(final Status status, final String message)
    {
        this();
        this.mStatus = status;
        this.mMessage = message;
    }

    /**
     * Generates a <code>JSendResponse</code> representation of a <code>JSendRequest</code> and its result
     *
     * @param error       VolleyError object.
     * @param jSendRequest JSendRequest object that caused the error
     */
    @SuppressWarnings("unused")
    public JSendResponse(VolleyError error, JSendRequest jSendRequest)
    {
        // Parses the error first, then attaches request details; a header lookup failure is
        // reported and leaves the headers null.
        this(error);

        Map<String, String> requestHeaders = null;
        try {
            requestHeaders = jSendRequest.getHeaders();
        } catch (AuthFailureError authFailureError) {
            AbstractWabApplication.captureException(authFailureError);
        }

        this.mRequestMethod = jSendRequest.getMethod();
        this.mRequestUrl = jSendRequest.getUrl();
        this.mRequestHeaders = requestHeaders;
    }

    /**
     * Generates a <code>JSendResponse</code> representation of a <code>JSendRequest</code> and its result
     *
     * @param error          VolleyError object.
     * @param requestMethod  HTTP method used for the {@link JSendRequest}.
     * @param requestUrl     Url used for the {@link JSendRequest}.
     * @param requestHeaders {@link Map} of headers used for the {@link JSendRequest}.
     */
    @SuppressWarnings("unused")
    public JSendResponse(VolleyError error, int requestMethod, String requestUrl, Map<String, String> requestHeaders)
    {
        this(error);

        this.mRequestMethod = requestMethod;
        this.mRequestUrl = requestUrl;
        this.mRequestHeaders = requestHeaders;
    }

    /**
     * Generates a <code>JSendResponse</code> representation of a volley error.<br/>
     * In case the error has no associated response the status is set to error and the message
     * to match the message of the thrown exception.
     *
     * @param error VolleyError object.
     */
    public JSendResponse(VolleyError error)
    {
        this();
        try {
            // Only an error carrying a response body can be parsed; otherwise the exception
            // message becomes the message.
            if (error.networkResponse != null) {
                fillBy(error.networkResponse);
            } else {
                this.mStatus = Status.ERROR;
                this.mMessage = error.getMessage();
            }
        } catch (JSendException e) {
            AbstractWabApplication.captureException(e);
            this.mStatus = Status.ERROR;
            // Both messages are joined, so the original Volley cause is kept next to the parse
            // failure.
            this.mMessage = error.getMessage() + " - " + e.getMessage();
        }
    }

    public JSendResponse(NetworkResponse networkResponse) throws JSendException
    {
        this();
        fillBy(networkResponse);
    }

    protected void fillBy(NetworkResponse networkResponse) throws JSendException
    {
        // The HTTP status is stored first, but the JSON parse overwrites it with the body's
        // `code`, or with null when the body has none.
        this.mCode = networkResponse.statusCode;
        try {
            long timer = DebugUtils.startTimer();
            // Decoding failures and JSON failures are both reported and rethrown as
            // JSendException.
            fillBy(new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, PROTOCOL_CHARSET)));
            DebugUtils.logDuration(TAG, "parsed from NetworkResponse", timer);
        } catch (JSONException | UnsupportedEncodingException e) {
            AbstractWabApplication.captureException(e);
            throw new JSendException(e.getMessage());
        }
    }

    protected void fillBy(String jsonResponse) throws JSONException
    {
        long timer = DebugUtils.startTimer();

        try {
            Matcher matcher = JSON_DATA_STRIP_PATTERN.matcher(jsonResponse);

            if (matcher.find()) {
                mDataJson = matcher.group(1);
                // Replacing the captured object with `null` makes the envelope tiny to parse, and
                // `mDataJson` keeps the payload text for later.
                jsonResponse = jsonResponse.replace(mDataJson, "null");
            }
        } catch (PatternSyntaxException e) {
            // trying JSON parsing the full way...
        }
        DebugUtils.logDuration(TAG, "strip data json string", timer);

        timer = DebugUtils.startTimer();
        // When the regex did not match, this parses the full text, data included.
        final JSONObject jsonObject = new JSONObject(jsonResponse);
        fillBy(jsonObject);
        DebugUtils.logDuration(TAG, "parsed from jsonResponse", timer);
    }

    protected void fillBy(JSONObject jsonObject) throws JSendException
    {
        long timer = DebugUtils.startTimer();

        try {
            this.mCode = jsonObject.has(KEY_CODE) ? jsonObject.getInt(KEY_CODE) : null;
            this.mMessage = jsonObject.has(KEY_MESSAGE) ? jsonObject.getString(KEY_MESSAGE) : null;
            // A missing `status` key throws here, and an unknown value maps to null, which the
            // check below turns into an exception.
            this.mStatus = Status.fromString(jsonObject.getString(KEY_STATUS));

            // When the data was stripped, `mData` stays null until `getData` parses `mDataJson`.
            if (mDataJson == null) {
                this.mData = jsonObject.has(KEY_DATA) && !jsonObject.isNull(KEY_DATA) ? jsonObject.getJSONObject(KEY_DATA) : null;
            }

            if (this.mStatus == null) {
                throw new JSendException(String.format("Cannot parse the JSend request, invalid status %s", jsonObject.getString(KEY_STATUS)));
            }
        } catch (Exception e) {
            // Every failure, including the invalid-status exception above, is rewrapped with the
            // offending JSON text appended.
            throw new JSendException(String.format("Response did not contain valid JSend or JSON %1$s (%2$s)", e.toString(), jsonObject.toString()));
        }

        DebugUtils.logDuration(TAG, "parsed from JSONObject", timer);
    }

    public boolean isSuccess()
    {
        return this.mStatus == Status.SUCCESS;
    }

    public boolean isFailure()
    {
        return this.mStatus == Status.FAIL;
    }

    public boolean isError()
    {
        return this.mStatus == Status.ERROR;
    }

    public String getMessage()
    {
        return mMessage;
    }

    public void setMessage(String message)
    {
        this.mMessage = message;
    }

    public JSONObject getData()
    {
        // Parses the stripped text once and caches it; a parse failure is reported and null is
        // returned.
        if (mData == null && mDataJson != null) {
            try {
                mData = new JSONObject(mDataJson);
            } catch (JSONException e) {
                AbstractWabApplication.captureException(e);
            }
        }

        return mData;
    }

    public void setData(JSONObject data)
    {
        // when manually setting JSON data, we discard pre-parsed JSON string
        mDataJson = null;
        this.mData = data;
    }

    public Integer getCode()
    {
        return mCode;
    }

    public void setCode(Integer code)
    {
        this.mCode = code;
    }

    /**
     * Returns a copy of the data object element, associated with this response,
     * converted into a Java object of the given {@link Class}
     *
     * @param type Class object to match with the Json element type.
     */
    @SuppressWarnings("unused")
    public <T> T getData(Class<T> type) throws JsonSyntaxException
    {
        // The raw text is preferred, so Gson reads the payload directly instead of a re-serialized
        // JSONObject.
        if (mDataJson != null) {
            return GsonBuilder.getGson().fromJson(mDataJson, type);
        } else if (mData != null) {
            return GsonBuilder.getGson().fromJson(mData.toString(), type);
        } else {
            return null;
        }
    }

    @SuppressWarnings("unused")
    public boolean isUnAuthorized()
    {
        // The code may come from the JSON body rather than the HTTP status, so this checks
        // whichever value `mCode` holds.
        return getCode() != null && getCode() == HttpURLConnection.HTTP_UNAUTHORIZED;
    }

    public Status getStatus()
    {
        return mStatus;
    }

    public Integer getRequestMethod()
    {
        return mRequestMethod;
    }

    public String getRequestUrl()
    {
        return mRequestUrl;
    }

    public Map<String, String> getRequestHeaders()
    {
        return mRequestHeaders;
    }

    public void setRequestInfo(JSendRequest request)
    {
        mRequestMethod = request.getMethod();
        mRequestUrl = request.getUrl();
        try {
            mRequestHeaders = request.getHeaders();
        } catch (AuthFailureError authFailureError) {
            // Headers that cannot be read are stored as null, while the method and URL are still
            // kept.
            mRequestHeaders = null;
        }
    }

    @SuppressWarnings("unused")
    public JSONObject toJSONObject()
    {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_MESSAGE, getMessage());
            jsonObject.put(KEY_CODE, getCode());
            jsonObject.put(KEY_STATUS, getStatus());
            // `getData` triggers the lazy parse, so stripped data is included in the output.
            jsonObject.put(KEY_DATA, getData());
        } catch (JSONException e) {
            AbstractWabApplication.captureException(e);
        }
        return jsonObject;
    }

    public enum Status
    {
        SUCCESS("success"),
        FAIL("fail"),
        ERROR("error");

        public final String mParameterName;

        Status(String parameterName)
        {
            this.mParameterName = parameterName;
        }

        public static Status fromString(String parameterName)
        {
            if (parameterName != null) {
                for (Status status : Status.values()) {
                    // The match ignores case, so "SUCCESS" and "success" both map to SUCCESS; null
                    // or unknown text returns null.
                    if (parameterName.equalsIgnoreCase(status.mParameterName)) {
                        return status;
                    }
                }
            }
            return null;
        }

        @Override
        public String toString()
        {
            return this.mParameterName;
        }
    }
}
