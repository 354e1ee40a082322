package com.calrafen.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.common.ui.BaseActivity;
import com.calrafen.R;

import java.util.Locale;

/**
 * Picks an action's start or end time and returns it under "time" as "yyyy-MM-dd HH:mm". With
 * "timeType" -1 (weekly) only the time of day is asked; the date part is today.
 */
public class TimeActivity extends BaseActivity implements View.OnClickListener {

	private DatePicker mDate;
	private TimePicker mTime;

	@Override
	public String getActivityName() {
		return "活动-选择时间";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_time);
		mDate = (DatePicker) findViewById(R.id.time_date);
		mTime = (TimePicker) findViewById(R.id.time_time);
		mTime.setIs24HourView(true);
		// Only -1 hides the date; a missing extra counts as 1, so both pickers show.
		if (getIntent().getIntExtra("timeType", 1) == -1) {
			mDate.setVisibility(View.GONE);
		}
		findViewById(R.id.time_ok).setOnClickListener(this);
		findViewById(R.id.time_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.time_ok) {
			// DatePicker months run from 0, hence the +1, and Locale.US keeps the digits ASCII.
			// Example: 2015, month index 2, day 7, 9:05 gives "2015-03-07 09:05".
			String time = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", mDate.getYear(),
					mDate.getMonth() + 1, mDate.getDayOfMonth(), mTime.getHour(), mTime.getMinute());
			setResult(RESULT_OK, new Intent().putExtra("time", time));
		}
		// Cancel finishes without setResult, so the caller gets RESULT_CANCELED and no "time".
		finish();
	}
}
