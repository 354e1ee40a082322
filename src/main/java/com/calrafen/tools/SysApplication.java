package com.calrafen.tools;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrafen.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * App-wide helpers kept in one instance: image loading into views, image urls, week and level
 * labels, restart.
 */
public class SysApplication {

    /**
     * Created on first getInstance call and kept for the life of the process.
     */
    private static SysApplication sInstance;

    /** Level badges, level 1 first. */
    private static final int[] LEVEL_ICONS = {R.drawable.lv_1, R.drawable.lv_2, R.drawable.lv_3,
            R.drawable.lv_4, R.drawable.lv_5, R.drawable.lv_6, R.drawable.lv_7, R.drawable.lv_8,
            R.drawable.lv_9, R.drawable.lv_10};

    /**
     * Both index 0 and index 7 are 周日, so Sunday works whether it is sent as "0" or as "7".
     */
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    public static synchronized SysApplication getInstance() {
        if (sInstance == null) {
            sInstance = new SysApplication();
        }
        return sInstance;
    }

    public String dataOrNull(Object o) {
        return CommonUtil.dataOrNull(o);
    }

    /** Full url of an image path (see CommonUtil.url). */
    public String url(String path) {
        return CommonUtil.url(path);
    }

    /**
     * Url of the large version: image-host pictures are asked at 720 px wide, server pictures
     * as "blogo" instead of the small "slogo".
     */
    public String urlBigImage(String path) {
        // A null or empty path gives "", not a url.
        if (path == null || path.length() == 0) {
            return "";
        }
        // Absolute urls are kept as they are, except image-host urls without a query, which get
        // the resize suffix. A url that already has "?" is left alone, because a second "?" would
        // break it.
        if (path.startsWith("http")) {
            return path.startsWith(QiNiuUtil.QINIU_BASE_URL) && !path.contains("?")
                    ? path + "?imageView2/1/w/720" : path;
        }
        // Every "slogo" in the path is replaced, and the result is then made a full url.
        return url(path.replace("slogo", "blogo"));
    }

    /** Loads an image into the view; round > 0 rounds its corners by that many pixels. */
    public void loadImage(String url, ImageView view, int round) {
        // With no url the view is left as it is, showing whatever it showed before.
        if (view == null || url == null || url.length() == 0) {
            return;
        }
        DisplayImageOptions.Builder b = baseOptions();
        if (round > 0) {
            b.displayer(new RoundedBitmapDisplayer(round));
        }
        loader(view.getContext()).displayImage(url, view, b.build());
    }

    /** Loads an image, showing defaultRes (if not 0) while loading and on failure. */
    public void loadImageMore(String url, ImageView view, int defaultRes) {
        loadImageMore(url, view, defaultRes, null);
    }

    public void loadImageMore(String url, ImageView view, int defaultRes, ImageLoadingListener listener) {
        if (view == null) {
            return;
        }
        DisplayImageOptions.Builder b = baseOptions();
        // 0 means no placeholder. Otherwise one drawable serves for loading, empty url and
        // failure.
        if (defaultRes != 0) {
            b.showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes);
        }
        // Unlike loadImage, a null or empty url still goes to the loader, which shows the
        // empty-uri image.
        loader(view.getContext()).displayImage(url, view, b.build(), listener);
    }

    private DisplayImageOptions.Builder baseOptions() {
        // Cached in memory and on disk. EXIF is read so photos show the right way up.
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true);
    }

    private ImageLoader loader(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        // Same lazy init as SynGetImg; either may run first.
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return loader;
    }

    /** Weekday label of "1" (周一) to "7" (周日); "0" is also 周日; others give "". */
    public String getWeekByString(String week) {
        try {
            // Null, non-numeric or out-of-range input (beyond 0..7) throws and gives "". For
            // example, " 3" gives 周二.
            return WEEK[Integer.parseInt(week.trim())];
        } catch (Exception e) {
            return "";
        }
    }

    /** Badge of a user level ("1" to "10"); 0 (no badge) otherwise. */
    public int getLvResource(String lv) {
        try {
            int level = Integer.parseInt(lv.trim());
            if (level >= 1) {
                // Levels above 10 get the top badge ("15" gives lv_10). Levels of 0 or below fall
                // through to 0.
                return LEVEL_ICONS[Math.min(level, LEVEL_ICONS.length) - 1];
            }
        } catch (Exception e) {
            // not a level
        }
        return 0;
    }

    public void setTime(TextView view, String time) {
        Util.setTime(view, time);
    }

    public void setTime(TextView view, long time) {
        CommonUtil.setTime(view, time);
    }

    /** Starts the app again from its launcher screen in a new task. */
    public void restartApplication(Context context) {
        // Null when the package has no launcher screen; nothing happens then.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // CLEAR_TASK together with NEW_TASK drops the screens of the current task so the
            // launcher screen starts fresh. NEW_TASK also lets a non-Activity context start it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
}
