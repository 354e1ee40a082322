/*
 * Double-press-to-exit handler: one shared instance supplies a default prompt to the inherited
 * double-click check, and on the second press it finishes the held Activity and ends the process.
 */
package com.common.utils;

import android.app.Activity;
import android.content.Context;

/**
 * 退出双击事件，实现退出程序
 *
 */
public class ExitDoubleClick extends DoubleClick {

	private static ExitDoubleClick exit;
	
	private ExitDoubleClick(Context context) {
		super(context);
	}
	
	/**
	 * 获取退出双击实例
	 * @param context
	 * @return
	 */
	public static synchronized ExitDoubleClick getInstance(Context context) {
		// Only the first caller's context is kept; later calls ignore theirs.
		if(exit == null) exit = new ExitDoubleClick(context);
		return exit;
	}

	@Override
	protected void afterDoubleClick() {
		//在指定时间内双击，直接退出程序
		((Activity)mContext).finish();
		System.exit(0);
		destroy();
	}

	@Override
	public void doDoubleClick(int delayTime, String msg) {
		//未指定提示时使用默认提示
		super.doDoubleClick(delayTime, msg == null || msg.equals("") ? "再按一次退出" : msg);
	}
	
	/**
	 * 提供一个销毁实例的方法
	 */
	private static void destroy() {
		exit = null;
	}
	
}
