/*
 * Lets the user pick a sex by tapping one of two rows. The current value arrives as the "sex"
 * extra, where "1" marks the man row and "2" the woman row. A tap swaps the two check images,
 * returns the choice as the "info" extra with RESULT_OK and finishes at once. Cancel finishes with
 * no result set.
 */
package com.calrafen.my.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.calrafen.R;

public class EditSexActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// The custom title feature must be requested before setContentView, or Android throws.
		this.getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.edit_sex_activity);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_main_title);
    	init();
	}

	

	@Override
	public String getActivityName() {
		return "修改资料-修改性别";
	}


	String text;
	String sex;
	TextView tile;
	String info;
	View man;
	View woman;
	private void init(){
		text = getIntent().getStringExtra("text");
		
		TextView backButton = (TextView)findViewById(R.id.back_btn);
		tile = (TextView)findViewById(R.id.title);
		man = (View)findViewById(R.id.edit_sex_man);
		woman = (View)findViewById(R.id.edit_sex_woman);
		
		sex = getIntent().getStringExtra("sex");
		final ImageView manImageView = (ImageView)findViewById(R.id.edit_sex_man_ima);
		final ImageView womanImageView = (ImageView)findViewById(R.id.edit_sex_woman_ima);
		// Only "1" or "2" sets a check image here; null or any other value leaves both rows as the
		// layout draws them.
		if("1".equals(sex)){
			manImageView.setImageResource(R.drawable.spinner_checked);
		}else if("2".equals(sex)){
			womanImageView.setImageResource(R.drawable.spinner_checked);
		}
		
		tile.setText("选择性别");
		
		backButton.setText("取消");
		findViewById(R.id.back_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EditSexActivity.this.finish();
			}
		});
		
		man.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The swap is visible only briefly, because the same handler finishes the
				// activity; the caller reads "1" from the result's "info" extra.
				manImageView.setImageResource(R.drawable.spinner_checked);
				womanImageView.setImageResource(R.drawable.spinner_unchecked);
				Intent intent = new Intent();
				intent.putExtra("info", "1");
				EditSexActivity.this.setResult(Activity.RESULT_OK,intent);
				EditSexActivity.this.finish();
			}
		});
		woman.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors the man handler with the images reversed, and returns "2".
				manImageView.setImageResource(R.drawable.spinner_unchecked);
				womanImageView.setImageResource(R.drawable.spinner_checked);
				Intent intent = new Intent();
				intent.putExtra("info", "2");
				EditSexActivity.this.setResult(Activity.RESULT_OK,intent);
				EditSexActivity.this.finish();
			}
		});
	}
}
