/*
 * Shown right after a group is created, this screen lists nearby people who like the group's sport
 * so the creator can invite them, and offers a share action. The group id, name, icon, sport type
 * and sport name come in through the launching intent. getLocation resolves coordinates into lnt
 * and lat, either from the saved account, from a fresh location fix or from a server lookup. It
 * then posts GPS_OK to the handler, which calls getNearData to fetch one page of nearby users into
 * resultList, the list that backs the adapter. onLoadEnd dismisses the loading indicator and ends
 * any pull refresh or load-more on every path that goes through it.
 */
package com.calrafen.disconver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.calrafen.disconver.adapter.NearInviteAdapter;
import com.calrafen.disconver.entity.NearListResponse;
import com.calrafen.disconver.entity.NearResponse;
import com.calrafen.main.activity.UserInfoActivity;
import com.calrafen.main.config.Config;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.NUser;
import com.calrafen.main.entity.User;
import com.calrafen.main.other.LocationManager;
import com.calrafen.main.other.LocationManager.LocationListener;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.main.other.ShareSDK;
import com.calrafen.view.xlistview.XListView;
import com.calrafen.view.xlistview.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建群组成功页面
 */
public class GroupCreateFinishActivity extends BaseActivity implements OnClickListener{

	/**
	 * The message sent once lnt and lat hold usable coordinates; handleMessage reacts only to this
	 * value.
	 */
	private static final int GPS_OK = 100;
	/**
	 * Backs NearInviteAdapter directly, so it is cleared and appended to in place, and the list is
	 * notified after each change.
	 */
	private List<NUser> resultList = new ArrayList<NUser>();
	private LocationClient locationClient = null;
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	public final static String HINT_FORMAT = "邀请附近的%s爱好者加入群组:";

	private XListView	xListView;
	private NearInviteAdapter adapter;
	/**
	 * Page of the nearby search, starting at 1; a refresh resets it to 1 and load-more raises it
	 * by one before searching again.
	 */
	private int pageno = 1 ;
	private String  sporttype = "";
	private String num = "2";
	private String sort = "distance";
	private String searchDistance="1000";//搜附近的人的范围：单位：m
	private String sex ="";

	/**
	 * Filled by getLocation before GPS_OK is posted, then written into the search query by
	 * getNearData.
	 */
	private double lnt;//请求的时候传的经度
	private double lat;//请求的时候传的纬度


	private String teamId = "";
	private String teamName = "";
	private String sportName = "";
	private String teamIcon = "";
	/**
	 * Created only when the stored position is invalid, and stopped in onDestroy if it was
	 * created.
	 */
	private LocationManager mLocationManager;//定位
	@Override
	public String getActivityName() {
		return "群组创建完成页";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_group_create_finish);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.common_main_title);	
		getIntentData();
		initView();
		// The title action shares this activity as its listener, so its click reaches onClick
		// below.
		initTitleBarNoBack("邀请群组成员", null, "完成", this);
		// The progress shown here is dismissed by onLoadEnd once the first search finishes or
		// fails.
		showProgress("加载中...");
		getLocation();
	}
	
	/**
	 * Missing extras leave these fields null; teamId must be a numeric string for the finish
	 * action to parse it.
	 */
	private void getIntentData() {
		//群组id , 群组名, 群logo, 群组sporttype, 运动名称
		teamId = getIntent().getStringExtra("teamId");
		teamName = getIntent().getStringExtra("teamName");
		teamIcon = getIntent().getStringExtra("teamIcon");
		sporttype = getIntent().getStringExtra("sporttype");
		sportName = getIntent().getStringExtra("sportName");
	}
	
	private void initView() {
		
		xListView = (XListView) findViewById(R.id.group_finish_listView);
		// Both pull gestures start disabled; getNearData turns load-more on once a full page
		// arrives.
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		xListView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				pageno =1;
				getLocation();
			}

			@Override
			public void onLoadMore() {
				pageno = pageno + 1;   
				getLocation();
			}
		});
		xListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表项位置减去2才是数据下标
				if (resultList.size() == (position - 2)) {
					return;
				}
				if ((position - 2) >= 0) {
					long userId = resultList.get(position - 2).getId();
					Intent intent = new Intent(GroupCreateFinishActivity.this, UserInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putLong("userId", userId);
					bundle.putString("userName", resultList.get((position - 2)).getNick());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		// The adapter receives the group id and name along with the shared result list it renders.
		adapter = new NearInviteAdapter(this, teamId, teamName, resultList);
		//add head view
		View header = LayoutInflater.from(this).inflate(R.layout.ui_group_finish_header, null);
		xListView.addHeaderView(header);
		xListView.setAdapter(adapter);
		TextView hintTxt = (TextView)findViewById(R.id.group_finish_hint_txt);
		// With sportName "running", for example, the hint reads "邀请附近的running爱好者加入群组:".
		hintTxt.setText(String.format(HINT_FORMAT, sportName));
		findViewById(R.id.group_finish_header_uMeng_btn).setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_layout:
			
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_create_success_invite_ok");
			//跳转到填写群组名字
			startActivity(new Intent(GroupCreateFinishActivity.this, 
					GroupNameActivity.class).putExtra("aId", Long.parseLong(teamId)));
			finish();
			break;
			
		case R.id.group_finish_header_uMeng_btn:
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_create_success_invite");
			share();
			break;
			
		default:
			break;
		}
	}
	
	
