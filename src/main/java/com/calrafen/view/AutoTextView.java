package com.calrafen.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * One-line text that rolls: each setText moves the old text up and out and the new one in from
 * below (the "今日热聊" bar of the wish list).
 */
public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {
	private static final long DURATION = 400;

	public AutoTextView(Context context) {
		this(context, null);
	}

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The factory must be set before the animations are used; it creates the two TextViews
		// that setText alternates between.
		setFactory(this);
		// RELATIVE_TO_SELF 1f is one own height: new text comes in from one height below, and old
		// text leaves one height upward.
		setInAnimation(roll(1f, 0f));
		setOutAnimation(roll(0f, -1f));
	}

	private static Animation roll(float fromY, float toY) {
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		a.setDuration(DURATION);
		return a;
	}

	@Override
	public View makeView() {
		TextView t = new TextView(getContext());
		t.setGravity(Gravity.CENTER_VERTICAL);
		t.setSingleLine(true);
		t.setEllipsize(TextUtils.TruncateAt.END);
		t.setTextColor(Color.parseColor("#333333"));
		t.setTextSize(14);
		t.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return t;
	}

	/** Puts the text into the hidden child and rolls it in (picked by the shown index, not getNextView()). */
	@Override
	public void setText(CharSequence text) {
		((TextView) getChildAt(getDisplayedChild() == 0 ? 1 : 0)).setText(text);
		// Swaps to the child just filled and runs both animations.
		showNext();
	}

	/** The text now shown. */
	public CharSequence getText() {
		// Right after setText this is already the new text, even while it is still rolling in.
		return ((TextView) getCurrentView()).getText();
	}
}
