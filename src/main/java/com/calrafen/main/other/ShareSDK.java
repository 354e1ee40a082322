/*
 * Sets up a Umeng UMSocialService with one set of share text, media, title and target url,
 * registers WeChat, WeChat Moments, QQ, QZone, SMS, Sina and Tencent Weibo handlers, and opens the
 * share panel. init must run before open, because open uses the controller that init stores. The
 * shared instance keeps the fields from the last init, while each getIntance call swaps in the
 * caller's activity. The WeChat, QQ and open calls use that activity.
 */
package com.calrafen.main.other;

import android.app.Activity;

import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareSDK {

	private static ShareSDK shareSDK = null;
	Activity context;
	String url;
	String content;
	UMSocialService mController;
	String title;
	private UMediaObject uMediaObject;

	public ShareSDK(Activity context) {
		super();
		this.context = context;
	}

	/**
	 * The shared instance always uses the activity passed in by the latest caller.
	 */
	public static ShareSDK getIntance(Activity context) {

		if (shareSDK == null)

		{

			shareSDK = new ShareSDK(context);
		}
		shareSDK.context = context;
		return shareSDK;
	}

	/**
	 * The fields are assigned before the add methods run, because addWXPlatform and addQQPlatform
	 * read url, content, title and uMediaObject from them.
	 */
	public void init(UMSocialService mController, String url, String content,
			UMediaObject uMediaObject, String title) {

		this.url = url;
		this.content = content;
		this.uMediaObject = uMediaObject;
		this.mController = mController;
		this.title = title;
		// Sets the common text and media on the controller before the platform-specific content
		// objects are added.
		mController.setShareContent(content);
		// 设置分享图片
		mController.setShareMedia(uMediaObject);

		addWXPlatform();

		addQQPlatform();
		addSinaPlatform();

		addSmsPlatform();
		addTxWbPlatform();

	}

	public void addTxWbPlatform() {

		// 更多平台
		// 腾讯微博 sso授权
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
	}

	/**
	 * 新浪
	 */
	public void addSinaPlatform() {
		SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
		mController.getConfig().setSsoHandler(sinaSsoHandler);
	}

	public void addSmsPlatform() {
		SmsHandler smsHandler = new SmsHandler();
		// SMS takes no content object; the handler only registers itself with the SDK.
		smsHandler.addToSocialSDK();

	}

	/***
	 * 微信
	 */
	private void addWXPlatform() {
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(context, appId, appSecret);
		wxHandler.addToSocialSDK();

		// Each content object carries the stored text, media and url and is handed to the
		// controller through setShareMedia.
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(content);
		weixinContent.setTitle(title);
		weixinContent.setTargetUrl(url);
		weixinContent.setShareMedia(uMediaObject);
		mController.setShareMedia(weixinContent);
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(context, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(content);
		circleMedia.setTitle(content);
		circleMedia.setShareMedia(uMediaObject);
		circleMedia.setTargetUrl(url);
		mController.setShareMedia(circleMedia);
	}

	private void addQQPlatform() {

		// 添加QQ支持, 并且设置QQ分享内容的target url
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(context, "YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(content);
		qqShareContent.setTitle(title);
		qqShareContent.setShareMedia(uMediaObject);
		qqShareContent.setTargetUrl(url);
		mController.setShareMedia(qqShareContent);

		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(context,
				"YOUR_QZONE_APP_ID", "YOUR_QZONE_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();

		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(content);
		qzone.setTargetUrl(url);
		qzone.setTitle(title);
		qzone.setShareMedia(uMediaObject);
		mController.setShareMedia(qzone);

	}

	/**
	 * Shows the share panel on the activity from the latest getIntance call; snsPostListener is
	 * passed on to openShare.
	 */
	public void open(SocializeListeners.SnsPostListener snsPostListener) {

		mController.openShare(context, snsPostListener);

	}

}