private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg){
			
			switch (msg.what) {
			// Searches without its own progress dialog, because the dialog from onCreate is still
			// showing on the first load.
			case GPS_OK:{
				getNearData(false);
			}
				break;
			default:
				
				break;
			}
		}
	};
	
	private void getLocation() {
		
		// Config.LOCATION chooses between coordinates kept on the device and a server lookup of
		// the user's position.
		if(Config.LOCATION) {
			//本地定位
			Account account = LoginInfo.getInstance().getAccount(this);
			lnt = account.getLnt();
			lat = account.getLat();
			// Valid stored coordinates skip a new fix and go straight to the search.
			if(StringUtils.isValidPosition(account.getLat(), account.getLnt())){
				
				if(this != null && handler != null){
					handler.sendEmptyMessage(GPS_OK);
				}
			} else {
				
				//重新定位
				mLocationManager = new LocationManager(this);
				mLocationManager.setLocationListener(new LocationListener() {
					
					@Override
					public void onLocatedSuccess() {
						// After a successful fix the coordinates are read back from the account
						// rather than from the listener.
						lnt = LoginInfo.getInstance().getAccount(GroupCreateFinishActivity.this).getLnt();
						lat = LoginInfo.getInstance().getAccount(GroupCreateFinishActivity.this).getLat();
						if(GroupCreateFinishActivity.this != null && handler != null){
							handler.sendEmptyMessage(GPS_OK);
						}
					}
					
					@Override
					public void onLocatedFailed() {
						// A failed fix ends the loading state and shows a toast, so no search
						// runs.
						onLoadEnd();
						Toast.makeText(GroupCreateFinishActivity.this, R.string.locate_failed, Toast.LENGTH_SHORT).show();
					}
				});
				mLocationManager.startLocate();
			}
		} else {
			//网络定位
			RequestClient<NearResponse> loginReq = new RequestClient<NearResponse>();
			loginReq.setUseProgress(false);
			loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<NearResponse>() {
				
				@Override
				public void onLoadComplete(NearResponse baseResponse) {
					
					if (baseResponse.isSuccess()) {
						//经 | 纬
						User result = baseResponse.getResult().getUser();
						String position = result.getPosition();
						// The position string holds longitude then latitude separated by a space,
						// so "116.3 39.9" gives lnt 116.3 and lat 39.9.
						lnt = Double.parseDouble(position.split(" ")[0]);
						lat = Double.parseDouble(position.split(" ")[1]);
						if(StringUtils.isValidPosition(lat, lnt)){
							if(GroupCreateFinishActivity.this != null && handler != null){
								
								handler.sendEmptyMessage(GPS_OK);
							}
						} else {
							Toast.makeText(GroupCreateFinishActivity.this, "定位失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(GroupCreateFinishActivity.this, "定位失败", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onNetworkError() {
					onLoadEnd();
				}
			});
			loginReq.executeGet(this, "加载中...", "http://www.sportsapp.example/toUserCenterV3API?", NearResponse.class);
		}
	}
	
	/**
	 * The query sends radius, sort, coordinates, count, sport type, sex and page; an empty sex
	 * yields "&sex=".
	 */
	public void getNearData(boolean isShowProgress) {
		String para1 = "d=" + searchDistance;
		String para2 = "&sort=" + sort;
		String para3 = "&lnt=" + lnt;
		String para4 = "&lat=" + lat;
		String para5 = "&num=" + num;
		String para6 = "&sporttype=" + sporttype;
		String para7 = "&sex=" + sex;
		String para8 = "&pageno=" + pageno;
		
		RequestClient<NearListResponse> loginReq = new RequestClient<NearListResponse>();
		loginReq.setUseProgress(isShowProgress);
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<NearListResponse>() {
			
			@Override
			public void onLoadComplete(NearListResponse baseResponse) {
				// Loading ends before the response is checked, so the indicator stops even on an
				// unsuccessful result.
				onLoadEnd();
				if (baseResponse.isSuccess()) {
					
					ArrayList<NUser> resultList2 = baseResponse.getResult().getList();
					if (resultList2 != null && resultList2.size() > 0) {
						// Page 1 replaces the current list and later pages are appended, so
						// load-more keeps the earlier rows.
						if (pageno == 1) {
							resultList.clear();
							resultList.addAll(resultList2);
						} else {
							resultList.addAll(resultList2);
						}
						// A page of fewer than 10 users is taken as the last, so load-more is
						// disabled; 10 or more keeps it enabled.
						if (resultList2.size() < 10) {
							xListView.setPullLoadEnable(false);
						} else {
							xListView.setPullLoadEnable(true);
						}
						adapter.notifyDataSetChanged();						
					} else {
						// An empty page leaves the list unchanged and turns off load-more.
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
		String url = "http://www.sportsapp.example/SearchUAPI?"
				+ para1 + para2 + para3 + para4 + para5 + para6 + para7
				+ para8 + "&v=2";
		loginReq.executeGet(this, "加载中...", url, NearListResponse.class);
	}
	
	/**
	 * 分享
	 */
	private void share() {
		// The shared text embeds the group name and a group page address built from teamId.
		String shareContent = "'我'在‘约运动’创建了群组：\"" + teamName
				+ "\"的群组,等你来一起聊话题、约运动，详情：" 
				+ "http://sportsapp.example/ugroup/" + teamId
				+" （分享自 @约运动）";
		String imageUrl = teamIcon;
		String actionname = teamName;
		mController.setShareContent(shareContent);
		UMediaObject uMediaObject = null;
		if("".equals(imageUrl)) {
			uMediaObject = new UMImage(GroupCreateFinishActivity.this, R.drawable.share_logo);
		} else {
			if(imageUrl.contains("http://")) {
				uMediaObject = new UMImage(GroupCreateFinishActivity.this, imageUrl);
			} else {
				uMediaObject = new UMImage(GroupCreateFinishActivity.this, "http://www.sportsapp.example" + imageUrl);
			}
		}
		mController.setShareMedia(uMediaObject);
		// The share helper is given the same target address, text, image and the group name as
		// title.
		ShareSDK.getIntance(this).init(mController, 
				"http://sportsapp.example/ugroup/"+ teamId,//targetUrl
				shareContent,//内容 
				uMediaObject, //分享图片
				actionname);// 分享标题

		// 是否只有已登录用户才能打开分享选择页
		mController.openShare(this, false);
	}
	
	/**
	 * Stops both the refresh and the load-more animations, since this may end either kind of
	 * request.
	 */
	private void onLoadEnd() {
		
		disProgress();
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops an active location request so its listener does not fire after the screen is
		// destroyed.
		if(mLocationManager != null) {
			mLocationManager.stopLocate();
		}
	}
	
	
}
