/*
 * A LinearLayout that always reports it has no focusable views, whatever its children are, so any
 * hasFocusable check on it returns false.
 */
package com.calrafen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FixClickableSpanLinearLayout extends LinearLayout {

	public FixClickableSpanLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	@Override
	public boolean hasFocusable() {
		return false;
	}
}
