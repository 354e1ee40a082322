/*
 * Shows two swipeable lists of groups, nearby first and popular second, each fetched page by page
 * from the same search endpoint with a different sort order. onCreate builds both pages, and
 * getLocation then takes a position from the server's user record, the stored account or a fresh
 * device fix. A valid position posts GPS_OK to the handler, which loads page 1 of both lists. Each
 * list keeps its own page counter and sport-type filter, and the tab buttons, the sort dialog and
 * onFilter act on whichever page the pager is showing. Tapping a row opens that group's chat.
 */
package com.calrafen.disconver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.common.ui.BaseActivity;
import com.common.utils.HandlerListener;
import com.common.utils.StringUtils;
import com.common.utils.ToastUtil;
import com.common.volleyext.RequestClient;
import com.common.volleyext.RequestClient.OnLoadCompleteListener;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.disconver.adapter.GroupAdapter;
import com.calrafen.disconver.entity.GroupListResponse;
import com.calrafen.disconver.entity.GroupTeam;
import com.calrafen.disconver.entity.NearResponse;
import com.calrafen.main.activity.RecommendGroupActivity;
import com.calrafen.main.config.Config;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.User;
import com.calrafen.main.other.LocationManager;
import com.calrafen.main.other.LocationManager.LocationListener;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.message.activity.GroupChatActivity;
import com.calrafen.message.activity.SingleChatActivity;
import com.calrafen.tools.SharedPrefeUtil;
import com.calrafen.view.SportTypeFilterView;
import com.calrafen.view.SportTypeFilterView.OnSportTypeFilterOKClickListener;
import com.calrafen.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子
 *
 */
public class GroupActivity extends BaseActivity implements OnClickListener, OnPageChangeListener, HandlerListener, OnSportTypeFilterOKClickListener{
	
	private final int SUCCESS = 0x111;
	/**
	 * Handler message code posted once a valid longitude/latitude pair is held in lnt and lat;
	 * handleMessage reacts to it by reloading both lists.
	 */
	private final int GPS_OK = 0x333;
	private ViewPager pager;
	private Button nearButton,hotButton;
	private TextView back,menu;
	private LinearLayout menuLay;
	/**
	 * Pager pages in order: index 0 is the nearby list and index 1 the popular list, because
	 * initNearList runs before initHotList.
	 */
	private List<View>mListViews;
	private GroupPagerAdapter pagerAdapter;
	private XListView nearListView,hotListView;
	private ArrayList<GroupTeam> nearList,hotList;
	private GroupAdapter nearAdapter,hotAdapter;
	private String[] names;
	private boolean isLoading;
	
