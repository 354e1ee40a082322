/*
 * Puts a sport-type list in a PopupWindow that fills the screen below the status bar and slides
 * in. Tapping a row only moves the adapter's selection. OK reports the adapter's selected sport
 * type to the listener and closes, and Cancel closes without reporting. setDefaultValue preselects
 * a type from a string and is meant to be called before show.
 */
package com.calrafen.view;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.main.adapter.SportTypeFilterAdapter;

public class SportTypeFilterView implements View.OnClickListener,AdapterView.OnItemClickListener{

	private Activity mActivity;
	private PopupWindow mPopupWindow;
	private View mLocationView;
	private ScrollView mScrollView;
    /**
     * The top of the visible frame at construction; it both shortens the popup and serves as its y
     * offset, so the popup starts below that edge.
     */
    private int mStatusHeight;
	private SportTypeFilterAdapter mAdapter;
	private OnSportTypeFilterOKClickListener mFilterOKClickListener;

	public interface OnSportTypeFilterOKClickListener{
		public void onFilter(int sportType);
	}

	public SportTypeFilterView(Activity context, View locationView){
		mActivity = context;
		mLocationView = locationView;
		View view = LayoutInflater.from(mActivity).inflate(R.layout.view_sporttype_filter, null);
		TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(this);
		TextView tvOK = (TextView) view.findViewById(R.id.tv_ok);
		tvOK.setOnClickListener(this);
		mScrollView = (ScrollView) view.findViewById(R.id.sv);
		ListView lvSport = (ListView) view.findViewById(R.id.lv);
		lvSport.setOnItemClickListener(this);

		mAdapter = new SportTypeFilterAdapter(context, false, false);
		lvSport.setAdapter(mAdapter);
		// Row 0 stays selected until setDefaultValue or a tap changes it.
		mAdapter.setSelectedPosition(0);

		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		Rect frame = new Rect();
		mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		mStatusHeight = frame.top;
		// A 1920 px display with a frame top of 72 px gives a popup 1848 px tall.
		height -= mStatusHeight;
		mPopupWindow = new PopupWindow(view, width, height);
	}

	/**
	 * Same as the two-argument constructor, except that showAll and removeOtherSportType go to the
	 * adapter instead of both being false.
	 */
	public SportTypeFilterView(Activity context, View locationView, boolean showAll, boolean removeOtherSportType){
		mActivity = context;
		mLocationView = locationView;
		View view = LayoutInflater.from(mActivity).inflate(R.layout.view_sporttype_filter, null);
		TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(this);
		TextView tvOK = (TextView) view.findViewById(R.id.tv_ok);
		tvOK.setOnClickListener(this);
		mScrollView = (ScrollView) view.findViewById(R.id.sv);
		ListView lvSport = (ListView) view.findViewById(R.id.lv);
		lvSport.setOnItemClickListener(this);

		mAdapter = new SportTypeFilterAdapter(context, showAll, removeOtherSportType);
		lvSport.setAdapter(mAdapter);
		mAdapter.setSelectedPosition(0);

		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		Rect frame = new Rect();
		mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		mStatusHeight = frame.top;
		height -= mStatusHeight;
		mPopupWindow = new PopupWindow(view, width, height);
	}

	public void setFilterOKClickListener(OnSportTypeFilterOKClickListener listener){
		mFilterOKClickListener = listener;
	}

	public void show(){
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.RightInOut);
		mPopupWindow.showAtLocation(mLocationView, Gravity.NO_GRAVITY, 0, mStatusHeight);
		// After 100 ms, scrolls the content back to its top so each show starts at the first rows;
		// runOnUiThread keeps the scroll on the UI thread.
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

	public void setDefaultValue(String sportTypeStr){
		try {
			int sportType = Integer.parseInt(sportTypeStr);
			mAdapter.setSelectedSportType(sportType);
		} catch (Exception e) {
			// Any input Integer.parseInt rejects, null included, selects -1.
			mAdapter.setSelectedSportType(-1);
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mAdapter.setSelectedPosition(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok:
			if(mFilterOKClickListener != null){
				// Read when OK is pressed, so it reflects the last tapped row or the default.
				int sportType = mAdapter.getSelectedSportType();
				mFilterOKClickListener.onFilter(sportType);
			}
			// Closes even when no listener is set.
			mPopupWindow.dismiss();
			break;
		case R.id.tv_cancel:
			mPopupWindow.dismiss();
			break;
		default:
			break;
		}
	}
}
