// Stand-in for Umeng social SDK: share content for WeChat (WeiXin).
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