	/**
	 * One-based page numbers for the nearby (d) and popular (h) lists; a refresh resets one to 1,
	 * a load-more raises it by one, and a failed request lowers it again.
	 */
	private int dPageno = 1,hPageno = 1;
	/**
	 * sporttype is only the preselected value handed to the filter dialog; the filters actually
	 * sent with requests are nearType and hotType. d and num are passed through unchanged as query
	 * parameters.
	 */
	private String sporttype = "",num = "2",d = "1000";
	private String nearType = "",hotType = "";
	private ImageView nearNoDataImg,hotNoDataImg;
	private TextView nearNoDataTxt,hotNoDataTxt;
	private View nearNoDataView,hotNoDataView;
	private LocationManager mLocationManager;
	/**
	 * Longitude and latitude shared by both list requests; they are filled by getLocation or the
	 * location listener and checked with isValidPosition before any load is started.
	 */
	private double lnt,lat;
	private LocationClient locationClient;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.fragment_group);
		// finish() only schedules the close, so onCreate carries on and builds the whole screen
		// even when the recommendation screen is launched instead.
		firstEnter();
		// Creates mHandler here, so it must run before getLocation, which posts GPS_OK through it.
		initPager();
		initTitle();
		// Order matters: the nearby page must be added first so it lands at pager index 0, which
		// onClick, onFilter and onPageSelected assume.
		initNearList(getLayoutInflater());
		initHotList(getLayoutInflater());
		// The pages are added to the shared list after the adapter was created, so the adapter has
		// to be told its count changed.
		pagerAdapter.notifyDataSetChanged();
		getLocation();
	}
	@Override
	public String getActivityName() {
		return "发现-群组";
	}
	
	/**
	 * 首次进入
	 */
	private void firstEnter() {
		SharedPrefeUtil sharedPrefeUtil = new SharedPrefeUtil(this);
		// Runs only on the first visit. The flag is set unconditionally afterwards, so the
		// recommendation screen appears once at most.
		if(sharedPrefeUtil.isFirstInGroup()) {
			Intent intent = new Intent(this, RecommendGroupActivity.class);
			startActivity(intent);
			finish();
		}
		sharedPrefeUtil.setFirstInGroup();
	}

	private void initPager() {
		mHandler = new BaseActivity.ActivityHandler(this, this);
		pager = (ViewPager)findViewById(R.id.group_pager);
		mListViews = new ArrayList<View>();
		pagerAdapter = new GroupPagerAdapter(mListViews);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
	}
	

	private void initTitle() {
		names = getResources().getStringArray(R.array.sports_nonull);
		nearButton = (Button)findViewById(R.id.group_near);
		hotButton = (Button)findViewById(R.id.group_hot);
		back = (TextView)findViewById(R.id.group_btn);
		menu = (TextView)findViewById(R.id.group_menu);
		menuLay = (LinearLayout)findViewById(R.id.group_menu_lay);
		findViewById(R.id.grup_fragment_back_lay).setOnClickListener(this);
		findViewById(R.id.group_menu_lay).setOnClickListener(this);
		findViewById(R.id.group_sort_img).setOnClickListener(this);
		
		nearButton.setOnClickListener(this);
		hotButton.setOnClickListener(this);
		menuLay.setOnClickListener(this);
	}

	private void initHotList(LayoutInflater inflater) {
		
		View view = inflater.inflate(R.layout.ui_common_left_pad_listview, null);
		hotNoDataView = view.findViewById(R.id.no_data_view);
		hotNoDataTxt = (TextView)view.findViewById(R.id.no_data_text);
		hotNoDataImg = (ImageView)view.findViewById(R.id.no_data_ima);
		hotNoDataImg.setImageResource(R.drawable.ball3);
		hotNoDataTxt.setText("暂时没有数据.");
		hotListView = (XListView)view.findViewById(R.id.common_listview);
		hotListView.setPullRefreshEnable(true);
		hotListView.setPullLoadEnable(false);
		hotListView.setRefreshTimeKey("23");
		hotListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// A pull-down refresh restarts the popular list at page 1; the page-1 response
				// then clears the old rows before adding new ones.
				if(!isLoading){
					hPageno = 1;
					getHotData();
				}
			}

			@Override
			public void onLoadMore() {
				if(!isLoading){
					// Load-more asks for the next page; if it fails, getHotData's callbacks step
					// the counter back so the same page is asked for again.
					hPageno++;
					getHotData();
				}
			}
		});
		
		hotListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The code treats positions 0 and 1 as non-data rows and maps position p to
				// adapter item p-2, so a tap on position 2 opens item 0 and taps on the first two
				// rows are ignored.
				if(hotList.size()==0||position==0||position==1)return;
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_click_hot_detail");
				GroupTeam groupTeam = (GroupTeam) hotAdapter.getItem(position-2);
				Intent intent = new Intent(GroupActivity.this,GroupChatActivity.class);
				intent.putExtra("groupTeam", groupTeam);
				startActivity(intent);
			}
		});
		
		hotList = new ArrayList<GroupTeam>();
		hotAdapter = new GroupAdapter(GroupActivity.this, hotList);
		// The popular list is sorted by update time, matching the sort=uptime parameter in
		// getHotData.
		hotAdapter.setSort("uptime");
		LinearLayout linearLayout = new LinearLayout(this);
		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		hotListView.addFooterView(linearLayout);
		View headView = inflater.inflate(R.layout.view_null_35dp, null);
		hotListView.addHeaderView(headView);
		hotListView.setAdapter(hotAdapter);
		// The empty-state view stays hidden until a response shows the list has no rows.
		hotNoDataView.setVisibility(View.GONE);
		
		mListViews.add(view);
	}

	private void initNearList(LayoutInflater inflater) {
		
		View view = inflater.inflate(R.layout.ui_common_left_pad_listview, null);
		nearNoDataView = view.findViewById(R.id.no_data_view);
		nearNoDataTxt = (TextView)view.findViewById(R.id.no_data_text);
		nearNoDataImg = (ImageView)view.findViewById(R.id.no_data_ima);
		nearNoDataImg.setImageResource(R.drawable.ball3);
		nearNoDataTxt.setText("暂时没有数据.");
		
		nearListView = (XListView)view.findViewById(R.id.common_listview);
		nearListView.setPullRefreshEnable(true);
		nearListView.setPullLoadEnable(false);
		// A separate refresh-time key from the popular list's, so each list keeps its own
		// last-refresh time.
		nearListView.setRefreshTimeKey("22");
		nearListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				if(!isLoading){
					// Pull-down refresh of the nearby list: back to page 1, whose response
					// replaces the current rows.
					dPageno = 1;
					getNearData();
				}
			}

			@Override
			public void onLoadMore() {
				if(!isLoading){
					dPageno++;
					getNearData();
				}
			}
		});
		
		nearListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same row mapping as the popular list: position p opens nearAdapter item p-2, and
				// positions 0 and 1 do nothing.
				if(nearList.size()==0||position==0||position==1)return;
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_click_near_detail");
				GroupTeam groupTeam = (GroupTeam) nearAdapter.getItem(position-2);
				Intent intent = new Intent(GroupActivity.this,GroupChatActivity.class);
				intent.putExtra("groupTeam", groupTeam);
				startActivity(intent);
			}
		});
		nearList = new ArrayList<GroupTeam>();
		nearAdapter = new GroupAdapter(GroupActivity.this, nearList);
		// The nearby list is sorted by distance, matching the sort=distance parameter in
		// getNearData.
		nearAdapter.setSort("distance");
		LinearLayout linearLayout = new LinearLayout(this);
		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		nearListView.addFooterView(linearLayout);
		View headView = inflater.inflate(R.layout.view_null_35dp, null);
		nearListView.addHeaderView(headView);
		nearListView.setAdapter(nearAdapter);
		nearNoDataView.setVisibility(View.GONE);
		
		mListViews.add(view);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.group_near:
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_click_near");
			dPageno = 1;
			// The pager always switches to the nearby page, but data is only requested once a
			// valid position is known; before that the GPS_OK handler does the first load.
			if(StringUtils.isValidPosition(lat,lnt))getNearData();
			pager.setCurrentItem(0);
			break;
		case R.id.group_hot:
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_click_hot");
			hPageno = 1;
			// Same as the nearby button, for pager index 1.
			if(StringUtils.isValidPosition(lat,lnt))getHotData();
			pager.setCurrentItem(1);
			break;
		case R.id.grup_fragment_back_lay:
			finish();
			break;
		case R.id.group_menu_lay:
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "create_group");
			Intent intentCreateGroup = new Intent(GroupActivity.this, CreateGroupActivity.class);
			startActivity(intentCreateGroup);
			break;
		case R.id.group_sort_img:
			// The dialog is preselected with the filter of whichever list is showing; its result
			// comes back through onFilter.
			switch (pager.getCurrentItem()) {
			case 0:
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_click_near_sort");
				sporttype = nearType;
				break;
			case 1:
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_click_hot_sort");
				sporttype = hotType;
				break;
			}
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_click_sort");
			SportTypeFilterView sportTypeFilterView = new SportTypeFilterView(this, findViewById(R.id.grup_fragment_back_lay));
			sportTypeFilterView.setDefaultValue(sporttype);
			sportTypeFilterView.setFilterOKClickListener(this);
			sportTypeFilterView.show();
			break;
		case R.id.xiaomishu:
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_click_xiaomishu");
			intent = new Intent(this,SingleChatActivity.class);
			intent.putExtra("userId", "2");
			startActivity(intent);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Serves the activity's own view list, so a view added to mListViews in the activity is
	 * visible here too. Each page is keyed by its view object, which is why isViewFromObject
	 * compares by identity.
	 */
	private class GroupPagerAdapter extends PagerAdapter{

		private List<View> mListViews;
		
		public GroupPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view is both added to the container and returned as the page key that
			// isViewFromObject later matches.
			container.addView(mListViews.get(position),0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}
		
	}

	private void getLocation(){
		// The spinner shown here is closed by onLoadEnd once a list request finishes, or when the
		// device location or the stored position cannot be had. If no valid position is found, no
		// request is made and the spinner stays up.
		showProgress(getString(R.string.loading));
		// With Config.LOCATION false the position comes from the server's user record; otherwise
		// it comes from the stored account, and a device fix is requested only when the stored
		// pair is not valid.
		if(!Config.LOCATION){
			RequestClient<NearResponse> loginReq = new RequestClient<NearResponse>();
			loginReq.setUseProgress(false);
			loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<NearResponse>() {

				@Override
				public void onLoadComplete(NearResponse baseResponse) {
					if(baseResponse.isSuccess()){
						User user = baseResponse.getResult().getUser();
						String position = user.getPosition();
						// The position string holds longitude then latitude separated by a space;
						// for example "116.3 39.9" gives lnt 116.3 and lat 39.9.
						lnt = Double.parseDouble(position.split(" ")[0]);
						lat = Double.parseDouble(position.split(" ")[1]);
						if(StringUtils.isValidPosition(lat,lnt))
							mHandler.sendEmptyMessage(GPS_OK);
					}else{
						showToast(baseResponse.getInfo());
					}
				}
				
				@Override
				public void onNetworkError() {
					disProgress();
				}
			});
			loginReq.executeGet(this, getString(R.string.loading), "http://www.sports-server.example/toUserCenterV3API?", NearResponse.class);
		}else{
			Account account = LoginInfo.getInstance().getAccount(this);
			lnt = account.getLnt();
			lat = account.getLat();
			if(StringUtils.isValidPosition(lat,lnt)){
				mHandler.sendEmptyMessage(GPS_OK);
			}else{
				// No usable stored position, so a live fix is requested; its listener reads the
				// refreshed account back.
				requestLocation();
			}
			
		}
	}

	private void requestLocation() {
		mLocationManager = new LocationManager(this);
		mLocationManager.setLocationListener(new LocationListener() {
			
			@Override
			public void onLocatedSuccess() {
				// Reads the position back from the stored account after a fix; GPS_OK is posted
				// only if the new pair is valid.
				Account account = LoginInfo.getInstance().getAccount(GroupActivity.this);
				lnt = account.getLnt();
				lat = account.getLat();
				if(StringUtils.isValidPosition(lat,lnt))
					mHandler.sendEmptyMessage(GPS_OK);
			}
			
			@Override
			public void onLocatedFailed() {
				// Closes the loading spinner opened in getLocation, since no list request will
				// follow to close it.
				disProgress();
				Toast.makeText(GroupActivity.this, R.string.locate_failed, Toast.LENGTH_SHORT).show();
			}
		});
		// The manager is kept in a field so onDestroy can stop it.
		mLocationManager.startLocate();
		
	}

	/**
	 * 请求获得圈子数据
	 */
	private void getHotData() {
		StringBuilder url = new StringBuilder("http://www.sports-server.example/SearchTeamAPI?");
		url.append("d=" + d);
		url.append("&sort=uptime");
		// Uses whatever lnt and lat hold at call time; callers check the position before calling.
		url.append("&lnt=" + lnt);
		url.append("&lat=" + lat);
		url.append("&num=" + num);
		url.append("&sporttype=" + hotType);
		url.append("&pageno=" + hPageno);
		url.append("&v=2");
		RequestClient<GroupListResponse> loginReq = new RequestClient<GroupListResponse>();
		// The request shows its own progress only when a dialog exists and is not already visible,
		// so a spinner opened by getLocation or onFilter is not doubled.
		if (mProgressHUD != null && !mProgressHUD.isShowing()) {
			loginReq.setUseProgress(true);
		}else{
			loginReq.setUseProgress(false);
		}
		loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<GroupListResponse>() {
			@Override
			public void onLoadComplete(GroupListResponse baseResponse) {
				isLoading = false;
				onLoadEnd(hotListView);
				if (baseResponse.isSuccess()) {
					ArrayList<GroupTeam> result = baseResponse.getResult();
					// Page 1 replaces the list, even if the response turns out empty, while later
					// pages are appended.
					if(hPageno == 1)hotList.clear();
					if(result != null && result.size()>0){
						if(hotNoDataView.getVisibility() == View.VISIBLE){
							hotNoDataView.setVisibility(View.GONE);
						}
						if(hotListView.getVisibility() == View.GONE){
							hotListView.setVisibility(View.VISIBLE);
						}
						hotList.addAll(result);
						hotAdapter.notifyDataSetChanged();
						// A page with fewer than 10 rows is treated as the last one; for example 7
						// rows turns load-more off, 10 rows keeps it on.
						if(result.size() < 10){
							hotListView.setPullLoadEnable(false);
						}else{
							hotListView.setPullLoadEnable(true);
						}
					}else{
						// The empty-state view is shown only when nothing at all is loaded; an
						// empty later page just turns load-more off and keeps the rows already
						// shown.
						if (hotList.size() <= 0) {
							if(hotNoDataView.getVisibility() == View.GONE){
								hotNoDataView.setVisibility(View.VISIBLE);
							}
							if(hotListView.getVisibility() == View.VISIBLE){
								hotListView.setVisibility(View.GONE);
							}
						}
						hotListView.setPullLoadEnable(false);
					}
				} else {
					// Undoes the increment from onLoadMore so a retry requests the same page: a
					// failure on page 3 sets the counter back to 2, and the next load-more asks
					// for 3 again.
					if (hPageno > 1) {
						hPageno--;
					}
					ToastUtil.showLongMessage(GroupActivity.this, baseResponse.getInfo());
				}
			}

			@Override
			public void onNetworkError() {
				isLoading = false;
				// Network failures roll back the page counter the same way as server errors, but
				// show no message.
				if (hPageno > 1) {
					hPageno--;
				}
				onLoadEnd(hotListView);
			}
		});
		loginReq.executeGet(this, getString(R.string.loading), url.toString(), GroupListResponse.class);
	}
	
	/**
	 * 请求获得圈子数据
	 */
	private void getNearData() {
		StringBuilder url = new StringBuilder("http://www.sports-server.example/SearchTeamAPI?");
		url.append("d=" + d);
		url.append("&sort=distance");
		url.append("&lnt=" + lnt);
		url.append("&lat=" + lat);
		url.append("&num=" + num);
		url.append("&sporttype=" + nearType);
		url.append("&pageno=" + dPageno);
		url.append("&v=2");
		RequestClient<GroupListResponse> loginReq = new RequestClient<GroupListResponse>();
		if (mProgressHUD != null && !mProgressHUD.isShowing()) {
			loginReq.setUseProgress(true);
		}else{
			loginReq.setUseProgress(false);
		}
		loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<GroupListResponse>() {
			@Override
			public void onLoadComplete(GroupListResponse baseResponse) {
				isLoading = false;
				onLoadEnd(nearListView);
				if (baseResponse.isSuccess()) {
					ArrayList<GroupTeam> result = baseResponse.getResult();
					// Same paging as the popular list: page 1 replaces the nearby rows and later
					// pages are appended.
					if(dPageno == 1)nearList.clear();
					if(result != null && result.size()>0){
						if(nearNoDataView.getVisibility() == View.VISIBLE){
							nearNoDataView.setVisibility(View.GONE);
						}
						if(nearListView.getVisibility() == View.GONE){
							nearListView.setVisibility(View.VISIBLE);
						}
						nearList.addAll(result);
						// Fewer than 10 rows means no further page, so load-more is switched off.
						if(result.size() < 10){
							nearListView.setPullLoadEnable(false);
						}else{
							nearListView.setPullLoadEnable(true);
						}
						nearAdapter.notifyDataSetChanged();
					}else{
						// Shows the empty-state view only when the nearby list holds no rows at
						// all.
						if (nearList.size() <= 0) {
							if(nearNoDataView.getVisibility() == View.GONE){
								nearNoDataView.setVisibility(View.VISIBLE);
							}
							if(nearListView.getVisibility() == View.VISIBLE){
								nearListView.setVisibility(View.GONE);
							}
						}
						nearListView.setPullLoadEnable(false);
					}
				} else {
					// Rolls back the load-more increment so the failed page is requested again
					// next time.
					if (dPageno > 1) {
						dPageno--;
					}
					ToastUtil.showLongMessage(GroupActivity.this, baseResponse.getInfo());
				}
			}

			@Override
			public void onNetworkError() {
				isLoading = false;
				if (dPageno > 1) {
					dPageno--;
				}
				onLoadEnd(nearListView);
			}
		});
		loginReq.executeGet(this, getString(R.string.loading), url.toString(), GroupListResponse.class);
	}
	
	/**
	 * Called after every response, success or failure: it closes any progress dialog and stops
	 * both pull indicators, because the caller does not track which gesture started the request.
	 */
	private void onLoadEnd(XListView listView) {
		disProgress();
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onFilter(int mask) {
		String newType;
		// A mask of -1 is sent as an empty sporttype; any other mask is sent as its decimal text,
		// so 3 becomes "3".
		if(mask == -1){
			newType = "";
		}else{
			newType = String.valueOf(mask);
		}
		// The filter applies to the page showing when the dialog is confirmed, resets that list to
		// page 1 and reloads it.
		switch (pager.getCurrentItem()) {
		case 0:
			dPageno = 1;
			nearType = newType;
			showProgress("加载中...");
			getNearData();
			break;

		case 1:
			hPageno = 1;
			hotType = newType;
			showProgress("加载中...");
			getHotData();
			break;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		// Highlights the tab button that matches the selected page and dims the other one.
		switch (arg0) {
		case 0:
			nearButton.setTextColor(getResources().getColor(R.color.titlebg));
			hotButton.setTextColor(getResources().getColor(R.color.zhengwen));
			break;
		case 1:
			nearButton.setTextColor(getResources().getColor(R.color.zhengwen));
			hotButton.setTextColor(getResources().getColor(R.color.titlebg));
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	
	
	@Override
	public void handleMessage(Activity activity, Message msg) {
		switch (msg.what) {
		// A valid position has just been obtained, so both lists restart at page 1 and both
		// requests go out together.
		case GPS_OK:
			dPageno = 1;
			hPageno = 1;
			getNearData();
			getHotData();
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The location manager exists only if requestLocation ran, so it is stopped only in that
		// case.
		if(mLocationManager!=null){
			mLocationManager.stopLocate();
		}
	}

}
