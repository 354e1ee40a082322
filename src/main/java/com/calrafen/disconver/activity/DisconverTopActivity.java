/*
 * Shows an ad page in a WebView under a title from the launching intent, with an optional join
 * button. initView reads the intent extras into the fields, sets up the WebView and picks the ad
 * page from the banner side. Links tapped in the page open in outside apps, not in the WebView. A
 * nonzero join mode shows the button and starts the phone check, whose cancel closes the screen. A
 * tap on the button then opens the screen chosen by that mode, passing the id.
 */
package com.calrafen.disconver.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.home.activity.TopicActivty;
import com.calrafen.main.entity.Account;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.tools.CommonUtil;
import com.calrafen.view.VerifyMobileDialog;

public class DisconverTopActivity extends BaseActivity implements View.OnClickListener{
	
	@Override
	public String getActivityName() {
		return "发现-置顶";
	}

	private WebView mWebView;
	/**
	 * Both come from intent extras and default to 0. mAddint 0 hides the join button, and 1, 2 or
	 * 3 choose its target screen.
	 */
	private int mId,mAddint;
	/**
	 * Set from the "ban" extra, so it is null when the extra is missing. Null matches neither
	 * "left" nor "right".
	 */
	private String mBan = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disconver_top);
		initView();
	}

	private void initView() {
		String title = getIntent().getStringExtra("title");
		mId = getIntent().getIntExtra("id",0);
		mAddint = getIntent().getIntExtra("addint",0);
		mBan = getIntent().getStringExtra("ban");
		// With no title extra the layout's own title text stays.
		if (title != null) {
			((TextView)findViewById(R.id.disconver_top_title)).setText(title);
		}
		findViewById(R.id.disconver_top_back_layout).setOnClickListener(this);
		mWebView = (WebView) findViewById(R.id.disconver_top_web);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Each page load, reloads from onPause included, shows the progress dialog until
				// onPageFinished dismisses it.
				showProgress("加载中...");
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				disProgress();
				super.onPageFinished(view, url);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link in the page goes to an implicit VIEW intent instead of loading in
				// place.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				// Clearing component and selector leaves the target to normal intent resolution by
				// URL and category.
				intent.setComponent(null);
				intent.setSelector(null);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// With no app for the URL the tap is only logged, and the page stays put.
					LogUtil.e("ddd", "DiscoverTopActivity-no handler for " + url);
				}
				// Returning true stops the WebView from navigating itself.
				return true;
			}
		});
		
		if (mAddint == 0) {
			findViewById(R.id.disconver_top_ok).setVisibility(View.GONE);
		}else {
			findViewById(R.id.disconver_top_ok).setVisibility(View.VISIBLE);
			findViewById(R.id.disconver_top_ok).setOnClickListener(this);
			// Joining needs a bound phone; the check runs when the page opens.
			checkPhone();
		}
		
		// the right-hand banner asks for ad page 1, any other for page 0
		int types = "right".equals(mBan)?1:0;
		mWebView.loadUrl("http://www.ads-host.example/AdvV2API?num="+types);
	}
	
	private void checkPhone(){
		final Account account = LoginInfo.getInstance().getAccount(this);
		// Does nothing when CommonUtil says the account's mobile needs no binding.
		if (CommonUtil.needBindPhone(account.getMobile())){
			MobclickAgent.onEvent(BaseApplication.getAppContext(),
					"av_verify_mobile");
			VerifyMobileDialog dialog = new VerifyMobileDialog(this);
			dialog.setVerifyMoblieListerner(new VerifyMobileDialog.IVerifyMoblieListerner() {
				@Override
				public void onSuccess(String mobile) {
					MobclickAgent.onEvent(
							BaseApplication.getAppContext(),
							"av_verify_mobile_success");
					// The verified number is stored on the account and saved, so later checks read
					// it.
					account.setMobile(mobile);
					LogUtil.e("ddd", "DiscoverTopActivity-checkPhone");
					LoginInfo.getInstance().saveAccount(
							DisconverTopActivity.this, account);
				}

				@Override
				public void onCanceled() {
					MobclickAgent.onEvent(
							BaseApplication.getAppContext(),
							"av_verify_mobile_cancel");
					// Cancelling verification closes the whole screen, so joining cannot go ahead
					// without a phone.
					finish();
				}
			});
			dialog.show();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.disconver_top_back_layout:
			finish();
			break;
		case R.id.disconver_top_ok:
			
			if (!TextUtils.isEmpty(mBan) && "left".equals(mBan)) {
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "discover_click_banner_to_join_action_1");
			} else if (!TextUtils.isEmpty(mBan) && "right".equals(mBan)) {
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "discover_click_banner_to_join_action_2");
			}
			
			Intent intent = new Intent();
			// For example mAddint 2 with mId 7 opens ActionInfoActivity with "aId" set to 7L.
			switch (mAddint) {
			case 1:
				intent.setClass(this, TopicActivty.class);
				// mId is an int, and Long.valueOf makes the extra a Long.
				intent.putExtra("id", Long.valueOf(mId));
				intent.putExtra("where", "my");
				break;
			case 2:
				intent.setClass(this, ActionInfoActivity.class);
				intent.putExtra("aId", Long.valueOf(mId));
				break;
			case 3:
				intent.setClass(this, GroupNameActivity.class);
				intent.putExtra("aId", Long.valueOf(mId));
				break;
			default:
				break;
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The ad page reloads whenever the activity pauses.
		mWebView.reload();
	}
}
