/*
 * Holds the current index and a pixel offset for a drag in progress; onDraw places each item by
 * its distance from the current index plus that offset. onTouchEvent turns drag distance into
 * index changes through setCurrentItem, which clamps the index and tells the change listeners,
 * while scroll listeners hear of the touch going down and of its end.
 */
package com.calrafen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: shows the adapter's items in a column with the current one in the middle;
 * dragging up or down moves the current item. Tells OnWheelChangedListener of each change and
 * OnWheelScrollListener when a drag starts and ends.
 */
public class WheelView extends View {
	private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> mChangedListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> mScrollListeners = new ArrayList<OnWheelScrollListener>();
	private WheelAdapter mAdapter;
	private int mCurrentItem;
	private int mVisibleItems = 5;
	/**
	 * One slot is 40 dp, fixed at construction; measuring, drawing and the drag threshold all use
	 * it.
	 */
	private final int mItemHeight;
	private float mLastY, mOffset;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mPaint.setTextSize(18 * density);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mItemHeight = (int) (40 * density);
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		// Resets to the first item without telling the change listeners.
		mCurrentItem = 0;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return mAdapter;
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		// With 10 items, -3 becomes 0 and 12 becomes 9; listeners hear only an actual change.
		index = Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener l : mChangedListeners) {
				l.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener l) {
		mChangedListeners.add(l);
	}

	public void removeChangingListener(OnWheelChangedListener l) {
		mChangedListeners.remove(l);
	}

	public void addScrollingListener(OnWheelScrollListener l) {
		mScrollListeners.add(l);
	}

	public void removeScrollingListener(OnWheelScrollListener l) {
		mScrollListeners.remove(l);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLen = mAdapter == null ? 4 : Math.max(1, mAdapter.getMaximumLength());
		// Counts each character as one text size wide and adds two: 18 dp text and a longest item
		// of 4 characters give 108 dp.
		int width = (int) (mPaint.getTextSize() * (maxLen + 2));
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(mItemHeight * mVisibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		mPaint.setColor(Color.LTGRAY);
		canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mPaint);
		canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mPaint);
		if (mAdapter == null) {
			return;
		}
		// One item past the visible half on each side is drawn, so items sliding in during a drag
		// already show: 5 visible gives items current-3 to current+3.
		int half = mVisibleItems / 2 + 1;
		for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++) {
			String text = i < 0 || i >= mAdapter.getItemsCount() ? null : mAdapter.getItem(i);
			if (text == null) {
				continue;
			}
			float y = centerY + (i - mCurrentItem) * mItemHeight + mOffset;
			mPaint.setColor(i == mCurrentItem ? Color.BLACK : Color.GRAY);
			// Moving the baseline by half of ascent plus descent centres the glyphs on y.
			canvas.drawText(text, getWidth() / 2f, y - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null || !isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			for (OnWheelScrollListener l : mScrollListeners) {
				l.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mOffset += event.getY() - mLastY;
			mLastY = event.getY();
			// Each half slot of drag moves one item: with 80 px slots, a 50 px drag down passes
			// 40, so the previous item becomes current and the offset becomes -30, keeping the
			// text under the finger.
			while (mOffset > mItemHeight / 2f && mCurrentItem > 0) {
				mOffset -= mItemHeight;
				setCurrentItem(mCurrentItem - 1);
			}
			// At either end the loops stop, so the offset keeps growing and the column follows the
			// finger until release.
			while (mOffset < -mItemHeight / 2f && mCurrentItem < mAdapter.getItemsCount() - 1) {
				mOffset += mItemHeight;
				setCurrentItem(mCurrentItem + 1);
			}
			invalidate();
			break;
		default: // up, cancel: snap to the current item
			mOffset = 0;
			invalidate();
			for (OnWheelScrollListener l : mScrollListeners) {
				l.onScrollingFinished(this);
			}
			break;
		}
		return true;
	}
}
