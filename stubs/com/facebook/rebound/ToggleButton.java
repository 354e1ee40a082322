/*
 * Stand-in for the toggle switch widget com.facebook.rebound.ToggleButton that the app took from
 * a library; the served rebound 0.3.8 jar has only the springs, which move the knob here.
 */
package com.facebook.rebound;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch. A tap flips it and calls OnToggleChanged; toggleOn/toggleOff switch with the
 * animation and call it too; setToggleOn/setToggleOff only show the state, without a call.
 */
public class ToggleButton extends View {
	private static final int ON_COLOR = Color.parseColor("#4ebb7f");
	private static final int OFF_COLOR = Color.parseColor("#dadbda");

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final Spring mSpring;
	private boolean mToggleOn;
	private OnToggleChanged mListener;

	public ToggleButton(Context context) {
		this(context, null);
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSpring = SpringSystem.create().createSpring()
				.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(50, 7));
		mSpring.addListener(new SimpleSpringListener() {
			@Override
			public void onSpringUpdate(Spring spring) {
				invalidate();
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		mListener = listener;
	}

	public boolean isToggleOn() {
		return mToggleOn;
	}

	/** Flips the switch and reports it. */
	public void toggle() {
		change(!mToggleOn, true);
	}

	public void toggleOn() {
		change(true, true);
	}

	public void toggleOff() {
		change(false, true);
	}

	/** Shows "on" at once, without telling the listener. */
	public void setToggleOn() {
		change(true, false);
		mSpring.setCurrentValue(1);
	}

	public void setToggleOff() {
		change(false, false);
		mSpring.setCurrentValue(0);
	}

	private void change(boolean on, boolean notify) {
		mToggleOn = on;
		mSpring.setEndValue(on ? 1 : 0);
		invalidate();
		if (notify && mListener != null) {
			mListener.onToggle(this, on);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float dp = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * dp), widthMeasureSpec),
				resolveSize((int) (30 * dp), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float v = (float) SpringUtil.clamp(mSpring.getCurrentValue(), 0, 1);
		float h = getHeight(), w = getWidth(), r = h / 2;
		int color = Color.rgb(
				(int) (Color.red(OFF_COLOR) + (Color.red(ON_COLOR) - Color.red(OFF_COLOR)) * v),
				(int) (Color.green(OFF_COLOR) + (Color.green(ON_COLOR) - Color.green(OFF_COLOR)) * v),
				(int) (Color.blue(OFF_COLOR) + (Color.blue(ON_COLOR) - Color.blue(OFF_COLOR)) * v));
		mPaint.setColor(color);
		mRect.set(0, 0, w, h);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		float border = Math.max(1, h / 15);
		float cx = r + (w - 2 * r) * (float) mSpring.getCurrentValue();
		canvas.drawCircle(cx, r, r - border, mPaint);
	}

	/** Told when the switch is flipped (tap, toggleOn, toggleOff). */
	public interface OnToggleChanged {
		void onToggle(View v, boolean on);
	}
}
