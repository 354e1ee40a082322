/*
 * Describes one score-earning item: a limit, the current count, its score, desc and name, plus a
 * click flag. The static constants are the string type codes for such items and are compared as
 * exact text.
 */
package com.calrafen.my.entity;

public class PercentIncrease {
    /**
     * Codes must match exactly, e.g. PERCENT_TYPE_FOCUS is "foucus" and PERCENT_TYPE_BFOCUS is
     * "bfoucus".
     */
    public static final String PERCENT_TYPE_WSZL = "wszl";
    public static final String PERCENT_TYPE_BFOCUS = "bfoucus";
    public static final String PERCENT_TYPE_FOCUS = "foucus";
    public static final String PERCENT_TYPE_ZAN = "zan";
    public static final String PERCENT_TYPE_LOGIN = "login";
    public static final String PERCENT_TYPE_CTOPIC = "ctopic";
    public static final String PERCENT_TYPE_CHAT = "chat";
    public static final String PERCENT_TYPE_SHARE = "share";
    public static final String PERCENT_TYPE_GCHAT = "gchat";
    public static final String PERCENT_TYPE_JA = "ja";
    public static final String PERCENT_TYPE_CA = "ca";
    public static final String PERCENT_TYPE_ACM = "acm";
    public static final String PERCENT_TYPE_DBQ = "dbq";
    public static final String PERCENT_TYPE_JQZ = "jqz";
    public static final String PERCENT_TYPE_MSY = "msy";
    public static final String PERCENT_TYPE_CT = "ct";
    public static final String PERCENT_TYPE_FXS = "fxs";
    public static final String PERCENT_TYPE_CM = "cm";

    public int maxtime; //最大积分界限
    public int nowtime; //现在次数
    /**
     * Points for this item, held as an int.
     */
    public int score;
    public String desc;
    public String name;
    /**
     * Starts false; nothing in this class sets it.
     */
    public boolean isAbleClicked = false;
}
