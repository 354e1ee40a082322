package com.calrafen.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView with a pull-to-refresh header (always header view 0, so rows start at position 1)
 * and a load-more footer ("查看更多": pull up at the end or tap it).
 */
public class XListView extends ListView {
	private final XPullHelper mPull;
	private boolean mFooterAdded;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPull = new XPullHelper(context);
		// Added here, before any setAdapter, so the header is always view 0 and cannot be
		// selected; rows start at position 1.
		addHeaderView(mPull.header, null, false);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPull = new XPullHelper(context);
		addHeaderView(mPull.header, null, false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!mFooterAdded) { // the footer goes last, once
			mFooterAdded = true;
			// mFooterAdded keeps a later setAdapter from adding the footer a second time.
			addFooterView(mPull.footer, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mPull.setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		mPull.setPullLoadEnable(enable);
	}

	public boolean isPullRefreshing() {
		return mPull.isPullRefreshing();
	}

	/** Shows the refreshing header and calls onRefresh of the listener, if one is set. */
	public void autoRefresh() {
		setSelection(0);
		mPull.autoRefresh();
	}

	/** Ends a refresh: hides the header and stores now as the last refresh time. */
	public void stopRefresh() {
		mPull.stopRefresh();
	}

	public void stopLoadMore() {
		mPull.stopLoadMore();
	}

	/** Shows the given text as the last update time. */
	public void setRefreshTime(String time) {
		mPull.header.setTime(time);
	}

	/** The key under which this list keeps its last refresh time; shows the stored time. */
	public void setRefreshTimeKey(String key) {
		mPull.setRefreshTimeKey(key);
	}

	public void setXListViewListener(IXListViewListener l) {
		mPull.setListener(l);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Once headers or footers exist, the adapter returned here wraps them, so count includes
		// both. With 10 rows count is 12 and position 11 is the footer.
		int count = getAdapter() == null ? 0 : getAdapter().getCount();
		boolean atTop = getFirstVisiblePosition() == 0;
		boolean atBottom = count == 0 || getLastVisiblePosition() >= count - 1;
		// Only a MOVE that went into the header or footer is swallowed; DOWN and UP still reach
		// the ListView for scrolling and clicks.
		if (mPull.onTouch(ev, atTop, atBottom) && ev.getAction() == MotionEvent.ACTION_MOVE) {
			if (atTop) {
				// Keeps the list pinned to the header while it grows.
				setSelection(0);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Receives the pull-to-refresh and load-more requests. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
