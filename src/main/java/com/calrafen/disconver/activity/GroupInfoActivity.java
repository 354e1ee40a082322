/*
 * Shows a group's profile: it loads the group by the "id" extra, then fills in leader, place,
 * description, member count, a photo grid and a row of member avatars. getGroupData stores the
 * team and its photos in fields before calling setData, which reads them. The leader and member
 * rows open other screens once the team has loaded. The quit row posts a quit request and returns
 * to the main screen when it succeeds.
 */
package com.calrafen.disconver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.disconver.adapter.GroupInfoMenbAdapter;
import com.calrafen.disconver.entity.GroupItemResponse;
import com.calrafen.disconver.entity.GroupPhotos;
import com.calrafen.disconver.entity.GroupTeam;
import com.calrafen.home.adapter.GroupImageAdapter;
import com.calrafen.main.activity.ImageViewerActivity;
import com.calrafen.main.activity.MainActivity;
import com.calrafen.main.activity.UserInfoActivity;
import com.calrafen.main.entity.BaseResponse;
import com.calrafen.main.entity.Image;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.CircleImageView;
import com.calrafen.view.GridViewInScollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupInfoActivity extends BaseActivity implements OnClickListener{

	/**
	 * Holds the loaded team, or null until the request succeeds; the click handlers check it
	 * before use.
	 */
	private GroupTeam resultList;
	/**
	 * Group id from the intent, defaulting to 0; it is used for both the load request and the quit
	 * request.
	 */
	private long id;
	TextView  back, title;
	private String info;
	private String addr;
	private String sportType;
	private TextView infoTextView;
	private String photourls;
	/**
	 * Member entries parsed from the team's addtext, each map holding an "id" and, when present, a
	 * "url".
	 */
	private List<Map<String, Object>> photoList ;
	private GroupInfoMenbAdapter groupAdapter;
	
	protected List<GroupPhotos> teamphotos;

	private String[] urls = new String[4];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.group_info_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_main_title);
		init();
		getGroupData();
	}
	
	@Override
	public String getActivityName() {
		return "群组-群资料";
	}
	
	private void init() {
		// The back arrow and the three row listeners are set before any data arrives, so clicks
		// can come before the team loads.
		id = getIntent().getLongExtra("id", 0);
		back = (TextView) findViewById(R.id.back_btn);
		title = (TextView) findViewById(R.id.title);
		
		photoList = new ArrayList<Map<String, Object>>();
		
		back.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.back_jiantou, 0, 0, 0);
		((LinearLayout) findViewById(R.id.group_manage_leader_lay)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.group_manage_menber)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.group_manage_logout)).setOnClickListener(this);
		findViewById(R.id.back_layout).setOnClickListener(this);
		title.setText("群资料");
	}
	
	private void getGroupData() {
		
		// The id is copied before the request is built and used to form the team address.
		final long id1 = id;
		RequestClient<GroupItemResponse> request = new RequestClient<GroupItemResponse>();
		request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<GroupItemResponse>() {
			
			@Override
			public void onLoadComplete(GroupItemResponse response) {
				
				if(response.isSuccess()) {
					// Both fields are stored before setData, because setData reads resultList and
					// teamphotos instead of the response.
					resultList = response.getResult().getTeam();
					teamphotos = response.getResult().getTeamphotos();
					setData(response);
				} else {
					showToast(response.getInfo());
				}
			}

			@Override
			public void onNetworkError() { }
		});
		request.executeGet(this, "正在加载...", "http://www.sportsapp.example/" + 
				"team/" + id1 , GroupItemResponse.class);
	}
	
	private void setData(GroupItemResponse response) {
		
		TextView place = (TextView) findViewById(R.id.group_manage_place);
		CircleImageView leaderLogoIma = (CircleImageView) findViewById(R.id.group_manage_create_photo);
		TextView leaderNick = (TextView) findViewById(R.id.group_manage_nick);
		ImageView sport = (ImageView) findViewById(R.id.group_manage_sport);
		TextView groupCount = (TextView) findViewById(R.id.group_manage_groupcount);
		infoTextView = (TextView) findViewById(R.id.group_manage_xiangqing);
		info = resultList.getInfo();
		addr = resultList.getPlace();
		sportType = resultList.getSporttype();
		sport.setImageResource(CommonUtil.getSportImagePress(sportType));
		// The description is rendered as HTML, so its markup is shown as formatting.
		infoTextView.setText(Html.fromHtml(info));
		place.setText(addr);
		leaderNick.setText(resultList.getLeadername());
		// The member count is put into the count_pepole string resource.
		groupCount.setText(getString(R.string.count_pepole, resultList.getTotalnum()));
		this.photourls = resultList.getLogo();
		String leaderLogo = resultList.getLeaderlogo(); 
		// The leader's avatar path is relative and gets the site host put in front of it.
		SysApplication.getInstance().loadImage("http://www.sportsapp.example" + leaderLogo
				, leaderLogoIma, 10);//群主头像
		
		// Slot 0 holds the group logo, and slots 1 to 3 hold the first three team photos with a
		// non-empty small url; other slots stay null.
		String[] urls = new String[4];
		urls[0] = resultList.getLogo();
		
		if (teamphotos.size() > 0) {
			for(int i = 0; i<teamphotos.size(); i++) {
				if (i < 3 ) {
					if (!"".equals(teamphotos.get(i).getSurl())) {
						urls[i+1] = teamphotos.get(i).getSurl();
					}
				}
			}
		}
		
		GridViewInScollView grid = (GridViewInScollView) findViewById(R.id.group_manage_gridView);
		grid.setSelector(R.color.transparent);
		grid.setHaveScrollbar(false);
		GroupImageAdapter adapter = new GroupImageAdapter(Arrays.asList(urls), this);
		grid.setAdapter(adapter);
		
		adapter.setParentWidth(BaseApplication.sWidth);
		adapter.notifyDataSetChanged();
		final List<String> urlList = Arrays.asList(urls);
		grid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ArrayList<Image> listUr = new ArrayList<Image>();
				// The viewer list skips null and empty slots and turns each url into a full-size
				// image address.
				for (String url : urlList) {
					if (url != null && !"".equals(url)) {
						Image img = new Image();
						String newUrl = CommonUtil.url(url);
						img.setBigImg(newUrl);
						listUr.add(img);
					}
				}
				Intent intent = new Intent(GroupInfoActivity.this,
						ImageViewerActivity.class);
				intent.putExtra("intent_urls", listUr);
				intent.putExtra("intent_position", position);
				startActivity(intent);
			}
		});
		
		
		photoList.clear();
		String str = resultList.getAddtext();
		if(str == null) {
			str = "";
		}
		// addtext is read as entries split by "|", each "id:url", and at most five are kept;
		// "12:/a.jpg|34" gives {id 12, url /a.jpg} and {id 34}.
		String[] ui = str.split("\\|");
		
		for(int i=0; i<(ui.length<=5?ui.length:5); i++) {
			String[] sU = ui[i].split(":");
			if(sU.length>0){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", sU[0]);
				if(sU.length>1) {
					map.put("url", sU[1]);
				}
				// An entry with an empty id is dropped, so a null or empty addtext gives no
				// members.
				if(!"".equals(sU[0])) {
					photoList.add(map);
				}
			}
		}
		
		// The quit row is hidden when the current user is the leader or when isteam is 0 or less.
		if(resultList.getLeaderid() == LoginInfo.getInstance()
				.getAccount(this).getUserid() || response.getResult().getIsteam() <= 0) {
			//群主或非群成员不显示退出按钮
			((LinearLayout) findViewById(R.id.group_manage_logout)).setVisibility(View.GONE);
		}
		GridView gridView = (GridView) findViewById(R.id.group_manage_groupgridview);
		gridView.setSelector(R.color.transparent);
		groupAdapter = new GroupInfoMenbAdapter(photoList, this);
		// The member grid is 235 density-independent pixels wide with 5 of spacing, laid out as
		// five columns to fit the five kept entries.
		LayoutParams params = new LayoutParams((int)(235*BaseApplication.sDensity), LayoutParams.WRAP_CONTENT);
		gridView.setLayoutParams(params);
		gridView.setHorizontalSpacing((int)(5*BaseApplication.sDensity));
		gridView.setNumColumns(5);
		gridView.setAdapter(groupAdapter);
	}
	
	@Override
	public void onClick(View view) {
		// One intent is shared by the leader and member cases, and each sets its own target.
		Intent intent = new Intent();
		switch (view.getId()) {
			case R.id.back_layout:
				finish();
				break;
				
			case R.id.group_manage_logout:
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_detail_click_quit");//群信息点击退出组
				loginOut();
				break;
			case R.id.group_manage_leader_lay://跳转到群主个人页面
					// Ignores the tap if the team has not loaded yet.
					if (resultList == null) break;
					long userId = resultList.getLeaderid();
					intent.setClass(this, UserInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putLong("userId", userId);
					intent.putExtras(bundle);
					startActivity(intent);
				break;
			case R.id.group_manage_menber://查看全部成员 跳转到GroupMenbersActivity
					if (resultList == null) break;
					intent.setClass(this, GroupMenbersActivity.class);
					intent.putExtra("id",resultList.getId());
					startActivity(intent);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Posts the group id to the quit endpoint; a network error does nothing, and a failure shows
	 * the server's message.
	 */
	private void loginOut() {
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", "" + id);
		RequestClient<BaseResponse> loginReq = new RequestClient<BaseResponse>();
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {
			@Override
			public void onLoadComplete(BaseResponse baseResponse) {
				
				if(baseResponse.isSuccess()) {
					showToast("退出成功");
					Intent intent = new Intent(GroupInfoActivity.this, MainActivity.class);
					// CLEAR_TOP removes the activities above an existing main screen, so back does
					// not return to this group.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					showToast(baseResponse.getInfo());
				}
			}

			@Override
			public void onNetworkError() {

			}
		});
		loginReq.executePost(this, "加载中...", "http://www.sportsapp.example/quitTeamAPI?",
				BaseResponse.class, params);
	}
}
