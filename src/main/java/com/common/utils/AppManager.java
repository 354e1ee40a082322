package com.common.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Stack of the app's live activities: BaseActivity pushes on create and removes on destroy.
 */
public class AppManager {

	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	/**
	 * Synchronized so two threads calling at once cannot each create an instance.
	 */
	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// The contains check keeps an activity from being pushed twice when it is added again.
		if (activity != null && !activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/** Removes the activity from the stack and finishes it unless it is finishing or destroyed. */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			// finish() is only asked of an activity that is not already finishing or destroyed.
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				activity.finish();
			}
		}
	}

	/** Finishes every activity on the stack, newest first, and empties it. */
	public void finishAllActivity() {
		// Works on a copy and empties the real stack first, so removals made while finishing
		// cannot change the list being popped.
		Stack<Activity> copy = new Stack<Activity>();
		copy.addAll(activityStack);
		activityStack.clear();
		while (!copy.isEmpty()) {
			Activity activity = copy.pop();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
