/*
 * A single-field editor that hands its text back to the caller through setResult. init preloads
 * the field from the "text" extra and picks the title from "type". It then wires two title-bar
 * areas: the left one finishes without a result, and the right one finishes with the current text.
 */
package com.calrafen.main.activity;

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

/**
 * Edits one text: "text" is shown for editing, "type" names it ("info": the signature);
 * 确定 returns the typed text as "info".
 */
public class SendMsgActivity extends BaseActivity {

	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView, and setFeatureInt after it, or the custom
		// title bar cannot be installed.
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.send_msg_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_main_title);
		init();
	}

	@Override
	public String getActivityName() {
		return "修改资料-编辑签名";
	}

	private void init() {
		String text = getIntent().getStringExtra("text");
		editText = (EditText) findViewById(R.id.send_msg_edit);
		if (text != null) {
			editText.setText(text);
			// The cursor is placed after the last character so typing continues the existing text.
			editText.setSelection(text.length());
		}
		((TextView) findViewById(R.id.title)).setText("info".equals(getIntent().getStringExtra("type")) ? "个性签名" : "编辑");
		((TextView) findViewById(R.id.back_btn)).setText("取消");
		((TextView) findViewById(R.id.menu)).setText("确定");
		findViewById(R.id.back_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the caller with RESULT_CANCELED and no data
				// Intent.
				finish();
			}
		});
		findViewById(R.id.menu_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The result key is always "info", whatever "type" was passed in, and an empty
				// field returns an empty string.
				intent.putExtra("info", editText.getText().toString());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}
}
