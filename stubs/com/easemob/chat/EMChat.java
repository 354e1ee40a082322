// Stand-in for Easemob's com.easemob.chat.EMChat: takes the app Context that lets the chat
// replacement keep its data on the device (files dir, "easemob" folder) and send broadcasts.
// A different Context (a new app instance) starts from what that device holds, and the last
// signed-in user is signed in again, as the SDK's auto log-in does.
package com.easemob.chat;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class EMChat {
    private static final EMChat INSTANCE = new EMChat();
    private Context context;

    public static EMChat getInstance() {
        return INSTANCE;
    }

    public void init(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        synchronized (this) {
            if (app == context) return;
            if (context != null) {
                EMChatManager.getInstance().reset();
                EMGroupManager.getInstance().reset();
            }
            context = app;
        }
        String user = EMChatManager.getInstance().getCurrentUser();
        EMChatManager.getInstance().attach(user != null ? user : readText("last_user"));
    }

    public Context getAppContext() {
        return context;
    }

    static File file(String name) {
        Context c = INSTANCE.context;
        return c == null ? null : new File(new File(c.getFilesDir(), "easemob"), name);
    }

    static String readText(String name) {
        File f = file(name);
        try {
            return f != null && f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
        } catch (Exception e) {
            Log.w("EMChat", "cannot read " + f, e);
            return null;
        }
    }

    static JSONObject read(String name) {
        String s = readText(name);
        try {
            return s == null ? null : new JSONObject(s);
        } catch (Exception e) {
            return null;
        }
    }

    /** Writes the file (or deletes it for null text); does nothing until a Context is known. */
    static void write(String name, String text) {
        File f = file(name);
        if (f == null) return;
        try {
            if (text == null) {
                f.delete();
            } else {
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            Log.w("EMChat", "cannot write " + f, e);
        }
    }
}
