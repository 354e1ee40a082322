/*
 * Runs a one-to-one chat screen on the Easemob chat SDK. It resolves the peer User either from the
 * launching intent or by a network lookup, then builds the input bar, emoji pager and message list
 * over the peer's EMConversation. Text, picture, file and voice messages are built here with
 * sender and receiver profile attributes and appended to that conversation. MessageAdapter is then
 * refreshed and the list scrolled to its end. Four ordered-broadcast receivers, registered only
 * once setup succeeds, keep the list current. Picker and message-menu results come back through
 * onActivityResult by request code.
 */
package com.calrafen.message.activity;

import android.app.Activity;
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
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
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
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Status;
import com.easemob.chat.EMMessage.Type;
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
import com.calrafen.disconver.entity.NearResponse;
import com.calrafen.main.activity.UserInfoActivity;
import com.calrafen.main.adapter.ExpressionAdapter;
import com.calrafen.main.adapter.ExpressionPagerAdapter;
import com.calrafen.main.adapter.VoicePlayClickListener;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.User;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.main.service.YYDService;
import com.calrafen.message.adapter.MessageAdapter;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.FileUtils;
import com.calrafen.tools.SysApplication;
import com.calrafen.tools.Util;
import com.calrafen.tools.echat.MyHXSDKHelper;
import com.calrafen.tools.echat.SmileUtils;
import com.calrafen.tools.echat.utils.CommonUtils;
import com.calrafen.view.ExpandGridView;
import com.calrafen.view.MarqueeTextView;
import com.calrafen.view.PasteEditText;
import com.calrafen.wish.entity.MakePairItem;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页面
 *
 */
public class SingleChatActivity extends ChatActivity implements OnClickListener, HandlerListener {
    private static final String TAG = "SingleChatActivity";
    /**
     * These what values are posted to mHandler by loadUser's callback, and handleMessage either
     * continues setup or closes the screen on them.
     */
    private static final int HANDLER_FLAG_LOAD_USER_SUCCESS = 1001;
    private static final int HANDLER_FLAG_LOAD_USER_FAILED = 1002;

    /**
     * The chat peer, either passed in the intent or filled by loadUser. Most methods dereference
     * it, so no view setup runs until it is set.
     */
    private User mUser;
    /**
     * Optional pairing entry from the intent. When present, setupView injects two local incoming
     * messages, and the send button logs a different analytics event.
     */
    private MakePairItem mPairItem;
    private boolean mNotifi;
    private String mUserLogo;

    private NewMessageBroadcastReceiver mNewMessageBroadcastReceiver;
    private ACKMessageReceiver mACKMessageReceiver;
    private DeliveryACKMessageReceiver mDeliveryACKMessageReceiver;
    private CmdMessageReceiver mCmdMessageReceiver;
    /**
     * Screen-dim wake lock created in initView. It is acquired when a voice recording starts and
     * released on finger-up, on a failed start or in onPause.
     */
    private PowerManager.WakeLock mWakeLock;

    private ClipboardManager mClipboard;
    private ListView mLvMessage;
    private PasteEditText mEtMessage;
    private Button mBtnSend;
    private Button mBtnMore;
    private Button mBtnSetModeKeyboard;
    private Button mBtnSetModeVoice;
    private View mLayoutPressToSpeak;
    private View mRecordingContainer;
    private ImageView mMicImage;
    private TextView mRecordingHint;
    private ImageView mIvEmotionsNormal;
    private ImageView mIvEmotionsCheck;

    private LinearLayout mFaceContainer;
    private ViewPager mFaceViewPager;
    private LinearLayout mOtherMsgContainer;

    private View mLayoutMore;
    private RelativeLayout mLayoutEtMessage;

    /**
     * Null until setupView runs, which is why onResume checks it before refreshing.
     */
    private MessageAdapter mMessageAdapter;
    private EMConversation mConversation;
    private InputMethodManager mInputManager;
    private List<String> mFaceList;
    /**
     * Target file for a camera capture. It is chosen when the camera button is pressed and read
     * back when request code 18 returns.
     */
    private File mCameraFile;

    private VoiceRecorder mVoiceRecorder;

