/*
 * Runs one group chat screen on top of the chat SDK. It checks the IM login and the GroupTeam
 * extra and builds the input bar, then loads or joins the SDK group on a worker thread and reports
 * back through mHandler with MSG_JOIN_SUCCESS or MSG_JOIN_FAILED. On success the UI thread posts
 * the membership to the app server and calls setupView, which attaches MessageAdapter and, for a
 * first join, imports server-side history and offers a welcome dialog. Text, picture, voice and
 * file sends each build an EMMessage, add it to mConversation and refresh the adapter, so they
 * depend on setupView having set mConversation, mMessageAdapter and mGroupLogoUrl. Broadcast
 * receivers and the group listener are registered in onResume and dropped in onPause, so list
 * refreshes and ack flags are live only while the screen is in front.
 */
package com.calrafen.message.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.ui.BaseActivity;
import com.common.utils.HandlerListener;
import com.common.utils.LogUtil;
import com.common.volleyext.RequestClient;
import com.common.volleyext.RequestClient.OnLoadCompleteListener;
import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Type;
import com.easemob.chat.GroupReomveListener;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.PathUtil;
import com.easemob.util.VoiceRecorder;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.disconver.activity.GroupNameActivity;
import com.calrafen.disconver.entity.GroupTeam;
import com.calrafen.main.adapter.ExpressionAdapter;
import com.calrafen.main.adapter.ExpressionPagerAdapter;
import com.calrafen.main.adapter.VoicePlayClickListener;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.BaseResponse;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.main.service.YYDService;
import com.calrafen.message.adapter.MessageAdapter;
import com.calrafen.message.entity.GetDrameResponse;
import com.calrafen.message.entity.GroupMemberCountResponse;
import com.calrafen.message.entity.MessageGroupResponse;
import com.calrafen.message.entity.MessageResult;
import com.calrafen.message.entity.Messagebody;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.FileUtils;
import com.calrafen.tools.SysApplication;
import com.calrafen.tools.ViewUtils;
import com.calrafen.tools.echat.ImageUtils;
import com.calrafen.tools.echat.MyHXSDKHelper;
import com.calrafen.tools.echat.SmileUtils;
import com.calrafen.tools.echat.utils.CommonUtils;
import com.calrafen.view.ExpandGridView;
import com.calrafen.view.MarqueeTextView;
import com.calrafen.view.PasteEditText;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements HandlerListener so that ActivityHandler delivers the join thread's result to
 * handleMessage on the UI thread. getToChatUsername hands the group chat id to the ChatActivity
 * base.
 */
