/*
 * Holds one header and one footer and the refresh and load state for a scrollable owner. The owner
 * passes each touch along with whether its content sits at the top or bottom; onTouch turns
 * vertical moves into header height or footer margin, and on release starts a refresh or load past
 * the thresholds and animates both back. The listener hears onRefresh and onLoadMore, and the
 * helper stays refreshing or loading until stopRefresh or stopLoadMore is called.
 */
package com.calrafen.view.xlistview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * The pull-to-refresh / load-more state shared by XListView and XScrollView: the owner says
 * whether its content is at the top or at the bottom, the helper moves header and footer.
 */
class XPullHelper {
	private static final float OFFSET_RADIO = 1.8f; // drag damping
	private static final int PULL_LOAD_MORE_DELTA = 50; // px the footer must be raised

	final XListViewHeader header;
	final XListViewFooter footer;
	private final Context context;
	private XListView.IXListViewListener listener;
	private boolean enablePullRefresh = true, enablePullLoad = true;
	private boolean pullRefreshing, pullLoading;
	private String timeKey;
	/**
	 * -1 means no baseline yet; it is set again at the end of each gesture.
	 */
	private float lastY = -1;

	XPullHelper(Context context) {
		this.context = context;
		header = new XListViewHeader(context);
		footer = new XListViewFooter(context);
		// A tap on the footer starts loading the same way as a pull.
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	void setListener(XListView.IXListViewListener l) {
		listener = l;
	}

	void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		header.setContentVisible(enable);
	}

	void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		footer.setContentVisible(enable);
		footer.setClickable(enable);
		// Turning load-more on clears any pending load, so the footer works again even if
		// stopLoadMore never came.
		if (enable) {
			pullLoading = false;
			footer.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	boolean isPullLoadEnable() {
		return enablePullLoad;
	}

	boolean isPullRefreshing() {
		return pullRefreshing;
	}

	void setRefreshTimeKey(String key) {
		timeKey = key;
		// A key with no stored time gives 0, which hides the time line.
		header.setTime(new XSharedPreferenceUtils(context).getRefreshTime(key));
	}

	/** Shows the refreshing header and calls onRefresh, as a pull would. */
	void autoRefresh() {
		if (pullRefreshing) {
			return;
		}
		pullRefreshing = true;
		header.setState(XListViewHeader.STATE_REFRESHING);
		// With pull-to-refresh off the state still turns refreshing and the listener is called,
		// but the header stays closed.
		if (enablePullRefresh) {
			header.smoothTo(header.getContentHeight());
		}
		if (listener != null) {
			listener.onRefresh();
		}
	}

	void stopRefresh() {
		if (!pullRefreshing) {
			return;
		}
		pullRefreshing = false;
		long now = System.currentTimeMillis();
		// Without a key the time is shown but not stored.
		if (timeKey != null) {
			new XSharedPreferenceUtils(context).saveRefreshTime(timeKey, now);
		}
		header.setTime(now);
		header.setState(XListViewHeader.STATE_NORMAL);
		header.smoothTo(0);
	}

	void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			footer.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	private void startLoadMore() {
		if (!enablePullLoad || pullLoading) {
			return;
		}
		pullLoading = true;
		footer.setState(XListViewFooter.STATE_LOADING);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	/**
	 * Handles a touch of the owner. Returns true when the move went into the header or footer,
	 * so the owner must not scroll its content for it.
	 */
	boolean onTouch(MotionEvent ev, boolean atTop, boolean atBottom) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			return false;
		case MotionEvent.ACTION_MOVE:
			// A move with no preceding down takes its own position as baseline, giving a delta of
			// 0.
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			// Finger travel is divided by 1.8: a 90 px pull grows the header by 50 px.
			float deltaY = (ev.getRawY() - lastY) / OFFSET_RADIO;
			lastY = ev.getRawY();
			// Once the header is open, upward moves at the top keep going to it and shrink it, so
			// the owner scrolls again only after it is closed.
			if (enablePullRefresh && atTop && (header.getVisibleHeight() > 0 || deltaY > 0)) {
				header.setVisibleHeight(header.getVisibleHeight() + (int) deltaY);
				if (!pullRefreshing) {
					header.setState(header.getVisibleHeight() > header.getContentHeight()
							? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
				}
				return true;
			}
			if (enablePullLoad && !pullLoading && atBottom
					&& (footer.getBottomMargin() > 0 || deltaY < 0)) {
				// Moving up gives a negative delta, so the margin grows: a 36 px upward move adds
				// 20 px.
				footer.setBottomMargin(footer.getBottomMargin() - (int) deltaY);
				footer.setState(footer.getBottomMargin() > PULL_LOAD_MORE_DELTA
						? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
				return true;
			}
			return false;
		default: // up, cancel
			lastY = -1;
			boolean used = false;
			int height = header.getVisibleHeight();
			if (height > 0) {
				used = true;
				// Released beyond the content height starts a refresh; the header then settles at
				// the content height while refreshing, and closes otherwise.
				if (enablePullRefresh && !pullRefreshing && height > header.getContentHeight()) {
					autoRefresh();
				}
				header.smoothTo(pullRefreshing && enablePullRefresh ? header.getContentHeight() : 0);
			}
			if (footer.getBottomMargin() > 0) {
				used = true;
				if (footer.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				footer.smoothToBottom();
			}
			// True tells the owner the release ended a pull rather than a plain scroll.
			return used;
		}
	}
}
