/*
 * Shows three swipeable group lists: the user's own groups, nearby groups sorted by distance, and
 * groups sorted by update time, each a pull-to-refresh list on one ViewPager page. onCreateView
 * builds the pages once and caches the root view. onResume starts a location request whose fix
 * goes to a Handler, which reloads all three lists with the new coordinates. Tab buttons and page
 * swipes keep the underline indicators and the filter title in step with the current page. A
 * filter dialog sets the sport type for the near or hot page, and its save button refetches that
 * page from page one.
 */
package com.calrafen.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.common.ui.BaseFragment;
import com.common.utils.ToastUtil;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.activity.ChatActivity;
import com.calrafen.activity.CreateGroupActivity;
import com.calrafen.activity.GroupNameActivity;
import com.calrafen.adapter.GroupAdapter;
import com.calrafen.entity.GroupListResponse;
import com.calrafen.entity.GroupTeam;
import com.calrafen.entity.MyGroupListResponse;
import com.calrafen.tools.HttpUtil;
import com.calrafen.view.CommonDialog;
import com.calrafen.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 群组
 */
public class GroupFragment2 extends BaseFragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private final int SUCCESS = 0x111;

	/**
	 * Message code posted by the location listener when a fix arrives; handleMessage matches on it
	 * to start the reloads.
	 */
	private final int GPS_OK = 0x333;

	/**
	 * Page numbers for the my, near and hot lists. Each is reset to 1 before a fresh load and
	 * incremented by load-more, and a response clears its list only when the number is 1.
	 */
	private int mPageno = 1;

	private int dPageno = 1;

	private int hPageno = 1;

	/**
	 * Working copy of the current page's sport type, copied in when the filter dialog opens so the
	 * grid can highlight it; on page 0 it keeps whatever the last dialog left.
	 */
	private String sporttype = "";

	/**
	 * Sent as the num query parameter of the near and hot searches.
	 */
	private String num = "2";

	/**
	 * Sent as the d query parameter of the near and hot searches.
	 */
	private String radius = "1000";
	/**
	 * 联网判断
	 */
	private boolean isLoading;

	private TextView back;

	private Button myButton;

	private Button nearButton;

	private Button hotButton;

	private View myLine;

	private View nearLine;

	private View hotLine;
	private View view;

	/** 定位工具 */
	private LocationClient locationClient;

	/**
	 * Longitude and latitude of the last fix. They stay 0.0 until one arrives, and the near and
	 * hot queries send whatever they hold.
	 */
	private double lnt;

	private double lat;

	private ImageView myNoDataImg;

	private TextView myNoDataTxt;

	private View myNoDataView;

	private ImageView nearNoDataImg;

	private TextView nearNoDataTxt;

	private View nearNoDataView;

	private ImageView hotNoDataImg;

	private TextView hotNoDataTxt;

	private View hotNoDataView;

	/**
	 * ViewPager
	 */
	private ViewPager pager;

	private TextView menu;

	private LinearLayout menuLay;

	/**
	 * ViewPager 适配器*
	 */
	private GroupPagerAdapter pagerAdapter;

	/**
	 * Pages of the ViewPager in the order my, near, hot; the pager adapter holds this same list,
	 * so views appended here become pages after notifyDataSetChanged.
	 */
	private List<View> mListViews;

	private XListView myListView;

	private XListView nearListView;

	private XListView hotListView;

	/**
	 * Sport type keys from a string array resource; a grid position indexes this array, and the
	 * chosen key becomes nearType or hotType.
	 */
	private String names[] = null;

	private GroupAdapter myAdapter;

	private GroupAdapter nearAdapter;

	private GroupAdapter hotAdapter;

	/**
	 * Backing lists handed to the adapters; responses clear and append into these same instances
	 * so the adapters see the change.
	 */
	private ArrayList<GroupTeam> myList;

	private ArrayList<GroupTeam> nearList;

	private ArrayList<GroupTeam> hotList;

	/** 球类类型不限 */
	private String nearType = "";

	/** 球类类型不限 */
	private String hotType = "";

	@Override
	public String getFragmentName() {
		return "主页-群组";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept across view recreation; a view may have only one parent, so it is
		// detached from its old container before being returned again.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.fragment_group, null);
			// initPager must run first because it creates mListViews, which each list init appends
			// to; the call order my, near, hot fixes the page indices 0, 1, 2 used by every switch
			// in this class.
			initPager(view);
			initTitle(view);
			initMyList(inflater);
			initNearList(inflater);
			initHotList(inflater);
			pagerAdapter.notifyDataSetChanged();
			myListView.autoRefresh();
			nearListView.autoRefresh();
			hotListView.autoRefresh();
		}
		return view;
	}

	/**
	 * 初始化viewpager
	 */
	private void initPager(View view) {
		pager = (ViewPager) view.findViewById(R.id.group_pager);
		mListViews = new ArrayList<View>();
		pagerAdapter = new GroupPagerAdapter(mListViews);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
	}

	/**
	 * 设置标题
	 * */
	private void initTitle(View view) {
		names = getResources().getStringArray(R.array.sports_nonull);
		nearButton = (Button) view.findViewById(R.id.group_near);
		hotButton = (Button) view.findViewById(R.id.group_hot);
		back = (TextView) view.findViewById(R.id.group_btn);
		myButton = (Button) view.findViewById(R.id.group_my);
		menu = (TextView) view.findViewById(R.id.group_menu);
		menuLay = (LinearLayout) view.findViewById(R.id.group_menu_lay);
		myLine = view.findViewById(R.id.group_my_line);
		nearLine = view.findViewById(R.id.group_near_line);
		hotLine = view.findViewById(R.id.group_hot_line);
		view.findViewById(R.id.grup_fragment_back_lay).setOnClickListener(this);
		view.findViewById(R.id.group_menu_lay).setOnClickListener(this);
		nearButton.setOnClickListener(this);
		hotButton.setOnClickListener(this);
		myButton.setOnClickListener(this);
		menuLay.setOnClickListener(this);
		// The filter title stays hidden until the near or hot tab is chosen.
		back.setVisibility(View.GONE);
	}

	/**
	 * 初始化我的页面
	 * */
	private void initMyList(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.ui_common_listview, null);
		myNoDataView = view.findViewById(R.id.no_data_view);
		myNoDataTxt = (TextView) view.findViewById(R.id.no_data_text);
		myNoDataImg = (ImageView) view.findViewById(R.id.no_data_ima);
		myNoDataImg.setImageResource(R.drawable.ball3);
		myNoDataTxt.setText("还未加入任何群组.");
		myListView = (XListView) view.findViewById(R.id.common_listview);
		myListView.setPullRefreshEnable(true);
		myListView.setPullLoadEnable(false);
		myListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Skipped while isLoading is set; refresh restarts from page 1 and load-more asks
				// for the next page.
				if (!isLoading) {
					mPageno = 1;
					getMyData();
				}
			}

			@Override
			public void onLoadMore() {
				if (!isLoading) {
					mPageno++;
					getMyData();
				}
			}
		});
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Row positions are shifted by one: position 0 is skipped and position p maps to
				// index p-1. With 3 groups, positions 1 to 3 open items 0 to 2, while position 4
				// gives size == p-1 and is ignored.
				if (myList.size() != 0) {
					if (position != 0 && myList.size() != position - 1) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(),
								"group_click_my_detail");
						long aId = myList.get(position - 1).getId();
						Intent intent = new Intent(getActivity(),
								GroupNameActivity.class);
						Bundle bundle = new Bundle();
						// The detail screen receives the group id under the key aId.
						bundle.putLong("aId", aId);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		});
		myList = new ArrayList<GroupTeam>();
		myAdapter = new GroupAdapter(getActivity(), myList);
		myAdapter.setSort("my");
		myListView.setAdapter(myAdapter);
		// The no-data view starts hidden; a response shows it only when a successful load leaves
		// the list empty.
		myNoDataView.setVisibility(View.GONE);
		// Appended first, so the my list is page 0.
		mListViews.add(view);
	}

	/**
	 * 初始化热门页面
	 * */
	private void initHotList(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.ui_common_listview, null);
		hotNoDataView = view.findViewById(R.id.no_data_view);
		hotNoDataTxt = (TextView) view.findViewById(R.id.no_data_text);
		hotNoDataImg = (ImageView) view.findViewById(R.id.no_data_ima);
		hotNoDataImg.setImageResource(R.drawable.ball3);
		hotNoDataTxt.setText("暂时没有数据.");
		hotListView = (XListView) view.findViewById(R.id.common_listview);
		hotListView.setPullRefreshEnable(true);
		hotListView.setPullLoadEnable(false);
		hotListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				if (!isLoading) {
					hPageno = 1;
					getHotData();
				}
			}

			@Override
			public void onLoadMore() {
				if (!isLoading) {
					hPageno++;
					getHotData();
				}
			}
		});
		hotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (hotList.size() != 0) {
					if (position != 0 && hotList.size() != position - 1) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(),
								"group_click_hot_detail");
						long aId = hotList.get(position - 1).getId();
						Intent intent = new Intent(getActivity(),
								GroupNameActivity.class);
						Bundle bundle = new Bundle();
						bundle.putLong("aId", aId);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		});
		hotList = new ArrayList<GroupTeam>();
		hotAdapter = new GroupAdapter(getActivity(), hotList);
		hotAdapter.setSort("uptime");
		LinearLayout layout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		hotListView.addFooterView(layout);
		hotListView.setAdapter(hotAdapter);
		hotNoDataView.setVisibility(View.GONE);
		// Appended after near, so hot is page 2.
		mListViews.add(view);
	}

	/**
	 * 初始化附近页面
	 * */
	private void initNearList(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.ui_common_listview, null);
		nearNoDataView = view.findViewById(R.id.no_data_view);
		nearNoDataTxt = (TextView) view.findViewById(R.id.no_data_text);
		nearNoDataImg = (ImageView) view.findViewById(R.id.no_data_ima);
		nearNoDataImg.setImageResource(R.drawable.ball3);
		nearNoDataTxt.setText("暂时没有数据.");
		nearListView = (XListView) view.findViewById(R.id.common_listview);
		nearListView.setPullRefreshEnable(true);
		nearListView.setPullLoadEnable(false);
		nearListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				if (!isLoading) {
					dPageno = 1;
					getNearData();
				}
			}

			@Override
			public void onLoadMore() {
				if (!isLoading) {
					dPageno++;
					getNearData();
				}
			}
		});
		nearListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (nearList.size() != 0) {
					if (position != 0 && nearList.size() != position - 1) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(),
								"group_click_near_detail");
						long aId = nearList.get(position - 1).getId();
						Intent intent = new Intent(getActivity(),
								GroupNameActivity.class);
						Bundle bundle = new Bundle();
						bundle.putLong("aId", aId);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		});

		nearList = new ArrayList<GroupTeam>();
		nearAdapter = new GroupAdapter(getActivity(), nearList);
		nearAdapter.setSort("distance");
		LinearLayout layout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		nearListView.addFooterView(layout);
		nearListView.setAdapter(nearAdapter);
		nearNoDataView.setVisibility(View.GONE);
		// Appended second, so near is page 1.
		mListViews.add(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.grup_fragment_back_lay:
			// Copies the current page's type into sporttype so the grid highlights it; page 0 has
			// no case and leaves sporttype unchanged.
			int index = pager.getCurrentItem();
			switch (index) {
			case 1:
				MobclickAgent.onEvent(BaseApplication.getAppContext(),
						"group_click_near_sort");
				sporttype = nearType;
				break;
			case 2:
				MobclickAgent.onEvent(BaseApplication.getAppContext(),
						"group_click_hot_sort");
				sporttype = hotType;
				break;
			}
			MobclickAgent.onEvent(BaseApplication.getAppContext(),
					"group_click_sort");
			LayoutInflater inflaterServer = LayoutInflater
					.from(getActivity());
			View view = inflaterServer.inflate(
					R.layout.shaixuan_group_dialog, null);
			GridView gridView = (GridView) view
					.findViewById(R.id.shaixuan_find_gridView);
			// The grid adapter is rebuilt each time the dialog opens, with one cell per entry in
			// names.
			BaseAdapter baseAdapter = new BaseAdapter() {

				@Override
				public View getView(final int position, View convertView,
						final ViewGroup parent) {
					if (convertView == null) {
						convertView = getActivity().getLayoutInflater()
								.inflate(R.layout.shaixuan_find_grid_item,
										null);
					}

					final Button button = (Button) convertView
							.findViewById(R.id.shaixuan_find_item_btn);

					// The cell text is the display label looked up for the key, while the
					// highlight compares the raw key with sporttype.
					final String likeString = HttpUtil.getInstance()
							.getProperties(getActivity(), names[position]);

					button.setText(likeString);

					if (sporttype.equals(names[position])) {
						button.setBackgroundResource(R.drawable.huodongliebiao_06);
						button.setTextColor(getResources().getColor(
								R.color.white));

					} else {
						button.setBackgroundColor(Color.WHITE);
						button.setTextColor(getResources().getColor(
								R.color.gray));
					}

					
					// A tap takes effect at once: it un-highlights the previously chosen cell,
					// highlights this one and writes the key into nearType or hotType, so the
					// choice is kept even if the dialog is then cancelled.
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String oldSport = "";
							final int index = pager.getCurrentItem();

							int oldPosition = 0;
							switch (index) {
							case 1:
								oldSport = nearType;
								break;
							case 2:
								oldSport = hotType;
								break;
							}
							// Finds the grid index of the old type; if nothing matches,
							// oldPosition stays 0.
							for (int i = 0; i < names.length; i++) {
								if (oldSport.equals(names[i])) {
									oldPosition = i;
								}
							}
							// When the label is 不限 the title shows 筛选; otherwise it shows the
							// chosen label.
							if ("不限".equals(likeString)) {
								back.setText("筛选");
							} else {
								back.setText(likeString);
							}

							// getChildAt takes an index among visible children, so the adapter
							// position is offset by the first visible one. For example, old
							// position 7 with first visible 4 gives child 3; if the old cell is
							// scrolled out of view the result is null and nothing is cleared.
							View oldChild = parent.getChildAt(oldPosition
									- ((AdapterView<?>) parent).getFirstVisiblePosition());
							if (oldChild != null) {
								oldChild.findViewById(R.id.shaixuan_find_item_btn)
										.setBackgroundColor(Color.WHITE);
								((Button) oldChild
										.findViewById(R.id.shaixuan_find_item_btn))
										.setTextColor(getResources().getColor(
												R.color.gray));
							}

							button.setBackgroundResource(R.drawable.huodongliebiao_06);
							button.setTextColor(getResources().getColor(
									R.color.white));
							switch (index) {
							case 1:
								nearType = names[position];
								break;

							case 2:
								hotType = names[position];
								break;
							}
						}
					});

					// Reports the current type to analytics each time a cell is bound, under an
					// event named for the page.
					switch (pager.getCurrentItem()) {
					case 1:
						Map<String, String> nMap = new HashMap<String, String>();
						nMap.put("type", sporttype);
						MobclickAgent.onEvent(BaseApplication.getAppContext(),
								"group_near_filter_type", nMap);
						break;

					case 2:
						Map<String, String> hMap = new HashMap<String, String>();
						hMap.put("type", sporttype);
						MobclickAgent.onEvent(BaseApplication.getAppContext(),
								"group_hot_filter_type", hMap);
						break;
					}

					return convertView;
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public Object getItem(int position) {
					return names[position];
				}

				@Override
				public int getCount() {
					return names.length;
				}
			};

			gridView.setAdapter(baseAdapter);

			CommonDialog dialog = new CommonDialog.Builder(getActivity())
					.setContentView(view)
					.setNegativeButton("取消", null)
					.setPositiveButton("保存",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Save refetches only the near or hot page, from page 1, with
									// the type already set by the cell tap; page 0 does nothing.
									int index = pager.getCurrentItem();
									switch (index) {
									case 0:
										break;
									case 1:
										dPageno = 1;
										showProgress("加载中...");
										getNearData();
										break;
									case 2:
										hPageno = 1;
										showProgress("加载中...");
										getHotData();
										break;

									}
								}
							}).create();
			dialog.show();
			break;
		case R.id.group_near:
			MobclickAgent.onEvent(BaseApplication.getAppContext(),
					"group_click_near");
			back.setVisibility(View.VISIBLE);
			clearBtnBg();
			back.setText(HttpUtil.getInstance().getProperties(getActivity(),
					nearType));
			nearLine.setVisibility(View.VISIBLE);
			// Resetting the page number and reloading starts the near list over and clears the
			// list.
			dPageno = 1;
			getNearData();
			// If the page actually changes, onPageSelected also runs and repeats the indicator and
			// title updates.
			pager.setCurrentItem(1);
			break;
		case R.id.group_hot:
			MobclickAgent.onEvent(BaseApplication.getAppContext(),
					"group_click_hot");
			back.setVisibility(View.VISIBLE);
			back.setText(HttpUtil.getInstance().getProperties(getActivity(),
					hotType));
			clearBtnBg();
			hotLine.setVisibility(View.VISIBLE);
			// Resetting the page number and reloading starts the hot list over and clears the
			// list.
			hPageno = 1;
			getHotData();
			pager.setCurrentItem(2);
			break;
		case R.id.group_menu_lay:
			MobclickAgent.onEvent(BaseApplication.getAppContext(),
					"create_group");
			Intent intentCreateGroup = new Intent(getActivity(),
					CreateGroupActivity.class);
			startActivity(intentCreateGroup);
			break;
		case R.id.group_my:
			MobclickAgent.onEvent(BaseApplication.getAppContext(),
					"group_click_my");
			back.setVisibility(View.GONE);
			clearBtnBg();
			myLine.setVisibility(View.VISIBLE);
			// Only the page number is reset here; the my list is reloaded by onPageSelected when
			// the pager moves to page 0.
			mPageno = 1;
			pager.setCurrentItem(0);
			break;
		case R.id.xiaomishu:
			MobclickAgent.onEvent(BaseApplication.getAppContext(),
					"group_click_xiaomishu");
			// Opens a chat screen with fixed recipient extras.
			Intent intent = new Intent(getActivity(),ChatActivity.class);
			intent.putExtra("chatType", 1);
			intent.putExtra("userId","zcz2");
			intent.putExtra("toNick", "约运动小秘书");
			intent.putExtra("toUid", "2");
			intent.putExtra("toProfile", "http://www.sportsapp.example/swebs/action/upload/slogo_1418196586069.png");
			startActivity(intent);
			break;
		}
	}

	private void getLocation() {
		// isLoading is set here, which blocks pull-to-refresh on all three lists until a near or
		// hot request finishes, or no fix comes.
		isLoading = true;
		// A new client is made on every call, so each resume registers a fresh listener.
		locationClient = new LocationClient(getActivity());
		final LocationClientOption option = new LocationClientOption();
		// Network-based, battery-saving positioning with GPS off; coordinates come back in the
		// bd09ll type set here.
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		option.setOpenGps(false);
		option.setCoorType("bd09ll");
		option.setProdName("SportsApp");
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {

				// A fix stores the coordinates and posts GPS_OK so the reloads run on the
				// handler's thread. A null result only clears isLoading and stops the client,
				// leaving the lists as they are.
				if (location != null) {
					lnt = location.getLongitude();
					lat = location.getLatitude();
					handler.sendEmptyMessage(GPS_OK);
					locationClient.stop();
				} else {
					isLoading = false;
					locationClient.stop();
				}
			}
		});

		if (locationClient != null) {
			if (locationClient.isStarted()) {
				locationClient.stop();
			} else {
				locationClient.start();
				locationClient.requestLocation();
			}
		}
	}

	/**
	 * Hides all three underlines; callers then show the one for the selected page.
	 */
	private void clearBtnBg() {
		myLine.setVisibility(View.INVISIBLE);
		nearLine.setVisibility(View.INVISIBLE);
		hotLine.setVisibility(View.INVISIBLE);
	}

	/**
	 * 获取热门数据
	 * */
	private void getHotData() {
		// 筛选条件
		String d = "d=" + radius;
		// The query is built by concatenation; before any fix and with no type chosen it reads
		// d=1000&sort=uptime&lnt=0.0&lat=0.0&num=2&sporttype=&pageno=1&v=2.
		String st = "&sort=uptime";
		String lnt1 = "&lnt=" + lnt;
		String lat1 = "&lat=" + lat;
		String n = "&num=" + num;
		String s = "&sporttype=" + hotType;
		String p = "&pageno=" + hPageno;
		RequestClient<GroupListResponse> loginReq = new RequestClient<GroupListResponse>();
		loginReq.setUseProgress(false);
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<GroupListResponse>() {

			@Override
			public void onLoadComplete(GroupListResponse baseResponse) {
				// Clears isLoading and stops the list animations before reading the result, so a
				// failed response still ends the refresh.
				isLoading = false;
				onLoadEnd(hotListView);
				if (baseResponse.isSuccess()) {
					ArrayList<GroupTeam> result = baseResponse.getResult();
					// Page 1 replaces the list; later pages append to it.
					if (hPageno == 1) {
						hotList.clear();
					}
					if (result != null && result.size() > 0) {
						if (hotNoDataView.getVisibility() == View.VISIBLE) {
							hotNoDataView.setVisibility(View.GONE);
						}
						if (hotListView.getVisibility() == View.GONE) {
							hotListView.setVisibility(View.VISIBLE);
						}
						hotList.addAll(result);
						hotAdapter.notifyDataSetChanged();
						// A page shorter than 10 items is treated as the last and turns load-more
						// off; 10 or more turns it on.
						if (result.size() < 10) {
							hotListView.setPullLoadEnable(false);
						} else {
							hotListView.setPullLoadEnable(true);
						}
					} else {
						// An empty page shows the no-data view only if nothing is listed yet, so
						// an empty later page keeps the earlier rows.
						if (hotList.size() <= 0) {
							if (hotNoDataView.getVisibility() == View.GONE) {
								hotNoDataView.setVisibility(View.VISIBLE);
							}
							if (hotListView.getVisibility() == View.VISIBLE) {
								hotListView.setVisibility(View.GONE);
							}
						}
						hotListView.setPullLoadEnable(false);
					}
				} else {
					// A failed response shows the server's info text and leaves the list
					// unchanged.
					ToastUtil.showLongMessage(getActivity(),
							baseResponse.getInfo());
				}
			}

			@Override
			public void onNetworkError() {
				// A network error only ends the loading state and the animations; the list keeps
				// its rows.
				isLoading = false;
				onLoadEnd(hotListView);
			}
		});
		loginReq.executeGet(getActivity(), "加载中...",
				"http://www.sportsapp.example/SearchTeamAPI?" + d + st + lnt1 + lat1 + n + s + p
						+ "&v=2", GroupListResponse.class);
	}

	/**
	 * 获取附近数据
	 * */
	private void getNearData() {
		// 筛选条件
		String d = "d=" + radius;
		// Same query shape as the hot search, but sorted by distance and paged by dPageno with
		// nearType as the filter.
		String st = "&sort=distance";
		String lnt1 = "&lnt=" + lnt;
		String lat1 = "&lat=" + lat;
		String n = "&num=" + num;
		String s = "&sporttype=" + nearType;
		String p = "&pageno=" + dPageno;
		RequestClient<GroupListResponse> loginReq = new RequestClient<GroupListResponse>();
		loginReq.setUseProgress(false);
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<GroupListResponse>() {

			@Override
			public void onLoadComplete(GroupListResponse baseResponse) {
				isLoading = false;
				onLoadEnd(nearListView);
				if (baseResponse.isSuccess()) {
					ArrayList<GroupTeam> result = baseResponse.getResult();
					if (dPageno == 1) {
						nearList.clear();
					}
					if (result != null && result.size() > 0) {
						if (nearNoDataView.getVisibility() == View.VISIBLE) {
							nearNoDataView.setVisibility(View.GONE);
						}
						if (nearListView.getVisibility() == View.GONE) {
							nearListView.setVisibility(View.VISIBLE);
						}
						nearList.addAll(result);
						// Same 10-item last-page rule as the hot list.
						if (result.size() < 10) {
							nearListView.setPullLoadEnable(false);
						} else {
							nearListView.setPullLoadEnable(true);
						}
						nearAdapter.notifyDataSetChanged();
					} else {
						if (nearList.size() <= 0) {
							if (nearNoDataView.getVisibility() == View.GONE) {
								nearNoDataView.setVisibility(View.VISIBLE);
							}
							if (nearListView.getVisibility() == View.VISIBLE) {
								nearListView.setVisibility(View.GONE);
							}
						}
						nearListView.setPullLoadEnable(false);

					}
				} else {
					ToastUtil.showLongMessage(getActivity(),
							baseResponse.getInfo());
				}
			}

			@Override
			public void onNetworkError() {
				isLoading = false;
				onLoadEnd(nearListView);
			}
		});
		loginReq.executeGet(getActivity(), "加载中...",
				"http://www.sportsapp.example/SearchTeamAPI?" + d + st + lnt1 + lat1 + n + s + p
						+ "&v=2", GroupListResponse.class);
	}

	/**
	 * 获取我的数据
	 * */
	private void getMyData() {
		RequestClient<MyGroupListResponse> loginReq = new RequestClient<MyGroupListResponse>();
		loginReq.setUseProgress(false);
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<MyGroupListResponse>() {

			@Override
			public void onLoadComplete(MyGroupListResponse baseResponse) {
				// This load neither sets nor clears isLoading; it only ends the list animations.
				onLoadEnd(myListView);
				if (baseResponse.isSuccess()) {
					if (mPageno == 1) {
						myList.clear();
					}
					// Created groups come first, then joined ones, merged into one list; either
					// part may be null and is then skipped.
					List<GroupTeam> mycreate = baseResponse.getResult()
							.getMycreate();
					List<GroupTeam> myjion = baseResponse.getResult()
							.getMyjion();
					ArrayList<GroupTeam> result = new ArrayList<GroupTeam>();
					if (mycreate != null) {
						result.addAll(mycreate);
					}
					if (myjion != null) {
						result.addAll(myjion);
					}
					if (result != null && result.size() > 0) {
						if (myNoDataView.getVisibility() == View.VISIBLE) {
							myNoDataView.setVisibility(View.GONE);
						}
						if (myListView.getVisibility() == View.GONE) {
							myListView.setVisibility(View.VISIBLE);
						}
						myList.addAll(result);
						myAdapter.notifyDataSetChanged();
						
						// Everything arrives in one response, so load-more stays off.
						myListView.setPullLoadEnable(false);
						
					} else {
						if (result.size() <= 0) {
							if (myNoDataView.getVisibility() == View.GONE) {
								myNoDataView.setVisibility(View.VISIBLE);
							}
							if (myListView.getVisibility() == View.VISIBLE) {
								myListView.setVisibility(View.GONE);
							}
						}
						myListView.setPullLoadEnable(false);
						pagerAdapter.notifyDataSetChanged();
					}
				} else {
					ToastUtil.showLongMessage(getActivity(),
							baseResponse.getInfo());
				}
			}

			@Override
			public void onNetworkError() {
				onLoadEnd(myListView);
			}
		});
		loginReq.executeGet(getActivity(), "加载中...", "http://www.sportsapp.example/myTeamAPI",
				MyGroupListResponse.class);
	}

	/**
	 * Common end of every load. It dismisses the progress that the filter save shows with
	 * showProgress, stops both pull animations and stamps the refresh time.
	 */
	private void onLoadEnd(XListView xListView) {
		disProgress();
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(getTime());
	}

	/**
	 * Formats the current time as month-day hour:minute under Locale.CHINA for the list's refresh
	 * label.
	 */
	private String getTime() {
		final SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"MM-dd HH:mm", Locale.CHINA);
		return sDateFormat.format(new Date());

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		clearBtnBg();
		switch (position) {
		case 0:
			back.setVisibility(View.INVISIBLE);
			myLine.setVisibility(View.VISIBLE);
			// Selecting page 0 refetches the my list every time; near and hot only update the
			// indicator and title and keep their loaded rows.
			getMyData();
			break;
		case 1:
			back.setVisibility(View.VISIBLE);
			back.setText(HttpUtil.getInstance().getProperties(getActivity(),
					nearType));
			nearLine.setVisibility(View.VISIBLE);
			break;
		case 2:
			back.setVisibility(View.VISIBLE);
			back.setText(HttpUtil.getInstance().getProperties(getActivity(),
					hotType));
			hotLine.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * ViewPager 适配器*
	 */
	private class GroupPagerAdapter extends PagerAdapter {
		/**
		 * The same list object as the fragment's mListViews, so pages appended there are visible
		 * here.
		 */
		private List<View> mListViews;

		public GroupPagerAdapter(List<View> mListViews) {
			super();
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// Removes the page's view from the container; the view itself stays in the list for
			// reuse.
			container.removeView(mListViews.get(position));// 删除页卡
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡
			// Each page's key is its own view, which isViewFromObject compares by identity.
			container.addView(mListViews.get(position), 0);// 添加页卡
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();// 返回页卡的数量
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Expands the footer to its content height; its layout params must be
	 * LinearLayout.LayoutParams or the cast fails.
	 */
	private void showFooter(View footer) {

		final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footer
				.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		footer.setLayoutParams(lp);
	}

	/**
	 * Collapses the footer to zero height while keeping it attached.
	 */
	private void hideFooter(View footer) {
		final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footer
				.getLayoutParams();
		lp.height = 0;
		footer.setLayoutParams(lp);
	}

	@Override
	public void onResume() {
		// Each resume starts a new location request, and a fix reloads all three lists.
		getLocation();
		super.onResume();
	}

	/**
	 * Bound to the looper of the thread that creates the fragment; GPS_OK reloads all three lists
	 * with the new coordinates.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case GPS_OK:
				getMyData();
				// Near and hot restart from page 1 so results for the new coordinates replace the
				// old ones; the my list keeps its current mPageno.
				dPageno = 1;
				hPageno = 1;
				getNearData();
				getHotData();
				locationClient.stop();
				break;
			default:
				break;
			}
		};
	};
}
