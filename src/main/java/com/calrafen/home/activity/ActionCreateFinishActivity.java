/*
 * Shows the screen after a new activity is created: it finds the user's coordinates, lists nearby
 * users who share the activity's sport, and offers a button to share the activity through social
 * platforms. onCreate reads the intent extras, builds the list, then calls getLocation.
 * getLocation fills lnt and lat from the user-center API, the stored account or a fresh location
 * fix, and then posts GPS_OK to the handler. The handler calls getNearData, which fetches one page
 * of users into resultList, the list that the adapter displays. Pull-to-refresh and load-more set
 * pageno and repeat the whole location-then-search path.
 */
package com.calrafen.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.common.ui.BaseActivity;
import com.common.utils.StringUtils;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.disconver.adapter.NearInviteActionAdapter;
import com.calrafen.disconver.entity.NearListResponse;
import com.calrafen.disconver.entity.NearResponse;
import com.calrafen.main.activity.UserInfoActivity;
import com.calrafen.main.config.Config;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.NUser;
import com.calrafen.main.entity.User;
import com.calrafen.main.other.LocationManager;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.main.other.ShareSDK;
import com.calrafen.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class ActionCreateFinishActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Message code that the handler turns into a search once lnt and lat hold a valid position.
	 */
	private static final int GPS_OK=100;
	
	/**
	 * Written by getLocation and read by getNearData, so a search always uses the last position
	 * that was found.
	 */
	private double lnt,lat;
	private LocationManager mLocationManager;
	/**
	 * The adapter is given this same list, so it is changed in place and then followed by
	 * notifyDataSetChanged rather than being replaced.
	 */
	private List<NUser>  resultList=new ArrayList<NUser>();
	private NearInviteActionAdapter adapter;
	
	private LocationClient locationClient = null;//百度地图
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	
	private XListView xListView;
	/**
	 * One-based page index: 1 replaces the list contents and any higher value appends to them.
	 */
	private int pageno=1;
	private String sporttype="",num="2",sort="distance",d="1000";//默认1000米范围内搜索
	private String sex="";
	
	private String teamId="",teamName="",sportName="",teamIcon="";
	public static final String HINT_FORMAT="邀请附近的%s爱好者加入活动:";
	
	@Override
	public String getActivityName() {
		return "活动创建完成页";
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_group_create_finish);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.common_main_title);
		// This must run before initView, which passes teamId, teamName and sportName to the
		// adapter and the hint text.
		getIntentData();
		initView();
		initTitleBarNoBack("创建活动成功", null, "完成", this);
		// The progress dialog opened here is closed by onLoadEnd on every success, failure or
		// network-error path.
		showProgress("加载中...");
		getLocation();
	}
	private void getIntentData(){
		teamId=getIntent().getStringExtra("teamId");
		teamName=getIntent().getStringExtra("teamName");
		teamIcon=getIntent().getStringExtra("teamIcon");
		if(teamIcon==null){
			teamIcon="";
		}
		sporttype=getIntent().getStringExtra("sporttype");
		sportName=getIntent().getStringExtra("sportName");
	}
	private void initView(){
		xListView=(XListView) findViewById(R.id.group_finish_listView);
		// Load-more stays off until a page comes back with at least 10 users.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(new XListView.IXListViewListener() {
            
            @Override
            public void onRefresh() {
                pageno = 1;
                getLocation();
            }

            @Override
            public void onLoadMore() {
            	pageno =pageno+ 1;
            	getLocation();
            }
        });
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表前有两个头部视图，需减去偏移
				if (resultList.size() != position - 2) {
					if (position - 2 >= 0) {
						long userId = resultList.get(position - 2).getId();
						Intent intent = new Intent(ActionCreateFinishActivity.this,
								UserInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putLong("userId", userId);
						bundle.putString("userName", resultList.get(position - 2)
								.getNick());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		});
		adapter=new NearInviteActionAdapter(this,teamId, teamName, resultList);
		View headview = LayoutInflater.from(this).inflate(R.layout.ui_group_finish_header, null);
		TextView uMeng_btn=(TextView) headview.findViewById(R.id.group_finish_header_uMeng_btn);
		uMeng_btn.setText("邀请微信，QQ好友等加入你的活动");
		xListView.addHeaderView(headview);
		xListView.setAdapter(adapter);
		TextView hintTxt=(TextView) findViewById(R.id.group_finish_hint_txt);
		hintTxt.setText(String.format(HINT_FORMAT, sportName));
		findViewById(R.id.group_finish_header_uMeng_btn).setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title-bar action records an analytics event and closes the page.
		case R.id.menu_layout:
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "action_invite_ok");
			finish();
			break;
		case R.id.group_finish_header_uMeng_btn:
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "action_invite_friends");
			share();
			break;
		}
	}
	/**
	 * Runs getNearData without its own progress dialog, because the one from onCreate or the
	 * list's refresh indicator is already showing.
	 */
	private Handler handler=new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GPS_OK:
				getNearData(false);
				break;
			}
		};
	};
	private void getLocation(){
		// With Config.LOCATION off, the position comes from the server. Otherwise the stored
		// account coordinates are used, and the device is asked for a location only when those
		// coordinates are not valid.
		if(!Config.LOCATION){//如果没有定位功能，从用户中心接口获取经纬度
			RequestClient<NearResponse> loginReq = new RequestClient<NearResponse>();
			loginReq.setUseProgress(false);
			loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<NearResponse>() {
					@Override
					public void onLoadComplete(NearResponse baseResponse) {
						if (baseResponse.isSuccess()) {
							User result=baseResponse.getResult().getUser();
							String pos=result.getPosition();
							// The position string is read as "longitude latitude" separated by a
							// space. For example, "116.3 39.9" gives lnt=116.3 and lat=39.9.
							lnt=Double.parseDouble(pos.split(" ")[0]);
							lat=Double.parseDouble(pos.split(" ")[1]);
							if (StringUtils.isValidPosition(lat, lnt)) {
								if (ActionCreateFinishActivity.this != null && handler != null)
									handler.sendEmptyMessage(GPS_OK);
							} else {
								onLoadEnd();
								Toast.makeText(ActionCreateFinishActivity.this, "定位失败",Toast.LENGTH_SHORT).show();
							}
						} else {
							onLoadEnd();
							Toast.makeText(ActionCreateFinishActivity.this, "定位失败",Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onNetworkError() {
						onLoadEnd();
					}
				});
			loginReq.executeGet(this, "加载中...","http://www.appserver.example/toUserCenterV3API?",NearResponse.class);
		}else{	
			
			Account account = LoginInfo.getInstance().getAccount(this);
			lnt = account.getLnt();
			lat = account.getLat();
			if (StringUtils.isValidPosition(lat, lnt)) {
				if (this != null && handler != null)
					handler.sendEmptyMessage(GPS_OK);
			} else {
				mLocationManager = new LocationManager(this);
				mLocationManager.setLocationListener(new LocationManager.LocationListener() {
							@Override
							public void onLocatedSuccess() {
								// After a successful fix, the coordinates are read back from the
								// account rather than from the listener.
								Account account = LoginInfo.getInstance().getAccount(ActionCreateFinishActivity.this);
								lnt = account.getLnt();
								lat = account.getLat();
								if (ActionCreateFinishActivity.this != null && handler != null) {
									if (ActionCreateFinishActivity.this != null && handler != null) {
										handler.sendEmptyMessage(GPS_OK);
									} else {
										showToast("定位失败");
									}
								}
							}

							@Override
							public void onLocatedFailed() {
								onLoadEnd();
								Toast.makeText(ActionCreateFinishActivity.this,
										R.string.locate_failed, Toast.LENGTH_SHORT).show();
							}
						});
				mLocationManager.startLocate();
			}
	  }	
	}
	public void getNearData(boolean isShowProgress) {
		// With the defaults on page 1, this produces a query like
		// d=1000&sort=distance&lnt=..&lat=..&sporttype=..&sex=&pageno=1&v=2.
		String distanceParam = "d=" + d;
		String sortParam = "&sort=" + sort;
		String lntParam = "&lnt=" + lnt;
		String latParam= "&lat=" + lat;
		String sportParam= "&sporttype=" + sporttype;
		String sexParam= "&sex=" + sex;
		String pagenoParam = "&pageno=" + pageno;//页码
		RequestClient<NearListResponse> loginReq = new RequestClient<NearListResponse>();
		loginReq.setUseProgress(isShowProgress);
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<NearListResponse>() {
				@Override
				public void onLoadComplete(NearListResponse baseResponse) {
					// Refresh and load-more indicators are stopped first, even when the response
					// reports failure.
					onLoadEnd();
					if (baseResponse.isSuccess()) {
						ArrayList<NUser> list = baseResponse.getResult().getList();
						if (list != null && list.size() > 0) {
							// Page 1 replaces the old results, for example after a
							// pull-to-refresh. Later pages append to them.
							if (pageno == 1) {
								resultList.clear();
								resultList.addAll(list);
							} else {
								resultList.addAll(list);
							}
							// For example, if page 2 returns 7 users, they are appended and
							// load-more is switched off. A full page of 10 keeps it on.
							if (list.size()<10) {//一页10条,不够10条一页,就不再加载
								xListView.setPullLoadEnable(false);
							}else{
								xListView.setPullLoadEnable(true);
							}
							adapter.notifyDataSetChanged();
						} else {
							// An empty page leaves the existing rows in place and turns off
							// load-more.
							adapter.notifyDataSetChanged();
							xListView.setPullLoadEnable(false);
						}
					}
				}

				@Override
				public void onNetworkError() {
					onLoadEnd();
				}
			});
		loginReq.executeGet(this, "加载中...","http://www.appserver.example/SearchUAPI?" + distanceParam+ sortParam + lntParam + latParam + sportParam + sexParam + pagenoParam
				+ "&v=2",NearListResponse.class);
	}
	
	private void share() {
		String shareContent ="我在约运动发起了\""+teamName+"\"的活动,快来一起参与吧。"
				+ "详情：http://appserver.example/ma/"+teamId+" （分享自 @约运动）";
				
		String imageUrl = teamIcon;
		String actionname=teamName;
		mController.setShareContent(shareContent);
		UMediaObject urlImage=null;
		
		// teamIcon is never null here because getIntentData replaces null with "". An empty icon
		// falls back to the bundled logo.
		if("".equals(imageUrl)){
			urlImage = new UMImage(this, R.drawable.share_logo);
		}else{
			if (imageUrl.contains("http://")) {
				urlImage = new UMImage(this, imageUrl);// 网络图片
			} else {
				urlImage = new UMImage(this, "http://www.appserver.example"+ imageUrl);
			}
		}
		mController.setShareMedia(urlImage);
		String shareUrl_uMeng="http://appserver.example/ma/"+teamId;
		// The share helper is given the same text, link and image that were set on the controller
		// before the share panel opens.
		ShareSDK.getIntance(ActionCreateFinishActivity.this).init(mController, shareUrl_uMeng,shareContent,urlImage,actionname);
		mController.openShare(this, false);
	}
	private void onLoadEnd(){
		disProgress();
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// mLocationManager exists only if a device fix was requested, so locating is stopped only
		// in that case.
		if (mLocationManager != null) {
			mLocationManager.stopLocate();
		}
	}
}
