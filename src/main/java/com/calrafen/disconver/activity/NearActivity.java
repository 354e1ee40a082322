/*
 * Hosts three swipeable pages of users, each a NearFragment bound to its own adapter, endpoint and
 * sort key: distance on page 0, incscore on page 1 and percent on page 2. The page order comes
 * from the order the init methods add fragments to mListViews, and showSortDialog, onSelected and
 * onPageSelected all rely on those indices. Each page keeps its own sex and sport-type filter. The
 * filter dialog opens with the current page's values and, on confirm, stores the new ones and
 * reloads that page from page 1. Tapping a row opens that user's profile, and a hint view's
 * visibility follows a stored flag.
 */
package com.calrafen.disconver.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.common.ui.BaseFragment;
import com.common.ui.BaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.disconver.adapter.NearAdapter;
import com.calrafen.disconver.adapter.NearHotAdapter;
import com.calrafen.disconver.adapter.NearPageAdapter;
import com.calrafen.disconver.adapter.NearTodayAdapter;
import com.calrafen.disconver.fragment.NearFragment;
import com.calrafen.main.activity.UserInfoActivity;
import com.calrafen.main.entity.NUser;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.SharedPrefeUtil;
import com.calrafen.view.DarenFilterView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class NearActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		DarenFilterView.OnDarenFilterOKClickListener {
	private ViewPager mPager;
	private List<BaseFragment> mListViews;
	private NearPageAdapter pagerAdapter;
	private View mHintView;
	/**
	 * sporttype and sex only carry the current page's filter into the filter dialog; the per-page
	 * values live in the mSex* and mSportType* fields.
	 */
	private String sporttype = "";
	private String num = "2";
	private String defaultDistance = "1000";
	private String sex = "";
	public GridView gridView;
	private NearAdapter mNearAdapter;
	private NearHotAdapter mHotAdapter;
	private NearTodayAdapter mTodayAdapter;
	private NearFragment mHotFragment;
	private NearFragment mTodayFragment;
	private NearFragment nearFragment;
	private double lnt;
	private double lat;
	/**
	 * Per-page filters, where empty means no filter; onSelected writes them and getNearData,
	 * getHotData and getTodayData read them.
	 */
	private String mSexNear = "";
	private String mSexHot = "";
	private String mSportTypeNear = "";
	private String mSportTypeHot = "";
	private final int GPS_OK = 819;

	CommonUtil commonUtil = null;

	private String mSexToday = "";
	private String mSportTypeToday = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The pages are made anew below with their adapters and addresses, which the system
		// cannot give back to fragments it restores, so none are restored.
		super.onCreate(null);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.near_fragment);
		// Order matters: initPager must create mListViews before the init*List calls fill it.
		// initNearList, initTodayList and initHotList then add pages 0, 1 and 2 in that order,
		// which every index check in this class assumes.
		init();
		initPager();
		initNearList();
		initTodayList();
		initHotList();
		// The adapter was set while its list was still empty, so it is told here that the three
		// pages now exist.
		pagerAdapter.notifyDataSetChanged();
	}

	@Override
	public String getActivityName() {
		return "发现-附近的人";
	};

	private void init() {
		commonUtil = new CommonUtil();
		findViewById(R.id.near_btn_lay).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.near_menu).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showSortDialog();
					}
				});
		mHintView = (View) findViewById(R.id.iv_hint);
	}

	private void initPager() {
		mPager = (ViewPager) findViewById(R.id.near_pager);
		mListViews = new ArrayList<BaseFragment>();
		pagerAdapter = new NearPageAdapter(getSupportFragmentManager(),
				mListViews);
		mPager.setAdapter(pagerAdapter);
		mPager.setOnPageChangeListener(this);
		// A limit of 2 keeps all three pages alive, so no page is torn down when swiping to the
		// far one.
		mPager.setOffscreenPageLimit(2);
		findViewById(R.id.near_title_text).setOnClickListener(this);
		findViewById(R.id.near_hot_title_text).setOnClickListener(this);
		findViewById(R.id.near_today_title_text).setOnClickListener(this);
	}

	private void initNearList() {
		mNearAdapter = new NearAdapter(this);
		// Each NearFragment gets the activity, its initial filters, its endpoint base and the same
		// sort key that the matching get*Data method later passes to getData.
		nearFragment = new NearFragment(mNearAdapter, NearActivity.this,
				mSportTypeNear, mSexNear, "http://www.sportsapp.example/SearchUAPI?", "distance");
		nearFragment
				.setmOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions are two ahead of adapter indices, so position 2 maps to item
						// 0. Taps at positions 0 and 1, or at getCount() + 2, fall outside the
						// items and are ignored.
						if (mNearAdapter.getCount() == (position - 2)) {
							return;
						}
						if (position - 2 < 0) {
							return;
						}
						MobclickAgent.onEvent(BaseApplication.getAppContext(),
								"near_click_item");
						// The same adapter item supplies both the id and the nickname passed to
						// UserInfoActivity.
						long userId = ((NUser) mNearAdapter
								.getItem(position - 2)).getId();
						Intent intent = new Intent(NearActivity.this,
								UserInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putLong("userId", userId);
						bundle.putString(
								"userName",
								mNearAdapter.getItem(position - 2)
										.getNick());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
		mListViews.add(nearFragment);
	}

	private void initHotList() {
		mHotAdapter = new NearHotAdapter(this);
		mHotFragment = new NearFragment(mHotAdapter, NearActivity.this,
				mSportTypeHot, mSexHot, "http://www.sportsapp.example/SearchUGuruAPI?", "percent");
		mHotFragment
				.setmOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Same two-row position offset and bounds checks as the near list.
						if (mHotAdapter.getCount() == (position - 2)) {
							return;
						}
						if (position - 2 < 0) {
							return;
						}
						MobclickAgent.onEvent(
								BaseApplication.getAppContext(),
								"near_click_hot_item");
						long userId = ((NUser) mHotAdapter
								.getItem(position - 2)).getId();
						Intent intent = new Intent(NearActivity.this,
								UserInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putLong("userId", userId);
						bundle.putString("userName",
								mHotAdapter.getItem(position - 2)
										.getNick());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

		mListViews.add(mHotFragment);
	}

	private void initTodayList() {
		mTodayAdapter = new NearTodayAdapter(this);
		mTodayFragment = new NearFragment(mTodayAdapter, NearActivity.this,
				mSportTypeToday, mSexToday, "http://www.sportsapp.example/SearchRenQiAPI?", "incscore");
		mTodayFragment
				.setmOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Same two-row position offset and bounds checks as the near list.
						if (mTodayAdapter.getCount() == (position - 2)) {
							return;
						}
						if (position - 2 < 0) {
							return;
						}
						MobclickAgent.onEvent(
								BaseApplication.getAppContext(),
								"near_click_today_item");
						long userId = ((NUser) mTodayAdapter
								.getItem(position - 2)).getId();
						Intent intent = new Intent(NearActivity.this,
								UserInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putLong("userId", userId);
						bundle.putString("userName",
								mTodayAdapter.getItem(position - 2)
										.getNick());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

		mListViews.add(mTodayFragment);
	}

	private void showSortDialog() {
		// Copies the current page's filters into sex and sporttype so the dialog opens showing
		// what that page uses. Page 1 is the today list and page 2 the hot list, matching the
		// order the pages were added.
		if (mPager.getCurrentItem() == 0) {
			MobclickAgent.onEvent(BaseApplication.getAppContext(),
					"near_click_near_sort");
			sex = mSexNear;
			sporttype = mSportTypeNear;
		} else if (mPager.getCurrentItem() == 1) {
			MobclickAgent.onEvent(BaseApplication.getAppContext(),
					"near_click_today_sort");
			sex = mSexToday;
			sporttype = mSportTypeToday;
		} else if (mPager.getCurrentItem() == 2) {
			MobclickAgent.onEvent(BaseApplication.getAppContext(),
					"near_click_hot_sort");
			sex = mSexHot;
			sporttype = mSportTypeHot;
		}
		// The dialog is anchored to the back-button layout and reports the user's choice back
		// through onSelected.
		DarenFilterView darenFilterView = new DarenFilterView(this,
				findViewById(R.id.near_btn_lay));
		darenFilterView.setFilterOKClickListener(this);
		darenFilterView.setDefaultValue(sex, sporttype);
		darenFilterView.show();
	}

	/**
	 * Reloads the near page with its stored filters; onSelected calls it with 1 after a filter
	 * change.
	 */
	public void getNearData(int pageno) {
		nearFragment.getData(pageno, mSportTypeNear, mSexNear, "distance");
	}

	public void getHotData(int pageno) {
		mHotFragment.getData(pageno, mSportTypeHot, mSexHot, "percent");
	}

	public void getTodayData(int pageno) {
		mTodayFragment.getData(pageno, mSportTypeToday, mSexToday, "incscore");
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Highlights the selected tab title in titlebg and greys the other two. The three cases
		// differ only in which title is highlighted, which event is logged and, for page 1, the
		// hint handling.
		switch (position) {
		case 0:
			MobclickAgent.onEvent(BaseApplication.getAppContext(),
					"near_click_near");
			((TextView) findViewById(R.id.near_title_text))
					.setTextColor(getResources().getColor(R.color.titlebg));
			((TextView) findViewById(R.id.near_today_title_text))
					.setTextColor(getResources().getColor(R.color.gray));
			((TextView) findViewById(R.id.near_hot_title_text))
					.setTextColor(getResources().getColor(R.color.gray));
			break;
		case 1:
			SharedPrefeUtil sharedPrefeUtil = new SharedPrefeUtil(this);
			// Visiting the middle page updates the stored hint flag and hides the hint for now;
			// onResume sets the hint's visibility from isFirstInNear each time the screen resumes.
			sharedPrefeUtil.setKeyFirstInNear();
			mHintView.setVisibility(View.GONE);
			MobclickAgent.onEvent(BaseApplication.getAppContext(),
					"near_click_today");
			((TextView) findViewById(R.id.near_title_text))
					.setTextColor(getResources().getColor(R.color.gray));
			((TextView) findViewById(R.id.near_today_title_text))
					.setTextColor(getResources().getColor(R.color.titlebg));
			((TextView) findViewById(R.id.near_hot_title_text))
					.setTextColor(getResources().getColor(R.color.gray));
			break;
		case 2:
			MobclickAgent.onEvent(BaseApplication.getAppContext(),
					"near_click_hot");
			((TextView) findViewById(R.id.near_title_text))
					.setTextColor(getResources().getColor(R.color.gray));
			((TextView) findViewById(R.id.near_today_title_text))
					.setTextColor(getResources().getColor(R.color.gray));
			((TextView) findViewById(R.id.near_hot_title_text))
					.setTextColor(getResources().getColor(R.color.titlebg));
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onSelected(int sex, int sportType) {
		// The dialog reports -1 for no choice, which becomes an empty string. For example, sex -1
		// and sportType 3 are stored as "" and "3".
		String sexStr = "";
		if (sex == -1)
			sexStr = "";
		else
			sexStr = String.valueOf(sex);
		String sportTypeStr = "";
		if (sportType == -1)
			sportTypeStr = "";
		else
			sportTypeStr = String.valueOf(sportType);
		// The new filter goes to whichever page is showing, and only that page reloads, starting
		// from page 1.
		if (mPager.getCurrentItem() == 0) {
			mSexNear = String.valueOf(sexStr);
			mSportTypeNear = sportTypeStr;
			getNearData(1);
		} else if (mPager.getCurrentItem() == 1) {
			mSexToday = String.valueOf(sexStr);
			mSportTypeToday = sportTypeStr;
			getTodayData(1);
		} else if (mPager.getCurrentItem() == 2) {
			mSexHot = String.valueOf(sexStr);
			mSportTypeHot = sportTypeStr;
			getHotData(1);
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping a tab title only moves the pager; the title colours then change in
		// onPageSelected.
		switch (v.getId()) {
		case R.id.near_title_text:
			MobclickAgent.onEvent(BaseApplication.getAppContext(),
					"near_click_near");
			mPager.setCurrentItem(0);
			break;
		case R.id.near_today_title_text:
			MobclickAgent.onEvent(BaseApplication.getAppContext(),
					"near_click_today");
			mPager.setCurrentItem(1);
			break;
		case R.id.near_hot_title_text:
			MobclickAgent.onEvent(BaseApplication.getAppContext(),
					"near_click_hot");
			mPager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so the hint's visibility follows the stored flag rather than
		// staying as the last page change left it.
		SharedPrefeUtil sharedPrefeUtil = new SharedPrefeUtil(this);
		boolean isFirstInWishList = sharedPrefeUtil.isFirstInNear();
		if (isFirstInWishList) {
			mHintView.setVisibility(View.VISIBLE);
		} else {
			mHintView.setVisibility(View.GONE);
		}
	}
}
