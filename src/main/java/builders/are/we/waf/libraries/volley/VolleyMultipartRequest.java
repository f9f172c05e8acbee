package builders.are.we.waf.libraries.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A POST whose body is multipart/form-data: one part per getParams() entry and one file part per
 * getByteData() entry, each named by its map key. The response is parsed as JSend.
 */
public abstract class VolleyMultipartRequest extends JSendRequest
{
	private final String mBoundary = "multipart-boundary-" + System.currentTimeMillis();

	public VolleyMultipartRequest(String url, Response.Listener<JSendResponse> listener, Response.ErrorListener errorListener)
	{
		super(Request.Method.POST, url, null, listener, errorListener);
	}

	protected abstract Map<String, DataPart> getByteData();

	@Override
	public String getBodyContentType()
	{
		return "multipart/form-data; boundary=" + mBoundary;
	}

	@Override
	public byte[] getBody()
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		Map<String, String> params;
		try
		{
			params = getParams();
		}
		catch (AuthFailureError e)
		{
			// JsonRequest.getBody declares no exception, so it cannot be passed on as is.
			throw new IllegalStateException(e);
		}
		if (params != null)
		{
			for (Map.Entry<String, String> param : params.entrySet())
			{
				writePart(body, "Content-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n",
						param.getValue().getBytes(StandardCharsets.UTF_8));
			}
		}
		for (Map.Entry<String, DataPart> file : getByteData().entrySet())
		{
			writePart(body, "Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"" + file.getValue().mFileName + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n", file.getValue().mContent);
		}
		write(body, "--" + mBoundary + "--\r\n");
		return body.toByteArray();
	}

	private void writePart(ByteArrayOutputStream body, String headers, byte[] content)
	{
		write(body, "--" + mBoundary + "\r\n" + headers + "\r\n");
		body.write(content, 0, content.length);
		write(body, "\r\n");
	}

	private static void write(ByteArrayOutputStream body, String text)
	{
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		body.write(bytes, 0, bytes.length);
	}

	/**
	 * A file for one form field.
	 */
	public static class DataPart
	{
		private final String mFileName;
		private final byte[] mContent;

		public DataPart(String fileName, byte[] content)
		{
			mFileName = fileName;
			mContent = content;
		}
	}
}
