// Stand-in for Umeng social SDK's UMSocialService: shares complete at once with success (no
// network); sign-in completes with the uid/token/name from system properties "stub.sns.uid",
// "stub.sns.token", "stub.sns.name" and fails when they are unset. Callbacks run on the main thread.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SocializeConfig config = new SocializeConfig();
    private final SocializeEntity entity;
    private final List<SnsPostListener> listeners = new ArrayList<SnsPostListener>();
    private String shareContent;
    private final List<UMediaObject> shareMedia = new ArrayList<UMediaObject>();

    UMSocialService(String descriptor) {
        entity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    /** The generic image, or a platform's own content; all are kept. */
    public void setShareMedia(UMediaObject media) {
        shareMedia.add(media);
    }

    public void registerListener(SnsPostListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unregisterListener(SnsPostListener listener) {
        listeners.remove(listener);
    }

    public void openShare(Activity activity, SnsPostListener listener) {
        registerListener(listener);
        openShare(activity, false);
    }

    /** Shares to the first platform at once and reports success (200) to every listener. */
    public void openShare(Activity activity, boolean fromCustomBoard) {
        // No share board opens here and the activity and fromCustomBoard are ignored, whereas
        // Umeng's openShare shows a panel of platforms for the user to pick from.
        main.post(new Runnable() {
            @Override
            public void run() {
                for (SnsPostListener l : new ArrayList<SnsPostListener>(listeners)) l.onStart();
                for (SnsPostListener l : new ArrayList<SnsPostListener>(listeners)) {
                    // Umeng reports the platform the user picked; this stub names SINA for every
                    // share.
                    l.onComplete(SHARE_MEDIA.SINA, 200, entity);
                }
            }
        });
    }

    /**
     * No login page or SSO app opens and onCancel is never called here, unlike Umeng's
     * doOauthVerify; the outcome depends only on the system properties.
     */
    public void doOauthVerify(Context context, final SHARE_MEDIA platform, final UMAuthListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                String uid = System.getProperty("stub.sns.uid");
                String token = System.getProperty("stub.sns.token");
                if (uid == null || uid.isEmpty() || token == null || token.isEmpty()) {
                    listener.onError(new SocializeException(-1, "授权失败"), platform);
                    return;
                }
                Bundle value = new Bundle();
                value.putString("uid", uid);
                value.putString("access_token", token);
                String name = System.getProperty("stub.sns.name");
                if (name != null) value.putString("screen_name", name);
                listener.onComplete(value, platform);
            }
        });
    }

    /**
     * The platform is ignored and no request is made, whereas Umeng fetches the user's profile
     * from that platform.
     */
    public void getPlatformInfo(Context context, SHARE_MEDIA platform, final UMDataListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                String uid = System.getProperty("stub.sns.uid");
                if (uid == null || uid.isEmpty()) {
                    listener.onComplete(-1, null);
                    return;
                }
                Map<String, Object> info = new HashMap<String, Object>();
                info.put("uid", uid);
                info.put("access_token", System.getProperty("stub.sns.token", ""));
                info.put("screen_name", System.getProperty("stub.sns.name", ""));
                listener.onComplete(200, info);
            }
        });
    }
}
