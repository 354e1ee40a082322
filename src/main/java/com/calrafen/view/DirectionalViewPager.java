package com.calrafen.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager with an orientation. VERTICAL (1) turns pages with an up/down swipe (swipe up =
 * next page); the pages themselves still slide sideways.
 */
public class DirectionalViewPager extends ViewPagerFixed {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private int mOrientation = HORIZONTAL;

	public DirectionalViewPager(Context context) {
		super(context);
	}

	public DirectionalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOrientation(int orientation) {
		mOrientation = orientation;
	}

	public int getOrientation() {
		return mOrientation;
	}

	/** A copy of the event with x and y swapped (scaled to the other axis), for vertical paging. */
	private MotionEvent swapped(MotionEvent ev) {
		MotionEvent copy = MotionEvent.obtain(ev);
		// At least 1, so w/h and h/w never divide by zero before the first layout.
		float w = Math.max(1, getWidth()), h = Math.max(1, getHeight());
		Matrix m = new Matrix();
		// The matrix maps (x, y) to (y * w/h, x * h/w), so a vertical swipe reaches ViewPager as a
		// horizontal drag. With a 1080x1920 view, a touch at y = 960 becomes x = 540. A swipe up
		// lowers y and so drags left, which ViewPager reads as the next page.
		m.setValues(new float[] { 0, w / h, 0, h / w, 0, 0, 0, 0, 1 });
		copy.transform(m);
		return copy;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mOrientation != VERTICAL) {
			return super.onInterceptTouchEvent(ev);
		}
		MotionEvent e = swapped(ev);
		try {
			return super.onInterceptTouchEvent(e);
		} finally {
			// Only the copy from obtain() is recycled here; the caller's event is left untouched.
			e.recycle();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mOrientation != VERTICAL) {
			return super.onTouchEvent(ev);
		}
		MotionEvent e = swapped(ev);
		try {
			return super.onTouchEvent(e);
		} finally {
			e.recycle();
		}
	}
}
