package com.calrafen.view.xlistview;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last refresh time of each pull-to-refresh list, by the key the list was given
 * (setRefreshTimeKey).
 */
public class XSharedPreferenceUtils {
	/**
	 * One file holds every list's time; lists given the same key share one time.
	 */
	private static final String NAME = "xlistview_refresh_time";
	private final SharedPreferences sp;

	public XSharedPreferenceUtils(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** Last refresh time in milliseconds, 0 if the key never refreshed. */
	public long getRefreshTime(String key) {
		return sp.getLong(key, 0);
	}

	public void saveRefreshTime(String key, long time) {
		// commit writes synchronously on the calling thread, which for stopRefresh is the
		// caller's.
		sp.edit().putLong(key, time).commit();
	}

	public void clearAll() {
		// Removes the times of all lists, not just one.
		sp.edit().clear().commit();
	}
}
