package com.calrafen.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.main.config.Constants;
import com.calrafen.main.config.SportTypeUtils;
import com.calrafen.main.config.SportTypeUtils.SPORT_TYPE;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shared helpers of the screens: null-safe text, image urls, sport names and icons, distances,
 * cache size, phone checks.
 */
public class CommonUtil {

    /** Key of getProperties for the image host that relative image paths hang under. */
    public static final String KEY_IMAGE_HOST = "birdBoyAddress";

    /** Icon of each sport, not selected (also the "likes this sport" badge). */
    private static final Map<Integer, Integer> SPORT_ICONS = new HashMap<Integer, Integer>();

    static {
        // Sports missing here fall back to sport_normal_other in getSportImageNoPress.
        SPORT_ICONS.put(SPORT_TYPE.BADMINTON, R.drawable.sport_normal_badminton);
        SPORT_ICONS.put(SPORT_TYPE.FOOTBALL, R.drawable.sport_normal_football);
        SPORT_ICONS.put(SPORT_TYPE.TENNIS, R.drawable.sport_normal_tennis);
        SPORT_ICONS.put(SPORT_TYPE.TABLE_TENNIS, R.drawable.sport_normal_table_tennis);
        SPORT_ICONS.put(SPORT_TYPE.BOWLING, R.drawable.sport_normal_bowling);
        SPORT_ICONS.put(SPORT_TYPE.BASKETBALL, R.drawable.sport_normal_basketball);
        SPORT_ICONS.put(SPORT_TYPE.SWIM, R.drawable.sport_normal_swim);
        SPORT_ICONS.put(SPORT_TYPE.RUN, R.drawable.sport_normal_run);
        SPORT_ICONS.put(SPORT_TYPE.BIKE, R.drawable.sport_normal_bike);
        SPORT_ICONS.put(SPORT_TYPE.YOGA, R.drawable.sport_normal_yoga);
        SPORT_ICONS.put(SPORT_TYPE.CLIMB_MOUNTAIN, R.drawable.sport_normal_climb_mountain);
        SPORT_ICONS.put(SPORT_TYPE.EXERCISE, R.drawable.sport_normal_exercise);
        SPORT_ICONS.put(SPORT_TYPE.SNOOKER, R.drawable.sport_normal_snooker);
        SPORT_ICONS.put(SPORT_TYPE.OTHER, R.drawable.sport_normal_other);
        SPORT_ICONS.put(SPORT_TYPE.GOLF, R.drawable.sport_normal_golf);
        SPORT_ICONS.put(SPORT_TYPE.OUTDOOR_SPORT, R.drawable.sport_normal_outdoor_sport);
        SPORT_ICONS.put(SPORT_TYPE.SELF_SPORT, R.drawable.sport_normal_self_sport);
    }

    /** null (or the text "null") becomes "". */
    public static String dataOrNull(Object o) {
        if (o == null) {
            return "";
        }
        String s = String.valueOf(o);
        return "null".equals(s) ? "" : s;
    }

    /** null or empty becomes "0". */
    public static String dataOr0(Object o) {
        String s = dataOrNull(o);
        // Blank text also gives "0"; other text is returned untrimmed.
        return s.trim().length() == 0 ? "0" : s;
    }

