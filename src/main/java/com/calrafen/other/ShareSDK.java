/*
 * Configures a UMeng social-share controller for several platforms from one set of share data.
 * init stores the controller, text, title, target URL and media, then registers Sina and Tencent
 * Weibo SSO handlers, WeChat chat and Moments, QQ and QZone, and SMS. The two private helpers read
 * those stored fields and the context Activity, so the fields must be assigned before the helpers
 * run. The instance is shared, and each init call overwrites the previous share data.
 */
package com.calrafen.other;

import android.app.Activity;

import com.umeng.socialize.controller.UMSocialService;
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

/**
 * 分享类
 */
public class ShareSDK {
    /**
     * One shared instance. The Activity from the latest call is used for the platform
     * handlers.
     */
    private static ShareSDK shareSDK = null;
    UMSocialService mController;
    String url;
    String content;
    private UMediaObject uMediaObject;
    Activity context;
    String title;

    public ShareSDK(Activity context) {
        this.context = context;

    }

    /**
     * Creates the instance on first use; later calls keep it but replace its Activity, which the
     * handlers built by the next init receive.
     */
    public static ShareSDK getIntance(Activity context) {
        if (shareSDK == null) {
            shareSDK = new ShareSDK(context);
        }
        shareSDK.context = context;
        return shareSDK;
    }

    /**
     * The same content, title, url and media go to every platform; only the content container type
     * differs per platform.
     */
    public void init(UMSocialService mController,String url, String content, UMediaObject uMediaObject,String title) {
        this.url = url;
        this.content = content;
        this.uMediaObject = uMediaObject;
        this.mController=mController;
        this.title=title;

        // 设置新浪SSO handler
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        // 设置腾讯微博SSO handler
        mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
        //添加微信平台
        addWXPlatform();
        //添加qq
        addQQPlatform();
        //添加短信
        SmsHandler smsHandler = new SmsHandler();
        // SMS gets only its handler; no separate content object is set for it here.
        smsHandler.addToSocialSDK();
    }




    /**
     * 添加微信平台分享
     */
    private void addWXPlatform() {
        // Two handlers are registered with the same credentials: the first for chats, the second
        // switched to Moments by setToCircle(true). Each gets its own content object set on the
        // controller.
        String appId="YOUR_WEIXIN_APP_ID";
        String appSecret="YOUR_WEIXIN_APP_SECRET";
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(context,appId,appSecret);
        wxHandler.addToSocialSDK();

        //设置微信好友分享内容
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        //设置分享文字
        weixinContent.setShareContent(content);
        //设置title
        weixinContent.setTitle(title);
        //设置分享内容跳转URL
        weixinContent.setTargetUrl(url);
        //设置分享图片
        weixinContent.setShareMedia(uMediaObject);
        mController.setShareMedia(weixinContent);

        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(context,appId,appSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        //设置微信朋友圈分享内容
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(content);
        //设置朋友圈title
        circleMedia.setTitle(title);
        circleMedia.setShareMedia(uMediaObject);
        //设置朋友圈点击跳转URL
        circleMedia.setTargetUrl(url);
        mController.setShareMedia(circleMedia);
    }


    /**
     * 添加qq平台分享
     */
    private void addQQPlatform() {
        // QQ and QZone each use their own id and key pair. For each, the SSO handler is registered
        // before its content object, carrying the same stored text, title, url and media, is set
        // on the controller.
        String appId="YOUR_QQ_APP_ID";
        String appKey="YOUR_QQ_APP_KEY";
        // 添加QQ
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(context,appId,appKey);
        qqSsoHandler.addToSocialSDK();
        QQShareContent qqShareContent = new QQShareContent();
        //设置分享文字
        qqShareContent.setShareContent(content);
        //设置分享title
        qqShareContent.setTitle(title);
        //设置分享图片
        qqShareContent.setShareMedia(uMediaObject);
        //设置点击分享内容的跳转链接
        qqShareContent.setTargetUrl(url);
        mController.setShareMedia(qqShareContent);

        // 添加QZone平台
        String appId1="YOUR_QZONE_APP_ID";
        String appKey1="YOUR_QZONE_APP_KEY";
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(context,appId1,appKey1);
        qZoneSsoHandler.addToSocialSDK();
        QZoneShareContent qzone = new QZoneShareContent();
        //设置分享内容
        qzone.setShareContent(content);
        //设置点击消息的跳转URL
        qzone.setTargetUrl(url);
        //设置分享内容的标题
        qzone.setTitle(title);
        //设置分享图片
        qzone.setShareMedia(uMediaObject);
        mController.setShareMedia(qzone);
    }
}
