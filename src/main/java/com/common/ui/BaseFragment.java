/*
 * Base fragment that reports page start and end to analytics under its class name and offers a
 * progress dialog tied to its host activity. It also acts as a HandlerListener whose default
 * handling does nothing.
 */
package com.common.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.common.utils.HandlerListener;
import com.common.widget.ProgressHUD;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment implements HandlerListener {


	public ProgressHUD mProgressHUD;

	public String getFragmentName() {
		return this.getClass().getName();
	}

	protected Activity me;

	private String fragmentName;
	
	protected int mTabIndex;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		fragmentName = getFragmentName();
		// Captured once from getActivity; if the fragment is not attached yet, me is null and the
		// progress helpers fail when they use it.
		me = getActivity();
		super.onCreate(savedInstanceState);
		
	}

	protected static final int NETWORK_ERROR = 0x1400;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(fragmentName); // 手动统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(fragmentName);
	}
	
	/**
	 * 显示滚轮进度条
	 * 
	 * @param msg
	 */
	protected void showProgress(final String msg) {
		me.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mProgressHUD != null && mProgressHUD.isShowing()) {
					mProgressHUD.dismiss();
				}
				mProgressHUD = ProgressHUD.show(me, msg, true, true, null);

			}
		});

	}

	/**
	 * 关闭滚轮进度条
	 */
	protected void disProgress() {
		me.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Dismisses whenever a dialog exists, without checking whether it is showing.
				if (mProgressHUD != null) {
					mProgressHUD.dismiss();
				}
			}
		});

	}

	/**
	 * Empty default; subclasses override it to receive messages from a handler that holds this
	 * fragment as its listener.
	 */
	@Override
	public void handleMessage(Activity activity, Message msg) {

	}
	
	/**
	 * Only stored here; nothing in this class reads it except the getter.
	 */
	public void setTabIndex(int index) {
        this.mTabIndex = index;
    }

    public int getTabIndex() {
        return mTabIndex;
    }
	
}
