/*
 * Shows a group's introduction text, passed in through the "info" extra, under the title "群介绍",
 * with a back control that closes the screen.
 */
package com.calrafen.disconver.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.calrafen.R;

public class GroupItem extends BaseActivity {
	String id = "";
	String name = "";
	String sporttype = "";
	String place = "";
	String info = "";
	TextView infoTextView,title,backButton;
	double lnt,lat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.group_item);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.common_main_title);
		init();
		setData();
	}
	
	@Override
	public String getActivityName() {
		return "群组-群详情";
	}
	
	private void init() {
		
		// getExtras returns null when the intent carries no extras, so the launcher has to supply
		// at least the "info" extra.
		info = this.getIntent().getExtras().getString("info");
		infoTextView = (TextView) findViewById(R.id.group_item_info);
		title = (TextView) findViewById(R.id.title);
		backButton = (TextView) findViewById(R.id.back_btn);
		title.setText("群介绍");
		backButton.setBackgroundResource(R.drawable.back_jiantou);
		findViewById(R.id.back_layout).setOnClickListener(onClickListener);
	}

	private void setData() {
		infoTextView.setText(info);
	}
	
	/**
	 * Only the back area is handled, and it closes the screen.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout:
				
				finish();
				break;

			default:
				break;
			}
		}
	};
}
