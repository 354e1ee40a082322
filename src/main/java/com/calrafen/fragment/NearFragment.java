/*
 * Shows a paged list of nearby users, a grid of invitations and a sex-and-sport filter dialog. A
 * refresh, a load-more or the dialog's Save calls getLocation, whose listener stores the
 * coordinates and posts GPS_OK. The handler then calls getNearData, which builds a GET query from
 * the filter fields and fills resultList, the list NearAdapter renders. The fields pageno, sex,
 * sporttype, lnt, lat and isLoading are shared across these steps. isLoading is set when a fix is
 * requested and cleared on every end path, and while it is true the pull listeners do nothing.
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
import android.view.ViewGroup;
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
import com.common.utils.LogUtil;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.activity.AddActionActivity;
import com.calrafen.activity.NearPersonActivity;
import com.calrafen.adapter.InviteAdapter;
import com.calrafen.adapter.NearAdapter;
import com.calrafen.entity.NUser;
import com.calrafen.entity.NearListResponse;
import com.calrafen.other.InviteHelp;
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
 * @ClassName：NearFragment
 * @Description：附近的人
 */
@SuppressLint("ValidFragment")
public class NearFragment extends BaseFragment {

	/**
	 * Empty means no sport filter. A tap in the filter grid sets it to one of the keys in names,
	 * and it is sent as the sporttype parameter.
	 */
	private String sporttype = "";
	/**
	 * num, sort and d are never reassigned in this class, so every search sends the same values
	 * for them.
	 */
	private String num = "2";
	private String sort = "distance";
	private String d = "1000";
	private String sex = "";//空为所有 1男 2女
	/**
	 * The what-code the location listener posts to handler; handleMessage acts on no other value.
	 */
	private final int GPS_OK = 0x333;

	public GridView gridView;
	/**
	 * view is kept across onCreateView calls so the layout is inflated and set up only once.
	 */
	View view, noDataView;
	XListView peopleListView;
	NearAdapter adapter;
	// 判断当前最新一页是那一页
	private int pageno = 1;
	private int attentionPageno = 1;
	/**
	 * Given to NearAdapter. The fragment changes this list in place and then calls
	 * notifyDataSetChanged; it is cleared on page 1 or on Save, and appended to on later pages.
	 */
	List<NUser> resultList;
	List<Map<String, Object>> attentiontList;
	public InviteAdapter inviteAdapter;
	TextView menu, title;
	private Button sex0, sex1, sex2;
	private Button creatAction;
	// 保存所有的sports
	private String[] names;
	HttpUtil httpUtil = null;
	private LocationClient locationClient = null;
	/**
	 * Written by the location listener before GPS_OK is posted, then read by getNearData when it
	 * builds the query.
	 */
	private double lnt, lat;
	/**
	 * True from getLocation until a response, a network error or a null fix ends the load.
	 */
	private boolean isLoading;
	/**
	 * While true, pull-to-refresh and load-more are ignored, just as while isLoading is set.
	 */
	boolean clickAttention = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On later calls the cached view is detached from its old parent, because a view can have
		// only one parent. Only the first call inflates the view, sets it up and starts the first
		// load.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.near_fragment, null);
			init();
			getLocation();
			setPeopleData();
			setInviteData();

