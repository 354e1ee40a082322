/*
 * Base activity that gives subclasses shared lifecycle bookkeeping, title-bar setup, navigation
 * helpers, toasts and a progress dialog. onCreate reads launch extras and logs analytics events
 * for launches from a notification. It then registers the activity with AppManager and finally
 * calls the onAfterOnCreate hook. onDestroy unregisters it, cancels requests tagged with it and
 * clears the image memory cache. onResume and onPause pair page-start and page-end analytics calls
 * under the class name captured in onCreate. finish adds a slide-out transition and reopens
 * MainActivity when the launch intent asked for that.
 */
package com.common.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.calrafen.main.activity.MainActivity;
import com.calrafen.tools.ViewUtils;

import java.lang.ref.WeakReference;

@SuppressLint("NewApi")
public abstract class BaseActivity extends Activity {

	public ProgressHUD mProgressHUD;

	/**
	 * Holds both the activity and the listener weakly, so queued messages do not keep either
	 * reachable after the activity is gone.
	 */
	public static class ActivityHandler extends Handler {

		protected WeakReference<Activity> mOuter;
		protected WeakReference<HandlerListener> mListenerOuter;

		public ActivityHandler(Activity activity, HandlerListener listener) {
			mOuter = new WeakReference<Activity>(activity);
			mListenerOuter = new WeakReference<HandlerListener>(listener);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity outter = mOuter.get();
			HandlerListener listener = mListenerOuter.get();
			// A message is silently dropped once either referent has been collected; the listener
			// is handed the activity that was alive at delivery time.
			if (outter != null && listener != null) {
				listener.handleMessage(outter, msg);
			}
		}
	}

	public String getActivityName() {
		return this.getClass().getName();
	}

	/**
	 * Set to this in onCreate and null before it, so the intent, start, toast and progress helpers
	 * below all rely on onCreate having run.
	 */
	protected Activity me;

	private String activityName;
	/**
	 * if notifi come from notifition
	 */
	private boolean notifi = false;

	/**
	 * Overwritten in onCreate by getStringExtra, which may return null; every comparison below is
	 * written constant-first, so a null type simply matches nothing.
	 */
	private String type = "";

