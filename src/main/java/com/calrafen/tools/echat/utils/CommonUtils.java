package com.calrafen.tools.echat.utils;

import android.os.Environment;

import com.easemob.chat.EMMessage;

/**
 * Chat helpers: storage check and the message type of the server's history records.
 */
public class CommonUtils {

    /** Whether external storage (for voice and picture files) is there. */
    public static boolean isExitsSdcard() {
        // Only a writable mount counts; read-only storage gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Message type of a history body type as the chat server writes it: "txt", "img", "audio",
     * "video", "loc", "file", "cmd" (TXT for anything else).
     */
    public static EMMessage.Type getMessageTypeFromHistory(String type) {
        // The constant is compared first, so a null type reaches TXT. Matching is case-sensitive:
        // "IMG" is TXT.
        if ("img".equals(type)) {
            return EMMessage.Type.IMAGE;
        } else if ("audio".equals(type)) {
            return EMMessage.Type.VOICE;
        } else if ("video".equals(type)) {
            return EMMessage.Type.VIDEO;
        } else if ("loc".equals(type)) {
            return EMMessage.Type.LOCATION;
        } else if ("file".equals(type)) {
            return EMMessage.Type.FILE;
        } else if ("cmd".equals(type)) {
            return EMMessage.Type.CMD;
        }
        return EMMessage.Type.TXT;
    }
}
