/*
 * Load-more footer of a pull list: its state picks the hint text and whether the spinner shows,
 * and the owner's drag raises its content by growing the bottom margin, which smoothToBottom
 * animates back to zero.
 */
package com.calrafen.view.xlistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrafen.R;

/**
 * Load-more footer: "查看更多", "松开载入更多" while pulled up far enough, a spinner while loading.
 * Pulling up raises it through its bottom margin.
 */
public class XListViewFooter extends LinearLayout {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_LOADING = 2;

	private final View mContent, mProgress;
	private final TextView mHint;
	private ValueAnimator mAnimator;

	public XListViewFooter(Context context) {
		super(context);
		mContent = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, false);
		addView(mContent);
		mProgress = mContent.findViewById(R.id.xlistview_footer_progressbar);
		mHint = (TextView) mContent.findViewById(R.id.xlistview_footer_hint_textview);
	}

	public void setState(int state) {
		mProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		// Any value other than READY or LOADING shows the normal hint.
		mHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: state == STATE_LOADING ? R.string.xlistview_header_hint_refresh_loading
				: R.string.xlistview_footer_hint_normal);
	}

	public void setBottomMargin(int margin) {
		LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
		// Negative margins are clamped to 0, so a drag can never push the content below its
		// resting place.
		lp.bottomMargin = Math.max(0, margin);
		mContent.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		return ((LayoutParams) mContent.getLayoutParams()).bottomMargin;
	}

	public void smoothToBottom() {
		// A running animation is cancelled first, so two animators never set the margin in turn.
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofInt(getBottomMargin(), 0).setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setBottomMargin((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	/** Shows or collapses the footer content (load-more on/off). */
	public void setContentVisible(boolean visible) {
		// GONE collapses the content, so the footer row takes no height while load-more is off.
		mContent.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
