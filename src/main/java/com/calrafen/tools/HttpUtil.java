package com.calrafen.tools;

import android.content.Context;

/**
 * The older screens' entry to the shared helpers (kept for the joined old classes).
 */
public class HttpUtil {

    /**
     * Holds no state; every call goes straight to CommonUtil.
     */
    private static HttpUtil sInstance;

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized HttpUtil getInstance() {
        if (sInstance == null) {
            sInstance = new HttpUtil();
        }
        return sInstance;
    }

    /** See CommonUtil.getProperties: a sport id's name, the image host, "不限" for none. */
    public String getProperties(Context context, String key) {
        return CommonUtil.getProperties(context, key);
    }

    public String dataOrNull(Object o) {
        return CommonUtil.dataOrNull(o);
    }
}
