/*
 * Feeds a FragmentPagerAdapter from the fragment list given at construction. getItem returns the
 * fragment at a position and getCount the list's size, so the page count follows the list's
 * current length.
 */
package com.calrafen.disconver.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.common.ui.BaseFragment;

import java.util.List;

/**
 * Pages of the people-nearby screen from the caller's fragment list (kept, not copied).
 */
public class NearPageAdapter extends FragmentPagerAdapter {
	/**
	 * This is the caller's list itself, not a copy; changes to it are seen here.
	 */
	private final List<BaseFragment> mFragments;

	public NearPageAdapter(FragmentManager fm, List<BaseFragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
