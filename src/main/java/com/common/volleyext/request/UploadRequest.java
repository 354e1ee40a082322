/*
 * Builds a multipart/form-data POST in memory and shares session handling and answer parsing with
 * GsonRequest. The constructor captures the cookie headers. getBodyContentType and getBody read
 * the same per-instance boundary, so the header and the body delimiters always match. Parsing goes
 * through GsonRequest.parseGson, which also stores a new Set-Cookie session.
 */
package com.common.volleyext.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.Request;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * multipart/form-data POST: the params as text parts and the file under the field "file";
 * the JSON answer is parsed with Gson into clazz.
 */
public class UploadRequest<T> extends Request<T> {

	private static final String FILE_FIELD = "file";
	private static final String LINE_END = "\r\n";

	/**
	 * Time-based, so two requests built in the same millisecond get the same boundary. It stays
	 * fixed for the life of the instance.
	 */
	private final String mBoundary = "----YYDFormBoundary" + System.currentTimeMillis();
	private final Class<T> mClazz;
	private final File mFile;
	private final Map<String, String> mParams;
	private final Response.Listener<T> mListener;
	private final Map<String, String> mHeaders;

	public UploadRequest(String url, Class<T> clazz, File file, Map<String, String> params,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		mClazz = clazz;
		mFile = file;
		mParams = params;
		mListener = listener;
		setShouldCache(false);
		// The session as it is when the request is made (a sign-out may clear it before sending).
		mHeaders = GsonRequest.sessionHeaders();
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + mBoundary;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return mHeaders;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// The whole body, file bytes included, is assembled in memory before it is returned.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			if (mParams != null) {
				for (Map.Entry<String, String> entry : mParams.entrySet()) {
					write(bos, "--" + mBoundary + LINE_END);
					write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
					write(bos, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
					// A null value is sent as an empty part rather than as the text null.
					write(bos, (entry.getValue() == null ? "" : entry.getValue()) + LINE_END);
				}
			}
			// A null or non-regular file is left out, and the body then holds only the text parts
			// and the closing delimiter.
			if (mFile != null && mFile.isFile()) {
				write(bos, "--" + mBoundary + LINE_END);
				write(bos, "Content-Disposition: form-data; name=\"" + FILE_FIELD + "\"; filename=\""
						+ mFile.getName() + "\"" + LINE_END);
				write(bos, "Content-Type: " + contentType(mFile.getName()) + LINE_END + LINE_END);
				InputStream in = new FileInputStream(mFile);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						bos.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
				// This CRLF ends the file data before the next delimiter line.
				write(bos, LINE_END);
			}
			write(bos, "--" + mBoundary + "--" + LINE_END);
		} catch (IOException e) {
			VolleyLog.e("UploadRequest: cannot read %s: %s", mFile, e);
		}
		return bos.toByteArray();
	}

	private static void write(ByteArrayOutputStream bos, String text) throws IOException {
		bos.write(text.getBytes("UTF-8"));
	}

	private static String contentType(String name) {
		// Matching ignores case: photo.JPEG gives image/jpeg and a.png gives image/png. a.gif, or
		// a name with no extension, gives application/octet-stream.
		String lower = name.toLowerCase();
		if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
		if (lower.endsWith(".png")) return "image/png";
		return "application/octet-stream";
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		return GsonRequest.parseGson(response, mClazz);
	}

	@Override
	protected void deliverResponse(T response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
