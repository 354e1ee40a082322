/*
 * Stores the chat settings in a private SharedPreferences file: three notification switches and
 * the chat id. Each setter writes with commit, so the value is on disk when the call returns.
 * Getters read the same keys, with the switches defaulting to true and the id to null. Debug and
 * sandbox modes are both fixed off.
 */
package com.calrafen.tools.echat.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * HXSDKModel kept in the "hx_settings" SharedPreferences; every switch is on until turned off.
 */
public class DefaultHXSDKModel extends HXSDKModel {

    private static final String PREF_NAME = "hx_settings";
    private static final String KEY_NOTIFICATION = "shared_key_setting_notification";
    private static final String KEY_SOUND = "shared_key_setting_sound";
    private static final String KEY_VIBRATE = "shared_key_setting_vibrate";
    private static final String KEY_HX_ID = "shared_key_hx_id";

    protected Context context;
    /**
     * Opened once in the constructor; every getter and setter works on this same file.
     */
    private final SharedPreferences sp;

    public DefaultHXSDKModel(Context ctx) {
        context = ctx;
        sp = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void setSettingMsgNotification(boolean value) {
        sp.edit().putBoolean(KEY_NOTIFICATION, value).commit();
    }

    @Override
    public boolean getSettingMsgNotification() {
        return sp.getBoolean(KEY_NOTIFICATION, true);
    }

    @Override
    public void setSettingMsgSound(boolean value) {
        sp.edit().putBoolean(KEY_SOUND, value).commit();
    }

    @Override
    public boolean getSettingMsgSound() {
        return sp.getBoolean(KEY_SOUND, true);
    }

    @Override
    public void setSettingMsgVibrate(boolean value) {
        sp.edit().putBoolean(KEY_VIBRATE, value).commit();
    }

    @Override
    public boolean getSettingMsgVibrate() {
        return sp.getBoolean(KEY_VIBRATE, true);
    }

    @Override
    public boolean saveHXId(String hxId) {
        // The result of commit is passed back, so callers learn if the write failed; putting null
        // removes the key, and getHXId then returns null again.
        return sp.edit().putString(KEY_HX_ID, hxId).commit();
    }

    @Override
    public String getHXId() {
        return sp.getString(KEY_HX_ID, null);
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }

    @Override
    public boolean isSandboxMode() {
        return false;
    }
}
