package com.calrafen.tools;

import java.util.regex.Pattern;

/**
 * Input rules of the sign-up and profile screens.
 */
public class InputValidator {

    /** Mainland mobile number: 11 digits starting with 1. */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    /** "至少6位数的密码，且不含特殊字符": letters and digits, 6 or more. */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,}$");

    /** "昵称请输入2-15个字,支持中英文,数字和"_"". */
    private static final Pattern NICK = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]{2,15}$");

    public static boolean isPhone(String phone) {
        // Surrounding spaces are trimmed before matching; the password below is not trimmed, so
        // spaces make it fail.
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    public static boolean isRegisterPasswordValid(String pwd) {
        return pwd != null && PASSWORD.matcher(pwd).matches();
    }

    public static boolean isRegisterAccountNameValid(String name) {
        // The name is trimmed too, so 2 to 15 characters are counted without outer spaces.
        return name != null && NICK.matcher(name.trim()).matches();
    }
}
