package builders.are.we.waf.libraries.volley;

import org.json.JSONException;

/**
 * Thrown when a body is not valid JSend.
 */
public class JSendException extends JSONException
{
	public JSendException(String message)
	{
		super(message);
	}
}
