/*
 * Shows a swipeable pager of Image items passed in the Intent, building one GifFragment per page
 * from each item's big image URL. It opens at the passed position and keeps an "n/total" label in
 * step as pages are selected. The label is hidden when there is one item or fewer. Analytics
 * sessions are opened in onResume and closed in onPause.
 */
package com.calrafen.main.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.calrafen.R;
import com.calrafen.main.entity.Image;
import com.calrafen.main.fragment.GifFragment;
import com.calrafen.view.ViewPagerFixed;

import java.util.ArrayList;

public class GifViewerActivity extends FragmentActivity implements
		OnPageChangeListener {

	public static final String INTENT_URLS = "intent_urls";
	public static final String INTENT_POSITION = "intent_position";

	private TextView indexTxt;
	private static final String INDEX_FORMATER = "%d/%d";
	private ViewPagerFixed viewPager;
	private ArrayList<Image> urls;
	private int index;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_viewer);
		// The cast is unchecked, hence the SuppressWarnings; the extra has to hold an ArrayList of
		// Image.
		urls = (ArrayList<Image>) getIntent().getSerializableExtra(INTENT_URLS);
		indexTxt = (TextView) findViewById(R.id.image_viewer_txt);
		index = getIntent().getIntExtra(INTENT_POSITION, 0);

		viewPager = (ViewPagerFixed) findViewById(R.id.image_pager);
		viewPager.setOnPageChangeListener(this);
		ImagePageAdapter adapter = new ImagePageAdapter(
				getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(index);
		// Example: index 2 of 5 items shows "3/5", while a single item hides the label instead.
		if (urls.size() > 1) {
			indexTxt
					.setText(String.format(INDEX_FORMATER, (index + 1), urls
							.size()));
		} else {
			indexTxt.setVisibility(View.GONE);
		}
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

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Positions are zero-based, so the label adds one: position 0 reads "1/total".
		index = position;
		indexTxt
				.setText(String.format(INDEX_FORMATER, (index + 1), urls.size()));
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	private class ImagePageAdapter extends FragmentPagerAdapter {

		public ImagePageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int positon) {
			// FragmentPagerAdapter keeps created fragments in the manager, so getItem runs only
			// for a page that has no fragment yet.
			String url = urls.get(positon).getBigImg();
			GifFragment imageFragment = new GifFragment();
			imageFragment.loadImage(url);
			return imageFragment;
		}

		@Override
		public int getCount() {
			// A null list gives an empty pager instead of a NullPointerException.
			return urls != null ? urls.size() : 0;
		}

	}

}
