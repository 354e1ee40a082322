/*
 * Shows a paged list of activities near the device, filtered by sport type, day range and sort
 * order. Every load starts in getLocation, which requests a Baidu location fix. Its listener
 * stores the coordinates and posts GPS_OK to the handler, which calls getFindData. getFindData
 * builds a GET query from the shared fields (sort, type, days, pageno, lnt, lat) and either
 * replaces or appends to resultList. The filter dialog and the day tabs change those fields, clear
 * the list, reset pageno to 1 and restart the chain. isLoading is set when a location request
 * begins and cleared when the fix fails or the request ends, and pull-to-refresh and load-more
 * check it.
 */
package com.calrafen.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.common.ui.BaseFragment;
import com.common.utils.LogUtil;
import com.common.utils.ToastUtil;
import com.common.volleyext.RequestClient;
import com.common.volleyext.RequestClient.OnLoadCompleteListener;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.activity.AddActionActivity;
import com.calrafen.activity.FindItemActivity;
import com.calrafen.adapter.FindAdapter;
import com.calrafen.entity.ActionItemAction;
import com.calrafen.entity.ActionListResponse;
import com.calrafen.tools.HttpUtil;
import com.calrafen.tools.ThreadManage;
import com.calrafen.view.CommonDialog;
import com.calrafen.view.CommonProgressDialog;
import com.calrafen.view.xlistview.XListView;
import com.calrafen.view.xlistview.XListView.IXListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

@SuppressLint("ValidFragment")
public class FindFragment extends BaseFragment {
	/**
	 * Query values read by getFindData and concatenated into the URL as-is. sort starts as
	 * "distance"; type and days start empty and are then sent as empty parameters. The filter
	 * dialog writes sort and type, and the day tabs write days.
	 */
	private String type = "", num = "2", sort = "distance",
			d = "1000", sex = "", days = "";
	HttpUtil httpUtil = null;
	XListView listView;
	FindAdapter adapter;
	/**
	 * One-based page index. onLoadMore increments it before requesting, and every failure path
	 * steps it back so the same page is asked for again.
	 */
	private int pageno = 1;
	/**
	 * The same list instance is handed to FindAdapter in init. Code here must mutate it in place
	 * and call notifyDataSetChanged rather than replace it.
	 */
	private ArrayList<ActionItemAction> resultList;
	TextView back, menu;
	ThreadManage tm;
	Button orderNear, orderNew, orderHot, allButton, todayButton, tomorrowButton, twodayButton,
			zhanneiBtn;
	View allView, todayView, tomorrowView, twodayView, noDataView, view;
	/**
	 * Sport keys from R.array.sports_nonull. They back the filter grid, and the chosen key, not
	 * its displayed label, is stored in type.
	 */
	String[] names;
	private CommonProgressDialog progressDialog;
	private final int SUCCESS = 0x111;
	/**
	 * Message code posted by the location listener so that getFindData runs on the handler's
	 * thread.
	 */
	private final int GPS_OK = 0x333;
	/**
	 * Last received coordinates. They are sent with every search and stay 0.0 until the first fix
	 * arrives.
	 */
	private double lnt, lat;
	private LocationClient locationClient = null;
	/**
	 * True from the start of getLocation until the fix fails or the search finishes. Only the
	 * pull-to-refresh and load-more callbacks check it, so the buttons below can start a load at
	 * any time.
	 */
	private boolean isLoading = false;

