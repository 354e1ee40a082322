// Stand-in for Umeng social SDK: a platform's single-sign-on handler (no client app is called).
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumSet;
import java.util.Set;

public abstract class UMSsoHandler {
    private static final Set<SHARE_MEDIA> ADDED = EnumSet.noneOf(SHARE_MEDIA.class);
    protected SHARE_MEDIA platform;
    private final int requestCode;

    protected UMSsoHandler(SHARE_MEDIA platform, int requestCode) {
        this.platform = platform;
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /** Registers this platform on the share board. */
    public void addToSocialSDK() {
        synchronized (ADDED) {
            ADDED.add(platform);
        }
    }

    /** Sign-in completes without another app, so there is no result to forward. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
