package builders.are.we.waf.api.responsecallback;

import builders.are.we.waf.libraries.utils.ReflectionUtils;
import builders.are.we.waf.libraries.volley.JSendResponse;

/**
 * <ul>
 * <li>Takes care of the un-authorized response or token expired</li>
 * <li>In other success cases, parse the JSend response data</li>
 * </ul>
 *
 * @param <T> Your data class for the {@link JSendResponse} data parsing
 */
public abstract class ApiResponseCallbackAbstract<T> extends ApiResponseAuthorizationCheckCallbackAbstract
{
	private Class<T> inferredClass;

	/**
	 * Resolved from the concrete subclass's type argument on first use, then cached for this
	 * instance.
	 */
	private Class<T> getGenericClass() throws ClassNotFoundException
	{
		if (inferredClass == null)
		{
			this.inferredClass = (Class<T>) ReflectionUtils.getTypeArguments(
					ApiResponseCallbackAbstract.class, getClass()).get(0);
		}

		return inferredClass;
	}

	@Override
	public void onSuccess(JSendResponse response)
	{
		try
		{
			Class<T> genericClassType = getGenericClass();
			onSuccess(response.getData(genericClassType), response);
		}
		catch (ClassNotFoundException e)
		{
			// A type argument that cannot be resolved becomes an error response, so it reaches
			// onFailureAndError instead of onSuccess.
			onError(new JSendResponse(JSendResponse.Status.ERROR, e.getMessage()));
		}
	}

	public abstract void onSuccess(T data, JSendResponse response);

	@Override
	protected abstract void onFailureAndError(JSendResponse response, boolean isTokenExpired);
}
