package com.calrafen.tools;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers for the birth date picker.
 */
public class DateUtils {

    /**
     * month is 1-based (1 = January); a day below 1 means the first of the month.
     */
    public static Date constructDate(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        // Clears every field, milliseconds included, so equal inputs give equal Dates.
        c.clear();
        // The lenient Calendar rolls over: 31 in a 30-day month becomes the first of the next
        // month.
        c.set(year, month - 1, Math.max(day, 1), hour, minute, second);
        return c.getTime();
    }

    /** Full years from birthday until today; 0 for a date in the future. */
    public static int getAge(Date birthday) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int nm = now.get(Calendar.MONTH), bm = birth.get(Calendar.MONTH);
        // e.g. born on 10 June, on 9 June the year difference is one too many.
        if (nm < bm || (nm == bm && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return Math.max(age, 0);
    }
}
