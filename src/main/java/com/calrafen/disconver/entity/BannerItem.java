/*
 * Plain data holder for one banner entry, with public fields and seven int type codes numbered 0
 * to 6.
 */
package com.calrafen.disconver.entity;

public class BannerItem {
	/**
	 * Nothing in this class reads these codes, so matching a type value against them is left to
	 * the code that uses the class.
	 */
	public static final int BANNER_TYPE_HTML_UNKNOWN = 0;
	public static final int BANNER_TYPE_HTML_TOPIC = 1;
	public static final int BANNER_TYPE_HTML_ACTION = 2;
	public static final int BANNER_TYPE_HTML_GROUP = 3;
	public static final int BANNER_TYPE_TOPIC = 4;
	public static final int BANNER_TYPE_GROUP = 5;
	public static final int BANNER_TYPE_VOTE = 6;
	public int id;
	public String uptime;
	public String imgurl;
	public String content;
	public int rid;
	public String addint;
	
}
