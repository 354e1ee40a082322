// Stand-in for Umeng social SDK: the per-platform share content (text, title, link, media).
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {
    protected String content, title, targetUrl;
    protected UMediaObject media;

    public void setShareContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setShareMedia(UMediaObject media) {
        this.media = media;
    }
}
