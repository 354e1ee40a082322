/*
 * Shows a full-screen-width popup for filtering activities by time, by ordering and by sport type,
 * and hands the chosen values back through OnActionFilterOKClickListener. Two TextLeftCheckBox
 * headers each toggle a radio group. Picking a radio option updates that header's label, stores
 * the filter value as its tag and collapses both groups. The sport type lives in
 * SportTypeFilterAdapter as a selected list position. setDefaultValue presets all three from
 * strings, and OK reads both tags plus the adapter's sport type before dismissing.
 */
package com.calrafen.view;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.main.adapter.SportTypeFilterAdapter;

/**
 * 约动筛选view
 * 
 */
public class ActionFilterView implements View.OnClickListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
	private Activity mActivity;
	private View mLocationView;
	private OnActionFilterOKClickListener mFilterOKClickListener;
	private PopupWindow mPopupWindow;
	private ScrollView mScrollView;
	/**
	 * onClick opens at most one of these two groups at a time.
	 */
	private RadioGroup mTimeRadioGroup, mOtherRadioGroup;
	private View mLineTimeOther;
	/**
	 * Headers whose tags carry the chosen filter values: time is "", "1", "2" or "3", and ordering
	 * is distance, uptime or keeps.
	 */
	private TextLeftCheckBox mTimeCheckBox, mOtherCheckBox;
	private SportTypeFilterAdapter mAdapter;
	/**
	 * Status bar height, taken from the top of the visible frame; it shrinks the popup and places
	 * it just below the bar.
	 */
	private int mStatusHeight;

	public ActionFilterView(Activity activity, View locationView) {
		this.mActivity = activity;
		this.mLocationView = locationView;
		View contentView = LayoutInflater.from(mActivity).inflate(
				R.layout.view_action_filter, null);

		TextView tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
		TextView tv_ok = (TextView) contentView.findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(this);
		
		mScrollView = (ScrollView) contentView.findViewById(R.id.sv);
		mTimeRadioGroup = (RadioGroup) contentView.findViewById(R.id.rg_time);
		mTimeRadioGroup.setOnCheckedChangeListener(this);
		mOtherRadioGroup = (RadioGroup) contentView.findViewById(R.id.rg_other);
		mOtherRadioGroup.setOnCheckedChangeListener(this);
		mLineTimeOther = contentView.findViewById(R.id.line_time_other);
		mTimeCheckBox = (TextLeftCheckBox) contentView.findViewById(R.id.rb_time);
		contentView.findViewById(R.id.layout_time).setOnClickListener(this);
		mOtherCheckBox = (TextLeftCheckBox) contentView.findViewById(R.id.rb_other);
		contentView.findViewById(R.id.layout_other).setOnClickListener(this);

		((RadioButton) contentView.findViewById(R.id.rb_all_time))
				.setChecked(true);
		mTimeCheckBox.setTag("");
		((RadioButton) contentView.findViewById(R.id.rb_near_me))
				.setChecked(true);
		mOtherCheckBox.setTag("distance");

		ListView lv = (ListView) contentView.findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		mAdapter = new SportTypeFilterAdapter(activity, false);
		lv.setAdapter(mAdapter);
		// The first list row is selected at start.
		mAdapter.setSelectedPosition(0);
		
		DisplayMetrics dm = new DisplayMetrics();  
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;  
		int height = dm.heightPixels;
		Rect frame = new Rect();  
		mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
		mStatusHeight = frame.top;
		// For example, a 1920-pixel-tall screen with a 75-pixel status bar gives a popup 1845
		// pixels tall, shown at y = 75.
		height -= mStatusHeight; 
		mPopupWindow = new PopupWindow(contentView, width, height);
	}

	public void setFilterOKClickListener(
			OnActionFilterOKClickListener filterOKClickListener) {
		this.mFilterOKClickListener = filterOKClickListener;

	}

	/**
	 * Unrecognised date or ordering strings leave the current radio choice as it is; an empty date
	 * selects all times, while an empty ordering changes nothing. A sportType that is null or not
	 * an integer selects -1.
	 */
	public void setDefaultValue(String date, String orderBy, String sportType) {
		if (!TextUtils.isEmpty(date)) {// 时间
			// Checking an id runs onCheckedChanged, which also updates the header label and tag.
			if (date.equals("1")) {
				mTimeRadioGroup.check(R.id.rb_today);
			} else if (date.equals("2")) {
				mTimeRadioGroup.check(R.id.rb_tomorrow);
			} else if (date.equals("3")) {
				mTimeRadioGroup.check(R.id.rb_twodays_later);
			}
		} else {
			mTimeRadioGroup.check(R.id.rb_all_time);
		}

		if (!TextUtils.isEmpty(orderBy)) {// 其他
			if (orderBy.equals("distance")) {
				mOtherRadioGroup.check(R.id.rb_near_me);
			} else if (orderBy.equals("uptime")) {
				mOtherRadioGroup.check(R.id.rb_new_publish);
			} else if (orderBy.equals("keeps")) {
				mOtherRadioGroup.check(R.id.rb_start_time);
			}
		}
		try {
			int type = Integer.parseInt(sportType);
			mAdapter.setSelectedSportType(type);
		} catch (Exception e) {
			mAdapter.setSelectedSportType(-1);
		}
	}

	public void show() {
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.RightInOut);
		mPopupWindow.showAtLocation(mLocationView, Gravity.NO_GRAVITY, 0,
				mStatusHeight);
		// After 100 ms the scroll view is reset to the top, so each showing starts at the first
		// row; the Handler needs a Looper on the calling thread.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mScrollView.scrollTo(0, 0);
					}
				});
			}
		}, 100);
		
	}

	/**
	 * Only the listed ids are handled; each sets the header text and the tag later passed to
	 * onFilter, then collapses both groups.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group.getId() == R.id.rg_time) {
			switch (checkedId) {
			case R.id.rb_all_time:
				mTimeCheckBox.setText(R.string.all_time);
				mTimeCheckBox.setTag("");
				hideRadioGroupFilter();
				break;
			case R.id.rb_today:
				mTimeCheckBox.setText(R.string.today);
				mTimeCheckBox.setTag("1");
				hideRadioGroupFilter();
				break;
			case R.id.rb_tomorrow:
				mTimeCheckBox.setText(R.string.tomorrow);
				mTimeCheckBox.setTag("2");
				hideRadioGroupFilter();
				break;
			case R.id.rb_twodays_later:
				mTimeCheckBox.setText(R.string.twodayslater);
				mTimeCheckBox.setTag("3");
				hideRadioGroupFilter();
				break;

			}
		} else if (group.getId() == R.id.rg_other) {
			switch (checkedId) {
			case R.id.rb_near_me:

				mOtherCheckBox.setText(R.string.near_me);
				mOtherCheckBox.setTag("distance");
				hideRadioGroupFilter();
				break;
			case R.id.rb_new_publish:
				mOtherCheckBox.setText(R.string.new_publish);
				mOtherCheckBox.setTag("uptime");
				hideRadioGroupFilter();
				break;
			case R.id.rb_start_time:
				mOtherCheckBox.setText(R.string.start_time);
				mOtherCheckBox.setTag("keeps");
				hideRadioGroupFilter();
				break;
			}
		}
	}

	/**
	 * Hides both groups and unchecks both headers, leaving the divider line as it was.
	 */
	private void hideRadioGroupFilter() {
		mTimeRadioGroup.setVisibility(View.GONE);
		mOtherRadioGroup.setVisibility(View.GONE);
		mOtherCheckBox.setChecked(false);
		mTimeCheckBox.setChecked(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Stores the tapped position in the adapter; OK later reads getSelectedSportType from it.
		mAdapter.setSelectedPosition(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok:// 确定
			// Without a listener, OK just closes the popup.
			if (mFilterOKClickListener != null) {
				int type = mAdapter.getSelectedSportType();
				mFilterOKClickListener.onFilter(
						mTimeCheckBox.getTag().toString(),
						mOtherCheckBox.getTag().toString(), type);
			}
			mPopupWindow.dismiss();
			break;
		case R.id.tv_cancel:// 取消
			mPopupWindow.dismiss();
			break;
		case R.id.layout_time:// 选择时间
			// Tapping a header opens its own group and closes the other one, or closes its own
			// group if it was open; the header's check state then mirrors whether its group is
			// open.
			if (!mTimeCheckBox.isChecked()) {
				mOtherRadioGroup.setVisibility(View.GONE);
				mTimeRadioGroup.setVisibility(View.VISIBLE);
			} else {
				mTimeRadioGroup.setVisibility(View.GONE);
			}
			mTimeCheckBox.setChecked(mTimeCheckBox.isChecked() ? false : true);
			if (mTimeCheckBox.isChecked()) {
				mOtherCheckBox.setChecked(false);
			}
			// The divider shows only while a group is visible; for example, opening time while
			// both are closed makes the time group visible, so the divider shows.
			mLineTimeOther
					.setVisibility((mTimeRadioGroup.getVisibility() == View.GONE
							&& mOtherRadioGroup.getVisibility() == View.GONE) ? View.GONE
							: View.VISIBLE);
			break;
		case R.id.layout_other:// 选择 其它
			// Same toggle as the time header, with the roles swapped.
			if (!mOtherCheckBox.isChecked()) {
				mTimeRadioGroup.setVisibility(View.GONE);
				mOtherRadioGroup.setVisibility(View.VISIBLE);
			} else {
				mOtherRadioGroup.setVisibility(View.GONE);
			}
			mOtherCheckBox.setChecked(mOtherCheckBox.isChecked() ? false : true);
			if (mOtherCheckBox.isChecked()) {
				mTimeCheckBox.setChecked(false);
			}
			mLineTimeOther
					.setVisibility((mTimeRadioGroup.getVisibility() == View.GONE
							&& mOtherRadioGroup.getVisibility() == View.GONE) ? View.GONE
							: View.VISIBLE);
			break;
		}
	}

	/**
	 * Receives the time tag, the ordering tag and the adapter's sport type.
	 */
	public interface OnActionFilterOKClickListener {
		public void onFilter(String time, String other, int sportType);
	}

}
