/*
 * Shows a horizontal progress bar with a percent label beside it, and animates the bar toward a
 * target percent. setMaxProgress stores the target and starts a chain in which IncreaseRunnable,
 * posted 10 ms ahead, sends an empty message whose handler adds 3 and reposts until the target is
 * reached. At the end the bar is drawn full while its width shrinks to that percent of the width
 * given to setProgressBarSize, so that method must run first.
 */
package com.calrafen.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * 进度提示条
 * 
 */
public class AnimProgressView extends LinearLayout {
	private ProgressBar	mProgress;
	private TextView	mTvProgress;
	/**
	 * Target percent after capping in setMaxProgress; the final label shows this value, not the
	 * stepped one.
	 */
	private float		mMaxValue;
	/**
	 * Full bar width in pixels from setProgressBarSize; while it is still zero the final bar width
	 * is zero.
	 */
	private int			mBarWidth;

	/**
	 * Created with the no-argument Handler, so messages run on the looper of the thread that
	 * builds the view; each message is one animation step.
	 */
	private Handler		mHandler	= new Handler() {
										@Override
										public void handleMessage(Message msg) {

											// A zero maximum shows "0%" and sets the bar to 1% of
											// its set width instead of animating.
											if (mMaxValue == 0) {
												mProgress.setProgress(1);
												LayoutParams progresParams = (LayoutParams) mProgress.getLayoutParams();
												progresParams.width = (int) (mProgress.getProgress() * 0.01 * mBarWidth);
												mProgress.setLayoutParams(progresParams);
												mTvProgress.setText("0%");
												mTvProgress.setVisibility(VISIBLE);
											} else {
												int current = mProgress.getProgress();
												current = current + 3;
												// With target 10 the values go 3, 6, 9, and then 12
												// ends the chain.
												if (current < mMaxValue) {
													mHandler.postDelayed(new IncreaseRunnable(), 10);
													mProgress.setProgress(current);
												} else {
													// Steps of 3 can overshoot; with target 100 the
													// value goes from 99 to 102 and is clamped here to
													// 100.
													if (current > 100) {
														current = 100;
													}
													LayoutParams progresParams = (LayoutParams) mProgress.getLayoutParams();
													// Width is scaled from the set bar width; with width
													// 300 and current 60 it becomes 180.
													progresParams.width = (int) (current * 0.01 * mBarWidth);
													mProgress.setLayoutParams(progresParams);

													// Pattern ".0" prints one decimal, so 45 becomes
													// "45.0", and 0.5 prints as ".5".
													DecimalFormat df = new DecimalFormat(".0");

													mTvProgress.setText(df.format(mMaxValue) + "%");
													mTvProgress.setVisibility(VISIBLE);
													// Full progress fills the narrowed bar, so its
													// visible length matches the scaled width.
													mProgress.setProgress(100);
												}

											}
										}
									};

	public AnimProgressView(Context context) {
		super(context);
		init(context);
	}

	public AnimProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {

		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		mProgress = new ProgressBar(context, null, android.R.style.Widget_ProgressBar_Horizontal);
		mTvProgress = new TextView(context);
		LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(mProgress, progressParams);
		LayoutParams tvParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvParams.leftMargin = 20;
		addView(mTvProgress, tvParams);
	}

	/**
	 * 设置进度条样式
	 * 
	 * @param drawable
	 */
	public void setProgressDrawable(Drawable drawable) {
		mProgress.setProgressDrawable(drawable);

	}

	/**
	 * 设置进度条大小
	 * 
	 * @param width
	 * @param height
	 */
	public void setProgressBarSize(int width, int height) {
		LayoutParams progresParams = (LayoutParams) mProgress.getLayoutParams();
		progresParams.width = width;
		progresParams.height = height;
		mBarWidth = width;
		mProgress.setLayoutParams(progresParams);
	}

	/**
	 * 设置显示进度文字大小和颜色
	 * 
	 * @param size
	 * @param color
	 */
	public void setTextSizeAndColor(int size, int color) {
		mTvProgress.setTextSize(size);
		mTvProgress.setTextColor(color);
	}

	/**
	 * 设置最大进度
	 * 
	 * @param progress
	 */
	public void setMaxProgress(float progress) {
		// Values above 100 are capped at 100; each call runs the animation again from 0.
		mMaxValue = progress > 100 ? 100 : progress;
		mProgress.setProgress(0);
		// A chain started earlier keeps running alongside this one.
		mHandler.postDelayed(new IncreaseRunnable(), 10);
	}

	/**
	 * 设置当前进度
	 * 
	 * @param progress
	 */
	public void setProgress(int progress) {

		if (progress > 100) {
			progress = 100;
		}

		mProgress.setProgress(progress);
		LayoutParams progresParams = (LayoutParams) mProgress.getLayoutParams();
		// Scales from the bar's measured width at this moment, not from mBarWidth; a 300-pixel bar
		// with progress 50 becomes 150.
		progresParams.width = (int) (progress * 0.01 * mProgress.getWidth());
		mProgress.setLayoutParams(progresParams);
		DecimalFormat df = new DecimalFormat(".0");
		// The label text comes from the progress argument.
		mTvProgress.setText(df.format(progress) + "%");
		mTvProgress.setVisibility(VISIBLE);
		mProgress.setProgress(100);

	}

	/**
	 * 进度增加线程
	 * 
	 */
	class IncreaseRunnable implements Runnable {
		@Override
		public void run() {
			// Sends an empty message to mHandler, which performs one step.
			mHandler.obtainMessage().sendToTarget();
		}
	}

}
