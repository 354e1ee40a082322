/*
 * Maps chat expression codes such as "[:D]" to drawables and turns them into image spans inside
 * message text. The static block fills an insertion-ordered map once, when the class loads.
 * getSmiledText copies the text into a SpannableStringBuilder and hands it to addSmiles, which
 * scans the plain string for every code in map order and spans each match not already covered.
 * containsKey lets callers test whether a piece of text is a code.
 */
package com.calrafen.tools.echat;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.calrafen.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Chat expressions: each code (field ee_N, looked up by name from the face grid) is shown as the
 * drawable of the same name inside message text.
 */
public class SmileUtils {

    /**
     * Each value is the text typed into messages; the number in the field name matches the
     * drawable it is paired with in the static block.
     */
    public static final String ee_1 = "[):]";
    public static final String ee_2 = "[:D]";
    public static final String ee_3 = "[;)]";
    public static final String ee_4 = "[:O]";
    public static final String ee_5 = "[:P]";
    public static final String ee_6 = "[B)]";
    public static final String ee_7 = "[:@]";
    public static final String ee_8 = "[:S]";
    public static final String ee_9 = "[:$]";
    public static final String ee_10 = "[:(]";
    public static final String ee_11 = "[:'(]";
    public static final String ee_12 = "[:|]";
    public static final String ee_13 = "[O:)]";
    public static final String ee_14 = "[>:)]";
    public static final String ee_15 = "[:*]";
    public static final String ee_16 = "[<3]";
    public static final String ee_17 = "[</3]";
    public static final String ee_18 = "[zz]";
    public static final String ee_19 = "[:X]";
    public static final String ee_20 = "[^_^]";
    public static final String ee_21 = "[-_-]";
    public static final String ee_22 = "[T_T]";
    public static final String ee_23 = "[>_<]";
    public static final String ee_24 = "[o_O]";
    public static final String ee_25 = "[8)]";
    public static final String ee_26 = "[:^)]";
    public static final String ee_27 = "[(Y)]";
    public static final String ee_28 = "[(N)]";
    public static final String ee_29 = "[(F)]";
    public static final String ee_30 = "[(*)]";
    public static final String ee_31 = "[(S)]";
    public static final String ee_32 = "[(C)]";
    public static final String ee_33 = "[(G)]";
    public static final String ee_34 = "[(B)]";
    public static final String ee_35 = "[(K)]";

    /**
     * LinkedHashMap keeps the insertion order ee_1 to ee_35, which is the order addSmiles tries
     * the codes in.
     */
    private static final Map<String, Integer> EMOTICONS = new LinkedHashMap<String, Integer>();

    static {
        put(ee_1, R.drawable.ee_1);
        put(ee_2, R.drawable.ee_2);
        put(ee_3, R.drawable.ee_3);
        put(ee_4, R.drawable.ee_4);
        put(ee_5, R.drawable.ee_5);
        put(ee_6, R.drawable.ee_6);
        put(ee_7, R.drawable.ee_7);
        put(ee_8, R.drawable.ee_8);
        put(ee_9, R.drawable.ee_9);
        put(ee_10, R.drawable.ee_10);
        put(ee_11, R.drawable.ee_11);
        put(ee_12, R.drawable.ee_12);
        put(ee_13, R.drawable.ee_13);
        put(ee_14, R.drawable.ee_14);
        put(ee_15, R.drawable.ee_15);
        put(ee_16, R.drawable.ee_16);
        put(ee_17, R.drawable.ee_17);
        put(ee_18, R.drawable.ee_18);
        put(ee_19, R.drawable.ee_19);
        put(ee_20, R.drawable.ee_20);
        put(ee_21, R.drawable.ee_21);
        put(ee_22, R.drawable.ee_22);
        put(ee_23, R.drawable.ee_23);
        put(ee_24, R.drawable.ee_24);
        put(ee_25, R.drawable.ee_25);
        put(ee_26, R.drawable.ee_26);
        put(ee_27, R.drawable.ee_27);
        put(ee_28, R.drawable.ee_28);
        put(ee_29, R.drawable.ee_29);
        put(ee_30, R.drawable.ee_30);
        put(ee_31, R.drawable.ee_31);
        put(ee_32, R.drawable.ee_32);
        put(ee_33, R.drawable.ee_33);
        put(ee_34, R.drawable.ee_34);
        put(ee_35, R.drawable.ee_35);
    }

    private static void put(String code, int res) {
        EMOTICONS.put(code, res);
    }

    /** The text with every expression code replaced by its picture. */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        // The builder is a copy, so the caller's text gets no spans.
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        addSmiles(context, sb);
        return sb;
    }

    /** Puts picture spans over the codes in spannable; true if any was found. */
    public static boolean addSmiles(Context context, Spannable spannable) {
        boolean found = false;
        // Positions are found in the plain string and applied to the same spannable; they stay
        // aligned because setting spans does not change the text.
        String s = spannable.toString();
        for (Map.Entry<String, Integer> e : EMOTICONS.entrySet()) {
            String code = e.getKey();
            // After a match the search resumes past its end, so overlapping occurrences of one
            // code are not both taken; in "[:D][:D]" the matches are at 0 and 4.
            for (int i = s.indexOf(code); i >= 0; i = s.indexOf(code, i + code.length())) {
                // A range overlapped by any existing ImageSpan is skipped, so a second call on the
                // same spannable adds no duplicate spans and found reports only new ones.
                if (spannable.getSpans(i, i + code.length(), ImageSpan.class).length == 0) {
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing over text typed at
                    // either edge.
                    spannable.setSpan(new ImageSpan(context, e.getValue()), i, i + code.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    found = true;
                }
            }
        }
        return found;
    }

    /** Whether key is one of the expression codes, e.g. "[):]". */
    public static boolean containsKey(String key) {
        // Only an exact code matches; a longer string that merely contains a code gives false.
        return EMOTICONS.containsKey(key);
    }
}
