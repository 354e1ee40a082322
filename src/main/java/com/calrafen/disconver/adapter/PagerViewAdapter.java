package com.calrafen.disconver.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a ViewPager from the caller's list of views; the list is kept, not copied, so views
 * added later show after notifyDataSetChanged.
 */
public class PagerViewAdapter extends PagerAdapter {
	private List<View> mListViews;

	public PagerViewAdapter(List<View> listViews) {
		this.mListViews = listViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position);
		// A view can sit in only one parent. Adding a view that is still attached elsewhere throws
		// IllegalStateException.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Each view is detached here so that instantiateItem can add it again later.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object is the view itself, as returned by instantiateItem.
		return view == object;
	}
}
