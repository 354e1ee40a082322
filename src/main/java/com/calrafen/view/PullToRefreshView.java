/*
 * The header sits at child index 0 with zero height. A downward pull is intercepted when the
 * content is at its top, and onTouchEvent then grows the header with the drag. Releasing past the
 * header's content height starts a refresh, calls the listener and schedules mHide; mRefreshing
 * blocks new pulls until onHeaderRefreshComplete clears it.
 */
package com.calrafen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.calrafen.view.xlistview.XListViewHeader;

/**
 * Vertical container whose content (its child from the layout) can be pulled down from the top
 * to refresh: a header appears, and on release past it OnHeaderRefreshListener is called. The
 * header hides itself shortly after (or at onHeaderRefreshComplete).
 */
public class PullToRefreshView extends LinearLayout {
	private static final long HIDE_DELAY = 1000;
	private final XListViewHeader mHeader;
	private final int mTouchSlop;
	private OnHeaderRefreshListener mListener;
	private boolean mRefreshing;
	private float mLastY;
	/**
	 * Removed again in onHeaderRefreshComplete, so an early completion does not make it run a
	 * second time.
	 */
	private final Runnable mHide = new Runnable() {
		@Override
		public void run() {
			onHeaderRefreshComplete();
		}
	};

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new XListViewHeader(context);
		// Added before the layout's children are inflated, so the content child ends up at index
		// 1.
		addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mListener = listener;
	}

	/** Hides the header and shows now as the last update time. */
	public void onHeaderRefreshComplete() {
		removeCallbacks(mHide);
		mRefreshing = false;
		mHeader.setTime(System.currentTimeMillis());
		mHeader.setState(XListViewHeader.STATE_NORMAL);
		mHeader.smoothTo(0);
	}

	private boolean contentCanScrollUp() {
		View content = getChildCount() > 1 ? getChildAt(1) : null;
		return content != null && content.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = ev.getRawY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Distance is measured from the down position, and a drag up is never taken, so it
			// stays with the content.
			return !mRefreshing && ev.getRawY() - mLastY > mTouchSlop && !contentCanScrollUp();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mRefreshing) {
				// Half the finger travel is added: a 60 px drag grows the header 30 px. On the
				// first move after interception mLastY still holds the down position, so the slop
				// distance counts too.
				mHeader.setVisibleHeight(mHeader.getVisibleHeight() + (int) ((ev.getRawY() - mLastY) / 2));
				mHeader.setState(mHeader.getVisibleHeight() > mHeader.getContentHeight()
						? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
			}
			mLastY = ev.getRawY();
			break;
		default: // up, cancel
			if (!mRefreshing && mHeader.getVisibleHeight() > mHeader.getContentHeight()) {
				mRefreshing = true;
				mHeader.setState(XListViewHeader.STATE_REFRESHING);
				mHeader.smoothTo(mHeader.getContentHeight());
				if (mListener != null) {
					mListener.onHeaderRefresh(this);
				}
				// The hide is scheduled at once, so the header closes after a second even if the
				// listener never calls onHeaderRefreshComplete.
				postDelayed(mHide, HIDE_DELAY);
			} else if (!mRefreshing) {
				mHeader.smoothTo(0);
			}
			break;
		}
		return true;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}
}