public class GroupChatActivity extends ChatActivity
		implements OnClickListener, HandlerListener {

	private static final String TAG = "GroupChatActivity";

	/**
	 * Result codes posted by the syncGroupData worker thread; handleMessage switches on them.
	 */
	private static final int MSG_JOIN_SUCCESS = 300;
	private static final int MSG_JOIN_FAILED = 400;

	private RelativeLayout mLayoutEtMessage;
	private InputMethodManager mInputManager;
	private TextView mRecordingHint;
	private LinearLayout mFaceContainer;
	private LinearLayout mOtherMsgContainer;
	private ClipboardManager mClipboard;
	private View mRecordingContainer;
	private PasteEditText mEtMessage;
	private TextView mTvNumber;

	/**
	 * Set only on the server path, when the current user was not yet a member of the group; it
	 * makes setupView load history and start the welcome flow.
	 */
	private boolean mIsFirstJoin;
	/**
	 * True after the server path of syncGroupData, whether the user joined or was already a
	 * member, and false when the cached group already listed the user; onKeyDown reads it on Back.
	 */
	private boolean mEnableChat;
	private Button mBtnSetModeVoice;
	private Button mBtnSetModeKeyboard;
	private Button mBtnMore;
	private Button mBtnSend;
	private ImageView mIvEmotionsNormal;
	private ImageView mIvEmotionsCheck;
	private View mLayoutMore;
	private View mLayoutPressToSpeak;
	private ImageView mMicImage;
	private WakeLock mWakeLock;
	private EMConversation mConversation;
	private VoiceRecorder mVoiceRecorder;
	private ListView mLvMessage;
	private MessageAdapter mMessageAdapter;
	/**
	 * Camera target chosen at click time and kept until onActivityResult request 18, which sends
	 * it only if the file exists.
	 */
	private File mCameraFile;
	/**
	 * Request code for GroupInfoActivity; a RESULT_OK reply makes this screen return the group id
	 * and close.
	 */
	private static final int REQUEST_CODE_TO_GROUP_INFO = 1001;
	private GroupListener mGroupListener;
	private EMGroup mGroup;
	private GroupTeam mGroupTeam;

	/**
	 * Guard read and set by sendFirstJoinMsgDirect, so the greeting goes out at most once per
	 * screen instance.
	 */
	private boolean mSendedFirstJoinMsg;

	private ViewPager mFaceViewPager;

	private List<String> mFaceList;

	private CmdMessageReceiver mCmdMessageReceiver;

	private NewMessageBroadcastReceiver mNewMessageBroadcastReceiver;

	private ACKMessageReceiver mACKMessageReceiver;

	private DeliveryACKMessageReceiver mDeliveryACKMessageReceiver;

	/**
	 * Absolute logo URL built in setupView. While it is null, sendText and sendPicture toast and
	 * close the screen instead of sending.
	 */
	private String mGroupLogoUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView and filled by
		// setFeatureInt after it, or the title layout is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_group_chat);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.group_chat_title);
		activityInstance = this;
		MobclickAgent.onEvent(BaseApplication.getAppContext(), "page_group_chat");
		// Without an IM login the screen asks the service to log in and closes instead of showing
		// an empty chat.
		boolean isLogin = new MyHXSDKHelper().isLogin(this);
		if (!isLogin) {
			showToast(R.string.chat_unabled);
			YYDService.loginIm(this);
			finish();
		} else {
			mGroupTeam = (GroupTeam) getIntent().getSerializableExtra(
					"groupTeam");
			if (mGroupTeam == null) {
				showToast(R.string.failed_load_group);
				finish();
			} else {
				// mHandler must exist before syncGroupData runs, because the worker thread posts
				// its result to it.
				mHandler = new BaseActivity.ActivityHandler(this, this);
				initView();
				syncGroupData();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter stays null until the first MSG_JOIN_SUCCESS, so the first resume skips this
		// refresh.
		if (mMessageAdapter != null) {
			mMessageAdapter.refresh();
		}
		try {
			// Each resume makes a new set of receivers and a new GroupListener; onPause removes
			// them again, pairing every registration with one removal.
			registerMsgReceiver();
			mGroupListener = new GroupListener();
			EMGroupManager.getInstance().addGroupChangeListener(mGroupListener);
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The group listener is removed only while the IM login holds; any removal error is just
		// printed.
		boolean isLogin = new MyHXSDKHelper().isLogin(this);
		if (isLogin) {
			try {
				EMGroupManager.getInstance().removeGroupChangeListener(
						mGroupListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			if (mNewMessageBroadcastReceiver != null) {
				unregisterReceiver(mNewMessageBroadcastReceiver);
			}
			// The field is cleared after unregistering, so the null check skips it on a later pass
			// until onResume registers a new one.
			mNewMessageBroadcastReceiver = null;
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		try {
			unregisterReceiver(mACKMessageReceiver);
			mACKMessageReceiver = null;
			unregisterReceiver(mDeliveryACKMessageReceiver);
			mDeliveryACKMessageReceiver = null;
			unregisterReceiver(mCmdMessageReceiver);
			mCmdMessageReceiver = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A pause in the middle of a recording releases the wake lock taken on finger down, and
		// any voice clip that is playing is stopped.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}

		if (VoicePlayClickListener.isPlaying
				&& VoicePlayClickListener.currentPlayListener != null) {
			VoicePlayClickListener.currentPlayListener.stopPlayVoice();
		}
	}

	@Override
	public String getToChatUsername() {
		// Gives an empty string instead of null when no group was passed in.
		return mGroupTeam != null ? mGroupTeam.getHxchatid() : "";
	}

	private void initView() {
		// Services are looked up by their string names; hideKeyboard uses the input manager, and
		// the copy and paste results use the clipboard.
		mInputManager = ((InputMethodManager) getSystemService("input_method"));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mClipboard = ((ClipboardManager) getSystemService("clipboard"));
		// Wake lock taken while a voice note is recorded; it is released on finger up, when a
		// recording fails to start, and in onPause.
		mWakeLock = ((PowerManager) getSystemService("power")).newWakeLock(6,
				"calrafen");
		// The recorder posts to micImageHandler, which swaps the microphone image while recording
		// runs.
		mVoiceRecorder = new VoiceRecorder(micImageHandler);

		ImageView ivGroupSpace = (ImageView) findViewById(R.id.iv_group_space);
		ivGroupSpace.setOnClickListener(this);
		ImageView ivGroupInfo = (ImageView) findViewById(R.id.iv_group_info);
		ivGroupInfo.setOnClickListener(this);
		View layoutBack = findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(this);
		mRecordingContainer = findViewById(R.id.recording_container);
		mMicImage = ((ImageView) findViewById(R.id.mic_image));
		mRecordingHint = ((TextView) findViewById(R.id.recording_hint));

		mLvMessage = ((ListView) findViewById(R.id.lv_messsage));
		mTvNumber = (TextView) findViewById(R.id.tv_number);

		mEtMessage = (PasteEditText) findViewById(R.id.et_message);
		mEtMessage.setOnClickListener(this);

		mBtnMore = (Button) findViewById(R.id.btn_more);
		mBtnMore.setOnClickListener(this);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
		ImageView btnTakePicture = (ImageView) findViewById(R.id.btn_take_picture);
		btnTakePicture.setOnClickListener(this);
		ImageView btnPicture = (ImageView) findViewById(R.id.btn_picture);
		btnPicture.setOnClickListener(this);

		mIvEmotionsNormal = ((ImageView) findViewById(R.id.iv_emoticons_normal));
		mIvEmotionsNormal.setVisibility(View.VISIBLE);
		mIvEmotionsNormal.setOnClickListener(this);

		mIvEmotionsCheck = ((ImageView) findViewById(R.id.iv_emoticons_checked));
		mIvEmotionsCheck.setVisibility(View.INVISIBLE);
		mIvEmotionsCheck.setOnClickListener(this);

		mBtnSetModeKeyboard = ((Button) findViewById(R.id.btn_set_mode_keyboard));
		mBtnSetModeKeyboard.setOnClickListener(this);
		mBtnSetModeVoice = ((Button) findViewById(R.id.btn_set_mode_voice));
		mBtnSetModeVoice.setVisibility(View.GONE);
		mBtnSetModeVoice.setOnClickListener(this);

		mLayoutPressToSpeak = findViewById(R.id.btn_press_to_speak);
		// Press-to-speak gestures (hold, slide up, release) are handled by PressToSpeakListen.
		mLayoutPressToSpeak.setOnTouchListener(new PressToSpeakListen());
		mLayoutMore = findViewById(R.id.layout_more);
		mOtherMsgContainer = (LinearLayout) findViewById(R.id.layout_other_msg_container);
		mFaceContainer = (LinearLayout) findViewById(R.id.layout_face_container);

		mLayoutEtMessage = (RelativeLayout) findViewById(R.id.layout_et_message);
		mLayoutEtMessage.setBackgroundResource(R.drawable.input_bar_bg_normal);

		this.mFaceViewPager = ((ViewPager) findViewById(R.id.vp_face));
		// Builds 35 names, ee_1 to ee_35, split over two pages: 20 on the first and 15 on the
		// second, each page with a delete key appended.
		mFaceList = getExpressionRes(35);
		List<View> views = new ArrayList<View>();
		View facePage1 = getFacePageView(1);
		View facePage2 = getFacePageView(2);
		views.add(facePage1);
		views.add(facePage2);
		// The two grid pages must be built after mFaceList is filled, because getFacePageView
		// slices that list.
		mFaceViewPager.setAdapter(new ExpressionPagerAdapter(views));
		mLayoutEtMessage.requestLayout();
		mEtMessage.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus only swaps the input bar background between its active and normal
				// drawables.
				int background = hasFocus ? R.drawable.input_bar_bg_active
						: R.drawable.input_bar_bg_normal;
				mLayoutEtMessage.setBackgroundResource(background);
			}
		});
		mEtMessage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Tapping the field closes the panel under the input bar and resets the emoticon
				// toggle, so the keyboard can take that space.
				mLayoutEtMessage
						.setBackgroundResource(R.drawable.input_bar_bg_active);

				mLayoutMore.setVisibility(View.GONE);

				mIvEmotionsNormal.setVisibility(View.VISIBLE);
				mIvEmotionsCheck.setVisibility(View.INVISIBLE);
				mFaceContainer.setVisibility(View.GONE);
				mOtherMsgContainer.setVisibility(View.GONE);
			}
		});
		mEtMessage.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any text shows the send button in place of the more button; an empty field swaps
				// them back. The keyboard-mode click applies the same rule.
				if (!TextUtils.isEmpty(s)) {
					mBtnMore.setVisibility(View.GONE);
					mBtnSend.setVisibility(View.VISIBLE);
				} else {
					mBtnMore.setVisibility(View.VISIBLE);
					mBtnSend.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mLvMessage.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the message list hides the keyboard and every panel. Returning false
				// leaves the touch to the list, so it still scrolls and takes taps.
				hideKeyboard();
				mLayoutMore.setVisibility(View.GONE);
				mIvEmotionsNormal.setVisibility(View.VISIBLE);
				mIvEmotionsCheck.setVisibility(View.INVISIBLE);
				mFaceContainer.setVisibility(View.GONE);
				mOtherMsgContainer.setVisibility(View.GONE);
				return false;
			}
		});

		MarqueeTextView tvTitle = (MarqueeTextView) findViewById(R.id.tv_title);
		// The title bar shows at most 7 characters of the name; formatGroupTitle does the cut.
		tvTitle.setText(formatGroupTitle(mGroupTeam.getName(), 7));
	}

	/**
	 * Names longer than count become their first count minus one characters plus "...". With count
	 * 7, a 10-character name gives 6 characters and the dots, while a name of exactly 7 stays
	 * whole. Null gives an empty string, and count must be at least 1 for non-empty names, or
	 * substring throws.
	 */
	private String formatGroupTitle(String stringToFormat, int count) {
		if (stringToFormat == null) {
			return "";
		}
		if (stringToFormat.length() > count) {
			return stringToFormat.substring(0, count - 1) + "...";
		}
		return stringToFormat;
	}

	private void syncGroupData() {

		// The member count request starts on the UI thread before the worker thread does the
		// blocking SDK calls.
		getGroupMemberCount();

		new Thread(new Runnable() {
			public void run() {
				// Any exception in the lookup, server fetch or join ends in MSG_JOIN_FAILED, which
				// shows a toast and closes the screen.
				try {
					mGroup = EMGroupManager.getInstance().getGroup(
							mGroupTeam.getHxchatid());
					// If the locally cached group already lists the current user, the conversation
					// opens at once: mEnableChat stays false and no join is needed. Otherwise the
					// group is fetched from the server and joined if the user is not a member.
					if (mGroup != null
							&& mGroup.getMembers().contains(
									EMChatManager.getInstance()
											.getCurrentUser())) {
						mConversation = EMChatManager.getInstance()
								.getConversation(mGroupTeam.getHxchatid());
						mHandler.sendEmptyMessage(MSG_JOIN_SUCCESS);
						mEnableChat = false;
					} else {
						// fetch the group from server
						showProgress("正在进入群组...");
						// The server copy is written into the local group store before the
						// membership check, so that check sees the server's member list.
						mGroup = EMGroupManager.getInstance().getGroupFromServer(
								mGroupTeam.getHxchatid());
						mGroup = EMGroupManager.getInstance().createOrUpdateLocalGroup(mGroup);
						if (!mGroup.getMembers().contains(
									EMChatManager.getInstance()
											.getCurrentUser())) {
							// Join order: flag the first join, join through the SDK, open the
							// conversation, then send the add_group command to the group before
							// success is posted.
							mIsFirstJoin = true;
							EMGroupManager.getInstance().joinGroup(
									mGroup.getGroupId());
							mConversation = EMChatManager.getInstance().getConversation(mGroupTeam.getHxchatid());
							mEnableChat = true;
							sendJoinMsg(mGroup.getGroupId());
						} else {
							mConversation = EMChatManager.getInstance().getConversation(mGroupTeam.getHxchatid());
							mEnableChat = true;
						}
						disProgress();
						mHandler.sendEmptyMessage(MSG_JOIN_SUCCESS);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(MSG_JOIN_FAILED);
				}
			}
		}).start();
	}

	@Override
	public void handleMessage(Activity activity, Message msg) {
		// Runs on the UI thread through ActivityHandler. Success first posts the membership to the
		// app server and then builds the list.
		switch (msg.what) {
		case MSG_JOIN_FAILED:
			showToast(R.string.join_group_failed);
			finish();
			break;
		case MSG_JOIN_SUCCESS:
			joinGroup();
			setupView();
			break;
		default:
			break;
		}
	}

	private void setupView() {
		// A null conversation after a reported success leaves nothing to show, so the screen
		// closes.
		if (mConversation == null) {
			showToast(R.string.failed_load_conversation);
			finish();
		} else {
			// Opening the chat clears the unread count before the adapter loads the messages.
			mConversation.resetUnsetMsgCount();
			mMessageAdapter = new MessageAdapter(this, mGroupTeam
					.getHxchatid(), 2);
			mLvMessage.setAdapter(mMessageAdapter);
			// Scrolls to the newest message; an empty list keeps its default position.
			int count = mLvMessage.getCount();
			if (count > 0) {
				mLvMessage.setSelection(count - 1);
			}

			mGroupLogoUrl = mGroupTeam.getLogo();
			// A logo path without the http prefix gets the API host prepended, so "/logo/1.png"
			// becomes the host followed by "/logo/1.png". A value that already contains the prefix
			// is kept. getLogo must not be null here, or contains throws.
			mGroupLogoUrl = mGroupLogoUrl.contains("http://") ? mGroupLogoUrl : "http://www.sportsapi.example" + mGroupLogoUrl; 
			// History import writes mGroupLogoUrl into each message, so it has to follow the line
			// above.
			if (mIsFirstJoin) {
				getChatHistory(mGroupTeam.getHxchatid());
			}
			
			// Counts a successful entry that came from the discover list.
			if (getIntent().getBooleanExtra("is_from_discover", false)) {
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "discover_click_to_group_chat_success");
			}
		}
	}

	/**
	 * Sends a command message with action add_group, carrying the user's nick as the name
	 * attribute, to the given group id. Outcomes are only logged, and build errors are caught
	 * here, so the join on the worker thread still reports success.
	 */
	private void sendJoinMsg(String toChatUsername) {
		try {
			EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
			cmdMsg.setChatType(ChatType.GroupChat);
			String action = "add_group";
			CmdMessageBody cmdBody = new CmdMessageBody(action);
			cmdMsg.setReceipt(toChatUsername);
			cmdMsg.setAttribute("name", LoginInfo.getInstance().getAccount(this).getNick());
			cmdMsg.addBody(cmdBody);
			EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {
				@Override
				public void onSuccess() {
					LogUtil.d("cmdlog", "cmd success");
				}

				@Override
				public void onProgress(int progress, String status) {

				}

				@Override
				public void onError(int code, String error) {
					LogUtil.d("cmdlog", "cmd error:" + error);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Synchronized check-and-set on mSendedFirstJoinMsg. The 2-second fallback in FirstJoinDialog
	 * and the server reply race, and only the first to arrive sends. A reply at 1 s sends the
	 * server text and the fallback at 2 s does nothing; a reply at 3 s arrives after the fallback
	 * and is dropped.
	 */
	public synchronized void sendFirstJoinMsgDirect(String msg) {

		if (!mSendedFirstJoinMsg) {

			mSendedFirstJoinMsg = true;
			sendText(msg);
		}
	}

	/**
	 * Asks the server for a personal greeting by user id. A successful, non-empty result is sent;
	 * a failed or empty reply, or a network error, sends the built-in first_join_message instead.
	 */
	private void sendFirstJoinMsg() {
		Account account = LoginInfo.getInstance().getAccount(this);
		String query = "userid=" + account.getUserid();
		RequestClient<GetDrameResponse> request = new RequestClient<GetDrameResponse>();
		request.setUseProgress(true);
		request.setOnLoadCompleteListener(new OnLoadCompleteListener<GetDrameResponse>() {
			@Override
			public void onLoadComplete(GetDrameResponse baseResponse) {
				if (baseResponse.isSuccess() && !TextUtils.isEmpty(baseResponse.result)) {
					sendFirstJoinMsgDirect(baseResponse.result);
				} else {
					sendFirstJoinMsgDirect(getString(R.string.first_join_message));
				}
			}

			@Override
			public void onNetworkError() {
				sendFirstJoinMsgDirect(getString(R.string.first_join_message));
			}
		});
		request.executeGet(this, "消息发送中...", "http://www.sportsapi.example/getDream?" + query,
				GetDrameResponse.class);
	}

	/**
	 * Imports the group's stored history from the app server into the local conversation after a
	 * first join. Afterwards the welcome dialog and a welcome line from the leader appear on every
	 * outcome, including a failed or empty reply.
	 */
	private void getChatHistory(final String chatId) {
		String query = "groupid=" + chatId;
		final Account account = LoginInfo.getInstance().getAccount(this);
		RequestClient<MessageGroupResponse> loginReq = new RequestClient<MessageGroupResponse>();
		loginReq.setUseProgress(false);
		loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<MessageGroupResponse>() {
			@Override
			public void onLoadComplete(MessageGroupResponse baseResponse) {
				if (baseResponse.isSuccess() && baseResponse.getResult().size() > 0) {
					for (MessageResult message : baseResponse.getResult()) {
						try {
							// The message type comes from the first body of each entry, and
							// command entries are skipped.
							EMMessage emessage = EMMessage.createReceiveMessage(
									CommonUtils.getMessageTypeFromHistory(((Messagebody) message.getContent().getBodies().get(0)).getType()));
							if (emessage.getType() != Type.CMD) {
								emessage.setFrom(message.getContent().getExt().getCreatorId());
								emessage.setTo(chatId);
								// A timestamp that does not parse throws, and the catch inside the
								// loop drops only that entry.
								emessage.setMsgTime(Long.parseLong(message.getTimestamp()));
								// History entries get the same group ext keys as messages sent
								// from this screen, so the adapter shows them the same way.
								emessage.setAttribute("yydGroupId", String.valueOf(mGroupTeam.getId()));
								emessage.setAttribute("yydGroupName", mGroupTeam.getName());
								emessage.setAttribute("yydGroupUrl", mGroupLogoUrl);
								emessage.setChatType(ChatType.GroupChat);
								emessage.setAttribute("groupType", "group");
								emessage.setAttribute("creatorId", String.valueOf(mGroupTeam.getLeaderid()));	
								emessage.setAttribute("creatorLogo", String.valueOf(mGroupTeam.getLeaderlogo()));
								// Text and image entries get a body copied from the server body,
								// while voice entries get none. An image uses the server URL as
								// both its remote and its local URL.
								if (emessage.getType() == EMMessage.Type.TXT) {
									TextMessageBody txtBody = new TextMessageBody(((Messagebody) message.getContent().getBodies().get(0))
											.getMsg());
									emessage.addBody(txtBody);
								} else if (emessage.getType() == EMMessage.Type.IMAGE) {
									ImageMessageBody body = new ImageMessageBody();
									body.setSecret(((Messagebody) message.getContent().getBodies()
											.get(0)).getSecret());
									body.setFileName(((Messagebody) message.getContent()
											.getBodies().get(0)).getFilename());
									body.setRemoteUrl(((Messagebody) message.getContent()
											.getBodies().get(0)).getUrl());
									body.setLocalUrl(((Messagebody) message.getContent()
											.getBodies().get(0)).getUrl());
									body.setThumbnailUrl(((Messagebody) message.getContent()
											.getBodies().get(0)).getThumb());
									emessage.addBody(body);
								} else if (emessage.getType() == EMMessage.Type.VOICE) {
								}
								emessage.setReceipt(chatId);
								 emessage.setAttribute("profile",
								 CommonUtil.dataOrNull(message.getContent().getExt().getProfile()));
								 emessage.setAttribute("nick",
								 CommonUtil.dataOrNull(message.getContent().getExt().getNick()));
								 emessage.setAttribute("uid",
								 CommonUtil.dataOrNull(message.getContent().getExt().getUid()));
								
								// Each entry is added to the open conversation and also imported
								// through the chat manager, with true as the second argument.
								mConversation.addMessage(emessage);
								EMChatManager.getInstance().importMessage(emessage, true);
							}
						} catch (Exception e) {
						}
					}
					
					// Refresh and scroll run once after the loop, not once per entry.
					mMessageAdapter.refresh();
					mLvMessage.setSelection(mLvMessage.getCount() - 1);
				}
				new FirstJoinDialog(GroupChatActivity.this).show();
				// The welcome line is shown as received from the leader id with the zcz prefix and
				// names the current user's nick.
				createReceivedTextMsg("zcz" + mGroupTeam.getLeaderid(), "欢迎@" + account.getNick()
						+ " 加入群组，跟大家打个招呼吧");
			}

			@Override
			public void onNetworkError() {
				// A network failure skips the history but still shows the dialog and the welcome
				// line.
				new FirstJoinDialog(GroupChatActivity.this).show();
				createReceivedTextMsg("zcz" + mGroupTeam.getLeaderid(), "欢迎@" + account.getNick()
						+ " 加入群组，跟大家打个招呼吧");
			}
		});
		loginReq.executeGet(this, "加载中...", "http://www.sportsapi.example/gethchat?" + query,
				MessageGroupResponse.class);
	}

	private void registerMsgReceiver() {
		// Each call replaces all four receiver fields with new instances; onPause unregisters
		// them, so calls must stay paired with pauses.
		mNewMessageBroadcastReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		// Priority 5 with abortBroadcast in each receiver (the new message receiver only for this
		// group's messages) means this screen takes these SDK broadcasts while it is registered,
		// and lower-priority receivers, such as list or notification handlers, do not get them.
		intentFilter.setPriority(5);
		registerReceiver(mNewMessageBroadcastReceiver, intentFilter);

		mACKMessageReceiver = new ACKMessageReceiver();
		IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager
				.getInstance().getAckMessageBroadcastAction());
		ackMessageIntentFilter.setPriority(5);
		registerReceiver(mACKMessageReceiver, ackMessageIntentFilter);

		mDeliveryACKMessageReceiver = new DeliveryACKMessageReceiver();
		IntentFilter deliveryAckMessageIntentFilter = new IntentFilter(
				EMChatManager.getInstance()
						.getDeliveryAckMessageBroadcastAction());
		deliveryAckMessageIntentFilter.setPriority(5);
		registerReceiver(mDeliveryACKMessageReceiver,
				deliveryAckMessageIntentFilter);

		this.mCmdMessageReceiver = new CmdMessageReceiver();
		IntentFilter cmdIntentFilter = new IntentFilter(EMChatManager
				.getInstance().getCmdMessageBroadcastAction());
		cmdIntentFilter.setPriority(5);
		registerReceiver(mCmdMessageReceiver, cmdIntentFilter);
	}

	/**
	 * Builds one emoticon grid page. Page 1 holds names 0 to 19 and page 2 holds names 20 to the
	 * end, and each page ends with the delete_expression key, so 35 names give pages of 21 and 16
	 * cells. mFaceList must hold at least 20 names; any other page number gives a grid with only
	 * the delete key.
	 */
	private View getFacePageView(int page) {
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (page == 1) {
			List<String> subFaceList = mFaceList.subList(0, 20);
			list.addAll(subFaceList);
		} else if (page == 2) {
			list.addAll(mFaceList.subList(20, mFaceList.size()));
		}
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(
				this, 1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					// In voice mode, when the keyboard button is shown, emoticon taps are ignored.
					if (mBtnSetModeKeyboard.getVisibility() == View.VISIBLE) {
						return;
					}
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class clz = Class
								.forName("com.calrafen.tools.echat.SmileUtils");
						// Each cell name is a public static field of SmileUtils whose value is the
						// text appended, turned into a smiley span by getSmiledText. A field that
						// does not exist throws, and the error is logged.
						Field field = clz.getField(filename);
						mEtMessage.append(SmileUtils.getSmiledText(
								GroupChatActivity.this,
								(String) field.get(null)));
					} else { // 删除文字或者表情
						// Delete removes a whole emoticon code or one character before the cursor.
						// With "ab[x]" and the cursor at 5, the last "[" is at 2, so "[x]" goes
						// whole if SmileUtils knows that key, else only the character at 4. A
						// cursor at 0 deletes nothing.
						if (!TextUtils.isEmpty(mEtMessage.getText())) {
							int selectionStart = mEtMessage
									.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								String tempStr = mEtMessage.getText()
										.toString().substring(0, selectionStart);
								int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
								if (i != -1) {
									CharSequence cs = tempStr.substring(i,
											selectionStart);
									if (SmileUtils.containsKey(cs.toString()))
										mEtMessage.getEditableText().delete(i,
												selectionStart);
									else
										mEtMessage.getEditableText().delete(
												selectionStart - 1,
												selectionStart);
								} else {
									mEtMessage.getEditableText().delete(
											selectionStart - 1, selectionStart);
								}
							}
						}
					}
				} catch (Exception e) {
					LogUtil.e(TAG, e.getMessage());
				}
			}
		});
		return view;
	}

	/**
	 * Returns ee_1 to ee_getSum in order; zero or a negative count gives an empty list.
	 */
	public List<String> getExpressionRes(int getSum) {
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= getSum; x++) {
			String filename = "ee_" + x;
			reslist.add(filename);
		}
		return reslist;
	}

	/**
	 * Re-sends a stored message, looked up by id, as a new message from this user. Text goes as
	 * text. An image goes from its local file, or from its thumbnail path when that file is gone.
	 * An image with no local path, and any other type, is ignored.
	 */
	protected void forwardMessage(String forward_msg_id) {
		EMMessage forward_msg = EMChatManager.getInstance().getMessage(
				forward_msg_id);
		Type type = forward_msg.getType();
		switch (type) {
		case TXT:
			String content = ((TextMessageBody) forward_msg.getBody())
					.getMessage();
			sendText(content);
			break;
		case IMAGE:
			String filePath = ((ImageMessageBody) forward_msg.getBody())
					.getLocalUrl();
			if (filePath != null) {
				File file = new File(filePath);
				if (!file.exists()) {
					filePath = ImageUtils.getThumbnailImagePath(filePath);
				}
				sendPicture(filePath);
			}
			break;
		default:
			break;
		}
	}

	private void sendText(String content) {
		// Needs a live chat connection first, then a loaded group and logo URL; without those the
		// screen closes. Empty text is ignored silently.
		if (!EMChatManager.getInstance().isConnected()) {
			showToast(R.string.discoonected);
		} else if (mGroupTeam != null && mGroupLogoUrl != null) {
			if (!TextUtils.isEmpty(content)) {
				EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
				message.setChatType(ChatType.GroupChat);
				// Every group message built in this screen carries the same ext keys: the app
				// group id, name and logo URL, groupType, and the leader's id and logo.
				message.setAttribute("yydGroupId", String.valueOf(mGroupTeam.getId()));
				message.setAttribute("yydGroupName", mGroupTeam.getName());
				message.setAttribute("yydGroupUrl", mGroupLogoUrl);	
				message.setAttribute("groupType", "group");
				message.setAttribute("creatorId", String.valueOf(mGroupTeam.getLeaderid()));	
				message.setAttribute("creatorLogo", mGroupTeam.getLeaderlogo());
				TextMessageBody txtBody = new TextMessageBody(content);
				message.addBody(txtBody);
				message.setReceipt(mGroupTeam.getHxchatid());

				Account account = LoginInfo.getInstance().getAccount(this);
				// set userinfo ext
				String logo = account.getLogo();
				// The sender's profile, nick and uid go on each message. Here the profile passes
				// through SysApplication.url, while sendPicture and sendVoice prepend the host
				// directly.
				message.setAttribute("profile", SysApplication.getInstance().url(logo));
				message.setAttribute("nick", account.getNick());
				message.setAttribute("uid", String.valueOf(account.getUserid()));

				// Adding the message to the conversation and refreshing puts it in the list.
				// Clearing the field afterwards also swaps send back to more through the text
				// watcher.
				mConversation.addMessage(message);
				mMessageAdapter.refresh();
				mLvMessage.setSelection(mLvMessage.getCount() - 1);
				mEtMessage.setText("");
				// RESULT_OK tells the calling screen that something was sent.
				setResult(Activity.RESULT_OK);
			}
		} else {
			showToast(R.string.failed_load_group);
			finish();
		}

	}

	private void sendPicture(String filePath) {
		// Same checks and ext keys as sendText, with an ImageMessageBody built from the path;
		// whether the file exists is left to the callers.
		if (!EMChatManager.getInstance().isConnected()) {
			showToast(R.string.discoonected);
		} else if (mGroupTeam != null && mGroupLogoUrl != null) {
			String to = mGroupTeam.getHxchatid();
			EMMessage message = EMMessage.createSendMessage(Type.IMAGE);
			message.setChatType(ChatType.GroupChat);
			message.setAttribute("yydGroupId", String.valueOf(mGroupTeam.getId()));
			message.setAttribute("yydGroupName", mGroupTeam.getName());
			message.setAttribute("yydGroupUrl", mGroupLogoUrl);
			message.setAttribute("groupType", "group");
			message.setAttribute("creatorId", String.valueOf(mGroupTeam.getLeaderid()));	
			message.setAttribute("creatorLogo", mGroupTeam.getLeaderlogo());
			message.setReceipt(to);
			ImageMessageBody body = new ImageMessageBody(new File(filePath));
			message.addBody(body);

			Account account = LoginInfo.getInstance().getAccount(this);
			// set userinfo ext
			String logo = account.getLogo();
			message.setAttribute("profile", "http://www.sportsapi.example" + logo);
			message.setAttribute("nick", account.getNick());
			message.setAttribute("uid", String.valueOf(account.getUserid()));

			mConversation.addMessage(message);
			// The adapter is attached again before the refresh and the scroll to the last row.
			mLvMessage.setAdapter(mMessageAdapter);
			mMessageAdapter.refresh();
			mLvMessage.setSelection(mLvMessage.getCount() - 1);
			setResult(Activity.RESULT_OK);
		} else {
			showToast(R.string.failed_load_group);
			finish();
		}
	}

	/**
	 * Turns a gallery Uri into a file path, through the content resolver's _data column when a
	 * cursor comes back and from the Uri path otherwise. A null path, the literal text "null" or a
	 * missing file shows a centred toast and sends nothing.
	 */
	private void sendPicByUri(Uri selectedImage) {
		Cursor cursor = getContentResolver().query(selectedImage, null, null,
				null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex("_data");
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			if ((picturePath == null) || (picturePath.equals("null"))) {
				Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			sendPicture(picturePath);
		} else {
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			sendPicture(file.getAbsolutePath());
		}
	}

	private void sendFile(Uri uri) {
		String filePath = null;
		// Content Uris resolve through the _data column and file Uris through their path. Any
		// other scheme, or a failed query, leaves the path null and ends in the file-missing
		// toast.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = { "_data" };
			try {
				Cursor cursor = getContentResolver().query(uri, projection,
						null, null, null);
				int column_index = cursor.getColumnIndexOrThrow("_data");
				if (cursor.moveToFirst()) {
					filePath = cursor.getString(column_index);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			filePath = uri.getPath();
		}
		File file = filePath != null ? new File(filePath) : null;
		if (file == null || !file.exists()) {
			Toast.makeText(getApplicationContext(), "文件不存在", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// The limit is 10 * 1024 * 1024 = 10,485,760 bytes: a file of exactly that size passes,
		// and one byte more is refused.
		if (file.length() > 10 * 1024 * 1024) {
			Toast.makeText(getApplicationContext(), "文件不能大于10M",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Of the ext keys, file messages carry only groupType.
		EMMessage message = EMMessage.createSendMessage(Type.FILE);
		message.setChatType(ChatType.GroupChat);
		message.setAttribute("groupType", "group");
		message.setReceipt(mGroupTeam.getHxchatid());
		NormalFileMessageBody body = new NormalFileMessageBody(new File(
				filePath));
		message.addBody(body);
		mConversation.addMessage(message);
		mMessageAdapter.refresh();
		mLvMessage.setSelection(mLvMessage.getCount() - 1);
		setResult(Activity.RESULT_OK);
	}

	private void sendVoice(String filePath, String fileName, String length,
			boolean isResend) {
		// A missing recording file returns without a toast; any later error is caught and only
		// printed.
		if (!(new File(filePath)).exists())
			return;
		try {
			String to = mGroupTeam.getHxchatid();
			EMMessage message = EMMessage.createSendMessage(Type.VOICE);
			message.setChatType(ChatType.GroupChat);
			message.setAttribute("yydGroupId", String.valueOf(mGroupTeam.getId()));
			message.setAttribute("yydGroupName", mGroupTeam.getName());
			message.setAttribute("yydGroupUrl", mGroupLogoUrl);
			message.setAttribute("groupType", "group");
			message.setAttribute("creatorId", String.valueOf(mGroupTeam.getLeaderid()));	
			message.setAttribute("creatorLogo", mGroupTeam.getLeaderlogo());
			message.setReceipt(to);
			message.setChatType(ChatType.GroupChat);
			message.setReceipt(mGroupTeam.getHxchatid());
			// The recorder's length arrives as a string and is parsed back to the int the voice
			// body needs, so "5" gives 5.
			int len = Integer.parseInt(length);
			VoiceMessageBody body = new VoiceMessageBody(new File(filePath),
					len);
			message.addBody(body);

			Account account = LoginInfo.getInstance().getAccount(this);
			// set userinfo ext
			String logo = account.getLogo();
			message.setAttribute("profile", "http://www.sportsapi.example" + logo);
			message.setAttribute("nick", account.getNick());
			message.setAttribute("uid", String.valueOf(account.getUserid()));

			mConversation.addMessage(message);
			mMessageAdapter.refresh();
			mLvMessage.setSelection(mLvMessage.getCount() - 1);
			setResult(Activity.RESULT_OK);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes a local incoming text message from the given sender id into the conversation, stamped
	 * with the current time. Before mConversation exists it does nothing.
	 */
	private void createReceivedTextMsg(String from, String content) {
		if (mConversation != null) {
			EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			msg.setFrom(from);
			msg.setTo(mGroupTeam.getHxchatid());
			msg.setMsgTime(System.currentTimeMillis());
			msg.setAttribute("yydGroupId", String.valueOf(mGroupTeam.getId()));
			msg.setAttribute("yydGroupName", mGroupTeam.getName());
			msg.setAttribute("yydGroupUrl", mGroupLogoUrl);
			msg.setChatType(ChatType.GroupChat);
			msg.setAttribute("groupType", "group");
			msg.setAttribute("creatorId", String.valueOf(mGroupTeam.getLeaderid()));	
			msg.setAttribute("creatorLogo", mGroupTeam.getLeaderlogo());
			TextMessageBody txtBody = new TextMessageBody(content);
			msg.addBody(txtBody);
			msg.setReceipt(mGroupTeam.getHxchatid());

			LoginInfo.getInstance().getAccount(this);
			// sender info is the group leader's
			msg.setAttribute("nick", mGroupTeam.getLeadername());
			msg.setAttribute("uid", String.valueOf(mGroupTeam.getLeaderid()));
			
			// Added to the conversation and imported through the chat manager with false, where
			// history imports pass true; then the list refreshes and scrolls to it.
			mConversation.addMessage(msg);
			EMChatManager.getInstance().importMessage(msg, false);

			mMessageAdapter.refresh();
			mLvMessage.setSelection(mLvMessage.getCount() - 1);
		}
	}

	private void resendMessage(int position) {
		// The message at the returned list position is reset to CREATE, so its row sends it again.
		EMMessage msg = mConversation.getMessage(position);
		msg.status = EMMessage.Status.CREATE;
		mMessageAdapter.refresh();
		// Scrolls to the message that was reset, not to the end of the list.
		mLvMessage.setSelection(position);
	}

	/**
	 * Adds the user to the contact black list with false as the second argument. Success and
	 * failure each show a toast, and the SDK exception is not passed on.
	 */
	private void addUserToBlacklist(String username) {
		try {
			EMContactManager.getInstance()
					.addUserToBlackList(username, false);
			showToast(R.string.move_to_black_list_success);
		} catch (EaseMobException e) {
			e.printStackTrace();
			showToast(R.string.move_to_black_list_failed);
		}
	}

	/**
	 * One click handler serves the title bar icons, the input bar buttons and the panel actions
	 * registered in initView.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.btn_set_mode_voice:
			// Voice mode hides the text field and the panel, shows the press-to-speak pad and
			// resets the emoticon toggle.
			hideKeyboard();
			mLayoutEtMessage.setVisibility(View.GONE);
			mLayoutMore.setVisibility(View.GONE);
			v.setVisibility(View.GONE);
			mBtnSetModeKeyboard.setVisibility(View.VISIBLE);
			mBtnSend.setVisibility(View.GONE);
			mBtnMore.setVisibility(View.VISIBLE);
			mLayoutPressToSpeak.setVisibility(View.VISIBLE);
			mIvEmotionsNormal.setVisibility(View.VISIBLE);
			mIvEmotionsCheck.setVisibility(View.INVISIBLE);
			mOtherMsgContainer.setVisibility(View.VISIBLE);
			mFaceContainer.setVisibility(View.GONE);

			break;
		case R.id.btn_set_mode_keyboard:
			// Keyboard mode restores and focuses the text field, then shows send or more depending
			// on whether the field already holds text.
			mLayoutEtMessage.setVisibility(View.VISIBLE);
			mLayoutMore.setVisibility(View.GONE);
			v.setVisibility(View.GONE);
			mBtnSetModeVoice.setVisibility(View.VISIBLE);

			mEtMessage.requestFocus();
			mLayoutPressToSpeak.setVisibility(View.GONE);
			if (TextUtils.isEmpty(mEtMessage.getText())) {
				mBtnMore.setVisibility(View.VISIBLE);
				mBtnSend.setVisibility(View.GONE);
			} else {
				mBtnMore.setVisibility(View.GONE);
				mBtnSend.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.et_message:
			onEtMessageClicked();
			break;
		case R.id.iv_emoticons_normal:
			onEmotionNormalClicked();
			break;
		case R.id.iv_emoticons_checked:
			onEmotionCheckedClicked();
			break;
		case R.id.btn_more:
			onBtnMoreClicked();
			break;
		case R.id.btn_send:
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "chat_click_send_text");
			// Sends whatever is in the field; sendText ignores it when empty.
			String s = mEtMessage.getText().toString();
			sendText(s);
			break;
		case R.id.btn_take_picture:
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "chat_click_send_camera");
			// The camera file is named from the account name plus the current milliseconds, under
			// the SDK image path: name "u" and time 123 give u123.jpg.
			mCameraFile = new File(PathUtil.getInstance().getImagePath(),
					LoginInfo.getInstance().getAccount(this).getName()
							+ System.currentTimeMillis() + ".jpg");
			FileUtils.selectPicFromCamera(this, 18, mCameraFile);
			break;
		case R.id.btn_picture: //相册
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "chat_click_send_photo");
			FileUtils.selectPicFromLocal(this, 19);
			break;
			
		case R.id.iv_group_space: //进入圈子空间
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_chat_click_group_space");
			Intent intent = new Intent(this, GroupNameActivity.class);
			Bundle bundle = new Bundle();
			// The group space screen receives the app group id and a flag saying it was opened
			// from this chat.
			bundle.putLong("aId", mGroupTeam.getId());
			bundle.putBoolean("isFromGroupChat", true);
			intent.putExtras(bundle);
			startActivity(intent);

			break;
		case R.id.iv_group_info: //编辑圈子资料
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_chat_click_group_info");
			Intent editIntent = new Intent(this, GroupInfoActivity.class);
			editIntent.putExtra("groupTeam", mGroupTeam);
			// The whole GroupTeam goes to the info screen; its RESULT_OK comes back under
			// REQUEST_CODE_TO_GROUP_INFO.
			startActivityForResult(editIntent, REQUEST_CODE_TO_GROUP_INFO);
			break;

		default:
			break;
		}

	}

	private void onEtMessageClicked() {
		// Scrolls to the newest message and, when the panel is open, closes it and resets the
		// emoticon toggle.
		mLvMessage.setSelection(mLvMessage.getCount() - 1);
		if (mLayoutMore.getVisibility() == View.VISIBLE) {
			mLayoutMore.setVisibility(View.GONE);
			mIvEmotionsNormal.setVisibility(View.VISIBLE);
			mIvEmotionsCheck.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Three-way toggle. A closed panel opens on the extra actions; a panel open on emoticons
	 * switches to the extra actions; a panel open on the extra actions closes.
	 */
	private void onBtnMoreClicked() {
		if (mLayoutMore.getVisibility() == View.GONE) {
			hideKeyboard();
			mLayoutMore.setVisibility(View.VISIBLE);
			mOtherMsgContainer.setVisibility(View.VISIBLE);
			mFaceContainer.setVisibility(View.GONE);
		} else {
			if (mFaceContainer.getVisibility() == View.VISIBLE) {
				mFaceContainer.setVisibility(View.GONE);
				mOtherMsgContainer.setVisibility(View.VISIBLE);
				mIvEmotionsNormal.setVisibility(View.VISIBLE);
				mIvEmotionsCheck.setVisibility(View.INVISIBLE);
			} else {
				mLayoutMore.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Opens the panel on the emoticon pager, flips the toggle icons and hides the keyboard;
	 * onEmotionCheckedClicked undoes each of these steps.
	 */
	private void onEmotionNormalClicked() {
		mLayoutMore.setVisibility(View.VISIBLE);
		mIvEmotionsNormal.setVisibility(View.INVISIBLE);
		mIvEmotionsCheck.setVisibility(View.VISIBLE);
		mOtherMsgContainer.setVisibility(View.GONE);
		mFaceContainer.setVisibility(View.VISIBLE);
		hideKeyboard();
	}

	private void onEmotionCheckedClicked() {
		mLayoutMore.setVisibility(View.GONE);
		mIvEmotionsNormal.setVisibility(View.VISIBLE);
		mIvEmotionsCheck.setVisibility(View.INVISIBLE);
		mOtherMsgContainer.setVisibility(View.VISIBLE);
		mFaceContainer.setVisibility(View.GONE);
		hideKeyboard();
	}

	/**
	 * Returns the app group id under yydGroupId with RESULT_OK. It is used after group info edits
	 * and when the user is removed from the group.
	 */
	private void setResultIntent() {
		Intent intent = new Intent();
		intent.putExtra("yydGroupId", mGroupTeam.getId());
		setResult(RESULT_OK, intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 7 wins over every request: the screen returns RESULT_OK and closes. Request
		// 3 is read by its result code, 1 for copy and 2 for delete; the other requests are
		// handled only on RESULT_OK.
		if (resultCode == 7) {
			setResult(RESULT_OK);
			finish();
		} else if (requestCode == 3) {
			switch (resultCode) {
			case 1: // copy
				// The position extra points at an adapter row, and copy reads that row's body as a
				// text message.
				EMMessage copyMsg = this.mMessageAdapter.getItem(data.getIntExtra("position", -1));

				this.mClipboard.setText(((TextMessageBody) copyMsg.getBody()).getMessage());
				break;
			case 2: // delete
				EMMessage deleteMsg = this.mMessageAdapter.getItem(data.getIntExtra("position", -1));
				this.mConversation.removeMessage(deleteMsg.getMsgId());
				this.mMessageAdapter.refresh();

				// After a delete the list scrolls to the row before the returned position, so
				// position 5 selects 4; with no position extra it scrolls to the last row.
				this.mLvMessage.setSelection(data.getIntExtra("position", this.mMessageAdapter.getCount()) - 1);
				break;
			default:
				break;
			}
		} else if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 18:
				// The camera file chosen at click time is sent only if the camera actually wrote
				// it.
				if ((this.mCameraFile != null) && (this.mCameraFile.exists()))
					sendPicture(this.mCameraFile.getAbsolutePath());
				break;
			case 19:
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						sendPicByUri(selectedImage);
					}
				}
				break;
			case 4:
				if (data != null) {
					double latitude = data.getDoubleExtra("latitude", 0.0D);
					double longitude = data.getDoubleExtra("longitude", 0.0D);
					String locationAddress = data.getStringExtra("address");
				}
				break;

			case 11:
				if (!TextUtils.isEmpty(this.mClipboard.getText())) {
					String pasteText = this.mClipboard.getText().toString();
					// Clipboard text that starts with EASEMOBIMG carries an image path after that
					// marker. Every occurrence of the marker is removed, so EASEMOBIMG/a.jpg sends
					// /a.jpg.
					if (pasteText.startsWith("EASEMOBIMG"))
						sendPicture(pasteText.replace("EASEMOBIMG", ""));
				}
				break;
			case 5:
			case 6:
			case 7:
			case 8:
			case 10:
			case 14:
				// Each of these request codes resends the message at the returned position.
				resendMessage(data.getIntExtra("position", -1));
				break;
			case 21:
				mMessageAdapter.refresh();
				break;
			case 24:
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						sendFile(uri);
					}
				}
				break;

			case 25:// 移入黑名单
				// The sender of the message at the returned position goes to the black list.
				EMMessage deleteMsg = this.mMessageAdapter.getItem(data.getIntExtra("position", -1));

				addUserToBlacklist(deleteMsg.getFrom()); // 加入黑名单
				break;
				
			case REQUEST_CODE_TO_GROUP_INFO: // 编辑群资料完成返回
				// A saved group info edit closes the chat and returns the group id.
				setResultIntent();
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Posts the app group id to the server join endpoint without progress UI. Both callbacks are
	 * empty, so the reply has no effect on the chat.
	 */
	private void joinGroup() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", String.valueOf(mGroupTeam.getId()));
		RequestClient<BaseResponse> loginReq = new RequestClient<BaseResponse>();
		loginReq.setUseProgress(false);
		loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<BaseResponse>() {
			@Override
			public void onLoadComplete(BaseResponse response) {
			}

			@Override
			public void onNetworkError() {
			}
		});
		loginReq
				.executePost(
						this,
						"",
						"http://www.sportsapi.example/jionTeamAPI?",
						BaseResponse.class, params);
	}

	/**
	 * Fetches the member count by team id and shows it in brackets, so 12 becomes "(12)". A failed
	 * reply or network error leaves the label unchanged.
	 */
	private void getGroupMemberCount() {
		String query = "tid=" + mGroupTeam.getId();
		RequestClient<GroupMemberCountResponse> request = new RequestClient<GroupMemberCountResponse>();
		request.setUseProgress(false);
		request.setOnLoadCompleteListener(new OnLoadCompleteListener<GroupMemberCountResponse>() {
			@Override
			public void onLoadComplete(GroupMemberCountResponse baseResponse) {
				if (baseResponse.isSuccess() && baseResponse.result != null) {
					try {
						mTvNumber.setText("(" + baseResponse.result + ")");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onNetworkError() {
			}
		});
		request.executeGet(this, "", "http://www.sportsapi.example/teamCountAPI?" + query,
				GroupMemberCountResponse.class);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While chat is not enabled (a cached group opened at once, or before the join
			// completes), Back finishes straight away and bypasses the default handling.
			if (!mEnableChat) {
				finish();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Marks the message named by msgid in the sender's conversation as acked, then refreshes the
	 * list. A missing conversation or message still leads to a refresh.
	 */
	private class ACKMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();

			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");
			EMConversation conversation = EMChatManager.getInstance().getConversation(from);
			if (conversation != null) {
				EMMessage msg = conversation.getMessage(msgid);
				if (msg != null)
					msg.isAcked = true;
			}
			if (mMessageAdapter != null) {
				mMessageAdapter.refresh();
			}
		}
	}

	/**
	 * Same flow as ACKMessageReceiver, but it sets isDelivered.
	 */
	private class DeliveryACKMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();

			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");

			EMConversation conversation = EMChatManager.getInstance().getConversation(from);
			if (conversation != null) {
				EMMessage msg = conversation.getMessage(msgid);
				if (msg != null)
					msg.isDelivered = true;
			}

			if (mMessageAdapter != null) {
				mMessageAdapter.refresh();
			}
		}
	}

	/**
	 * Reacts to the user being removed from the group this screen shows, or to that group being
	 * destroyed; events for other groups are ignored. Both callbacks switch to the UI thread
	 * before touching views.
	 */
	private class GroupListener extends GroupReomveListener {
		public void onUserRemoved(String groupId, String groupName) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (mGroupTeam.getHxchatid().equals(groupId)) {
						showToast(R.string.delete_from_group);
						// Removal also returns the group id to the caller, while destruction
						// closes without a result intent.
						setResultIntent();
						finish();
					}
				}
			});
		}

		public void onGroupDestroy(String groupId, String groupName) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (mGroupTeam.getHxchatid().equals(groupId)) {
						showToast(R.string.group_delete);
						finish();
					}
				}
			});
		}
	}

	/**
	 * Consumes every command broadcast while registered and shows the joined_group notice for each
	 * one, whatever its action.
	 */
	private class CmdMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();

			String msgid = intent.getStringExtra("msgid");
			EMMessage message = intent.getParcelableExtra("message");
			CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
			String action = cmdMsgBody.action;
			try {
				String name = message.getStringAttribute("name");
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
			
			showLongMessage(getString(R.string.joined_group));
		}
	}

	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msgid = intent.getStringExtra("msgid");
			// Looks the message up in the chat manager by msgid and compares its recipient with
			// this group's chat id.
			EMMessage message = EMChatManager.getInstance().getMessage(msgid);
			String username = message.getTo();
			
			// Only messages addressed to this group are aborted and refresh the list; others reach
			// lower-priority receivers.
			if (username.equals(mGroupTeam.getHxchatid())) {
				abortBroadcast();
				// Before setupView the adapter is null, so a matching broadcast is consumed
				// without a refresh.
				if (mMessageAdapter != null) {
					mMessageAdapter.refresh();
					int count = mLvMessage.getCount();
					if (count > 0) {
						mLvMessage.setSelection(count - 1);
					}
				}
			}
		}
	}

	private Handler micImageHandler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.what is used as an index into mMicImages, so the recorder must only post values
			// within that array.
			mMicImage.setImageDrawable(mMicImages[msg.what]);
		}
	};

	/**
	 * Turns touches on the pad into hold-to-record, slide-up-to-cancel and release-to-send.
	 */
	class PressToSpeakListen implements OnTouchListener {
		PressToSpeakListen() {
		}

		public boolean onTouch(View v, MotionEvent event) {
			boolean handled = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Without external storage nothing is recorded; returning false leaves the gesture
				// unhandled.
				if (!CommonUtils.isExitsSdcard()) {
					String st4 = getResources().getString(R.string.Send_voice_need_sdcard_support);
					Toast.makeText(GroupChatActivity.this, st4, Toast.LENGTH_SHORT).show();
					return false;
				}
				try {
					v.setPressed(true);
					// Holds the wake lock and stops any playing clip before recording into a file
					// keyed by the group chat id.
					mWakeLock.acquire();
					if (VoicePlayClickListener.isPlaying) {
						VoicePlayClickListener.currentPlayListener.stopPlayVoice();
					}
					mRecordingContainer.setVisibility(View.VISIBLE);
					mRecordingHint.setText(getString(R.string.move_up_to_cancel));
					mRecordingHint.setBackgroundColor(Color.TRANSPARENT);
					mVoiceRecorder.startRecording(null, mGroupTeam.getHxchatid(),
							getApplicationContext());
					handled = true;
				} catch (Exception e) {
					// A failed start undoes the pressed state, the wake lock, the partial
					// recording and the overlay, and shows a toast.
					e.printStackTrace();
					v.setPressed(false);
					if (mWakeLock.isHeld())
						mWakeLock.release();
					if (mVoiceRecorder != null)
						mVoiceRecorder.discardRecording();
					mRecordingContainer.setVisibility(View.INVISIBLE);
					Toast.makeText(GroupChatActivity.this, R.string.recoding_fail, Toast.LENGTH_SHORT).show();
					return false;
				}

				break;
			case MotionEvent.ACTION_MOVE:
				// A y below 0 means the finger has moved above the pad's top edge, which switches
				// the hint to release-to-cancel.
				if (event.getY() < 0) {
					mRecordingHint.setText(getString(R.string.release_to_cancel));
					mRecordingHint
							.setBackgroundResource(R.drawable.recording_text_hint_bg);
				} else {
					mRecordingHint.setText(getString(R.string.move_up_to_cancel));
					mRecordingHint.setBackgroundColor(Color.TRANSPARENT);
				}
				handled = true;
				break;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				mRecordingContainer.setVisibility(View.INVISIBLE);
				if (mWakeLock.isHeld())
					mWakeLock.release();
				// A release above the pad discards the note. Otherwise stopRecoding's result
				// decides: a positive length is sent, -1011 shows the permission message, and zero
				// or any other value shows the too-short message.
				if (event.getY() < 0) {
					mVoiceRecorder.discardRecording();

				} else {
					String st1 = getResources().getString(
							R.string.Recording_without_permission);
					String st2 = getResources().getString(
							R.string.The_recording_time_is_too_short);
					String st3 = getResources().getString(
							R.string.send_failure_please);
					try {

						int length = mVoiceRecorder.stopRecoding();
						if (length > 0) {
							sendVoice(
									mVoiceRecorder.getVoiceFilePath(),
									mVoiceRecorder.getVoiceFileName(mGroupTeam.getHxchatid()),
									Integer.toString(length), false);
						} else if (length == -1011) {
							Toast.makeText(getApplicationContext(), st1,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), st2,
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(GroupChatActivity.this, st3, Toast.LENGTH_SHORT).show();
					}
				}

				handled = true;
				break;
			default:
				// Any other action, such as a cancel, hides the overlay and discards the
				// recording.
				mRecordingContainer.setVisibility(View.INVISIBLE);
				if (mVoiceRecorder != null)
					mVoiceRecorder.discardRecording();
			}
			return handled;
		}
	}
	
	/**
	 * Hides the soft keyboard through the focused view's window token. It does nothing when the
	 * window's soft input mode equals SOFT_INPUT_STATE_HIDDEN or when nothing has focus.
	 */
	private void hideKeyboard() {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) {
				mInputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
	/**
	 * Asks a newly joined user whether to greet the group; cancel only closes it.
	 */
	private class FirstJoinDialog extends Dialog implements android.view.View.OnClickListener {
		public FirstJoinDialog(Context context) {
			super(context, R.style.CustomDialog);
			setContentView(R.layout.ui_dialog_chat_first_join);
			TextView okTxt = (TextView) findViewById(R.id.dialog_ok);
			okTxt.setOnClickListener(this);
			TextView cancelTxt = (TextView) findViewById(R.id.dialog_cancel);
			cancelTxt.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_cancel:
				dismiss();
				break;
			case R.id.dialog_ok:
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_chat_send_new_join_msg");
				ViewUtils.increasePercent(GroupChatActivity.this, "gchat");
				// Schedules the built-in greeting 2000 ms out and also asks the server for one.
				// sendFirstJoinMsgDirect lets only the first of the two through.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						sendFirstJoinMsgDirect(getString(R.string.first_join_message));
					}
				}, 2000);
				sendFirstJoinMsg();
				dismiss();
				break;

			default:
				break;
			}
		}
	}
}
