package com.calrafen.view.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's number picker (year, month, count): the platform picker, not editable by keyboard,
 * so a value is only chosen by scrolling.
 */
public class NumberPicker extends android.widget.NumberPicker {
	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Blocking descendant focus keeps the inner text field from being focused, so no keyboard
		// opens.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}
}
