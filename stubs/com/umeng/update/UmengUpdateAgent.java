// Stand-in for Umeng update check: there is never a newer version; the listener hears
// "no update" (1) on the main thread.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static UmengUpdateListener listener;
    private static boolean autoPopup = true;

    public static void setUpdateAutoPopup(boolean popup) {
        autoPopup = popup;
    }

    public static void setUpdateListener(UmengUpdateListener l) {
        listener = l;
    }

    public static void update(Context context) {
        final UmengUpdateListener l = listener;
        // With no listener set nothing happens, whereas the SDK still checks for updates.
        if (l == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UpdateResponse response = new UpdateResponse();
                response.hasUpdate = false;
                l.onUpdateReturned(1, response);
            }
        });
    }

    /** Only reached with an update, which never comes. */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }
}
