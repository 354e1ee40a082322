/*
 * Runs the invite step after a group is created: it finds the device location, queries a
 * nearby-users search for players of the group's sport, and lists them so they can be invited or
 * opened. Control flows from onCreate to getLocation, whose listener stores lat and lnt and posts
 * GPS_OK to the handler, which calls getNearData. The response fills resultList, the same list the
 * adapter shows. pageno is shared between the list's refresh and load-more callbacks and the
 * response handler, which uses it to choose between replacing and appending. A header button
 * shares a group link, and the title action opens the group screen.
 */
package com.calrafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.common.ui.BaseActivity;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.adapter.NearInviteAdapter;
import com.calrafen.entity.NUser;
import com.calrafen.entity.NearListResponse;
import com.calrafen.other.ShareSDK;
import com.calrafen.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GroupCreateFinishActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * The %s is filled with the sport name passed in the intent.
	 */
	public static final String HINT_FORMAT = "邀请附近的%s爱好者加入群组:";

	private static final int GPS_OK = 100;

	private XListView xListView;

	private List<NUser> resultList = new ArrayList<NUser>();
	private LocationClient locationClient = null;

	private double lat, lnt;
	

	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	// 请求参数
	private int pageno = 1;
	private String sporttype = "";
	private String num = "2";
	private String sort = "distance";
	private String distance = "1000";
	private String sex = "";

	// 私有变量
	private String teamId = "";
	private String teamName = "";
	private String sportName = "";
	private String teamIcon = "";

	private NearInviteAdapter adapter;

	/**
	 * The location result comes back through a message, so the search request starts from this
	 * handler rather than inside the location callback. It passes false so the request does not
	 * ask for its own progress display; the one started in onCreate is dismissed in onLoadEnd.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GPS_OK:
				getNearData(false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取activity名称
	 */
	public String getActivityName() {
		return "群组创建完成页";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_group_create_finish);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_main_title);

		getIntentData();
		initView();
		initTitleBarNoBack("邀请群组成员", null, "完成", this);
		showProgress("加载中...");
		getLocation();
	}

	/**
	 * Each extra may be absent, leaving its field null; teamId must hold a number for the finish
	 * action to parse.
	 */
	private void getIntentData() {
		teamId = getIntent().getStringExtra("teamId");
		teamName = getIntent().getStringExtra("teamName");
		teamIcon = getIntent().getStringExtra("teamIcon");
		sporttype = getIntent().getStringExtra("sporttype");
		sportName = getIntent().getStringExtra("sportName");
	}

	private void initView() {
		xListView = (XListView) findViewById(R.id.group_finish_listView);
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts at page 1 so the response replaces the list, while load more
				// advances the page so results are appended; both locate again before searching.
				pageno = 1;
				getLocation();
			}

			@Override
			public void onLoadMore() {
				pageno++;
				getLocation();
			}
		});
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表前有两个头部视图
				if (resultList.size() != position - 2) {
					if (position - 2 >= 0) {
						long userId = resultList.get(position - 2).getId();
						Intent intent = new Intent(GroupCreateFinishActivity.this,
								NearPersonActivity.class);
						Bundle bundle = new Bundle();
						bundle.putLong("userId", userId);
						bundle.putString("userName", resultList
								.get(position - 2).getNick());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		});
		adapter = new NearInviteAdapter(GroupCreateFinishActivity.this,
				teamId, teamName, resultList);

		View header = LayoutInflater.from(this).inflate(
				R.layout.ui_group_finish_header, null);
		xListView.addHeaderView(header);
		xListView.setAdapter(adapter);
		
		// 修改hint
		TextView hintTxt = (TextView) findViewById(R.id.group_finish_hint_txt);
		hintTxt.setText(String.format(HINT_FORMAT, sportName));
		// 分享到友盟
		findViewById(R.id.group_finish_header_uMeng_btn).setOnClickListener(
				this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_layout:
			MobclickAgent.onEvent(BaseApplication.getAppContext(),
					"group_create_success_invite_ok");
			// teamId is parsed as a long here, so a non-numeric id throws NumberFormatException.
			startActivity(new Intent(GroupCreateFinishActivity.this,GroupNameActivity.class).putExtra("aId", Long.parseLong(teamId)));
			finish();
			break;
		case R.id.group_finish_header_uMeng_btn:
			MobclickAgent.onEvent(BaseApplication.getAppContext(),
					"group_create_success_invite");
			share();
			break;
		default:
			break;
		}

	}

	private void getLocation() {
		// A new client and listener are built on every call, including each refresh and load more.
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(false);

		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		option.setCoorType("bd09ll"); // 设置返回值的坐标类型。
		option.setProdName("BirdBoy");
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {

			public void onReceiveLocation(BDLocation location) {
				// A null fix ends the loading indicator and no search is made; on success the
				// client is stopped after one fix.
				if (location == null) {
					disProgress();
				} else {
					lnt = location.getLongitude();
					lat = location.getLatitude();
					handler.sendEmptyMessage(GPS_OK);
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

	public void getNearData(boolean isShowProgress) {
		// The query carries distance, sort order, coordinates from the last fix, count, sport, sex
		// and page number.
		String distanceParam = "d=" + distance;
		String sortParam = "&sort=" + sort;
		String lntParam = "&lnt=" + lnt;
		String latParam = "&lat=" + lat;
		String numParam = "&num=" + num;
		String sportTypeParam = "&sporttype=" + sporttype;
		String sexParam = "&sex=" + sex;
		String pageParam = "&pageno=" + pageno;
		RequestClient<NearListResponse> loginReq = new RequestClient<NearListResponse>();
		loginReq.setUseProgress(isShowProgress);
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<NearListResponse>() {
			@Override
			public void onLoadComplete(NearListResponse baseResponse) {
				onLoadEnd();
				if (baseResponse.isSuccess()) {
					ArrayList<NUser> list = baseResponse.getResult().getList();
					if (list != null && list.size() > 0) {
						// Page 1 replaces the rows, and later pages append to them.
						if (pageno == 1) {
							resultList.clear();
							resultList.addAll(list);
						} else {
							resultList.addAll(list);
						}
						// A page of fewer than ten rows is taken as the last one, so load-more is
						// turned off; ten or more keeps it on.
						if (list.size() < 10) {
							xListView.setPullLoadEnable(false);
						} else {
							xListView.setPullLoadEnable(true);
						}
						adapter.notifyDataSetChanged();
					} else {
						adapter.notifyDataSetChanged();
						xListView.setPullLoadEnable(false);
					}
				}
			}

			@Override
			public void onNetworkError() {
				// A network failure only ends the loading state; the list keeps its rows.
				onLoadEnd();
			}
		});
		loginReq.executeGet(
				this,
				"加载中...",
				"http://www.sportapp.example/SearchUAPI?" + distanceParam + sortParam + lntParam
						+ latParam + numParam + sportTypeParam + sexParam
						+ pageParam + "&v=2", NearListResponse.class);
	}

	private void share() {

		String shareContent = "'我'在‘约运动’创建了群组：\"" + teamName+"\"的群组,等你来一起聊话题、约运动，详情：http://sportapp.example/ugroup/"+ teamId+" （分享自 @约运动）";
		String imageUrl = teamIcon;
		String actionname = teamName;

		mController.setShareContent(shareContent);
		UMediaObject uMediaObject = null;
		if("".equals(imageUrl)){
			uMediaObject = new UMImage(this, R.drawable.share_logo);
		}else if(imageUrl.contains("http://")){
			uMediaObject = new UMImage(this,imageUrl);
		}else{
			uMediaObject = new UMImage(this, "http://www.sportapp.example" + imageUrl);
		}
		mController.setShareMedia(uMediaObject);
		ShareSDK.getIntance(this).init(mController, "http://sportapp.example/ugroup/"+teamId, shareContent, uMediaObject, actionname);
		mController.openShare(this, false);
	}
	
	/**
	 * Both request outcomes call this, so the progress dialog and both pull indicators stop and
	 * the list shows the time of the last load.
	 */
	private void onLoadEnd() {
		disProgress();
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(getTime());
	}

	private String getTime() {
		// Formats the current time as month-day with 24-hour hours and minutes.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}
}
