package com.calrafen.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.widget.TextView;

import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small app-wide helpers: friendly times, emoji filter, gif urls, chat ids, version.
 */
public class Util {

    /** Drops emoji (surrogate pairs and other symbols) from typed text. */
    public static final InputFilter[] sEmojiFilters = {new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // sb stays null while nothing is dropped. Returning null tells the framework to keep
            // the source as typed, spans included.
            StringBuilder sb = null;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                // Both halves of a surrogate pair are dropped, so no lone half is left behind.
                if (Character.isSurrogate(c) || Character.getType(c) == Character.OTHER_SYMBOL) {
                    if (sb == null) {
                        // At the first dropped char, the text before it is copied; after that,
                        // only kept chars are appended.
                        sb = new StringBuilder(source.subSequence(start, i));
                    }
                } else if (sb != null) {
                    sb.append(c);
                }
            }
            return sb == null ? null : sb.toString();
        }
    }};

    /** Shows a time as "刚刚", "x分钟前", "x小时前", "x天前", or as a date after 30 days. */
    public static void setTime(TextView view, long time) {
        if (view != null) {
            view.setText(friendlyTime(time));
        }
    }

    static String friendlyTime(long time) {
        // Seconds. A time in the future gives a negative diff and shows as 刚刚.
        long diff = (System.currentTimeMillis() - time) / 1000;
        if (diff < 60) {
            return "刚刚";
        } else if (diff < 3600) {
            return diff / 60 + "分钟前";
        } else if (diff < 86400) {
            return diff / 3600 + "小时前";
        } else if (diff < 30 * 86400L) {
            return diff / 86400 + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /**
     * Reads a server time: epoch milliseconds (or seconds), "yyyy-MM-dd HH:mm(:ss)",
     * "yyyy/MM/dd HH:mm:ss", or a date string; -1 if none fits.
     */
    static long parseTime(String text) {
        if (text == null || text.trim().length() == 0) {
            return -1;
        }
        text = text.trim();
        if (text.matches("\\d+")) {
            long t = Long.parseLong(text);
            // Values below 100,000,000,000 are taken as seconds: 1500000000 becomes 1500000000000
            // ms.
            return t < 100000000000L ? t * 1000 : t;
        }
        // Longer forms must come first. parse reads only a prefix, so "yyyy-MM-dd" would accept
        // "2000-01-02 10:00" and drop the time.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd"};
        for (String p : patterns) {
            try {
                return new SimpleDateFormat(p, Locale.CHINA).parse(text).getTime();
            } catch (Exception e) {
                // try the next form
            }
        }
        try {
            // Last resort; an unreadable string throws and gives -1.
            return new Date(text).getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    /** A server time string shown as friendly time, or as it is when it cannot be read. */
    static void setTime(TextView view, String text) {
        long t = parseTime(text);
        // Only the -1 failure is excluded, so epoch 0 still counts as a readable time.
        if (t >= 0) {
            setTime(view, t);
        } else if (view != null) {
            view.setText(text == null ? "" : text);
        }
    }

    public static int dpToPx(Context context, int dp) {
        // Truncated toward zero: 3 dp at density 1.5 is 4.5, which gives 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static boolean isGifImage(String url) {
        if (url == null) {
            return false;
        }
        int q = url.indexOf('?');
        // The query is cut off first, so "a.GIF?x=1" counts as a gif.
        String path = q >= 0 ? url.substring(0, q) : url;
        return path.toLowerCase(Locale.US).endsWith(".gif");
    }

    /** The still first frame of a gif on the image host, shown before the gif is opened. */
    public static String getGifDefaultUrl(String url) {
        if (url == null || url.length() == 0) {
            return "";
        }
        // Joined with "&" when the url already has a query, so the result keeps a single "?".
        return url + (url.contains("?") ? "&" : "?") + "imageMogr2/format/jpg";
    }

    /** Chat (IM) user name of an app user id. */
    public static String getImNameByUid(String uid) {
        // A null uid gives "zcznull".
        return "zcz" + uid;
    }

    public static String getVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** Device id as Umeng's test-device registration asks for it, as JSON. */
    public static String getUMengDeviceInfo(Context context) {
        try {
            JSONObject json = new JSONObject();
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A missing id is sent as "".
            json.put("device_id", id == null ? "" : id);
            json.put("mac", "");
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Deletes a folder with everything in it. */
    public static boolean deleteDirectory(String path) {
        return path != null && deleteFile(new File(path));
    }

    private static boolean deleteFile(File f) {
        // listFiles is null for a plain file or an unreadable folder, which ends the recursion
        // there.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteFile(c);
            }
        }
        // Children's results are ignored. A child left behind makes the folder's delete fail, so
        // the result is false. A path that does not exist counts as deleted.
        return !f.exists() || f.delete();
    }
}
