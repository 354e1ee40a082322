/*
 * Central table of network addresses and fixed keys. Most server endpoints are built by joining
 * BASE_URL with a path, and the end of each string shows how a caller completes it. A trailing '?'
 * expects a query string, a trailing '/' expects a path segment such as an id, and no suffix means
 * the string is used as is. A few entries are absolute third-party URLs instead. The last block
 * holds message attribute keys, the local image download folder and a status code.
 */
package com.calrafen.config;

import android.os.Environment;

public class Constants {
	// 服务器地址
	// 正式服务器地址
	public final static String BASE_URL = "http://www.app-server.example/";
	/**
	 * No trailing slash, unlike BASE_URL, so an image path must start with '/' when joined; for
	 * example "/a.jpg" gives the host followed by /a.jpg.
	 */
	public final static String BASE_IMGAGE_URL = "http://www.app-server.example";

	
	public static final int MAX_PAGE_NO = 10;

	// 获取验证码
	public static final String URL_GET_AUTH = BASE_URL + "getCodeAPI?";
	// 验证验证码
	public static final String URL_CHECK_AUTH = BASE_URL + "checkCodeAPI?";
	// 验证手机号
	public static final String URL_VERIFY_MOBILE = BASE_URL + "checkCodeAPIV2?";
	// 手机注册
	public static final String URL_PHONE_REGISTER = BASE_URL + "regAPIV2?";
	// 社交账号注册
	public static final String URL_SNS_REGISTER = BASE_URL + "regSNSAPI?";
	// 密码验证码
	public static final String URL_GET_FORGOT_AUTH = BASE_URL + "fPasswordAPI?";
	// 密码验证码
	public static final String URL_CHECK_FORGOT_AUTH = BASE_URL + "checkCodeFAPI?";
	// 修改密码
	public static final String URL_FORGOT_MODIFY = BASE_URL + "updateMeFAPI?";
	// 密码登录 
	public static final String URL_MOBILE_LOGIN = BASE_URL + "loginAPIV2?";
	// 登出
	public static final String URL_LOGOUT = BASE_URL + "floginoutAPI";
	// 社交关联
	public static final String URL_BIND_SNS = BASE_URL + "snsAPIV2";
	// 社交登录
	public static final String URL_OTHER_LOGIN = BASE_URL + "loginSNSAPI?";
	// 获取好友
	public static final String MY_FRIENDS = BASE_URL + "friendsAPI?";
	// 修改用户信息
	public static final String URL_UPDATE_ME = BASE_URL + "updateMeAPI?";
	// 标签搜索
	public static final String URL_GET_TAG = BASE_URL + "tagAPI?";
	// 历史标记
	public static final String URL_GET_TAG_HISTORY = BASE_URL + "tagUserAPI?";
	// 保存标记
	public static final String URL_SAVE_TAGS = BASE_URL + "addTagAPI?";
    /**
     * As with the entries above, the trailing '?' lets a caller append key=value pairs joined by
     * '&' directly after the path.
     */
    public static final String URL_INVITE_ACTION=BASE_URL+"inviteActionAPI?";
    public static final String URL_JOIN_CHECK=BASE_URL+"joinCheckAPI?";

	
    //心愿
    public final static String URL_SEARCH_WISH= BASE_URL + "searchDreamAPI?";
    public final static String URL_ADD_WISH= BASE_URL + "addDreamAPI?";
    public final static String URL_MY_WISH= BASE_URL + "myDreamAPI?";
    //附近的人
    public final static String URL_GET_NEAR= BASE_URL + "SearchUAPI?";
    public final static String URL_FEEDBACK= BASE_URL + "addfeedbackAPI?";
    public final static String URL_VIEW_TEAM= BASE_URL + "oneTeamAPI?";
    public final static String URL_ADD_TAG_BY_NAME= BASE_URL + "addOneTag?";
    public final static String URL_UPDATE_LOGOEX= BASE_URL + "logoexAPI?";

    public final static String COMMENT_LIST= BASE_URL + "commentListV2API?";
    public final static String EDIT_GROUP= BASE_URL + "editTeamAPI?";
    /**
     * Ends without '?', so a caller appending a query string must add the '?' itself.
     */
    public final static String ADD_GOUP_ACTION= BASE_URL + "addActionTeamAPI";
    public final static String ACTION_ITEM= BASE_URL + "uactionViewV2API?";
    public final static String MY_ACTION_ITEM= BASE_URL + "uactionV2API?";
    public final static String URL_MY_TEAM=BASE_URL + "myTeamAPI";
    public final static String RECOMMEND_GROUP=BASE_URL + "RecommendTeamAPI?";
    
    public final static String URL_QINIU_TOKEN=BASE_URL +"GetToken";

    /**********  微博*******/
    public final static String URL_WEIBO_INFO="https://api.weibo.com/2/users/show.json?";
    /**
     * Absolute URLs to an external social platform's API, not joined with BASE_URL, so changing
     * BASE_URL leaves them as they are.
     */
    public final static String URL_WEIBO_SHARE="https://api.weibo.com/2/statuses/upload_url_text.json?";
    public final static String URL_WEIBO_FOLLOW="https://api.weibo.com/2/friendships/create.json?";



