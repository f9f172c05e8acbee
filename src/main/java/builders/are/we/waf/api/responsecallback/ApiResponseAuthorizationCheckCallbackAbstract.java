package builders.are.we.waf.api.responsecallback;

import android.app.Activity;
import android.widget.Toast;

import builders.are.we.waf.R;
import builders.are.we.waf.activity.AbstractActivity;
import builders.are.we.waf.libraries.volley.JSendResponse;

/**
 * Takes care of the un-authorized response or token expired
 */
public abstract class ApiResponseAuthorizationCheckCallbackAbstract implements ApiResponseCallback
{
	@Override
	public void onFailure(JSendResponse response)
	{
		onApiTokenInvalid(response);
	}

	@Override
	public void onError(JSendResponse response)
	{
		onApiTokenInvalid(response);
	}

	/**
	 * Runs for both failures and errors. An unauthorized response resets local data (only for an
	 * AbstractActivity host), shows the expired-token toast (while there is a host) and restarts
	 * bootstrap.
	 * onFailureAndError is then always called and told whether the token expired.
	 */
	protected void onApiTokenInvalid(JSendResponse response)
	{
		Activity activity = getActivity();

		boolean unAuthorized = response.isUnAuthorized();
		if (unAuthorized)
		{
			if (getActivity() != null)
			{
				if (getActivity() instanceof AbstractActivity)
				{
					// The token has expired, reset everything and relaunch the Bootstrap activity
					resetDatabaseAndUserInfo();
				}

				Toast.makeText(activity, activity.getResources().getString(R.string
						.bootstrap_token_expired), Toast.LENGTH_SHORT).show();
			}
			startBootstrap();
		}

		onFailureAndError(response, unAuthorized);
	}

	public abstract Activity getActivity();

	protected abstract void onFailureAndError(JSendResponse response, boolean isTokenExpired);

	protected abstract void resetDatabaseAndUserInfo();

	protected abstract void startBootstrap();
}
