/*
 * Wraps the private "account" SharedPreferences file. It holds generic string and long values, the
 * cookie, the stored user Account, the IM login flag, one-time guide flags, a serialized
 * VersionInfo and chat alert switches. Each write opens an editor and commits synchronously.
 * saveAccount merges, writing only the fields that carry a value, while getAccount rebuilds a full
 * Account with a default for each missing key. clearAll empties this file and also the store
 * behind XSharedPreferenceUtils.
 */
package com.calrafen.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.common.utils.LogUtil;
import com.common.utils.ObjectUtil;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.VersionInfo;
import com.calrafen.view.xlistview.XSharedPreferenceUtils;

/**
 * 本地缓存，登录信息
 */
public class SharedPrefeUtil {
    Context context;
    SharedPreferences sp;
    /**
     * This key's text is "KEY_CHAT_NOTIFICATION", which differs from KEY_CHAT_NOTIFICATION's text
     * only in case; since keys are case-sensitive, vibrate and notification remain separate
     * entries.
     */
    private static final String KEY_CHAT_VIBRATE = "KEY_CHAT_NOTIFICATION";
    private static final String KEY_CHAT_SOUND = "key_chat_sound";
    private static final String KEY_CHAT_NOTIFICATION = "key_chat_notification";
    private static final String KEY_COOKIE = "key_cookie";
    private static final String KEY_ACCOUNT = "key_account";
    private static final String KEY_LOGIN_IM_STATUS = "key_login_im_status";
    private static final String KEY_FIRST_IN_ACTION = "key_first_in_action";
    private static final String KEY_FIRST_IN_GROUP = "key_first_in_group";
    private static final String KEY_FIRST_IN_GROUP_ITEM = "key_first_in_group_item";
    private static final String KEY_FIRST_IN_PERSION = "key_first_in_user";
    private static final String KEY_FIRST_IN_APP = "key_first_in_app";
    private static final String KEY_FIRST_IN_V4 = "key_first_in_v4";
    private static final String KEY_FIRST_IN_WISH = "key_first_in_wish";
    private static final String KEY_FIRST_IN_ME = "key_first_in_me";
    private static final String KEY_FIRST_IN_WISH_LIST = "key_first_in_wish_list";
    private static final String KEY_FIRST_IN_TOPIC_LIST = "key_first_in_topic_list";
    private static final String KEY_FIRST_IN_NEAR = "key_first_in_near";
    private static final String KEY_FIRST_IN_VOTE = "key_first_in_vote";
    private static final String KEY_ORDER_FUN_NEW = "key_first_order_fun";
    private static final String KEY_COACH_FUN_NEW = "key_first_coach_fun";
    private static final String KEY_COACH_USER_INFO_FUN_NEW = "key_first_coach_user_info_fun";

    private static final String KEY_VERSION_INFO = "key_version_info";

    public SharedPrefeUtil(Context context) {
        this.context = context;
        // Every accessor in this class reads and writes this one file; MODE_PRIVATE is the static
        // constant, reached here through the instance.
        sp = context.getSharedPreferences("account", context.MODE_PRIVATE);
    }

    public void clearAll() {
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
        // Clearing also empties the separate preferences used by XSharedPreferenceUtils, so
        // neither store keeps old values.
        XSharedPreferenceUtils xsp = new XSharedPreferenceUtils(context);
        xsp.clearAll();
    }

