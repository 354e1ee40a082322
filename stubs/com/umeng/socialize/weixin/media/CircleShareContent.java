// Stand-in for Umeng social SDK: share content for WeChat (Circle).
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
