package com.calrafen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** ListView for use inside a ScrollView: measures every row and shows them at full height. */
public class ListViewInScollView extends ListView {
	public ListViewInScollView(Context context) {
		super(context);
	}

	public ListViewInScollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewInScollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's height spec is always ignored. The huge AT_MOST size (>> 2 to fit
		// MeasureSpec) lets ListView measure all rows at full height.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
