/*
 * Base FragmentActivity that gives subclasses shared lifecycle bookkeeping, title-bar setup,
 * navigation helpers, toasts and a progress dialog. onCreate captures the class name for
 * analytics, sets me, registers with AppManager and then calls onAfterOnCreate. onDestroy
 * unregisters, cancels requests tagged with this activity and clears the image memory cache.
 * Unlike BaseActivity, it reads no launch extras, logs no notification events and keeps the
 * default finish. As a result, defaultFinish and finish behave the same here.
 */
package com.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.common.utils.AppManager;
import com.common.utils.HandlerListener;
import com.common.utils.ToastUtil;
import com.common.volleyext.RequestManager;
import com.common.widget.ProgressHUD;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.tools.ViewUtils;

import java.lang.ref.WeakReference;

public class BaseFragmentActivity extends FragmentActivity {

	public ProgressHUD mProgressHUD;

	/**
	 * Keeps the activity and listener behind weak references so pending messages do not hold them
	 * in memory.
	 */
	public static class FragmentActivityHandler extends Handler {

		protected WeakReference<Activity> mOuter;
		protected WeakReference<HandlerListener> mListenerOuter;

		public FragmentActivityHandler(Activity activity, HandlerListener listener) {
			mOuter = new WeakReference<Activity>(activity);
			mListenerOuter = new WeakReference<HandlerListener>(listener);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity outter = mOuter.get();
			HandlerListener listener = mListenerOuter.get();
			// When either referent has been collected, the message is ignored instead of
			// delivered.
			if (outter != null && listener != null) {
				listener.handleMessage(outter, msg);
			}
		}
	}

	public String getActivityName() {
		return this.getClass().getName();
	}

	/**
	 * Null until onCreate assigns it; every helper that starts activities, shows toasts or drives
	 * the progress dialog goes through it.
	 */
	protected Activity me;

