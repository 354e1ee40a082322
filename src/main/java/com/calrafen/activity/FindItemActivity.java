/*
 * Shows one activity's detail screen: it fetches the activity, its creator, sign-ups and first
 * comments in one request, fills the layout in setData, then fetches the group-chat member count
 * on a background thread. Clicks go through one shared listener that opens sharing, the map, the
 * creator profile, comment input, a phone lookup, sign-up or the group chat. Joining the group
 * chat runs on worker threads and reports back through a Handler on the main thread, and a
 * broadcast receiver resumes the join once the chat login finishes. Comments page in through the
 * pull-to-refresh scroll view, and later returns to the screen reload page 0.
 */
package com.calrafen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.easemob.exceptions.EaseMobException;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.UMSsoHandler;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.adapter.CommentAdapter;
import com.calrafen.adapter.FindItemAdapter;
import com.calrafen.adapter.MyActionPeopleAdapter;
import com.calrafen.entity.Account;
import com.calrafen.entity.ActionItemAction;
import com.calrafen.entity.ActionItemActionDetail;
import com.calrafen.entity.ActionItemComments;
import com.calrafen.entity.ActionItemResponse;
import com.calrafen.entity.BaseStringResponse;
import com.calrafen.entity.Comment;
import com.calrafen.entity.CommentPage;
import com.calrafen.entity.MobileResponse;
import com.calrafen.entity.User;
import com.calrafen.other.Blur;
import com.calrafen.other.ShareSDK;
import com.calrafen.service.YYDService;
import com.calrafen.tools.DefaultIconUtil;
import com.calrafen.tools.HttpUtil;
import com.calrafen.tools.SharedPrefeUtil;
import com.calrafen.tools.StorageUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.tools.echat.MyHXSDKHelper;
import com.calrafen.view.CommonMessageDialog;
import com.calrafen.view.CommonMessageDialog.ClickListener;
import com.calrafen.view.MyListView;
import com.calrafen.view.VerifyMobileDialog;
import com.calrafen.view.VerifyMobileDialog.IVerifyMoblieListerner;
import com.calrafen.view.xlistview.XScrollView;
import com.calrafen.view.xlistview.XScrollView.IXScrollViewListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 活动详情页面
 */
public class FindItemActivity extends BaseActivity {
	/**
	 * Activity id read from the launching intent's extras; it is sent as "aid" or "id" in every
	 * request and used in share links and chat extras.
	 */
	private long aId;
	private long creatorId;
	private String imageUrl;
	/**
	 * Copied from aId in init and sent as the "id" for sign-up and comment input.
	 */
	private long reid;

	/**
	 * Longitude and latitude parsed in setData from the space-separated position string, then
	 * passed to MapActivity when the address row is tapped.
	 */
	double lnt;
	double lat;
	/**
	 * A non-empty value from the "my" extra switches getFindData to the other endpoint and makes
	 * setData show the owner layout with count tabs instead of the sign-up controls.
	 */
	private String myActionString = "";
	HttpUtil httpUtil = HttpUtil.getInstance();
	MyListView listView;
	Runnable runnable;

	MyActionPeopleAdapter myAdapter;
	CommentAdapter adapter;
	List<ActionItemComments> comments = new ArrayList<ActionItemComments>();
	/**
	 * Zero-based comment page for getPingLunData; refresh and onStart reset it to 0, load-more
	 * increments it.
	 */
	int pageno = 0;
	int alpha = 28;
	int commentCount = 0;

	UMSocialService mController;
	String actionname = "";
	String createnick;
	String commentContent = "";
	String info = "";
	/**
	 * Always "3" after init; passed to InputActivity so the comment screen knows the comment
	 * target type.
	 */
	String fromtype;
	String score;
	String replycontent;
	String replycontent1;
	List<Map<String, Object>> resultList;
	List<Map<String, Object>> photoList;
	String shareContent = "";
	LinearLayout timeLayout, addrLayout, taolunLayout, jieshaoLayout,
			pingluLayout;
	Button phoneButton, pinglunButton;
	LinearLayout baomingButton;
	LinearLayout userLayout;

	/**
	 * True until the first onStart, which skips the comment reload because the detail request
	 * already delivered the first comments.
	 */
	boolean firstIn = true;
	ActionItemAction action;
	private String xingQing;
	boolean myAction = false;
	ImageView addImageView;
	GridView gridView;
	TextView gridTextView;
	FindItemAdapter findItemAdapter;
	/**
	 * Set when the current user appears in the sign-up list; phone() uses it to choose between
	 * "请等待审核." and offering to sign up.
	 */
	boolean baomingIs = false;
	int code = 0;
	private String phone = "";
	ImageView bg;
	private int radius = 20;
	/**
	 * Creator returned by the detail request; setData, startChatActivity and the join-success
	 * handler read its nick, logo, id, mobile and sns.
	 */
	User userList;

	/**
	 * 添加群聊第一次记录
	 */
	private boolean isFirstJoin;

	/**
	 * Written by both worker threads (joinGrop and getGroupNo) with the group fetched from the
	 * chat server.
	 */
	private EMGroup group;

	private View chatHint;

	private View grouoItem;
	private TextView groupNameTxt;
	private long topicid = 0l;
	private TextView taolunTxt;
	private XScrollView scroolView;
	private ImStatusReceiver imStatusReceiver;
	/**
	 * Handler message codes: join success opens the group chat, join failure shows the network
	 * error, and the group-count code carries the member count in msg.obj.
	 */
	private static final int MSG_JOIN_SUCCESS = 200;
	private static final int MSG_JOIN_FAILED = 300;
	private static final int MSG_GROUP_NO = 500;
	/**
	 * Label for the group-chat entry; with a count of 5 it reads "群聊(5)".
	 */
	private static final String FOMAT_TAOLUN = "群聊(%d)";
	private ActionItemActionDetail actionDetail1;
	/**
	 * Sign-up status passed to the group chat: 0 by default, 1 when the current user is in the
	 * sign-up list, 2 once the end time has passed, 3 when the owner view has a non-empty sign-up
	 * list. Later steps in setData overwrite earlier ones.
	 */
	private int applyStatus;

