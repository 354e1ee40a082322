package com.calrafen.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

/**
 * Pager over a fixed list of fragments. It listens to its ViewPager itself and passes the page
 * events on to an OnExtraPageChangeListener, keeping the current page index; a page that becomes
 * the current one is resumed again, after onExtraPageWillChange, so it can reload.
 */
public class FragmentViewPagerAdapter<T extends Fragment> extends FragmentPagerAdapter
		implements ViewPager.OnPageChangeListener {

	public interface OnExtraPageChangeListener {
		void onExtraPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		/** Called when a page becomes the current one, before onExtraPageSelected. */
		void onExtraPageWillChange(int position);

		void onExtraPageSelected(int position);

		void onExtraPageScrollStateChanged(int state);
	}

	/**
	 * Kept as given, not copied; FragmentPagerAdapter keeps fragments it has already added by
	 * position.
	 */
	private final List<T> mFragments;
	private int mCurrentPageIndex;
	private OnExtraPageChangeListener mOnExtraPageChangeListener;

	public FragmentViewPagerAdapter(FragmentManager fm, ViewPager viewPager, List<T> fragments) {
		super(fm);
		mFragments = fragments;
		// The ViewPager holds one such listener. This replaces any set before, and a later one set
		// on the pager stops the extra callbacks and the index tracking.
		viewPager.setOnPageChangeListener(this);
	}

	public void setOnExtraPageChangeListener(OnExtraPageChangeListener listener) {
		mOnExtraPageChangeListener = listener;
	}

	public List<T> getFragments() {
		return mFragments;
	}

	public int getCurrentPageIndex() {
		return mCurrentPageIndex;
	}

	@Override
	public T getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mOnExtraPageChangeListener != null) {
			mOnExtraPageChangeListener.onExtraPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Set before the callbacks so a listener reading getCurrentPageIndex sees the new page.
		mCurrentPageIndex = position;
		if (mOnExtraPageChangeListener != null) {
			mOnExtraPageChangeListener.onExtraPageWillChange(position);
		}
		// Called directly, outside the FragmentManager, and only on fragments already added, since
		// a page not yet created has no view. A page's onResume can therefore run more than once
		// while it stays resumed.
		if (mFragments.get(position).isAdded()) {
			mFragments.get(position).onResume();
		}
		if (mOnExtraPageChangeListener != null) {
			mOnExtraPageChangeListener.onExtraPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mOnExtraPageChangeListener != null) {
			mOnExtraPageChangeListener.onExtraPageScrollStateChanged(state);
		}
	}
}
