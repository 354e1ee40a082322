/*
 * Shows one group's detail screen and lets the user join it, post topics or actions, open its
 * group chat, and, as the group leader, manage its photos. onStart fetches the group record and
 * the first page of topics; setData then fills the list header and picks one of three layouts:
 * leader, non-member, or member. Topic paging shares pageno and isLoading between the list
 * listeners and getTopic's callbacks. A picked or captured image is scaled, saved as a JPEG,
 * uploaded by upload(), and then send() posts the whole photo URL list. Chat lookups run on
 * background threads and report back to the main thread through the Handler.
 */
package com.calrafen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.utils.LogUtil;
import com.common.volleyext.RequestClient;
import com.common.volleyext.RequestClient.OnLoadCompleteListener;
import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.exceptions.EaseMobException;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.adapter.FindItemAdapter;
import com.calrafen.adapter.NearPersonAdapter;
import com.calrafen.adapter.TopicAdpter;
import com.calrafen.adapter.TopicImageAdapter;
import com.calrafen.entity.BaseResponse;
import com.calrafen.entity.GroupItemResponse;
import com.calrafen.entity.GroupPhotos;
import com.calrafen.entity.GroupTeam;
import com.calrafen.entity.GroupTopic;
import com.calrafen.entity.Topic;
import com.calrafen.other.ShareSDK;
import com.calrafen.service.YYDService;
import com.calrafen.tools.BitmapUtil;
import com.calrafen.tools.HttpUtil;
import com.calrafen.tools.QiNiuUtil;
import com.calrafen.tools.QiNiuUtil.QiniuListener;
import com.calrafen.tools.SharedPrefeUtil;
import com.calrafen.tools.StorageUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.tools.echat.MyHXSDKHelper;
import com.calrafen.view.CircleImageView;
import com.calrafen.view.PopuViewUtil;
import com.calrafen.view.xlistview.XListView;
import com.calrafen.view.xlistview.XListView.IXListViewListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 群组详细内容的展示
 */
public class GroupNameActivity extends BaseActivity {

	/**
	 * Group id read from the "aId" extra; it goes into every request URL and into the extras
	 * passed to child screens.
	 */
	private long aId;
	TextView xiangqing, nick, groupNum, topicNum, title;
	/**
	 * Group record from the latest successful getGroupData. It starts as an empty GroupTeam, so
	 * click handlers have an object to read before the first load finishes.
	 */
	GroupTeam resultList;
	TextView backButton, menuButton;
	Button shenqingjiaru, createaction, createtopic, share;
	GridView groupgGridView;
	/**
	 * Optional "where" extra. When it is non-null, init joins the group at once, the join runs
	 * without a progress dialog or failure toast, and setData never shows the apply-to-join bar.
	 */
	private String where = "";
	HttpUtil httpUtil = HttpUtil.getInstance();
	protected List<GroupPhotos> teamphotos;
	protected List<Map<String, Object>> photoList;
	protected List<Topic> topicList;
	XListView listView;
	TopicAdpter groupTopicAdpter;
	/**
	 * 1-based topic page. Refresh and onStart reset it to 1 and load-more increments it; getTopic
	 * clears the list only when it is 1.
	 */
	private int pageno = 1;
	/**
	 * True while a topic request is in flight; the pull listeners skip new requests until a
	 * callback clears it.
	 */
	private boolean isLoading = false;
	/**
	 * Only the first group fetch shows a progress dialog; later fetches from onStart load quietly.
	 */
	private boolean isFirst = true;
	/**
	 * Photo URLs behind the leader's editable grid. An empty string marks the "add" slot, kept
	 * last, and the list never grows past four entries.
	 */
	private List<String> listUrl;
	UMSocialService mController;
	private TopicImageAdapter adapterLogo;
	private Bitmap avatarBitmap;
	private static final int REQUEST_PHOTO = 1005;
	/**
	 * Camera output path handed to the popup and read back when REQUEST_PHOTO returns.
	 */
	private String tempPhotoPath = StorageUtil.getDirByType(5) + "/" + "temp.jpg";
	/**
	 * Path of the compressed JPEG that upload() sends.
	 */
	private String filePath = "";
	/**
	 * Grid position last tapped; upload's success callback replaces or inserts at this index.
	 */
	private int clickId = 0;
	private LinearLayout placeLayout, leaderLayout, itemLayout, menberLayout;
	TextView place;
	FindItemAdapter groupAdapter;
	/**
	 * Topic count from the group response, shown in the header.
	 */
	int count;
	/**
	 * Chat group object written by the background threads in joinGrop and getGroupNo.
	 */
	private EMGroup group;
	/**
	 * Set to false when the current user's chat member name is already in the group. It is passed
	 * to the chat screen and stops sendJoinMsg from announcing a repeat join.
	 */
	private boolean isFirstJoin;
	private static final int MSG_JOIN_SUCCESS = 200;
	private static final int MSG_JOIN_FAILED = 300;

