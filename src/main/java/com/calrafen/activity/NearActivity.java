/*
 * Shows a paged list of nearby users, a filter popup, and a grid of pending invites. Each load
 * first gets a position through getLocation. That position comes either from the user-center
 * response or from a Baidu location fix. A GPS_OK message then reaches the handler, which calls
 * getNearData. getNearData sends the filter fields (sex, sporttype) and pageno as query
 * parameters, then merges the returned rows into resultList, the list NearAdapter displays.
 * Pull-to-refresh, load-more and the popup's OK button all reset or advance pageno and then go
 * back through getLocation, while isLoading keeps a second load from starting during a Baidu
 * lookup.
 */
package com.calrafen.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.common.ui.BaseActivity;
import com.common.utils.LogUtil;
import com.common.volleyext.RequestClient;
import com.common.volleyext.RequestClient.OnLoadCompleteListener;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.adapter.InviteAdapter;
import com.calrafen.adapter.NearAdapter;
import com.calrafen.config.Configs;
import com.calrafen.entity.Account;
import com.calrafen.entity.LoginResponse;
import com.calrafen.entity.NUser;
import com.calrafen.entity.NearListResponse;
import com.calrafen.other.InviteHelp;
import com.calrafen.tools.HttpUtil;
import com.calrafen.view.xlistview.XListView;
import com.calrafen.view.xlistview.XListView.IXListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressLint("ValidFragment") public class NearActivity extends BaseActivity {
	/**
	 * Sport key chosen in the filter popup's grid; it is compared against entries of names and
	 * sent unchanged as the sporttype query parameter.
	 */
	private String sporttype = "";
	/**
	 * num, sort and d are never reassigned in this class, so every request carries num=2,
	 * sort=distance and d=1000.
	 */
	private String num = "2";
	private String sort = "distance";
	private String d = "1000";
	/**
	 * Sex filter with three recognised values: empty for everyone, "1" and "2" for the other two
	 * buttons; showSortDialog highlights the matching button from this value.
	 */
	private String sex = "";
	/**
	 * lnt and lat are written by either location path just before GPS_OK is posted, and
	 * getNearData reads them when it builds the URL.
	 */
	private double lnt;
	private double lat;
	public GridView gridView;
	
	private Button sex0, sex1, sex2;
	TextView title;

	/**
	 * Message code that the handler at the end of the class maps to getNearData(false).
	 */
	private final int GPS_OK = 819;

	//附近人
	List<NUser> resultList;
	
	// 附近的人的数据展示
	XListView peopleListView;
	/**
	 * getNearData edits resultList in place and then calls notifyDataSetChanged on this adapter,
	 * so resultList must never be replaced by a new list object.
	 */
	NearAdapter adapter;
	/**
	 * One-based page number: page 1 replaces the shown rows, and any higher page appends to them.
	 */
	private int pageno = 1;
	private int attentionPageno = 1;
	
	/**
	 * Shown only when a successful response returns no rows and resultList is still empty; the
	 * list view is hidden at the same time.
	 */
	View noDataView;

	private Button creatAction;
	HttpUtil httpUtil = null;
	private LocationClient locationClient = null;
	
	private String city;
	boolean clickAttention = false;
	
	private boolean isLoading;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestFeature before setContentView; called afterwards, it throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.near_fragment);
		init();
		// Results come back through asynchronous callbacks that use peopleListView and adapter,
		// which setPeopleData creates on the next line.
		getLocation();
		setPeopleData();
		setInviteData();
		//第一次进来
		peopleListView.autoRefresh();
	}
	
	@Override
	public String getActivityName() {
		return "主页-附近页";
	}

	
	/**
	 * Also fills names from the sports array and builds inviteAdapter; both must exist before
	 * setInviteData and showSortDialog use them.
	 */
	private void init(){
		httpUtil = HttpUtil.getInstance();
		// Called for its side effect before InviteHelp.listInvite is read on the next line.
		InviteHelp.getIntance(this);
		List<Map<String, Object>> listInvite = InviteHelp.listInvite;
		inviteAdapter = new InviteAdapter(listInvite, this);
		names = getResources().getStringArray(R.array.sports_nonull);
		resultList = new ArrayList<NUser>();
		attentiontList = new ArrayList<>();
		
		// 编辑动作启动页
		creatAction = (Button) findViewById(R.id.go);
		// Opens AddActionActivity with the extra invite=yes.
		creatAction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "near_send_action");
				Intent it = new Intent(NearActivity.this,
				AddActionActivity.class);
				it.putExtra("invite", "yes");
				startActivity(it);

			}
		});
		title = (TextView) findViewById(R.id.near_title_text);
		title.setText("附近的人");
			
		findViewById(R.id.near_btn_lay).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.near_sort_img).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSortDialog();
			}
		});
		
		
		noDataView = findViewById(R.id.no_data_view);
		ImageView imageView = (ImageView) noDataView.findViewById(R.id.no_data_ima);
		imageView.setImageResource(R.drawable.ball7);
		TextView textView  = (TextView) noDataView.findViewById(R.id.no_data_text);
		textView.setText("暂时没有匹配的人");
		
		city = BaseApplication.sAccount.getCity();
	}
	
	/**
	 * A new popup and new button views are built on each call, so sex0 to sex2 always point at the
	 * current popup. Tapping a sex or sport button changes the field at once, but no request is
	 * sent until OK. If the popup is closed by an outside touch, the changed filters still apply
	 * to the next refresh.
	 */
	private void showSortDialog(){
		MobclickAgent.onEvent(BaseApplication.getAppContext(), "near_fliter");
		
		View popupwindow = LayoutInflater.from(this).inflate(R.layout.shaixuan_dialog, null);
		sex0 = (Button) popupwindow.findViewById(R.id.shaixuan_sex_0);
		sex1 = (Button) popupwindow.findViewById(R.id.shaixuan_sex_1);
		sex2 = (Button) popupwindow.findViewById(R.id.shaixuan_sex_2);
		
		// Each of the three sex handlers sets sex, marks its own button as selected and returns
		// the other two to the unselected style.
		sex0.setOnClickListener(new OnClickListener() {// 全部
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "near_fliter_all");
						sex = "";
						sex0.setBackgroundResource(R.drawable.bg_wish_sport_selected);
						sex0.setTextColor(getResources().getColor(
								R.color.white));
						sex1.setBackgroundResource(R.drawable.bg_wish_sport);
						sex1.setTextColor(getResources().getColor(
								R.color.wish_sport_text));
						sex2.setBackgroundResource(R.drawable.bg_wish_sport);
						sex2.setTextColor(getResources().getColor(
								R.color.wish_sport_text));
					}
				});
		sex1.setOnClickListener(new OnClickListener() {// 男
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "near_fliter_male");
						sex = "1";
						sex1.setBackgroundResource(R.drawable.bg_wish_sport_selected);
						sex1.setTextColor(getResources().getColor(
								R.color.white));
						sex0.setBackgroundResource(R.drawable.bg_wish_sport);
						sex0.setTextColor(getResources().getColor(
								R.color.wish_sport_text));
						sex2.setBackgroundResource(R.drawable.bg_wish_sport);
						sex2.setTextColor(getResources().getColor(
								R.color.wish_sport_text));

					}
				});
		sex2.setOnClickListener(new OnClickListener() {// 女
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "near_filter_female");
						sex = "2";
						sex2.setBackgroundResource(R.drawable.bg_wish_sport_selected);
						sex2.setTextColor(getResources().getColor(
								R.color.white));
						sex0.setBackgroundResource(R.drawable.bg_wish_sport);
						sex0.setTextColor(getResources().getColor(
								R.color.wish_sport_text));
						sex1.setBackgroundResource(R.drawable.bg_wish_sport);
						sex1.setTextColor(getResources().getColor(
								R.color.wish_sport_text));

					}
				});

		// Only the button that matches the current sex is styled here; the other two keep the
		// background given in the layout.
		if ("".equals(sex)) {
			sex0.setBackgroundResource(R.drawable.bg_wish_sport_selected);
			sex0.setTextColor(getResources().getColor(R.color.white));
		} else if ("1".equals(sex)) {
			sex1.setBackgroundResource(R.drawable.bg_wish_sport_selected);
			sex1.setTextColor(getResources().getColor(R.color.white));
		} else if ("2".equals(sex)) {
			sex2.setBackgroundResource(R.drawable.bg_wish_sport_selected);
			sex2.setTextColor(getResources().getColor(R.color.white));
		}

		GridView gridView = (GridView) popupwindow.findViewById(R.id.shaixuan_gridView);
		BaseAdapter baseAdapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return names.length;
			}

			@Override
			public Object getItem(int position) {
				return names[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			// Inflates a new item on every call and ignores convertView. The button label is
			// looked up through getProperties using the sport key, and the item whose key equals
			// sporttype is drawn as selected.
			@Override
			public View getView(final int position, View convertView,
					final ViewGroup parent) {
				final View root = getLayoutInflater().inflate(
						R.layout.shaixuan_grid_item, null);
				final Button button = (Button) root
						.findViewById(R.id.shaixuan_item_btn);
				String name = HttpUtil.getInstance().getProperties(
						NearActivity.this, names[position]);
				button.setText(name);
				if (sporttype.equals(names[position])) {
					button.setBackgroundResource(R.drawable.bg_wish_sport_selected);
					button.setTextColor(getResources().getColor(R.color.white));
				} else {
					button.setBackgroundResource(R.drawable.bg_wish_sport);
					button.setTextColor(getResources().getColor(
							R.color.wish_sport_text));
				}
				button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Finds the index of the previously chosen key so that its button can be
						// un-highlighted. If no key matches, for example before any sport was
						// picked, oldIndex stays 0. With keys [a, b, c] and sporttype "b",
						// oldIndex is 1.
						String old = sporttype;
						int oldIndex = 0;
						for (int i = 0; i < names.length; i++) {
							if (old.equals(names[i])) {
								oldIndex = i;
							}
						}
						// Uses the child index as the adapter position; the grid below is sized so
						// that all items fit in a single row.
						parent.getChildAt(oldIndex)
								.findViewById(R.id.shaixuan_item_btn)
								.setBackgroundResource(
										R.drawable.bg_wish_sport);
						((Button) parent.getChildAt(oldIndex)
								.findViewById(R.id.shaixuan_item_btn))
								.setTextColor(getResources().getColor(
										R.color.wish_sport_text));
						button.setBackgroundResource(R.drawable.bg_wish_sport_selected);
						button.setTextColor(getResources().getColor(
								R.color.white));

						sporttype = names[position];
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("type", sporttype);
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "near_fliter_type", map);
					}
				});
				return root;
			}
		};
		// Width is 72dp per sport and height is 62dp, truncated to pixels. With 4 sports at
		// density 2.0 the grid is 72*4*2 = 576 px wide and 124 px tall.
		LayoutParams reLay = new LayoutParams((int) (72 * names.length * BaseApplication.sDensity),
				(int) (62 * BaseApplication.sDensity));
		gridView.setLayoutParams(reLay);
		gridView.setHorizontalSpacing((int)(20*BaseApplication.sDensity));
		gridView.setVerticalSpacing(0);
		gridView.setNumColumns(names.length);
		gridView.setAdapter(baseAdapter);
		
		// Fills the screen; the final true makes the popup focusable.
		final PopupWindow popup = new PopupWindow(popupwindow,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		
		popupwindow.findViewById(R.id.shaixuan_ok).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the old rows and starts again from page 1 with a fresh position, so the
				// new filters apply from the first row.
				resultList.clear();
				pageno = 1;
				showProgress("加载中...");
				getLocation();
				popup.dismiss();
			}
		});
		popup.setOutsideTouchable(true);
		popup.setTouchable(true);
		popup.setFocusable(true);
		popup.setAnimationStyle(R.style.RightInOut);
		// A background drawable is set so that outside touches can dismiss the popup on older
		// platform versions.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation(findViewById(R.id.near_btn_lay), Gravity.CENTER, 0, 0);
		
	}
	
	/**
	 * 获取用户位置：未开启定位时从用户中心取上次的位置，否则用百度定位
	 */
	private void getLocation(){
		// Without Baidu location, the position is taken from the user-center account and isLoading
		// is not set.
		if(!Configs.LOCATION){
			RequestClient<LoginResponse> loginReq = new RequestClient<LoginResponse>();
			loginReq.setUseProgress(false);
			loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<LoginResponse>() {
				
				@Override
				public void onLoadComplete(LoginResponse baseResponse) {
					if(baseResponse.isSuccess()){
						Account result = baseResponse.getResult();
						String position = result.getPosition();
						// The position string holds longitude, then latitude, separated by one
						// space. For "116.40 39.90", lnt is 116.40 and lat is 39.90.
						lnt =Double.parseDouble( position.split(" ")[0]);
						lat = Double.parseDouble( position.split(" ")[1]);
						handler.sendEmptyMessage(GPS_OK);
					}else {
						showToast(baseResponse.getInfo());
					}
				}

				@Override
				public void onNetworkError() {
					onLoadEnd();
				}
			});
				
			loginReq.executeGet(this, "加载中...", "https://www.app-server.example/tousercenterAPI", LoginResponse.class);
		}else {
			// Cleared in getNearData's callbacks, or when no fix comes. Until then, pull-to-refresh
			// and load-more are ignored.
			isLoading = true;
			// 初始化定位
			locationClient = new LocationClient(this);
			// 设置定位条件
			LocationClientOption option = new LocationClientOption();
			// Network-only, battery-saving fixes in Baidu bd09ll coordinates; these are sent to
			// the search request unchanged.
			option.setOpenGps(false);
			// 是否打开GPS
			option.setLocationMode(LocationMode.Battery_Saving);
			// 设置定位模式
			option.setCoorType("bd09ll");
			// 返回的定位结果是百度经纬度
			option.setProdName("BirdBoy");
			// 设置产品线名称
			locationClient.setLocOption(option);
			// 注册位置监听器
			locationClient.registerLocationListener(new BDLocationListener() {

				@Override
				public void onReceiveLocation(BDLocation location) {
					// A fix hands off to the handler and keeps isLoading set until getNearData
					// finishes. A null fix clears the flag and stops the refresh animations here,
					// because no request will follow.
					if (location != null) {
						lnt = location.getLongitude();
						lat = location.getLatitude();
						handler.sendEmptyMessage(GPS_OK);
						locationClient.stop();
					} else {
						isLoading = false;
						onLoadEnd();
						locationClient.stop();
					}
				}
			});
			// A new client is built on every call. Only a client that is not yet started goes on
			// to start and requestLocation; one already running is stopped instead.
			if (locationClient != null) {
				if (locationClient.isStarted()) {
					locationClient.stop();
				} else {
					locationClient.start();
					locationClient.requestLocation();
				}
			}
		}		
	}


	/**
	 * With the defaults at lnt 116.4, lat 39.9 and page 1, the query is
	 * d=1000&sort=distance&lnt=116.4&lat=39.9&num=2&sporttype=&sex=&pageno=1&v=2. The doubles are
	 * written with Java's default Double-to-String form.
	 */
	public void getNearData(boolean isShowProgress) {
		String dStr = "d=" + d;
		String sortStr = "&sort=" + sort;
		String lntStr = "&lnt=" + lnt;
		String latStr = "&lat=" + lat;
		String numStr = "&num=" + num;
		String sportStr = "&sporttype=" + sporttype;
		String sexStr = "&sex=" + sex;
		String pagenoStr = "&pageno=" + pageno;
		RequestClient<NearListResponse> loginReq = new RequestClient<NearListResponse>();
		loginReq.setUseProgress(isShowProgress);
		loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<NearListResponse>() {

			@Override
			public void onLoadComplete(NearListResponse baseResponse) {
				// The flag and the pull indicators are reset before the response is checked, so a
				// failed response still lets the user pull again.
				isLoading = false;
				onLoadEnd();
				if (baseResponse.isSuccess()) {
					ArrayList<NUser> list = baseResponse.getResult().getList();
					if (null != list && list.size() > 0) {
						if (pageno == 1) {
							resultList.clear();
							resultList.addAll(list);
						} else {
							resultList.addAll(list);
						}

						// A page of 7 rows turns load-more off. A full page of 10 leaves it on,
						// and if that was the last page, the next load returns nothing and the
						// empty branch turns it off.
						if (list.size() < 10) {  //返回值没有10条，加载数据到此结束
							peopleListView.setPullLoadEnable(false);
						}else {
							peopleListView.setPullLoadEnable(true);
						}
						adapter.notifyDataSetChanged();
						if (noDataView.getVisibility() == View.VISIBLE) {
							noDataView.setVisibility(View.GONE);
						}
						if (peopleListView.getVisibility() == View.GONE) {
							peopleListView.setVisibility(View.VISIBLE);
						}
					} else { //返回数据为空情况
						// An empty page always ends paging. The no-data view appears only when
						// nothing was shown before, so an empty page 3 keeps the rows from pages 1
						// and 2.
						adapter.notifyDataSetChanged();
						peopleListView.setPullLoadEnable(false);
						if (resultList.size() == 0) {
							if (noDataView.getVisibility() == View.GONE) {
								noDataView.setVisibility(View.VISIBLE);
							}
							if (peopleListView.getVisibility() == View.VISIBLE) {
								peopleListView.setVisibility(View.GONE);
							}
						}

					}
					if (resultList.size() > 0 && pageno == 1) {
						// Scrolls back to the top after a first page; a later page keeps the place.
						peopleListView.setSelection(0);
					}
				}
			}

			@Override
			public void onNetworkError() {
				isLoading = false;
				onLoadEnd();
			}
		});
		loginReq.executeGet(this, "加载中...", "https://www.app-server.example/SearchUAPI?" + dStr
				+ sortStr + lntStr + latStr + numStr + sportStr
				+ sexStr + pagenoStr + "&v=2", NearListResponse.class);
	}

	/**
	 * Load-more starts disabled and is turned on only when a page comes back with at least 10
	 * rows.
	 */
	private void setPeopleData() {
		peopleListView = (XListView) findViewById(R.id.near_listView);
		//初始最后一页
		peopleListView.setPullLoadEnable(false);
		peopleListView.setXListViewListener(new IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Both listeners go through getLocation, so every page is requested with a freshly
				// obtained position.
				if (!isLoading && !clickAttention) {
					pageno = 1;
					getLocation();
				}
			}

			@Override
			public void onLoadMore() {
				if (!isLoading && !clickAttention) {
					pageno += 1;
					getLocation();
				}
			}
		});
		peopleListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions are shifted by one from resultList indexes. Position 0 and
				// position size+1 are treated as rows that are not users. With 5 users, taps at
				// positions 1 to 5 open users 0 to 4, and a tap at position 6 is ignored.
				if(resultList.size() != position - 1 ){
					
					if(position - 1 >= 0){
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "near_click_item");
						
						long user_id = resultList.get(position-1).getId();
						Intent it = new Intent(NearActivity.this, NearPersonActivity.class);
						Bundle b = new Bundle();
						b.putLong("userId", user_id);
						b.putString("userName", resultList.get(position - 1).getNick());
						it.putExtras(b);
						startActivity(it);
					}
				}
				
			}
		});
		adapter = new NearAdapter(this, this, resultList);
		peopleListView.setAdapter(adapter);
	}

	
	/**
	 * Shared with InviteHelp.listInvite through init and displayed by the invite grid.
	 */
	public InviteAdapter inviteAdapter;
	/**
	 * Sport keys from R.array.sports_nonull; the visible labels are looked up from these keys
	 * through getProperties.
	 */
	private String[] names;

	/**
	 * Three columns in a fixed 225dp width with 8dp gaps; at density 3.0 that is 675 px.
	 */
	private void setInviteData() {
		gridView = (GridView) findViewById(R.id.inviteGridView);
		LayoutParams reLay = new LayoutParams((int) (225 * BaseApplication.sDensity),
				LayoutParams.WRAP_CONTENT);
		gridView.setLayoutParams(reLay);
		gridView.setHorizontalSpacing((int)(8*BaseApplication.sDensity));
		gridView.setVerticalSpacing((int)(8*BaseApplication.sDensity));
		gridView.setNumColumns(3);
		gridView.setAdapter(inviteAdapter);
	}

	/**
	 * Rechecks the invite list on every resume and shows the invite area once it has entries;
	 * nothing here hides it again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		InviteHelp.getIntance(this);
		if (InviteHelp.listInvite.size() > 0) {
			((LinearLayout) findViewById(R.id.near_invite_layout))
					.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Every load path ends here to hide the progress dialog, stop both the header and footer
	 * animations, and stamp the refresh time.
	 */
	private void onLoadEnd(){
		disProgress();
		peopleListView.stopRefresh();
    	peopleListView.stopLoadMore();
    	peopleListView.setRefreshTime(getTime());
	}

	/**
	 * Month-day and 24-hour time down to the minute, formatted with the China locale.
	 */
	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}

	/**
	 * Created while the activity is being constructed on the main thread, so GPS_OK messages
	 * posted from the location callbacks run getNearData on that thread.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GPS_OK:{
				LogUtil.d("near", "GPS_OK");
				getNearData(false);
				break;
			}
			}
		};
	};
	
	List<Map<String, Object>> attentiontList;
	
	
	
}
