/*
 * Pager adapter that pages through a list of ready-made ImageViews. Each view is added to the
 * ViewPager when its page is created and removed when the page is destroyed. setData replaces the
 * whole list and notifies the pager.
 */
package com.calrafen.disconver.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class BannerViewPagerAdapter extends PagerAdapter {
    /**
     * The adapter holds these views and reuses them directly, so a view must not already have
     * another parent when it is added.
     */
    private List<ImageView> mDataList = new ArrayList<ImageView>();

    public void setData(List<ImageView> list) {
        this.mDataList.clear();
        this.mDataList.addAll(list);
        notifyDataSetChanged();
    }

    public List<ImageView> getDataList() {
        return mDataList;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager destroy and recreate every page after
        // notifyDataSetChanged, so the views replaced by setData appear at once.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ImageView iv = mDataList.get(position);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        ((ViewPager) container).addView(iv, params);
        return iv;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // The page object is the view itself, so an identity check is enough.
        return arg0 == arg1;
    }
}
