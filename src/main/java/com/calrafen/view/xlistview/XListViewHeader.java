/*
 * Pull-to-refresh header whose own height, not its content, is what the user pulls: the content
 * has a fixed height of 60 dp and is pinned to the bottom, so growing the header from 0 reveals it
 * from the bottom up. setState switches arrow, spinner and hint; setVisibleHeight and smoothTo
 * change the height; setTime shows the last update.
 */
package com.calrafen.view.xlistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrafen.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Pull-to-refresh header: its visible height grows as the user pulls; the hint follows the state.
 */
public class XListViewHeader extends LinearLayout {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	private final View mContent;
	private final ImageView mArrow;
	private final ProgressBar mProgress;
	private final TextView mHint, mTime;
	private final int mContentHeight;
	private int mState = STATE_NORMAL;
	private ValueAnimator mAnimator;

	public XListViewHeader(Context context) {
		super(context);
		// Bottom gravity keeps the content at the header's lower edge while the header is shorter
		// than it.
		setGravity(Gravity.BOTTOM);
		// 60 dp in pixels: at density 3 this is 180, the height past which XPullHelper treats a
		// pull as ready.
		mContentHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mContent = LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, mContentHeight));
		// Starts at height 0, so the header is hidden until pulled; list layout params suit its
		// place as a list header.
		setLayoutParams(new android.widget.AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mArrow = (ImageView) mContent.findViewById(R.id.xlistview_header_arrow);
		mProgress = (ProgressBar) mContent.findViewById(R.id.xlistview_header_progressbar);
		mHint = (TextView) mContent.findViewById(R.id.xlistview_header_hint_textview);
		mTime = (TextView) mContent.findViewById(R.id.xlistview_header_time);
	}

	public int getContentHeight() {
		return mContentHeight;
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		// Repeating the current state does nothing, since XPullHelper calls this on every move of
		// a pull.
		if (state == mState) {
			return;
		}
		mArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		mProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		// The arrow is turned over only while ready, showing that release will refresh.
		mArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_refresh_ready
				: state == STATE_REFRESHING ? R.string.xlistview_header_hint_refresh_loading
				: R.string.xlistview_header_hint_refresh_nomal);
		mState = state;
	}

	public void setVisibleHeight(int height) {
		android.view.ViewGroup.LayoutParams lp = getLayoutParams();
		// Heights below 0 are clamped, so a drag upward past the top leaves the header closed.
		lp.height = Math.max(0, height);
		setLayoutParams(lp);
	}

	public int getVisibleHeight() {
		// Reads the requested layout height, which can differ from the measured height until the
		// next layout pass.
		return getLayoutParams().height;
	}

	/** Animates the visible height to the given value. */
	public void smoothTo(int height) {
		// Cancelling first stops an older animation from fighting the new one; XPullHelper can
		// call this twice in one touch end.
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofInt(getVisibleHeight(), height).setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setVisibleHeight((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	/** Hides the header content when pull-to-refresh is disabled. */
	public void setContentVisible(boolean visible) {
		// INVISIBLE keeps the content's space, unlike GONE, so a pulled header still opens to its
		// height.
		mContent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void setTime(CharSequence time) {
		mTime.setText(time);
		// A null or empty text hides the time line entirely.
		mTime.setVisibility(time == null || time.length() == 0 ? View.GONE : View.VISIBLE);
	}

	/** Shows the given time (0 = never) as the last update time. */
	public void setTime(long time) {
		// Zero or a negative time passes null, which hides the time line; otherwise the time is
		// shown as month-day hour:minute inside the last-time string.
		setTime(time <= 0 ? null : getContext().getString(R.string.xlistview_header_last_time,
				new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time))));
	}
}
