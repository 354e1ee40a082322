package com.calrafen.view;

/**
 * Wheel scrolled listener interface.
 */
public interface OnWheelScrollListener {

	/**
	 * Called once when the wheel begins scrolling.
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Called once the wheel scrolling has stopped.
	 */
	void onScrollingFinished(WheelView wheel);

}
