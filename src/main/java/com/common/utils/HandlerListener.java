package com.common.utils;

import android.app.Activity;
import android.os.Message;

/**
 * Implementations receive the Activity with each Message so they can update its UI.
 */
public interface HandlerListener {

	/**
	 * 处理UI更新等信息
	 * @param activity
	 * @param msg
	 */
	public abstract void handleMessage(Activity activity, Message msg);
	
}
