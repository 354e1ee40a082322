package com.calrafen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView for use inside a ScrollView: unless setHaveScrollbar(true), it measures all its rows
 * and shows them at full height instead of scrolling.
 */
public class GridViewInScollView extends GridView {
	private boolean mHaveScrollbar = false;

	public GridViewInScollView(Context context) {
		super(context);
	}

	public GridViewInScollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewInScollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** true: behave as a normal scrolling grid; false (default): show every row. */
	public void setHaveScrollbar(boolean haveScrollbar) {
		mHaveScrollbar = haveScrollbar;
		// Measuring changes, so the grid is measured again.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!mHaveScrollbar) {
			// AT_MOST with a huge size makes GridView measure every row and take their summed
			// height. The >> 2 keeps the size inside the bits MeasureSpec leaves for a size, since
			// its top two bits hold the mode.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
