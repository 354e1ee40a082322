package com.common.utils;

/**
 * String and position checks.
 */
public class StringUtils {

	/** True for null, "" and text of only whitespace. */
	public static boolean isEmpty(String str) {
		// trim() makes whitespace-only text count as empty.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * True when lat/lnt is a real fix: within range, not NaN, and neither the 0,0 default
	 * nor the locator's "no fix" value (Double.MIN_VALUE).
	 */
	public static boolean isValidPosition(double lat, double lnt) {
		if (Double.isNaN(lat) || Double.isNaN(lnt)) return false;
		if (lat < -90 || lat > 90 || lnt < -180 || lnt > 180) return false;
		// Double.MIN_VALUE is the smallest positive double, so it passes the range check and needs
		// its own test.
		if (lat == Double.MIN_VALUE || lnt == Double.MIN_VALUE) return false;
		// Only both zero is refused; a point on the equator or the prime meridian alone stays
		// valid.
		return !(lat == 0 && lnt == 0);
	}
}
