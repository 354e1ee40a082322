/*
 * Lookup tables that map the integer sport codes in SPORT_TYPE to Chinese labels, button drawables
 * and venue names, plus a parallel set of string codes, "y" followed by the same number, with
 * their own labels. Every table is a LinkedHashMap filled in a static block, so iteration follows
 * insertion order, and that is the order any list or button row built from a table will show. The
 * tables do not all cover the same keys, so get() for a code missing from a table returns null.
 */
package com.calrafen.main.config;

import com.calrafen.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class SportTypeUtils {
    /**
     * Holds 15 codes in insertion order, with TENNIS before FOOTBALL; OUTDOOR_SPORT and SELF_SPORT
     * have no label here, so SPORT_TYPE_MAP.get(SPORT_TYPE.OUTDOOR_SPORT) returns null.
     */
    public static Map<Integer, String> SPORT_TYPE_MAP = new LinkedHashMap<Integer, String>();
    
    static {
        // Static blocks run top to bottom when the class initializes; the SPORT_TYPE fields are
        // compile-time constants, so they can be used here before the nested class is declared.
        SPORT_TYPE_MAP.put(SPORT_TYPE.BADMINTON, "羽毛球");
        SPORT_TYPE_MAP.put(SPORT_TYPE.TENNIS, "网球");
        SPORT_TYPE_MAP.put(SPORT_TYPE.FOOTBALL, "足球");
        SPORT_TYPE_MAP.put(SPORT_TYPE.BASKETBALL, "篮球");
        SPORT_TYPE_MAP.put(SPORT_TYPE.BIKE, "骑行");
        SPORT_TYPE_MAP.put(SPORT_TYPE.TABLE_TENNIS, "乒乓球");
        SPORT_TYPE_MAP.put(SPORT_TYPE.SNOOKER, "台球");
        SPORT_TYPE_MAP.put(SPORT_TYPE.RUN, "约跑");
        SPORT_TYPE_MAP.put(SPORT_TYPE.CLIMB_MOUNTAIN, "爬山");
        SPORT_TYPE_MAP.put(SPORT_TYPE.SWIM, "游泳");
        SPORT_TYPE_MAP.put(SPORT_TYPE.EXERCISE, "健身");
        SPORT_TYPE_MAP.put(SPORT_TYPE.YOGA, "瑜伽");
        SPORT_TYPE_MAP.put(SPORT_TYPE.GOLF, "高尔夫");
        SPORT_TYPE_MAP.put(SPORT_TYPE.BOWLING, "保龄球");
        SPORT_TYPE_MAP.put(SPORT_TYPE.OTHER, "其他");
    }
    
    /*
     * 用于显示选择按钮，第一个加了全部图标
     */
    public static Map<Integer, Integer> SPORT_TYPE_RES_MAP = new LinkedHashMap<Integer, Integer>();
    
    static {
        // Key -1 is not among the SPORT_TYPE codes, so it cannot clash with a real sport;
        // iteration yields 18 entries, with -1 at position 0.
        SPORT_TYPE_RES_MAP.put(-1, R.drawable.rb_sport_all);
        SPORT_TYPE_RES_MAP.put(SPORT_TYPE.BADMINTON, R.drawable.rb_badminton);
        SPORT_TYPE_RES_MAP.put(SPORT_TYPE.FOOTBALL, R.drawable.rb_football);
        SPORT_TYPE_RES_MAP.put(SPORT_TYPE.TENNIS, R.drawable.rb_tennis);
        SPORT_TYPE_RES_MAP.put(SPORT_TYPE.TABLE_TENNIS, R.drawable.rb_table_tennis);
        SPORT_TYPE_RES_MAP.put(SPORT_TYPE.BOWLING, R.drawable.rb_bowling);
        SPORT_TYPE_RES_MAP.put(SPORT_TYPE.BASKETBALL, R.drawable.rb_basketball);
        SPORT_TYPE_RES_MAP.put(SPORT_TYPE.SWIM, R.drawable.rb_swim);
        SPORT_TYPE_RES_MAP.put(SPORT_TYPE.RUN,R.drawable.rb_run);
        SPORT_TYPE_RES_MAP.put(SPORT_TYPE.BIKE,R.drawable.rb_bike);
        SPORT_TYPE_RES_MAP.put(SPORT_TYPE.YOGA,R.drawable.rb_yoga);
        SPORT_TYPE_RES_MAP.put(SPORT_TYPE.CLIMB_MOUNTAIN,R.drawable.rb_climb_mountain);
        SPORT_TYPE_RES_MAP.put(SPORT_TYPE.EXERCISE,R.drawable.rb_exercize);
        SPORT_TYPE_RES_MAP.put(SPORT_TYPE.SNOOKER,R.drawable.rb_snooker);
        SPORT_TYPE_RES_MAP.put(SPORT_TYPE.OTHER,R.drawable.rb_other);
        SPORT_TYPE_RES_MAP.put(SPORT_TYPE.GOLF,R.drawable.rb_golf);
        // OUTDOOR_SPORT and SELF_SPORT get a drawable here but appear in none of the label or
        // venue tables.
        SPORT_TYPE_RES_MAP.put(SPORT_TYPE.OUTDOOR_SPORT,R.drawable.rb_outdoor_sport);
        SPORT_TYPE_RES_MAP.put(SPORT_TYPE.SELF_SPORT,R.drawable.rb_self_sport);
    }
    /**
     * Integer codes: 1 to 64 doubling, then 65 to 68, then 99, 126, 101, 102, 30 and 35. They are
     * keys of SPORT_TYPE_MAP, SPORT_TYPE_RES_MAP and SPORT_TYPE_YUE_PLACE, so they must stay
     * distinct; a duplicate would make a later put overwrite an earlier one.
     */
    public static class SPORT_TYPE {
        public static final int BADMINTON = 1;
        public static final int FOOTBALL = 2;
        public static final int TENNIS = 4;
        public static final int TABLE_TENNIS = 8;
        public static final int BOWLING = 16;
        public static final int BASKETBALL = 32;
        public static final int SWIM = 64;
        public static final int RUN = 65;
        public static final int BIKE = 66;
        public static final int YOGA = 67;
        public static final int CLIMB_MOUNTAIN = 68;
        public static final int EXERCISE = 99;
        public static final int SNOOKER = 126;
        public static final int OTHER = 101;
        public static final int GOLF = 102;
        public static final int OUTDOOR_SPORT = 30;
        public static final int SELF_SPORT = 35;
        
    };
    
    /**
     * Each string is "y" plus the matching SPORT_TYPE number (BASKETBALL 32 becomes "y32"), so a
     * change to one set must be made in the other.
     */
    public static class SPORT_TYPE_YUE{
        public static final String BADMINTON = "y1";
        public static final String FOOTBALL = "y2";
        public static final String TENNIS = "y4";
        public static final String TABLE_TENNIS = "y8";
        public static final String BOWLING = "y16";
        public static final String BASKETBALL = "y32";
        public static final String SWIM = "y64";
        public static final String RUN = "y65";
        public static final String BIKE = "y66";
        public static final String YOGA = "y67";
        public static final String CLIMB_MOUNTAIN = "y68";
        public static final String EXERCISE = "y99";
        public static final String SNOOKER = "y126";
        public static final String OTHER = "y101";
        public static final String GOLF = "y102";
        public static final String OUTDOOR_SPORT = "y30";
        public static final String SELF_SPORT = "y35";
    }
    
    /**
     * Lists the same 15 sports in the same order as SPORT_TYPE_MAP, but keyed by the "y" strings
     * and with mostly different labels; a lookup with an Integer key finds nothing here.
     */
    public static Map<String,String> SPORT_TYPE_YUE_MAP = new LinkedHashMap<String, String>();
    static{
        SPORT_TYPE_YUE_MAP.put(SPORT_TYPE_YUE.BADMINTON, "羽毛球");
        SPORT_TYPE_YUE_MAP.put(SPORT_TYPE_YUE.TENNIS, "约网球");
        SPORT_TYPE_YUE_MAP.put(SPORT_TYPE_YUE.FOOTBALL, "约踢球");
        SPORT_TYPE_YUE_MAP.put(SPORT_TYPE_YUE.BASKETBALL, "约篮球");
        SPORT_TYPE_YUE_MAP.put(SPORT_TYPE_YUE.BIKE, "约骑友");
        SPORT_TYPE_YUE_MAP.put(SPORT_TYPE_YUE.TABLE_TENNIS, "约乒乓");
        SPORT_TYPE_YUE_MAP.put(SPORT_TYPE_YUE.SNOOKER, "约台球");
        SPORT_TYPE_YUE_MAP.put(SPORT_TYPE_YUE.RUN, "约跑友");
        SPORT_TYPE_YUE_MAP.put(SPORT_TYPE_YUE.CLIMB_MOUNTAIN, "约爬山");
        SPORT_TYPE_YUE_MAP.put(SPORT_TYPE_YUE.SWIM, "约游泳");
        SPORT_TYPE_YUE_MAP.put(SPORT_TYPE_YUE.EXERCISE, "约健身");
        SPORT_TYPE_YUE_MAP.put(SPORT_TYPE_YUE.YOGA, "约瑜伽");
        SPORT_TYPE_YUE_MAP.put(SPORT_TYPE_YUE.GOLF, "高尔夫");
        SPORT_TYPE_YUE_MAP.put(SPORT_TYPE_YUE.BOWLING, "保龄球");
        SPORT_TYPE_YUE_MAP.put(SPORT_TYPE_YUE.OTHER, "等你来");
    }
    /**
     * Covers 12 codes; RUN, BIKE, CLIMB_MOUNTAIN, OUTDOOR_SPORT and SELF_SPORT are absent and
     * return null, while OTHER is present with an empty string.
     */
    public static Map<Integer, String> SPORT_TYPE_YUE_PLACE = new LinkedHashMap<Integer, String>();
    static{
        SPORT_TYPE_YUE_PLACE.put(SPORT_TYPE.BADMINTON,"羽毛球馆");
        SPORT_TYPE_YUE_PLACE.put(SPORT_TYPE.TENNIS,"网球场");
        SPORT_TYPE_YUE_PLACE.put(SPORT_TYPE.FOOTBALL,"足球场");
        SPORT_TYPE_YUE_PLACE.put(SPORT_TYPE.BASKETBALL,"篮球场");
        SPORT_TYPE_YUE_PLACE.put(SPORT_TYPE.TABLE_TENNIS,"乒乓球馆");
        SPORT_TYPE_YUE_PLACE.put(SPORT_TYPE.SNOOKER,"桌球馆");
        SPORT_TYPE_YUE_PLACE.put(SPORT_TYPE.SWIM,"游泳馆");
        SPORT_TYPE_YUE_PLACE.put(SPORT_TYPE.EXERCISE,"健身房");
        SPORT_TYPE_YUE_PLACE.put(SPORT_TYPE.YOGA,"瑜伽会所");
        SPORT_TYPE_YUE_PLACE.put(SPORT_TYPE.GOLF,"高尔夫");
        SPORT_TYPE_YUE_PLACE.put(SPORT_TYPE.BOWLING,"保龄球馆");
        SPORT_TYPE_YUE_PLACE.put(SPORT_TYPE.OTHER,"");
    }
    
    
}