	/**
	 * The receiver is registered here and unregistered in onDestroy; the two must stay paired,
	 * because unregistering a receiver that was never registered throws.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_item_activity);
		init();
		registerImStatusReceiver();
	}

	@Override
	public String getActivityName() {
		return "活动-活动详情";
	}

	@Override
	protected void onResume() {
		super.onResume();
		showOrHideChatHint();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterImStatusReceiver();
	}

	/**
	 * Reads the extras, wires every clickable view to the shared onClickListener, and ends by
	 * starting the detail request. The bundle is read without a null check, so callers must always
	 * pass extras.
	 */
	private void init() {
		Bundle bundle = getIntent().getExtras();
		aId = bundle.getLong("aId", 0);
		topicid = bundle.getLong("topicid", 0);
		myActionString = httpUtil.dataOrNull(bundle.getString("my"));
		chatHint = findViewById(R.id.chat_hint);
		// Resets the shared Comment singleton so a reply target left over from another screen is
		// not reused.
		Comment.getIntance().init();
		reid = aId;
		score = "0";
		fromtype = "3";
		replycontent = "";
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		scroolView = (XScrollView) findViewById(R.id.find_item_scr);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.ui_action_content, null);
		// The chat entry belongs to the inflated content view, so its listener is attached on that
		// view before it is handed to the scroll view.
		contentView.findViewById(R.id.find_item_chat).setOnClickListener(
				onClickListener);
		scroolView.setView(contentView);
		scroolView.setPullLoadEnable(true);
		// Pull-to-refresh restarts at page 0 and load-more requests the next page; both paths
		// reach onLoadEnd to stop the scroll view's indicators.
		scroolView.setIXScrollViewListener(new IXScrollViewListener() {

			@Override
			public void onRefresh() {
				pageno = 0;
				getPingLunData();
			}

			@Override
			public void onLoadMore() {
				pageno++;
				getPingLunData();
			}
		});
		((TextView) findViewById(R.id.find_item_title)).setText("活动详情");
		resultList = new ArrayList<Map<String, Object>>();
		TextView backView = (TextView) findViewById(R.id.find_item_back_btn);
		TextView menuView = (TextView) findViewById(R.id.find_item_menu);
		baomingButton = (LinearLayout) findViewById(R.id.find_item_baoming);
		taolunLayout = (LinearLayout) findViewById(R.id.find_item_taolun);
		taolunLayout.setOnClickListener(onClickListener);
		timeLayout = (LinearLayout) findViewById(R.id.find_item_time_lay);
		addrLayout = (LinearLayout) findViewById(R.id.find_item_addr_lay);
		jieshaoLayout = (LinearLayout) findViewById(R.id.find_item_jieshao_lay);
		pingluLayout = (LinearLayout) findViewById(R.id.find_item_pinglun_lay);
		pinglunButton = (Button) findViewById(R.id.find_item_pinglun);
		phoneButton = (Button) findViewById(R.id.find_item_phone);
		userLayout = (LinearLayout) findViewById(R.id.find_item_user);
		addImageView = (ImageView) findViewById(R.id.find_item_baoming_add);
		gridTextView = (TextView) findViewById(R.id.find_baomingGridView_text);
		bg = (ImageView) findViewById(R.id.find_item_bg);
		gridTextView.setVisibility(View.GONE);
		baomingButton.setOnClickListener(onClickListener);
		backView.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.back_jiantou, 0, 0, 0);
		findViewById(R.id.back_layout).setOnClickListener(onClickListener);
		addrLayout.setOnClickListener(onClickListener);
		taolunLayout.setOnClickListener(onClickListener);
		pingluLayout.setOnClickListener(onClickListener);
		pinglunButton.setOnClickListener(onClickListener);
		phoneButton.setOnClickListener(onClickListener);
		taolunTxt = (TextView) findViewById(R.id.find_taolun_txt);
		menuView.setText("分享");
		findViewById(R.id.menu_layout).setOnClickListener(onClickListener);
		grouoItem = findViewById(R.id.find_item_group_lay);
		grouoItem.setOnClickListener(onClickListener);
		groupNameTxt = (TextView) findViewById(R.id.find_item_group_name);
		getFindData();
	}

	/**
	 * Builds the detail URL from aId, adding topicid only when it is positive. When myActionString
	 * is non-empty the URL is rebuilt on the other endpoint with aid alone, so topicid is dropped.
	 * Network errors are ignored, and a failed response only shows its info text.
	 */
	private void getFindData() {
		StringBuilder url = new StringBuilder("http://www.app-host.example/uactionViewV2API?")
				.append("aid=" + aId);
		if (topicid > 0) {
			url.append("&topicid=" + topicid);
		}
		if (!"".equals(myActionString)) {
			url = new StringBuilder("http://www.app-host.example/uactionV2API?").append("aid="
					+ aId);
		}
		RequestClient<ActionItemResponse> loginReq = new RequestClient<ActionItemResponse>();
		loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<ActionItemResponse>() {

			@Override
			public void onNetworkError() {
			}

			@Override
			public void onLoadComplete(ActionItemResponse response) {
				// The order matters: every field setData reads (detail, comments, count, check
				// ids, creator, action) is assigned first, and getGroupNo runs last because it
				// needs action's chat id.
				if (response.isSuccess()) {
					actionDetail1 = response.getResult().getActionDetail();
					comments = response.getResult().getComments();
					commentCount = response.getResult().getCommentCount();
					List<Integer> checkUserIds = response.getResult()
							.getCheckUserids();
					// Copies the boxed ids into the int array that setData matches against each
					// sign-up entry's id; if the list is null the previous array, possibly null,
					// stays.
					if (checkUserIds != null) {
						checkUserids = new int[checkUserIds.size()];
						for (int i = 0; i < checkUserIds.size(); i++) {
							checkUserids[i] = checkUserIds.get(i);
						}
					}
					userList = response.getResult().getCreator();
					action = response.getResult().getAction();
					setData();
					getGroupNo();
				} else {
					showToast(response.getInfo());
				}
			}
		});
		loginReq.executeGet(this, "正在加载...", url.toString(),
				ActionItemResponse.class);
	}

	/**
	 * One listener for every clickable view. It looks up the five tab text views on each click so
	 * the two tab cases can recolor them: the selected label turns "#ffc001", its caption
	 * "#565656", and the other tab turns "#9f9f9f".
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Comment comment = Comment.getIntance();
			TextView baomingTextView = (TextView) findViewById(R.id.find_item_baomingtext);
			TextView baomingTextView2 = (TextView) findViewById(R.id.find_item_baomingcount2);
			TextView renTextView = (TextView) findViewById(R.id.find_item_rentext);
			TextView pingluTextView = (TextView) findViewById(R.id.find_item_commenttext);
			TextView commentTextView = (TextView) findViewById(R.id.find_item_commentcount);
			switch (v.getId()) {
			case R.id.back_layout:
				finish();
				break;
			case R.id.menu_layout:
				MobclickAgent.onEvent(BaseApplication.getAppContext(),
						"click_share");
				// Builds the share media from imageUrl: empty uses the bundled share logo, an
				// absolute URL is used as is, and anything else is prefixed with the
				// "birdBoyAddress" property. The same media object is handed to ShareSDK with the
				// activity's web link before the share panel opens.
				mController.setShareContent(shareContent);
				File screenFile = new File(screenShot);
				UMediaObject local;
				if (imageUrl == null || "".equals(imageUrl)) {
					local = new UMImage(FindItemActivity.this,
							R.drawable.share_logo);
				} else if (imageUrl.contains("http://")) {
					local = new UMImage(FindItemActivity.this, imageUrl);
				} else {
					local = new UMImage(
							FindItemActivity.this,
							httpUtil.getProperties(FindItemActivity.this,
									"birdBoyAddress") + imageUrl);
				}
				mController.setShareMedia(local);
				ShareSDK.getIntance(FindItemActivity.this).init(
						mController,
						"http://app-host.example/ma/" + aId,
						shareContent, local, actionname);
				mController.openShare(FindItemActivity.this, false);
				break;
			// Sign-up first asks for confirmation; confirming goes through checkPhone, which may
			// ask for a mobile number before jionAction runs.
			case R.id.find_item_baoming:
				MobclickAgent.onEvent(BaseApplication.getAppContext(),
						"action_join");
				final CommonMessageDialog dialog = new CommonMessageDialog(
						FindItemActivity.this);
				dialog.setMessage("确定报名吗？");
				dialog.setCanceledOnTouchOutside(true);
				dialog.setListener(new ClickListener() {

					@Override
					public void clickOk() {
						checkPhone();
					}

					@Override
					public void clickCancel() {
					}
				});
				dialog.show();
				break;
			// If the chat client is not logged in, a login starts with a progress dialog and
			// ImStatusReceiver calls joinGrop when the success broadcast arrives; otherwise the
			// join starts at once.
			case R.id.find_item_taolun:// 跳到讨论组
				if (!new MyHXSDKHelper().isLogin(FindItemActivity.this)) {
					showProgress("加载中...");
					YYDService.loginIm(FindItemActivity.this);
				} else {
					joinGrop();
				}
				break;
			case R.id.find_item_addr_lay:
				MobclickAgent.onEvent(BaseApplication.getAppContext(),
						"check_place");
				Intent intent = new Intent(FindItemActivity.this,
						MapActivity.class);
				Bundle bundle = new Bundle();
				bundle.putDouble("lnt", lnt);
				bundle.putDouble("lat", lat);
				bundle.putString("addr", action.getPlace());
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.find_item_group_lay:
				MobclickAgent.onEvent(BaseApplication.getAppContext(),
						"action_click_group");
				Intent intent2 = new Intent(FindItemActivity.this,
						GroupNameActivity.class);
				intent2.putExtra("aId", action.getTopicid());
				startActivity(intent2);
				break;
			// Strips the "/200_" marker to get the full-size image, e.g. "/img/200_a.jpg" becomes
			// "/img/a.jpg", then prefixes the base address when imageUrl is not absolute.
			case R.id.find_item_photo:
				String url = imageUrl;
				url = url.replace("/200_", "/");
				if (!"".equals(url) && !imageUrl.contains("http://")) {
					url = httpUtil.getProperties(FindItemActivity.this,
							"birdBoyAddress") + url;
				}
				Intent intentb = new Intent(FindItemActivity.this,
						ShowBigImage.class);
				intentb.putExtra("remotepath", url);
				startActivity(intentb);
				break;
			case R.id.find_item_xinqing:
				Intent intentD = new Intent(FindItemActivity.this,
						ActionIntroActivity.class);
				intentD.putExtra("actionId", aId);
				startActivity(intentD);
				MobclickAgent.onEvent(BaseApplication.getAppContext(),
						"check_action_detail");
				break;
			// A new top-level comment clears the reply prefix and resets the shared Comment,
			// targeting the creator; InputActivity gets the activity id, empty text and fromtype.
			case R.id.find_item_pinglun:// 评论
				MobclickAgent.onEvent(BaseApplication.getAppContext(),
						"action_comment");
				replycontent1 = "";
				comment.init();
				comment.setActionname("评论我的活动：" + actionname);
				comment.setReuserid(creatorId);
				comment.setReusernick(createnick);
				startActivity(new Intent(FindItemActivity.this,
						InputActivity.class).putExtra("id", reid).putExtra(
						"text", replycontent1).putExtra("fromtype", fromtype));
				break;
			case R.id.find_item_phone:
				MobclickAgent.onEvent(BaseApplication.getAppContext(),
						"action_mobile");
				phone();
				break;
			case R.id.find_item_userphoto:
				Intent intent3 = new Intent(FindItemActivity.this,
						NearPersonActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putLong("userId", creatorId);
				intent3.putExtras(bundle2);
				startActivity(intent3);
				break;
			case R.id.find_item_username:
				Intent intent4 = new Intent(FindItemActivity.this,
						NearPersonActivity.class);
				Bundle bundle3 = new Bundle();
				bundle3.putLong("userId", creatorId);
				intent4.putExtras(bundle3);
				startActivity(intent4);
				break;
			case R.id.find_item_chat:
				startChatActivity();
				break;
			// Participant tab of the owner view: hides the no-data view, shows the list with the
			// sign-up adapter and replaces the item listener with one that does nothing.
			case R.id.find_item_baomingcount2_lay:
				baomingTextView.setTextColor(Color.parseColor("#565656"));
				renTextView.setTextColor(Color.parseColor("#565656"));
				baomingTextView2.setTextColor(Color.parseColor("#ffc001"));
				pingluTextView.setTextColor(Color.parseColor("#9f9f9f"));
				commentTextView.setTextColor(Color.parseColor("#9f9f9f"));
				noDataView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				listView.setAdapter(myAdapter);
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							final int arg2, long arg3) {
					}
				});
				break;
			// Comment tab of the owner view: shows the no-data view only when no comments are
			// loaded, then swaps the comment adapter in.
			case R.id.find_item_commentcount_lay:
				if (comments.size() <= 0) {
					listView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				}
				baomingTextView.setTextColor(Color.parseColor("#9f9f9f"));
				renTextView.setTextColor(Color.parseColor("#9f9f9f"));
				baomingTextView2.setTextColor(Color.parseColor("#9f9f9f"));
				pingluTextView.setTextColor(Color.parseColor("#565656"));
				commentTextView.setTextColor(Color.parseColor("#ffc001"));
				listView.setAdapter(adapter);
				// Tapping comment N turns the shared Comment into a reply to its author, e.g. nick
				// "ann" gives the text "回复ann:", with that comment's id as pid and its content in
				// the title, then opens InputActivity.
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							final int arg2, long arg3) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(),
								"reply_coment");
						Comment comment = Comment.getIntance();
						comment.init();
						comment.setReusernick(comments.get(arg2).getUsernick()
								.toString());
						comment.setReuserid(comments.get(arg2).getUserid());
						replycontent1 = "回复" + comment.getReusernick() + ":";
						comment.setCphoto(httpUtil
								.dataOrNull(comments.get(arg2).getCphoto()));
						comment.setPid(comments.get(arg2).getId());
						comment.setActionname("回复我的评论："
								+ httpUtil.dataOrNull(comments.get(arg2)
										.getContent2()));
						startActivity(new Intent(FindItemActivity.this,
								InputActivity.class).putExtra("id", reid)
								.putExtra("text", replycontent1).putExtra(
										"fromtype", fromtype));
					}
				});
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 活动信息赋值
	 */
	private void setData() {
		// Fills the whole detail layout from action, actionDetail1, userList and comments, so
		// getFindData must have set them first. Two try blocks catch any exception and print it,
		// so a failure skips the rest of that block while the plain text fields assigned after the
		// first block are still set.
		TextView nameTextView = (TextView) findViewById(R.id.find_item_name);
		TextView sportTextView = (TextView) findViewById(R.id.find_item_sport);
		TextView timeTextView = (TextView) findViewById(R.id.find_item_time);
		TextView etimeTextView = (TextView) findViewById(R.id.find_item_etime);
		TextView addrTextView = (TextView) findViewById(R.id.find_item_addr);
		TextView xinqingTextView = (TextView) findViewById(R.id.find_item_xinqing);
		ImageView photo = (ImageView) findViewById(R.id.find_item_photo);
		ImageView userPhoto = (ImageView) findViewById(R.id.find_item_userphoto);
		TextView userNameTextView = (TextView) findViewById(R.id.find_item_username);
		TextView ageTextView = (TextView) findViewById(R.id.find_item_age);
		ImageView weibo = (ImageView) findViewById(R.id.find_item_weibo);
		ImageView qq = (ImageView) findViewById(R.id.find_item_qq);
		TextView baomingTextView = (TextView) findViewById(R.id.find_item_baomingcount);
		TextView shenheTextView = (TextView) findViewById(R.id.find_item_shenhecount);
		TextView payTextView = (TextView) findViewById(R.id.find_item_pay);
		SysApplication sys = SysApplication.getInstance();
		// Position is expected as "longitude latitude"; e.g. "116.4 39.9" gives lnt 116.4 and lat
		// 39.9.
		String position = sys.dataOrNull(action.getPosition());
		lnt = Double.valueOf(position.split(" ")[0]);
		lat = Double.valueOf(position.split(" ")[1]);
		String name = sys.dataOrNull(action.getName());
		String pay = sys.dataOr0(action.getRmb());
		String wangtnum = sys.dataOr0(action.getWantnum());
		String nownum = sys.dataOr0(action.getNownum());
		String sport = HttpUtil.getInstance().getProperties(this,
				sys.dataOrNull(action.getType()));
		// The fee string maps 0 to "免费", -1 to "AA" and -2 to a hidden label; any other value is
		// shown with "元", e.g. "30" becomes "30元".
		if (Double.parseDouble(pay) == 0) {
			payTextView.setText("免费");
		} else if (Double.parseDouble(pay) == -1) {
			payTextView.setText("AA");
		} else if (Double.parseDouble(pay) == -2) {
			payTextView.setVisibility(View.GONE);
		} else {
			payTextView.setText(pay + "元");
		}
		// The users string is split on "|", and the loop below starts at index 1, so the first
		// segment never becomes a participant.
		Date date = new Date(sys.dataOrNull(action.getStime()));
		String users = sys.dataOrNull(action.getUsers());
		String[] userList = users.split("\\|");
		Comment comment = Comment.getIntance();
		String createlogo;
		actionname = name;
		createlogo = "http://www.app-host.example"
				+ sys.dataOrNull(this.userList.getLogo());
		createnick = sys.dataOrNull(this.userList.getNick());
		String sex = sys.dataOrNull(this.userList.getSex());
		String age = sys.dataOrNull(this.userList.getAge());
		this.creatorId = this.userList.getId();
		phone = sys.dataOrNull(this.userList.getMobile());
		comment.setReuserid(creatorId);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		String time = "";
		// Month, day, hour and minute are zero-padded to two digits. A start of 5 March 09:07
		// gives "03月05日  09:07  " followed by the weekday text for DAY_OF_WEEK − 1 (Sunday 1
		// becomes 0).
		time = (month < 10 ? "0" + month : month) + "月"
				+ (day < 10 ? "0" + day : day) + "日" + "  "
				+ (hour < 10 ? "0" + hour : hour) + ":"
				+ (minute < 10 ? "0" + minute : minute) + "  ";
		// An addint of −1 prefixes the weekday with "每", for both the start and the end line.
		if (action.getAddint() == -1) {
			time += "每" + sys.getWeekByString(sys.dataOrNull(week - 1));
		} else {
			time += sys.getWeekByString(sys.dataOrNull(week - 1));
		}
		calendar.setTime(new Date(action.getEtime()));
		int emonth = calendar.get(Calendar.MONTH) + 1;
		int eday = calendar.get(Calendar.DAY_OF_MONTH);
		int ehour = calendar.get(Calendar.HOUR_OF_DAY);
		int eminute = calendar.get(Calendar.MINUTE);
		int eweek = calendar.get(Calendar.DAY_OF_WEEK);
		String etime = "";
		etime = (emonth < 10 ? "0" + emonth : emonth) + "月"
				+ (eday < 10 ? "0" + eday : eday) + "日" + "  "
				+ (ehour < 10 ? "0" + ehour : ehour) + ":"
				+ (eminute < 10 ? "0" + eminute : eminute) + "  ";
		if (action.getAddint() == -1) {
			etime += "每" + sys.getWeekByString(sys.dataOrNull(eweek - 1));
		} else {
			etime += sys.getWeekByString(sys.dataOrNull(eweek - 1));
		}
		String addr = sys.dataOrNull(action.getPlace());
		try {
			imageUrl = sys.dataOrNull(action.getAddtext());
			// With no addtext, a default icon chosen from the activity's numeric type and id is
			// used, so a non-numeric type throws here and skips the rest of this block.
			if("".equals(imageUrl)){
				imageUrl=DefaultIconUtil.getIconByType(Integer.parseInt(action.getType()),action.getId());
			}
			// Both branches load the cover into photo and, on completion, blur the ImageView's
			// drawing cache with radius 20 into the background; the cache is enabled only for that
			// read. Only the first branch guards the blur with a catch.
			if (imageUrl.contains("http://")) {
				sys.loadImageMore(imageUrl, photo, R.drawable.huodongmorentu,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String arg0, View arg1) {

							}

							@Override
							public void onLoadingFailed(String arg0,
									View arg1, FailReason arg2) {
							}

							@Override
							public void onLoadingComplete(String arg0,
									View arg1, Bitmap arg2) {
								try {
									photo.setDrawingCacheEnabled(true);
									bg.setImageBitmap(Blur.fastblur(
											FindItemActivity.this,
											photo.getDrawingCache(), radius));
									photo.setDrawingCacheEnabled(false);
								} catch (Throwable e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {
							}
						});
			} else {
				sys.loadImageMore(httpUtil.getProperties(FindItemActivity.this,
						"birdBoyAddress") + imageUrl, photo,
						R.drawable.huodongmorentu, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String arg0,
									View arg1) {
							}

							@Override
							public void onLoadingFailed(String arg0,
									View arg1, FailReason arg2) {
							}

							@Override
							public void onLoadingComplete(String arg0,
									View arg1, Bitmap arg2) {
								photo.setDrawingCacheEnabled(true);
								bg.setImageBitmap(Blur.fastblur(
										FindItemActivity.this,
										photo.getDrawingCache(), radius));
								photo.setDrawingCacheEnabled(false);
							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {
							}
						});
			}
			photo.setOnClickListener(onClickListener);
			// The intro text is clickable only when present; an empty intro shows "暂无介绍~" with no
			// listener.
			xingQing = httpUtil.dataOrNull(actionDetail1.getContent());
			if ("".equals(xingQing)) {
				xinqingTextView.setText("暂无介绍~");
			} else {
				xinqingTextView.setText(xingQing);
				xinqingTextView.setOnClickListener(onClickListener);
			}
			photoList = new ArrayList<Map<String, Object>>();
			for (int i = 1; i < userList.length; i++) {
				String userId = userList[i];
				Map<String, Object> map = new HashMap<String, Object>();
				// Each entry is split on ":" as nick, phone, id, url. E.g. "ann:p:42:/u.png"
				// yields nick "ann", phone "p", id "42", url "/u.png" and aid; fields past the
				// entry's length are left out of the map.
				if (userId.split(":").length > 3) {
					map.put("url", userId.split(":")[3]);
					map.put("aid", aId);
				}
				if (userId.split(":").length > 2) {
					String photoId = userId.split(":")[2];
					map.put("id", photoId);
					map.put("my", false);
					// "my" becomes true when the entry id matches any id from getCheckUserids; it
					// stays false when no ids were returned.
					if (checkUserids != null && checkUserids.length > 0) {
						for (int j = 0; j < checkUserids.length; j++) {
							if (photoId.equals("" + checkUserids[j])) {
								map.put("my", true);
							}
						}
					}
					TextView baomingTextView3 = (TextView) findViewById(R.id.find_item_baoming_btn);
					// If the entry is the signed-in user, the button reads "已报名" and is disabled,
					// and applyStatus becomes 1; Long.parseLong throws on a non-numeric id.
					if (Long.parseLong(photoId) == BaseApplication.sAccount
							.getUserid()) {
						baomingTextView3.setText("已报名");
						baomingTextView3.setTextColor(Color
								.parseColor("#fc553f"));
						baomingButton.setEnabled(false);
						baomingIs = true;
						applyStatus = 1;
					}
				}
				if (userId.split(":").length > 0) {
					map.put("nick", userId.split(":")[0]);
				}
				if (userId.split(":").length > 1) {
					map.put("phone", userId.split(":")[1]);
				}
				photoList.add(map);
			}
			myAdapter = new MyActionPeopleAdapter(photoList, this);
			// An end time already past disables sign-up with "已结束" and sets applyStatus to 2,
			// overriding the 1 from the loop.
			if (new Date(action.getEtime()).before(new Date())) {
				TextView baomingTextView3 = (TextView) findViewById(R.id.find_item_baoming_btn);
				addImageView.setVisibility(View.GONE);
				baomingTextView3.setText("已结束");
				applyStatus = 2;
				baomingTextView3
						.setTextColor(Color.parseColor("#fc553f"));
				baomingButton.setEnabled(false);
			}
			// The owner view, chosen by a non-empty "my" extra or by the viewer being the creator,
			// hides the creator row and sign-up controls and shows the two count tabs with their
			// click handlers.
			if (!"".equals(myActionString)
					|| creatorId == BaseApplication.sAccount.getUserid()) {
				userLayout.setVisibility(View.GONE);
				LinearLayout baomingLayout = (LinearLayout) findViewById(R.id.find_item_baoming);
				baomingLayout.setVisibility(View.GONE);
				LinearLayout baomingLayout2 = (LinearLayout) findViewById(R.id.find_item_people_lay);
				baomingLayout2.setVisibility(View.GONE);
				LinearLayout baomingLayout3 = (LinearLayout) findViewById(R.id.find_item_user);
				baomingLayout3.setVisibility(View.GONE);
				LinearLayout baomingLayout4 = (LinearLayout) findViewById(R.id.find_item_baoming_comment_lay);
				baomingLayout4.setVisibility(View.VISIBLE);
				TextView baomingTextView2 = (TextView) findViewById(R.id.find_item_baomingcount2);
				baomingTextView2.setText(wangtnum);
				TextView commentTextView = (TextView) findViewById(R.id.find_item_commentcount);
				commentTextView.setText(commentCount + "");
				LinearLayout baomingCountlLayout = (LinearLayout) findViewById(R.id.find_item_baomingcount2_lay);
				baomingCountlLayout.setOnClickListener(onClickListener);
				LinearLayout commentCountlLayout = (LinearLayout) findViewById(R.id.find_item_commentcount_lay);
				commentCountlLayout.setOnClickListener(onClickListener);
			}
			gridView = (GridView) findViewById(R.id.find_baomingGridView);
			findItemAdapter = new FindItemAdapter(photoList, this);
			// The grid has one column per participant and sizes to fit them: width 42 dp each and
			// height 37 dp, e.g. 3 people at density 2 gives 252 × 74 px.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(int) (42 * photoList.size() * BaseApplication.sDensity),
					(int) (37 * BaseApplication.sDensity));
			gridView.setLayoutParams(params);
			gridView.setHorizontalSpacing((int) (3 * BaseApplication.sDensity));
			gridView.setVerticalSpacing(0);
			gridView.setNumColumns(photoList.size());
			gridView.setAdapter(findItemAdapter);
			if (photoList.size() <= 0) {
				gridTextView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
			} else {
				gridTextView.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				gridView.setFocusable(false);
				gridView.setFocusableInTouchMode(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		nameTextView.setText(name);
		sportTextView.setText(sport);
		addrTextView.setText(addr);
		baomingTextView.setText(wangtnum);
		shenheTextView.setText(nownum);
		timeTextView.setText(time);
		// The end-time row is hidden only when both lines format identically, meaning the same
		// month, day, hour, minute and weekday.
		if (time.equals(etime)) {
			LinearLayout timeLayout = (LinearLayout) findViewById(R.id.find_item_etime_lay);
			timeLayout.setVisibility(View.GONE);
		} else {
			etimeTextView.setText(etime);
		}
		sys.loadImage(createlogo, userPhoto, 10);
		userPhoto.setOnClickListener(onClickListener);
		userNameTextView.setOnClickListener(onClickListener);
		userNameTextView.setText(createnick);
		if ("1".equals(sex)) {
			ageTextView.setBackgroundResource(R.drawable.xingbie_01);
			ageTextView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.sex_01, 0, 0, 0);
		} else if ("2".equals(sex)) {
			ageTextView.setBackgroundResource(R.drawable.xingbie_00);
			ageTextView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.sex_00, 0, 0, 0);
		}
		ageTextView.setText(age);
		try {
			// Weibo and QQ badges appear only for keys present and non-null in the creator's sns
			// JSON; a parse error is caught below and also skips the list setup.
			if (!"".equals(this.userList.getSns())) {
				String sns = this.userList.getSns();
				if (!"".equals(sns)) {
					JSONObject jsonObject = new JSONObject(sns);
					if (!jsonObject.isNull("weibo")) {
						weibo.setVisibility(View.VISIBLE);
					}
					if (!jsonObject.isNull("qq")) {
						qq.setVisibility(View.VISIBLE);
					}
				}
			}
			listView = (MyListView) findViewById(R.id.find_item_pinglunlist);
			listView.setFocusable(false);
			listView.setFocusableInTouchMode(false);
			adapter = new CommentAdapter(this, comments);
			noDataView = findViewById(R.id.no_comment_data_lay);
			// The owner view lists sign-ups when there are any and sets applyStatus to 3; with no
			// sign-ups it falls back to comments. Other viewers always see comments, with the
			// no-data view when there are none.
			if (!"".equals(myActionString)
					|| creatorId == BaseApplication.sAccount.getUserid()) {
				if (photoList.size() <= 0) {
					if (comments.size() <= 0) {
						listView.setVisibility(View.GONE);
						noDataView.setVisibility(View.VISIBLE);
					}
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								final int arg2, long arg3) {
							MobclickAgent.onEvent(
									BaseApplication.getAppContext(),
									"reply_coment");
							Comment comment = Comment.getIntance();
							comment.init();
							comment.setReusernick(comments.get(arg2)
									.getUsernick().toString());
							comment.setReuserid(comments.get(arg2).getUserid());
							replycontent1 = "回复" + comment.getReusernick() + ":";
							comment.setCphoto(httpUtil.dataOrNull(comments.get(
									arg2).getCphoto()));
							comment.setPid(comments.get(arg2).getId());
							comment.setActionname("回复我的评论："
									+ httpUtil.dataOrNull(comments.get(arg2)
											.getContent2()));
							startActivity(new Intent(FindItemActivity.this,
									InputActivity.class).putExtra("id", reid)
									.putExtra("text", replycontent1).putExtra(
											"fromtype", fromtype));
						}
					});
				} else {
					listView.setAdapter(myAdapter);
					applyStatus = 3;
				}
			} else {
				if (comments.size() <= 0) {
					listView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				}
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							final int arg2, long arg3) {
						MobclickAgent.onEvent(
								BaseApplication.getAppContext(),
								"reply_coment");
						Comment comment = Comment.getIntance();
						comment.init();
						comment.setReusernick(comments.get(arg2).getUsernick()
								.toString());
						comment.setReuserid(comments.get(arg2).getUserid());
						replycontent1 = "回复" + comment.getReusernick() + ":";
						comment.setCphoto(httpUtil.dataOrNull(comments.get(
								arg2).getCphoto()));
						comment.setPid(comments.get(arg2).getId());
						comment.setActionname("回复我的评论："
								+ httpUtil.dataOrNull(comments.get(arg2)
										.getContent2()));
						startActivity(new Intent(FindItemActivity.this,
								InputActivity.class).putExtra("id", reid)
								.putExtra("text", replycontent1).putExtra(
										"fromtype", fromtype));
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Share text names the creator and the activity and embeds the activity's web link built
		// from aId.
		shareContent = "'" + createnick + "'" + "发起了" + "\"" + name + "\""
				+ "的活动,快来一起参与吧。详情：http://app-host.example/ma/" + aId
				+ " （分享自 @约运动）";
		// The group row is shown only when the action has a non-zero topic id; a null topic id
		// throws on longValue.
		if (action.getTopicid().longValue() == 0l) {
			grouoItem.setVisibility(View.GONE);
		} else {
			grouoItem.setVisibility(View.VISIBLE);
			groupNameTxt.setText(action.getTopicname());
		}
	}

	/**
	 * Fetches one page of comments for aId. Page 0 replaces the list, later pages append to it. An
	 * empty page leaves the list and load-more state unchanged.
	 */
	private void getPingLunData() {
		StringBuilder url = new StringBuilder("http://www.app-host.example/commentListV2API?");
		url.append("id=" + aId);
		url.append("&fromtype=" + 3);
		url.append("&pageno=" + pageno);
		RequestClient<CommentPage> loginReq = new RequestClient<CommentPage>();
		// A progress dialog is shown only while firstIn is still true.
		if (firstIn) {
			loginReq.setUseProgress(true);
		} else {
			loginReq.setUseProgress(false);
		}
		loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<CommentPage>() {

			@Override
			public void onNetworkError() {
				onLoadEnd();
			}

			@Override
			public void onLoadComplete(CommentPage response) {
				onLoadEnd();
				if (response.isSuccess() && response.getResult() != null) {
					List<ActionItemComments> newltList = response.getResult();
					if (newltList.size() > 0) {
						if (pageno == 0) {
							comments.clear();
						}
						// Fewer than 5 results is taken as the last page, so pulling to load more
						// is turned off; 5 or more keeps it on.
						if (newltList.size() < 5) {
							scroolView.setPullLoadEnable(false);
						} else {
							scroolView.setPullLoadEnable(true);
						}
						info = response.getInfo();
						comments.addAll(newltList);
						listView.setVisibility(View.VISIBLE);
						noDataView.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					}
				} else {
					// A failed response or a null result turns load-more off and keeps the message
					// in info.
					info = response.getInfo();
					scroolView.setPullLoadEnable(false);
					LogUtil.d("TAG", response.isSuccess() + "");
				}
			}
		});
		loginReq.executeGet(this, "正在加载...", url.toString(),
				CommentPage.class);
	}

	/**
	 * 进入讨论组
	 */
	private void joinGrop() {
		// Joins the action's chat group on a worker thread and reports the outcome to the handler.
		// Actions with no chat id show a message and stop before any progress dialog appears.
		MobclickAgent.onEvent(BaseApplication.getAppContext(),
				"action_click_chat");
		if (action == null) {
			showLongMessage("对不起，老的活动暂不支持讨论组功能！");
			return;
		}
		final String groupid = action.getHxchatid();
		if (groupid == null || groupid.length() == 0) {
			showLongMessage("对不起，老的活动暂不支持讨论组功能！");
			return;
		}
		showProgress("加载中...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					LogUtil.d("devlog", groupid);
					group = EMGroupManager.getInstance().getGroupFromServer(
							action.getHxchatid());
					// isFirstJoin starts true and becomes false when "zcz" plus the current user
					// id is already among the server's group members, so the chat screen and
					// sendJoinMsg can tell a first join from a return.
					isFirstJoin = true;
					if (group != null && group.getMembers() != null) {
						List<String> members = group.getMembers();
						for (String string : members) {
							if (string.equals("zcz" + BaseApplication.sAccount
									.getUserid())) {
								isFirstJoin = false;
							}
						}
					}
					EMGroupManager.getInstance().getGroup(
							action.getHxchatid());
					if (group != null && group.getMembers() != null) {
						List<String> members = group.getMembers();
						for (String string : members) {
							if (string.equals("zcz" + BaseApplication.sAccount
									.getUserid())) {
								isFirstJoin = false;
							}
						}
					}
					// joinGroup and the join notice are sent before the success message, so the
					// chat screen opens without waiting for the notice; any exception here posts
					// the failure message instead.
					EMGroupManager.getInstance().joinGroup(groupid);
					sendJoinMsg(groupid);// 发送加入群聊消息
					handler.sendEmptyMessage(MSG_JOIN_SUCCESS);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_JOIN_FAILED);
				}
			}
		}).start();
	}

	/**
	 * 获取群人数
	 */
	private void getGroupNo() {

		// Fetches the group on a worker thread and posts its size to the handler, which writes the
		// count label. Any exception, such as a missing chat id, is only printed, so the label
		// keeps its layout text.
		new Thread(new Runnable() {

			public void run() {
				try {
					group = EMGroupManager.getInstance().getGroupFromServer(
							action.getHxchatid());
					// The posted count is one less than the member list size, e.g. 6 members shows
					// "群聊(5)".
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
	 * 发送加入群消息
	 */
	private void sendJoinMsg(String toChatUsername) {
		// Sends an "add_group" command message with the user's nick to the group on its own
		// thread, after refetching the member list.
		new Thread(new Runnable() {
			public void run() {
				try {
					EMGroup group = EMGroupManager.getInstance()
							.getGroupFromServer(toChatUsername);
					// The loop returns early only when isFirstJoin is false and the user's "zcz"
					// id is in the list, so a returning member sends no notice.
					for (String string : group.getMembers()) {
						if (!isFirstJoin && string
								.equals("zcz"
										+ BaseApplication.sAccount.getUserid())) {
							return;// 已在群里不发送推送消息
						}
					}
					EMMessage cmdMsg = EMMessage
							.createSendMessage(EMMessage.Type.CMD);
					cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
					String action = "add_group";
					CmdMessageBody cmdBody = new CmdMessageBody(action);
					cmdMsg.setReceipt(toChatUsername);
					cmdMsg.setAttribute("name", BaseApplication.sAccount
							.getNick());
					cmdMsg.addBody(cmdBody);
					EMChatManager.getInstance().sendMessage(cmdMsg,
							new EMCallBack() {
								@Override
								public void onSuccess() {
									LogUtil.d("devlog", "cmd success");
								}

								@Override
								public void onProgress(int arg0, String arg1) {
								}

								@Override
								public void onError(int arg0, String str) {
									LogUtil.d("devlog", "cmd error:" + str);
								}
							});
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Ids from the detail response's check-user list, matched against sign-up entry ids in
	 * setData; null until a response supplies them.
	 */
	int[] checkUserids;

	/**
	 * 报名活动
	 */
	private void jionAction() {
		// Posts the sign-up for reid. Success only counts when the response code is 0 or more; a
		// negative code or a failed response shows its info, or a network hint when info is empty.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("id", reid + "");
		RequestClient<BaseStringResponse> loginReq = new RequestClient<BaseStringResponse>();
		loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<BaseStringResponse>() {

			@Override
			public void onNetworkError() {
			}

			@Override
			public void onLoadComplete(BaseStringResponse response) {
				if (response.isSuccess()) {
					code = response.getCode();
					if (code >= 0) {
						Account account = BaseApplication.sAccount;
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("url", account.getLogo());
						map.put("id", account.getUserid());
						map.put("nick", account.getNick());
						// The current user is appended to the participant list so the grid grows
						// without a reload. Sizes here are raw pixels: 4 entries make the grid 336
						// × 74 with spacing 5.
						photoList.add(map);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								photoList.size() * 84, 74);
						gridView.setLayoutParams(params);
						gridView.setHorizontalSpacing(5);
						gridView.setVerticalSpacing(0);
						gridView.setNumColumns(photoList.size());
						findItemAdapter.notifyDataSetChanged();
						gridTextView.setVisibility(View.GONE);
						gridView.setVisibility(View.VISIBLE);
						showToast("报名成功，请等待审核!");
						TextView baomingTextView = (TextView) findViewById(R.id.find_item_baoming_btn);
						baomingTextView.setText("已报名");
						baomingButton.setEnabled(false);
						MobclickAgent.onEvent(BaseApplication.getAppContext(),
								"action_join_success");
						TextView baomingCountTextView = (TextView) findViewById(R.id.find_item_baomingcount);
						TextView baomingCountTextView2 = (TextView) findViewById(R.id.find_item_baomingcount2);
						// Both count labels show the action's wanted count plus one, e.g. "7"
						// becomes "8"; the value is not written back to action, so a second
						// success would show "8" again.
						baomingCountTextView2
								.setText((Integer.parseInt(action.getWantnum()) + 1)
										+ "");
						baomingCountTextView
								.setText((Integer.parseInt(action.getWantnum()) + 1)
										+ "");
					} else {
						info = response.getInfo();
						showToast("".equals(info) ? "请检查网络后重试!" : info);
					}
				} else {
					info = response.getInfo();
					showToast("".equals(info) ? "请检查网络后重试!" : info);
				}
			}
		});
		loginReq.executePost(this, "发送中...", "http://www.app-host.example/joinOneActionAPI?",
				BaseStringResponse.class, param);
	}

	View noDataView;

	/**
	 * The Callback runs on the main thread, so worker threads reach the views only through this
	 * handler.
	 */
	private Handler handler = new Handler(new MsgHandler());

	private class MsgHandler implements Callback {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_JOIN_SUCCESS:// 加入群聊成功
				disProgress();
				MobclickAgent.onEvent(BaseApplication.getAppContext(),
						"action_click_chat_success");
				Intent intent = new Intent(FindItemActivity.this,
						ChatActivity.class);
				intent.putExtra("chatType", 2);
				intent.putExtra("groupId", action.getHxchatid());
				intent.putExtra("actionId", aId);
				intent.putExtra("actionName", actionname);
				intent.putExtra("isFirstJoin", isFirstJoin);
				// The logo passed to chat is imageUrl, prefixed with the site base address when it
				// is not absolute; creator id, nick and logo are added alongside the applyStatus
				// computed in setData.
				String actionLogo="";
				actionLogo=imageUrl;
				if(!actionLogo.contains("http://")){
					actionLogo="http://www.app-host.example"+actionLogo;
				}
				intent.putExtra("groupType", "action");
				intent.putExtra("actionLogo", actionLogo); // 活动logo
				intent.putExtra("applyStatus", applyStatus);// 报名状态
				long leaderId = creatorId;
				intent.putExtra("creatorId", leaderId);// 召集人ID
				String leaderName = userList.getNick();
				intent.putExtra("creatorName", leaderName);// 召集人名字
				String leaderLogoUrl="http://www.app-host.example"+SysApplication.getInstance().dataOrNull(userList.getLogo());
			
				intent.putExtra("creatorLogo", leaderLogoUrl);// 召集人logo
				startActivity(intent);
				break;
			case MSG_JOIN_FAILED:// 加入群聊失败
				disProgress();
				showToast(R.string.network_error);
				break;
			case MSG_GROUP_NO:
				Integer no = (Integer) msg.obj;
				taolunTxt.setText(String.format(FOMAT_TAOLUN, no));
				break;
			default:
				break;
			}
			// Returning false lets Handler.handleMessage run as well after this callback.
			return false;
		}
	}

	/**
	 * 判断是否绑定手机,若无，则添加
	 */
	private void checkPhone() {
		// An empty mobile or the literal "110" counts as unbound, so a verification dialog appears
		// and sign-up proceeds only after onSuccess; cancelling only logs an event.
		if ("".equals(BaseApplication.sAccount.getMobile())
				|| "110".equals(BaseApplication.sAccount.getMobile())) {
			MobclickAgent.onEvent(BaseApplication.getAppContext(),
					"action_verify_mobile");
			VerifyMobileDialog dialog = new VerifyMobileDialog(this);
			dialog.setVerifyMoblieListerner(new IVerifyMoblieListerner() {

				@Override
				public void onSuccess(String mobile) {
					MobclickAgent.onEvent(BaseApplication.getAppContext(),
							"action_verify_mobile_success");
					// The verified number is stored on the shared account and in preferences
					// before sign-up, so later checks pass without asking again.
					BaseApplication.sAccount.setMobile(mobile);
					new SharedPrefeUtil(FindItemActivity.this)
							.saveMobile(mobile);
					jionAction();
				}

				@Override
				public void onCanceled() {
					MobclickAgent.onEvent(BaseApplication.getAppContext(),
							"action_verify_mobile_cancel");
				}
			});
			dialog.show();
		} else {
			jionAction();
		}
	}

	/**
	 * Asks the server whether the creator's number may be shown. On success it offers to dial the
	 * mobile stored by setData; otherwise it tells a signed-up user to wait, or offers sign-up
	 * through checkPhone. Network errors show nothing.
	 */
	protected void phone() {
		String param = "userid=" + creatorId;
		RequestClient<MobileResponse> loginReq = new RequestClient<MobileResponse>();
		loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<MobileResponse>() {

			@Override
			public void onNetworkError() {
			}

			@Override
			public void onLoadComplete(MobileResponse response) {
				final CommonMessageDialog builder = new CommonMessageDialog(
						FindItemActivity.this);
				builder.setCanceledOnTouchOutside(true);
				if (response.isSuccess()) {
					builder.setListener(new ClickListener() {

						@Override
						public void clickOk() {
							Intent intent = new Intent("android.intent.action.CALL",
									Uri.parse("tel:" + phone));
							startActivity(intent);
						}

						@Override
						public void clickCancel() {
						}
					});
					builder.setMessage("是否拨打电话:" + phone);
					builder.show();
				} else {
					if (baomingIs) {
						builder.setMessage("请等待审核.");
						builder.show();
					} else {
						builder.setMessage("报名后才可查看电话，是否报名?");
						builder.setListener(new ClickListener() {

							@Override
							public void clickOk() {
								MobclickAgent.onEvent(BaseApplication
										.getAppContext(), "action_join");
								checkPhone();
							}

							@Override
							public void clickCancel() {
							}
						});
						builder.show();
					}
				}
			}
		});
		loginReq.executeGet(this, "正在加载...", "http://www.app-host.example/mobileAPI?" + param,
				MobileResponse.class);
	}

	/**
	 * Built when the activity object is constructed, before onCreate; the share branch wraps it in
	 * a File.
	 */
	private String screenShot = StorageUtil
			.getDirByType(5) + "/screenshot.png";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the share service's SSO handler for the request code, so sign-ins
		// started from the share panel can complete.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onStart() {
		// Every start after the first reloads comment page 0, picking up comments posted from
		// InputActivity; the first start only clears firstIn.
		if (!firstIn) {
			pageno = 0;
			getPingLunData();
		} else {
			firstIn = false;
		}
		super.onStart();
	}

	/**
	 * Completes the chat-login branch of the discussion click: failure dismisses progress and
	 * shows a message, success dismisses it and retries joinGrop.
	 */
	private class ImStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.yueyundonglogin_im_failed".equals(action)) {// 登录失败
				disProgress();
				showToast("对不起，聊天相关功能暂时不可用，请稍候再试!");
			} else if ("com.yueyundonglogin_im_success".equals(action)) {// 登录成功
				disProgress();
				joinGrop();
			}
		}
	}

	private void registerImStatusReceiver() {
		imStatusReceiver = new ImStatusReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.yueyundonglogin_im_failed");
		intentFilter.addAction("com.yueyundonglogin_im_success");
		registerReceiver(imStatusReceiver, intentFilter);
	}

	private void unRegisterImStatusReceiver() {
		unregisterReceiver(imStatusReceiver);
	}

	/**
	 * Called on both the success and the error path of the comment request so the pull and
	 * load-more indicators always stop, and stamps the refresh time.
	 */
	private void onLoadEnd() {
		scroolView.stopRefresh();
		scroolView.stopLoadMore();
		scroolView.setRefreshTime(getTime());
	}

	/**
	 * Formats the current time as month-day hour:minute, e.g. "03-05 09:07".
	 */
	private String getTime() {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
				.format(new Date());
	}

	/**
	 * 显示聊天提示
	 */
	private void showOrHideChatHint() {
		// The chat hint is hidden when isFirstInAction reports true, and the flag is set on every
		// resume.
		SharedPrefeUtil sharedPrefeUtil = new SharedPrefeUtil(this);
		if (sharedPrefeUtil.isFirstInAction()) {
			chatHint.setVisibility(View.GONE);
		}
		sharedPrefeUtil.setFirstInAction();
	}

	/**
	 * Opens a one-to-one chat with the creator; chatType 1 here differs from 2 used for the group
	 * chat.
	 */
	private void startChatActivity() {
		MobclickAgent.onEvent(BaseApplication.getAppContext(),
				"action_detail_click_chat");
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("chatType", 1);
		intent.putExtra("userId", "" + creatorId);
		intent.putExtra("toNick", createnick);
		intent.putExtra("toUid", "" + creatorId);
		String url = userList.getLogo();
		// A relative logo path is prefixed with the site base address, and a null logo becomes an
		// empty string.
		if (url != null && !url.contains("http://")) {
			url = "http://www.app-host.example" + url;
		}
		if (url == null) {
			url = "";
		}
		intent.putExtra("toProfile", url);
		startActivity(intent);
	}
}
