/*
 * Shows one sports action's details to a user who did not create it, and lets them join, comment,
 * reply, share, call the contact, open the map and open the group chat. A refresh resets paging
 * and runs loadData, which fetches the action detail and the first comment page together. A
 * successful detail response is stored in mActionDetail and drawn by setData, which ends with
 * setChatNum on a background thread, setJoinedUser and setWebView. Joining runs signUp, then
 * either the order screen for paid actions or a confirm dialog, then checkPhone, joinAction and
 * joinSuccess. mActionDetail stays null until the first detail load succeeds, and the handlers
 * that read it assume that load has happened.
 */
package com.calrafen.disconver.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.umeng.socialize.sso.UMSsoHandler;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.disconver.adapter.ActionJoinedMemberAdapter;
import com.calrafen.disconver.entity.GroupTeam;
import com.calrafen.home.adapter.TopicCommentAdapter;
import com.calrafen.home.entity.ActionItemAction;
import com.calrafen.home.entity.ActionItemComments;
import com.calrafen.home.entity.ActionItemDetail;
import com.calrafen.home.entity.ActionItemResponse;
import com.calrafen.main.activity.InputActivity;
import com.calrafen.main.activity.MapActivity;
import com.calrafen.main.activity.SubmitOrderAcrivity;
import com.calrafen.main.activity.UserInfoActivity;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.BaseStringResponse;
import com.calrafen.main.entity.Comment;
import com.calrafen.main.entity.CommentPage;
import com.calrafen.main.entity.KeyValueObject;
import com.calrafen.main.entity.Order;
import com.calrafen.main.entity.User;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.main.other.ShareSDK;
import com.calrafen.message.activity.ActionChatActivity;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.DefaultIconUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.tools.ViewUtils;
import com.calrafen.view.CommonMessageDialog;
import com.calrafen.view.GridViewInScollView;
import com.calrafen.view.VerifyMobileDialog;
import com.calrafen.view.xlistview.XScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class ActionInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, XScrollView.IXScrollViewListener {

	private XScrollView mScrollView;
	private ListView mLvComment;
	private TopicCommentAdapter mCommentAdapter;
	
	/**
	 * Last successful detail result; replaced on every refresh and read by almost every handler.
	 */
	private ActionItemDetail mActionDetail;
	/**
	 * Action id from the launching intent extra "aId"; 0 when the extra is absent.
	 */
	private long mActionId;
	/**
	 * Optional topic id from the intent; loadData only adds it to the detail request when it is
	 * greater than 0.
	 */
	private long mTopicId = 0;
	/**
	 * Zero-based comment page. onLoadMore raises it before a request, and a failed request lowers
	 * it again so the same page is retried next time.
	 */
	private int mPageIndex = 0;
	private TextView mTvJoinedUser;
	
	private TextView mTvActionName;
	private ImageView mIvUserHead;
	private TextView mTvUserName;
	private ImageView mIvUserSex;
	private ImageView mIvAction;
	private TextView mTvStartTime;
	private TextView mTvEndTime;
	private TextView mTvAddr;
	private TextView mTvPrice;
	private TextView mTvPhone;
	private TextView mTvGroup;
	private TextView mTvChatNum;
	private GridViewInScollView mGvJoinedUser;
	private Button mBtnJoin;
	private View mLayoutBtnJoin;
	
	/**
	 * Gate checked by the join click. setData clears it for an ended one-off action, and
	 * setJoinedUser clears it when the action is full or the current user has already joined.
	 */
	private boolean mAbleToJoined = true; 
	
	private android.view.View mLayoutPhone;
	private android.view.View mLinePhone;
	private android.view.View mLayoutGroup;
	private android.view.View mLineGroup;
	private android.view.View mLayoutPrice;
	private android.view.View mLinePrice;
	private android.view.View mLayoutEndTime;
	private android.view.View mLineEndTime;
	private android.view.View mLayoutAddr;
	private android.view.View mLineAddr;
	
	private View mLayoutWebView;
    private WebView mWebView;
    private View mLayoutJoinedUser;
	
	private UMSocialService mController;
	
	/**
	 * Records whether the last InputActivity launch was a reply (true) or a new comment (false),
	 * so onActivityResult reports the matching analytics event.
	 */
	private boolean mIsReply = false;
    private static final int TO_COMMENT = 1002;
    private static final int TO_SUB_ORDER = 1008;
    /**
     * Comment source type sent both when listing comments and when posting a new comment; replies
     * use "7" instead.
     */
    public static final String FROM_TYPE = "3";
    
	private final Logger mLogger = Logger.getLogger(this.getClass());
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_info);
		// A missing "aId" gives 0, which is then sent as the action id in every request.
		mActionId = getIntent().getLongExtra("aId", 0);
		mTopicId = getIntent().getLongExtra("topicId", 0);
		mHandler = new ActivityHandler(this, null);
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		initView();
	}

	@Override
	public String getActivityName() {
		return "活动详情-非创建者";
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Asks the pull-to-refresh view to refresh on each resume, so details and comments are
		// reloaded whenever the user comes back from another screen, such as after joining or
		// commenting.
		mScrollView.autoRefresh();
	}
	
	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_share).setOnClickListener(this);
		mBtnJoin = (Button)findViewById(R.id.btn_join);
		mBtnJoin.setOnClickListener(this);
		mLayoutBtnJoin = findViewById(R.id.layout_btn_join);
		mLayoutBtnJoin.setOnClickListener(this);
		
		mScrollView = (XScrollView) findViewById(R.id.scroll_view);
		mScrollView.setRefreshTimeKey("26");
		mScrollView.setPullLoadEnable(true);
		mScrollView.setPullRefreshEnable(true);
		mScrollView.setIXScrollViewListener(this);
		// Kept invisible until the description page finishes loading or fails, so a half-filled
		// screen is not shown.
		mScrollView.setVisibility(View.INVISIBLE);
		// The detail content is inflated separately and placed inside the scroll view; the
		// findViewById calls after this depend on setView having attached it.
		View contentView = getLayoutInflater().inflate(R.layout.ui_action_info_content, null);
		mScrollView.setView(contentView);
		TextView tvComment = (TextView)findViewById(R.id.btn_comment);
		tvComment.setOnClickListener(this);

		findViewById(R.id.layout_phone).setOnClickListener(this);
		findViewById(R.id.layout_addr).setOnClickListener(this);
		findViewById(R.id.layout_group).setOnClickListener(this);
		findViewById(R.id.layout_chat_num).setOnClickListener(this);
		mTvActionName = (TextView)findViewById(R.id.tv_action_name);
		mIvUserHead = (ImageView)findViewById(R.id.iv_user_head);
		mIvUserHead.setOnClickListener(this);
		mTvUserName = (TextView)findViewById(R.id.tv_user_name);
		mIvUserSex = (ImageView)findViewById(R.id.iv_user_sex);
		mIvAction = (ImageView)findViewById(R.id.iv_action);
		mTvStartTime = (TextView)findViewById(R.id.tv_start_time);
		mTvEndTime = (TextView)findViewById(R.id.tv_end_time);
		mTvAddr = (TextView)findViewById(R.id.tv_addr);
		mTvPrice = (TextView)findViewById(R.id.tv_price);
		mTvPhone = (TextView)findViewById(R.id.tv_phone);
		mTvGroup = (TextView)findViewById(R.id.tv_group);
		mTvChatNum = (TextView)findViewById(R.id.tv_chat_num);
		
		mWebView = (WebView)findViewById(R.id.webView);
		// Scrolling and focus are turned off so the embedded page scrolls with the outer scroll
		// view and does not take focus from it.
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setVerticalScrollbarOverlay(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setHorizontalScrollbarOverlay(false);
		mWebView.setScrollContainer(false);
		mWebView.setFocusable(false);
		mWebView.setFocusableInTouchMode(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAllowFileAccess(false);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mGvJoinedUser = (GridViewInScollView)findViewById(R.id.gv_joined_user);
		mGvJoinedUser.setHaveScrollbar(false);
		mGvJoinedUser.setOnItemClickListener(this);
		mTvJoinedUser = (TextView)findViewById(R.id.tv_joined_user);
		
		mLvComment = (ListView)findViewById(R.id.lv_comment);
		mLvComment.setOnItemClickListener(this);
		mCommentAdapter = new TopicCommentAdapter(this, null);
		mLvComment.setAdapter(mCommentAdapter);
		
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
		mLayoutJoinedUser = findViewById(R.id.layout_joined_member);
		
		// Uses the custom client so that page-finished and error callbacks can reveal the scroll
		// view and dismiss the progress dialog.
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());
	}
	
	/**
	 * Fills every header row from mActionDetail. Each optional row (end time, address, price,
	 * phone, group) is shown or hidden together with its divider line, and the join button state
	 * is decided from the end time.
	 */
	private void setData() {
		mTvActionName.setText(mActionDetail.getAction().getName());
		User creator = mActionDetail.getCreator();
		SysApplication.getInstance().loadImage(CommonUtil.url(CommonUtil.url(creator.getLogo())), mIvUserHead, 0);
		mTvUserName.setText(creator.getNick());
		int sex = creator.getSex() == 1 ? R.drawable.sex1 : R.drawable.sex0;
		mIvUserSex.setImageResource(sex);
		ActionItemAction action = mActionDetail.getAction();

		setActionImage(action);
		// Pattern "MM-dd HH:mm E". In a Chinese locale this gives text such as "05-03 19:00 星期六",
		// which becomes "05-03 19:00 周六", or "05-03 19:00 每周六" when getAddint() is -1.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm E");
		Date startDate = new Date(action.getStime());
		String startTime = sdf.format(startDate);
		startTime = startTime.replace("星期", "周");
		if(action.getAddint() == -1){
		    startTime = startTime.replace("周", "每周");
		}
		mTvStartTime.setText(startTime );
		Date endDate = new Date(action.getEtime());
		String endTime = sdf.format(endDate);
		endTime = endTime.replace("星期", "周");
		if(action.getAddint() == -1){
		    endTime = endTime.replace("周", "每周");
		}
		mTvEndTime.setText(endTime);
		int visible;
		// The end-time row is hidden when its formatted text equals the start text, for example
		// when both times fall in the same minute.
		if(startTime.equals(endTime)){
	        visible = View.GONE;
		}else {
            visible = View.VISIBLE;
        }
		mLayoutEndTime.setVisibility(visible);
		mLineEndTime.setVisibility(visible);
		// Joining closes only for a one-off action whose end has passed. A repeating action's end
		// text contains "每", so it stays joinable whatever its end date is.
		if(endDate.before(new Date())&&!(endTime.contains("每"))){
			mAbleToJoined = false;
			mBtnJoin.setEnabled(false);
			mBtnJoin.setText(getString(R.string.action_finished)); 
		} else {
		    mBtnJoin.setEnabled(true);
		}
		if(TextUtils.isEmpty(action.getPlace())){
			visible = View.GONE;
		} else {
			visible = View.VISIBLE;
		}
		mLayoutAddr.setVisibility(visible);
		mLineAddr.setVisibility(visible);
		mTvAddr.setText(action.getPlace());
		// Price cases: empty or 0 shows the free label, -1 shows "AA", -2 hides the row, and
		// another value such as "25" shows "25元". Text that cannot be parsed throws and hides the
		// row in the catch block.
		try {
			String rmb = action.getRmb();
			mLayoutPrice.setVisibility(View.VISIBLE);
			mLinePrice.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(rmb) && Double.parseDouble(rmb) != 0){
				if (Double.parseDouble(rmb) == -1) {
					mTvPrice.setText("AA");
				} else if (Double.parseDouble(rmb) == -2) {
					mLayoutPrice.setVisibility(View.GONE);
					mLinePrice.setVisibility(View.GONE);
				} else {
					mTvPrice.setText(String.format("%s元", rmb));
				}
			} else {
				mTvPrice.setText("免费");
			}
		} catch (Exception e) {
			mLayoutPrice.setVisibility(View.GONE);
			mLinePrice.setVisibility(View.GONE);
			mLogger.error(e.getMessage(), e);
		}
		if(TextUtils.isEmpty(action.getCmobile())){
			visible = View.GONE;
		} else {
			visible = View.VISIBLE;
		}
		mLayoutPhone.setVisibility(visible);
		mLinePhone.setVisibility(visible);
		mTvPhone.setText(action.getCmobile());
		// The group row needs both a topic name and a non-zero topic id; either one missing hides
		// it.
		if(TextUtils.isEmpty(action.getTopicname()) || action.getTopicid() == 0){
			visible = View.GONE;
		} else {
			visible = View.VISIBLE;
		}
		mLayoutGroup.setVisibility(visible);
		mLineGroup.setVisibility(visible);
		mTvGroup.setText(action.getTopicname());
		setChatNum();
		setJoinedUser();
		setWebView();
	}
	
	/**
	 * Loads the action picture into mIvAction. When the helper yields an empty string, the view is
	 * hidden and a default icon URL chosen by action type and id is loaded instead, with the view
	 * still hidden. A failed or cancelled load also hides the view.
	 */
	private void setActionImage(ActionItemAction action) {
		String imgUrl = CommonUtil.dataOrNull(action.getAddtext());
		if("".equals(imgUrl)){
			mIvAction.setVisibility(View.GONE);
		    imgUrl = DefaultIconUtil.getIconByType(Integer.parseInt(action.getType()), action.getId());
		}else{
            mIvAction.setVisibility(View.VISIBLE);
		}
	    SysApplication.getInstance().loadImageMore(CommonUtil.url(imgUrl), mIvAction, R.drawable.huodongmorentu, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				mIvAction.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bm) {
				mIvAction.setImageBitmap(bm);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				mIvAction.setVisibility(View.GONE);
			}
		});
	}

	
	/**
	 * Fetches the chat group from the server off the main thread and caches it locally. Only the
	 * label update is posted back to the UI thread. The shown count is one less than the group's
	 * member list size, and any failure leaves the label unchanged.
	 */
	private void setChatNum() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					EMGroup emGroup = EMGroupManager.getInstance().getGroupFromServer(mActionDetail.getAction().getHxchatid());
					EMGroupManager.getInstance().createOrUpdateLocalGroup(emGroup);
					final int chatNum = emGroup.getMembers().size()-1;
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mTvChatNum.setText(getString(R.string.action_chat_num, chatNum));
						}
					});
				}catch(Exception e){
				}
			}
		}).start();
	}
	
	/**
	 * Parses the "|"-separated users string. Entry 0 is skipped, so "x|a|b" counts 2 joined users.
	 * The label shows joined against capacity, the button locks when the count reaches getNum(),
	 * and the remaining entries become grid items.
	 */
	private void setJoinedUser() {
		Account account = LoginInfo.getInstance().getAccount(this);
		ActionItemAction action = mActionDetail.getAction();
		List<KeyValueObject> list = null;
		if(!TextUtils.isEmpty(action.getUsers())) {
			String[] usersArray = action.getUsers().split("\\|");
			int userNum = usersArray.length - 1;
			if(userNum < 0){
				userNum = 0;
			}
			mTvJoinedUser.setText(getString(R.string.action_joined_member, userNum, action.getNum()));
			// list stays null when the users string is empty, and the member section is then
			// hidden below.
			list = new ArrayList<KeyValueObject>(usersArray.length);
			try {
				if(userNum >= Integer.parseInt(mActionDetail.getAction().getNum())){//人数达到上限，不能再参加
					mAbleToJoined = false;
					mBtnJoin.setText("已报满");
					mBtnJoin.setEnabled(false);
				}
			} catch (Exception e) {
				mLogger.error(e.getMessage(), e);
			}
			for(int i = 1; i < usersArray.length; ++i){
				String[] kv = usersArray[i].split(":");
				try {
					if(kv.length >= 4 && !TextUtils.isEmpty(kv[2])) {//健壮性考虑
						long uid = Long.parseLong(kv[2]);
						if(uid == mActionDetail.getCreator().getUserid() || uid == mActionDetail.getCreator().getId()){//创建者不参与显示
							continue;
						}
						KeyValueObject keyValueObject = new KeyValueObject();
						keyValueObject.key = kv[2];
						if(String.valueOf(account.getUserid()).equals(keyValueObject.key)){//当前用户已报名，不能重复参加
							mAbleToJoined = false;
							mBtnJoin.setText("已报名");
							mBtnJoin.setEnabled(false);
						}
						keyValueObject.value = kv[0]; //联系人
						keyValueObject.value2 = kv[1]; //联系电话
						keyValueObject.value3 = kv[3]; //头像链接
						if(kv.length > 4){
							keyValueObject.value3 += ":"+kv[4];
						}
						if(kv.length > 5){
							keyValueObject.value3 += ":"+kv[5];
						}
						list.add(keyValueObject);
					}
				}catch(Exception e){
					mLogger.error(e.getMessage(), e);
				}
			}
		}
		if(list != null && list.size() > 0){
			mLayoutJoinedUser.setVisibility(View.VISIBLE);
		} else {
			mLayoutJoinedUser.setVisibility(View.GONE);
		}
		// Delayed by one second so the grid has been laid out and getWidth() returns its measured
		// width before the adapter is built.
		mHandler.postDelayed(new UpdateGvMemberWidthRunnable(list), 1000);
	}
	@Override
    protected void onPause() {
	    super.onPause();
	    // Reloads the description page whenever the screen is paused.
	    mWebView.reload();
	}
	
	/**
	 * Hides the description block when the HTML is empty. Otherwise the HTML is loaded straight
	 * into the web view, and MyWebViewClient's finish or error callback reveals the scroll view
	 * and dismisses progress.
	 */
	private void setWebView() {
		String html = mActionDetail.getActionDetail().getContent();
		int visible;
		if(TextUtils.isEmpty(html)){
			visible = View.GONE;
		} else {
			visible = View.VISIBLE;
		}
		mWebView.setVisibility(View.VISIBLE);
		mLayoutWebView.setVisibility(visible);

	    if(mWebView.getVisibility() == View.GONE){
            mScrollView.setVisibility(View.VISIBLE);
	        disProgress();
	    }else{
	      mWebView.loadDataWithBaseURL("",html, "text/html", "UTF-8", "");
	    }

	}
	/**
	 * Requests the action detail, adding topicid only when it is positive. An unsuccessful
	 * response, a null result or a network error all close the screen after a toast. The first
	 * comment page is requested at the same time instead of waiting for the detail.
	 */
	private void loadData(long aid, long topicid){
		showProgress("努力加载中...");
		StringBuilder builder = new StringBuilder("http://www.sports-app.example/uactionViewV2API?");
		builder.append("aid="+aid);
		if(topicid > 0){
			builder.append("&topicid="+topicid);
		}
		RequestClient<ActionItemResponse> request = new RequestClient<ActionItemResponse>();
		request.setUseProgress(false);
		request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<ActionItemResponse>() {

			@Override
			public void onLoadComplete(ActionItemResponse response) {
				// Stops the pull-to-refresh indicator before any branch runs, so it ends on both
				// success and failure.
				mScrollView.stopRefresh();
				if(response.isSuccess()){
					mActionDetail = response.getResult();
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
				showToast(R.string.network_error);
				mLogger.error("获取活动详情失败");
				finish();
			}
		});
		request.executeGet(this, "努力加载中...", builder.toString(), ActionItemResponse.class);
		loadComment();
	}
	/**
	 * Loads page mPageIndex of comments. Page 0 clears the adapter before appending, so a refresh
	 * or a posted comment replaces the list and does not duplicate it.
	 */
	private void loadComment() {
		String id = "id="+mActionId;
		String fromtype = "&fromtype="+FROM_TYPE;
		String pageno = "&pageno="+mPageIndex;
		RequestClient<CommentPage> request = new RequestClient<CommentPage>();
		request.setUseProgress(false);
		request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<CommentPage>() {

			@Override
			public void onLoadComplete(CommentPage response) {
				onLoadEnd();
				if(response.isSuccess()){
					List<ActionItemComments> data = response.getResult();
					if(mPageIndex == 0){
						mCommentAdapter.getDataList().clear();
					}
					if(data != null && data.size() > 0){
						// A page with fewer than 10 items is treated as the last one. For example,
						// 7 comments turn pull-to-load off, while exactly 10 keep it on for one
						// more request.
						if(data.size() < 10){
							mScrollView.setPullLoadEnable(false);
						}else{
							mScrollView.setPullLoadEnable(true);
						}
						mCommentAdapter.appendData(data);
					}else{
						mScrollView.setPullLoadEnable(false);
					}
				}else{
					mPageIndex--;
					String errorInfo = response.getInfo();
					mLogger.error("".equals(errorInfo)?"获取评论数据失败":errorInfo);
					mScrollView.setPullLoadEnable(false);
				}
			}

			
			@Override
			public void onNetworkError() {
				mPageIndex--;
				onLoadEnd();
			}
		});
		request.executeGet(this, "正在加载...", "http://www.sports-app.example/commentListV2API?"+id+fromtype+pageno, CommentPage.class);
		
	}
	
	private void onLoadEnd() {
		mScrollView.stopLoadMore();
	}
	
	/**
	 * Makes the user verify a mobile number before joining when the stored account needs one. A
	 * successful verification saves the number into the stored account and then joins. Cancelling
	 * only logs an event and does not join.
	 */
	private void checkPhone(){
        final Account account = LoginInfo.getInstance().getAccount(this);
        if (CommonUtil.needBindPhone(account.getMobile())) {
        	MobclickAgent.onEvent(BaseApplication.getAppContext(), "action_verify_mobile");
            VerifyMobileDialog dialog = new VerifyMobileDialog(this);
            dialog.setVerifyMoblieListerner(new VerifyMobileDialog.IVerifyMoblieListerner() {
                
                @Override
                public void onSuccess(String mobileNumber) {
                	MobclickAgent.onEvent(BaseApplication.getAppContext(), "action_verify_mobile_success");
                    account.setMobile(mobileNumber);
                    LoginInfo.getInstance().saveAccount(ActionInfoActivity.this, account);
                    joinAction();
                }

                @Override
                public void onCanceled() {
                	MobclickAgent.onEvent(BaseApplication.getAppContext(), "action_verify_mobile_cancel");
                }
            });
            dialog.show();
        }else{
            joinAction();
        }

	}
	/**
	 * Posts the join request for mActionId. Success needs both isSuccess() and a code of 0 or
	 * more; other replies show the server message, or a retry hint when the message is empty.
	 * Network errors are ignored silently.
	 */
	private void joinAction() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(mActionId));
        RequestClient<BaseStringResponse> loginReq = new RequestClient<BaseStringResponse>();
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseStringResponse>() {
			@Override
			public void onNetworkError() {
			}
			@Override
			public void onLoadComplete(BaseStringResponse baseStringResponse) {
				if (baseStringResponse.isSuccess()){ 
					int code = baseStringResponse.getCode();
					if (code >= 0) {
						joinSuccess();
					}else{
						showToast("".equals(baseStringResponse.getInfo())?"请检查网络后重试!":baseStringResponse.getInfo());
					}
				} else {
					showToast("".equals(baseStringResponse.getInfo())?"请检查网络后重试!":baseStringResponse.getInfo());
				}

			}
		});
        loginReq.executePost(this, "发送中...", "http://www.sports-app.example/joinOneActionAPI?", BaseStringResponse.class, params);
	}
	
	/**
	 * Updates the screen locally after a free join or a paid order succeeds. The current account
	 * is appended to the member grid and the button is locked as already joined, with no reload of
	 * details.
	 */
	private void joinSuccess(){
		showToast("报名成功");
		Account account = LoginInfo.getInstance().getAccount(this);
		KeyValueObject data = new KeyValueObject();
		data.key = String.valueOf(account.getUserid());
		data.value = account.getNick();
		data.value2 = account.getMobile();
		data.value3 = account.getLogo();
		ActionJoinedMemberAdapter adapter = (ActionJoinedMemberAdapter)mGvJoinedUser.getAdapter();
		if(adapter != null) {
			adapter.appendData(java.util.Collections.singletonList(data));
		}
		ViewUtils.increasePercent(this, "ja");
		mBtnJoin.setText("已报名");
		mBtnJoin.setEnabled(false);
    	MobclickAgent.onEvent(BaseApplication.getAppContext(), "action_join_success");
		// The joined count is taken from the grid adapter's item count after the append.
		mTvJoinedUser.setText(getString(R.string.action_joined_member, adapter.getCount(), mActionDetail.getAction().getNum()));
	}
	
	

	@Override
	public void onRefresh() {
		// Resets to the first comment page before reloading everything, so loadComment's page-0
		// branch clears the old list.
		mPageIndex = 0;
		loadData(mActionId, mTopicId);
	}

	@Override
	public void onLoadMore() {
		// Moves to the next page first; loadComment's failure paths step back down.
		mPageIndex++;
		loadComment();
	}

	private void share() {
	    ActionItemAction aia = mActionDetail.getAction();
	    String Addtext="";
	    if (TextUtils.isEmpty(aia.getAddtext())) {
            Addtext = "";
        }else{
            Addtext = aia.getAddtext();
        }
		UMImage image = null;
		if("".equals(Addtext)){
			image  = new UMImage(this, R.drawable.share_logo);
		} else {
			if(Addtext.contains("http://")){
				image = new UMImage(this, Addtext);
			} else {
				image = new UMImage(this, CommonUtil.getProperties(this, "birdBoyAddress")+Addtext);
			}
		}
		String content = aia.getName()+",'"+mActionDetail.getCreator().getNick()+"'发表了活动,详情："+"http://sports-app.example/ma/"+aia.getId()+" （分享自 @示例应用）";
        ShareSDK shareSDK = ShareSDK.getIntance(this);
        shareSDK.init(mController, "http://sports-app.example/ma/"+aia.getId(),content, image, aia.getName());
		mController.openShare(ActionInfoActivity.this, new SocializeListeners.SnsPostListener() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onComplete(SHARE_MEDIA shareMedia, int eCode, SocializeEntity entity) {
				// The listener unregisters itself on completion so repeated shares do not stack
				// callbacks. Only code 200 counts toward the share statistic.
				mController.unregisterListener(this);
				// 200 表示分享成功
				if(eCode == 200){
					ViewUtils.increasePercent(ActionInfoActivity.this, "share");
				}
			}
		});
	}
	
	/**
	 * Asks for confirmation before placing a direct call to the action's contact number using the
	 * CALL intent action.
	 */
	private void call() {
		
		CommonMessageDialog dialogBuilder=new CommonMessageDialog(ActionInfoActivity.this);
		dialogBuilder.setCanceledOnTouchOutside(true);
		
		
		final String phone=mActionDetail.getAction().getCmobile();
		
		dialogBuilder.setListener(new CommonMessageDialog.ClickListener() {
			
			@Override
			public void clickOk() {
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "call_action_creater");
				 Intent phoneIntent = new Intent 
                         ("android.intent.action.CALL", Uri.parse("tel:" + phone )); 
         startActivity(phoneIntent); 
			}
			
			@Override
			public void clickCancel() {
				
			}
		});
		dialogBuilder.setMessage("是否拨打电话:"+phone);
		dialogBuilder.show();
	}
	
	/**
	 * Position is "longitude latitude" separated by a space, for example "116.4 39.9" gives lnt
	 * 116.4 and lat 39.9. A missing or malformed value throws and shows the address-error toast.
	 */
	private void locate() {
		MobclickAgent.onEvent(BaseApplication.getAppContext(), "check_place");
		try {
			String position = mActionDetail.getAction().getPosition();
			double lnt = Double.valueOf(position.split(" ")[0]);
			double lat = Double.valueOf(position.split(" ")[1]);
			Intent intent = new Intent(this, MapActivity.class);
			Bundle bd = new Bundle();
			bd.putDouble("lnt", lnt);
			bd.putDouble("lat", lat);
			bd.putString("addr", mActionDetail.getAction().getPlace());
			intent.putExtras(bd);
			startActivity(intent);
		} catch (Exception e) {
			showToast("地址有误");
		}
	}
	
	/**
	 * When this screen was opened from the chat, it finishes so the user goes back to that chat
	 * and no second chat screen is stacked. Otherwise an action with no chat group id shows a
	 * message instead of opening the chat.
	 */
	private void chat() {
		if(getIntent().getBooleanExtra("is_from_chat", false)){
			finish();
		}else {
			
			ActionItemAction aia = mActionDetail.getAction();
			if(aia == null){
				showLongMessage("对不起，老的活动暂不支持讨论组功能！");
			}else{
				String groupid = aia.getHxchatid();
				if(groupid==null||groupid.length()==0){
					showLongMessage("对不起，老的活动暂不支持讨论组功能！");
				}else{
					
					User creator = mActionDetail.getCreator();
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "action_click_chat_success");
		            // The chat screen receives the group id, action id, picture, creator id, name
		            // and creator details as a serialized GroupTeam.
		            GroupTeam team = new GroupTeam();
					team.setHxchatid(groupid);
	                team.setId(aia.getId());
	                team.setLogo(aia.getAddtext()==null?"":aia.getAddtext());
	                team.setLeaderid(mActionDetail.getCreator().getId());
	                team.setName(aia.getName());
	                team.setLeadername(creator.getNick());
	                team.setLeaderlogo(creator.getLogo());
	                
					Intent intent = new Intent(this, ActionChatActivity.class);
					intent.putExtra("groupTeam", team);
					intent.putExtra("fromActionInfo", true);
				    startActivity(intent);
				}
			}
		}
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The share SSO handler gets the result first so social login callbacks complete, whatever
		// the request code is.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case TO_COMMENT:
				if(mIsReply){
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "reply_comment_success"); 
				}else{
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "action_comment_success"); 
				}
				// After a comment or reply is posted, only the first comment page is reloaded,
				// which replaces the list.
				mPageIndex = 0;
				loadComment();
				break;
			// The order screen returning OK counts as a successful join.
			case TO_SUB_ORDER:
				joinSuccess();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Both the member grid and the comment list use this listener, so the parent id decides
		// which one was tapped.
		if(parent.getId() == R.id.gv_joined_user) {
			try {
				ActionJoinedMemberAdapter adapter = (ActionJoinedMemberAdapter)mGvJoinedUser.getAdapter();
				KeyValueObject obj = adapter.getItem(position);
				// Grid item keys hold user ids as text; a non-numeric key throws and shows the
				// load-failure toast.
				long userid = Long.parseLong(obj.key);
				Intent intent = new Intent(this, UserInfoActivity.class);
				intent.putExtra("userId", userid);
				startActivity(intent);
			}catch(Exception e){
				showToast(R.string.failed_load_user);
				mLogger.error(e.getMessage(), e);
			}
		} else {
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "reply_coment"); 
			// The reply target is written into a shared Comment instance, which is reset by init()
			// before InputActivity starts.
			Comment comment = Comment.getIntance();
			comment.init();
			ActionItemComments aic = mCommentAdapter.getItem(position);
			comment.setReusernick(aic.getUsernick());
			comment.setReuserid(aic.getUserid());
			
			String text = "回复"+comment.getReusernick()+":";
			comment.setCphoto(CommonUtil.dataOrNull(aic.getCphoto()));
			comment.setPid(aic.getId());
			comment.setActionname("回复我的评论："+CommonUtil.dataOrNull(aic.getContent2()));
			Intent intent = new Intent(ActionInfoActivity.this, InputActivity.class);
			intent.putExtra("id", mActionId);
			intent.putExtra("text", text);
			intent.putExtra("fromtype", "7");
			startActivityForResult(intent, TO_COMMENT);
			mIsReply = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_share:
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "click_share");
			share();
			break;
		case R.id.layout_btn_join:
		case R.id.btn_join:
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "action_join");
			// Taps are ignored once joining has been closed by the end time, a full action or an
			// existing join.
			if(mAbleToJoined){
				signUp();
			}
			break;
		case R.id.layout_group:
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "action_click_group"); 
			ActionItemAction aia = mActionDetail.getAction();
			// Opens the topic group only when the action and its topic id are present.
			if(aia != null && aia.getTopicid()!= null){
				Intent intent = new Intent(ActionInfoActivity.this, GroupNameActivity.class);
				intent.putExtra("aId", aia.getTopicid());
				startActivity(intent);
			}
			break;
		case R.id.iv_user_head:
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "click_action_creater_logo");
			Intent intent = new Intent(this, UserInfoActivity.class);
			intent.putExtra("userId", mActionDetail.getCreator().getId());
			startActivity(intent);
			break;
		case R.id.layout_addr:
			locate();
			break;
		case R.id.layout_phone:
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "action_mobile");
			call();
			break;
		case R.id.btn_comment:
			// A new comment targets the creator and uses FROM_TYPE, unlike replies, which use "7"
			// and target the comment's author.
			Comment comment = Comment.getIntance();
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "action_comment"); 
			comment.init();
			comment.setActionname("评论我的活动："+mActionDetail.getAction().getName());
			comment.setReuserid(mActionDetail.getCreator().getId());
			comment.setReusernick(mActionDetail.getCreator().getNick());
			Intent intent2 = new Intent(ActionInfoActivity.this, InputActivity.class);
			intent2.putExtra("id", mActionDetail.getAction().getId());
			intent2.putExtra("text", "");
			intent2.putExtra("fromtype", FROM_TYPE);
			startActivityForResult(intent2, TO_COMMENT);
			mIsReply = false;
			break;
		case R.id.layout_chat_num:
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "action_click_chat"); 
			chat();
			break;
		default:
			break;
		}
	}
	
	/**
	 * A price other than empty, 0, -1 or -2 opens the order screen for result TO_SUB_ORDER with
	 * the action id, mobile, price and title. Free, split-cost and hidden-price actions instead
	 * ask for confirmation and then go through checkPhone.
	 */
	private void signUp(){
    	ActionItemAction action = mActionDetail.getAction();
    	String rmb = action.getRmb();
    	if(!TextUtils.isEmpty(rmb) && Double.parseDouble(rmb) != 0 && Double.parseDouble(rmb) != -1 && Double.parseDouble(rmb) != -2){
    		Account account = LoginInfo.getInstance().getAccount(this);
    		Intent intent = new Intent(this, SubmitOrderAcrivity.class);
    		Order order = new Order();
    		order.productId = mActionId;
    		order.mobile = account.getMobile();
    		order.price = Float.valueOf(rmb);
    		order.title = action.getName();
    		Bundle bundle = new Bundle();
    		bundle.putSerializable("order", order);
    		intent.putExtras(bundle);
    		startActivityForResult(intent, TO_SUB_ORDER);
    		MobclickAgent.onEvent(BaseApplication.getAppContext(), "enter_sbmit_order");
    	} else {
        	MobclickAgent.onEvent(BaseApplication.getAppContext(), "show_signup_view");  
            CommonMessageDialog commonMessageDialog=new CommonMessageDialog(ActionInfoActivity.this);
            commonMessageDialog.setMessage("确定报名吗？");
            commonMessageDialog.setCanceledOnTouchOutside(true);
        	commonMessageDialog.setListener(new CommonMessageDialog.ClickListener() {
				
				@Override
				public void clickOk() {
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "show_signup_view_click_ok");
					checkPhone();
				}
				
				@Override
				public void clickCancel() {
					
				}
			});
        	commonMessageDialog.show();
    	}
    }
	
	/**
	 * Builds a fresh member adapter sized to the grid's current width and sets the parsed list on
	 * it. It is run delayed so that width is known.
	 */
	class UpdateGvMemberWidthRunnable implements Runnable {
        private List<KeyValueObject> list;
        public UpdateGvMemberWidthRunnable(List<KeyValueObject> list) {
            this.list = list;
        }
        @Override
        public void run() {
        	ActionJoinedMemberAdapter adapter = new ActionJoinedMemberAdapter(ActionInfoActivity.this);
            adapter.setGridViewWidth(mGvJoinedUser.getWidth());
            mGvJoinedUser.setAdapter(adapter);
			adapter.setData(list);
        }
    }
	
	
	
	/**
	 * Keeps link navigation inside the embedded web view and uses the page callbacks to finish the
	 * first load of the screen.
	 */
	class MyWebViewClient extends WebViewClient {

		boolean loadingFinished = true;
		boolean redirect = false;

		long now;
		long last_page_start;

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        // A new URL requested while a previous load has not finished is marked as a redirect.
	        if (!loadingFinished) {
	            redirect = true;
	        }

	        loadingFinished = false;
	        // Returning true after loading the URL here keeps the navigation in this web view
	        // instead of handing it to another app.
	        view.loadUrl(url);
	        return true;
	    }

	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        loadingFinished = false;
	        last_page_start = System.nanoTime();
	    }

	    @Override
	    public void onPageFinished(WebView view, String url) {
	        // The first finished page reveals the scroll view and scrolls it back to the top,
	        // since loading the content can shift the scroll position.
	        disProgress();
	        mScrollView.setVisibility(View.VISIBLE);
	        mScrollView.scrollTo(0, 0);
	    }

	    @Override
	    public void onReceivedError(WebView view, int errorCode, final String description, final String failingUrl) {
	        super.onReceivedError(view, errorCode, description, failingUrl);
	        disProgress();
	        //加载出错，不展示web
	        mLayoutWebView.setVisibility(View.GONE);
	        mWebView.setVisibility(View.GONE);
	        mScrollView.setVisibility(View.VISIBLE);
        }
	    
	}
	

}
