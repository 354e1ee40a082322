package com.common.volleyext.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import com.calrafen.BaseApplication;
import com.calrafen.tools.SharedPrefeUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request whose answer is JSON parsed by Gson into clazz. For POST the params go as a
 * UTF-8 form body; for GET only the url is sent.
 */
public class GsonRequest<T> extends Request<T> {

	/**
	 * One shared instance; Gson objects can be used by several threads at once.
	 */
	private static final Gson GSON = new Gson();

	private final Class<T> mClazz;
	private final Map<String, String> mParams;
	private final Response.Listener<T> mListener;
	private final Map<String, String> mHeaders;

	public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> params,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mClazz = clazz;
		mParams = params;
		mListener = listener;
		// Not cached: every request reaches the server.
		setShouldCache(false);
		// The session as it is when the request is made (a sign-out may clear it before sending).
		mHeaders = sessionHeaders();
	}

	@Override
	protected Map<String, String> getParams() {
		// May be null; Volley then sends no form body.
		return mParams;
	}

	@Override
	protected String getParamsEncoding() {
		// POST params are form-encoded as UTF-8, so non-ASCII values survive.
		return "UTF-8";
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// The headers captured in the constructor, not the cookie stored now.
		return mHeaders;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		return parseGson(response, mClazz);
	}

	@Override
	protected void deliverResponse(T response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

	/** The server's session cookie goes with every request, whichever API host it names. */
	static Map<String, String> sessionHeaders() {
		// A fresh map per request, so one request's headers never change another's.
		Map<String, String> headers = new HashMap<String, String>();
		String cookie = new SharedPrefeUtil(BaseApplication.getAppContext()).getCookie();
		// An empty stored cookie means no session, and no Cookie header is sent.
		if (cookie.length() > 0) {
			headers.put("Cookie", cookie);
		}
		return headers;
	}

	/** Decodes the body and parses it with Gson; answers are not cached. A new session cookie is kept. */
	static <T> Response<T> parseGson(NetworkResponse response, Class<T> clazz) {
		// Only the exact header name "Set-Cookie" is looked up here.
		String cookie = response.headers == null ? null : response.headers.get("Set-Cookie");
		if (cookie != null) {
			// Keeps only the name=value part: "SID=abc; Path=/; HttpOnly" is stored as "SID=abc".
			// This happens before parsing, so it also applies to answers that fail to parse.
			new SharedPrefeUtil(BaseApplication.getAppContext()).saveCookie(cookie.split(";")[0]);
		}
		try {
			// A charset name Java does not know throws UnsupportedEncodingException and becomes a
			// ParseError.
			String json = new String(response.data, charset(response.headers));
			T result = GSON.fromJson(json, clazz);
			// Gson returns null for an empty body; that is reported as an error, never delivered
			// as a null result.
			if (result == null) {
				return Response.error(new ParseError(response));
			}
			// A null cache entry, matching setShouldCache(false).
			return Response.success(result, null);
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonParseException e) {
			return Response.error(new ParseError(e));
		}
	}

	/** The charset named in Content-Type, else UTF-8. */
	private static String charset(Map<String, String> headers) {
		String type = headers == null ? null : headers.get("Content-Type");
		// Header names may arrive in lower case, so both spellings are tried.
		if (type == null && headers != null) type = headers.get("content-type");
		if (type != null) {
			for (String part : type.split(";")) {
				// Limit 2 keeps a value that contains '=' whole. "text/html; charset=GBK" yields
				// "GBK"; with no charset part the result is "UTF-8".
				String[] pair = part.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
					return pair[1].trim();
				}
			}
		}
		return "UTF-8";
	}
}