	// 图片上传
	public static final String URL_UPLOAD_IMAG = BASE_URL + "upload";

	// 活动介绍页面
	public static final String URL_ACTION_INTRO = BASE_URL + "actioninfo/";
		
	// 我的话题列表
	public final static String URL_GET_MY_TOPIC= BASE_URL + "topic/myTopicAPI?";
	/**
	 * Ends in '/', so a caller appends an id as a path segment; adding 42 gives BASE_URL followed
	 * by topic/42.
	 */
	public final static String URL_GET_TOPIC= BASE_URL + "topic/";
	public final static String URL_SEARCH_TOPIC= BASE_URL + "searchTopicAPI?";
	/**
	 * Same string as URL_SEARCH_TOPIC, so both names reach one endpoint.
	 */
	public final static String URL_SEARCH_USER_TOPIC= BASE_URL + "searchTopicAPI?";
	
	
	
	/**
	 * Same path as GROUP_MENBER below; both end in '/' for an appended id.
	 */
	public static final String URL_GET_GROUP_MEMBER=BASE_URL  +"teamplayer/";
	
	public static final String  URL_GET_MY_NIFO=BASE_URL + "tousercenterAPI";
	public static final String  URL_PROTOCOL=BASE_URL + "agreement";
	
	public static final String  URL_GET_USER_INFO=BASE_URL + "userViewAPI?";
	public static final String  URL_ADD_ATTENTION=BASE_URL + "addFriendAPI?";
	public static final String  JOIN_ACTION=BASE_URL + "joinOneActionAPI?";
	//添加活动
	public static final String  ADD_ACTION=BASE_URL + "addActionAPIV2";
	
	//新添加群组
	public static final String  ADD_GROUP=BASE_URL + "addTeamAPI/";
	//退出群组
	public static final String  GROUP_LOGIN_OUT=BASE_URL  + "quitTeamAPI?";
	//群组详情
	public static final String  GROUP_ITEM=BASE_URL+ "team/";
	//话题详情
	public static final String  TEAM_TOPIC=BASE_URL+ "teamTopic/";
	//群成员
	public static final String  GROUP_MENBER=BASE_URL+ "teamplayer/";
	//邀请好友
	public static final String  URL_TEAM_INVIATE=BASE_URL+ "inviteTeamAPI?";
	//加入群组
	public static final String  JOIN_TEAM=BASE_URL+ "jionTeamAPI?";
	//分享
	public static final String SHARE_SINA = "https://api.weibo.com/2/statuses/upload_url_text.json";
	/**
	 * Absolute like SHARE_SINA, which names the same path as URL_WEIBO_SHARE but without the
	 * trailing '?'.
	 */
	public static final String SHARE_QQ = "https://open.t.qq.com/api/t/add_pic_url?";
	//获取未读消息
	public final static String GET_NO_READ= BASE_URL + "chatListNoReadV2?";
	//消息列表
	public final static String URL_CHAT_LIST= BASE_URL + "chatList?";
	///获取环信密码
	public final static String URL_GET_CHAT= BASE_URL + "gethchat?";
	////添加评论
	public final static String URL_ADD_COMMETT= BASE_URL + "addcommentAPIV2?";
	////添加话题赞
	public final static String ADD_TOPIC_ZAN= BASE_URL + "addTopicZanAPI?";
	
	////发坐标
	public final static String SEND_ADDR= BASE_URL + "positionAPI?";
	////添加话题
	public final static String ADD_TOPIC= BASE_URL + "addTopicAPI";
	//搜索活动
	public final static String URL_SEARCH_ACTION= BASE_URL + "SearchAAPIV3?";
	//搜索群组
	public final static String URL_SEARCH_TEAM= BASE_URL + "SearchTeamAPI?";
	//搜索我的活动
	public final static String URL_SEARCH_MY_ACTION= BASE_URL + "SearchAAPI?";
	//操作取消关注
	public static final String  CANCELFRIEND=BASE_URL + "cancelFriendAPI?";
	//手机号
	public final static String PHONE= BASE_URL +"mobileAPI?";
	//活动参加状态
	public final static String URL_GET_JOIN_STATUS= BASE_URL +"ActionStatusAPI?";

	
	
	/**
	 * Plain string keys, not URLs; code comparing against them must use these exact strings.
	 */
	public static final  String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	public static final  String GROUP_USERNAME = "item_groups";
	public static final  String NEW_FRIENDS_USERNAME = "item_new_friends";
	
	/**
	 * Not final and not a compile-time constant, so it is computed once, when Constants is first
	 * initialized, from Android's external storage path. Reading only the constant URLs does not
	 * trigger that initialization. It ends with '/', so a file name can be appended directly.
	 */
	public static String imgPath = Environment.getExternalStorageDirectory()
			.getPath() + "/download_image/";

	public static final int NO_LOGIN = -15;



	
}
