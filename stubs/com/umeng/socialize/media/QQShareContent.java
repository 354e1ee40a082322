// Stand-in for Umeng social SDK: share content for QQ.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
