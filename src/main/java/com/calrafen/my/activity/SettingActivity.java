/*
 * Builds the settings screen: three toggles for chat message notification, sound and vibration,
 * plus rows for clearing the cache, changing the password, checking for updates and logging out.
 * onResume reads the stored flags from SharedPrefeUtil and sets the toggles to match. onToggle
 * writes each change to three places kept in step: the chat options pushed to EMChatManager, the
 * HXSDKModel and the shared preferences. onToggle works on mChatOptions, which is only assigned in
 * onResume. Clicks on the rows all go through the one onClickListener, which dispatches by view
 * id.
 */
package com.calrafen.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.common.ui.BaseActivity;
import com.common.utils.AppManager;
import com.common.utils.LogUtil;
import com.common.volleyext.RequestClient;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.facebook.rebound.ToggleButton;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.main.entity.BaseResponse;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.main.service.YYDService;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.SharedPrefeUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.tools.Util;
import com.calrafen.tools.echat.model.HXSDKModel;
import com.calrafen.view.CommonMessageDialog;

import java.io.File;

import org.apache.log4j.Logger;

public class SettingActivity extends BaseActivity implements
        ToggleButton.OnToggleChanged {

    /**
     * Used only for the debug lines written at the end of each onToggle branch.
     */
    private final Logger mLogger = Logger.getLogger(getClass());

    TextView backButton;
    TextView title;
    Button loginOut;
    View setPassRow;
    View versionRow;
    private TextView sizeText;
    private TextView versionText;
    private ToggleButton mTbNotification, mTbSound, mTbVibrate;
    private View mLayoutSoundVibrate;

    /**
     * Fetched from the chat manager in each onResume; onToggle changes it and pushes it back with
     * setChatOptions, so it is null until the first onResume.
     */
    private EMChatOptions mChatOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, or the window throws; setFeatureInt then
        // puts the custom title layout in place.
        getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.setting_activity);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_main_title);
        // init runs after both layout calls because it looks up every view by id.
        init();
    }

    @Override
    public String getActivityName() {
        return "我的-设置页面";
    }

    /**
     * Finds the views, registers this activity as the listener for the three toggles and the
     * shared onClickListener for the clickable rows, and fills in the cache size and version text.
     */
    private void init() {
        backButton = (TextView) findViewById(R.id.back_btn);
        title = (TextView) findViewById(R.id.title);

        mTbNotification = (ToggleButton) findViewById(R.id.toggle_notification);
        mTbSound = (ToggleButton) findViewById(R.id.toggle_sound);
        mTbVibrate = (ToggleButton) findViewById(R.id.toggle_vibrate);
        mLayoutSoundVibrate = findViewById(R.id.layout_sound_vibrate);
        mTbNotification.setOnToggleChanged(this);
        mTbSound.setOnToggleChanged(this);
        mTbVibrate.setOnToggleChanged(this);

        loginOut = (Button) findViewById(R.id.my_setting_loginout);
        setPassRow = findViewById(R.id.my_setting_password);
        versionRow = findViewById(R.id.my_setting_version);
        // The clear-cache row is wired in the same step it is found, since no field keeps it.
        findViewById(R.id.my_clear_layout).setOnClickListener(onClickListener);
        sizeText = (TextView) findViewById(R.id.my_clear_size);
        // The cache size is computed once here; it is read again only after a confirmed clear in
        // the dialog's clickOk.
        sizeText.setText(CommonUtil.getTotalCacheSize(this));
        versionText = (TextView) findViewById(R.id.my_version_text);
        versionText.setText(Util.getVersion(this));
        backButton.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.back_jiantou, 0, 0, 0);
        title.setText("设置");

        findViewById(R.id.back_layout).setOnClickListener(onClickListener);
        loginOut.setOnClickListener(onClickListener);
        setPassRow.setOnClickListener(onClickListener);
        versionRow.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Created on every click but used only by the change-password branch.
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.back_layout:
                    finish();
                    break;
                case R.id.my_setting_version:
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "setting_check_version");
                    showProgress("检测版本中...");
                    // With auto popup off, the listener below decides what to show. It is
                    // registered before update() is called so that the result reaches it.
                    UmengUpdateAgent.setUpdateAutoPopup(false);
                    UmengUpdateAgent
                            .setUpdateListener(new UmengUpdateListener() {

                                @Override
                                public void onUpdateReturned(
                                        int updateStatus,
                                        UpdateResponse updateInfo) {
                                    // The progress shown before update() is dismissed first,
                                    // whatever the status. Status 0 opens the update dialog, 1 and
                                    // 2 show a toast, and any other status only dismisses the
                                    // progress.
                                    disProgress();
                                    switch (updateStatus) {
                                        case 0: // has update
                                            UmengUpdateAgent.showUpdateDialog(
                                                    SettingActivity.this,
                                                    updateInfo);
                                            break;
                                        case 1: // has no update
                                            Toast.makeText(SettingActivity.this, "您的版本已经是最新了",
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                            break;
                                        case 2: // none wifi
                                            Toast.makeText(SettingActivity.this, "没有wifi连接， " +
                                                            "只在wifi下检测更新",
                                                    Toast.LENGTH_SHORT).show();
                                            break;
                                    }
                                }
                            });
                    UmengUpdateAgent.update(SettingActivity.this);
                    break;

                case R.id.my_clear_layout:
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "setting_clean");
                    CommonMessageDialog commonMessageDialog = new CommonMessageDialog(SettingActivity.this);
                    commonMessageDialog.setMessage("确认清除缓存吗？");
                    commonMessageDialog.setListener(new CommonMessageDialog.ClickListener() {
                        @Override
                        public void clickOk() {
                            // The cache is cleared only after the user confirms. The size label is
                            // then read again so it shows what is left.
                            CommonUtil.clearDiskCache(SettingActivity.this);
                            sizeText.setText(CommonUtil.getTotalCacheSize(SettingActivity.this));
                        }

                        @Override
                        public void clickCancel() {

                        }
                    });
                    commonMessageDialog.show();
                    break;

                case R.id.my_setting_password:
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "setting_modify_pwd");
                    intent.setClass(SettingActivity.this,
                            SetPassWordActivity.class);
                    startActivity(intent);
                    break;
                case R.id.my_setting_loginout:
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "setting_quit");
                    // Logout runs in this order: chat logout, server logout request, stop the
                    // background service, restart the app, delete the stored account, finish every
                    // activity. The server request starts before the activities finish, and its
                    // callback only logs.
                    EMChatManager.getInstance().logout();
                    loginOut();
                    YYDService.stopService(SettingActivity.this);
                    SysApplication.getInstance().restartApplication(SettingActivity.this);
                    LoginInfo.getInstance().deleteAccount(SettingActivity.this);
                    AppManager.getAppManager().finishAllActivity();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        mChatOptions = EMChatManager.getInstance().getChatOptions();
        // The stored preferences, not the chat options, decide what the toggles show; the
        // sound/vibrate section is visible only while notification is on.
        SharedPrefeUtil sp = new SharedPrefeUtil(this);
        if (sp.getChatNotification()) {
            mTbNotification.toggleOn();
            mLayoutSoundVibrate.setVisibility(View.VISIBLE);
        } else {
            mTbNotification.toggleOff();
            mLayoutSoundVibrate.setVisibility(View.GONE);
        }
        if (sp.getChatSound()) {
            mTbSound.toggleOn();
        } else {
            mTbSound.toggleOff();
        }
        if (sp.getChatVibrate()) {
            mTbVibrate.toggleOn();
        } else {
            mTbVibrate.toggleOff();
        }
    }

    /**
     * Returns the size in megabytes, summing a directory's children recursively. A plain file's
     * bytes are divided by 1024 twice, so 3,145,728 bytes gives 3.0; a path that does not exist
     * gives 0.0.
     */
    public static double getDirSize(File file) {
        if (file.exists()) {
            double dirSize = 0;
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                for (File f : children)
                    dirSize += getDirSize(f);
                return dirSize;
            } else {// 如果是文件则直接返回其大小,以“兆”为单位
                return (double) file.length() / 1024 / 1024;
            }
        } else {
            return 0.0;
        }
    }

    /**
     * Sends the logout GET with this activity as context. The result is only logged as success or
     * failure, and a network error is ignored.
     */
    private void loginOut() {
        RequestClient<BaseResponse> loginReq = new RequestClient<BaseResponse>();
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {

            @Override
            public void onLoadComplete(BaseResponse baseResponse) {
                if (baseResponse.isSuccess()) {
                    LogUtil.d("SettingActivity", "退出成功");
                } else {
                    LogUtil.d("SettingActivity", "退出失败");
                }

            }

            @Override
            public void onNetworkError() {

            }
        });
        loginReq.executeGet(this,
                "加载中...",
                "http://api.example/floginoutAPI",
                BaseResponse.class);

    }

    @Override
    public void onToggle(View v, boolean on) {
        SharedPrefeUtil sp = new SharedPrefeUtil(this);
        HXSDKModel model = getModel();
        switch (v.getId()) {
            case R.id.toggle_notification:
                if (on) {
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "setting_notifi_on");
                    mChatOptions.setNotificationEnable(true);
                    mChatOptions.setShowNotificationInBackgroud(true);
                    EMChatManager.getInstance().setChatOptions(mChatOptions);
                    model.setSettingMsgNotification(true);
                    mLayoutSoundVibrate.setVisibility(View.VISIBLE);
                    sp.setChatNotification(true);
                } else {
                    // Turning notification off also clears sound and vibration in all three
                    // stores. Turning it back on restores only the notification flags, so sound
                    // and vibration stay off until toggled again.
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "setting_notifi_off");
                    mChatOptions.setNotificationEnable(false);
                    mChatOptions.setNoticeBySound(false);
                    mChatOptions.setNoticedByVibrate(false);
                    mChatOptions.setShowNotificationInBackgroud(false);
                    EMChatManager.getInstance().setChatOptions(mChatOptions);
                    model.setSettingMsgNotification(false);
                    model.setSettingMsgSound(false);
                    model.setSettingMsgVibrate(false);
                    // Switches the sound and vibrate toggles off on screen so they match the flags
                    // cleared above.
                    mTbSound.setToggleOff();
                    mTbVibrate.setToggleOff();
                    mLayoutSoundVibrate.setVisibility(View.GONE);
                    sp.setChatNotification(false);
                    sp.setChatSound(false);
                    sp.setChatVibrate(false);
                }
                mLogger.debug("toggle_notification on =  " + on);
                break;

            case R.id.toggle_sound:
                if (on) {
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "setting_voice_on");
                    // Switches the notification toggle on as well. This branch itself writes only
                    // the sound flag to the options, the model and the preferences; the vibrate
                    // branch does the same for vibration.
                    mTbNotification.setToggleOn();
                    mChatOptions.setNoticeBySound(true);
                    EMChatManager.getInstance().setChatOptions(mChatOptions);
                    model.setSettingMsgSound(true);
                    sp.setChatSound(true);
                } else {
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "setting_voice_off");
                    mChatOptions.setNoticeBySound(false);
                    EMChatManager.getInstance().setChatOptions(mChatOptions);
                    model.setSettingMsgSound(false);
                    sp.setChatSound(false);
                }
                mLogger.debug("toggle_sound on =  " + on);
                break;

            case R.id.toggle_vibrate:
                if (on) {
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "setting_vibrate_on");
                    mTbNotification.setToggleOn();
                    mChatOptions.setNoticedByVibrate(true);
                    EMChatManager.getInstance().setChatOptions(mChatOptions);
                    model.setSettingMsgVibrate(true);
                    sp.setChatVibrate(true);
                } else {
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "setting_vibrate_off");
                    mChatOptions.setNoticedByVibrate(false);
                    EMChatManager.getInstance().setChatOptions(mChatOptions);
                    model.setSettingMsgVibrate(false);
                    sp.setChatVibrate(false);
                }
                mLogger.debug("toggle_notification toggle_vibrate =  " + on);
                break;

            default:
                break;
        }
    }

    /**
     * The model comes from the app-wide static helper on BaseApplication.
     */
    private HXSDKModel getModel() {
        return BaseApplication.hxSDKHelper.getModel();
    }
}
