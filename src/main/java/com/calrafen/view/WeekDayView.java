/*
 * Stacks a weekday label above a day label and switches their text colors and the background
 * between a normal and a selected palette. All eight values come from XML attributes read once in
 * the constructor; setSelect applies them afterwards.
 */
package com.calrafen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrafen.R;

public class WeekDayView extends LinearLayout {
	private TextView mTvWeek;
	private TextView mTvDay;
	private int	mWeekNormalTextColor;
	private int	mWeekSelectedTextColor;
	private int	mDayNormalTextColor;
	private int	mDaySelectedTextColor;
	private int mNoramlBackgroud;
	private int mSelectedBackgroud;
	private boolean mIsSelected;
	public WeekDayView(Context context) {
		this(context, null);
	}
	public WeekDayView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WeekDayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(LinearLayout.VERTICAL);
		// Indices: 0 week text, 1 day text, 2 and 4 week normal and selected colors, 3 and 5 day
		// normal and selected colors, 6 and 7 normal and selected backgrounds; every color
		// defaults to white.
		TypedArray t = context.obtainStyledAttributes(attrs,
				R.styleable.WeekDayView, defStyle, 0);
		String week = t.getString(0);
		String day = t.getString(1);
		mWeekNormalTextColor = t.getColor(2, Color.WHITE);
		mWeekSelectedTextColor = t.getColor(4, Color.WHITE);
		mDayNormalTextColor = t.getColor(3,Color.WHITE);
		mDaySelectedTextColor = t.getColor(5, Color.WHITE);
		mNoramlBackgroud =t.getColor(6, Color.WHITE);
		mSelectedBackgroud =t.getColor(7, Color.WHITE);
		mTvWeek = new TextView(context);
		LinearLayout.LayoutParams week_lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);;
		week_lp.gravity=Gravity.CENTER_HORIZONTAL;
		mTvWeek.setText(week);
		// Only the normal text colors are applied at construction; no background is set until
		// setSelect is first called.
		mTvWeek.setTextColor(mWeekNormalTextColor);
		mTvWeek.setTextSize(13);
		mTvWeek.setClickable(false);
		mTvWeek.setFocusable(false);
		addView(mTvWeek, week_lp);
		
		mTvDay = new TextView(context);
		LinearLayout.LayoutParams day_lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);;
		day_lp.gravity=Gravity.CENTER_HORIZONTAL;
		// 2 pixel gap between the two labels.
		day_lp.topMargin=2;
		mTvDay.setText(day);
		mTvDay.setTextColor(mDayNormalTextColor);
		mTvDay.setTextSize(16);
		mTvDay.setClickable(false);
		mTvDay.setFocusable(false);
		addView(mTvDay, day_lp);
		t.recycle();
	}

	/**
	 * Returns this view's own flag rather than View's selected state, which setSelect does not
	 * change, so state-list drawables never see the selection.
	 */
	@Override
	public boolean isSelected() {
		return mIsSelected;
	}
	
	public void setSelect(boolean b) {
		this.mIsSelected=b;
		if(!mIsSelected){
			mTvWeek.setTextColor(mWeekNormalTextColor);
			mTvDay.setTextColor(mDayNormalTextColor);
			setBackgroundColor(mNoramlBackgroud);
			
		}else{
			mTvWeek.setTextColor(mWeekSelectedTextColor);
			mTvDay.setTextColor(mDaySelectedTextColor);
			setBackgroundColor(mSelectedBackgroud);
		}
	}
}
