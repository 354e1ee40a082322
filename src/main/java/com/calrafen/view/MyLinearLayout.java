package com.calrafen.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Row of tags or of likers' names that wraps onto new lines when full (a FlowLayout).
 */
public class MyLinearLayout extends FlowLayout {
	/**
	 * All wrapping comes from FlowLayout, and children are given MarginLayoutParams.
	 */
	public MyLinearLayout(Context context) {
		super(context);
	}

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
