/*
 * Handles broadcasts from the JPush SDK. Custom messages carrying JSON extras become local
 * status-bar notifications, each opening a screen chosen by the message's type. Taps on SDK-shown
 * notifications may start an update check and then open the main screen. onReceive parses the
 * extras, fills a Bundle and builds an Intent and PendingIntent, then hands them to
 * displayPushAppNotify, which forwards to sendNotifation. cancelNoti removes a notification by the
 * same id that was used to post it.
 */
package com.calrafen.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.common.utils.LogUtil;
import com.umeng.update.UmengUpdateAgent;
import com.calrafen.R;
import com.calrafen.activity.FindItemActivity;
import com.calrafen.activity.GroupNameActivity;
import com.calrafen.activity.MainActivity;
import com.calrafen.activity.TagHistoryActivity;
import com.calrafen.activity.TopicActivty;
import com.calrafen.tools.HttpUtil;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushRecevier extends BroadcastReceiver {
    /**
     * Base offsets for notification ids and request codes. A random 0..9998 is added, so reply ids
     * fall in 10000..19998 and the other types in 20000..29998.
     */
    private static final int NOTIFY_REPLY = 10000;
    private static final int NOTIFY_CREATE_ACT = 20000;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // These stay empty if the extras JSON cannot be parsed, and an empty type matches no
        // branch below, so no notification is posted.
        String type = "";
        String aid = "";
        String back = "";
        // Registration-id broadcasts are accepted but nothing is done with them.
        if (JPushInterface.ACTION_REGISTRATION_ID
                .equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
                .getAction())) {
            Log.i("network",
                    "收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            String alertTitle = bundle.getString(JPushInterface.EXTRA_TITLE);
            String alertMsg = bundle
                    .getString(JPushInterface.EXTRA_MESSAGE);
            try {
                // The extras must be a JSON object with the keys msgContentType, actid and isback.
                // getString throws JSONException for a missing key, which skips the remaining
                // reads.
                JSONObject js = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                type = HttpUtil.getInstance().dataOrNull(js.getString("msgContentType"));
                aid = HttpUtil.getInstance().dataOrNull(js.getString("actid"));
                back = HttpUtil.getInstance().dataOrNull(js.getString("isback"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // notifi=true and the type and back values go to every target screen, and each branch
            // then adds its own id key.
            Bundle b = new Bundle();
            b.putBoolean("notifi", true);
            b.putString("type", type);
            b.putString("back",back);
            // Both act_reply and act open FindItemActivity with the numeric id under aId.
            if ("act_reply".equals(type) || "act".equals(type)) {
                Intent mIntent = new Intent(context, FindItemActivity.class);
                b.putLong("aId", Long.parseLong(aid));
                mIntent.putExtras(b);
                // CLEAR_TOP finishes any activities above an existing instance of the target in
                // the task.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Random r = new Random();
                // The random request code keeps this PendingIntent distinct from ones still
                // pending, so FLAG_UPDATE_CURRENT does not overwrite an earlier notification's
                // extras. The same number is reused as the notification id; for example, x=42
                // gives 10042 for both.
                int x = r.nextInt(9999);
                PendingIntent pi = PendingIntent.getActivity(context, x + NOTIFY_REPLY,
                        mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                displayPushAppNotify(context, alertTitle, alertMsg,
                        x + NOTIFY_REPLY, pi);
            } else if ("mycreateact".equals(type)) {
                Intent mIntent = new Intent(context, FindItemActivity.class);
                b.putLong("aId", Long.parseLong(aid));
                // mycreateact also stores the id as a string under my.
                b.putString("my",aid);
                mIntent.putExtras(b);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Random r = new Random();
                int x = r.nextInt(9999);
                PendingIntent pi = PendingIntent.getActivity(context, x + NOTIFY_CREATE_ACT,
                        mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                displayPushAppNotify(context, alertTitle, alertMsg,
                        x + NOTIFY_CREATE_ACT, pi);
            } else if ("topic".equals(type)) {
                Intent mIntent = new Intent(context, TopicActivty.class);
                // Topic screens read the id under id rather than aId, and get where=menu.
                b.putLong("id", Long.parseLong(aid));
                b.putString("where", "menu");
                mIntent.putExtras(b);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Random r = new Random();
                int x = r.nextInt(9999);
                PendingIntent pi = PendingIntent.getActivity(context, x + NOTIFY_CREATE_ACT,
                        mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                displayPushAppNotify(context, alertTitle, alertMsg,
                        x + NOTIFY_CREATE_ACT, pi);
            } else if ("inviteteam".equals(type)) {
                Intent mIntent = new Intent(context, GroupNameActivity.class);
                b.putLong("aId", Long.parseLong(aid));
                mIntent.putExtras(b);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Random r = new Random();
                int x = r.nextInt(9999);
                PendingIntent pi = PendingIntent.getActivity(context, x + NOTIFY_CREATE_ACT,
                        mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                displayPushAppNotify(context, alertTitle, alertMsg,
                        x + NOTIFY_CREATE_ACT, pi);
            }else if ("addtag".equals(type)){
                Intent mIntent = new Intent(context, TagHistoryActivity.class);
                mIntent.putExtras(b);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Here the request code is fixed at 0, so every addtag notification updates one
                // shared PendingIntent and all of them open with the latest extras. Only the
                // notification id is random.
                PendingIntent pi = PendingIntent.getActivity(context, 0,
                        mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                Random r = new Random();
                int x = r.nextInt(9999);
                displayPushAppNotify(context, alertTitle, alertMsg,
                        x + NOTIFY_CREATE_ACT, pi);
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED
                .equals(intent.getAction())) {
            LogUtil.i("TAG", "收到通知");
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
                .getAction())) {

            System.out.println("用户点击打开了通知");
            try {
                // An opened notification whose extras hold a non-empty update value triggers the
                // Umeng update check. A missing update key raises JSONException, which is printed
                // and skips the check.
                JSONObject js = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                String data = js.getString("update");
                if (data != null && !"".equals(data)) {
                    LogUtil.i("TAG","更新通知");
                    UmengUpdateAgent.update(context);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // MainActivity starts whether or not the update check ran. FLAG_ACTIVITY_NEW_TASK is
            // required because a receiver's Context is not an Activity.
            Intent intentMain = new Intent(context, MainActivity.class);
            intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intentMain);

        }
    }

    /**
     * Maps a push message onto sendNotifation: the title becomes the content title, the message
     * serves as both ticker and body, and the time is now. FLAG_AUTO_CANCEL clears the
     * notification when it is tapped.
     */
    private void displayPushAppNotify(Context context, String contentTitle,
                                      String msg, int notifyId, PendingIntent pi) {
        String below = contentTitle;
        String tickerText = msg;
        sendNotifation(context, R.drawable.ic_launcher, tickerText,
                System.currentTimeMillis(), below, msg, pi, notifyId,
                Notification.FLAG_AUTO_CANCEL);
    }

    /**
     * Builds a notification with the legacy constructor and setLatestEventInfo, ORs the given flag
     * into its flags and posts it. Posting again with an id that is already showing replaces that
     * notification.
     */
    public static void sendNotifation(Context context, int icon,
                                      String tickerText, long mWhen, String contentTitle,
                                      String contentText, PendingIntent pendintIntent, int id, int flag) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification mNotification = new Notification(icon, tickerText, mWhen);
        mNotification.setLatestEventInfo(context, contentTitle, contentText,
                pendintIntent);
        mNotification.flags |= flag;
        // This is an assignment, not an OR, so sound is the only default and vibration and lights
        // stay off.
        mNotification.defaults = Notification.DEFAULT_SOUND;
        mNotificationManager.notify(id, mNotification);
    }

    /**
     * Removes the notification posted under id. Callers need the exact id, such as the randomly
     * offset ids built in onReceive.
     */
    public static void cancelNoti(Context context, int id) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(id);
    }

}