    public void saveString(String key, String string) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, string);
        editor.commit();
    }

    public void saveLong(String key, long time) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, time);
        editor.commit();
    }

    public String getString(String key) {
        // A missing key reads as an empty string, not null.
        return sp.getString(key, "");
    }

    public Long getLong(String key) {
        // The primitive result is boxed; a missing key gives 0.
        return sp.getLong(key, 0);
    }


    public void saveCookie(String cookie) {
        saveString(KEY_COOKIE, cookie);
    }

    public String getCookie() {
        return getString(KEY_COOKIE);
    }

    /**
     * Removes a single key; callers must pass exactly the stored key text, because the key
     * constants are private.
     */
    public void remove(String key) {
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }

    private static final String KEY_USER_ID = "key_user_id";
    private static final String KEY_USER_NICK = "key_user_nick";
    private static final String KEY_USER_NAME = "key_user_name";
    private static final String KEY_USER_PWD = "key_user_pwd";
    private static final String KEY_USER_LOGO = "key_user_logo";
    private static final String KEY_USER_LOGOEX = "key_user_logoex";
    private static final String KEY_USER_MYLIKE = "key_user_mylike";
    private static final String KEY_USER_SNS = "key_user_sns";
    private static final String KEY_USER_AGE = "key_user_age";
    private static final String KEY_USER_SEX = "key_user_sex";
    private static final String KEY_USER_JOB = "key_user_job";
    private static final String KEY_USER_MOBILE = "key_user_mobile";
    private static final String KEY_USER_SIGNSTR = "key_user_signstr";
    private static final String KEY_USER_LNT = "key_user_lnt";
    private static final String KEY_USER_LAT = "key_user_lat";
    private static final String KEY_USER_LOGIN_TYPE = "key_login_type";
    private static final String KEY_USER_THIRD_ID = "key_third_id";
    private static final String KEY_USER_RESCORE = "key_user_rescore";

    /**
     * Merges into the stored profile: an empty or null field leaves the old value in place, so a
     * partial Account can be saved without wiping the others. Userid, lat and lnt are stored as
     * strings, and getAccount parses them back.
     */
    public void saveAccount(Account account) {
        LogUtil.e("ddd", "saveAccount-" + account.getUserid());
        SharedPreferences.Editor editor = sp.edit();

        if (!TextUtils.isEmpty(account.getName())) {
            editor.putString(KEY_USER_NAME, account.getName());
        }

        if (!TextUtils.isEmpty(account.getPassword())) {
            editor.putString(KEY_USER_PWD, account.getPassword());
        }

        // A userid of 0 is never written, which matches the 0 that getAccount returns for a
        // missing id.
        if (account.getUserid() != 0) {
            editor.putString(KEY_USER_ID, String.valueOf(account.getUserid()));
        }

        if (!TextUtils.isEmpty(account.getNick())) {
            editor.putString(KEY_USER_NICK, account.getNick());
        }
        if (!TextUtils.isEmpty(account.getLogo())) {
            editor.putString(KEY_USER_LOGO, account.getLogo());
        }

        // Logoex, sns and info only need to be non-null, so an empty string overwrites and clears
        // the stored value.
        if (account.getLogoex() != null) {
            editor.putString(KEY_USER_LOGOEX, account.getLogoex());
        }
        if (!TextUtils.isEmpty(account.getLike())) {
            editor.putString(KEY_USER_MYLIKE, account.getLike());
        }
        if (account.getSns() != null) {
            editor.putString(KEY_USER_SNS, account.getSns());
        }
        if (account.getInfo() != null) {
            editor.putString(KEY_USER_SIGNSTR, account.getInfo());
        }

        if (!TextUtils.isEmpty(account.getSex())) {
            editor.putString(KEY_USER_SEX, account.getSex());
        }
        if (!TextUtils.isEmpty(account.getAge())) {
            editor.putString(KEY_USER_AGE, account.getAge());
        }
        if (!TextUtils.isEmpty(account.getJob())) {
            editor.putString(KEY_USER_JOB, account.getJob());
        }
        // && binds tighter than ||, so any non-empty mobile other than "110" is saved, while "110"
        // is saved only when no mobile is stored yet (the read default "0"). Example: with a
        // number already stored, an incoming "110" is ignored; with none stored, it is written.
        // getAccount also returns "110" for a missing key.
        if (!TextUtils.isEmpty(account.getMobile()) && !"110".equals(account.getMobile())
                || "110".equals(account.getMobile()) && sp.getString(KEY_USER_MOBILE, "0").equals("0")) {
            editor.putString(KEY_USER_MOBILE, account.getMobile());
        }

        if (!TextUtils.isEmpty(account.getLoginType())) {
            editor.putString(KEY_USER_LOGIN_TYPE, account.getLoginType());
        }

        if (!TextUtils.isEmpty(account.getThirdId())) {
            editor.putString(KEY_USER_THIRD_ID, account.getThirdId());
        }


        // -1.0 marks "no location" here and is the default getAccount uses when reading back.
        if (account.getLnt() != -1.0) {
            editor.putString(KEY_USER_LNT, String.valueOf(account.getLnt()));
        }
        // This check also tests getLnt, so lat is saved or skipped together with lnt.
        if (account.getLnt() != -1.0) {
            editor.putString(KEY_USER_LAT, String.valueOf(account.getLat()));
        }

        if (!TextUtils.isEmpty(account.getRscore())) {
            editor.putString(KEY_USER_RESCORE, account.getRscore());
        }

        editor.commit();
    }


    /**
     * Always returns a new Account, never null. Missing keys get defaults: sex, login type and
     * third id "1", mobile "110", age and rscore "0", userid 0, lat and lnt -1.0, and empty
     * strings for the rest.
     */
    public Account getAccount() {
        Account account = new Account();
        account.setAge(sp.getString(KEY_USER_AGE, "0"));
        account.setLogo(sp.getString(KEY_USER_LOGO, ""));
        account.setLogoex(sp.getString(KEY_USER_LOGOEX, ""));
        account.setSns(sp.getString(KEY_USER_SNS, ""));
        account.setJob(sp.getString(KEY_USER_JOB, ""));
        account.setNick(sp.getString(KEY_USER_NICK, ""));
        account.setName(sp.getString(KEY_USER_NAME, ""));
        account.setPassword(sp.getString(KEY_USER_PWD, ""));
        account.setInfo(sp.getString(KEY_USER_SIGNSTR, ""));
        account.setSex(sp.getString(KEY_USER_SEX, "1"));
        account.setLike(sp.getString(KEY_USER_MYLIKE, ""));
        // Long.parseLong throws NumberFormatException if the stored text is not a number;
        // saveAccount only writes the String.valueOf of a long under this key.
        account.setUserid(Long.parseLong(sp.getString(KEY_USER_ID, "0")));
        account.setMobile(sp.getString(KEY_USER_MOBILE, "110"));
        account.setLoginType(sp.getString(KEY_USER_LOGIN_TYPE, "1"));
        account.setThirdId(sp.getString(KEY_USER_THIRD_ID, "1"));
        account.setRscore(sp.getString(KEY_USER_RESCORE, "0"));

        // Double.parseDouble likewise throws on non-numeric text; the "-1.0" default parses to the
        // no-location marker.
        account.setLat(Double.parseDouble(sp.getString(KEY_USER_LAT, "-1.0")));
        account.setLnt(Double.parseDouble(sp.getString(KEY_USER_LNT, "-1.0")));
        LogUtil.e("ddd", "getAccount-" + account.getUserid());
        return account;
    }

    public void setLoinImStatus(boolean isSuccess) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_LOGIN_IM_STATUS, isSuccess);
        editor.commit();
    }

    public boolean isLoginImSuccess() {
        return sp.getBoolean(KEY_LOGIN_IM_STATUS, false);
    }


    /**
     * The action and PERSION flags use the opposite convention from the other guide flags: they
     * default to false and their setters write true, so their is-methods become true once the
     * setter has run.
     */
    public void setFirstInAction() {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_FIRST_IN_ACTION, true);
        editor.commit();
    }

    public boolean isFirstInAction() {
        return sp.getBoolean(KEY_FIRST_IN_ACTION, false);
    }


    public void setFirstInPersion() {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_FIRST_IN_PERSION, true);
        editor.commit();
    }

    /**
     * This flag and the later first-in flags default to true and their setters write false, so the
     * is-method returns true until the matching setter has been called once.
     */
    public boolean isFirstInGroup() {
        return sp.getBoolean(KEY_FIRST_IN_GROUP, true);
    }

    public void setFirstInGroup() {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_FIRST_IN_GROUP, false);
        editor.commit();
    }

    public boolean isFirstInGroupItem() {
        return sp.getBoolean(KEY_FIRST_IN_GROUP_ITEM, true);
    }

    public void setFirstInGroupItem() {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_FIRST_IN_GROUP_ITEM, false);
        editor.commit();
    }

    public boolean isFirstInVersion() {
        return sp.getBoolean(KEY_FIRST_IN_V4, true);
    }

    /**
     * Clears the flag that isFirstInVersion reads, since both use KEY_FIRST_IN_V4.
     */
    public void setKeyFirstInV4() {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_FIRST_IN_V4, false);
        editor.commit();
    }

    public boolean isFirstInApp() {
        return sp.getBoolean(KEY_FIRST_IN_APP, true);
    }

    public void setFirstInApp() {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_FIRST_IN_APP, false);
        editor.commit();
    }

    public boolean isFirstInWish() {
        return sp.getBoolean(KEY_FIRST_IN_WISH, true);
    }

    public void setFirstInWish() {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_FIRST_IN_WISH, false);
        editor.commit();
    }

    public boolean isFirstInMe() {
        return sp.getBoolean(KEY_FIRST_IN_ME, true);
    }


    public void setKeyFirstInMe() {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_FIRST_IN_ME, false);
        editor.commit();
    }

    public boolean isFirstInWishList() {
        return sp.getBoolean(KEY_FIRST_IN_WISH_LIST, true);
    }

    public void setKeyFirstInWishList() {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_FIRST_IN_WISH_LIST, false);
        editor.commit();
    }

    public boolean isFirstInTopicList() {
        return sp.getBoolean(KEY_FIRST_IN_TOPIC_LIST, true);
    }

    public void setKeyFirstInTopicList() {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_FIRST_IN_TOPIC_LIST, false);
        editor.commit();
    }

    public void setKeyFirstInNear() {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_FIRST_IN_NEAR, false);
        editor.commit();
    }

    public boolean isFirstInNear() {
        return sp.getBoolean(KEY_FIRST_IN_NEAR, true);
    }


    /**
     * Unlike the other first-in setters, this one takes the value, so the vote flag can be set
     * back to true.
     */
    public void setKeyFirstInVote(boolean value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_FIRST_IN_VOTE, value);
        editor.commit();
    }

    public boolean isFirstInVote() {
        return sp.getBoolean(KEY_FIRST_IN_VOTE, true);
    }

    public boolean isFirstInPersion() {
        return sp.getBoolean(KEY_FIRST_IN_PERSION, false);
    }

    public void saveVersionInfo(VersionInfo versionInfo) {
        SharedPreferences.Editor editor = sp.edit();
        // ObjectUtil turns the object into a string so it fits a string preference; getVersionInfo
        // reverses the conversion.
        String infoStr = ObjectUtil.ObjectToString(versionInfo);
        editor.putString(KEY_VERSION_INFO, infoStr);
        editor.commit();
    }

    /**
     * Returns null if StringToObject throws or the cast to VersionInfo fails; the exception is
     * printed and then swallowed.
     */
    public VersionInfo getVersionInfo() {
        VersionInfo versionInfo = null;
        try {
            String versionInfoStr = sp.getString(KEY_VERSION_INFO, "");
            versionInfo = (VersionInfo) ObjectUtil.StringToObject(versionInfoStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionInfo;
    }

    /**
     * The order, coach and coach-user-info flags default to true and store whatever value the
     * caller passes.
     */
    public void setOrderFunNew(boolean value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_ORDER_FUN_NEW, value);
        editor.commit();
    }

    public boolean orderFunNew() {
        return sp.getBoolean(KEY_ORDER_FUN_NEW, true);
    }

    public void setCoachFunNew(boolean value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_COACH_FUN_NEW, value);
        editor.commit();
    }

    public boolean coachFunNew() {
        return sp.getBoolean(KEY_COACH_FUN_NEW, true);
    }

    /**
     * Notification, sound and vibrate are all enabled by default and stay so until set to false.
     */
    public void setChatNotification(boolean value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_CHAT_NOTIFICATION, value);
        editor.commit();
    }

    public boolean coachUserInfoFunNew() {
        return sp.getBoolean(KEY_COACH_USER_INFO_FUN_NEW, true);
    }

    public void setCoachUserInfoFunNew(boolean value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_COACH_USER_INFO_FUN_NEW, value);
        editor.commit();
    }

    public boolean getChatNotification() {
        return sp.getBoolean(KEY_CHAT_NOTIFICATION, true);
    }

    public void setChatSound(boolean value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_CHAT_SOUND, value);
        editor.commit();
    }


    public boolean getChatSound() {
        return sp.getBoolean(KEY_CHAT_SOUND, true);
    }

    public void setChatVibrate(boolean value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_CHAT_VIBRATE, value);
        editor.commit();
    }

    public boolean getChatVibrate() {
        return sp.getBoolean(KEY_CHAT_VIBRATE, true);
    }


}
