/*
 * Turns a string's UTF-8 bytes into an MD5 digest written as 32 lower-case hex digits; null is
 * hashed as the empty string.
 */
package com.calrafen.tools;

import java.security.MessageDigest;

/**
 * MD5 digest of a string, as 32 lower-case hex digits (passwords and the chat password).
 */
public class MD5 {

    public static String hash(String text) {
        if (text == null) {
            text = "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : bytes) {
                // Each byte gives two hex digits, high nibble first; masking with 0xf undoes sign
                // extension, so byte -1 gives "ff".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
