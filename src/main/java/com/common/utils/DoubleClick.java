package com.common.utils;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * Two calls within delayTime ms run afterDoubleClick(); a first (or late) call shows msg.
 */
public abstract class DoubleClick {

	protected Context mContext;
	private long mLastClickTime;

	public DoubleClick(Context context) {
		mContext = context;
	}

	public void doDoubleClick(int delayTime, String msg) {
		// uptimeMillis does not jump when the wall clock is changed.
		long now = SystemClock.uptimeMillis();
		// 0 means no first click is pending. With delayTime 2000, calls at uptime 5000 and 6500
		// run afterDoubleClick; calls at 5000 and 7500 toast twice.
		if (mLastClickTime != 0 && now - mLastClickTime <= delayTime) {
			// Reset so a third quick call starts a new pair rather than firing again.
			mLastClickTime = 0;
			afterDoubleClick();
		} else {
			mLastClickTime = now;
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		}
	}

	protected abstract void afterDoubleClick();
}
