/*
 * Shows a popup with a number picker limited to 1 to 100 and writes the chosen number into a given
 * TextView. selectTime inflates the layout and sets up the picker; setPopupWindowDialog then looks
 * up both buttons and builds the popup, and bottomBtn wires the buttons last, because it uses the
 * buttons found in the step before it. A single shared instance keeps the view, buttons, picker
 * and popup from the latest call.
 */
package com.calrafen.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.view.numberpicker.NumberPicker;

public class CommonDate {
	View								view;
	LayoutInflater						inflater;
	private Button						determine, cacel;
	private PopupWindow					mPopupWindowDialog;

	private NumberPicker				mNp;

	private static CommonDate	commonDate	= null;

	/**
	 * Creates the shared instance on first use and returns that same instance on later calls.
	 */
	public static CommonDate getInstance() {
		if (commonDate == null) {
			commonDate = new CommonDate();
		}
		return commonDate;
	}

	/**
	 * 选择时间
	 */
	public void selectTime(Activity myActivity,final TextView dataString,int defaultValue) {
		inflater = myActivity.getLayoutInflater();
		view = inflater.inflate(R.layout.ui_common_cal, null);
		// A tap on the layout's root view also dismisses the popup.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				mPopupWindowDialog.dismiss();
			}
		});
		mNp = (NumberPicker) view.findViewById(R.id.np_num);
		mNp.setMaxValue(100);
		mNp.setMinValue(1);
		mNp.setValue(defaultValue);
		setPopupWindowDialog();
		if (mPopupWindowDialog != null) {
			mPopupWindowDialog.showAtLocation(view, Gravity.CENTER, 0, 0);
		}
		bottomBtn(dataString);
	}

	protected void setPopupWindowDialog() {
		determine = (Button) view.findViewById(R.id.textview_dialog_album);
		cacel = (Button) view.findViewById(R.id.textview_dialog_cancel);

		mPopupWindowDialog = new PopupWindow(view, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupWindowDialog.setFocusable(true);
		mPopupWindowDialog.update();
		mPopupWindowDialog.setBackgroundDrawable(new BitmapDrawable(null, (Bitmap) null));
		mPopupWindowDialog.setOutsideTouchable(true);
	}

	protected void bottomBtn(final TextView dataString) {
		determine.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Writes the picker value as text, so 25 becomes "25", before the popup closes.
				dataString.setText(String.valueOf(mNp.getValue()));
				if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.dismiss();
				}
			}
		});
		cacel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.dismiss();
				}
			}
		});
	}

}