    /**
     * Handed to the VoiceRecorder in initView. Each message's what value is used directly as an
     * index into mMicImages, so it must stay within that array's bounds.
     */
    private Handler micImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mMicImage.setImageDrawable(mMicImages[msg.what]);
        }
    };

    /**
     * Resolves the peer before any view is built. A serialized user goes straight to loadView, and
     * a userId extra starts an asynchronous load whose outcome arrives in handleMessage. With
     * neither, a network error is shown and the screen closes. The custom title needs
     * requestWindowFeature before setContentView and setFeatureInt after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_single_chat);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.single_chat_title);
        activityInstance = this;
        MobclickAgent.onEvent(BaseApplication.getAppContext(), "page_single_chat");
        mHandler = new BaseActivity.ActivityHandler(this, this);

        mNotifi = getIntent().getBooleanExtra("notifi", false);
        mPairItem = (MakePairItem) getIntent().getSerializableExtra("pairItem");
        mUser = (User) getIntent().getSerializableExtra("user");
        if (mUser == null) {
            String userId = getIntent().getStringExtra("userId");
            if (!TextUtils.isEmpty(userId)) {
                // A userId containing the "zcz" marker has its first three characters cut before
                // lookup, so "zcz123" is requested as "123".
                if (userId.contains("zcz")) {
                    userId = userId.substring(("zcz").length());
                }

                loadUser(userId);
            } else {
                showToast(R.string.network_error);
                finish();
            }
        } else {
            // Normalizes the id: when userid is 0 the entity id is used, so userid 0 with id 42
            // becomes userid 42. The IM names used later are all derived from getUserid.
            long uid = mUser.getUserid() == 0 ? mUser.getId() : mUser.getUserid();
            mUser.setUserid(uid);
            loadView();
        }
    }

    /**
     * Runs on the ActivityHandler, so loadView touches views from the main thread after the
     * network callback. A success message while mUser is still null is treated as a failure and
     * closes the screen.
     */
    @Override
    public void handleMessage(Activity activity, Message msg) {
        switch (msg.what) {
            case HANDLER_FLAG_LOAD_USER_SUCCESS:
                if (mUser == null) {
                    finish();
                } else {
                    loadView();
                }
                break;
            case HANDLER_FLAG_LOAD_USER_FAILED:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Picks up conversation changes made while another screen was in front. The adapter is null if
     * setup never completed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mMessageAdapter != null) {
            mMessageAdapter.refresh();
        }
    }

    /**
     * Leaving the screen releases the recording wake lock and stops any voice clip being played,
     * so neither outlives the visible chat.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        if (VoicePlayClickListener.isPlaying && VoicePlayClickListener.currentPlayListener != null) {
            VoicePlayClickListener.currentPlayListener.stopPlayVoice();
        }
    }

    /**
     * Unregisters the receivers from registerMsgReceiver, which do not exist if the screen closed
     * before setupView. The new-message receiver has its own try, so a failure there does not stop
     * the other three from being unregistered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mNewMessageBroadcastReceiver != null) {
                unregisterReceiver(mNewMessageBroadcastReceiver);
            }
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
    }

    /**
     * The logo URL computed here is replaced in setupView. Without an IM login the screen starts a
     * login through YYDService and closes rather than building views, since the conversation and
     * receivers need the SDK session.
     */
    private void loadView() {
        mUserLogo = SysApplication.getInstance().url(mUser.getLogo());
        boolean isLogin = new MyHXSDKHelper().isLogin(this);
        if (!isLogin) {
            showToast(R.string.chat_unabled);
            YYDService.loginIm(this);
            finish();
        } else {
            initView();
            setupView();
        }
    }

    /**
     * Finds and wires every control of the input bar, the more panel and the emoji pager. It must
     * run before setupView, which uses mLvMessage and mEtMessage.
     */
    private void initView() {
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the keyboard hidden on entry. hideKeyboard compares against the different
        // SOFT_INPUT_STATE_HIDDEN constant, so its check passes with this mode.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // Created but not acquired here; PressToSpeakListen holds it only while a recording is
        // running.
        mWakeLock = pm.newWakeLock(android.os.PowerManager.SCREEN_DIM_WAKE_LOCK, "calrafen");
        mVoiceRecorder = new VoiceRecorder(micImageHandler);

        ImageView ivUserInfo = (ImageView) findViewById(R.id.iv_user_info);
        ivUserInfo.setOnClickListener(this);

        View ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);

        mRecordingContainer = findViewById(R.id.recording_container);
        mMicImage = (ImageView) findViewById(R.id.mic_image);
        mRecordingHint = (TextView) findViewById(R.id.recording_hint);
        mLvMessage = (ListView) findViewById(R.id.lv_messsage);
        mLvMessage.setOnScrollListener(new ListScrollListener());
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

        // The normal and checked emoji icons work as one toggle, and each place that changes them
        // sets them to opposite states.
        mIvEmotionsNormal = (ImageView) findViewById(R.id.iv_emoticons_normal);
        mIvEmotionsNormal.setVisibility(View.VISIBLE);
        mIvEmotionsNormal.setOnClickListener(this);

        mIvEmotionsCheck = (ImageView) findViewById(R.id.iv_emoticons_checked);
        mIvEmotionsCheck.setVisibility(View.INVISIBLE);
        mIvEmotionsCheck.setOnClickListener(this);

        mBtnSetModeKeyboard = (Button) findViewById(R.id.btn_set_mode_keyboard);
        mBtnSetModeKeyboard.setOnClickListener(this);

        mBtnSetModeVoice = (Button) findViewById(R.id.btn_set_mode_voice);
        // The voice-mode button starts hidden. onClick swaps it with the keyboard-mode button
        // whenever the input mode changes.
        mBtnSetModeVoice.setVisibility(View.GONE);
        mBtnSetModeVoice.setOnClickListener(this);
        mLayoutPressToSpeak = findViewById(R.id.btn_press_to_speak);

        mLayoutPressToSpeak.setOnTouchListener(new PressToSpeakListen());
        mLayoutMore = findViewById(R.id.layout_more);
        mOtherMsgContainer = (LinearLayout) findViewById(R.id.layout_other_msg_container);
        mFaceContainer = (LinearLayout) findViewById(R.id.layout_face_container);

        mLayoutEtMessage = (RelativeLayout) findViewById(R.id.layout_et_message);
        mLayoutEtMessage.setBackgroundResource(R.drawable.input_bar_bg_normal);

        // 表情list
        mFaceViewPager = (ViewPager) findViewById(R.id.vp_face);

        // The page split below needs at least 20 names, because subList(0, 20) throws with fewer.
        mFaceList = getExpressionRes(35);
        //初始化表情viewpager
        List<View> views = new ArrayList<View>();
        // Page 1 gets names 1–20 and page 2 names 21–35, and each page ends with a delete key,
        // giving 21 and 16 cells.
        View gv1 = getFacePageView(1);
        View gv2 = getFacePageView(2);
        views.add(gv1);
        views.add(gv2);
        mFaceViewPager.setAdapter(new ExpressionPagerAdapter(views));

        mLayoutEtMessage.requestLayout();
        // Focus alone switches the input bar background. The click listener below also closes the
        // panels.
        mEtMessage.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int bgResId = hasFocus ? R.drawable.input_bar_bg_active : R.drawable.input_bar_bg_normal;
                mLayoutEtMessage.setBackgroundResource(bgResId);
            }
        });

        // A view keeps a single click listener, so this replaces the one set on the field above,
        // and clicks on it run this handler rather than onClick.
        mEtMessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayoutEtMessage.setBackgroundResource(R.drawable.input_bar_bg_active);
                mLayoutMore.setVisibility(View.GONE);

                mIvEmotionsNormal.setVisibility(View.VISIBLE);
                mIvEmotionsCheck.setVisibility(View.INVISIBLE);
                mFaceContainer.setVisibility(View.GONE);
                mOtherMsgContainer.setVisibility(View.GONE);
            }
        });

        // Shows the send button only while the field holds text and the more button otherwise.
        mEtMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    mBtnMore.setVisibility(View.GONE);
                    mBtnSend.setVisibility(View.VISIBLE);
                } else {
                    mBtnMore.setVisibility(View.VISIBLE);
                    mBtnSend.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Any touch on the list collapses the keyboard and the bottom panel. Returning false lets
        // the list still scroll and handle item clicks.
        mLvMessage.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                mLayoutMore.setVisibility(View.GONE);

                mIvEmotionsNormal.setVisibility(View.VISIBLE);
                mIvEmotionsCheck.setVisibility(View.INVISIBLE);
                mFaceContainer.setVisibility(View.GONE);
                mOtherMsgContainer.setVisibility(View.GONE);
                return false;
            }
        });
    }

    /**
     * Derives the peer's IM name from the numeric user id, opens that conversation, clears its
     * unread count and binds it to MessageAdapter. Receivers are registered last because every
     * receiver callback refreshes the adapter, which must exist by then.
     */
    private void setupView() {
        String hxUserId = Util.getImNameByUid(String.valueOf(mUser.getUserid()));
        // 获取当前conversation对象
        mConversation = EMChatManager.getInstance().getConversation(hxUserId);
        MarqueeTextView tvTitle = (MarqueeTextView) findViewById(R.id.tv_title);
        tvTitle.setText(mUser.getNick());
        mConversation.resetUnsetMsgCount();

        mMessageAdapter = new MessageAdapter(this, hxUserId, 1);

        // 设置adapter
        mLvMessage.setAdapter(mMessageAdapter);
        // Starts at the newest message; an empty conversation has count 0 and is left alone.
        int count = mLvMessage.getCount();
        if (count > 0) {
            mLvMessage.setSelection(count - 1);
        }

        mUserLogo = mUser.getLogo();
        mUserLogo = mUserLogo.contains("http://") ? mUserLogo : ("http://www.sportsapp.example" + mUserLogo);

        // A pairing entry seeds two incoming messages. Both need mConversation and
        // mMessageAdapter, so this comes after they are set.
        if (mPairItem != null) {
            createMakePairMsg(mPairItem);
            createReceiveMsg();
        }

        // 注册接收消息广播
        registerMsgReceiver();
    }

    /**
     * Has the signature a layout onClick attribute requires and simply closes the screen.
     */
    public void back(View view) {
        finish();
    }

    private void registerMsgReceiver() {
        mNewMessageBroadcastReceiver = new NewMessageBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        // All four receivers are registered at priority 5 and each calls abortBroadcast (the new
        // message receiver only for messages from this chat's peer). For an
        // ordered broadcast, this means receivers of lower priority never see the event while this
        // screen is registered.
        intentFilter.setPriority(5);
        registerReceiver(mNewMessageBroadcastReceiver, intentFilter);

        mACKMessageReceiver = new ACKMessageReceiver();
        IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager.getInstance()
                .getAckMessageBroadcastAction());
        ackMessageIntentFilter.setPriority(5);
        registerReceiver(mACKMessageReceiver, ackMessageIntentFilter);

        mDeliveryACKMessageReceiver = new DeliveryACKMessageReceiver();
        IntentFilter deliveryAckMessageIntentFilter = new IntentFilter(EMChatManager.getInstance()
                .getDeliveryAckMessageBroadcastAction());
        deliveryAckMessageIntentFilter.setPriority(5);
        registerReceiver(mDeliveryACKMessageReceiver, deliveryAckMessageIntentFilter);

        mCmdMessageReceiver = new CmdMessageReceiver();
        IntentFilter cmdIntentFilter = new IntentFilter(EMChatManager.getInstance().getCmdMessageBroadcastAction());
        cmdIntentFilter.setPriority(5);
        registerReceiver(mCmdMessageReceiver, cmdIntentFilter);
    }

    /**
     * The same peer keeps this instance. A different or missing userId closes it and starts a new
     * instance with the new intent, so one screen shows one conversation.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        String username = CommonUtil.dataOrNull(intent.getStringExtra("userId"));
        if (mUser != null && mUser.getUid() != null && mUser.getUid().equals(username)) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }

    }

    /**
     * Builds names "ee_1" through "ee_<getSum>", so 35 gives "ee_1".."ee_35", and getSum 0 or
     * below gives an empty list.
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
     * 获取表情的gridview的子view
     *
     */
    private View getFacePageView(int pageIndex) {
        // A pageIndex other than 1 or 2 yields a page holding only the delete key.
        View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<String>();
        if (pageIndex == 1) {
            List<String> list1 = mFaceList.subList(0, 20);
            list.addAll(list1);
        } else if (pageIndex == 2) {
            list.addAll(mFaceList.subList(20, mFaceList.size()));
        }
        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename = expressionAdapter.getItem(position);
                try {
                    // 文字输入框可见时，才可输入表情
                    if (mBtnSetModeKeyboard.getVisibility() != View.VISIBLE) {
                        if (filename != "delete_expression") { // 不是删除键，显示表情
                            // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
                            Class clz = Class.forName("com.calrafen.tools.echat.SmileUtils");
                            Field field = clz.getField(filename);
                            mEtMessage.append(SmileUtils.getSmiledText(SingleChatActivity.this, (String) field.get(null)));
                        } else { // 删除文字或者表情
                            if (!TextUtils.isEmpty(mEtMessage.getText())) {
                                // Deletion needs text to the left of the cursor, so at position 0
                                // nothing is removed.
                                int selectionStart = mEtMessage.getSelectionStart();// 获取光标的位置
                                if (selectionStart > 0) {
                                    String tempStr = mEtMessage.getText().toString().substring(0, selectionStart);
                                    // Deletes backward from the cursor. If the text from the last
                                    // "[" up to the cursor is a known emoji code, the whole code
                                    // goes at once; otherwise one character goes. With "ab[xy" and
                                    // the cursor at 5, "[xy" (indices 2–5) is removed if it is a
                                    // key, else only "y".
                                    int bracketIndex = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
                                    if (bracketIndex != -1) {
                                        CharSequence cs = tempStr.substring(bracketIndex, selectionStart);
                                        if (SmileUtils.containsKey(cs.toString())) {
                                            mEtMessage.getEditableText().delete(bracketIndex, selectionStart);
                                        } else {
                                            mEtMessage.getEditableText().delete(selectionStart - 1, selectionStart);
                                        }
                                    } else {
                                        mEtMessage.getEditableText().delete(selectionStart - 1, selectionStart);
                                    }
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
     * Fetches the peer profile without a progress dialog. The callback only sets mUser and posts a
     * message, leaving view work to handleMessage. A response without a result, or a network
     * error, shows a toast and closes the screen.
     */
    private void loadUser(String userId) {
        RequestClient<NearResponse> request = new RequestClient<NearResponse>();
        request.setUseProgress(false);
        request.setOnLoadCompleteListener(new OnLoadCompleteListener<NearResponse>() {
            @Override
            public void onLoadComplete(NearResponse baseResponse) {
                if (baseResponse.isSuccess() && baseResponse.getResult() != null) {
                    mUser = baseResponse.getResult().getUser();
                    // Same id fallback as in onCreate, so the IM name derived from getUserid uses
                    // the entity id when the response had no userid.
                    if (mUser.getUserid() == 0) {
                        mUser.setUserid(mUser.getId());//设置userid
                    }
                    mHandler.sendEmptyMessage(HANDLER_FLAG_LOAD_USER_SUCCESS);
                } else {
                    showToast(R.string.network_error);
                    mHandler.sendEmptyMessage(HANDLER_FLAG_LOAD_USER_FAILED);
                }
            }

            @Override
            public void onNetworkError() {
                showToast(R.string.network_error);
                mHandler.sendEmptyMessage(HANDLER_FLAG_LOAD_USER_FAILED);
            }
        });

        request.executeGet(this, "加载中...", "http://www.sportsapp.example/userNewViewAPI?userid=" + userId,
                NearResponse.class);
    }

    /**
     * Dispatches clicks from views wired to this listener. Voice mode and keyboard mode are
     * inverse switches: voice hides the text bar and shows the press-to-speak area. Keyboard mode
     * restores the bar, focuses the field and shows send or more depending on whether text is
     * present.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_set_mode_voice:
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
                // The analytics event differs for pairing chats. sendText itself ignores an empty
                // string.
                if (mPairItem != null) {
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "yue_chat_click_send_text");
                } else {
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "chat_click_send_text");
                }
                String s = mEtMessage.getText().toString();
                sendText(s);
                break;
            case R.id.btn_take_picture:
                MobclickAgent.onEvent(BaseApplication.getAppContext(), "chat_click_send_camera");
                // The camera file name is the account name plus the current millisecond time, so
                // repeated captures do not overwrite each other. Request code 18 is matched in
                // onActivityResult.
                mCameraFile = new File(PathUtil.getInstance().getImagePath(), LoginInfo.getInstance().getAccount(this)
                        .getName()
                        + System.currentTimeMillis() + ".jpg");
                FileUtils.selectPicFromCamera(this, 18, mCameraFile);
                break;
            case R.id.btn_picture:
                MobclickAgent.onEvent(BaseApplication.getAppContext(), "chat_click_send_photo");
                FileUtils.selectPicFromLocal(this, 19);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_pair_head:
                Intent intent = new Intent(this, UserInfoActivity.class);
                // iv_pair_head and iv_user_info both open the profile with the same id fallback;
                // only the analytics event differs.
                long uid = mUser.getUserid() == 0 ? mUser.getId() : mUser.getUserid();
                intent.putExtra("from_chat", true);
                intent.putExtra("userId", uid);
                startActivity(intent);
                break;
            case R.id.iv_user_info:
                long userId = mUser.getUserid() == 0 ? mUser.getId() : mUser.getUserid();
                MobclickAgent.onEvent(BaseApplication.getAppContext(), "chat_to_user_info");
                intent = new Intent(this, UserInfoActivity.class);
                intent.putExtra("userId", userId);
                intent.putExtra("from_chat", true);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Scrolls to the newest message and, if the more panel is open, closes it and restores the
     * unchecked emoji icon.
     */
    private void onEtMessageClicked() {
        mLvMessage.setSelection(mLvMessage.getCount() - 1);
        if (mLayoutMore.getVisibility() == View.VISIBLE) {
            mLayoutMore.setVisibility(View.GONE);
            mIvEmotionsNormal.setVisibility(View.VISIBLE);
            mIvEmotionsCheck.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A three-way toggle. A closed panel opens on the other-message page, an open panel showing
     * emoji switches to that page, and an open panel already on it closes.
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
     * Opens the panel on the emoji page, marks the emoji icon checked and hides the keyboard.
     */
    private void onEmotionNormalClicked() {
        mLayoutMore.setVisibility(View.VISIBLE);
        mIvEmotionsNormal.setVisibility(View.INVISIBLE);
        mIvEmotionsCheck.setVisibility(View.VISIBLE);
        mOtherMsgContainer.setVisibility(View.GONE);
        mFaceContainer.setVisibility(View.VISIBLE);
        hideKeyboard();
    }

    /**
     * Reverses onEmotionNormalClicked, closing the panel while leaving it set to the other-message
     * page for the next open.
     */
    private void onEmotionCheckedClicked() {
        mLayoutMore.setVisibility(View.GONE);
        mIvEmotionsNormal.setVisibility(View.VISIBLE);
        mIvEmotionsCheck.setVisibility(View.INVISIBLE);
        mOtherMsgContainer.setVisibility(View.VISIBLE);
        mFaceContainer.setVisibility(View.GONE);
        hideKeyboard();
    }

    private void createMakePairMsg(MakePairItem makePairItem) {
        // Creates a receive-type text message with an empty body that carries the pairing details
        // as attributes. The profile, nick and uid attributes describe the peer as sender, and the
        // to-prefixed ones describe the logged-in account. importMessage passes it to the chat
        // manager besides adding it to the conversation.
        EMMessage message = EMMessage.createReceiveMessage(Type.TXT);
        Account account = LoginInfo.getInstance().getAccount(this);
        message.setAttribute("is_make_pair", true);
        message.setAttribute("userId", String.valueOf(makePairItem.userid));
        message.setAttribute("sex", makePairItem.sex);
        message.setAttribute("logo", SysApplication.getInstance().url(makePairItem.ulogo));
        message.setAttribute("time", makePairItem.uptime);
        message.setAttribute("info", makePairItem.info);

        message.setAttribute("toProfile", SysApplication.getInstance().url(account.getLogo()));
        message.setAttribute("toNick", account.getNick());
        message.setAttribute("toUid", String.valueOf(account.getUserid()));

        TextMessageBody txtBody = new TextMessageBody("");
        message.addBody(txtBody);
        // The receipt is the own account id with the "zcz" marker, matching a message addressed to
        // this user.
        message.setReceipt("zcz" + account.getUserid());
        String logo = account.getLogo();
        message.setAttribute("profile", mUserLogo);
        message.setAttribute("nick", mUser.getNick());
        message.setAttribute("uid", String.valueOf(mUser.getUserid()));

        mConversation.addMessage(message);
        EMChatManager.getInstance().importMessage(message, false);
        mMessageAdapter.refresh();
        mLvMessage.setSelection(mLvMessage.getCount() - 1);
        mEtMessage.setText("");
        setResult(RESULT_OK);
    }

    private void createReceiveMsg() {
        // Follows the pattern of createMakePairMsg with a fixed greeting body and no pairing
        // attributes, so it appears as if the peer had sent it. setupView calls it right after the
        // pairing message.
        EMMessage message = EMMessage.createReceiveMessage(Type.TXT);
        Account account = LoginInfo.getInstance().getAccount(this);
        message.setAttribute("toProfile", SysApplication.getInstance().url(account.getLogo()));
        message.setAttribute("toNick", account.getNick());
        message.setAttribute("toUid", String.valueOf(account.getUserid()));

        TextMessageBody txtBody = new TextMessageBody("你好啊！");
        message.addBody(txtBody);
        message.setReceipt("zcz" + account.getUserid());
        String logo = account.getLogo();

        message.setAttribute("profile", mUserLogo);
        message.setAttribute("nick", mUser.getNick());
        message.setAttribute("uid", String.valueOf(mUser.getUserid()));

        mConversation.addMessage(message);
        EMChatManager.getInstance().importMessage(message, false);
        mMessageAdapter.refresh();
        mLvMessage.setSelection(mLvMessage.getCount() - 1);
        mEtMessage.setText("");
        setResult(RESULT_OK);
    }

    /**
     * 重发消息
     *
     */
    private void resendMessage(int position) {
        // Sets the conversation's message at the returned list position back to Status.CREATE,
        // then refreshes and scrolls to it.
        EMMessage msg = mConversation.getMessage(position);
        // The position comes from onActivityResult, where an absent extra defaults to -1.
        msg.status = Status.CREATE;
        mMessageAdapter.refresh();
        mLvMessage.setSelection(position);
    }

    /**
     * 发送文本消息
     *
     */
    private void sendText(String content) {
        // An empty string creates nothing. The to-prefixed attributes carry the peer and the
        // unprefixed ones the current account, the reverse of the locally injected incoming
        // messages. The receipt is the peer's IM name.
        if (content.length() > 0) {
            EMMessage message = EMMessage.createSendMessage(Type.TXT);
            message.setAttribute("toProfile", mUserLogo);
            message.setAttribute("toNick", mUser.getNick());
            message.setAttribute("toUid", String.valueOf(mUser.getUserid()));
            TextMessageBody txtBody = new TextMessageBody(content);
            message.addBody(txtBody);
            String hxUserId = Util.getImNameByUid(String.valueOf(mUser.getUserid()));
            message.setReceipt(hxUserId);

            Account account = LoginInfo.getInstance().getAccount(this);
            String logo = account.getLogo();
            message.setAttribute("profile", SysApplication.getInstance().url(logo));
            message.setAttribute("nick", account.getNick());
            message.setAttribute("uid", String.valueOf(account.getUserid()));

            mConversation.addMessage(message);
            mMessageAdapter.refresh();
            mLvMessage.setSelection(mLvMessage.getCount() - 1);
            // Clearing the field fires the text watcher, which swaps the send button back to the
            // more button.
            mEtMessage.setText("");

            setResult(RESULT_OK);
        }
    }

    /**
     * 发送图片
     *
     */
    private void sendPicture(final String filePath) {
        // Builds an image message with the same attributes and receipt as sendText. The sender
        // profile is the site root prefixed to the raw logo, and the adapter is set on the list
        // again before the refresh.
        EMMessage message = EMMessage.createSendMessage(Type.IMAGE);
        message.setAttribute("toProfile", mUserLogo);
        message.setAttribute("toNick", mUser.getNick());
        message.setAttribute("toUid", String.valueOf(mUser.getUserid()));
        String hxUserId = Util.getImNameByUid(String.valueOf(mUser.getUserid()));
        message.setReceipt(hxUserId);

        ImageMessageBody body = new ImageMessageBody(new File(filePath));
        message.addBody(body);
        Account account = LoginInfo.getInstance().getAccount(this);
        String logo = account.getLogo();
        message.setAttribute("profile", "http://www.sportsapp.example" + logo);
        message.setAttribute("nick", account.getNick());
        message.setAttribute("uid", String.valueOf(account.getUserid()));

        mConversation.addMessage(message);
        mLvMessage.setAdapter(mMessageAdapter);
        mMessageAdapter.refresh();
        mLvMessage.setSelection(mLvMessage.getCount() - 1);
        setResult(RESULT_OK);
    }

    /**
     * 发送图片
     *
     */
    private void sendPicByUri(Uri selectedImage) {
        // A content query reads the stored file path from the DATA column. When the resolver
        // returns no cursor, the Uri's own path is tried as a file. Either way a missing file
        // shows a centered toast and nothing is sent.
        Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            cursor = null;

            // Both a null path and the literal string "null" count as not found.
            if (picturePath == null || picturePath.equals("null")) {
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

        // A content Uri is resolved through its "_data" column and a file Uri by its path. Any
        // other scheme, a failed query or an empty result leaves filePath null, which leads to the
        // not-found toast below.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {"_data"};
            Cursor cursor = null;

            try {
                cursor = getContentResolver().query(uri, projection, null, null, null);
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
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.exists()) {
            Toast.makeText(getApplicationContext(), "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        // The limit is 10 × 1024 × 1024 = 10,485,760 bytes. A file of exactly that size passes,
        // and one byte more is refused.
        if (file.length() > 10 * 1024 * 1024) {
            Toast.makeText(getApplicationContext(), "文件不能大于10M", Toast.LENGTH_SHORT).show();
            return;
        }

        // 创建一个文件消息
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.FILE);
        message.setChatType(ChatType.GroupChat);
        String hxUserId = Util.getImNameByUid(String.valueOf(mUser.getUserid()));
        message.setReceipt(hxUserId);
        // add message body
        NormalFileMessageBody body = new NormalFileMessageBody(new File(filePath));
        message.addBody(body);
        mConversation.addMessage(message);
        mLvMessage.setAdapter(mMessageAdapter);
        mMessageAdapter.refresh();
        mLvMessage.setSelection(mLvMessage.getCount() - 1);
        setResult(RESULT_OK);

    }

    /**
     * 发送语音
     *
     */
    private void sendVoice(String filePath, String fileName, String length, boolean isResend) {
        // Returns without a message when the recorder's file is missing. length holds the duration
        // as text and is parsed back to int; a non-numeric value throws, is caught below, and
        // nothing is added.
        if (!(new File(filePath).exists())) {
            return;
        }
        try {
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
            message.setChatType(EMMessage.ChatType.Chat);
            message.setAttribute("toProfile", mUserLogo);
            message.setAttribute("toNick", mUser.getNick());
            message.setAttribute("toUid", String.valueOf(mUser.getUserid()));
            String hxUserId = Util.getImNameByUid(String.valueOf(mUser.getUserid()));
            message.setReceipt(hxUserId);
            message.setChatType(EMMessage.ChatType.Chat);
            int len = Integer.parseInt(length);
            VoiceMessageBody body = new VoiceMessageBody(new File(filePath), len);
            message.addBody(body);
            Account account = LoginInfo.getInstance().getAccount(this);
            String logo = account.getLogo();
            message.setAttribute("profile", SysApplication.getInstance().url(logo));
            message.setAttribute("nick", account.getNick());
            message.setAttribute("uid", String.valueOf(account.getUserid()));
            mConversation.addMessage(message);
            mMessageAdapter.refresh();
            mLvMessage.setSelection(mLvMessage.getCount() - 1);
            setResult(RESULT_OK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 透传消息BroadcastReceiver
     *
     */
    private class CmdMessageReceiver extends BroadcastReceiver {
        /**
         * Consumes every command broadcast while this screen is registered and shows the
         * joined-group message for each one, whatever its action.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            abortBroadcast();

            String msgid = intent.getStringExtra("msgid");
            EMMessage message = intent.getParcelableExtra("message");
            CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
            String action = cmdMsgBody.action;// 获取自定义action
            // 收到透传消息

            try {
                String name = message.getStringAttribute("name");
            } catch (EaseMobException e) {
                e.printStackTrace();
            }
            showLongMessage(getString(R.string.joined_group));
        }
    }

    /**
     * 消息回执BroadcastReceiver
     *
     */
    private class DeliveryACKMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Looks the message up in the sender's conversation and marks it delivered. The
            // adapter is refreshed even when the conversation or message is not found.
            abortBroadcast();

            String msgid = intent.getStringExtra("msgid");
            String from = intent.getStringExtra("from");

            EMConversation conversation = EMChatManager.getInstance().getConversation(from);
            if (conversation != null) {
                // 把message设为已送达
                EMMessage msg = conversation.getMessage(msgid);
                if (msg != null) {
                    msg.isDelivered = true;
                }
            }
            mMessageAdapter.refresh();
        }
    }

    /**
     * 消息应答BroadcastReceiver
     *
     */
    private class ACKMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Does the same lookup as the delivery receiver but sets isAcked instead.
            abortBroadcast();

            String msgid = intent.getStringExtra("msgid");
            String from = intent.getStringExtra("from");

            EMConversation conversation = EMChatManager.getInstance().getConversation(from);
            if (conversation != null) {
                // 把message设为已读
                EMMessage msg = conversation.getMessage(msgid);
                if (msg != null) {
                    msg.isAcked = true;
                }
            }
            mMessageAdapter.refresh();
        }
    }

    /**
     * 新消息广播接收者
     *
     */
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 消息id
            String msgid = intent.getStringExtra("msgid");
            // Consumes the broadcast only for messages from this chat's peer, so messages from
            // anyone else still reach lower-priority receivers. The list is refreshed only for
            // messages addressed to the logged-in user's own IM name.
            EMMessage message = EMChatManager.getInstance().getMessage(msgid);
            String peerHxId = Util.getImNameByUid(String.valueOf(mUser.getUserid()));
            if (peerHxId.equals(message.getFrom())) {
                abortBroadcast();
            }
            // 只刷新发给自己的消息
            String username = message.getTo();
            Account account = LoginInfo.getInstance().getAccount(SingleChatActivity.this);
            String myHxId = Util.getImNameByUid(String.valueOf(account.getUserid()));
            if (username.equals(myHxId)) {
                mMessageAdapter.refresh();
                int count = mLvMessage.getCount();
                if (count > 0) {
                    mLvMessage.setSelection(count - 1);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 is handled by result code even when that is not RESULT_OK. Every other
        // request code is acted on only with RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            switch (resultCode) {
                case 1: // 复制消息
                    // An absent position extra passes -1 to getItem. The copy case casts the body
                    // to TextMessageBody, so it expects a text message.
                    EMMessage copyMsg = mMessageAdapter.getItem(data.getIntExtra("position", -1));
                    mClipboard.setText(((TextMessageBody) copyMsg.getBody()).getMessage());
                    break;
                case 2: // 删除消息
                    EMMessage deleteMsg = mMessageAdapter.getItem(data.getIntExtra("position", -1));
                    mConversation.removeMessage(deleteMsg.getMsgId());
                    mMessageAdapter.refresh();
                    // Scrolls to the row above the removed one, so position 5 selects row 4.
                    mLvMessage.setSelection(data.getIntExtra("position", mMessageAdapter.getCount()) - 1);
                    break;

                default:
                    break;
            }
        } else {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 19: // 发送本地图片
                        if (data != null) {
                            Uri selectedImage = data.getData();
                            if (selectedImage != null) {
                                sendPicByUri(selectedImage);
                            }
                        }
                        break;
                    case 18: // 发送照相图片
                        // Only the file named in onClick is checked; the returned data intent is
                        // not read for camera results.
                        if (mCameraFile != null && mCameraFile.exists()) {
                            sendPicture(mCameraFile.getAbsolutePath());
                        }
                        break;
                    case 4: // 地图
                        double latitude = data.getDoubleExtra("latitude", 0);
                        double longitude = data.getDoubleExtra("longitude", 0);
                        String locationAddress = data.getStringExtra("address");

                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 10:
                    // These request codes share the resend path, and each passes back the list
                    // position of the message.
                    case 14: // 重发消息
                        resendMessage(data.getIntExtra("position", -1));
                        break;
                    case 11: // 粘贴
                        if (!TextUtils.isEmpty(mClipboard.getText())) {
                            String pasteText = mClipboard.getText().toString();
                            // Clipboard text with this prefix is treated as an image path:
                            // "EASEMOBIMGx.jpg" sends "x.jpg". Other clipboard text is left alone
                            // here.
                            if (pasteText.startsWith("EASEMOBIMG")) {
                                // 把图片前缀去掉，还原成正常的path
                                sendPicture(pasteText.replace("EASEMOBIMG", ""));
                            }
                        }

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
                    case 25: // 移入黑名单
                        // Blacklists the author of the message at the returned position, taken
                        // from getFrom.
                        EMMessage deleteMsg2 = mMessageAdapter.getItem(data.getIntExtra("position", -1));
                        addUserToBlacklist(deleteMsg2.getFrom());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 把用户加入黑名单
     *
     */

    private void addUserToBlacklist(String username) {
        // SDK failures are caught and reported with a failure toast instead of propagating.
        try {
            EMContactManager.getInstance().addUserToBlackList(username, false);
            showToast(R.string.move_to_black_list_success);
        } catch (EaseMobException e) {
            e.printStackTrace();
            showToast(R.string.move_to_black_list_failed);
        }
    }

    private void hideKeyboard() {
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            // The keyboard is closed through the focused view's window token, so with nothing
            // focused it is left as it is.
            if (getCurrentFocus() != null) {
                mInputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Drives a hold-to-record gesture on the press-to-speak area. Returning true from ACTION_DOWN
     * keeps MOVE and UP events arriving; a false return there ends the gesture.
     */
    class PressToSpeakListen implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Without external storage the gesture is refused before anything is started.
                    if (!CommonUtils.isExitsSdcard()) {
                        String st4 = getResources().getString(R.string.Send_voice_need_sdcard_support);
                        Toast.makeText(SingleChatActivity.this, st4, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    // A failure while starting undoes each step taken: pressed state, wake lock,
                    // partial recording and overlay.
                    try {
                        v.setPressed(true);
                        mWakeLock.acquire();
                        // Any voice clip being played is stopped before recording begins.
                        if (VoicePlayClickListener.isPlaying)
                            VoicePlayClickListener.currentPlayListener.stopPlayVoice();

                        mRecordingContainer.setVisibility(View.VISIBLE);
                        mRecordingHint.setText(getString(R.string.move_up_to_cancel));
                        mRecordingHint.setBackgroundColor(Color.TRANSPARENT);

                        String hxUserId = Util.getImNameByUid(String.valueOf(mUser.getUserid()));
                        mVoiceRecorder.startRecording(null, hxUserId, getApplicationContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                        v.setPressed(false);
                        if (mWakeLock.isHeld())
                            mWakeLock.release();
                        if (mVoiceRecorder != null)
                            mVoiceRecorder.discardRecording();
                        mRecordingContainer.setVisibility(View.INVISIBLE);
                        Toast.makeText(SingleChatActivity.this, R.string.recoding_fail, Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    return true;
                case MotionEvent.ACTION_MOVE: {
                    // A negative y means the finger has slid above the button's top edge, where
                    // releasing cancels the recording.
                    if (event.getY() < 0) {
                        mRecordingHint.setText(getString(R.string.release_to_cancel));
                        mRecordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
                    } else {
                        mRecordingHint.setText(getString(R.string.move_up_to_cancel));
                        mRecordingHint.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    mRecordingContainer.setVisibility(View.INVISIBLE);
                    if (mWakeLock.isHeld())
                        mWakeLock.release();
                    if (event.getY() < 0) {
                        // discard the recorded audio.
                        mVoiceRecorder.discardRecording();

                    } else {
                        // stop recording and send voice file
                        String st1 = getResources().getString(R.string.Recording_without_permission);
                        String st2 = getResources().getString(R.string.The_recording_time_is_too_short);
                        String st3 = getResources().getString(R.string.send_failure_please);
                        try {
                            // stopRecoding returns the recorded length. A positive value sends the
                            // file, -1011 shows st1, and 0 or any other value shows the too-short
                            // message.
                            int length = mVoiceRecorder.stopRecoding();
                            if (length > 0) {
                                String hxUserId = Util.getImNameByUid(String.valueOf(mUser.getUserid()));
                                sendVoice(mVoiceRecorder.getVoiceFilePath(), mVoiceRecorder.getVoiceFileName(hxUserId),
                                        Integer.toString(length), false);
                            } else if (length == -1011) {
                                Toast.makeText(getApplicationContext(), st1, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), st2, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(SingleChatActivity.this, st3, Toast.LENGTH_SHORT).show();
                        }

                    }
                    return true;
                // Any other action, such as ACTION_CANCEL, hides the overlay and drops the
                // recording.
                default:
                    mRecordingContainer.setVisibility(View.INVISIBLE);
                    if (mVoiceRecorder != null)
                        mVoiceRecorder.discardRecording();
                    return false;
            }
        }
    }

    private class ListScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

}
