/*
 * Central constants for server endpoint addresses, layout sizes, color resource IDs, paging limits
 * and a download directory. Most endpoints are BASE_URL plus a name, and the last character tells
 * callers how to extend each one: "?" means a query string is appended, "/" means a further path
 * segment is appended, and nothing means the address is used as it stands. A few entries point at
 * third-party hosts instead of BASE_URL. Some fields hold the same string under different names,
 * so renaming or changing one does not update its twins.
 */
package com.calrafen.main.config;

import android.os.Environment;

import com.calrafen.R;

public class Constants {
    /**
     * BASE_URL ends in "/", so each name concatenated after it starts without a slash; BASE_URL +
     * "topic/" gives exactly one separator before "topic/".
     */
    public static final String BASE_URL = "http://api.sportsapp.example/";
    /**
     * This is the same host without the trailing slash, so image paths appended to it need their
     * own leading slash: "/img/a.jpg" joins cleanly, but "img/a.jpg" would run into the host name.
     */
    public static final String BASE_IMGAGE_URL = "http://api.sportsapp.example";
	/**
	 * Entries ending in "?" expect the caller to append only the query parameters after them.
	 */
	public static final String SEND_ADDR = BASE_URL+ "positionAPI?";
	
	public static final String GET_NO_READ = BASE_URL+ "chatListNoReadV2?";
	public static final String COMMENT_LIST = BASE_URL + "commentListV2API?";
	public static final String JOIN_ACTION = BASE_URL + "joinOneActionAPI?";
	public static final String EDIT_GROUP = BASE_URL + "editTeamAPI?";
	/**
	 * This has no trailing "?" or "/", so parameters appended directly would run into the endpoint
	 * name.
	 */
	public static final String ADD_ACTION = BASE_URL + "addActionAPIV2";
    public static final String ADD_TOPIC = BASE_URL + "addTopicAPI";
	/**
	 * Ends in "/", so callers append a path segment here rather than a query string.
	 */
	public static final String ADD_GROUP = BASE_URL + "addTeamAPI/";
	public static final String ADD_GOUP_ACTION =BASE_URL +  "addActionTeamAPI";
    public static final String MY_ACTION_ITEM = BASE_URL + "uactionV3API?";
    public static final String ACTION_ITEM = BASE_URL + "uactionViewV2API?";
	public static final String MY_ORDERS = BASE_URL+ "myordersAPI?";
	/**
	 * SHARE_QQ and SHARE_SINA are absolute addresses on other hosts, not built from BASE_URL, so
	 * changing BASE_URL leaves them as they are.
	 */
	public static final String SHARE_QQ = "https://open.t.qq.com/api/t/add_pic_url?";
	public static final String SHARE_SINA = "https://api.weibo.com/2/statuses/upload_url_text.json";
	public static final String JOIN_TEAM = BASE_URL+"jionTeamAPI?";
	public static final String ADD_TOPIC_ZAN =BASE_URL+ "addTopicZanAPI?";
	public static final String MY_FRIENDS = BASE_URL+"friendsAPI?";
	public static final String CANCELFRIEND = BASE_URL+ "cancelFriendAPI?";
	public static final String PHONE = BASE_URL+"mobileAPI?";
	public static final String TEAM_TOPIC = BASE_URL+ "teamTopic/";
    public static final String URL_INVITE_ACTION = BASE_URL+ "inviteActionAPI?";
    public static final String URL_TEAM_INVIATE =BASE_URL +  "inviteTeamAPI?";


	/**
	 * GROUP_LOGIN_OUT and GROUP_EXIT hold the identical string; changing only one would send
	 * callers that expect the same endpoint to different places.
	 */
	public static final String GROUP_LOGIN_OUT = BASE_URL+ "quitTeamAPI?";
	public static final String GROUP_EXIT = BASE_URL+ "quitTeamAPI?";
	/**
	 * GROUP_MENBER has the same value as URL_GET_GROUP_MEMBER below, and GROUP_ITEM likewise ends
	 * in "/" and takes an appended segment.
	 */
	public static final String GROUP_MENBER = BASE_URL+ "teamplayer/";
	public static final String GROUP_ITEM = BASE_URL+ "team/";
	public static final String RECOMMEND_GROUP = BASE_URL+"RecommendTeamAPI?";
	public static final String URL_GET_GROUP_MEMBER =BASE_URL +  "teamplayer/";
	
	
	public static final String NEW_FRIENDS_USERNAME="item_new_friends";
	public static final String GROUP_USERNAME = "item_groups";
	
	public static final String SERVICE_PHONE = "00000000000";
    public static final String SERVICE_QQ = "000000000";
    public static final String SERVICE_QQ_GROUP = "000000000";

