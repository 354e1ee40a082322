package com.calrafen.tools.echat;

import android.content.Context;

import com.calrafen.tools.MD5;
import com.calrafen.tools.SharedPrefeUtil;
import com.calrafen.tools.echat.model.HXSDKModel;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;

/**
 * The app's chat SDK helper: settings model, the chat account, log-in state and log-out.
 */
public class MyHXSDKHelper {

    private HXSDKModel mModel;
    private String mHxId;

    /** Starts the chat SDK, reads the settings and applies the notification switches. */
    public synchronized boolean onInit(Context context) {
        // The SDK must be set up before its chat options can be read.
        EMChat.getInstance().init(context);
        mModel = new MyHXSDKModel(context.getApplicationContext());
        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
        options.setNotificationEnable(mModel.getSettingMsgNotification());
        options.setNoticeBySound(mModel.getSettingMsgSound());
        options.setNoticedByVibrate(mModel.getSettingMsgVibrate());
        // The saved switches are applied again on every init.
        EMChatManager.getInstance().setChatOptions(options);
        return true;
    }

    public HXSDKModel getModel() {
        return mModel;
    }

    /** True when the chat log-in went through and the chat connection is up. */
    public boolean isLogin(Context context) {
        // Both must hold: the saved log-in flag alone stays true after the connection drops.
        return new SharedPrefeUtil(context).isLoginImSuccess() && EMChatManager.getInstance().isConnected();
    }

    public void setHXId(String hxId) {
        mHxId = hxId;
        // A null id is not saved here; logout clears the stored one.
        if (mModel != null && hxId != null) {
            mModel.saveHXId(hxId);
        }
    }

    public String getHXId() {
        // Read from the model once, then cached. Before onInit the model is null.
        if (mHxId == null && mModel != null) {
            mHxId = mModel.getHXId();
        }
        // Falls back to the SDK's current user when no id is known.
        return mHxId != null ? mHxId : EMChatManager.getInstance().getCurrentUser();
    }

    /** The chat password: the md5 of the chat id, as used at log-in. */
    public String getPassword() {
        String id = getHXId();
        // Changing this derivation changes the password of every existing chat account's log-in.
        return id == null ? null : MD5.hash(id);
    }

    /** Logs out of chat, forgets the account and reports to callback. */
    public void logout(EMCallBack callback) {
        // The local account is forgotten whether or not the SDK logout then succeeds.
        mHxId = null;
        if (mModel != null) {
            mModel.saveHXId(null);
        }
        EMChatManager.getInstance().logout(callback);
    }
}
