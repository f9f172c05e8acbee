package builders.are.we.waf.api;

import android.os.AsyncTask;

import builders.are.we.waf.api.responsecallback.ApiResponseCallback;
import builders.are.we.waf.libraries.volley.JSendResponse;

/**
 * Hands a response to the callback on the main thread, by its JSend status. A response without a
 * known status counts as an error.
 */
public class ApiResponseTask extends AsyncTask<JSendResponse, Void, JSendResponse> {
    private final ApiResponseCallback mCallback;

    public ApiResponseTask(ApiResponseCallback callback) {
        mCallback = callback;
    }

    @Override
    protected JSendResponse doInBackground(JSendResponse... responses) {
        return responses[0];
    }

    @Override
    protected void onPostExecute(JSendResponse response) {
        if (response.isSuccess()) {
            mCallback.onSuccess(response);
        } else if (response.isFailure()) {
            mCallback.onFailure(response);
        } else {
            mCallback.onError(response);
        }
    }
}