	public static final int MAX_PAGE_NO = 10;
	public static final int GROUP_FRIENDS_MAX_PAGE_NO = 10;
	public static final int GROUP_TOPIC_MAX_PAGE_NO = 20;

	/**
	 * These are resource IDs from R.color, not ARGB values; they must be resolved through
	 * Resources before use as a color, or the ID number itself would be drawn as the color.
	 */
	public static final int TAB_BUTTON_COLOR_CHECK = R.color.titlebg;
	public static final int TAB_BUTTON_COLOR_CHECK_NO = R.color.gray;

	/**
	 * Evaluated once, when the class is initialized, from the external storage root, and ends with
	 * "/" so a file name can be appended directly; the field is not final, so any code can point
	 * it elsewhere.
	 */
	public static String imgPath = Environment.getExternalStorageDirectory().getPath()
			+"/"+"download_image/";

	/**
	 * Sizes grouped for image views: the topic item is square at 290 by 290, and only a width is
	 * given for the action variant.
	 */
	public static class IMAGEVIEW_TYPE{
		public static final int TOPIC_ITEM_WIDTH = 290;
		public static final int TOPIC_ITEM_HEIGHT = 290;
		public static final int TOPIC_ACT_WIDTH = 310;
	}

	/**
	 * Attribute-name keys; any code that writes or reads these attributes must use exactly these
	 * literals.
	 */
	public static final String MESSAGE_ATTR_IS_MAKE_PAIR = "is_make_pair";
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";

