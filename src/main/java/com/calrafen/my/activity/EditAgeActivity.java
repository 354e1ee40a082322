/*
 * Lets the user edit an age passed in through the "text" extra. On confirm, it hands the field's
 * contents back to the caller as the "info" extra with RESULT_OK; cancel finishes with no result
 * set. onCreate sets up the custom title bar, and init fills in the views and wires both buttons.
 */
package com.calrafen.my.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.calrafen.R;

public class EditAgeActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Requesting the custom title must come before setContentView, because Android rejects
		// requestFeature once content has been set.
		this.getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.edit_age_activity);
		// Puts the shared title layout into the custom title slot requested above; this has to
		// follow setContentView.
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_main_title);
    	init();
	}

	

	@Override
	public String getActivityName() {
		return "修改资料-编辑年龄";
	}


	EditText editText;
	String text;
	TextView tile;
	String info;
	String id;
	String fromtype;
	String replycontent;
	private void init(){
		text = getIntent().getStringExtra("text");
		TextView backButton = (TextView)findViewById(R.id.back_btn);
		TextView send = (TextView)findViewById(R.id.menu);
		editText = (EditText)findViewById(R.id.edit_age);
		tile = (TextView)findViewById(R.id.title);
		tile.setText("编辑");
		send.setText("确定");
		// "0" is treated as no age. With text "0" the field stays blank; with "25" it shows 25.
		if(!"0".equals(text)){
		editText.setText(text);}
		backButton.setText("取消");
		findViewById(R.id.back_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EditAgeActivity.this.finish();
			}
		});
		findViewById(R.id.menu_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!"".equals(text)&&text!=null){
				Intent intent = new Intent();
				intent.putExtra("info", editText.getText().toString());
				EditAgeActivity.this.setResult(Activity.RESULT_OK,intent);
				EditAgeActivity.this.finish();}
			}
		});
	}
}
