package com.calrafen.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.common.ui.BaseFragmentActivity;
import com.common.utils.ExitDoubleClick;
import com.common.utils.HandlerListener;
import com.common.volleyext.RequestClient;
import com.calrafen.R;
import com.calrafen.disconver.fragment.DiscoverFragment;
import com.calrafen.main.config.Constants;
import com.calrafen.main.entity.NoReadResponse;
import com.calrafen.main.other.MessageFragmentListener;
import com.calrafen.main.service.YYDService;
import com.calrafen.message.fragment.MessageFragment;
import com.calrafen.my.fragment.MyFragment;
import com.calrafen.wish.fragment.WishListFragment;

/**
 * The main screen: four tabs (wishes, discover, messages, me). Its handler hands messages 1003
 * (position known, reload) and 1004 (roll the hot tags) to the wish tab.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

	private static final int TAB_WISH = 0;
	private static final int TAB_MY = 3;

	/** Read by the wish tab: its first-run hint may be hidden once it has been shown. */
	public boolean isNeed = true;

	private final Fragment[] mTabs = new Fragment[4];
	private final TextView[] mTabButtons = new TextView[4];
	private int mCurrent = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The tabs are made anew below, so the system restores none (they would stay on screen
		// beside the new ones, and a restored message list would have no tab to report to).
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		// The tabs: wishes, discover, messages, me (each joins as its fragment enters the build).
		mTabs[0] = new WishListFragment();
		mTabs[1] = new DiscoverFragment();
		mTabs[2] = new MessageFragment();
		mTabs[3] = new MyFragment();
		if (mTabs[0] instanceof HandlerListener) {
			mHandler = new FragmentActivityHandler(this, (HandlerListener) mTabs[0]);
		}
		int[] ids = { R.id.tab_home, R.id.tab_discover, R.id.tab_message, R.id.tab_my };
		for (int i = 0; i < ids.length; i++) {
			mTabButtons[i] = (TextView) findViewById(ids[i]);
			mTabButtons[i].setTag(i);
			mTabButtons[i].setOnClickListener(this);
		}
		showTab(getIntent().getBooleanExtra("is_my", false) ? TAB_MY : TAB_WISH);
		YYDService.loginIm(this);
		registerReceiver(mNoReadReceiver, new IntentFilter(YYDService.ACT_NO_READ_NUM));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A "yue" notification opens the wish tab; "is_my" the me tab.
		if (intent.getStringExtra("yue") != null) {
			showTab(TAB_WISH);
		} else if (intent.getBooleanExtra("is_my", false)) {
			showTab(TAB_MY);
		}
	}

	/** The service asks for the unread count again with each location fix. */
	private final BroadcastReceiver mNoReadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getNoReadNum();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		getNoReadNum();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mNoReadReceiver);
		super.onDestroy();
	}

	/** The unread notifications: the message tab's badge and its own count. */
	private void getNoReadNum() {
		RequestClient<NoReadResponse> noRead = new RequestClient<NoReadResponse>();
		noRead.setUseProgress(false);
		noRead.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<NoReadResponse>() {
			@Override
			public void onLoadComplete(NoReadResponse response) {
				if (response.isSuccess() && response.getResult() != null) {
					int num = response.getResult().getNum();
					findViewById(R.id.menu_message_num).setVisibility(num > 0 ? View.VISIBLE : View.GONE);
					((MessageFragmentListener) mTabs[2]).onUnreadMessageChanged(num);
				}
			}

			@Override
			public void onNetworkError() {
			}
		});
		noRead.executeGet(this, null, Constants.GET_NO_READ, NoReadResponse.class);
	}

	public FragmentActivityHandler getHandler() {
		return mHandler;
	}

	@Override
	public void onClick(View v) {
		showTab((Integer) v.getTag());
	}

	private void showTab(int index) {
		if (index == mCurrent) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mCurrent >= 0) {
			ft.hide(mTabs[mCurrent]);
			mTabButtons[mCurrent].setSelected(false);
		}
		if (mTabs[index].isAdded()) {
			ft.show(mTabs[index]);
		} else {
			ft.add(R.id.main_content, mTabs[index]);
		}
		ft.commit();
		mTabButtons[index].setSelected(true);
		mCurrent = index;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitDoubleClick.getInstance(this).doDoubleClick(2000, null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