	public final static int NO_LOGIN = -15;
    public static final String URL_GET_DRAME = BASE_URL+"getDream?";
    public static final String URL_VERIFY_MOBILE = BASE_URL+"checkCodeAPIV2?";
    public static final String URL_GET_AUTH = BASE_URL+"getCodeAPI?";
    public static final String URL_PROTOCOL = BASE_URL+"agreement";
    public static final String URL_VALID_NICK = BASE_URL+"hasNoNickAPI?";
    public static final String URL_UPDATE_LOGOEX = BASE_URL+"logoexAPI?";
    public static final String URL_GET_USER_INFO = BASE_URL+"userNewViewAPI?";
    public static final String URL_ADD_ATTENTION = BASE_URL+"addFriendAPI?";
    public static final String URL_UPLOAD_IMAG = BASE_URL+"upload";
    public static final String URL_BIND_SNS = BASE_URL+"snsAPIV2";
    public static final String URL_OTHER_LOGIN = BASE_URL+"loginSNSAPI?";
    /**
     * The URL_WEIBO_* entries target the Weibo API host, and URL_WEIBO_SHARE holds the same string
     * as SHARE_SINA.
     */
    public static final String URL_WEIBO_FOLLOW = "https://api.weibo.com/2/friendships/create.json?";
    public static final String URL_WEIBO_INFO = "https://api.weibo.com/2/users/show.json?";
    public static final String URL_WEIBO_SHARE = "https://api.weibo.com/2/statuses/upload_url_text.json";
    public static final String URL_HOT_CHAT_API = BASE_URL+"HotChatAPI";
    public static final String URL_TOPIC_HOT_TAG = BASE_URL+"allTopicTagAPI?";
    public static final String URL_GET_TAG_HISTORY = BASE_URL+"tagUserAPI?";
    public static final String URL_SNS_REGISTER = BASE_URL+"regSNSAPI?";
    public static final String URL_SAVE_TAGS = BASE_URL+"addTagAPI?";
    public static final String URL_ADD_TAG_BY_NAME = BASE_URL+"addOneTag?";
    public static final String URL_INCREASE_PERCENT = BASE_URL+"userUpdateGuruAPI?";
    public static final String URL_MY_FRIENDS = BASE_URL+"myFriendsAPI?";
    public static final String URL_GET_TAG = BASE_URL+"tagAPI?";
    public static final String URL_MOBILE_LOGIN = BASE_URL+"loginAPIV2?";
    public static final String URL_CHECK_AUTH = BASE_URL+"checkCodeAPI?";
    public static final String URL_PHONE_REGISTER = BASE_URL+"regAPIV2?";
    public static final String URL_CHECK_FORGOT_AUTH = BASE_URL+"checkCodeFAPI?";
    public static final String URL_GET_FORGOT_AUTH = BASE_URL+"fPasswordAPI?";
    public static final String URL_FORGOT_MODIFY = BASE_URL+"updateMeFAPI?";
    /**
     * URL_LOGOUT has no trailing "?", unlike most of its neighbours, so it is used as a complete
     * address.
     */
    public static final String URL_LOGOUT = BASE_URL+"floginoutAPI";
    public static final String URL_ADD_WISH = BASE_URL+"addDreamAPI?";
    public static final String URL_MY_WISH = BASE_URL+"myDreamAPI?";
    public static final String URL_SEARCH_WISH =BASE_URL +  "searchDreamV2API?";
    public static final String URL_MY_WISH_TAG =BASE_URL +  "tagDreamAPI?";
    public static final String URL_SEARCH_ACTION = BASE_URL+"SearchAAPIV3?";
    public static final String URL_SEARCH_MY_ACTION = BASE_URL+"SearchAAPI?";
    public static final String URL_SEARCH_TOPIC = BASE_URL+"searchTopicAPI?";
    /**
     * URL_SEARCH_USER_TOPIC holds exactly the value of URL_SEARCH_TOPIC; the two differ only by
     * name.
     */
    public static final String URL_SEARCH_USER_TOPIC = BASE_URL+"searchTopicAPI?";
    public static final String URL_ADD_COMMETT = BASE_URL+"addcommentAPIV2?";
    public static final String URL_GET_NEAR = BASE_URL+"SearchUAPI?";
    public static final String URL_GET_NEAR_HOT = BASE_URL+"SearchUGuruAPI?";
    public static final String URL_GET_NEAR_TODAY = BASE_URL+"SearchRenQiAPI?";
    public static final String URL_UPDATE_ME = BASE_URL+"updateMeAPI?";
    public static final String URL_SEARCH_TOPIC_V2 = BASE_URL+"searchTopicV2API?";
    public static final String URL_GET_PRIZE = BASE_URL+"productV2API";
    public static final String URL_SEND_PRIZE =BASE_URL +  "buyProductAPIV?";
    public static final String URL_ORDER_ALIPAY_SUCCESS_API = BASE_URL + "orderAlipaySuccessAPI";
    public static final String URL_MY_LEVEL_API_V = BASE_URL + "myLevelAPIV";
    public static final String URL_GET_COACH_STAR = BASE_URL + "coachViewAPI?";
    public static final String URL_ADD_COACH_ZAN = BASE_URL + "addCoachZanAPI?";
    public static final String URL_FEEDBACK = BASE_URL + "addfeedbackAPI?";
    public static final String URL_JOIN_CHECK = BASE_URL + "joinCheckAPI?";
    public static final String URL_ADD_ORDER_ALIPAY_API = BASE_URL + "addOrderAlipayAPI?";
    /**
     * Unlike the flat names around it, this one puts a "topic/" path before the endpoint name.
     */
    public static final String URL_GET_MY_TOPIC = BASE_URL + "topic/myTopicAPI?";
    /**
     * URL_GET_COACH_LIST holds the same string as URL_GET_NEAR.
     */
    public static final String URL_GET_COACH_LIST = BASE_URL + "SearchUAPI?";
    public static final String URL_GET_MY_INFO = BASE_URL + "toUserCenterV3API?";
    public static final String URL_VIEW_TEAM = BASE_URL + "oneTeamAPI?";
    /**
     * URL_GET_TOPIC and URL_ACTION_INTRO end in "/", so a further path segment is appended after
     * them.
     */
    public static final String URL_GET_TOPIC = BASE_URL + "topic/";
    public static final String URL_MY_TEAM = BASE_URL+"myTeamAPI";
    public static final String URL_ACTION_INTRO = BASE_URL + "actioninfo/";
    public static final String URL_ADD_VOTE = BASE_URL + "addTopicVoteAPI";
    public static final String URL_VOTE = BASE_URL + "jionTopicVoteAPI";
    public static final String URL_FAST_DREAM_API = BASE_URL + "fastDreamAPI?";
    public static final String URL_QINIU_TOKEN = BASE_URL + "GetToken";
    public static final String URL_CHAT_LIST = BASE_URL + "chatList?";
    public static final String URL_GET_CHAT = BASE_URL + "gethchat?";
	public static final String URL_DISCOVER_HOME = BASE_URL + "SearchIndexV2API?";
	public static final String URL_DISCONVER_WEB = BASE_URL + "AdvV2API?";
	public static final String URL_GROUP_MEMBER_COUNT = BASE_URL + "teamCountAPI?";
	public static final String URL_GET_JOIN_STATUS = BASE_URL + "ActionStatusAPI?";
	/**
	 * Like the other entries ending in "?", URL_SEARCH_TEAM takes its query parameters directly
	 * after it.
	 */
	public static final String URL_SEARCH_TEAM =BASE_URL +  "SearchTeamAPI?";

}
