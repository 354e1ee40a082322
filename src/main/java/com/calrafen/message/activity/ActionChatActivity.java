/*
 * Runs the group chat screen for one activity group: it checks the chat login, reads the group
 * from the intent, wires the input panels, then joins or loads the chat group on a background
 * thread and hands control back to the UI thread through mHandler. On success, setupView fills the
 * message list, registers broadcast receivers and a group listener, and on a first join it imports
 * history and offers a greeting. Outgoing text, picture, file and voice messages are built as
 * group-chat EMMessage objects, added to the shared mConversation, and shown by refreshing
 * mMessageAdapter. A sign-up button reads and changes the user's join state through HTTP requests,
 * sending paid items to the order screen and free ones through a phone check. Results from child
 * screens come back through onActivityResult, keyed by request and result codes.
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
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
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
import com.calrafen.disconver.entity.GroupTeam;
import com.calrafen.home.entity.ActionItemDetail;
import com.calrafen.home.entity.ActionItemResponse;
import com.calrafen.main.activity.SubmitOrderAcrivity;
import com.calrafen.main.adapter.ExpressionAdapter;
import com.calrafen.main.adapter.ExpressionPagerAdapter;
import com.calrafen.main.adapter.VoicePlayClickListener;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.BaseResponse;
import com.calrafen.main.entity.BaseStringResponse;
import com.calrafen.main.entity.Order;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.main.service.YYDService;
import com.calrafen.message.adapter.MessageAdapter;
import com.calrafen.message.entity.GetDrameResponse;
import com.calrafen.message.entity.MessageGroupResponse;
import com.calrafen.message.entity.MessageResult;
import com.calrafen.tools.ChatPop;
import com.calrafen.tools.FileUtils;
import com.calrafen.tools.SysApplication;
import com.calrafen.tools.ViewUtils;
import com.calrafen.tools.echat.ImageUtils;
import com.calrafen.tools.echat.MyHXSDKHelper;
import com.calrafen.tools.echat.SmileUtils;
import com.calrafen.tools.echat.utils.CommonUtils;
import com.calrafen.view.CommonMessageDialog;
import com.calrafen.view.ExpandGridView;
import com.calrafen.view.MarqueeTextView;
import com.calrafen.view.PasteEditText;
import com.calrafen.view.VerifyMobileDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Background work never touches views directly: it posts MSG_JOIN_SUCCESS or MSG_JOIN_FAILED to
 * mHandler, and the HandlerListener callback handleMessage then runs on the UI thread.
 */
