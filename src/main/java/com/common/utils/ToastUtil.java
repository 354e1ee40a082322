/*
 * Static toast helpers. All four overloads end in show, which drops the toast for a null context
 * or a null, empty or whitespace-only message.
 */
package com.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helpers; an empty text or a null context shows nothing.
 */
public class ToastUtil {

	public static void showShortMessage(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showShortMessage(Context context, int resId) {
		// The null check must come before getString, because show would see the null context only
		// after the lookup.
		if (context != null) show(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showLongMessage(Context context, String msg) {
		show(context, msg, Toast.LENGTH_LONG);
	}

	public static void showLongMessage(Context context, int resId) {
		if (context != null) show(context, context.getString(resId), Toast.LENGTH_LONG);
	}

	private static void show(Context context, String msg, int duration) {
		if (context != null && !StringUtils.isEmpty(msg)) {
			Toast.makeText(context, msg, duration).show();
		}
	}
}
