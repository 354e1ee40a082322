package com.calrafen.view;

import android.content.Context;
import android.util.AttributeSet;

/** GridView shown at full height (expression pages of the chat screens). */
public class ExpandGridView extends GridViewInScollView {
	/**
	 * All measuring comes from GridViewInScollView, so every row shows unless
	 * setHaveScrollbar(true) is called.
	 */
	public ExpandGridView(Context context) {
		super(context);
	}

	public ExpandGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
