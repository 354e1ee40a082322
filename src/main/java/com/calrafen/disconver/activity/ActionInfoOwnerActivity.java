/*
 * Shows one activity's detail page to its creator. onCreate reads the activity and topic ids from
 * the intent, builds the views and triggers a pull-to-refresh whose onRefresh callback calls
 * loadData. loadData fetches the detail and also starts the first comment page; on success setData
 * fills the title, creator, times, place, price, phone, group, chat count, joined users and HTML
 * body. The scroll view stays invisible until the WebView finishes, fails or is hidden. mPageIndex
 * and mIsAbledToLoadComment are shared by loadComment, onLoadMore, onRefresh, onActivityResult and
 * the two tab clicks to page through comments, while clicks route to sharing, calling, the map,
 * chat, the creator's page and the comment input screen.
 */
package com.calrafen.disconver.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.volleyext.RequestClient;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.UMSsoHandler;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.disconver.adapter.ActionJoinedMemberOwnerAdapter;
import com.calrafen.disconver.entity.GroupTeam;
import com.calrafen.home.adapter.TopicCommentAdapter;
import com.calrafen.home.entity.ActionItemAction;
import com.calrafen.home.entity.ActionItemComments;
import com.calrafen.home.entity.ActionItemDetail;
import com.calrafen.home.entity.ActionItemResponse;
import com.calrafen.home.entity.CheckUser;
import com.calrafen.main.activity.InputActivity;
import com.calrafen.main.activity.MapActivity;
import com.calrafen.main.activity.UserInfoActivity;
import com.calrafen.main.entity.Comment;
import com.calrafen.main.entity.CommentPage;
import com.calrafen.main.entity.KeyValueObject;
import com.calrafen.main.entity.User;
import com.calrafen.main.other.ShareSDK;
import com.calrafen.message.activity.ActionChatActivity;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.DefaultIconUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.tools.ViewUtils;
import com.calrafen.view.CommonMessageDialog;
import com.calrafen.view.xlistview.XScrollView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 活动发起人查看活动详情页面
 */
public class ActionInfoOwnerActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,XScrollView.IXScrollViewListener {
	/**
	 * Request code for InputActivity; when it returns RESULT_OK, onActivityResult resets to page 0
	 * and reloads the comments.
	 */
	private static final int TO_COMMENT = 1002;
	/**
	 * Sent as fromtype both in the comment list request and when opening InputActivity for a new
	 * comment.
	 */
	public static final String FROM_TYPE = "3";
	
	private ImageView mIvTopBg, mIvUserHead,mIvUserSex,mIvAction;
	private TextView mTvActionName,mTvUserName,mTvStartTime,mTvEndTime,mTvAddr,mTvPrice,mTvPhone,mTvGroup,mTvCommentNum,mTvJoinedUser,mTvChatNum;
	private FrameLayout mLayoutUserAndComment;
	private View mLayoutPrice,mLinePrice,mLayoutEndTime,mLineEndTime,mLayoutPhone,mLinePhone,mLayoutAddr,mLineAddr,mLayoutGroup,mLineGroup;
	
	private XScrollView mScrollView;
	private ListView mLvComment;
	private ListView mLvJoinedUser;
	private View mArrowJoinedUser, mArrowCommentNum;
	private WebView mWebView;
	private View mLayoutWebView;
	private UMSocialService mController;
	

	/**
	 * Read from the "aId" extra with default 0; loadComment and onItemClick use this field
	 * directly.
	 */
	private long mActionId; // 活动id
	/**
	 * Read from the "topicId" extra; loadData appends it to the request only when it is greater
	 * than 0.
	 */
	private long mTopicId = 0; // 圈子id

	/**
	 * Zero-based comment page. onLoadMore increments it before the request, and failure paths
	 * decrement it so the next attempt asks for the same page again.
	 */
	private int mPageIndex = 0;// 评论页数
	/**
	 * Null until the first successful detail response. setData and most click handlers dereference
	 * it.
	 */
	private ActionItemDetail mActionDetail;// 活动详情
	/**
	 * Becomes false once a comment page returns fewer than 10 items or fails. onRefresh sets it
	 * back to true, and the comment tab click reads it to decide whether load-more is offered.
	 */
	private boolean mIsAbledToLoadComment = true;
	private TopicCommentAdapter mCommentAdapter; // 评论列表的adapter