    /** Full url of an image: absolute urls stay, server paths get the image host. */
    public static String url(String path) {
        // Empty and "null" give "" rather than the bare host.
        if (path == null || path.length() == 0 || "null".equals(path)) {
            return "";
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // A slash is added only when missing, so "a/b.jpg" and "/a/b.jpg" give the same url.
        return Constants.BASE_IMGAGE_URL + (path.startsWith("/") ? "" : "/") + path;
    }

    /**
     * App settings by key: "birdBoyAddress" the image host; a sport id ("1") its name; "y" plus a
     * sport id its "约" label; no key "不限". Unknown keys give "".
     */
    public static String getProperties(Context context, String key) {
        if (key == null || key.length() == 0) {
            return "不限";
        }
        if (KEY_IMAGE_HOST.equals(key)) {
            return Constants.BASE_IMGAGE_URL;
        }
        // Checked after the host key; any key starting with "y" goes only to the "约" map, never to
        // sport names.
        if (key.startsWith("y")) {
            String s = SportTypeUtils.SPORT_TYPE_YUE_MAP.get(key);
            return s == null ? "" : s;
        }
        return getSportName(key);
    }

    /** Name of a sport id such as "1" (羽毛球); "" if unknown. */
    public static String getSportName(String type) {
        String s = SportTypeUtils.SPORT_TYPE_MAP.get(toInt(type));
        return s == null ? "" : s;
    }

    /** Selected icon of a sport id. */
    public static int getSportImagePress(String type) {
        Integer res = SportTypeUtils.SPORT_TYPE_RES_MAP.get(toInt(type));
        // Unknown or unparsable ids show rb_other.
        return res == null ? R.drawable.rb_other : res;
    }

    /** Unselected icon of a sport id. */
    public static int getSportImageNoPress(String type) {
        Integer res = SPORT_ICONS.get(toInt(type));
        return res == null ? R.drawable.sport_normal_other : res;
    }

    /** Badge of a user's favourite sport. */
    public static int getLikeImage(String like) {
        return getSportImageNoPress(like);
    }

    /**
     * null, blank or non-numeric text all end in the catch.
     */
    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            // Integer.MIN_VALUE makes the map lookups miss, so callers use their fallbacks.
            return Integer.MIN_VALUE;
        }
    }

    /** Distance in km: under 0.5 "<500米", under 1 "<1km", else two decimals ("1.23km"). */
    public static void setDist(TextView view, double km) {
        // e.g. 0.3 gives "<500米", 0.8 "<1km", 1.234 "1.23km"; negative values give "<500米".
        if (km < 0.5) {
            view.setText("<500米");
        } else if (km < 1) {
            view.setText("<1km");
        } else {
            // Locale.US keeps the dot as decimal separator on every device language.
            view.setText(String.format(Locale.US, "%.2fkm", km));
        }
    }

    /** Friendly time ("x分钟前") of a time in milliseconds (or seconds). */
    public static void setTime(TextView view, long time) {
        // Values under 100000000000 are taken as seconds, e.g. 1500000000 becomes 1500000000000.
        Util.setTime(view, time < 100000000000L ? time * 1000 : time);
    }

    public static void setTime(TextView view, String time) {
        Util.setTime(view, time);
    }

    /** A price: digits with at most two decimals. */
    public static boolean isPrice(String s) {
        // "12", "12.5" and "12.50" pass; "12.", ".5", "-1" and "12.345" fail.
        return s != null && s.matches("^\\d+(\\.\\d{1,2})?$");
    }

    public static boolean isNum(String s) {
        // Digits only: "", "-1" and "1.0" fail.
        return s != null && s.matches("^\\d+$");
    }

    /** True when the account has no usable phone number yet (the server gives "110" for none). */
    public static boolean needBindPhone(String mobile) {
        // null, "110" and anything else isPhone rejects all need binding.
        return !InputValidator.isPhone(mobile);
    }

    /** This device's IPv4 address, or 127.0.0.1. */
    public static String getIp() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis != null && nis.hasMoreElements()) {
                Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress a = addrs.nextElement();
                    // First non-loopback IPv4 address in interface order; IPv6 addresses are
                    // skipped.
                    if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no network interface readable
        }
        return "127.0.0.1";
    }

    /** Opens the dialer with the number. */
    public static void callBySelf(Context context, String mobile) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
        // Needed when context is not an Activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Size of the app's caches (images included), e.g. "1.25MB". */
    public static String getTotalCacheSize(Context context) {
        // getExternalCacheDir can be null without external storage; sizeOf counts null as 0.
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        if (size < 1024) {
            // e.g. 0 gives "0K", 500 "500B", 2048 "2.00KB".
            return size == 0 ? "0K" : size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        }
        return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
    }

    /** Empties the image loader's disk cache and the app's cache folders. */
    public static void clearDiskCache(Context context) {
        // The image loader throws when used before it is initialised, so its cache is skipped
        // then.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearDiskCache();
        }
        clear(context.getCacheDir());
        clear(context.getExternalCacheDir());
    }

    private static long sizeOf(File f) {
        if (f == null || !f.exists()) {
            return 0;
        }
        File[] children = f.listFiles();
        // listFiles is null for a plain file, so its own length counts.
        if (children == null) {
            return f.length();
        }
        long size = 0;
        for (File c : children) {
            size += sizeOf(c);
        }
        return size;
    }

    private static void clear(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File c : children) {
                // Children go first so each folder is empty before its own delete; the cache
                // folders themselves stay.
                clear(c);
                c.delete();
            }
        }
    }
}
