package com.calrafen.view;

import android.content.Context;
import android.util.AttributeSet;

/** Full-height ListView for comment lists nested in scrolling pages and rows. */
public class MyListView extends ListViewInScollView {
	/**
	 * Full-height measuring comes from ListViewInScollView.
	 */
	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
