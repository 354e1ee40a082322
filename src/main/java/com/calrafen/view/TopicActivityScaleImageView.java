package com.calrafen.view;

import android.content.Context;
import android.util.AttributeSet;

/** Full-width picture of a topic's detail page: height follows the aspect ratio (up to 3x width). */
public class TopicActivityScaleImageView extends ScaleImageView2 {
	public TopicActivityScaleImageView(Context context) {
		super(context);
	}

	public TopicActivityScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopicActivityScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected float getMaxRatio() {
		// A 400px-wide picture five times as tall as it is wide shows 1200px tall, and CENTER_CROP
		// trims the rest.
		return 3f;
	}
}