	/**
	 * One listener serves the header buttons, the four day tabs and their indicator views,
	 * dispatching on the clicked view id.
	 */
	private View.OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Builds the filter dialog anew on every open. The order buttons and grid cells change
			// sort and type at once, but nothing reloads until Save is pressed, and Cancel does
			// not restore the earlier values.
			case R.id.find_back_lay: {
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_fliter");
				LayoutInflater factory = LayoutInflater.from(getActivity());
				final View view = factory.inflate(R.layout.shaixuan_find_dialog,
						null);
				orderNear = (Button) view.findViewById(R.id.shaixuan_order_0);
				orderNew = (Button) view.findViewById(R.id.shaixuan_order_1);
				orderHot = (Button) view.findViewById(R.id.shaixuan_order_2);
				orderNear.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_fliter_near");
						// Each order handler sets sort, highlights its own button and makes the
						// other two transparent, so exactly one reads as selected.
						sort = "distance";
						orderNear.setBackgroundResource(R.drawable.shaixuan2_03);
						orderNear.setTextColor(getResources().getColor(
								R.color.white));
						orderNew.setBackgroundColor(Color.parseColor("#00000000"));
						orderNew.setTextColor(getResources().getColor(
								R.color.zhengwen));
						orderHot.setBackgroundColor(Color.parseColor("#00000000"));
						orderHot.setTextColor(getResources().getColor(
								R.color.zhengwen));
					}
				});
				orderNew.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_fliter_new");
						sort = "uptime";
						orderNew.setBackgroundResource(R.drawable.shaixuan2_03);
						orderNew.setTextColor(getResources().getColor(
								R.color.white));
						orderNear.setBackgroundColor(Color.parseColor("#00000000"));
						orderNear.setTextColor(getResources().getColor(
								R.color.zhengwen));
						orderHot.setBackgroundColor(Color.parseColor("#00000000"));
						orderHot.setTextColor(getResources().getColor(
								R.color.zhengwen));
					}
				});
				orderHot.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_fliter_hot");
						sort = "keeps";
						orderHot.setBackgroundResource(R.drawable.shaixuan2_03);
						orderHot.setTextColor(getResources().getColor(
								R.color.white));
						orderNear.setBackgroundColor(Color.parseColor("#00000000"));
						orderNear.setTextColor(getResources().getColor(
								R.color.zhengwen));
						orderNew.setBackgroundColor(Color.parseColor("#00000000"));
						orderNew.setTextColor(getResources().getColor(
								R.color.zhengwen));
					}
				});
                // Restores the highlight for the current sort when the dialog opens. Only the
                // selected button's text colour is set here; the others keep their layout colour.
                if ("distance".equals(sort)) {
					orderNear.setBackgroundResource(R.drawable.shaixuan2_03);
					orderNear.setTextColor(getResources().getColor(
							R.color.white));
					orderNew.setBackgroundColor(Color.parseColor("#00000000"));
					orderHot.setBackgroundColor(Color.parseColor("#00000000"));
				} else if ("uptime".equals(sort)) {
					orderNew.setBackgroundResource(R.drawable.shaixuan2_03);
					orderNear.setBackgroundColor(Color.parseColor("#00000000"));
					orderNew.setTextColor(getResources().getColor(
							R.color.white));
					orderHot.setBackgroundColor(Color.parseColor("#00000000"));
				} else if ("keeps".equals(sort)) {
					orderHot.setBackgroundResource(R.drawable.shaixuan2_03);
					orderHot.setTextColor(getResources().getColor(
							R.color.white));
					orderNear.setBackgroundColor(Color.parseColor("#00000000"));
					orderNew.setBackgroundColor(Color.parseColor("#00000000"));
				}
				GridView gridView = (GridView) view
						.findViewById(R.id.shaixuan_find_gridView);
				// Grid adapter over names. Each cell shows the label from httpUtil.getProperties
				// for its key and is highlighted when that key equals type.
				BaseAdapter baseAdapter = new BaseAdapter() {
					@Override
					public View getView(final int position, View convertView,
							final ViewGroup parent) {
						// Reused cells get a fresh click listener on each bind, so the listener
						// always captures the current position and label.
						if (null == convertView)
							convertView = getActivity().getLayoutInflater()
									.inflate(R.layout.shaixuan_find_grid_item,
											null);
						final Button button = (Button) convertView
								.findViewById(R.id.shaixuan_find_item_btn);
						final String likeString = httpUtil.getProperties(
								getActivity(), names[position]);
						button.setText(likeString);
						if (type.equals(names[position])) {
							button.setBackgroundResource(R.drawable.huodongliebiao_06);
							button.setTextColor(getResources().getColor(R.color.white));
						} else {
							button.setBackgroundColor(Color.WHITE);
							button.setTextColor(getResources().getColor(R.color.zhengwen));
						}
						button.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								String oldSport = type;
								int oldPosition = 0;
								for (int i = 0; i < names.length; i++) {
									if (oldSport.equals(names[i])) {
										oldPosition = i;
									}
								}
								// Picking the label "不限" restores the header text "筛选"; any other
								// label replaces the header text.
								if ("不限".equals(likeString)) {
									back.setText("筛选");
								} else {
									back.setText(likeString);
								}
								// The previously selected cell is found by matching the current
								// type against names. If no name matches, oldPosition stays 0 and
								// the first cell is reset instead. getChildAt counts visible
								// children only, so the position is turned into a child index.
								View oldView = parent.getChildAt(oldPosition
										- ((GridView) parent).getFirstVisiblePosition());
								if (oldView != null) {
									oldView.findViewById(
													R.id.shaixuan_find_item_btn)
											.setBackgroundColor(Color.WHITE);
									((Button) oldView
											.findViewById(
													R.id.shaixuan_find_item_btn))
											.setTextColor(getResources().getColor(
													R.color.zhengwen));
								}
								button.setBackgroundResource(R.drawable.huodongliebiao_06);
								button.setTextColor(getResources().getColor(R.color.white));
								// The key, not the label, is stored, because it is sent as the
								// type parameter.
								type = names[position];
								HashMap<String,String> map = new HashMap<>();
								map.put("type",type);
								MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_fliter_type",map);
							}
						});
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
				// On Save the list is emptied, load-more is disabled and pageno returns to 1
				// before a new fix is requested. The progress dialog shown here is dismissed in
				// onLoadEnd.
				CommonDialog dialog = new CommonDialog.Builder(getActivity())
						.setContentView(view)
						.setNegativeButton("取消", null)
						.setPositiveButton("保存",
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										resultList.clear();
										listView.setPullLoadEnable(false);
										adapter.notifyDataSetChanged();
										pageno = 1;
										showProgress("加载中...");
										getLocation();
									}
								}).create();
				dialog.show();
				break;
			}
			case R.id.find_menu_lay:
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "public_action");
				startActivity(new Intent(getActivity(),
						AddActionActivity.class));
				break;
			// The day tabs send days as "" (all), "1", "2" or "3". Each tab clears the list,
			// resets pageno and starts getLocation directly, without the isLoading check used by
			// pull-to-refresh, then moves the indicator to its own view.
			case R.id.find_all: {
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_all");
				resultList.clear();
				adapter.notifyDataSetChanged();
				days = "";
				pageno = 1;
				getLocation();
				listView.autoRefresh();
				listView.setPullLoadEnable(false);
				clearView();
				allView.setVisibility(View.VISIBLE);
				break;
			}
			case R.id.find_today: {
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_today");
				resultList.clear();
				adapter.notifyDataSetChanged();
				days = "1";
				pageno = 1;
				listView.autoRefresh();
				getLocation();
				listView.setPullLoadEnable(false);
				clearView();
				todayView.setVisibility(View.VISIBLE);
				break;
			}
			case R.id.find_tomorrow: {
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_tomorrow");
				resultList.clear();
				adapter.notifyDataSetChanged();
				days = "2";
				pageno = 1;
				listView.autoRefresh();
				getLocation();
				listView.setPullLoadEnable(false);
				clearView();
				tomorrowView.setVisibility(View.VISIBLE);
				break;
			}
			case R.id.find_twodaylater: {
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_two_days_later");
				resultList.clear();
				adapter.notifyDataSetChanged();
				days = "3";
				pageno = 1;
				getLocation();
				listView.autoRefresh();
				listView.setPullLoadEnable(false);
				clearView();
				twodayView.setVisibility(View.VISIBLE);
				break;
			}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached in a field and reused. It must be detached from its old
		// parent first, because a view can have only one parent. init and the first load therefore
		// run only on the first call.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.find_fragment, null);
			init();
			adapter.notifyDataSetChanged();
			getLocation();
            listView.autoRefresh();
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public String getFragmentName() {
		return "主页-找活动";
	}

	/**
	 * Finds the views, wires the listeners and attaches the adapter. It must run before any
	 * getLocation call, since the load callbacks use listView, adapter and noDataView.
	 */
	private void init() {
		httpUtil = HttpUtil.getInstance();
		tm = ThreadManage.getInstance();
		names = getResources().getStringArray(R.array.sports_nonull);
		allButton = (Button) view.findViewById(R.id.find_all);
		todayButton = (Button) view.findViewById(R.id.find_today);
		tomorrowButton = (Button) view.findViewById(R.id.find_tomorrow);
		twodayButton = (Button) view.findViewById(R.id.find_twodaylater);
		menu = (TextView) view.findViewById(R.id.find_menu);
		back = (TextView) view.findViewById(R.id.find_back_btn);
		zhanneiBtn = (Button) view.findViewById(R.id.find_zhannei_btn);

		menu.setText("发活动");
		back.setText(getString(R.string.shaixuan));
		zhanneiBtn.setText("找活动");
		zhanneiBtn.setOnClickListener(onClickListener);
		allButton.setOnClickListener(onClickListener);
		todayButton.setOnClickListener(onClickListener);
		tomorrowButton.setOnClickListener(onClickListener);
		twodayButton.setOnClickListener(onClickListener);
		view.findViewById(R.id.find_back_lay).setOnClickListener(
				onClickListener);
		view.findViewById(R.id.find_menu_lay).setOnClickListener(
				onClickListener);
		allView = view.findViewById(R.id.find_all_view);
		todayView = view.findViewById(R.id.find_today_view);
		tomorrowView = view.findViewById(R.id.find_tomorrow_view);
		twodayView = view.findViewById(R.id.find_twodaylater_view);
		allView.setOnClickListener(onClickListener);
		todayView.setOnClickListener(onClickListener);
		tomorrowView.setOnClickListener(onClickListener);
		twodayView.setOnClickListener(onClickListener);
		noDataView = view.findViewById(R.id.no_data_view);
		((ImageView)noDataView.findViewById(R.id.no_data_ima)).setImageResource(R.drawable.ball0);
		((TextView)noDataView.findViewById(R.id.no_data_text)).setText("没有找到活动，你可以来发起一个.");
		resultList = new ArrayList<ActionItemAction>();
		listView = (XListView) view.findViewById(R.id.find_listView);
		listView.setPullLoadEnable(false);
		// Both callbacks do nothing while a load is in flight, so a pull during a running search
		// neither resets nor advances pageno.
		listView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				if (!isLoading) {
					pageno = 1;
					getLocation();
				}
			}

			@Override
			public void onLoadMore() {
				if (!isLoading) {
					pageno++;
					getLocation();
				}
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View itemView,
					int position, long id) {
				// Row 0 and row size+1 are not activities; the activity at index i is at row i+1.
				// For example, with 3 items, rows 1 to 3 map to indices 0 to 2, while rows 0 and 4
				// return early.
				if (resultList.size() == 0)
					return;
				if (position == 0)
					return;
				if (resultList.size() == position - 1)
					return;
				LogUtil.d("alex", resultList.size() + ":" + position);
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_action_detail");
				long aId = resultList.get(position - 1).getId();
				Intent intent = new Intent(getActivity(),
						FindItemActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("aId", aId);
				// The "my" extra is added only when the activity's userid equals the signed-in
				// account's userid.
				if (resultList.get(position - 1).getUserid().longValue() == BaseApplication.sAccount.getUserid()) {
					bundle.putString("my", "" + aId);
				}
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		noDataView.setVisibility(View.GONE);
		adapter = new FindAdapter(getActivity(), resultList);
		listView.setAdapter(adapter);
		clearView();
		allView.setVisibility(View.VISIBLE);
	}

	/**
	 * Created without an explicit Looper, so it dispatches on the thread that constructed the
	 * fragment.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GPS_OK:
				getFindData();
				break;
			}
		}
	};
	/**
	 * 获取定位
	 */
	private void getLocation() {
		// Set before the client starts, so refresh and load-more are ignored until the listener or
		// the request callback clears it.
		isLoading = true;
		// 创建LocationClient
		locationClient = new LocationClient(getActivity());
		// 配置定位SDK参数：定位模式、坐标系类型等
		LocationClientOption option = new LocationClientOption();
		// The options use battery-saving mode with GPS off and return coordinates in bd09ll. A new
		// client is created on every call.
		option.setLocationMode(LocationMode.Battery_Saving);// 设置定位模式
		option.setOpenGps(false);// 定位时不打开Gps
		option.setCoorType("bd09ll"); // 设置返回值的坐标类型。
		option.setProdName("SportsApp"); // 设置产品线名称
		locationClient.setLocOption(option);
		// 注册监听函数
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(final BDLocation location) {
				// A null location sends nothing: no search runs, isLoading is cleared and the
				// refresh ends.
				if (location != null) {
					// The fix is stored both in the fields used by getFindData and on the global
					// account. The client is stopped after one fix, so each getLocation yields at
					// most one search.
					lnt = location.getLongitude();
					lat = location.getLatitude();
					BaseApplication.sAccount.setLat(lat);
					BaseApplication.sAccount.setLnt(lnt);
					LogUtil.d("alex", "actionGps");
					handler.sendEmptyMessage(GPS_OK);
					locationClient.stop();
				} else {
					isLoading = false;
					onLoadEnd();
					locationClient.stop();
				}
			}
		});
		// The client is started and asked for a location only when it is not already running.
		if (locationClient != null) {
			if (locationClient.isStarted())
				locationClient.stop();
			else {
				locationClient.start();
				locationClient.requestLocation();
			}
		}
	}

	private void getFindData() {
		// Parameters are joined without URL encoding. For example, sort "distance", days "1" and
		// page 1 give sort=distance&lnt=<lnt>&lat=<lat>&num=2&type=&sex=&days=1&pageno=1, followed
		// by &v=2.
		String sort1 = "sort=" + sort;
		String lnt1 = "&lnt=" + lnt;
		String lat1 = "&lat=" + lat;
		String num1 = "&num=" + num;
		String type1 = "&type=" + type;
		String sex1 = "&sex=" + sex;
		String days1 = "&days=" + days;
		String pageno1 = "&pageno=" + pageno;
		RequestClient<ActionListResponse> loginReq = new RequestClient<ActionListResponse>();
		loginReq.setUseProgress(false);
		loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<ActionListResponse>() {
			@Override
			public void onLoadComplete(ActionListResponse baseResponse) {
				// Loading state and the refresh animations are cleared before the response is
				// examined, so they end on success and on failure alike.
				isLoading = false;
				onLoadEnd();
				if (baseResponse.isSuccess()) {
					ArrayList<ActionItemAction> list = baseResponse.getResult()
							.getActions();
					if (list != null && list.size() > 0) {
						// A page with fewer than 10 items is treated as the last page. For
						// example, 10 items enable load-more, while 7 items disable it.
						if (list.size() < 10) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}
						// Page 1 replaces the current items; later pages are appended.
						if (pageno == 1) {
							resultList.clear();
						}
						resultList.addAll(list);
						if (noDataView.getVisibility() == View.VISIBLE)
							noDataView.setVisibility(View.GONE);
						if (listView.getVisibility() == View.GONE)
							listView.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
					} else {
						// An empty page shows the no-data view only when nothing has been loaded
						// yet. Otherwise the existing items stay and only load-more is turned off.
						if (resultList.size() <= 0) {
							if (noDataView.getVisibility() == View.GONE)
								noDataView.setVisibility(View.VISIBLE);
							if (listView.getVisibility() == View.VISIBLE)
								listView.setVisibility(View.GONE);
						}
						listView.setPullLoadEnable(false);
						adapter.notifyDataSetChanged();
						onLoadEnd();
					}
				} else {
					// A failed page is stepped back. If page 3 fails, pageno returns to 2, and the
					// next load-more asks for 3 again. Page 1 never drops below 1.
					if (pageno > 1) {
						pageno--;
					}
					ToastUtil.showLongMessage(getActivity(),
							baseResponse.getInfo());
				}
			}

			@Override
			public void onNetworkError() {
				// A network error rolls pageno back the same way but shows no message.
				isLoading = false;
				if (pageno > 1) {
					pageno--;
				}
				onLoadEnd();
			}
		});
		loginReq.executeGet(getActivity(), "加载中...",
                "http://www.sportsapp.example/SearchAAPIV3?" + sort1 + lnt1 + lat1
						+ num1 + type1 + sex1 + days1 + pageno1 + "&v=2",
				ActionListResponse.class);
	}

	/**
	 * Hides all four tab indicators with INVISIBLE, which keeps their layout space, so the caller
	 * then shows only the selected one.
	 */
	private void clearView() {
		todayView.setVisibility(View.INVISIBLE);
		tomorrowView.setVisibility(View.INVISIBLE);
		allView.setVisibility(View.INVISIBLE);
		twodayView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Resets the four day buttons to a white background with title_color text.
	 */
	private void clearBtnBg() {
		allButton.setBackgroundColor(Color.WHITE);
		allButton.setTextColor(getResources().getColor(R.color.title_color));
		todayButton.setBackgroundColor(Color.WHITE);
		todayButton.setTextColor(getResources().getColor(R.color.title_color));
		tomorrowButton.setBackgroundColor(Color.WHITE);
		tomorrowButton.setTextColor(getResources()
				.getColor(R.color.title_color));
		twodayButton.setBackgroundColor(Color.WHITE);
		twodayButton.setTextColor(getResources().getColor(R.color.title_color));
	}

	/**
	 * Dismisses the progress dialog, ends both the header and footer animations, and stamps the
	 * current time as the last refresh.
	 */
	private void onLoadEnd() {
		disProgress();
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(getTime());
	}

	/**
	 * Formats the current time as month-day and 24-hour hours:minutes for the refresh label.
	 */
	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}
}