	/**
	 * Format for the chat button label; %d is the member count from MSG_GROUP_NO.
	 */
	private static final String FOMAT_TAOLUN = "群聊(%d)";
	private static final int MSG_GROUP_NO = 500;
	View view;

	// 大于0表示已是群成员
	int isteam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and the title layout
		// can only be set after it.
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.group_name_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_main_title);
		MobclickAgent.onEvent(BaseApplication.getAppContext(),"group_detail");
		init();
	}

	@Override
	public String getActivityName() {
		return "群组-群简介";
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Reads the extras, finds views in both the activity layout and the separately inflated
	 * header, wires every click to the shared listener, and sets up the paged topic list.
	 */
	private void init() {
		Bundle bundle = this.getIntent().getExtras();
		aId = bundle.getLong("aId");
		where = bundle.getString("where");
		// A non-null "where" extra starts a silent join request immediately.
		if (where != null) {
			jiaruGroup();
		}
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		LayoutInflater inflater = getLayoutInflater();
		// The group info block is inflated on its own and added as a list header, so its children
		// are found through view.findViewById, while the buttons and title live in the activity
		// layout.
		view = inflater.inflate(R.layout.group_name_view, null);

		backButton = (TextView) findViewById(R.id.back_btn);
		title = (TextView) findViewById(R.id.title);
		menuButton = (TextView) findViewById(R.id.menu);

		xiangqing = (TextView) view.findViewById(R.id.group_name_xiangqing);
		nick = (TextView) view.findViewById(R.id.group_name_nick);
		groupNum = (TextView) view.findViewById(R.id.group_name_groupcount);
		topicNum = (TextView) view.findViewById(R.id.group_name_topiccount);

		shenqingjiaru = (Button) findViewById(R.id.group_name_shenqingjiaru);
		createaction = (Button) findViewById(R.id.group_name_createaction);
		createtopic = (Button) findViewById(R.id.group_name_createtopic);
		share = (Button) findViewById(R.id.group_name_share);

		listView = (XListView) findViewById(R.id.group_name_topic_listview);
		place = (TextView) view.findViewById(R.id.group_name_place);
		placeLayout = (LinearLayout) view.findViewById(R.id.group_name_place_lay);
		placeLayout.setOnClickListener(onClickListener);
		leaderLayout = (LinearLayout) view.findViewById(R.id.group_name_create_leader);
		leaderLayout.setOnClickListener(onClickListener);
		itemLayout = (LinearLayout) view.findViewById(R.id.group_name_item);
		itemLayout.setOnClickListener(onClickListener);
		menberLayout = (LinearLayout) view.findViewById(R.id.group_name_menber);
		menberLayout.setOnClickListener(onClickListener);

		backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_jiantou, 0, 0, 0);
		createtopic.setOnClickListener(onClickListener);
		share.setOnClickListener(onClickListener);
		createaction.setOnClickListener(onClickListener);
		this.findViewById(R.id.back_layout).setOnClickListener(onClickListener);
		this.findViewById(R.id.menu_layout).setOnClickListener(onClickListener);
		shenqingjiaru.setOnClickListener(onClickListener);

		resultList = new GroupTeam();
		photoList = new ArrayList<Map<String, Object>>();
		topicList = new ArrayList<Topic>();
		groupTopicAdpter = new TopicAdpter(this, topicList);
		// The header is added before setAdapter; older Android releases reject addHeaderView after
		// an adapter is set.
		listView.addHeaderView(view);
		listView.setPullLoadEnable(true);
		listView.setAdapter(groupTopicAdpter);
		listView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				// Ignored while a request is running, so a second pull cannot reset or bump pageno
				// mid-load.
				if (!isLoading) {
					pageno = 1;
					getTopic();
				}
			}

			@Override
			public void onLoadMore() {
				if (!isLoading) {
					pageno++;
					getTopic();
				}
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Topic rows begin at position 2 (index = position - 2). With 5 topics, position 7
				// is the row after the last topic, and tapping it loads the next page.
				if (arg2 == topicList.size() + 2) {
					pageno++;
					getTopic();
				} else {
					// Type 1 topics open the action screen with both the action id and the topic
					// id; all other types open the topic screen with the topic id.
					if (topicList.get(arg2 - 2).getType() == 1) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(),"group_detail_click_action");
						startActivity(new Intent(GroupNameActivity.this, FindItemActivity.class).putExtra(
								"aId", topicList.get(arg2 - 2).getActionid())
								.putExtra("topicid", topicList.get(arg2 - 2).getId()));
					} else {
						MobclickAgent.onEvent(BaseApplication.getAppContext(),"group_detail_click_topic");
						startActivity(new Intent(GroupNameActivity.this, TopicActivty.class).putExtra(
								"id", topicList.get(arg2 - 2).getId()));
					}
				}
			}
		});
	}

	/** 获取群信息 */
	private void getGroupData() {

		String url = "http://www.groupsport.example/team/" + aId;
		RequestClient<GroupItemResponse> request = new RequestClient<GroupItemResponse>();
		// onStart calls this on every start, so after the first load the refresh happens without a
		// dialog.
		if (isFirst) {
			request.setUseProgress(true);
		} else {
			request.setUseProgress(false);
		}
		request.setOnLoadCompleteListener(new OnLoadCompleteListener<GroupItemResponse>() {

			@Override
			public void onLoadComplete(GroupItemResponse response) {
				isFirst = false;
				if (response.isSuccess()) {
					// Clears the previous photo list before it is replaced by the new response's
					// list.
					if (teamphotos != null) {
						teamphotos.clear();
					}
					resultList = response.getResult().getTeam();
					count = response.getResult().getCount();
					isteam = response.getResult().getIsteam();
					teamphotos = response.getResult().getTeamphotos();
					// setData must run first because it reads the fields just assigned. getGroupNo
					// then uses resultList's chat id.
					setData();
					getGroupNo();
				} else {
					showToast(response.getInfo());
				}
			}

			@Override
			public void onNetworkError() {

			}
		});
		request.executeGet(this, "正在加载...", url, GroupItemResponse.class);
	}

	/** 获取话题列表 */
	private void getTopic() {

		// pageno is read when the URL is built, so the listeners must change it before calling
		// this.
		String url = "http://www.groupsport.example/teamTopic/" + aId + "?pageno=" + pageno;
		// Set before the request is sent. Both callbacks clear it, so a failure does not leave
		// paging locked.
		isLoading = true;
		RequestClient<GroupTopic> request = new RequestClient<GroupTopic>();
		request.setUseProgress(false);
		request.setOnLoadCompleteListener(new OnLoadCompleteListener<GroupTopic>() {

			@Override
			public void onLoadComplete(GroupTopic response) {
				isLoading = false;
				onLoadEnd();
				if (response.isSuccess()) {
					if (response.getResult().size() > 0) {
						// Page size is treated as 10: a page of 7 turns off pull-to-load, and a
						// full page of 10 keeps it on.
						if (response.getResult().size() < 10) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}
						// Page 1 replaces the list; later pages append to it.
						if (pageno == 1) {
							topicList.clear();
						}
						topicList.addAll(response.getResult());
						groupTopicAdpter.notifyDataSetChanged();
					} else {
						// An empty page ends paging. The "no more" toast appears only if topics
						// are already shown, so a group with no topics stays silent.
						listView.setPullLoadEnable(false);
						if (topicList.size() > 0) {
							showToast(R.string.no_more);
						}
					}
				} else {
					showToast(response.getInfo());
				}
			}

			@Override
			public void onNetworkError() {
				// Network errors still clear the flag and stop the list indicators so the user can
				// pull again.
				isLoading = false;
				onLoadEnd();
			}
		});
		request.executeGet(this, "正在加载...", url, GroupTopic.class);
	}

	/** 加入群 */
	private void jiaruGroup() {
		MobclickAgent.onEvent(BaseApplication.getAppContext(),"group_detail_click_join");
		String url = "http://www.groupsport.example/jionTeamAPI?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", "" + aId);
		RequestClient<BaseResponse> loginReq = new RequestClient<BaseResponse>();
		// Silent mode for the automatic join: no progress dialog, and failures are not shown (see
		// the where == null check below).
		if (where != null) {
			loginReq.setUseProgress(false);
		}
		loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<BaseResponse>() {

			@Override
			public void onLoadComplete(BaseResponse response) {
				if (response.isSuccess()) {
					showToast("加入群组成功.");
					// 不显示底部申请加入布局
					findViewById(R.id.group_name_shenqingjiaru_lay).setVisibility(View.GONE);
					createaction.setVisibility(View.VISIBLE);
					menuButton.setVisibility(View.VISIBLE);
					createtopic.setVisibility(View.VISIBLE);
					findViewById(R.id.group_name_share_lay).setVisibility(View.VISIBLE);
					xiangqing.setSingleLine(false);
					xiangqing.setMaxLines(2);
					placeLayout.setVisibility(View.GONE);
					leaderLayout.setVisibility(View.GONE);
					menberLayout.setVisibility(View.GONE);
					// 添加用户图片
					Map<String, Object> mapUser = new HashMap<String, Object>();
					mapUser.put("id", BaseApplication.sAccount.getUserid());
					mapUser.put("url", BaseApplication.sAccount.getLogo());
					photoList.add(mapUser);
					GridView groupgridview = (GridView) view.findViewById(R.id.group_name_groupgridview);
					groupgridview.setSelector(R.color.transparent);
					// Raw pixel sizing: 84 px per member by 74 px high, so 3 members gives a 252
					// px wide strip.
					LayoutParams params = new LayoutParams(photoList.size() * 84, 74);
					groupgridview.setLayoutParams(params);
					groupgridview.setHorizontalSpacing(5);
					groupgridview.setVerticalSpacing(0);
					// One column per member keeps the strip on a single row.
					groupgridview.setNumColumns(photoList.size());
					// Reuses the adapter built in setData when one exists, since it wraps the same
					// photoList.
					if (groupAdapter == null) {
						groupAdapter = new FindItemAdapter(photoList, GroupNameActivity.this);
					}
					groupgridview.setAdapter(groupAdapter);
					groupAdapter.notifyDataSetChanged();
					showOrHideChatHint();
				} else if(where == null){
					showToast(response.getInfo());
				}
			}

			@Override
			public void onNetworkError() {

			}
		});
		loginReq.executePost(this, "发送中...", url, BaseResponse.class, params);
	}

	/**
	 * Fills the header from resultList, count and teamphotos, and chooses the layout. teamphotos
	 * must be non-null here because its size is read.
	 */
	private void setData() {
		title.setText(httpUtil.dataOrNull(resultList.getName()));
		xiangqing.setText(httpUtil.dataOrNull(resultList.getInfo()));
		nick.setText(httpUtil.dataOrNull(resultList.getLeadername()));
		groupNum.setText("群组成员" + resultList.getTotalnum() + "人");
		place.setText(resultList.getPlace());
		CircleImageView leaderIma = (CircleImageView) view.findViewById(R.id.group_name_create_photo);
		topicNum.setText("话题" + count);

		placeLayout = (LinearLayout) view.findViewById(R.id.group_name_place_lay);
		leaderLayout = (LinearLayout) view.findViewById(R.id.group_name_create_leader);
		itemLayout = (LinearLayout) view.findViewById(R.id.group_name_item);
		menberLayout = (LinearLayout) view.findViewById(R.id.group_name_menber);

		// Slot 0 holds the logo and slots 1–3 hold up to the first three thumbnails; unfilled
		// slots stay null.
		String[] newUrls = new String[4];

		newUrls[0] = resultList.getLogo();
		if (teamphotos.size() > 0) {
			for (int i = 0; i < teamphotos.size(); i++) {
				if (i < 3) {
					// An empty thumbnail leaves its slot null. For example, if photo 1 is empty,
					// slot 2 stays null while slots 1 and 3 are filled.
					if (!"".equals(teamphotos.get(i).getSurl())) {
						newUrls[i + 1] = teamphotos.get(i).getSurl();
					}
				}
			}
		}
		GridView gridView = (GridView) view.findViewById(R.id.group_name_gridView);
		gridView.setSelector(R.color.transparent);
		listUrl = new ArrayList<String>();
		LayoutParams lp = (LayoutParams) itemLayout.getLayoutParams();
		// 群主可以编辑群组图片
		if (resultList.getLeaderid() == BaseApplication.sAccount.getUserid()) {
			showOrHideChatHint();
			// Starts with the add slot and inserts each non-empty URL before it. Once four entries
			// exist, index 3 is overwritten instead. Logo L with photos A, B, C: [""] → [L,""] →
			// [L,A,""] → [L,A,B,""] → [L,A,B,C], so the add slot disappears.
			listUrl.add("");
			for (String url : newUrls) {
				if (url != null && !"".equals(url)) {
					if (listUrl.size() >= 4) {
						listUrl.remove(3);
						listUrl.add(3, url);
					} else {
						listUrl.add(listUrl.size() - 1, url);
					}
				}
			}
			adapterLogo = new TopicImageAdapter(listUrl, this);
			gridView.setAdapter(adapterLogo);
			gridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Remembered so that onActivityResult → upload() knows which slot the new
					// image belongs to.
					clickId = arg2;
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					// The add slot and position 0 get the short album/camera/cancel menu. Other
					// images get the edit menu, which receives listUrl, the index and the adapter.
					if ("".equals(listUrl.get(arg2)) || clickId == 0) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(),"group_photo_add_click");
						String[] popuItem =
								new String[] { "相册", "照相机", "取消" };
						// 设置资源
						for (String string : popuItem) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("text", string);
							list.add(map);
						}
						new PopuViewUtil(GroupNameActivity.this).showNoUrlBottom(list, tempPhotoPath);
					} else {
						MobclickAgent.onEvent(BaseApplication.getAppContext(),"group_photo_edit_click");
						String[] popuItem =
								new String[] { "设置为头像", "相册", "照相机", "删除图片", "取消" };
						// 设置资源
						for (String string : popuItem) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("text", string);
							list.add(map);
						}
						new PopuViewUtil(GroupNameActivity.this).showGroupUrlBottom(list, listUrl,
								clickId, adapterLogo, tempPhotoPath);
					}
				}
			});
			createaction.setVisibility(View.VISIBLE);
			createtopic.setVisibility(View.VISIBLE);
			findViewById(R.id.group_name_share_lay).setVisibility(View.VISIBLE);
			findViewById(R.id.group_name_topiccount_lay).setVisibility(View.GONE);
			placeLayout.setVisibility(View.GONE);
			leaderLayout.setVisibility(View.GONE);
			menberLayout.setVisibility(View.GONE);
			xiangqing.setSingleLine(false);
			xiangqing.setMaxLines(2);

			menuButton.setText("邀请");

			lp.setMargins(0, 0, 0, 0);
			itemLayout.setLayoutParams(lp);
		} else if (isteam <= 0 && where == null) {
			NearPersonAdapter adapter = new NearPersonAdapter(newUrls, this);
			gridView.setAdapter(adapter);
			menuButton.setText("邀请");
			menuButton.setVisibility(View.GONE);
			findViewById(R.id.menu_layout).setOnClickListener(null);
			findViewById(R.id.group_name_shenqingjiaru_lay).setVisibility(View.VISIBLE);
		} else {
			showOrHideChatHint();
			NearPersonAdapter adapter = new NearPersonAdapter(newUrls, this);
			gridView.setAdapter(adapter);
			xiangqing.setSingleLine(false);
			xiangqing.setMaxLines(2);
			createaction.setVisibility(View.VISIBLE);
			createtopic.setVisibility(View.VISIBLE);
			findViewById(R.id.group_name_share_lay).setVisibility(View.VISIBLE);
			findViewById(R.id.group_name_topiccount_lay).setVisibility(View.GONE);
			placeLayout.setVisibility(View.GONE);
			leaderLayout.setVisibility(View.GONE);
			menberLayout.setVisibility(View.GONE);

			menuButton.setText("邀请");

			lp.setMargins(0, 0, 0, 0);
			itemLayout.setLayoutParams(lp);
		}

		String leaderLogo = httpUtil.dataOrNull(resultList.getLeaderlogo());
		SysApplication.getInstance().loadImage(SysApplication.getInstance().url(leaderLogo),
				leaderIma, 10);

		// Rebuilds the member strip from addtext in the form "id:url|id:url". For example,
		// "12:/a.jpg|34" gives two entries, and the second has an id but no url.
		photoList.clear();
		String addtext = httpUtil.dataOrNull(resultList.getAddtext());
		String[] userUrls = addtext.split("\\|");
		for (int i = 0; i < userUrls.length; i++) {
			String[] userUrl = userUrls[i].split(":");
			if (userUrl.length > 0) {
				Map<String, Object> mapUser = new HashMap<String, Object>();
				mapUser.put("id", userUrl[0]);// 用户id
				if (userUrl.length > 1) {
					mapUser.put("url", userUrl[1]);// 用户头像地址
				}
				photoList.add(mapUser);
			}
		}
		GridView groupgridview = (GridView) view.findViewById(R.id.group_name_groupgridview);
		groupAdapter = new FindItemAdapter(photoList, this);
		// Width is 42 dp per member scaled by screen density; 5 members at density 2.0 gives 420
		// px.
		LayoutParams params =
				new LayoutParams((int) (photoList.size() * 42 * BaseApplication.sDensity),
						LayoutParams.WRAP_CONTENT);
		groupgridview.setLayoutParams(params);
		groupgridview.setHorizontalSpacing((int) (2 * BaseApplication.sDensity));
		groupgridview.setVerticalSpacing(0);
		groupgridview.setNumColumns(photoList.size());
		groupgridview.setAdapter(groupAdapter);
	}

	/**
	 * One listener serves every clickable view and dispatches on the view id.
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			switch (v.getId()) {
				case R.id.back_layout:
					finish();
					break;
				case R.id.group_name_place_lay:
					MobclickAgent.onEvent(BaseApplication.getAppContext(),"group_detail_click_address");
					Bundle b = new Bundle();
					String position = resultList.getPosition();
					// Position is "first second" separated by a space; the first value is passed
					// as "lnt" and the second as "lat". No map opens when the position is null or
					// empty.
					if (!"".equals(position) && position != null) {
						b.putDouble("lnt", Double.valueOf(position.split(" ")[0]));
						b.putDouble("lat", Double.valueOf(position.split(" ")[1]));
						b.putString("addr", resultList.getPlace());
						startActivity(new Intent(GroupNameActivity.this, MapActivity.class).putExtras(b));
					}
					break;
				case R.id.group_name_item:
					// The leader goes to the management screen; everyone else goes to the
					// read-only info screen.
					if (resultList.getLeaderid()==BaseApplication.sAccount.getUserid()) {
						intent.setClass(GroupNameActivity.this, GroupManageActivity.class);
						intent.putExtra("id", aId);
						startActivity(intent);
						MobclickAgent.onEvent(BaseApplication.getAppContext(),"group_detail_click_manage");
					} else {
						 Intent i = new Intent(GroupNameActivity.this, GroupInfoActivity.class);
						 bundle.putLong("id", aId);
						 i.putExtras(bundle);
						 startActivity(i);
						MobclickAgent.onEvent(BaseApplication.getAppContext(),"group_detail_click_info");
					}
					break;
				case R.id.group_name_menber:
					MobclickAgent.onEvent(BaseApplication.getAppContext(),"group_detail_click_member");
					Intent menberItent = new Intent(GroupNameActivity.this, GroupMenbersActivity.class);
					menberItent.putExtra("id", resultList.getId());
					startActivity(menberItent);
					break;
				case R.id.group_name_createtopic:
					MobclickAgent.onEvent(BaseApplication.getAppContext(),"group_detail_click_add_topic");
					startActivity(new Intent(GroupNameActivity.this, AddTopicActivity.class).putExtra(
							"id", aId).putExtra("name", title.getText().toString()).putExtra(
							"sporttype", resultList.getSporttype()));
					break;
				case R.id.group_name_share:
					// This button opens the group chat. Without a chat login it only shows a
					// progress dialog and starts the login; otherwise it joins the chat group.
					boolean isLogin = new MyHXSDKHelper().isLogin(GroupNameActivity.this);
					if (!isLogin) {
						showProgress("加载中...");

						YYDService.loginIm(GroupNameActivity.this);
					} else {
						joinGrop();
					}
					break;
				case R.id.group_name_shenqingjiaru:
					jiaruGroup();
					break;
				case R.id.group_name_createaction:
					MobclickAgent.onEvent(BaseApplication.getAppContext(),"group_detail_click_add_action");
					startActivity(new Intent(GroupNameActivity.this, AddActionActivity.class).putExtra(
							"teamname", title.getText().toString()).putExtra("teamid", aId));
					break;
				// Opens the invite screen with the group's id, name, icon, sport type and the
				// sport name looked up from that type.
				case R.id.menu_layout:
					// 菜单（邀请好友）
					intent.setClass(GroupNameActivity.this, GroupCreateFinishActivity.class);
					intent.putExtra("teamId", "" + aId);
					intent.putExtra("teamName", resultList.getName());
					intent.putExtra("teamIcon", resultList.getLogo());
					intent.putExtra("sporttype", resultList.getSporttype());
					intent.putExtra("sportName", HttpUtil.getInstance().getProperties(
							GroupNameActivity.this, resultList.getSporttype()));
					startActivity(intent);
					break;
				case R.id.group_name_create_leader:
					MobclickAgent.onEvent(BaseApplication.getAppContext(),"group_detail_click_leader");
					long userId = resultList.getLeaderid();
					intent.setClass(GroupNameActivity.this, NearPersonActivity.class);
					bundle.putLong("userId", userId);
					intent.putExtras(bundle);
					startActivity(intent);
					break;
			}
		}
	};

	/**
	 * Runs on every start, including returns from child screens. isLoading is set first so pulls
	 * are ignored, and pageno is reset so the topic list is replaced rather than extended.
	 */
	@Override
	protected void onStart() {
		isLoading = true;
		getGroupData();
		pageno = 1;
		getTopic();
		super.onStart();
	}

	/**
	 * 暂停刷新
	 */
	private void onLoadEnd() {
		disProgress();
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(getTime());
	}

	/**
	 * Month-day hour:minute, for example "03-07 14:05", shown as the last refresh time.
	 */
	private String getTime() {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 returns a gallery image as a content Uri in data. It is resolved to a file
		// path, scaled to the screen size, saved as a JPEG at quality 80 under a timestamp name,
		// given the source EXIF, and uploaded.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// 这里的dataUri包含返回相册图片的 uri
			Uri originalUri = data.getData();
			String path = BitmapUtil.getRealPathFromURI(this, originalUri);
			Bitmap newBitmap;
			try {
				newBitmap =
						BitmapUtil.getBitmapByPath(path, BitmapUtil.getOptions(path),
								BaseApplication.sWidth, BaseApplication.sHeigth);
				String newPath =
						StorageUtil.getDirByType(1) + "/"
								+ System.currentTimeMillis() + ".jpg";
				File f = new File(newPath);
				f.createNewFile();
				FileOutputStream fOut = new FileOutputStream(f);
				newBitmap.compress(CompressFormat.JPEG, 80, fOut);
				fOut.flush();
				fOut.close();
				BitmapUtil.setExif(path, newPath);
				filePath = newPath;

				upload();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} else if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) {
			try {
				avatarBitmap =
						BitmapUtil.getBitmapByPath(tempPhotoPath,
								BitmapUtil.getOptions(tempPhotoPath), BaseApplication.sWidth,
								BaseApplication.sHeigth);

				String newPath =
						StorageUtil.getDirByType(1) + "/"
								+ System.currentTimeMillis() + ".jpg";
				File f = new File(newPath);
				f.createNewFile();
				FileOutputStream fOut = new FileOutputStream(f);
				avatarBitmap.compress(CompressFormat.JPEG, 80, fOut);
				fOut.flush();
				fOut.close();
				BitmapUtil.setExif(tempPhotoPath, newPath);
				filePath = newPath;
				upload();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 加入群聊
	private void joinGrop() {
		MobclickAgent.onEvent(BaseApplication.getAppContext(),"action_click_chat");
		if (resultList == null) {
			showLongMessage("对不起，老的活动暂不支持讨论组功能！");
			return;
		}

		final String groupid = resultList.getHxchatid();
		// A group without a chat id cannot open a chat, so the method shows a message and stops
		// before any network work.
		if (groupid == null || groupid.length() == 0) {
			showLongMessage("对不起，老的活动暂不支持讨论组功能！");
			return;
		}

		showProgress("加载中...");

		new Thread(new Runnable() {
			public void run() {
				try {
					LogUtil.d("chatlog", groupid);
					// isFirstJoin stays true unless the server's member list holds this user's
					// chat name, which is a fixed prefix followed by the user id.
					group =
							EMGroupManager.getInstance().getGroupFromServer(resultList.getHxchatid());
					isFirstJoin = true;
					if (group != null && group.getMembers() != null) {
						List<String> members = group.getMembers();
						for (String member : members) {
							if (member.equals("zcz"
									+ BaseApplication.sAccount.getUserid())) {
								isFirstJoin = false;
							}
						}
					}

					EMGroupManager.getInstance().getGroup(resultList.getHxchatid());
					if (group != null && group.getMembers() != null) {
						List<String> members = group.getMembers();
						for (String member : members) {
							if (member.equals("zcz"
									+ BaseApplication.sAccount.getUserid())) {
								isFirstJoin = false;
							}
						}
					}
					// sendJoinMsg runs on its own thread, so the success message is posted whether
					// or not the announcement is sent.
					EMGroupManager.getInstance().joinGroup(groupid);
					sendJoinMsg(groupid);
					handler.sendEmptyMessage(MSG_JOIN_SUCCESS);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_JOIN_FAILED);
				}
			}
		}).start();
	}

	/**
	 * Re-reads the group from the server. It returns early when this is a repeat join and the user
	 * is already a member; otherwise it sends a group command message with action "add_group" and
	 * the user's nick.
	 */
	private void sendJoinMsg(final String toChatUsername) {
		new Thread(new Runnable() {
			public void run() {
				try {
					EMGroup group = EMGroupManager.getInstance().getGroupFromServer(toChatUsername);
					List<String> members = group.getMembers();

					for (String member : members) {
						if (!isFirstJoin && member.equals("zcz"
								+ BaseApplication.sAccount.getUserid())) {
							return;
						}
					}
					EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
					cmdMsg.setChatType(ChatType.GroupChat);

					String action = "add_group";
					CmdMessageBody cmdBody = new CmdMessageBody(action);
					cmdMsg.setReceipt(toChatUsername);

					cmdMsg.setAttribute("name", BaseApplication.sAccount.getNick());
					cmdMsg.addBody(cmdBody);
					EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {
						@Override
						public void onSuccess() {
							LogUtil.d("chatlog", "cmd success");
						}

						@Override
						public void onProgress(int arg0, String arg1) {
						}

						@Override
						public void onError(int arg0, String arg1) {
							LogUtil.d("chatlog", "cmd error:" + arg1);
						}
					});
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Posts the member count minus one to the handler for the chat button label; for example, 6
	 * members shows 5. Failures, including a missing group, are only logged.
	 */
	private void getGroupNo() {
		new Thread(new Runnable() {
			public void run() {
				try {
					group =
							EMGroupManager.getInstance().getGroupFromServer(resultList.getHxchatid());
					int no = group.getMembers().size() - 1;

					Message message = new Message();
					message.what = MSG_GROUP_NO;
					message.obj = no;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Created on the main thread during construction, so its callbacks run there and can update
	 * views written for by the worker threads.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_JOIN_SUCCESS:
					disProgress();
					MobclickAgent.onEvent(BaseApplication.getAppContext(),"action_click_chat_success");
					Intent tIntent = new Intent(GroupNameActivity.this, ChatActivity.class);
					tIntent.putExtra("chatType", 2);
					tIntent.putExtra("groupId", resultList.getHxchatid());
					tIntent.putExtra("yydGroupId", resultList.getId());
					tIntent.putExtra("yydGroupName", resultList.getName());
					tIntent.putExtra("isFirstJoin", isFirstJoin);
					String logo = resultList.getLogo();
					if (!logo.contains("http://")) {
						logo = "http://www.groupsport.example"
								+ resultList.getLogo();
					}

					tIntent.putExtra("yydGroupUrl", logo);
					tIntent.putExtra("groupType","group");
					tIntent.putExtra("creatorId",resultList.getLeaderid());
					tIntent.putExtra("creatorName", resultList.getLeadername());
					// The leader avatar is always prefixed with the base address.
					String photoUserUrl = "http://www.groupsport.example"+SysApplication.getInstance().dataOrNull(resultList.getLeaderlogo());
					tIntent.putExtra("creatorLogo",photoUserUrl);
					startActivity(tIntent);
					break;
				case MSG_JOIN_FAILED:
					disProgress();
					showToast(R.string.network_error);
					break;
				case MSG_GROUP_NO:
					Integer no = (Integer) msg.obj;
					share.setText(String.format(FOMAT_TAOLUN, no));
					break;
				default:
					break;
			}
			return false;
		}
	});

	/**
	 * Uploads filePath. On success, a non-empty tapped slot is replaced; otherwise the URL is
	 * inserted before the add slot, or at index 3 when the list is full. Then send() posts the new
	 * list. For example, [L,A,""] with index 2 tapped becomes [L,A,new,""].
	 */
	private void upload() {
		QiNiuUtil qiNiuUtil = new QiNiuUtil(this, new QiniuListener() {

			@Override
			public void onSuccess(String url) {
				if (!"".equals(listUrl.get(clickId))) {
					listUrl.set(clickId, url);
				} else {
					if (listUrl.size() >= 4) {
						listUrl.remove(3);
						listUrl.add(3, url);
					} else {
						listUrl.add(listUrl.size() - 1, url);
					}
				}
				adapterLogo.notifyDataSetChanged();
				// 上传成功后提交图片地址
				send();
			}

			@Override
			public void onError() {
				LogUtil.d("TAG", "群组图片上传失败");
			}
		});
		File file = new File(filePath);
		qiNiuUtil.doUpload(file);
	}

	/** 发送 */
	public void send() {
		String photourls = "";
		for (int i = 0; i < listUrl.size(); i++) {
			String url = listUrl.get(i);
			if (!"".equals(url)) {
				if (i == 0) {
					photourls = url;
				} else {
					photourls += "|" + url;
				}
			}
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", "" + aId);
		params.put("place", httpUtil.dataOrNull(resultList.getPlace()));
		params.put("info", httpUtil.dataOrNull(resultList.getInfo()));
		params.put("photourls", photourls);
		RequestClient<BaseResponse> request = new RequestClient<BaseResponse>();
		request.setOnLoadCompleteListener(new OnLoadCompleteListener<BaseResponse>() {

			@Override
			public void onLoadComplete(BaseResponse baseResponse) {
				if (baseResponse.isSuccess()) {
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_edit_success");
					showLongMessage("修改图片成功!");
				} else {
					showLongMessage(baseResponse.getInfo());
				}
			}

			@Override
			public void onNetworkError() {

			}
		});
		request.executePost(this, "加载中...", "http://www.groupsport.example/editTeamAPI?", BaseResponse.class,
				params);
	}

	/**
	 * Builds share text from the leader, the group name and the group page address. The image is
	 * the bundled logo when the group logo is empty, the logo as-is when absolute, or the logo
	 * prefixed with the base address otherwise.
	 */
	private void share() {
		String shareContent = "\'" + resultList.getLeadername() + "\'在‘约运动’创建了群组：\""
				+ resultList.getName() + "\"的群组,等你来一起聊话题、约运动，详情：http://groupsport.example/ugroup/"
				+ aId + " （分享自 @约运动）";
		String imageUrl = resultList.getLogo();
		String actionname = resultList.getName();
		mController.setShareContent(shareContent);
		UMediaObject uMediaObject;
		if ("".equals(imageUrl)) {
			uMediaObject = new UMImage(GroupNameActivity.this, R.drawable.share_logo);
		} else {
			if (imageUrl.contains("http://")) {
				uMediaObject = new UMImage(GroupNameActivity.this, imageUrl);
			} else {
				uMediaObject = new UMImage(GroupNameActivity.this, "http://www.groupsport.example" + imageUrl);
			}
		}
		mController.setShareMedia(uMediaObject);
		ShareSDK.getIntance(this).init(mController, "http://groupsport.example/ugroup/" + aId, shareContent,
				uMediaObject, actionname);
		mController.openShare(GroupNameActivity.this, false);
	}

    /**
     * Shows the chat hint only while the stored first-visit flag says so, then sets the flag, so
     * the hint appears on at most one such screen.
     */
    private void showOrHideChatHint(){
		SharedPrefeUtil sharedPrefeUtil = new SharedPrefeUtil(this);
		if(sharedPrefeUtil.isFirstInGroupItem()){
			findViewById(R.id.chat_hint).setVisibility(View.VISIBLE);
		}
		sharedPrefeUtil.setFirstInGroupItem();
	}
}
