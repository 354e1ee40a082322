package com.calrafen.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.calrafen.main.service.YYDService;

/**
 * Static UI helpers; the global overlay (percent gained) and the app's foreground state are kept
 * by YYDService, so these send it the matching actions.
 */
public class ViewUtils {

    /** Asks YYDService to add the points of a done task type ("zan", "share", "ja"...). */
    public static void increasePercent(Context context, String type) {
        sendToService(context, YYDService.ACTION_INCREASE_PERCENT, type);
    }

    /** Tells YYDService that a screen is at "onResume" or "onStop". */
    public static void saveAppStatus(Context context, String type) {
        sendToService(context, YYDService.ACTION_SAVE_APP_STATUS, type);
    }

    /** Removes YYDService's floating overlays when a screen goes away. */
    public static void removeGlobalView(Activity activity) {
        sendToService(activity, YYDService.ACTION_REMOVE_GLOBAL_VIEW, null);
    }

    /**
     * Every action goes to YYDService as an explicit intent; "type" is added only when given.
     */
    private static void sendToService(Context context, String action, String type) {
        Intent intent = new Intent(context, YYDService.class);
        intent.setAction(action);
        if (type != null) {
            intent.putExtra("type", type);
        }
        try {
            // The caller gets no sign of failure, and the action is lost.
            context.startService(intent);
        } catch (Exception e) {
            // a service cannot be started from the background on newer systems; nothing to show
        }
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view still carries the window token needed to close the
        // keyboard.
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static DisplayMetrics getScreenInfo(Context context) {
        // Size and density of the current configuration.
        return context.getResources().getDisplayMetrics();
    }
}