			// 自动刷新
			peopleListView.autoRefresh();
		}
		return view;
	}

	@Override
	public String getFragmentName() {
		return "主页-附近页";
	}

	private void init() {
		httpUtil = HttpUtil.getInstance();
		// Called before InviteHelp.listInvite is read on the next line.
		InviteHelp.getIntance(getActivity());
		inviteAdapter = new InviteAdapter(InviteHelp.listInvite, getActivity());
		// names holds sport keys. Each grid cell shows the text HttpUtil.getProperties returns for
		// its key, while sporttype stores the key itself.
		names = getResources().getStringArray(R.array.sports_nonull);
		resultList = new ArrayList<>();
		attentiontList = new ArrayList<>();
		creatAction = (Button) view.findViewById(R.id.go);
		creatAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "near_send_action");
				Intent intent = new Intent(getActivity(), AddActionActivity.class);
				intent.putExtra("invite", "yes");
				startActivity(intent);
			}
		});
		menu = (TextView) view.findViewById(R.id.near_btn);
		title = (TextView) view.findViewById(R.id.near_title_text);
		title.setText("附近的人");
		menu.setText("筛选");
		view.findViewById(R.id.near_btn_lay).setOnClickListener(new View.OnClickListener() {
			@SuppressLint("InflateParams")
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "near_fliter");
				// The dialog content is inflated on every tap, so sex0, sex1 and sex2 always point
				// at the buttons of the newest dialog.
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.shaixuan_dialog, null);
				sex0 = (Button) view.findViewById(R.id.shaixuan_sex_0);
				sex1 = (Button) view.findViewById(R.id.shaixuan_sex_1);
				sex2 = (Button) view.findViewById(R.id.shaixuan_sex_2);
				sex0.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "near_fliter_all");
						// Each sex button stores its code ("" for all, "1", "2") at once, paints
						// itself selected and clears the other two. Save only triggers the reload.
						sex = "";
						sex0.setBackgroundResource(R.drawable.shaixuan2_03);
						sex0.setTextColor(getResources().getColor(R.color.white));
						sex1.setBackgroundColor(Color.parseColor("#00000000"));
						sex1.setTextColor(getResources().getColor(R.color.zhengwen));
						sex2.setBackgroundColor(Color.parseColor("#00000000"));
						sex2.setTextColor(getResources().getColor(R.color.zhengwen));
					}
				});
				sex1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "near_fliter_male");
						sex = "1";
						sex1.setBackgroundResource(R.drawable.shaixuan2_03);
						sex1.setTextColor(getResources().getColor(R.color.white));
						sex0.setBackgroundColor(Color.parseColor("#00000000"));
						sex0.setTextColor(getResources().getColor(R.color.zhengwen));
						sex2.setBackgroundColor(Color.parseColor("#00000000"));
						sex2.setTextColor(getResources().getColor(R.color.zhengwen));
					}
				});
				sex2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "near_filter_female");
						sex = "2";
						sex2.setBackgroundResource(R.drawable.shaixuan2_03);
						sex2.setTextColor(getResources().getColor(R.color.white));
						sex0.setBackgroundColor(Color.parseColor("#00000000"));
						sex0.setTextColor(getResources().getColor(R.color.zhengwen));
						sex1.setBackgroundColor(Color.parseColor("#00000000"));
						sex1.setTextColor(getResources().getColor(R.color.zhengwen));
					}
				});
				// When the dialog opens, the button matching the current sex value is shown as
				// selected.
				if ("".equals(sex)) {
					sex0.setBackgroundResource(R.drawable.shaixuan2_03);
					sex0.setTextColor(getResources().getColor(R.color.white));
				} else if ("1".equals(sex)) {
					sex1.setBackgroundResource(R.drawable.shaixuan2_03);
					sex1.setTextColor(getResources().getColor(R.color.white));
				} else if ("2".equals(sex)) {
					sex2.setBackgroundResource(R.drawable.shaixuan2_03);
					sex2.setTextColor(getResources().getColor(R.color.white));
				}
				GridView gridView = (GridView) view.findViewById(R.id.shaixuan_gridView);
				BaseAdapter baseAdapter = new BaseAdapter() {

					@Override
					public View getView(final int position , View convertView , final ViewGroup parent) {
						// Each cell is inflated anew and coloured from the current sporttype, so a
						// redrawn cell shows the latest choice.
						View v = getActivity().getLayoutInflater().inflate(R.layout.shaixuan_grid_item, null);
						final Button button = (Button) v.findViewById(R.id.shaixuan_item_btn);
						final String likeString = HttpUtil.getInstance().getProperties(getActivity(), names[position]);
						button.setText(likeString);
						if (sporttype.equals(names[position])) {
							button.setBackgroundResource(R.drawable.huodongliebiao_06);
							button.setTextColor(getResources().getColor(R.color.white));
						} else {
							button.setBackgroundColor(Color.WHITE);
							button.setTextColor(getResources().getColor(R.color.zhengwen));
						}
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// j ends as the index of the previous choice in names. If nothing
								// matches, for example while sporttype is still "", it stays 0 and
								// cell 0 is the one reset.
								int j = 0;

								String oldSport = sporttype;
								for (int i = 0; i < names.length; i++) {
									if (oldSport.equals(names[i])) {
										j = i;
									}
								}
								if ("不限".equals(likeString)) {
									menu.setText("筛选");
								} else {
									menu.setText(likeString);
								}
								// 设置点击后的效果
								parent.getChildAt(j).findViewById(R.id.shaixuan_item_btn).setBackgroundColor(Color.WHITE);
								((Button) parent.getChildAt(j).findViewById(R.id.shaixuan_item_btn)).setTextColor(getResources().getColor(R.color.zhengwen));
								button.setBackgroundResource(R.drawable.huodongliebiao_06);
								button.setTextColor(getResources().getColor(R.color.white));
								// sporttype changes as soon as a cell is tapped. The menu label
								// shows that cell's text, or "筛选" when the text is "不限".
								sporttype = names[position];
								HashMap<String , String> map = new HashMap<String , String>();
								map.put("type", sporttype);
								MobclickAgent.onEvent(BaseApplication.getAppContext(), "near_fliter_type", map);
							}
						});
						return v;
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
				CommonDialog dialog = new CommonDialog.Builder(getActivity()).setContentView(view).setNegativeButton("取消", null).setPositiveButton("保存", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog , int which) {
						// Save clears the list and resets to page 1 before asking for a new fix,
						// so results for the new filters replace the old rows.
						resultList.clear();
						pageno = 1;
						showProgress("加载中...");
						// 刷新数据
						getLocation();
					}
				}).create();
				dialog.show();
			}
		});
		noDataView = view.findViewById(R.id.no_data_view);
		ImageView noDataImage = (ImageView) noDataView.findViewById(R.id.no_data_ima);
		noDataImage.setImageResource(R.drawable.ball0);
		TextView noDataText = (TextView) noDataView.findViewById(R.id.no_data_text);
		noDataText.setText("暂时没有匹配的人");
	}

	/**
	 * Each call builds a new LocationClient. The network request is not sent here: the first
	 * non-null fix posts GPS_OK, and the handler then calls getNearData(). A null fix sends
	 * no request; it clears isLoading and ends the refresh.
	 */
	private void getLocation() {
		isLoading = true;
		locationClient = new LocationClient(getActivity());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);// 是否打开GPS
		option.setLocationMode(com.baidu.location.LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
		option.setCoorType("bd09ll");// 返回百度经纬度坐标
		option.setProdName("BirdBoy");
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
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
	 * Reads the filter fields, lnt, lat and pageno at call time. pageno decides whether the
	 * response replaces resultList or adds to it. The handler calls it with isShowProgress false.
	 */
	public void getNearData(boolean isShowProgress) {
		// 请求参数
		String param1 = "d=" + d;// 距离范围
		String param2 = "&sort=" + sort;// 排序方式
		String param3 = "&lnt=" + lnt;// 经度
		String param4 = "&lat=" + lat;// 纬度
		String param5 = "&num=" + num;
		String param6 = "&sporttype=" + sporttype;// 运动类型
		String param7 = "&sex=" + sex;// 性别 空为所有 1男 2女
		String param8 = "&pageno=" + pageno;// 页数
		// 发送网络请求
		RequestClient<NearListResponse> loginReq = new RequestClient<NearListResponse>();
		loginReq.setUseProgress(isShowProgress);
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<NearListResponse>() {
			@Override
			public void onLoadComplete(NearListResponse baseResponse) {
				// Every response clears isLoading and stops the pull indicators first. A response
				// where isSuccess is false leaves the list and views as they were.
				isLoading = false;
				onLoadEnd();

				if (baseResponse.isSuccess()) {
					// 成功之后获取数据成功
					ArrayList<NUser> list = baseResponse.getResult().getList();
					if (list != null && list.size() > 0) {
						// Page 1 replaces the rows and later pages append. For example, after page
						// 2 loads, resultList holds both pages.
						if (pageno == 1) {
							resultList.clear();
							resultList.addAll(list);
						} else {
							resultList.addAll(list);
						}

						// A page of fewer than 10 rows counts as the last one. For example, 7 rows
						// turns load-more off, while 10 rows leaves it on.
						if (list.size() < 10) {
							// 数据不足，无需上拉加载更多
							peopleListView.setPullLoadEnable(false);
						} else {
							peopleListView.setPullLoadEnable(true);
						}
						adapter.notifyDataSetChanged();
						if (noDataView.getVisibility() == View.VISIBLE) {
							noDataView.setVisibility(View.GONE);
						}
						if (peopleListView.getVisibility() == View.GONE) {
							peopleListView.setVisibility(View.VISIBLE);
						}
					} else {
						// 已经没有数据可以加载了
						adapter.notifyDataSetChanged();
						peopleListView.setPullLoadEnable(false);
						// An empty page swaps the list for the no-data view only when no rows are
						// held at all. An empty later page keeps the rows and just turns off
						// load-more.
						if (resultList.size() == 0) {
							if (noDataView.getVisibility() == View.GONE) {
								noDataView.setVisibility(View.VISIBLE);
							}
							if (peopleListView.getVisibility() == View.VISIBLE) {
								peopleListView.setVisibility(View.GONE);
							}
						}
					}
				}
			}

			@Override
			public void onNetworkError() {
				isLoading = false;
				onLoadEnd();
			}
		});

		// Parameters are joined in a fixed order and "&v=2" is appended. Values are concatenated
		// without encoding.
		String url = "http://www.nearby-sports.example/SearchUAPI?" + param1 + param2 + param3 + param4 + param5 + param6 + param7 + param8 + "&v=2";
		loginReq.executeGet(getActivity(), "加载中...", url, NearListResponse.class);
	}

	private void setPeopleData() {
		peopleListView = (XListView) view.findViewById(R.id.near_listView);
		peopleListView.setPullLoadEnable(false);
		peopleListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh resets pageno to 1 and load-more adds one before a new fix is requested.
				// For example, after page 2, load-more asks for page 3.
				if (!isLoading && !clickAttention) {
					pageno = 1;
					getLocation();
				}
			}

			@Override
			public void onLoadMore() {
				if (!isLoading && !clickAttention) {
					pageno++;
					getLocation();
				}
			}
		});
		peopleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent , View view , int position , long id) {
				// Positions are offset by one, so position 1 maps to resultList index 0. Position
				// 0 and the position one past the last row are ignored; with 5 rows, positions 1
				// to 5 open a user and position 6 does nothing.
				if (!(resultList.size() == position - 1) && position - 1 >= 0) {
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "near_click_item");
					long userId = resultList.get(position - 1).getId();
					Intent intent = new Intent(getActivity(), NearPersonActivity.class);
					Bundle bundle = new Bundle();
					bundle.putLong("userId", userId);
					bundle.putString("userName", resultList.get(position - 1).getNick());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		// The second argument is passed as null, and resultList is the data the adapter shows.
		adapter = new NearAdapter(getActivity(), null, resultList);
		peopleListView.setAdapter(adapter);
	}

	private void setInviteData() {
		gridView = (GridView) view.findViewById(R.id.inviteGridView);
		// Sizes are in dp scaled by sDensity. At density 2.0 the grid is 450 px wide with 16 px
		// spacing, in 3 columns.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (225 * BaseApplication.sDensity), ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置参数
		gridView.setLayoutParams(params);
		gridView.setHorizontalSpacing((int) (8 * BaseApplication.sDensity));
		gridView.setVerticalSpacing((int) (8 * BaseApplication.sDensity));
		gridView.setNumColumns(3);
		gridView.setAdapter(inviteAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		InviteHelp.getIntance(getActivity());
		// The invite layout is shown when the list has entries; this method never hides it.
		if (InviteHelp.listInvite.size() > 0) {
			((LinearLayout)getActivity().findViewById(R.id.near_invite_layout)).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 用于接收请求坐标的handler
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Calls getNearData only on GPS_OK, so the request is started from the handler after
			// the listener has stored the coordinates.
			switch (msg.what) {
				case GPS_OK:// 地址信息
					LogUtil.d("lorcan", "GPS_OK");
					getNearData(false);
					break;
			}
		}
	};

	/**
	 * Called on every end path: a response, a network error or a null fix. It dismisses the
	 * progress dialog, stops both pull indicators and stamps the refresh time.
	 */
	private void onLoadEnd() {
		disProgress();
		peopleListView.stopRefresh();
		peopleListView.stopLoadMore();
		peopleListView.setRefreshTime(getTime());
	}

	private String getTime() {
		// Month-day and 24-hour time, built fresh on each call for the refresh label.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date());
	}
}