public class ActionChatActivity extends ChatActivity implements
        View.OnClickListener, HandlerListener
{

    /**
     * 查看群成员返回时请求码
     */
    private static final int REQUEST_CODE_TO_GROUP_INFO = 1001;

    /**
     * 群聊
     */
    static final int CHATTYPE_GROUP = 2;

    /**
     * 加入活动成功消息
     */
    private static final int MSG_JOIN_SUCCESS = 300;

    /**
     * 加入活动失败消息
     */
    private static final int MSG_JOIN_FAILED = 400;

    /**
     * Tag
     */
    private static final String TAG = "ActionChatActivity";

    /**
     * 去下订单
     */
    private static final int TO_SUB_ORDER = 1008;

    /**
     * 日志对象
     */
    private final Logger mLogger = Logger.getLogger(getClass());

    // ******************Title*********************

    /**
     * 报名按钮
     */
    private ImageView mIvSignUp;

    /**
     * 报名状态
     */
    private int mActionJoinedState = 0;

    /**
     * 活动状态
     */
    private int mActionState = 0;

    // ******************Bottom*********************

    /**
     * 录音中显示的面板
     */
    private View mRecordingContainer;

    /**
     * 录音中显示的麦克风图标
     */
    private ImageView mMicImage;

    /**
     * 录音中显示的提示语句
     */
    private TextView mRecordingHint;

    /**
     * 聊天内容列表
     */
    private ListView mLvMessage;

    /**
     * 发送键
     */
    private Button mBtnSend;

    /**
     * 输入框容器
     */
    private RelativeLayout mLayoutEtMessage;

    /**
     * 编辑区域
     */
    private PasteEditText mEtMessage;

    /**
     * 切换到按住说话按钮
     */
    private Button mBtnSetModeVoice;

    /**
     * 切换到软键盘
     */
    private Button mBtnSetModeKeyboard;

    /**
     * 按住以说话
     */
    private View mLayoutPressToSpeak;

    /**
     * 更多面板
     */
    private View mLayoutMore;

    /**
     * 表情静止状态
     */
    private ImageView mIvEmotionsNormal;

    /**
     * 表情选择状态
     */
    private ImageView mIvEmotionsCheck;

    /**
     * 更多按钮
     */
    private Button mBtnMore;

    /**
     * 录音器
     */
    private VoiceRecorder mVoiceRecorder;

    /**
     * Holds the names ee_1 to ee_35 made by getExpressionRes; getFacePageView puts the first 20 on
     * page one and the rest on page two.
     */
    private List<String> mFaceList;
    /**
     * Shares the mLayoutMore area with mOtherMsgContainer; the emoticon and more handlers make at
     * most one of the two visible at a time.
     */
    private LinearLayout mFaceContainer;
    /**
     * Holds the two face grid pages built in initView through ExpressionPagerAdapter.
     */
    private ViewPager mFaceViewPager;

    /**
     * The counterpart of mFaceContainer inside mLayoutMore; it is shown whenever the face grid is
     * hidden by the more or emoticon-close handlers.
     */
    private LinearLayout mOtherMsgContainer;

    // ******************Data*********************

    /**
     * 拍照产生的临时照片
     */
    private File mCameraFile;

    /**
     * 电源控制
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * 粘贴的剪切板上的字符
     */
    private ClipboardManager mClipboard;

    /**
     * Used only by hideKeyboard, which needs a focused view's window token to close the soft
     * keyboard.
     */
    private InputMethodManager mInputManager;

    // ***********************EMChat*************************************
    private EMGroup mGroup;

    /**
     * 当前群聊的会话对象
     */
    private EMConversation mConversation;

    /**
     * 当前聊天的群
     */
    private GroupTeam mGroupTeam;

    /**
     * Adapter
     */
    private MessageAdapter mMessageAdapter;

    /**
     * 广播接收器
     */
    private NewMessageBroadcastReceiver mNewMessageBroadcastReceiver;
    /**
     * Each receiver stays null until registerMsgReceiver runs after a successful join; onDestroy
     * unregisters them inside try blocks because unregistering one that was never registered
     * throws.
     */
    private ACKMessageReceiver mACKMessageReceiver;
    private DeliveryACKMessageReceiver mDeliveryACKMessageReceiver;
    private CmdMessageReceiver mCmdMessageReceiver;
    /**
     * Added to EMGroupManager in setupView and removed in onDestroy, but only while the chat login
     * is still valid.
     */
    private GroupListener mGroupListener;

    /*
     * 第一次加入活动
     */
    private boolean mIsFirstJoin;
    
    /**
     * Guards the first-join greeting so it is sent at most once, even though both the delayed
     * fallback and the server reply in FirstJoinDialog try to send it; it is only read and set
     * inside the synchronized sendFirstJoinMsgDirect.
     */
    private boolean mSendedFirstJoinMsg;

    /**
     * 群图标链接
     */
    private String mGroupLogoUrl;

    /**
     * 群人数
     */
    private TextView mTvNumber;

    // 录音时切换麦克风图片
    private Handler micImageHandler = new Handler()
    {
        // VoiceRecorder posts to this handler while recording; msg.what is used directly as an
        // index into mMicImages, so it must be within that array's range.
        @Override
        public void handleMessage(android.os.Message msg)
        {
            // 切换msg切换图片
            mMicImage.setImageDrawable(mMicImages[msg.what]);
        }
    };

    // *********************** Handler *************************************
    @Override
    public void handleMessage(Activity activity, Message msg)
    {
        // Ends the background join started in syncGroupData; on success the membership is posted
        // to the app server and the list is built, and on failure the screen closes because no
        // conversation exists to show.
        switch (msg.what)
        {
        case MSG_JOIN_SUCCESS:

            // joinGroup and setupView both need mGroup and mConversation, which the background
            // thread set before posting this message.
            joinGroup();
            setupView();
            break;

        case MSG_JOIN_FAILED:

            showToast(R.string.join_group_failed);
            finish();
            break;

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, and setFeatureInt must come after
        // it; otherwise the custom title bar is not applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_action_chat);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.action_chat_title);
        activityInstance = this;

        MobclickAgent.onEvent(BaseApplication.getAppContext(),
                "page_group_chat");

        // 判断是否已登录聊天服务
        boolean isLogin = new MyHXSDKHelper().isLogin(ActionChatActivity.this);
        // Without a chat login the screen only starts an IM login and closes; no views or fields
        // are set up, so later lifecycle code must tolerate null fields.
        if (!isLogin)
        {
            showToast(R.string.chat_unabled);
            YYDService.loginIm(this);
            finish();
        }
        else
        {

            // The groupTeam extra is required; nearly every method reads mGroupTeam, so a missing
            // extra ends the screen here.
            mGroupTeam = (GroupTeam) getIntent().getSerializableExtra(
                    "groupTeam");

            if (mGroupTeam == null)
            {
                showToast(R.string.failed_load_group);
                finish();
            }
            else
            {
                // The handler must exist before syncGroupData starts its thread, since that thread
                // reports back only through mHandler.
                mHandler = new BaseActivity.ActivityHandler(this, this);

                // Both default to 0; getJoinStatus may overwrite them later, and the sign-up click
                // refuses to act when the action has ended (mActionState 1) or the user has joined
                // (1) or the action is full (2).
                mActionJoinedState = getIntent().getIntExtra("actionJoinedState", 0);
                mActionState = getIntent().getIntExtra("actionState", 0);

                // initView must run first, because syncGroupData changes the visibility of
                // mIvSignUp, which initView looks up.
                initView();
                syncGroupData();
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The adapter is created in setupView only after the background join succeeds, so onResume
        // can run while it is still null.
        if (mMessageAdapter != null)
        {
            mMessageAdapter.refresh();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // The wake lock is taken while the press-to-speak button is held; releasing it on pause
        // stops the screen from being kept on when the user leaves mid-recording.
        if (mWakeLock != null && mWakeLock.isHeld())
        {
            mWakeLock.release();
        }

        // Stops any voice clip that a list item is playing, so audio does not continue after the
        // screen is hidden.
        if (VoicePlayClickListener.isPlaying
                && VoicePlayClickListener.currentPlayListener != null)
        {
            // 停止语音播放
            VoicePlayClickListener.currentPlayListener.stopPlayVoice();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // The group listener is removed only while the chat login is still valid; the try block
        // absorbs a null or never-added listener.
        boolean isLogin = new MyHXSDKHelper().isLogin(this);

        if (isLogin)
        {

            try
            {
                EMGroupManager.getInstance().removeGroupChangeListener(
                        mGroupListener);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        // Receivers are unregistered in two separate try blocks, so a failure on the new-message
        // receiver does not stop the other three from being released.
        try
        {
            unregisterReceiver(mNewMessageBroadcastReceiver);
            mNewMessageBroadcastReceiver = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            unregisterReceiver(mACKMessageReceiver);
            mACKMessageReceiver = null;
            unregisterReceiver(mDeliveryACKMessageReceiver);
            mDeliveryACKMessageReceiver = null;
            unregisterReceiver(mCmdMessageReceiver);
            mCmdMessageReceiver = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view and listener for the title bar, message list and input area; it reads
     * mGroupTeam for the title at the end, so mGroupTeam must already be set.
     */
    private void initView()
    {
        // 键盘管理器
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // 进入时始终隐藏软键盘
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // 粘贴的剪切板
        mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        // 电源管理器
        mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "calrafen");

        // 录音控制器
        mVoiceRecorder = new VoiceRecorder(micImageHandler);

        // 加入活动
        mIvSignUp = (ImageView) findViewById(R.id.iv_sign_up);
        // The sign-up click is handled in onClick, which checks the join and action state before
        // showing the confirm dialog.
        mIvSignUp.setOnClickListener(this);

        View layoutBack = findViewById(R.id.layout_back);
        layoutBack.setOnClickListener(this);

        // 录音的面板
        mRecordingContainer = findViewById(R.id.recording_container);
        mMicImage = (ImageView) findViewById(R.id.mic_image);
        mRecordingHint = (TextView) findViewById(R.id.recording_hint);

        // 本次聊的内容
        mLvMessage = (ListView) findViewById(R.id.lv_messsage);

        mTvNumber = (TextView) findViewById(R.id.tv_number);

        // 编辑Edit
        mEtMessage = (PasteEditText) findViewById(R.id.et_message);
        // This activity becomes the click listener for the input field, but the anonymous listener
        // set further down replaces it, since a View keeps only one OnClickListener.
        mEtMessage.setOnClickListener(this);

        // 更多
        mBtnMore = (Button) findViewById(R.id.btn_more);
        mBtnMore.setOnClickListener(this);
        // 发送
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(this);
        // 拍照
        ImageView btnTakePicture = (ImageView) findViewById(R.id.btn_take_picture);
        btnTakePicture.setOnClickListener(this);

        // 发送图片
        ImageView btnPicture = (ImageView) findViewById(R.id.btn_picture);
        btnPicture.setOnClickListener(this);

        // 右上角菜单
        ImageView ivMenu = (ImageView) findViewById(R.id.iv_menu);
        ivMenu.setOnClickListener(this);

        mIvEmotionsNormal = (ImageView) findViewById(R.id.iv_emoticons_normal);
        mIvEmotionsNormal.setVisibility(View.VISIBLE);
        mIvEmotionsNormal.setOnClickListener(this);
        mIvEmotionsCheck = (ImageView) findViewById(R.id.iv_emoticons_checked);
        mIvEmotionsCheck.setVisibility(View.INVISIBLE);
        mIvEmotionsCheck.setOnClickListener(this);

        mBtnSetModeKeyboard = (Button) findViewById(R.id.btn_set_mode_keyboard);
        mBtnSetModeKeyboard.setOnClickListener(this);

        // 切换到按住说话按钮，右侧按钮
        mBtnSetModeVoice = (Button) findViewById(R.id.btn_set_mode_voice);
        mBtnSetModeVoice.setVisibility(View.GONE);
        mBtnSetModeVoice.setOnClickListener(this);

        mLayoutPressToSpeak = findViewById(R.id.btn_press_to_speak);
        // All recording logic, including cancel by sliding up and sending on release, lives in
        // PressToSpeakListen.
        mLayoutPressToSpeak.setOnTouchListener(new PressToSpeakListen());

        mLayoutMore = findViewById(R.id.layout_more);

        mOtherMsgContainer = (LinearLayout) findViewById(R.id.layout_other_msg_container);

        mFaceContainer = (LinearLayout) findViewById(R.id.layout_face_container);

        mLayoutEtMessage = (RelativeLayout) findViewById(R.id.layout_et_message);
        // Starts with the normal background; the focus listener below switches between normal and
        // active as the field gains or loses focus.
        mLayoutEtMessage.setBackgroundResource(R.drawable.input_bar_bg_normal);

        mFaceViewPager = (ViewPager) findViewById(R.id.vp_face);
        // 35 names are split into two pages: 20 faces on the first and 15 on the second, each with
        // a delete key appended, giving 21 and 16 grid cells.
        mFaceList = getExpressionRes(35);
        View gv1 = getFacePageView(1);
        View gv2 = getFacePageView(2);

        List<View> views = new ArrayList<View>();
        views.add(gv1);
        views.add(gv2);

        mFaceViewPager.setAdapter(new ExpressionPagerAdapter(views));

        mLayoutEtMessage.requestLayout();

        mEtMessage.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Gaining focus picks the active background and losing it picks the normal one, so
                // the input bar shows whether it is being typed into.
                int bg = hasFocus ? R.drawable.input_bar_bg_active
                        : R.drawable.input_bar_bg_normal;
                mLayoutEtMessage.setBackgroundResource(bg);
            }
        });
        mEtMessage.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Tapping the field closes the more panel and the face grid and resets the
                // emoticon icons, so the keyboard has the space below the list.
                mLayoutEtMessage.setBackgroundResource(R.drawable.input_bar_bg_active);

                // 点更多按钮以外时都需要隐藏表情
                mLayoutMore.setVisibility(View.GONE);
                mIvEmotionsNormal.setVisibility(View.VISIBLE);
                mIvEmotionsCheck.setVisibility(View.INVISIBLE);
                mFaceContainer.setVisibility(View.GONE);
                mOtherMsgContainer.setVisibility(View.GONE);
            }
        });

        mEtMessage.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
                // The send button is visible only while the field holds text; for example typing
                // one letter hides the more button and shows send, and clearing the field swaps
                // them back.
                if (!TextUtils.isEmpty(s))
                {
                    mBtnMore.setVisibility(View.GONE);
                    mBtnSend.setVisibility(View.VISIBLE);
                }
                else
                {
                    mBtnMore.setVisibility(View.VISIBLE);
                    mBtnSend.setVisibility(View.GONE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        mLvMessage.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {

                // Touching the list closes the keyboard and every bottom panel; returning false
                // lets the list still scroll and handle item taps.
                hideKeyboard();

                // 点更多按钮以外时都需要隐藏表情
                mLayoutMore.setVisibility(View.GONE);
                mIvEmotionsNormal.setVisibility(View.VISIBLE);
                mIvEmotionsCheck.setVisibility(View.INVISIBLE);
                mFaceContainer.setVisibility(View.GONE);
                mOtherMsgContainer.setVisibility(View.GONE);

                return false;
            }
        });

        MarqueeTextView tvTitle = (MarqueeTextView) findViewById(R.id.tv_title);
        // The title keeps at most 7 characters before shortening; a 10-character name shows its
        // first 6 characters followed by three dots.
        tvTitle.setText(formatGroupTitle(mGroupTeam.getName(), 7));
    }

    /**
     * 格式化小组名字，超出长度时截断并加省略号
     * 
     * @param stringToFormat 小组名字
     * @param charCountToLimit 最大长度
     * @return 格式化后的名字
     */
    private String formatGroupTitle(String stringToFormat, int charCountToLimit)
    {
        // A null name gives an empty title; charCountToLimit must be at least 1, or substring
        // receives a negative end index and throws.
        String resultString = "";

        if (stringToFormat == null)
        {
            resultString = "";
        }
        else if (stringToFormat.length() > charCountToLimit)
        {
            // Keeps charCountToLimit minus one characters and adds three dots; with a limit of 7
            // and a 10-character name the result is 6 + 3 = 9 characters long.
            resultString = stringToFormat.substring(0, charCountToLimit - 1)
                    + "...";
        }
        else
        {
            resultString = stringToFormat;
        }

        return resultString;
    }

    private void syncGroupData()
    {
        // Non-creators start with the sign-up icon hidden and unclickable until getJoinStatus
        // answers; for a creator the icon is left as the layout defines it.
        if (!getIntent().getBooleanExtra("actionCreator", false))
        {
            mIvSignUp.setVisibility(View.INVISIBLE);
            mIvSignUp.setClickable(false);

            getJoinStatus();
        }
        // The group lookup, server fetch and join are synchronous SDK calls that can throw, so
        // they run off the UI thread and any exception ends in MSG_JOIN_FAILED.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // A cached group that already lists the current user skips all server calls;
                    // only then is the chat opened straight away.
                    mGroup = EMGroupManager.getInstance().getGroup(mGroupTeam.getHxchatid());
                    if (mGroup != null
                            && mGroup.getMembers().contains(
                                    EMChatManager.getInstance().getCurrentUser()))
                    {
                        mConversation = EMChatManager.getInstance().getConversation(mGroupTeam.getHxchatid());
                        mHandler.sendEmptyMessage(MSG_JOIN_SUCCESS);
                    }
                    else
                    {
                        showProgress("正在加入群聊...");
                        // The server copy is stored locally, and mGroup becomes the object
                        // returned by createOrUpdateLocalGroup, which later code reads for members
                        // and owner.
                        mGroup = EMGroupManager.getInstance().getGroupFromServer(mGroupTeam.getHxchatid());
                        mGroup = EMGroupManager.getInstance().createOrUpdateLocalGroup(mGroup);
                        // 加入群
                        if (!mGroup.getMembers().contains(
                                EMChatManager.getInstance().getCurrentUser()))
                        {
                            // Set before the join so setupView, which runs after MSG_JOIN_SUCCESS,
                            // knows to import history and show the first-join dialog.
                            mIsFirstJoin = true;
                            EMGroupManager.getInstance().joinGroup(mGroup.getGroupId());
                            mConversation = EMChatManager.getInstance().getConversation(mGroupTeam.getHxchatid());
                            // The add_group command tells the other members that this user has
                            // joined; its result is only logged and does not affect the join.
                            sendJoinMsg(mGroup.getGroupId());
                        }
                        else
                        {
                            // The user was already a member on the server, so only the
                            // conversation is opened and mIsFirstJoin stays false.
                            mConversation = EMChatManager.getInstance().getConversation(mGroupTeam.getHxchatid());
                        }
                        disProgress();
                        mHandler.sendEmptyMessage(MSG_JOIN_SUCCESS);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_JOIN_FAILED);
                }
            }
        }).start();
    }

    /**
     * Runs on the UI thread after a successful join and relies on mGroup and mConversation being
     * set; it also sets mGroupLogoUrl, which the send methods require before they build a message.
     */
    private void setupView()
    {
        // Shows the member count in brackets, for example a group of 12 members shows (12).
        mTvNumber.setText("(" + mGroup.getMembers().size() + ")");

        // Clears the unread count of this conversation, since the user is now viewing it.
        mConversation.resetUnsetMsgCount();

        mMessageAdapter = new MessageAdapter(this,
                mGroupTeam.getHxchatid(), CHATTYPE_GROUP);

        mLvMessage.setAdapter(mMessageAdapter);
        int count = mLvMessage.getCount();
        if (count > 0)
        {
            // Scrolls to the newest message; an empty list is skipped because a selection of -1
            // has no meaning.
            mLvMessage.setSelection(count - 1);
        }

        mGroupLogoUrl = mGroupTeam.getLogo();
        mGroupLogoUrl = mGroupLogoUrl.contains("http://") ? mGroupLogoUrl :"http://www.chatserver.example"+mGroupLogoUrl;

        // Receivers are registered only now, because their onReceive methods refresh
        // mMessageAdapter, which exists only from this point on.
        registerMsgReceiver();

        mGroupListener = new GroupListener();
        EMGroupManager.getInstance().addGroupChangeListener(mGroupListener);
        // History and the welcome flow run only for a user who was added to the group during this
        // visit.
        if (mIsFirstJoin)
        {
            getChatHistory(mGroupTeam.getHxchatid());
        }

        if (getIntent().getBooleanExtra("is_from_discover", false))
        {
            MobclickAgent.onEvent(BaseApplication.getAppContext(),
                    "discover_click_to_group_chat_success");
        }

    }

    /**
     * Sends a command message rather than a visible one, so members get a notice without adding a
     * chat line; despite the parameter name, the receipt is the group id passed from
     * syncGroupData.
     */
    private void sendJoinMsg(String toChatUsername)
    {
        try
        {
            // 创建一条cmd消息
            EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
            cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
            // The action string add_group travels in the command body and can be read by
            // receivers; the name attribute carries the sender's nickname.
            String action = "add_group";// action可以自定义，在广播接收时可以收到
            CmdMessageBody cmdBody = new CmdMessageBody(action);
            cmdMsg.setReceipt(toChatUsername);//  设置接收人账号
            cmdMsg.setAttribute("name", LoginInfo.getInstance().getAccount(this)
                                .getNick());
            cmdMsg.addBody(cmdBody);
            // Sending is asynchronous; errors are only logged, and the try block also absorbs
            // failures while reading the account.
            EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack()
            {

                @Override
                public void onSuccess()
                {
                    LogUtil.d("lorcan", "cmd success");
                }

                @Override
                public void onError(int code, String error)
                {
                    LogUtil.d("lorcan", "cmd error:" + error);

                }

                @Override
                public void onProgress(int progress, String status)
                {

                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /*
     * 判断是否可以报名
     */
    private void getJoinStatus()
    {

        /**
         * 获取当前账号信息
         */
        Account account = LoginInfo.getInstance().getAccount(this);

        // Builds the query as aid followed by &userid, so s2 must keep its leading ampersand for
        // the two parameters to join correctly.
        String s1 = "aid=" + mGroupTeam.getId();
        String s2 = "&userid=" + account.getUserid();

        RequestClient<BaseStringResponse> loginReq = new RequestClient<BaseStringResponse>();
        loginReq.setUseProgress(false);
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseStringResponse>()
        {
            @Override
            public void onLoadComplete(BaseStringResponse response)
            {

                // Only a successful reply reveals the icon; on failure or a network error, a
                // non-creator's icon stays hidden and unclickable.
                if (response.isSuccess())
                {

                    mIvSignUp.setVisibility(View.VISIBLE);
                    // The result string is parsed as an integer and throws NumberFormatException
                    // if it is not numeric; for example -1 selects the full icon and sets
                    // mActionJoinedState to 2, which the sign-up click then refuses.
                    int code = Integer.parseInt(response.getResult());
                    if (code == 1)
                    {
                        // 已报名
                        mIvSignUp.setImageResource(R.drawable.icon_chat_joined);
                        mIvSignUp.setClickable(false);
                        mActionJoinedState = 1;

                    }
                    else if (code == -1)
                    {
                        // 已报满
                        mIvSignUp.setImageResource(R.drawable.yibaoman);
                        mActionJoinedState = 2;
                        mIvSignUp.setClickable(false);

                    }
                    else if (code == -2)
                    {
                        // 活动已结束

                        mIvSignUp.setImageResource(R.drawable.icon_chat_over);
                        mActionState = 1;
                        mIvSignUp.setClickable(false);

                    }
                    else
                    {
                        // 可报名
                        mIvSignUp.setImageResource(R.drawable.icon_chat_join);
                        // Any code other than 1, -1 or -2 counts as open for sign-up, resets the
                        // join state to 0 and makes the icon clickable.
                        mActionJoinedState = 0;
                        mIvSignUp.setClickable(true);
                    }
                }
            }

            @Override
            public void onNetworkError()
            {
            }
        });
        loginReq.executeGet(ActionChatActivity.this, "努力加载中……",
                "http://www.chatserver.example/ActionStatusAPI?" + s1 + s2,
                BaseStringResponse.class);
    }

    /**
     * Fetches the action details to decide between the free path and the paid order screen; the
     * progress shown first is dismissed in every callback branch.
     */
    private void getActionInfo(long id)
    {
        showProgress("发送中……");

        String s1 = "aid=" + id;

        RequestClient<ActionItemResponse> request = new RequestClient<ActionItemResponse>();
        request.setUseProgress(false);
        request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<ActionItemResponse>()
        {
            @Override
            public void onLoadComplete(ActionItemResponse response)
            {
                if (response.isSuccess())
                {
                    disProgress();
                    ActionItemDetail actionDetail = response.getResult();
                    if (actionDetail != null
                            && actionDetail.getAction() != null)
                    {
                        String price = actionDetail.getAction().getRmb();
                        // An empty price or a price that parses to 0, -1 or -2 counts as free; for
                        // example 0.00 parses to 0 and goes to checkPhone, while a non-numeric
                        // price throws from parseDouble.
                        if (TextUtils.isEmpty(price)
                                || (Double.parseDouble(price) == 0)
                                || (Double.parseDouble(price) == -1)
                                || (Double.parseDouble(price) == -2))
                        {
                            checkPhone();
                        }
                        else
                        {
                            disProgress();

                            Account account = LoginInfo.getInstance().getAccount(
                                    ActionChatActivity.this);
                            Intent intent = new Intent(
                                    ActionChatActivity.this,
                                    SubmitOrderAcrivity.class);
                            // Builds the order from the action id, name and price plus the account
                            // mobile; for example a price of 25 becomes 25.0f.
                            Order order = new Order();
                            order.productId = actionDetail.getAction().getId();
                            order.mobile = account.getMobile();
                            order.price = Float.valueOf(price);
                            order.title = actionDetail.getAction().getName();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("order", order);
                            intent.putExtras(bundle);
                            // The order screen's result comes back as TO_SUB_ORDER, where
                            // RESULT_OK marks the user as joined.
                            startActivityForResult(intent, TO_SUB_ORDER);

                            MobclickAgent.onEvent(BaseApplication.getAppContext(),
                                    "enter_sbmit_order");
                        }
                    }
                    else
                    {
                        disProgress();

                        showToast("报名失败，请稍候再试");
                        mLogger.error("获取活动失败,活动为null:" + response.getInfo());
                    }
                }
                else
                {
                    disProgress();
                    showToast("报名失败，请稍候再试");
                    mLogger.error("获取活动失败:" + response.getInfo());
                    showToast(response.getInfo());
                }
            }

            @Override
            public void onNetworkError()
            {
                disProgress();
                showToast(R.string.network_error);
                mLogger.error("获取活动失败");
                // A network error closes the chat screen as well as reporting the failure.
                finish();
            }
        });
        request.executeGet(ActionChatActivity.this, "正在加载...",
                "http://www.chatserver.example/uactionViewV2API?" + s1,
                ActionItemResponse.class);
    }

    private void checkPhone()
    {
        final Account account = LoginInfo.getInstance().getAccount(this);
        // An empty mobile number or the value 110 is treated as unverified and opens the
        // verification dialog; any other value goes straight to joinAction.
        if ("".equals(account.getMobile()) || "110".equals(account.getMobile()))
        {
            MobclickAgent.onEvent(BaseApplication.getAppContext(),
                    "action_verify_mobile");
            VerifyMobileDialog dialog = new VerifyMobileDialog(this);
            dialog.setVerifyMoblieListerner(new VerifyMobileDialog.IVerifyMoblieListerner()
            {
                @Override
                public void onSuccess(String mobile)
                {
                    MobclickAgent.onEvent(BaseApplication.getAppContext(),
                            "action_verify_mobile_success");

                    // The success callback only stores the verified number in the saved account;
                    // joining is not started from here, so the user must tap sign-up again.
                    account.setMobile(mobile);
                    LogUtil.e("ddd", "ActionChatActivity-checkPhone");
                    LoginInfo.getInstance().saveAccount(ActionChatActivity.this,
                            account);
                }

                @Override
                public void onCanceled()
                {
                    MobclickAgent.onEvent(BaseApplication.getAppContext(),
                            "action_verify_mobile_cancel");
                }
            });
            dialog.show();
        }
        else
        {
            joinAction();
        }
    }

    private void joinAction()
    {
        // The POST carries only the group's id; the user is identified by whatever the request
        // client adds.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", "" + mGroupTeam.getId());

        /**
         * 发送请求
         */
        RequestClient<BaseStringResponse> loginReq = new RequestClient<BaseStringResponse>();
        loginReq.setUseProgress(false);
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseStringResponse>()
        {
            @Override
            public void onLoadComplete(BaseStringResponse response)
            {
                // Dismisses the progress shown by getActionInfo or the request itself before any
                // outcome is handled.
                disProgress();
                if (response.isSuccess())
                {
                    int code = response.getCode();
                    // A non-negative code means the sign-up went through; a negative code or a
                    // failed reply shows the server's info text, or a retry hint when that text is
                    // empty.
                    if (code >= 0)
                    {
                        showToast("报名成功!");

                        // Records progress under the key ja, then disables the icon so the same
                        // user cannot sign up twice from this screen.
                        ViewUtils.increasePercent(ActionChatActivity.this, "ja");

                        MobclickAgent.onEvent(BaseApplication.getAppContext(),
                                "chat_click_join_success");

                        mIvSignUp.setImageResource(R.drawable.icon_chat_joined);
                        mIvSignUp.setEnabled(false);
                        mIvSignUp.setClickable(false);
                    }
                    else
                    {
                        String info = response.getInfo();
                        showToast("".equals(info) ? "请检查网络后重试!" : info);
                    }
                }
                else
                {
                    String info = response.getInfo();
                    showToast("".equals(info) ? "请检查网络后重试!" : info);
                }
            }

            @Override
            public void onNetworkError()
            {
                disProgress();
                showToast(R.string.network_error);
            }
        });
        loginReq.executePost(ActionChatActivity.this, "发送中...",
                "http://www.chatserver.example/joinOneActionAPI?", BaseStringResponse.class, params);
    }
    
    /**
     * The first caller sends the greeting and later callers are ignored; synchronized keeps the
     * check and set of mSendedFirstJoinMsg together when the delayed fallback and the server reply
     * arrive close together.
     */
    public synchronized void sendFirstJoinMsgDirect(String msg)
    {
        if (!mSendedFirstJoinMsg)
        {
            mSendedFirstJoinMsg = true;
            
            sendText(msg);
        }
    }

    /**
     * Asks the server for a personal greeting for this user; a successful non-empty result is sent
     * as is, and an empty result, a failed reply or a network error falls back to the default
     * first-join message.
     */
    private void sendFirstJoinMsg()
    {

        Account account = LoginInfo.getInstance().getAccount(this);

        String s1 = "userid=" + account.getUserid();

        RequestClient<GetDrameResponse> request = new RequestClient<GetDrameResponse>();
        request.setUseProgress(true);
        request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<GetDrameResponse>()
        {
            @Override
            public void onLoadComplete(GetDrameResponse baseResponse)
            {
                if (baseResponse.isSuccess()
                        && !TextUtils.isEmpty(baseResponse.result))
                {

                    sendFirstJoinMsgDirect(baseResponse.result);
                }
                else
                {
                    sendFirstJoinMsgDirect(getString(R.string.first_join_message));
                }
            }

            @Override
            public void onNetworkError()
            {
                sendFirstJoinMsgDirect(getString(R.string.first_join_message));
            }
        });
        request.executeGet(ActionChatActivity.this, "消息发送中...",
                "http://www.chatserver.example/getDream?" + s1, GetDrameResponse.class);

    }

    /**
     * Imports the group's past messages from the app server into the local conversation after a
     * first join, then shows the first-join dialog and a local welcome line in the leader's name;
     * both the success and network-error paths end with the dialog and welcome.
     */
    private void getChatHistory(final String chatId)
    {
        String s1 = "groupid=" + chatId;

        final Account account = LoginInfo.getInstance().getAccount(this);

        RequestClient<MessageGroupResponse> loginReq = new RequestClient<MessageGroupResponse>();
        loginReq.setUseProgress(false);
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<MessageGroupResponse>()
        {
            @Override
            public void onLoadComplete(MessageGroupResponse baseResponse)
            {

                // An empty or failed reply skips the import but still reaches the dialog and
                // welcome message below.
                if (baseResponse.isSuccess()
                        && baseResponse.getResult().size() > 0)
                {

                    for (MessageResult message : baseResponse.getResult())
                    {
                        // Each record is converted inside its own try block, so a record with a
                        // bad timestamp or missing body is dropped without stopping the rest.
                        try
                        {
                            // Only the first body of each record decides the message type; records
                            // that map to command messages are left out of the chat list.
                            EMMessage emessage = EMMessage.createReceiveMessage(CommonUtils.getMessageTypeFromHistory(message.getContent().getBodies().get(0).getType()));
                            // 原先发送的命令消息不加入该列表
                            if (emessage.getType() != EMMessage.Type.CMD)
                            {
                                emessage.setFrom(message.getContent()
                                        .getExt()
                                        .getCreatorId());
                                emessage.setTo(chatId);
                                // The timestamp string is parsed as a long; a non-numeric value
                                // throws, and the catch below drops that record.
                                emessage.setMsgTime(Long.parseLong(message.getTimestamp()));

                                emessage.setAttribute("actionId",
                                        String.valueOf(mGroupTeam.getId()));
                                emessage.setAttribute("actionName",
                                        mGroupTeam.getName());
                                emessage.setAttribute("actionLogo",
                                        mGroupLogoUrl);
                                emessage.setChatType(EMMessage.ChatType.GroupChat);
                                // Imported history is tagged groupType group, while the text and
                                // picture messages sent from this screen use action.
                                emessage.setAttribute("groupType", "group");
                                emessage.setAttribute("creatorId",
                                        String.valueOf(mGroupTeam.getLeaderid()));
                                emessage.setAttribute("creatorLogo",
                                        mGroupTeam.getLeaderlogo());

                                // Text records get a text body and image records an image body;
                                // any other type is imported without a body.
                                if (emessage.getType() == EMMessage.Type.TXT)
                                {
                                    TextMessageBody txtBody = new TextMessageBody(
                                            message.getContent()
                                                    .getBodies()
                                                    .get(0)
                                                    .getMsg());
                                    emessage.addBody(txtBody);
                                }
                                else if (emessage.getType() == EMMessage.Type.IMAGE)
                                {

                                    ImageMessageBody body = new ImageMessageBody();
                                    body.setSecret(message.getContent()
                                            .getBodies()
                                            .get(0)
                                            .getSecret());
                                    body.setFileName(message.getContent()
                                            .getBodies()
                                            .get(0)
                                            .getFilename());
                                    body.setRemoteUrl(message.getContent()
                                            .getBodies()
                                            .get(0)
                                            .getUrl());
                                    // The local path is set to the same remote URL, since no local
                                    // copy of the image exists yet.
                                    body.setLocalUrl(message.getContent()
                                            .getBodies()
                                            .get(0)
                                            .getUrl());
                                    body.setThumbnailUrl(message.getContent()
                                            .getBodies()
                                            .get(0)
                                            .getThumb());
                                    emessage.addBody(body);
                                }

                                emessage.setReceipt(chatId);

                                emessage.setAttribute("profile", message.getContent()
                                        .getExt()
                                        .getProfile());
                                emessage.setAttribute("nick", message.getContent()
                                        .getExt()
                                        .getNick());
                                emessage.setAttribute("uid", message.getContent()
                                        .getExt()
                                        .getUid());

                                // Adds the record to the open conversation for display and also
                                // imports it into the SDK's message store.
                                mConversation.addMessage(emessage);
                                EMChatManager.getInstance().importMessage(emessage,
                                        true);

                            }
                        }
                        catch (Exception e)
                        {

                        }
                    }

                    // The list is refreshed once after the loop rather than per record, then
                    // scrolled to the newest message.
                    mMessageAdapter.refresh();
                    mLvMessage.setSelection(mLvMessage.getCount() - 1);
                }

                // 显示加入群聊提示框
                new FirstJoinDialog(ActionChatActivity.this).show();

                // The welcome line is made locally as a received message from zcz plus the leader
                // id, addressed to the group by nickname.
                createReceivedTextMsg(
                        "zcz" + mGroupTeam.getLeaderid(),
                        "欢迎@" + account.getNick() + " 加入群组，跟大家打个招呼吧");

            }

            @Override
            public void onNetworkError()
            {
                // 显示加入群聊提示框
                new FirstJoinDialog(ActionChatActivity.this).show();

                createReceivedTextMsg(
                        "zcz" + mGroupTeam.getLeaderid(),
                        "欢迎@" + account.getNick() + " 加入群组，跟大家打个招呼吧");

            }
        });
        loginReq.executeGet(ActionChatActivity.this, "加载中...",
                "http://www.chatserver.example/gethchat?" + s1, MessageGroupResponse.class);
    }

    /**
     * Registers four ordered-broadcast receivers at priority 5; their abortBroadcast calls stop
     * lower-priority receivers from also handling the same broadcast.
     */
    private void registerMsgReceiver()
    {
        // 注册一个接收消息的BroadcastReceiver
        mNewMessageBroadcastReceiver = new NewMessageBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(
                EMChatManager.getInstance()
                        .getNewMessageBroadcastAction());
        intentFilter.setPriority(5);
        registerReceiver(mNewMessageBroadcastReceiver, intentFilter);

        // 注册一个ack回执消息的BroadcastReceiver
        mACKMessageReceiver = new ACKMessageReceiver();
        IntentFilter ackMessageIntentFilter = new IntentFilter(
                EMChatManager.getInstance()
                        .getAckMessageBroadcastAction());
        ackMessageIntentFilter.setPriority(5);
        registerReceiver(mACKMessageReceiver, ackMessageIntentFilter);

        // 注册一个送达回执消息的BroadcastReceiver
        mDeliveryACKMessageReceiver = new DeliveryACKMessageReceiver();
        IntentFilter deliveryAckMessageIntentFilter = new IntentFilter(
                EMChatManager.getInstance()
                        .getDeliveryAckMessageBroadcastAction());
        deliveryAckMessageIntentFilter.setPriority(5);
        registerReceiver(mDeliveryACKMessageReceiver,
                deliveryAckMessageIntentFilter);
        // 注册一个cmd透传消息的BroadcastReceiver
        mCmdMessageReceiver = new CmdMessageReceiver();
        IntentFilter cmdIntentFilter = new IntentFilter(
            EMChatManager.getInstance()
                    .getCmdMessageBroadcastAction());
        cmdIntentFilter.setPriority(5);
        registerReceiver(mCmdMessageReceiver, cmdIntentFilter);
        
    }

    /**
     * 按住说话
     */
    class PressToSpeakListen implements View.OnTouchListener
    {
        /**
         * Drives recording from one gesture: down starts it, moving above the button's top edge
         * warns that release will cancel, and up either discards or sends the recording.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    // Recording needs external storage; returning false on down means this view
                    // gets no move or up events for the gesture.
                    if (!CommonUtils.isExitsSdcard())
                    {
                        String st4 = getResources().getString(
                                R.string.Send_voice_need_sdcard_support);
                        Toast.makeText(ActionChatActivity.this, st4, Toast.LENGTH_SHORT)
                                .show();
                        return false;
                    }
                    try
                    {
                        v.setPressed(true);
                        // The wake lock keeps the screen on while recording; every exit path below
                        // releases it if it is held.
                        mWakeLock.acquire();
                        // Stops any voice clip being played so the clip's sound is not recorded.
                        if (VoicePlayClickListener.isPlaying)
                            VoicePlayClickListener.currentPlayListener.stopPlayVoice();
                        mRecordingContainer.setVisibility(View.VISIBLE);
                        mRecordingHint.setText(getString(R.string.move_up_to_cancel));
                        mRecordingHint.setBackgroundColor(Color.TRANSPARENT);
                        // The recording file is named from the group's chat id, and the same id is
                        // used to read the file name back when sending.
                        mVoiceRecorder.startRecording(null, mGroupTeam.getHxchatid(),
                                getApplicationContext());
                    }
                    catch (Exception e)
                    {
                        // A failed start undoes every step taken so far: pressed state, wake lock,
                        // partial recording and the recording panel.
                        e.printStackTrace();
                        v.setPressed(false);
                        if (mWakeLock.isHeld())
                            mWakeLock.release();
                        if (mVoiceRecorder != null)
                            mVoiceRecorder.discardRecording();
                        mRecordingContainer.setVisibility(View.INVISIBLE);
                        Toast.makeText(ActionChatActivity.this, R.string.recoding_fail,
                                Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    // Returning true keeps this view receiving the move and up events of the same
                    // gesture.
                    return true;
                case MotionEvent.ACTION_MOVE:
                {
                    // A negative y means the finger has slid above the button's top edge, which is
                    // the cancel zone checked again on release.
                    if (event.getY() < 0)
                    {
                        mRecordingHint.setText(getString(R.string.release_to_cancel));
                        mRecordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
                    }
                    else
                    {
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
                    // Releasing in the cancel zone (negative y) throws the recording away instead
                    // of sending it.
                    if (event.getY() < 0)
                    {
                        // discard the recorded audio.
                        mVoiceRecorder.discardRecording();

                    }
                    else
                    {
                        // stop recording and send voice file
                        String st1 = getResources().getString(R.string.Recording_without_permission);
                        String st2 = getResources().getString(R.string.The_recording_time_is_too_short);
                        String st3 = getResources().getString(R.string.send_failure_please);
                        try
                        {
                            // stopRecoding returns the length; a positive value is sent, -1011
                            // shows the permission hint from st1, and any other value, such as 0,
                            // shows the too-short hint.
                            int length = mVoiceRecorder.stopRecoding();
                            if (length > 0)
                            {
                                // The length is passed as a string and parsed back into an int
                                // inside sendVoice.
                                sendVoice(mVoiceRecorder.getVoiceFilePath(), mVoiceRecorder
                                        .getVoiceFileName(mGroupTeam.getHxchatid()),
                                        Integer.toString(length), false);
                            }
                            else if (length == -1011)
                            {
                                // 录音文件无效，多为没有录音权限
                                Toast.makeText(getApplicationContext(), st1, Toast.LENGTH_SHORT)
                                        .show();
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(), st2, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            Toast.makeText(ActionChatActivity.this, st3, Toast.LENGTH_SHORT)
                                    .show();
                        }

                    }
                    return true;
                // Any other action, such as a cancelled gesture, hides the panel and discards the
                // recording.
                default:
                    mRecordingContainer.setVisibility(View.INVISIBLE);
                    if (mVoiceRecorder != null)
                        mVoiceRecorder.discardRecording();
                    return false;
            }
        }
    }

    /**
     * 生成表情名列表.
     *
     * @param getSum 表情数量
     * @return List<String>
     */
    public List<String> getExpressionRes(int getSum)
    {
        // Builds the names ee_1 to ee_getSum in order; a getSum of 0 or less gives an empty list,
        // and each name must match a static field of SmileUtils, which getFacePageView reads by
        // reflection.
        List<String> reslist = new ArrayList<String>();

        for (int x = 1; x <= getSum; x++)
        {
            String filename = "ee_" + x;
            reslist.add(filename);
        }

        return reslist;
    }

    protected void forwardMessage(String forward_msg_id)
    {
        // Resends a stored message's content as a new message; text is resent through sendText and
        // images through sendPicture, while other types are ignored.
        EMMessage forward_msg = EMChatManager.getInstance()
                .getMessage(forward_msg_id);
        EMMessage.Type type = forward_msg.getType();
        switch (type)
        {
            case TXT:
                String content = ((TextMessageBody) forward_msg.getBody()).getMessage();
                sendText(content);
                break;
            case IMAGE:

                String filePath = ((ImageMessageBody) forward_msg.getBody()).getLocalUrl();
                // A null local path sends nothing; when the full-size file is missing, the
                // thumbnail path derived from it is sent instead.
                if (filePath != null)
                {
                    File file = new File(filePath);
                    if (!file.exists())
                    {
                        // 不存在大图发送缩略图
                        filePath = ImageUtils.getThumbnailImagePath(filePath);
                    }
                    sendPicture(filePath);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 发送文本消息
     */
    private void sendText(String content)
    {
        // Has three outcomes: disconnected shows a toast; with group data ready the message is
        // built; otherwise the screen closes, which includes any send before setupView has set
        // mGroupLogoUrl.
        if (!EMChatManager.getInstance().isConnected())
        {
            showToast(R.string.discoonected);
        }
        else if (mGroupTeam != null && mGroupLogoUrl != null)
        {

            // Empty text is ignored; the send button is only shown while text exists, so this
            // mainly guards direct calls such as the first-join greeting.
            if (content.length() > 0)
            {

                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                message.setChatType(EMMessage.ChatType.GroupChat);

                message.setAttribute("actionId",
                        String.valueOf(mGroupTeam.getId()));
                message.setAttribute("actionName", mGroupTeam.getName());
                message.setAttribute("actionLogo", mGroupLogoUrl);
                // Each text message carries the action id, name and logo plus the leader's id and
                // logo, so receivers can show the group without looking it up.
                message.setAttribute("groupType", "action");
                message.setAttribute("creatorId",
                        String.valueOf(mGroupTeam.getLeaderid()));
                message.setAttribute("creatorLogo", mGroupTeam.getLeaderlogo());

                TextMessageBody txtBody = new TextMessageBody(content);
                message.addBody(txtBody);
                message.setReceipt(mGroupTeam.getHxchatid());

                Account account = LoginInfo.getInstance().getAccount(this);
                String logo = account.getLogo();
                // The sender's avatar is resolved through SysApplication here, whereas sendPicture
                // and sendVoice prefix the server base address directly.
                message.setAttribute("profile", SysApplication.getInstance().url(logo));
                message.setAttribute("nick", account.getNick());

                message.setAttribute("uid", String.valueOf(account.getUserid()));

                // The message is added to the shared conversation and shown by refreshing the
                // adapter, which reads messages from that conversation.
                mConversation.addMessage(message);
                mMessageAdapter.refresh();
                mLvMessage.setSelection(mLvMessage.getCount() - 1);

                // Clears the input, which also makes the text watcher swap the send button back to
                // the more button.
                mEtMessage.setText("");
                // RESULT_OK tells the calling screen that a message was sent during this visit.
                setResult(RESULT_OK);
            }
        }
        else
        {
            showToast(R.string.failed_load_group);
            finish();
        }

    }

    /**
     * 发送图片
     *
     * @param filePath
     */
    private void sendPicture(final String filePath)
    {
        if (!EMChatManager.getInstance().isConnected())
        {
            showToast(R.string.discoonected);
        }
        else if (mGroupTeam != null && mGroupLogoUrl != null)
        {
            // Follows the same checks and tagging as sendText but attaches an image body built
            // from the file path.
            String to = mGroupTeam.getHxchatid();
            // create and add image message in view
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
            message.setChatType(EMMessage.ChatType.GroupChat);
            message.setAttribute("actionId",
                    String.valueOf(mGroupTeam.getId()));
            message.setAttribute("actionName", mGroupTeam.getName());
            message.setAttribute("actionLogo", mGroupLogoUrl);
            message.setAttribute("groupType", "action");
            message.setAttribute("creatorId",
                    String.valueOf(mGroupTeam.getLeaderid()));
            message.setAttribute("creatorLogo", mGroupTeam.getLeaderlogo());

            message.setReceipt(to);
            ImageMessageBody body = new ImageMessageBody(new File(filePath));
            message.addBody(body);

            Account account = LoginInfo.getInstance().getAccount(this);
            String logo = account.getLogo();
            message.setAttribute("profile", "http://www.chatserver.example" + logo);
            message.setAttribute("nick", account.getNick());

            message.setAttribute("uid", String.valueOf(account.getUserid()));

            mConversation.addMessage(message);
            // Sets the adapter on the list again before the refresh, then scrolls to the newest
            // message.
            mLvMessage.setAdapter(mMessageAdapter);
            mMessageAdapter.refresh();
            mLvMessage.setSelection(mLvMessage.getCount() - 1);
            setResult(RESULT_OK);
        }
        else
        {
            showToast(R.string.failed_load_group);
            finish();
        }
    }

    /**
     * 根据图库图片uri发送图片
     *
     * @param selectedImage
     */
    private void sendPicByUri(Uri selectedImage)
    {
        // Resolves a gallery URI to a file path through the _data column; when the query returns
        // no cursor, the URI's own path is used as a file path instead.
        Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
        if (cursor != null)
        {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex("_data");
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            // A path that is null or the text null counts as not found, and nothing is sent.
            if (picturePath == null || picturePath.equals("null"))
            {
                Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            sendPicture(picturePath);
        }
        else
        {
            File file = new File(selectedImage.getPath());
            if (!file.exists())
            {
                Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;

            }
            sendPicture(file.getAbsolutePath());
        }

    }

    /**
     * 发送文件
     *
     * @param uri
     */
    private void sendFile(Uri uri)
    {
        // Only content and file URIs are resolved; any other scheme leaves the path null, and the
        // not-found toast follows.
        String filePath = null;
        if ("content".equalsIgnoreCase(uri.getScheme()))
        {
            String[] projection = {"_data"};
            Cursor cursor = null;

            try
            {
                cursor = getContentResolver().query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst())
                {
                    filePath = cursor.getString(column_index);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        else if ("file".equalsIgnoreCase(uri.getScheme()))
        {
            filePath = uri.getPath();
        }
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.exists())
        {
            Toast.makeText(getApplicationContext(), "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        // The limit is 10 * 1024 * 1024 = 10485760 bytes; for example a 12 MB file is refused with
        // a toast.
        if (file.length() > 10 * 1024 * 1024)
        {
            Toast.makeText(getApplicationContext(), "文件不能大于10M", Toast.LENGTH_SHORT).show();
            return;
        }

        // 创建一个文件消息
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.FILE);

        message.setChatType(EMMessage.ChatType.GroupChat);

        // File messages are tagged only with groupType and carry no sender profile or nick
        // attributes, unlike text and picture messages.
        message.setAttribute("groupType", "action");

        message.setReceipt(mGroupTeam.getHxchatid());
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
     * @param filePath
     * @param length
     * @param isResend
     */
    private void sendVoice(String filePath, String fileName, String length, boolean isResend)
    {
        // A missing voice file returns silently, with no toast.
        if (!(new File(filePath).exists()))
        {
            return;
        }
        try
        {
            final String to = mGroupTeam.getHxchatid();
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
            message.setChatType(EMMessage.ChatType.GroupChat);
            // Voice messages name the group under the yydGroupId, yydGroupName and yydGroupUrl
            // keys instead of the action keys, and they use groupType group.
            message.setAttribute("yydGroupId", String.valueOf(mGroupTeam.getId()));
            message.setAttribute("yydGroupName", mGroupTeam.getName());
            message.setAttribute("yydGroupUrl", mGroupLogoUrl);
            // 设置组类型group ，action
            message.setAttribute("groupType", "group");

            message.setAttribute("creatorId",
                    String.valueOf(mGroupTeam.getLeaderid()));
            message.setAttribute("creatorLogo", mGroupTeam.getLeaderlogo());

            message.setReceipt(to);
            message.setChatType(EMMessage.ChatType.GroupChat);
            message.setReceipt(mGroupTeam.getHxchatid());
            // The length string comes from the recorder's int; a non-numeric value throws, and the
            // catch below drops the send.
            int len = Integer.parseInt(length);
            VoiceMessageBody body = new VoiceMessageBody(new File(filePath), len);
            message.addBody(body);

            Account account = LoginInfo.getInstance().getAccount(this);
            String logo = account.getLogo();
            message.setAttribute("profile", "http://www.chatserver.example" + logo);
            message.setAttribute("nick", account.getNick());
            message.setAttribute("uid", String.valueOf(account.getUserid()));

            mConversation.addMessage(message);
            mMessageAdapter.refresh();
            mLvMessage.setSelection(mLvMessage.getCount() - 1);
            setResult(RESULT_OK);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reacts to group events only for this chat's group id; callbacks are moved onto the UI thread
     * with runOnUiThread before they touch views or finish the screen.
     */
    private class GroupListener extends GroupReomveListener
    {
        @Override
        public void onUserRemoved(final String groupId, String groupName)
        {
            runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    // Removal sets a result carrying the group id before closing, so the caller
                    // can update its list; a dissolved group only closes the screen.
                    if (mGroupTeam.getHxchatid().equals(groupId))
                    {
                        showToast(R.string.delete_from_group);
                        setResultIntent();
                        finish();
                    }
                }

            });
        }

        @Override
        public void onGroupDestroy(final String groupId, String groupName)
        {
            // 群被解散
            runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    if (mGroupTeam.getHxchatid().equals(groupId))
                    {
                        showToast(R.string.group_delete);
                        finish();
                    }
                }

            });
        }
    }

    /**
     * 创建一条以群主身份收到的文本消息
     *
     * @param from    消息的发送者
     * @param content 消息字符内容
     */
    private void createReceivedTextMsg(String from, String content)
    {
        // Makes a message that looks received from the given sender, stamped with the current
        // time; it is added to the conversation and imported locally, and is never sent to the
        // server.
        EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);

        msg.setFrom(from);
        msg.setTo(mGroupTeam.getHxchatid());
        msg.setMsgTime(System.currentTimeMillis());

        msg.setAttribute("actionId", String.valueOf(mGroupTeam.getId()));
        msg.setAttribute("actionName", mGroupTeam.getName());
        msg.setAttribute("actionLogo", mGroupLogoUrl);
        msg.setAttribute("groupType", "action");
        msg.setChatType(EMMessage.ChatType.GroupChat);
        msg.setAttribute("creatorId",
                String.valueOf(mGroupTeam.getLeaderid()));
        msg.setAttribute("creatorLogo", mGroupTeam.getLeaderlogo());

        TextMessageBody txtBody = new TextMessageBody(content);
        msg.addBody(txtBody);
        msg.setReceipt(mGroupTeam.getHxchatid());

        // The display nickname and uid are the leader's even when from is another id, so the line
        // always appears under the leader's name.
        msg.setAttribute("nick", mGroupTeam.getLeadername());
        msg.setAttribute("uid", String.valueOf(mGroupTeam.getLeaderid()));

        mConversation.addMessage(msg);
        EMChatManager.getInstance().importMessage(msg, false);

        mMessageAdapter.refresh();
        mLvMessage.setSelection(mLvMessage.getCount() - 1);

    }

    // 重发消息
    private void resendMessage(int position)
    {
        // Marks the message at the given position as newly created and redraws the list at that
        // position; the position comes from a result intent.
        EMMessage msg = mConversation.getMessage(position);
        msg.status = EMMessage.Status.CREATE;
        mMessageAdapter.refresh();
        mLvMessage.setSelection(position);
    }

    /**
     * 把此人加入黑名单
     *
     * @param username
     */
    private void addUserToBlacklist(String username)
    {
        try
        {
            // Failures from the SDK show the failure toast instead of the success one.
            EMContactManager.getInstance().addUserToBlackList(username, false);
            showToast(R.string.move_to_black_list_success);
        }
        catch (EaseMobException e)
        {
            e.printStackTrace();
            showToast(R.string.move_to_black_list_failed);

        }
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches clicks for the title bar, input modes, panels and send buttons; the camera
        // and picture requests use codes 18 and 19, which onActivityResult handles.
        switch (v.getId())
        {

            case R.id.layout_back:
                finish();
                break;
            case R.id.iv_sign_up:

                // 报名
                if (mActionState == 1 || mActionJoinedState == 1 || mActionJoinedState == 2)
                {
                    // Sign-up is refused when the action has ended or the user is already joined
                    // or the list is full; otherwise a confirm dialog leads to getActionInfo.
                    return;
                }

                MobclickAgent.onEvent(BaseApplication.getAppContext(),
                        "chat_click_join_action");

                CommonMessageDialog commonMessageDialog = new CommonMessageDialog(this);
                commonMessageDialog.setMessage("确定报名吗？");
                commonMessageDialog.setCanceledOnTouchOutside(true);
                commonMessageDialog.setListener(new CommonMessageDialog.ClickListener()
                {
                    @Override
                    public void clickOk()
                    {
                        getActionInfo(mGroupTeam.getId());
                    }

                    @Override
                    public void clickCancel()
                    {
                    }
                });
                commonMessageDialog.show();

                break;
            case R.id.iv_menu:

                // Reads mGroup's owner, so the menu relies on syncGroupData having loaded the
                // group.
                new ChatPop().showActionPop(v, this,
                        mGroupTeam.getHxchatid(),
                        String.valueOf(mGroupTeam.getId()),
                        mGroup.getOwner(),
                        getIntent().getBooleanExtra("is_from_message", false));

                break;
            case R.id.btn_set_mode_voice:
                // Switches to press-to-speak mode: hides the text field and the more panel, shows
                // the keyboard-mode button and the speak button, and forces the more button over
                // send.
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
                // Switches back to text mode and picks send or more from whether the field already
                // holds text, just as the text watcher does.
                mLayoutEtMessage.setVisibility(View.VISIBLE);
                mLayoutMore.setVisibility(View.GONE);
                v.setVisibility(View.GONE);
                mBtnSetModeVoice.setVisibility(View.VISIBLE);
                mEtMessage.requestFocus();
                mLayoutPressToSpeak.setVisibility(View.GONE);

                if (TextUtils.isEmpty(mEtMessage.getText()))
                {
                    mBtnMore.setVisibility(View.VISIBLE);
                    mBtnSend.setVisibility(View.GONE);
                }
                else
                {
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
                // 隐藏表情选择框
                onEmotionCheckedClicked();
                break;
            case R.id.btn_more:
                onBtnMoreClicked();
                break;
            case R.id.btn_send:
                // 追踪

                MobclickAgent.onEvent(BaseApplication.getAppContext(),
                        "chat_click_send_text");
                // Sends the field's current text; sendText clears the field only when a message is
                // actually built.
                String s = mEtMessage.getText().toString();
                sendText(s);
                break;
            case R.id.btn_take_picture:
                // 追踪

                MobclickAgent.onEvent(BaseApplication.getAppContext(),
                        "chat_click_send_camera");

                // The photo path is the account name plus the current time in milliseconds plus
                // .jpg, so each capture gets its own file; request code 18 sends it on return.
                mCameraFile = new File(PathUtil.getInstance().getImagePath(),
                        LoginInfo.getInstance().getAccount(this).getName()
                                + System.currentTimeMillis() + ".jpg");
                // 拍照请求码 18
                FileUtils.selectPicFromCamera(this, 18, mCameraFile);

                break;
            case R.id.btn_picture:
                // 追踪

                MobclickAgent.onEvent(BaseApplication.getAppContext(),
                        "chat_click_send_photo");

                // 本地图片请求码 19
                FileUtils.selectPicFromLocal(this, 19);
                break;
            default:
                break;
        }
    }

    private void onEtMessageClicked()
    {
        // Scrolls to the newest message and, if the more panel is open, closes it and resets the
        // emoticon icons.
        mLvMessage.setSelection(mLvMessage.getCount() - 1);
        if (mLayoutMore.getVisibility() == View.VISIBLE)
        {
            mLayoutMore.setVisibility(View.GONE);
            mIvEmotionsNormal.setVisibility(View.VISIBLE);
            mIvEmotionsCheck.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 更多 其他
     */
    private void onBtnMoreClicked()
    {
        // Cycles three states: a hidden panel opens with the other-message buttons; an open panel
        // showing faces switches to those buttons; an open panel showing the buttons closes.
        if (mLayoutMore.getVisibility() == View.GONE)
        {
            hideKeyboard();
            mLayoutMore.setVisibility(View.VISIBLE);
            mOtherMsgContainer.setVisibility(View.VISIBLE);
            mFaceContainer.setVisibility(View.GONE);
        }
        else
        {
            if (mFaceContainer.getVisibility() == View.VISIBLE)
            {
                mFaceContainer.setVisibility(View.GONE);
                mOtherMsgContainer.setVisibility(View.VISIBLE);
                mIvEmotionsNormal.setVisibility(View.VISIBLE);
                mIvEmotionsCheck.setVisibility(View.INVISIBLE);
            }
            else
            {
                mLayoutMore.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 点击表情
     */
    private void onEmotionNormalClicked()
    {
        /**
         * 先显示菜单条 菜单条占了下面的空间
         */
        mLayoutMore.setVisibility(View.VISIBLE);

        // The panel is shown before the keyboard is hidden, so the panel fills the space below the
        // list that the keyboard gave up.
        mIvEmotionsNormal.setVisibility(View.INVISIBLE);
        mIvEmotionsCheck.setVisibility(View.VISIBLE);
        mOtherMsgContainer.setVisibility(View.GONE);

        mFaceContainer.setVisibility(View.VISIBLE);

        /**
         * 再隐藏键盘
         */
        hideKeyboard();
    }

    /**
     * 关闭表情
     */
    private void onEmotionCheckedClicked()
    {
        // Closes the face panel and resets the icons; mOtherMsgContainer is set visible inside a
        // hidden panel, so the next more click shows it directly.
        mLayoutMore.setVisibility(View.GONE);
        mIvEmotionsNormal.setVisibility(View.VISIBLE);
        mIvEmotionsCheck.setVisibility(View.INVISIBLE);

        mOtherMsgContainer.setVisibility(View.VISIBLE);
        mFaceContainer.setVisibility(View.GONE);
        hideKeyboard();
    }

    private View getFacePageView(int i)
    {
        // 一个GridView
        View view = View.inflate(ActionChatActivity.this, R.layout.expression_gridview,
                null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<String>();
        // Page 1 takes indices 0 to 19 and page 2 takes index 20 to the end; any other page number
        // gets only the delete key, and mFaceList must hold at least 20 names or subList throws.
        if (i == 1)
        {
            List<String> list1 = mFaceList.subList(0, 20);
            list.addAll(list1);
        }
        else if (i == 2)
        {
            list.addAll(mFaceList.subList(20, mFaceList.size()));
        }
        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(ActionChatActivity.this, 1,
                list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Face input works only while the keyboard-mode button is hidden, that is while
                // the text field rather than the speak button is showing.
                String filename = expressionAdapter.getItem(position);
                try
                {
                    // 文字输入框可见时，才可输入表情
                    // 按住说话可见，不让输入表情

                    if (mBtnSetModeKeyboard.getVisibility() != View.VISIBLE)
                    {

                        if (filename != "delete_expression")
                        {
                            // 不是删除键，显示表情
                            // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
                            Class<?> clz = Class.forName("com.calrafen.tools.echat.SmileUtils");
                            // Reads the static String field named like the face, such as ee_5,
                            // from SmileUtils and appends its rendered text to the field.
                            Field field = clz.getField(filename);
                            mEtMessage
                                    .append(SmileUtils.getSmiledText(ActionChatActivity.this,
                                            (String) field.get(null)));
                        }
                        else
                        { // 删除文字或者表情
                            if (!TextUtils.isEmpty(mEtMessage.getText()))
                            {

                                // The delete key removes text before the cursor; nothing happens
                                // when the field is empty or the cursor is at position 0.
                                int selectionStart = mEtMessage.getSelectionStart();// 获取光标的位置
                                if (selectionStart > 0)
                                {
                                    String body = mEtMessage.getText()
                                            .toString();
                                    String tempStr = body.substring(0, selectionStart);
                                    // When the text from the last [ up to the cursor is a face
                                    // code that SmileUtils knows, the whole code is deleted;
                                    // otherwise only one character is, for example a plain letter
                                    // before the cursor.
                                    int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
                                    if (i != -1)
                                    {
                                        CharSequence cs = tempStr.substring(i, selectionStart);
                                        if (SmileUtils.containsKey(cs.toString()))
                                            mEtMessage.getEditableText()
                                                    .delete(i, selectionStart);
                                        else
                                            mEtMessage.getEditableText()
                                                    .delete(selectionStart - 1, selectionStart);
                                    }
                                    else
                                    {
                                        mEtMessage.getEditableText()
                                                .delete(selectionStart - 1, selectionStart);
                                    }
                                }
                            }

                        }
                    }
                }
                catch (Exception e)
                {
                    // Reflection errors, such as a face name with no matching field, are only
                    // logged and leave the text unchanged.
                    LogUtil.e(TAG, e.getMessage());
                }

            }
        });
        return view;
    }

    /**
     * 消息广播接收者
     */
    private class NewMessageBroadcastReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // 消息id
            String msgid = intent.getStringExtra("msgid");
            // Looks the message up by id and compares its target with this group's chat id; only
            // messages for this group are consumed here.
            EMMessage message = EMChatManager.getInstance()
                    .getMessage(msgid);
            // 用户或者群聊的id
            String username = message.getTo();

            if (username.equals(mGroupTeam.getHxchatid()))
            {
                // Aborting stops lower-priority receivers from also handling a message that this
                // screen is already showing; messages for other chats pass through.
                abortBroadcast();
                // 属于当前群聊的消息，刷新页面显示
                mMessageAdapter.refresh();
                int count = mLvMessage.getCount();
                if (count > 0)
                {
                    mLvMessage.setSelection(count - 1);
                }
            }
        }
    }

    /**
     * 消息回执BroadcastReceiver
     */
    private class ACKMessageReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Every read-receipt broadcast is consumed here, even for other conversations, and the
            // list is refreshed whether or not a message matched.
            abortBroadcast();

            String msgid = intent.getStringExtra("msgid");
            String from = intent.getStringExtra("from");

            EMConversation conversation = EMChatManager.getInstance()
                    .getConversation(from);
            if (conversation != null)
            {
                // 把message设为已读
                EMMessage msg = conversation.getMessage(msgid);

                if (msg != null)
                {
                    // Marking the message as acked lets the adapter redraw it as read on the next
                    // refresh.
                    msg.isAcked = true;
                }
            }

            mMessageAdapter.refresh();

        }
    }

    /**
     * 消息送达BroadcastReceiver
     */
    private class DeliveryACKMessageReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {

            // Like the ack receiver, this consumes every delivery broadcast and refreshes the list
            // whether or not a message was found.
            abortBroadcast();
            String msgid = intent.getStringExtra("msgid");
            String from = intent.getStringExtra("from");

            EMConversation conversation = EMChatManager.getInstance()
                    .getConversation(from);
            if (conversation != null)
            {
                // 把message设为已送达
                EMMessage msg = conversation.getMessage(msgid);
                if (msg != null)
                {
                    msg.isDelivered = true;
                }
            }

            mMessageAdapter.refresh();

        }
    }

    /**
     * 透传消息BroadcastReceiver
     */
    private class CmdMessageReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // 透传消息
            abortBroadcast();
            String msgId = intent.getStringExtra("msgid");
            EMMessage message = intent.getParcelableExtra("message");
            // 获取消息body
            CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
            String action = cmdMsgBody.action;

            try
            {
                String name = message.getStringAttribute("name");
            }
            catch (EaseMobException e)
            {
                e.printStackTrace();
            }

            showLongMessage(getString(R.string.joined_group));

        }
    }

    private void setResultIntent()
    {
        // The result carries yydGroupId with the group's id, so the calling screen knows which
        // group the user left.
        Intent intent = new Intent();
        intent.putExtra("yydGroupId", mGroupTeam.getId());
        setResult(RESULT_OK, intent);
    }

    // 首次加入群聊提示框
    private class FirstJoinDialog extends Dialog implements View.OnClickListener
    {

        /**
         * Offers to greet the group after a first join; on confirm, a server greeting and a 2000
         * ms fallback race, and sendFirstJoinMsgDirect lets only the first of the two send.
         */
        public FirstJoinDialog(Context context)
        {
            super(context, R.style.CustomDialog);

            this.setContentView(R.layout.ui_dialog_chat_first_join);

            // 确定按钮
            TextView okTxt = (TextView) findViewById(R.id.dialog_ok);
            okTxt.setOnClickListener(this);

            //取消按钮
            TextView cancelTxt = (TextView) findViewById(R.id.dialog_cancel);
            cancelTxt.setOnClickListener(this);

        }

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.dialog_ok:
                    MobclickAgent.onEvent(BaseApplication.getAppContext(),
                            "group_chat_send_new_join_msg");
                    ViewUtils.increasePercent(ActionChatActivity.this, "gchat");
                    // If the server replies within 500 ms its text is sent and the fallback at
                    // 2000 ms finds the flag set and does nothing; if the server takes longer than
                    // 2 seconds, the default text goes out and the server reply is dropped.
                    mHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            sendFirstJoinMsgDirect(getString(R.string.first_join_message));
                        }
                    }, 2000);
                    sendFirstJoinMsg();
                    dismiss();
                    break;
                case R.id.dialog_cancel:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The checks run in order, so resultCode 7 closes the screen for any request code except
        // TO_SUB_ORDER with RESULT_OK, before requestCode 3 or the RESULT_OK branches are tested.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TO_SUB_ORDER && resultCode == RESULT_OK)
        {
            // A successful order marks the user as joined by locking the sign-up icon.
            mIvSignUp.setImageResource(R.drawable.icon_chat_joined);
            mIvSignUp.setEnabled(false);
            mIvSignUp.setClickable(false);
        }
        else if (resultCode == 7)
        {
            // 清空聊天记录
            setResult(RESULT_OK);
            finish();
        }
        else if (requestCode == 3)
        {
            switch (resultCode)
            {
                // Result 1 copies the text of the message at the returned position and result 2
                // deletes it; the position defaults to -1 when the extra is missing.
                case 1:
                    int position = data.getIntExtra("position", -1);
                    EMMessage copyMsg = mMessageAdapter.getItem(position);
                    // copy msg
                    mClipboard.setText(((TextMessageBody) copyMsg.getBody())
                            .getMessage());
                    break;
                case 2:
                    int position1 = data.getIntExtra("position", -1);
                    EMMessage deleteMsg = mMessageAdapter.getItem(position1);
                    mConversation.removeMessage(deleteMsg.getMsgId());
                    mMessageAdapter.refresh();
                    // Selects the row just above the deleted message's old position, falling back
                    // to the adapter count when no position is returned.
                    mLvMessage.setSelection(data.getIntExtra("position",
                            mMessageAdapter.getCount()) - 1);
                    break;
                default:
                    break;
            }
        }
        else if (resultCode == RESULT_OK)
        {
            if (requestCode == 4)
            { // 发送位置信息
                data.getDoubleExtra("latitude", 0);
                data.getDoubleExtra("longitude", 0);
                data.getStringExtra("address");
            }
            else if (requestCode == 5 || requestCode == 6 || requestCode == 7
                    || requestCode == 8 || requestCode == 10 || requestCode == 14)
            {
                // These request codes all lead to resending the message at the returned position.
                resendMessage(data.getIntExtra("position", -1));
            }
            else if (requestCode == 11)
            { // 发送截屏图片
                if (!TextUtils.isEmpty(mClipboard.getText()))
                {
                    String pasteText = mClipboard.getText().toString();
                    // Text that starts with EASEMOBIMG is treated as an image path once the marker
                    // is removed, for example EASEMOBIMG/sdcard/a.jpg becomes /sdcard/a.jpg;
                    // replace removes every copy of the marker, not just the leading one.
                    if (pasteText.startsWith("EASEMOBIMG"))
                    {
                        sendPicture(pasteText.replace("EASEMOBIMG", ""));
                    }
                }
            }
            else if (requestCode == 18)
            {
                // 拍照
                if (mCameraFile != null && mCameraFile.exists())
                    sendPicture(mCameraFile.getAbsolutePath());
            }
            else if (requestCode == 19)
            {
                // 发送本地图片
                if (data != null)
                {
                    // Gallery results are sent only when both the intent and its data URI are
                    // present.
                    Uri selectedImage = data.getData();
                    if (selectedImage != null)
                    {
                        sendPicByUri(selectedImage);
                    }
                }
            }
            else if (requestCode == 21)
            {
                mMessageAdapter.refresh();
            }
            else if (requestCode == 24)
            { // 发送文件
                if (data != null)
                {
                    Uri uri = data.getData();
                    if (uri != null)
                    {
                        sendFile(uri);
                    }
                }
            }
            else if (requestCode == 25)
            { // 加入黑名单
                // Blacklists the sender of the message at the returned position.
                int position = data.getIntExtra("position", -1);
                EMMessage deleteMsg = mMessageAdapter.getItem(position);
                String username = deleteMsg.getFrom();
                // 把此人添加到黑名单
                addUserToBlacklist(username);
            }
            else if (requestCode == REQUEST_CODE_TO_GROUP_INFO)
            { // 从群详情返回
                // Returning from group info sets the group-id result and closes this screen too.
                setResultIntent();
                finish();
            }
        }
    }

    /*
     * 加入群组请求
     */
    private void joinGroup()
    {
        // Posts the group's id to the app server's team-join endpoint after every successful chat
        // join; both callbacks are empty, so the outcome does not change the screen.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(mGroupTeam.getId()));

        RequestClient<BaseResponse> loginReq = new RequestClient<BaseResponse>();
        loginReq.setUseProgress(false);
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>()
        {
            @Override
            public void onLoadComplete(BaseResponse response)
            {

            }

            @Override
            public void onNetworkError()
            {
            }
        });
        loginReq.executePost(ActionChatActivity.this, "",
                "http://www.chatserver.example/jionTeamAPI?", BaseResponse.class, params);
    }

    private void hideKeyboard()
    {
        // The test is an exact match on the whole softInputMode value, so the ALWAYS_HIDDEN state
        // set in initView does not match it and the hide call still runs; it also needs a focused
        // view for its window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        {
            if (getCurrentFocus() != null)
                mInputManager.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back closes the screen at once, without first closing an open more panel or face grid.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }
}
