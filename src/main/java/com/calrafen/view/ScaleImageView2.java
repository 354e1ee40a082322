package com.calrafen.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that takes the width it is given and a height that keeps the picture's aspect
 * ratio, at most as tall as it is wide (one photo in a topic row).
 */
public class ScaleImageView2 extends ImageView {
	public ScaleImageView2(Context context) {
		super(context);
		// CENTER_CROP fills the box when the capped height cuts the picture.
		setScaleType(ScaleType.CENTER_CROP);
	}

	public ScaleImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public ScaleImageView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.CENTER_CROP);
	}

	/** Largest height as a multiple of the width. */
	protected float getMaxRatio() {
		return 1f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		// Without a sized picture or a width limit, plain ImageView measuring is used.
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
				|| View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// With width 600 and an 800x1200 picture, the ratio is 1.5, capped to 1, giving 600x600. A
		// 1000x500 picture gives 600x300.
		float ratio = Math.min(getMaxRatio(), d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
		// The height spec is always ignored.
		setMeasuredDimension(width, (int) (width * ratio));
	}
}
