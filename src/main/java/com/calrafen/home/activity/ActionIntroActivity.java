/*
 * Shows the introduction page of one activity. It reads actionId from the launching intent, sets
 * up the custom title bar with a back button that closes the screen, and loads the server's page
 * for that id into a WebView.
 */
package com.calrafen.home.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.calrafen.R;

public class ActionIntroActivity extends BaseActivity implements View.OnClickListener{
	private Long aId;
	private WebView webView;
	@Override
	public String getActivityName() {
		return "活动-活动介绍页";
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_action_intro);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.common_main_title);
		// If the extra is missing, the id defaults to 0, and the page for /actioninfo/0 is loaded.
		aId=getIntent().getLongExtra("actionId", 0L);
		
		((TextView)findViewById(R.id.title)).setText("活动介绍");
		((TextView)findViewById(R.id.back_btn)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_jiantou, 0, 0, 0);
		findViewById(R.id.back_layout).setOnClickListener(this);
		 
		webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl("http://www.appserver.example/actioninfo/"+aId);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		}
		
	}
}
