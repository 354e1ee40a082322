package com.calrafen.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * ScrollView with a pull-to-refresh header and a load-more footer around one content view
 * (setView). Children declared inside it in a layout become the content too.
 */
public class XScrollView extends ScrollView {
	private final XPullHelper mPull;
	private final LinearLayout mLayout, mContentLayout;

	public XScrollView(Context context) {
		this(context, null);
	}

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPull = new XPullHelper(context);
		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mContentLayout = new LinearLayout(context);
		mContentLayout.setOrientation(LinearLayout.VERTICAL);
		// These LinearLayout params replace the AbsListView ones the header set for itself.
		mLayout.addView(mPull.header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mLayout.addView(mContentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mLayout.addView(mPull.footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// ScrollView takes one direct child; mLayout is that child and holds header, content and
		// footer.
		addView(mLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		// mLayout is null until the constructor assigns it, so any add before that goes straight
		// to ScrollView. Later children go into the content layout and stack vertically.
		if (mLayout == null || child == mLayout) {
			super.addView(child, params);
		} else { // a child from the layout file
			mContentLayout.addView(child, params);
		}
	}

	/** Puts the content between header and footer, replacing any earlier content. */
	public void setView(View content) {
		// This also removes children that came from the layout file.
		mContentLayout.removeAllViews();
		mContentLayout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setPullRefreshEnable(boolean enable) {
		mPull.setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		mPull.setPullLoadEnable(enable);
	}

	public boolean getPullLoadEnable() {
		return mPull.isPullLoadEnable();
	}

	/** Scrolls to the top, shows the refreshing header and calls onRefresh. */
	public void autoRefresh() {
		scrollTo(0, 0);
		mPull.autoRefresh();
	}

	public void stopRefresh() {
		mPull.stopRefresh();
	}

	public void stopLoadMore() {
		mPull.stopLoadMore();
	}

	public void setRefreshTimeKey(String key) {
		mPull.setRefreshTimeKey(key);
	}

	public void setIXScrollViewListener(IXScrollViewListener l) {
		mPull.setListener(l);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean atTop = getScrollY() <= 0;
		// mLayout's height includes the footer. Content shorter than the view is at top and bottom
		// at once, and the header then takes downward pulls.
		boolean atBottom = getScrollY() + getHeight() >= mLayout.getHeight();
		if (mPull.onTouch(ev, atTop, atBottom) && ev.getAction() == MotionEvent.ACTION_MOVE) {
			// A MOVE that went into the header or footer is swallowed, so the ScrollView does not
			// scroll under the pull.
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Receives the pull-to-refresh and load-more requests. */
	public interface IXScrollViewListener extends XListView.IXListViewListener {
	}
}
