package com.common.volleyext;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.calrafen.BaseApplication;

/**
 * The app's single Volley queue; requests are tagged with their screen so it can cancel them.
 */
public class RequestManager {

	private static RequestQueue sRequestQueue;

	private RequestManager() {
	}

	public static synchronized RequestQueue getRequestQueue() {
		if (sRequestQueue == null) {
			// Created on first use and then shared by every request in the app.
			sRequestQueue = Volley.newRequestQueue(BaseApplication.getAppContext());
		}
		return sRequestQueue;
	}

	public static void addRequest(Request<?> request, Object tag) {
		// A null tag leaves whatever tag the request already had.
		if (tag != null) {
			request.setTag(tag);
		}
		getRequestQueue().add(request);
	}

	/** Cancels every queued or running request tagged with tag. */
	public static void cancelAll(Object tag) {
		// If no request was ever added there is no queue, and none is created just to cancel.
		// Volley matches tags by identity, so pass the same object given to addRequest.
		if (tag != null && sRequestQueue != null) {
			sRequestQueue.cancelAll(tag);
		}
	}
}
