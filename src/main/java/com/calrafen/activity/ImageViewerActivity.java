/*
 * Pages through a list of images passed in the intent, starting at a given position, with a
 * caption showing the current page and the total. Each page is a fragment that loads the item's
 * big-image URL. onPageSelected keeps index and the caption in step as the user swipes. onResume
 * and onPause forward the activity to MobclickAgent for analytics.
 */
package com.calrafen.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.calrafen.R;
import com.calrafen.entity.Image;
import com.calrafen.fragment.ImageFragment;
import com.calrafen.view.ViewPagerFixed;

import java.util.ArrayList;

/**
 * 图片浏览器
 *
 */
public class ImageViewerActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

	private ArrayList<Image> urls;
	private TextView indexTxt;
	private ViewPagerFixed viewPager;
	/**
	 * Zero-based current page. The caption shows index+1.
	 */
	private int index;

	public static final String INTENT_URLS = "intent_urls";
	public static final String INTENT_POSITION = "intent_position";
	private static final String INDEX_FORMATER = "%d/%d";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_viewer);

		// The extra must be supplied, because onCreate and onPageSelected call urls.size()
		// directly.
		urls = (ArrayList<Image> ) getIntent().getSerializableExtra(
				INTENT_URLS);
		indexTxt = (TextView) findViewById(R.id.image_viewer_txt);

		index = getIntent().getIntExtra(INTENT_POSITION, 0);

		viewPager = (ViewPagerFixed) findViewById(R.id.image_pager);
		viewPager.setOnPageChangeListener(this);
		ImagePageAdapter adapter = new ImagePageAdapter(
				getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		// Defaults to page 0 when no position is passed. The caption is set by hand here, since
		// the listener might not report this initial selection.
		viewPager.setCurrentItem(index);
		// For example, index 2 in a list of 5 shows "3/5".
		indexTxt.setText(String.format(INDEX_FORMATER, index + 1,
				urls.size()));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private class ImagePageAdapter extends FragmentPagerAdapter {

		public ImagePageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when it has no fragment stored for that
			// position, so a fragment is created once per page and reused.
			String url = urls.get(position).getBigImg();
			ImageFragment imageFragment = new ImageFragment();
			imageFragment.loadImage(url);
			return  imageFragment;
		}

		@Override
		public int getCount() {
			// Returns 0 instead of failing when no list was passed.
			return urls != null ? urls.size() : 0;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Fires whenever the user settles on another page, so the caption tracks swipes.
		index = position;
		indexTxt.setText(String.format(INDEX_FORMATER, index + 1,
				urls.size()));
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
