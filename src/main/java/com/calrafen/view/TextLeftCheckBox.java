/*
 * Builds a horizontal row with a label followed by a check box whose look comes only from a
 * styleable background drawable. The label text, its color and the check box background are read
 * from XML attributes once, in the constructor. Checked state and text change only through the
 * public setters, because neither child handles clicks.
 */
package com.calrafen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrafen.R;

public class TextLeftCheckBox extends LinearLayout {
	private TextView    mTextView;
	private CheckBox    mCheckBox;
	public TextLeftCheckBox(Context context) {
		this(context, null);
	}
	public TextLeftCheckBox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextLeftCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Reads styleable entries by index: 0 is the label text, 1 its color (white if unset), 3
		// the check box background.
		TypedArray t = context.obtainStyledAttributes(attrs,
				R.styleable.TextLeftCheckBox, defStyle, 0);
		String text = t.getString(0);
		int textColor = t.getColor(1,
				Color.WHITE);
		Drawable checkboxBg  = t.getDrawable(3);
		mTextView = new TextView(context);
		LinearLayout.LayoutParams text_lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);;
		text_lp.gravity=Gravity.CENTER_VERTICAL;
		mTextView.setText(text);
		mTextView.setTextColor(textColor);
		mTextView.setTextSize(16);
		mTextView.setClickable(false);
		mTextView.setFocusable(false);
		addView(mTextView, text_lp);
		mCheckBox = new CheckBox(context);
		// Both children are non-clickable and non-focusable, so touches reach this layout and the
		// owner must toggle the box through setChecked.
		mCheckBox.setClickable(false);
		mCheckBox.setFocusable(false);
		mCheckBox.setBackgroundDrawable(checkboxBg);
		// A transparent button drawable hides the default tick, leaving the background drawable as
		// the only indicator.
		mCheckBox.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Fixed 20x10 pixels, not dp, with a 10 pixel gap after the label.
		LinearLayout.LayoutParams checkbox_lp = new LinearLayout.LayoutParams(20,10);;
		checkbox_lp.gravity=Gravity.CENTER_VERTICAL;
		checkbox_lp.leftMargin=10;
		addView(mCheckBox, checkbox_lp);
		t.recycle();
	}
	
	public boolean isChecked(){
		return mCheckBox.isChecked();
	}
	
	public void setChecked(boolean isChecked){
		mCheckBox.setChecked(isChecked);
	}
	
	public void setText(String text) {
		mTextView.setText(text);
	}
	public void setText(int resId) {
		mTextView.setText(resId);
	}
}
