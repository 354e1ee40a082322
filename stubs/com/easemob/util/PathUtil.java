// Stand-in for Easemob's com.easemob.util.PathUtil: folders for the current user's chat images,
// voice clips and files, under the app's files dir (the temp dir before EMChat knows a Context).
package com.easemob.util;

import android.content.Context;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

import java.io.File;

public class PathUtil {
    private static final PathUtil INSTANCE = new PathUtil();

    public static PathUtil getInstance() {
        return INSTANCE;
    }

    public File getImagePath() { return dir("image"); }
    public File getVoicePath() { return dir("voice"); }
    public File getFilePath() { return dir("file"); }

    private static File dir(String kind) {
        Context c = EMChat.getInstance().getAppContext();
        File base = c != null ? new File(c.getFilesDir(), "easemob")
                : new File(System.getProperty("java.io.tmpdir"), "easemob");
        String user = EMChatManager.getInstance().getCurrentUser();
        File d = new File(new File(base, user != null ? user : "anonymous"), kind);
        d.mkdirs();
        return d;
    }
}
