package com.calrafen.tools.echat.model;

/**
 * Settings of the chat SDK: the notification switches and the signed-in chat account.
 */
public abstract class HXSDKModel {

    public abstract void setSettingMsgNotification(boolean value);

    public abstract boolean getSettingMsgNotification();

    public abstract void setSettingMsgSound(boolean value);

    public abstract boolean getSettingMsgSound();

    public abstract void setSettingMsgVibrate(boolean value);

    public abstract boolean getSettingMsgVibrate();

    /**
     * Saving null is how logout forgets the account.
     */
    public abstract boolean saveHXId(String hxId);

    /**
     * Null when no account is saved.
     */
    public abstract String getHXId();

    /** Whether the SDK logs in debug mode. */
    public abstract boolean isDebugMode();

    /** Whether the SDK talks to its sandbox server. */
    public abstract boolean isSandboxMode();
}
