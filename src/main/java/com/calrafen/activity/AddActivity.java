/*
 * Shows a chooser with two image entries and a close button. The activity entry opens
 * AddActionActivity and finishes this screen, so going back from there skips the chooser. The
 * other entry's handler does nothing.
 */
package com.calrafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.common.ui.BaseActivity;
import com.calrafen.R;
import com.calrafen.home.activity.AddActionActivity;

public class AddActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.add_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_main_title);
		init();
	}

	private void init() {
		ImageView dongtai = (ImageView) findViewById(R.id.add_dongtai);
		ImageView huodong = (ImageView) findViewById(R.id.add_action);
		Button x = (Button) findViewById(R.id.add_x);
		dongtai.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		huodong.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddActivity.this,
						AddActionActivity.class);
				startActivity(intent);
				// Finishing here removes the chooser from the back stack.
				finish();
			}
		});

		x.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
