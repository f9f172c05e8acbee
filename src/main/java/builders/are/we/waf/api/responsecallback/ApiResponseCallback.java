package builders.are.we.waf.api.responsecallback;

import builders.are.we.waf.libraries.volley.JSendResponse;

/**
 * Receives an API response by its JSend status: success, fail or error.
 */
public interface ApiResponseCallback
{
	void onSuccess(JSendResponse response);

	void onFailure(JSendResponse response);

	void onError(JSendResponse response);
}