	private final Logger mLogger = Logger.getLogger(getClass());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_info_owner);
		mActionId = getIntent().getLongExtra("aId", 0);
		mTopicId = getIntent().getLongExtra("topicId", 0);
		mHandler = new ActivityHandler(this, null);
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		initView();
		// Starts the first load: autoRefresh ends in onRefresh, which resets paging and calls
		// loadData.
		mScrollView.autoRefresh();// 自动刷新
	}

	@Override
	public String getActivityName() {
		return "活动详情-非创建者";
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_share).setOnClickListener(this);

		mScrollView = (XScrollView) findViewById(R.id.scroll_view);
		// Key under which the scroll view stores its last refresh time.
		mScrollView.setRefreshTimeKey("28");// 设置刷新记录时间key
		// Load-more starts off; loadComment turns it on only after a full page of 10 comments
		// arrives.
		mScrollView.setPullLoadEnable(false);
		mScrollView.setPullRefreshEnable(true);
		mScrollView.setIXScrollViewListener(this);
		// Kept invisible until content is ready. setWebView reveals it when there is no HTML body;
		// otherwise MyWebViewClient reveals it when the page finishes or fails.
		mScrollView.setVisibility(View.INVISIBLE);

		View contentView = getLayoutInflater().inflate(R.layout.ui_action_info_owner_content, null);
		// The following findViewById calls for content views rely on setView having placed this
		// inflated layout into the activity's view hierarchy.
		mScrollView.setView(contentView);
		
		findViewById(R.id.btn_comment).setOnClickListener(this);
		findViewById(R.id.layout_joined_user).setOnClickListener(this);
		findViewById(R.id.layout_comment).setOnClickListener(this);
		findViewById(R.id.layout_phone).setOnClickListener(this);
		findViewById(R.id.layout_addr).setOnClickListener(this);
		findViewById(R.id.layout_group).setOnClickListener(this);
		findViewById(R.id.layout_chat_num).setOnClickListener(this);

		mIvTopBg = (ImageView)findViewById(R.id.iv_top_bg);

		mTvActionName = (TextView) findViewById(R.id.tv_action_name);
		
		mIvUserHead = (ImageView) findViewById(R.id.iv_user_head);	
		mIvUserHead.setOnClickListener(this);
		mTvUserName = (TextView) findViewById(R.id.tv_user_name);
		mIvUserSex = (ImageView) findViewById(R.id.iv_user_sex);
		mIvAction = (ImageView) findViewById(R.id.iv_action);
		mTvStartTime = (TextView) findViewById(R.id.tv_start_time);
		mTvEndTime = (TextView) findViewById(R.id.tv_end_time);
		mTvAddr = (TextView) findViewById(R.id.tv_addr);
		mTvPrice = (TextView) findViewById(R.id.tv_price);
		mTvPhone = (TextView) findViewById(R.id.tv_phone);
		mTvGroup = (TextView) findViewById(R.id.tv_group);
		mTvChatNum = (TextView) findViewById(R.id.tv_chat_num);
		
		mWebView = (WebView)findViewById(R.id.webView);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setVerticalScrollbarOverlay(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setHorizontalScrollbarOverlay(false);
		mWebView.setScrollContainer(false);
		mWebView.setFocusable(false);
		mWebView.setFocusableInTouchMode(false);
		// This client is the one that dismisses the progress dialog and shows the scroll view when
		// the HTML body finishes or fails to load.
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAllowFileAccess(false);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

		mLvComment = (ListView) findViewById(R.id.lv_comment);
		mLvComment.setOnItemClickListener(this);
		// Created with no data; loadComment later clears it through getDataList and fills it
		// through appendData.
		mCommentAdapter = new TopicCommentAdapter(this,null);
		mLvComment.setAdapter(mCommentAdapter);
		
		mLvJoinedUser = (ListView) findViewById(R.id.lv_joined_user);		
		ActionJoinedMemberOwnerAdapter memberOwnerAdapter = new ActionJoinedMemberOwnerAdapter(this);
		mLvJoinedUser.setAdapter(memberOwnerAdapter);		
		mArrowJoinedUser = findViewById(R.id.joined_user_arrow);
		mArrowCommentNum = findViewById(R.id.comment_num_arrow);
		
		mTvJoinedUser = (TextView) findViewById(R.id.tv_joined_user);
		mTvCommentNum = (TextView) findViewById(R.id.tv_comment_num);
		
		mLayoutPrice = findViewById(R.id.layout_price);
		mLinePrice = findViewById(R.id.line_price);
		mLayoutEndTime = findViewById(R.id.layout_end_time);
		mLineEndTime = findViewById(R.id.line_end_time);
		mLayoutPhone = findViewById(R.id.layout_phone);
		mLinePhone = findViewById(R.id.line_phone);
		mLayoutAddr = findViewById(R.id.layout_addr);
		mLineAddr = findViewById(R.id.line_addr);
		mLayoutGroup = findViewById(R.id.layout_group);
		mLineGroup = findViewById(R.id.line_group);
		mLayoutWebView = findViewById(R.id.layout_webview);
		mLayoutUserAndComment = (FrameLayout) findViewById(R.id.layout_user_comment);
	}
	
	/**
	 * Requires mActionDetail to be non-null, which loadData checks before calling this.
	 */
	private void setData() {		
		mTvActionName.setText(mActionDetail.getAction().getName());
		
		/**
		 * 设置发起人信息(头像,用户名,性别)
		 */
		User creator = mActionDetail.getCreator();
		SysApplication.getInstance().loadImage(
				CommonUtil.url(CommonUtil.url(creator.getLogo())),
				mIvUserHead, 0);
		mTvUserName.setText(creator.getNick());
		// Sex value 1 selects sex1; any other value, including 0, selects sex0.
		mIvUserSex.setImageResource(creator.getSex() == 1 ? R.drawable.sex1 : R.drawable.sex0);
		
		ActionItemAction mActionItemAction = mActionDetail.getAction();
		// 设置活动图片
		setActionImage(mActionItemAction);

		// Formats with the default locale. In Chinese the weekday appears as e.g. "03-15 19:30
		// 星期五", which the replace below turns into "03-15 19:30 周五", and into "03-15 19:30 每周五"
		// for a weekly activity.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm E");
		
		//起始时间
		Date sDate = new Date(mActionItemAction.getStime());
		String sTime = sdf.format(sDate).replace("星期", "周");
		// An addint value of -1 marks the activity as repeating weekly, so both times are shown as
		// "every" that weekday.
		if(mActionItemAction.getAddint() == -1){//周重复
			sTime = sTime.replace("周", "每周");
		}
		mTvStartTime.setText(sTime);
		
		//结束时间
		Date eDate = new Date(mActionItemAction.getEtime());
		String eTime = sdf.format(eDate);
		eTime = eTime.replace("星期", "周");
		if(mActionItemAction.getAddint() == -1){//周重复
			eTime = eTime.replace("周", "每周");
		}
		mTvEndTime.setText(eTime);
		
		//如果开始时间和结束时间相同,则隐藏结束时间
		int visible = (sTime.equals(eTime)) ? View.GONE : View.VISIBLE;
		// The formatted strings are compared, so start and end times within the same minute and
		// weekday hide the end time row.
		mLayoutEndTime.setVisibility(visible);
		mLineEndTime.setVisibility(visible);
		
		//如果活动地点为空,隐藏地点
		visible = TextUtils.isEmpty(mActionItemAction.getPlace()) ? View.GONE : View.VISIBLE;
		
		mLayoutAddr.setVisibility(visible);
		mLineAddr.setVisibility(visible);
		
		//地点
		mTvAddr.setText(mActionItemAction.getPlace());
		
		// Price rules traced: "" or "0" or "0.0" shows 免费, "-1" shows AA, "-2" hides the row, and
		// "35" shows "35元". A non-numeric string makes parseDouble throw, which the catch turns
		// into a hidden row and a log entry.
		try {
			//根据活动价格(大于0 显示收费; 0 显示免费, -1 显示"AA", -2 隐藏)
			String price = mActionItemAction.getRmb();
			mLayoutPrice.setVisibility(View.VISIBLE);
			mLinePrice.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(price) || Double.parseDouble(price) == 0) {
				mTvPrice.setText("免费");
			} else if (Double.parseDouble(price) == -1) {
				mTvPrice.setText("AA");
			} else if (Double.parseDouble(price) == -2) {
				mLayoutPrice.setVisibility(View.GONE);
				mLinePrice.setVisibility(View.GONE);
			}else {
				mTvPrice.setText(price + "元");
			}
		} catch (Exception e) {
			mLayoutPrice.setVisibility(View.GONE);
			mLinePrice.setVisibility(View.GONE);
			mLogger.error(e.getMessage(),e);
		}
		
		// 手机号
		visible = TextUtils.isEmpty(mActionItemAction.getCmobile()) ? View.GONE : View.VISIBLE;
		mLayoutPhone.setVisibility(visible);
		mLinePhone.setVisibility(visible);
		
		mTvPhone.setText(mActionItemAction.getCmobile());
		
		// The group row needs both a non-empty topic name and a topic id other than 0.
		visible = (TextUtils.isEmpty(mActionItemAction.getTopicname()))
				|| mActionItemAction.getTopicid() == 0 ? View.GONE : View.VISIBLE;
		mLayoutGroup.setVisibility(visible);
		mLineGroup.setVisibility(visible);
		mTvGroup.setText(mActionItemAction.getTopicname());
		
		// 设置聊天数目
		setChatNum();
		
		// 设置已报名用户信息
		setJoinedUser();
		
		// 设置评论数目
		mTvCommentNum.setText(getString(R.string.commit_num, mActionDetail.getCommentCount()));
		
		// 设置webview
		setWebView();
	}
	
	
	
	/****
	 * 设置活动图片
	 */
	private void setActionImage(ActionItemAction mActionItemAction){
		
		// When this yields "", the action image view is hidden and a default icon URL chosen from
		// the activity type and id is loaded instead. The type must parse as an int, or parseInt
		// throws here.
		String url = CommonUtil.dataOrNull(mActionItemAction.getAddtext());

		if("".equals(url)){
			mIvAction.setVisibility(View.GONE);
			// 使用默认图
			url = DefaultIconUtil.getIconByType(Integer
					.parseInt(mActionItemAction.getType()),
					mActionItemAction.getId());

		}else{
			mIvAction.setVisibility(View.VISIBLE);
		}		
		
		final String path = CommonUtil.url(url);
		// Loads with huodongmorentu as the placeholder; a failed or cancelled load hides the image
		// view.
		SysApplication.getInstance().loadImageMore(path,mIvAction,R.drawable.huodongmorentu,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri,View view) {
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						mIvAction.setVisibility(View.GONE);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap bitmap) {
						try {							
							 mIvAction.setImageBitmap(bitmap);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						mIvAction.setVisibility(View.GONE);
					}
				});
	}
	
	/**
	 * Runs on a new thread because getGroupFromServer makes a network call. The fetched group also
	 * refreshes the local group cache, and the text is set back on the UI thread. Example: a group
	 * with 5 members shows 4. Any exception, including a missing chat id, is swallowed, so the
	 * text keeps its previous value.
	 */
	private void setChatNum(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					EMGroup group = EMGroupManager.getInstance().getGroupFromServer(mActionDetail.getAction().getHxchatid());
					EMGroupManager.getInstance().createOrUpdateLocalGroup(group);

					final int num = group.getMembers().size() - 1;

					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mTvChatNum.setText(getString(R.string.action_chat_num, num));	
						}
					});
				} catch (Exception e) {}		
			}
		}).start();
	}
	
	/**
	 * Parses the "|"-separated users string, skipping segment 0. The count shown is segments minus
	 * one: "x|a|b" shows 2 of getNum(), and "|" splits to an empty array, giving -1, which the
	 * clamp makes 0. Each later segment is split on ":" into value, value2, user id and logo.
	 */
	private void setJoinedUser() {
		ActionItemAction mActionItemAction = mActionDetail.getAction();
		Map<Long, KeyValueObject> userLogo = null;
		
		if(!TextUtils.isEmpty(mActionItemAction.getUsers())) {
			String[] userArr = mActionItemAction.getUsers().split("\\|");
				int num = userArr.length - 1;
				num = num < 0 ? 0 : num;
				mTvJoinedUser.setText(getString(R.string.action_joined_member2, num, mActionItemAction.getNum()));
				
				userLogo = new HashMap<Long,KeyValueObject>(userArr.length);
				for (int j = 1; j < userArr.length; j++) {
					try {
						String[] tempArr = userArr[j].split(":");
						if (tempArr.length >= 4 && !TextUtils.isEmpty(tempArr[2])) {
							long userId = Long.parseLong(tempArr[2]);
							// Entries matching either the creator's userid or id are left out of
							// the map.
							if (userId != mActionDetail.getCreator().getUserid()
									&& userId != mActionDetail.getCreator().getId()) { // 创建者不在列表中显示
								KeyValueObject temp = new KeyValueObject();
								temp.key = tempArr[2];
								temp.value = tempArr[0];
								temp.value2 = tempArr[1];
								temp.value3 = tempArr[3];
								if (tempArr.length > 4) {
									temp.value3 += ":" + tempArr[4];
								}
								if (tempArr.length > 5) {
									temp.value3 += ":" + tempArr[5];
								} 
								
								userLogo.put(userId, temp);
							}
						}
					} catch (Exception e) {
						mLogger.error(e.getMessage(), e);
					}
				}
		}
		
		// Only users in the check-user list with an empty logo get one filled from the parsed map,
		// keyed by userid. The list goes to the adapter even when no map was built.
		List<CheckUser> list = mActionDetail.getCheckUserids();
		if (userLogo != null && userLogo.size() > 0) {
			for (CheckUser user : list) {
				if (TextUtils.isEmpty(user.logo)) {
					KeyValueObject temp = userLogo.get(user.userid);
					if (temp != null) {
						user.logo = temp.value3;
					}
				}
			}
		}
		((ActionJoinedMemberOwnerAdapter) mLvJoinedUser.getAdapter()).setData(list);
	}
	
	/**
	 * With an empty body the web section is hidden, and the scroll view is revealed and progress
	 * dismissed at once. Otherwise the HTML is loaded, and MyWebViewClient does the reveal when
	 * loading ends.
	 */
	private void setWebView(){
		String strContent = mActionDetail.getActionDetail().getContent();
		int webViewVis = TextUtils.isEmpty(strContent) ? View.GONE : View.VISIBLE;
		mWebView.setVisibility(webViewVis);
		mLayoutWebView.setVisibility(webViewVis);
		
		if(mWebView.getVisibility() == View.GONE){//无网页内容则进行隐藏
		    mScrollView.setVisibility(View.VISIBLE);
	    	disProgress();
	    }else{
	    	// Loads the HTML string as UTF-8 text/html with an empty base URL and no history URL.
	    	mWebView.loadDataWithBaseURL("", strContent, "text/html", "UTF-8", "");	    	
	    }
	}
	
	/**
	 * 获取活动详情
	 * @param aId
	 * @param topicId
	 */
	private void loadData(final long aId, final long topicId) {

		// This dialog is dismissed by setWebView, by MyWebViewClient, or by the failure branches
		// below.
		showProgress("正在加载...");
		StringBuilder sb = new StringBuilder(
				"http://www.sportsmeet.example/uactionV3API?");
		sb.append("aid=" + aId);

		if (topicId > 0) {
			sb.append("&topicid=" + topicId);
		}

		RequestClient<ActionItemResponse> request = new RequestClient<ActionItemResponse>();
		// The request's own progress is turned off because this method shows and dismisses the
		// dialog itself.
		request.setUseProgress(false);
		request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<ActionItemResponse>() {			
			@Override
			public void onLoadComplete(ActionItemResponse response) {
				// The pull-to-refresh header is stopped on every response, successful or not.
				mScrollView.stopRefresh();
				if (response.isSuccess()) {
					mActionDetail = response.getResult();
					// A successful response with no result, or a failed response, closes the page,
					// since there is nothing to show.
					if(mActionDetail == null){
						disProgress();
						showToast("加载活动详情失败，请稍候再试");
						finish();						
					}else{
						setData();
					}				
				} else {
					disProgress();
					showToast(response.getInfo());
					finish();
				}
			}

			@Override
			public void onNetworkError() {
				disProgress();
				mScrollView.stopRefresh();
				// A network error closes the page only when nothing was ever loaded, so a failed
				// refresh keeps the earlier detail on screen.
				if (mActionDetail == null) {
					finish();
				}
				mLogger.error("获取活动详情失败");
			}
		});
		request.executeGet(this, "正在加载...", sb.toString(),
				ActionItemResponse.class);
		
		// Comments are requested at the same time as the detail, using mPageIndex, which onRefresh
		// has just set to 0.
		loadComment();
	}
	
	/**
	 * 加载评论列表
	 */
	private void loadComment() {
		// Builds the URL from mActionId and mPageIndex rather than from loadData's parameters, so
		// onLoadMore and onActivityResult can call this on its own.
		String aid = "id=" + mActionId;
		String pageno = "&pageno=" + mPageIndex;

		String url = "http://www.sportsmeet.example/commentListV2API?" + aid
				+ "&fromtype=" + FROM_TYPE + pageno;

		RequestClient<CommentPage> request = new RequestClient<CommentPage>();
		request.setUseProgress(false);
		request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<CommentPage>() {
			@Override
			public void onLoadComplete(CommentPage response) {
				// Stops the load-more footer for every response.
				onLoadEnd();
				if (response.isSuccess()) {
					List<ActionItemComments> result = response.getResult();
					// On page 0 the old comments are cleared before appending, so a refresh
					// replaces the list instead of adding duplicates.
					if (mPageIndex == 0) {
						mCommentAdapter.getDataList().clear();
					}
					if (result != null && result.size() > 0) {
						// Pages hold 10 comments. Fewer than 10 marks the last page. Exactly 10
						// keeps load-more on, so a later request may return an empty page, which
						// then turns it off.
						if (result.size() < 10) {
							mIsAbledToLoadComment = false;
							mScrollView.setPullLoadEnable(false);
						} else {
							mScrollView.setPullLoadEnable(true);
						}
						mCommentAdapter.appendData(result);
					} else {
						mIsAbledToLoadComment = false;
						mScrollView.setPullLoadEnable(false);
					}
				} else {
					// Steps the page back so the failed page is requested again next time;
					// load-more is turned off until a refresh or comment reload.
					mPageIndex--;
					String info = response.getInfo();
					mLogger.error("".equals(info) ? "获取评论数据失败" : info);
					mIsAbledToLoadComment = false;
					mScrollView.setPullLoadEnable(false);
				}
				
				// Load-more stays on only while the comment list, not the joined-user list, is the
				// visible tab.
				if(mScrollView.getPullLoadEnable()){
					mScrollView.setPullLoadEnable((mLvComment.getVisibility() == View.VISIBLE));					
				}
			}

			@Override
			public void onNetworkError() {
				// A network error rolls the page back but leaves mIsAbledToLoadComment and the
				// load-more setting unchanged, so the user can pull again.
				mPageIndex--;
				onLoadEnd();
			}
		});
		request.executeGet(this, "正在加载...", url, CommentPage.class);
	}
	
	private void onLoadEnd() {
		mScrollView.stopLoadMore();
	}
	
	@Override
	public void onRefresh() {
		// Resets paging so that loadData's comment request fetches page 0 and clears the old list.
		mIsAbledToLoadComment = true;
		mPageIndex = 0;
		loadData(mActionId,mTopicId);
	}

	@Override
	public void onLoadMore() {
		// Advances the page before the request; loadComment rolls it back if the request fails.
		mPageIndex++;
		loadComment();
	}
	
	private void share(){

		ActionItemAction action = mActionDetail.getAction();
		UMediaObject umMedia;
		String imageUri = TextUtils.isEmpty(action.getAddtext())?"":action.getAddtext();
		if("".equals(imageUri)){
			// 使用默认图
			umMedia = new UMImage(this, R.drawable.share_logo);
		} else if (imageUri.contains("http://")) {
			umMedia = new UMImage(this, imageUri);
		} else {
			umMedia = new UMImage(this, CommonUtil.getProperties(this,"birdBoyAddress")+ imageUri);
		}		
		// The share text is the activity name, the creator's nick in quotes, and a link built from
		// the activity id.
		String shareContent = action.getName()+",\'"
				+mActionDetail.getCreator().getNick()+"\'发表了活动,详情：http://sportsmeet.example/ma/"+ mActionDetail.getAction().getId()+" （分享自 @约运动）";
		ShareSDK shareSDK = ShareSDK.getIntance(this);
		shareSDK.init(mController,"http://sportsmeet.example/ma/"
				+ action.getId(),
				shareContent,
				umMedia,action.getName());
		
		mController.openShare(this, new SocializeListeners.SnsPostListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				// The listener removes itself after one result; only code 200 counts as a
				// completed share and is reported through increasePercent with "share".
				mController.unregisterListener(this);
				if (eCode == 200) {
					ViewUtils.increasePercent(ActionInfoOwnerActivity.this,"share");
				}
			}
		});
	}
	
	private void call(){
		// Asks for confirmation before calling. ACTION_CALL places the call directly, without the
		// dialer, and needs the CALL_PHONE permission.
		CommonMessageDialog dialogBuilder = new CommonMessageDialog(this);
		dialogBuilder.setCanceledOnTouchOutside(true);
		final  String phone   = mActionDetail.getAction().getCmobile();
		dialogBuilder.setListener(new CommonMessageDialog.ClickListener() {
			
			@Override
			public void clickOk() {
				Intent intentCall = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + phone));
				startActivity(intentCall);
			}
			
			@Override
			public void clickCancel() {}
		});
		dialogBuilder.setMessage("是否拨打电话:" + phone);
		dialogBuilder.show();
	}
	
	private void locate(){
		MobclickAgent.onEvent(BaseApplication.getAppContext(), "check_place");
		try {
			// Expects the position as longitude and latitude separated by one space, e.g. "116.40
			// 39.90" gives lnt 116.40 and lat 39.90. A null value, a missing second part or a
			// non-numeric part throws and shows the 地址有误 toast.
			String position = mActionDetail.getAction().getPosition();
			double lnt = Double.valueOf(position.split(" ")[0]);
			double lat = Double.valueOf(position.split(" ")[1]);
			Intent intent = new Intent(this, MapActivity.class);
			Bundle bundle = new Bundle();
			bundle.putDouble("lnt", lnt);
			bundle.putDouble("lat", lat);
			bundle.putString("addr", mActionDetail.getAction().getPlace());
			intent.putExtras(bundle);
			startActivity(intent);
		} catch (Exception e) {
			showToast("地址有误");
		}
	}
	
	private void chat(){
		// 跳转到活动聊天页面
		if (getIntent().getBooleanExtra("is_from_chat", false)) {
			finish();
		} else {
			ActionItemAction action = mActionDetail.getAction();
			if (action == null) {
				showLongMessage("对不起，老的活动暂不支持讨论组功能！");
				return;
			}
			String groupid = action.getHxchatid();
			// Chat needs a chat id. A null action or empty id shows a message instead of opening
			// the chat.
			if (groupid == null || groupid.length() == 0) {
				showLongMessage("对不起，老的活动暂不支持讨论组功能！");
				return;
			}
			User creator = mActionDetail.getCreator();
			// 友盟统计
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "action_click_chat");
			GroupTeam groupTeam = new GroupTeam();
			groupTeam.setHxchatid(groupid);
			groupTeam.setId(action.getId());
			groupTeam.setLogo(action.getAddtext() == null ? "" : action.getAddtext());
			groupTeam.setLeaderid(mActionDetail.getCreator().getId());
			groupTeam.setName(action.getName());
			groupTeam.setLeadername(creator.getNick());
			groupTeam.setLeaderlogo(creator.getLogo());
			// 进入活动讨论组
			Intent intent = new Intent(this, ActionChatActivity.class);
			// Opens the chat as the creator, passing a GroupTeam built from the activity and
			// creator fields.
			intent.putExtra("actionCreator", true);
			intent.putExtra("groupTeam", groupTeam);
			startActivity(intent);
		}
	}
	
	/** 
	activity返回方法 
	*/  
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		// The result is first offered to the share SSO handler so that social login callbacks
		// complete. After that, only TO_COMMENT with RESULT_OK reloads the comments from page 0.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TO_COMMENT:
				mPageIndex = 0;
				loadComment();
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 显示回复框回复该评论
		MobclickAgent.onEvent(BaseApplication.getAppContext(), "reply_coment");
		// Comment is a shared instance, so init is called before the reply target, reply nick,
		// photo, parent id and title are filled in. InputActivity is opened with fromtype "7" and
		// prefilled "回复nick:" text.
		Comment co = Comment.getIntance();
		co.init();
		// The position is used directly as the adapter index.
		ActionItemComments listItem = mCommentAdapter.getItem(position);
		co.setReusernick(listItem.getUsernick());
		co.setReuserid(listItem.getUserid());
		String replycontent = "回复" + co.getReusernick() + ":";
		co.setCphoto(CommonUtil.dataOrNull(listItem.getCphoto()));
		co.setPid(listItem.getId());
		co.setActionname("回复我的评论：" + CommonUtil.dataOrNull(listItem.getContent2()));
		Intent intent1 = new Intent(this, InputActivity.class);
		intent1.putExtra("id", mActionId);
		intent1.putExtra("text", replycontent);
		intent1.putExtra("fromtype", "7");
		startActivityForResult(intent1, TO_COMMENT);
	}
	
	@Override  
	public void onClick(View view) {  
		switch (view.getId()) {  
			case R.id.iv_back:  
				finish();  
				break;
			case R.id.tv_share:
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "click_share");
				share();
				break;
			case R.id.layout_group:
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "action_click_group");
				// Opens the group page only when the action and its topic id are non-null, passing
				// the topic id under the "aId" extra.
				ActionItemAction mActionItemAction = mActionDetail.getAction();
				if(mActionItemAction != null && mActionItemAction.getTopicid() != null){
					// 进入圈子详情页面
					Intent intent5 = new Intent(this, GroupNameActivity.class);
					intent5.putExtra("aId", mActionItemAction.getTopicid());
					startActivity(intent5);
				}
				break;
			case R.id.iv_user_head:
				// 进入用户详情界面
				Intent intent = new Intent(this, UserInfoActivity.class);
				intent.putExtra("userId", mActionDetail.getCreator().getId());
				startActivity(intent);
				break;
			case R.id.layout_addr:
				locate();
				break;
			case R.id.layout_phone:
				call();
				break;
			case R.id.layout_chat_num:
				chat();
				break;
			case R.id.btn_comment:
				// Starts a new comment addressed to the creator; InputActivity's OK result comes
				// back as TO_COMMENT and reloads the comments.
				Comment comment = Comment.getIntance();
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "action_comment");
				comment.init();
				comment.setActionname("评论我的活动：" + mActionDetail.getAction().getName());
				comment.setReuserid(mActionDetail.getCreator().getId());
				comment.setReusernick(mActionDetail.getCreator().getNick());
				Intent intent2 = new Intent(this,InputActivity.class);
				intent2.putExtra("id", mActionDetail.getAction().getId());
				intent2.putExtra("text","");
				intent2.putExtra("fromtype",FROM_TYPE);
				startActivityForResult(intent2, TO_COMMENT);
				break;
			case R.id.layout_joined_user:
				// Switches to the joined-user tab; load-more is turned off because it only pages
				// comments.
				mArrowJoinedUser.setVisibility(View.VISIBLE);
				mArrowCommentNum.setVisibility(View.GONE);

				mLvJoinedUser.setVisibility(View.VISIBLE);
				mLvComment.setVisibility(View.GONE);
				mScrollView.setPullLoadEnable(false);
				break;

			case R.id.layout_comment:
				// Switches back to the comment tab and offers load-more only if comment paging has
				// not already reached its end or failed.
				mArrowJoinedUser.setVisibility(View.GONE);
				mArrowCommentNum.setVisibility(View.VISIBLE);

				mLvComment.setVisibility(View.VISIBLE);
				mLvJoinedUser.setVisibility(View.GONE);	
				if(!mIsAbledToLoadComment){
					mScrollView.setPullLoadEnable(false);					
				}else{
					mScrollView.setPullLoadEnable(true);
				}
				break;
		}  
	}  
	
	/**
	 * shouldOverrideUrlLoading loads clicked links inside the same WebView and returns true.
	 * onPageFinished dismisses progress, reveals the scroll view and scrolls it back to the top.
	 * onReceivedError hides the whole web section but still reveals the rest of the page.
	 */
	class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!loadingFinished) {
                redirect = true;
            }

            loadingFinished = false;
            view.loadUrl(url);
            return true;
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Records when the page load starts, with System.nanoTime, and marks the load as not
            // finished.
            loadingFinished = false;
            last_page_start = System.nanoTime();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            disProgress();
            mScrollView.setVisibility(View.VISIBLE);	            
            mScrollView.scrollTo(0, 0);
        }

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			disProgress();
			mLayoutWebView.setVisibility(View.GONE);
			mWebView.setVisibility(View.GONE);
			mScrollView.setVisibility(View.VISIBLE);
		}

        boolean loadingFinished = true;
        long now;
        long last_page_start;
        boolean redirect = false;
    }
}