	/**
	 * Taken from the "needtomain" extra and read only by finish.
	 */
	private boolean mNeed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activityName = getActivityName();
		notifi = this.getIntent().getBooleanExtra("notifi", false);
		mNeed = this.getIntent().getBooleanExtra("needtomain", false);
		type = this.getIntent().getStringExtra("type");
		String back = this.getIntent().getStringExtra("back");
		// Analytics run only for launches flagged with "notifi". A non-empty "back" picks the
		// back-event names: "2" uses one type mapping, and any other value uses the
		// act/topic/inviteteam mapping. Without "back", the plain names are used. For example,
		// back="2" with type="vote" logs push_vote_back_2, back="1" with type="act" logs
		// push_action_back, and no back with type="act_reply" logs push_action. A type with no
		// mapping logs nothing.
		if (notifi) {
			if (back != null && !"".equals(back)) {
				if ("2".equals(back)) {
					if ("topic".equals(type))
						MobclickAgent.onEvent(BaseApplication.getAppContext(),
								"push_topic_back_2");
					else if ("act".equals(type))
						MobclickAgent.onEvent(BaseApplication.getAppContext(),
								"push_act_back_2");
					else if ("group".equals(type))
						MobclickAgent.onEvent(BaseApplication.getAppContext(),
								"push_group_back_2");
					else if ("tag".equals(type))
						MobclickAgent.onEvent(BaseApplication.getAppContext(),
								"push_tag_back_2");
					else if ("addint".equals(type))
						MobclickAgent.onEvent(BaseApplication.getAppContext(),
								"push_av_back_2");
					else if ("vote".equals(type))
						MobclickAgent.onEvent(BaseApplication.getAppContext(),
								"push_vote_back_2");
					else if ("coach".equals(type))
						MobclickAgent.onEvent(BaseApplication.getAppContext(),
								"push_cach_back_2");
				} else {
					if ("act_reply".equals(type) || "act".equals(type) || "mycreateact".equals(type)) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(),
								"push_action_back");

					} else if ("topic".equals(type)) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(),
								"push_topic_back");

					} else if ("inviteteam".equals(type)) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(),
								"push_group_back");

					}
				}
			} else {

				if ("act_reply".equals(type) || "act".equals(type) || "mycreateact".equals(type)) {
					MobclickAgent.onEvent(BaseApplication.getAppContext(),
							"push_action");

				} else if ("topic".equals(type)) {
					MobclickAgent.onEvent(BaseApplication.getAppContext(),
							"push_topic");

				} else if ("inviteteam".equals(type)) {
					MobclickAgent.onEvent(BaseApplication.getAppContext(),
							"push_group");

				}
			}

		}
		// Assigned before onAfterOnCreate so subclass setup code can already use me and the
		// helpers that depend on it.
		me = this;
		// With the window background removed, the content layout must paint its own background.
		getWindow().setBackgroundDrawable(null);
		AppManager.getAppManager().addActivity(this);
		// Runs last, after registration with AppManager, so it is the place for subclass
		// initialisation.
		onAfterOnCreate(savedInstanceState);
	}

	/**
	 * Static, so one slot is shared by every subclass and every instance; whichever assigns it
	 * last replaces the others.
	 */
	protected static ActivityHandler mHandler;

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
		// Requires R.id.title in the layout. The back and menu parts are filled and wired only
		// when their text is non-null. Both use the same listener, which has to tell back_layout
		// and menu_layout clicks apart by view.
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

		// Unlike the no-back variant, it always shows the back arrow and wires both back_layout
		// and menu_layout. The layout must therefore contain every id used here.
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
		// Places the icon to the left of the menu text and leaves any existing text untouched.
		textmenu.setCompoundDrawablesWithIntrinsicBounds(menuTitleIcon, 0, 0, 0);
		findViewById(R.id.menu_layout).setOnClickListener(onClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the "onStop" status saved in onStop.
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
		// Runs on every pause, not only when finishing.
		ViewUtils.removeGlobalView(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ViewUtils.saveAppStatus(this, "onStop");
	}

	/**
	 * Empty hook called at the end of onCreate; subclasses override it instead of onCreate.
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
		// Extras are copied only when a bundle is given; a null bundle yields a bare explicit
		// intent.
		Intent intent = new Intent(me, localIntent);
		if (bd != null)
			intent.putExtras(bd);
		return intent;
	}

	public void startActivity(Class<? extends Activity> activityClass) {
		this.me.startActivity(this.getLocalIntent(activityClass, null));
		// Every start through these helpers slides left. finish uses the mirrored right-side pair.
		this.me.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	public void startActivity(Class<? extends Activity> activityClass, Bundle bd) {
		this.me.startActivity(this.getLocalIntent(activityClass, bd));
		this.me.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	public void showMessage(Object msg) {
		// Concatenating with "" turns any object into text, so a null msg shows the word "null"
		// instead of failing.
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
		// Unregistering and cancelling requests tagged with this activity happen before
		// super.onDestroy.
		AppManager.getAppManager().finishActivity(this);
		RequestManager.cancelAll(this);
		ImageLoader.getInstance().clearMemoryCache();
		super.onDestroy();

		// Dismissed after super.onDestroy so a dialog still showing does not outlive the window.
		if (mProgressHUD != null) {
			mProgressHUD.dismiss();
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void finish() {
		super.finish();
		// The transition is set right after super.finish so it applies to this closing.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		// Closing a screen launched with needtomain=true starts MainActivity. That start goes
		// through the Intent overload, so no slide animation is set for it.
		if (mNeed) {
			startActivity(new Intent(me, MainActivity.class));
		}
	}
	
	/**
	 * Skips both the custom transition and the MainActivity relaunch done by finish.
	 */
	public void defaultFinish() {
        super.finish();
    }

	/**
	 * 显示滚轮进度条
	 * 
	 * @param msg
	 */
	public void showProgress(final String msg) {
		// Posted to the UI thread so it may be called from network callbacks; each call dismisses
		// any dialog still showing before replacing mProgressHUD.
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
	public void disProgress() {
		// Posted to the UI thread like showProgress. The reference is kept after dismissal, so a
		// later showProgress finds it not showing and just replaces it.
		me.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mProgressHUD != null && mProgressHUD.isShowing()) {
					mProgressHUD.dismiss();
				}
			}
		});

	}
}