	private String activityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activityName = getActivityName();
		me = this;
		// The window draws no background, so layouts need their own.
		getWindow().setBackgroundDrawable(null);
		AppManager.getAppManager().addActivity(this);
		// Called last, after me is set and the activity is registered.
		onAfterOnCreate(savedInstanceState);
	}

	/**
	 * Static in this class, so all subclasses and instances share one handler slot.
	 */
	protected static FragmentActivityHandler mHandler;

	/**
	 * 初始化标题
	 * 
	 * @param title
	 *            标题
	 * @param textVisible
	 *            返回按钮的文字
	 * @param menuTitle
	 *            menu的文字
	 */
	protected void initTitleBarNoBack(String title, String textVisible,
			String menuTitle, android.view.View.OnClickListener onClickListener) {
		// R.id.title must exist. Back and menu views are touched only for non-null text, and both
		// clicks go to one listener that must check which view fired.
		TextView view = (TextView) findViewById(R.id.title);
		view.setText(title);
		if (textVisible != null) {
			TextView textback = (TextView) findViewById(R.id.back_btn);
			textback.setText(textVisible);
			findViewById(R.id.back_layout).setOnClickListener(onClickListener);
		}
		if (menuTitle != null) {
			TextView textback = (TextView) findViewById(R.id.menu);
			textback.setText(menuTitle);
			findViewById(R.id.menu_layout).setOnClickListener(onClickListener);
		}
	}

	/**
	 * 初始化标题
	 * 
	 * @param title
	 *            标题
	 * @param menuTitle
	 *            menu的文字
	 */
	protected void initTitleBarWithBack(String title, String menuTitle,
			android.view.View.OnClickListener onClickListener) {

		// Always sets the back arrow and wires both layouts. A null menuTitle leaves the menu text
		// empty but still clickable.
		TextView textback = (TextView) findViewById(R.id.back_btn);
		textback.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.back_jiantou, 0, 0, 0);
		findViewById(R.id.back_layout).setOnClickListener(onClickListener);

		TextView view = (TextView) findViewById(R.id.title);
		view.setText(title);
		TextView textmenu = (TextView) findViewById(R.id.menu);
		textmenu.setText(menuTitle);
		findViewById(R.id.menu_layout).setOnClickListener(onClickListener);
	}

	/**
	 * 初始化标题-图标
	 */
	protected void initTitleBarWithBack(String title, int menuTitleIcon,
			android.view.View.OnClickListener onClickListener) {

		TextView textback = (TextView) findViewById(R.id.back_btn);
		textback.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.back_jiantou, 0, 0, 0);
		findViewById(R.id.back_layout).setOnClickListener(onClickListener);

		TextView view = (TextView) findViewById(R.id.title);
		view.setText(title);
		TextView textmenu = (TextView) findViewById(R.id.menu);
		// Icon goes to the left side; the menu text is not changed.
		textmenu.setCompoundDrawablesWithIntrinsicBounds(menuTitleIcon, 0, 0, 0);
		findViewById(R.id.menu_layout).setOnClickListener(onClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ViewUtils.saveAppStatus(this, "onResume");
		// 友盟
		MobclickAgent.onPageStart(activityName); // 手动统计页面
		MobclickAgent.onResume(this);
		// easemob
		EMChatManager.getInstance().activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPageEnd(activityName);
		MobclickAgent.onPause(this);
		// Called on every pause.
		ViewUtils.removeGlobalView(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ViewUtils.saveAppStatus(this, "onStop");
	}

	/**
	 * No-op by default; override it for setup that needs me and AppManager registration.
	 */
	protected void onAfterOnCreate(Bundle savedInstanceState) {

	}

	protected void onAfterSetContentView() {
	};

	public BaseApplication getGlobalApplication() {
		return (BaseApplication) getApplication();
	}

	public Intent getLocalIntent(Class<? extends Context> localIntent,
			Bundle bd) {
		// The bundle is copied into the intent only when non-null.
		Intent intent = new Intent(me, localIntent);
		if (bd != null)
			intent.putExtras(bd);
		return intent;
	}

	public void startActivity(Class<? extends Activity> activityClass) {
		this.me.startActivity(this.getLocalIntent(activityClass, null));
		// Starts through these helpers slide left. No matching close transition is set, since
		// finish is not overridden.
		this.me.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	public void startActivity(Class<? extends Activity> activityClass, Bundle bd) {
		this.me.startActivity(this.getLocalIntent(activityClass, bd));
		this.me.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	public void showMessage(Object msg) {
		// The + "" conversion makes a null msg display as "null".
		Toast.makeText(this.me, msg + "", Toast.LENGTH_SHORT).show();
	}

	public void showLongMessage(String msg) {
		ToastUtil.showLongMessage(this.me, msg);
	}

	public void showToast(String msg) {
		ToastUtil.showShortMessage(this.me, msg);
	}

	public void showToast(int id) {
		ToastUtil.showShortMessage(this.me, id);
	}

	protected void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	protected static final int NETWORK_ERROR = 0x1400;

	@Override
	protected void onDestroy() {
		// Unregisters and cancels this activity's tagged requests before super.onDestroy.
		AppManager.getAppManager().finishActivity(this);
		RequestManager.cancelAll(this);
		ImageLoader.getInstance().clearMemoryCache();
		super.onDestroy();

		// A dialog that is still open is dismissed after super.onDestroy.
		if (mProgressHUD != null) {
			mProgressHUD.dismiss();
		}
	}

	public void defaultFinish() {
        super.finish();
    }
	
	/**
	 * 显示滚轮进度条
	 * 
	 * @param msg
	 */
	public void showProgress(final String msg) {
		// Runs on the UI thread so background callers can use it; a second call dismisses any
		// dialog still showing before replacing mProgressHUD.
		me.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mProgressHUD != null && mProgressHUD.isShowing()) {
					mProgressHUD.dismiss();
				}
				// A dialog already showing is dismissed before the field is replaced.
				mProgressHUD = ProgressHUD.show(me, msg, true, true, null);

			}
		});

	}

	/**
	 * 关闭滚轮进度条
	 */
	public void disProgress() {
		me.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// No isShowing check here; any existing dialog gets dismiss called.
				if (mProgressHUD != null) {
					mProgressHUD.dismiss();
				}
			}
		});

	}
}
