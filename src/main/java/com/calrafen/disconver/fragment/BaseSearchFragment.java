/*
 * Base fragment holding a search key and an activity-resumed flag, both set from outside through
 * setters, plus a created flag that starts false.
 */
package com.calrafen.disconver.fragment;

import com.common.ui.BaseFragment;

public class BaseSearchFragment extends BaseFragment {
	
	protected boolean mIsCreated = false;
	protected boolean mActivityResume;
	protected String mSearchKey = "";

	public void setActivityResume(boolean activityResume) {
		mActivityResume = activityResume;
	}
	
	public void setSearchKey(String searchKey) {
		mSearchKey = searchKey;
	}
	
}
