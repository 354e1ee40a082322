/*
 * Handles JPush broadcasts and turns each one into a status-bar notification or a direct screen
 * launch. For a custom message, the extras JSON supplies a type and an id. The type picks the
 * target activity, and the id and flags go into a Bundle carried by a PendingIntent, which
 * displayPushAppNotify hands to sendNotifation. A "topic" message first fetches the topic over
 * HTTP in getData and posts its notification only from the response callback. When a push
 * notification is opened, the extras JSON is checked against a fixed list of keys in order, and
 * the first match starts its screen at once.
 */
package com.calrafen.main.receiver;

import android.app.ActivityManager;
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
import com.common.volleyext.RequestClient;
import com.umeng.update.UmengUpdateAgent;
import com.calrafen.R;
import com.calrafen.disconver.activity.ActionInfoActivity;
import com.calrafen.disconver.activity.ActionInfoOwnerActivity;
import com.calrafen.disconver.activity.DisconverTopActivity;
import com.calrafen.disconver.activity.GroupNameActivity;
import com.calrafen.disconver.activity.TagHistoryActivity;
import com.calrafen.disconver.activity.TagTopicListActivity;
import com.calrafen.disconver.activity.VoteInfoActivity;
import com.calrafen.disconver.entity.TopicResponse;
import com.calrafen.home.activity.TopicActivty;
import com.calrafen.main.activity.MainActivity;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.my.activity.CoachInfoActivity;
import com.calrafen.tools.CommonUtil;

import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushRecevier extends BroadcastReceiver {

    /**
     * These are base ids. A random offset of 0 to 9998 is added, so reply notifications use 10000
     * to 19998 and every other kind uses 20000 to 29998, and the two ranges never overlap.
     */
    private static final int NOTIFY_REPLY = 10000;
    private static final int NOTIFY_CREATE_ACT = 20000;


    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast with no extras is only logged, since every branch below reads from this
        // bundle.
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            Log.i("network", "收到了自定义消息。-null");
        } else {
            Log.i("network", "收到了自定义消息。");
            String aid = "";
            String type = "";
            String back = "";
            // Registration broadcasts are accepted with no handling.
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                //收到我订阅的活动的评论消息  或  //收到我发起的活动的评论消息
                String contentTitle = bundle.getString(JPushInterface.EXTRA_TITLE);
                String contentText = bundle.getString(JPushInterface.EXTRA_MESSAGE);

                try {
                    // If the extras are not valid JSON, type, aid and back stay empty, so the
                    // chain below falls to the final else and the notification opens MainActivity.
                    JSONObject jsonObject = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    type = CommonUtil.dataOrNull(jsonObject.optString("msgContentType"));
                    aid = CommonUtil.dataOrNull(jsonObject.optString("actid"));
                    back = CommonUtil.dataOrNull(jsonObject.optString("isback"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Bundle bundleAct = new Bundle();
                // needtomain is set from isAppOnForeground, which returns true when the app's
                // process exists but is neither visible nor foreground.
                if (isAppOnForeground(context)) {
                    bundleAct.putBoolean("needtomain", true);
                }
                // These extras go to every target of this branch except topic, whose notification
                // builds its own bundle in getData.
                bundleAct.putBoolean("notifi", true);
                bundleAct.putString("type", type);
                bundleAct.putString("back", back);

                if ("act_reply".equals(type) || "act".equals(type)) {//评论消息
                    Intent notificationIntent = new Intent(context, ActionInfoActivity.class);
                    // actid must be numeric here: Long.parseLong throws NumberFormatException on
                    // an empty or non-numeric value, and nothing in this method catches it.
                    bundleAct.putLong("aId", Long.parseLong(aid));
                    notificationIntent.putExtras(bundleAct);

                    // With CLEAR_TOP, if the target activity is already in the task, the
                    // activities above it are closed and that instance is reused instead of a
                    // second copy being stacked.
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Random random = new Random();
                    // nextInt(9999) yields 0 to 9998; for example, 42 gives both the notification
                    // id and the request code 10042.
                    int rInt = random.nextInt(9999);
                    // The notification id is used as the request code, so earlier notifications
                    // for the same activity class keep the extras of their own pending intent.
                    PendingIntent contentIntent = PendingIntent.getActivity(context, rInt + NOTIFY_REPLY, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    displayPushAppNotify(context, contentTitle, contentText, rInt + NOTIFY_REPLY, contentIntent);
                } else if ("mycreateact".equals(type)) { //收到我发起的活动的评论消息
                    Intent notificationIntent = new Intent(context, ActionInfoOwnerActivity.class);
                    bundleAct.putLong("aId", Long.parseLong(aid));
                    // The owner screen also receives the same id as text under "my".
                    bundleAct.putString("my", aid);
                    notificationIntent.putExtras(bundleAct);

                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Random random = new Random();
                    int rInt = random.nextInt(9999);
                    PendingIntent contentIntent = PendingIntent.getActivity(context, rInt + NOTIFY_CREATE_ACT, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    displayPushAppNotify(context, contentTitle, contentText, rInt + NOTIFY_CREATE_ACT, contentIntent);
                } else if ("topic".equals(type)) {//话题
                    // No notification is posted here; getData posts it once the topic request
                    // returns.
                    getData(context, Long.parseLong(aid), contentTitle, contentText);
                } else if ("inviteteam".equals(type)) {//邀请加入分组
                    Intent notificationIntent = new Intent(context, GroupNameActivity.class);
                    bundleAct.putLong("aId", Long.parseLong(aid));
                    notificationIntent.putExtras(bundleAct);

                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Random random = new Random();
                    int rInt = random.nextInt(9999);
                    // This uses the same base as "mycreateact", so these ids share the 20000
                    // range.
                    PendingIntent contentIntent = PendingIntent.getActivity(context, rInt + NOTIFY_CREATE_ACT, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    displayPushAppNotify(context, contentTitle, contentText, rInt + NOTIFY_CREATE_ACT, contentIntent);
                } else if ("addtag".equals(type)) {//收藏标签
                    Intent notificationIntent = new Intent(context, TagHistoryActivity.class);
                    // The tag history screen shows the signed-in user's own history.
                    bundleAct.putString("userId", String.valueOf(LoginInfo.getInstance().getAccount(context).getUserid()));
                    notificationIntent.putExtras(bundleAct);

                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Request code 0 with FLAG_UPDATE_CURRENT means a later notification of this
                    // kind rewrites the extras of the PendingIntent held by an earlier one, unlike
                    // the branches that use the random id as request code.
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    Random random = new Random();
                    int rInt = random.nextInt(9999);
                    displayPushAppNotify(context, contentTitle, contentText, rInt + NOTIFY_CREATE_ACT, contentIntent);
                } else if ("coach_reply".equals(type)) {//教练_评论
                    Intent notificationIntent = new Intent(context, CoachInfoActivity.class);
                    // Here actid is passed to CoachInfoActivity as a long under the userId extra.
                    bundleAct.putLong("userId", Long.parseLong(aid));
                    notificationIntent.putExtras(bundleAct);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Random random = new Random();
                    int rInt = random.nextInt(9999);
                    PendingIntent contentIntent = PendingIntent.getActivity(context, rInt + NOTIFY_CREATE_ACT, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    displayPushAppNotify(context, contentTitle, contentText, rInt + NOTIFY_CREATE_ACT, contentIntent);
                } else {
                    // Any other type, including an empty one, opens MainActivity with the shared
                    // extras and request code 0.
                    Intent notificationIntent = new Intent(context, MainActivity.class);
                    notificationIntent.putExtras(bundleAct);

                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    Random random = new Random();
                    int rInt = random.nextInt(9999);
                    displayPushAppNotify(context, contentTitle, contentText, rInt + NOTIFY_CREATE_ACT, contentIntent);
                }
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                // Arriving notifications are only logged.
                LogUtil.i("TAG", "收到通知");
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                String topic = "";
                String act = "";
                String group = "";
                String tag = "";
                String yue = "";
                String addint = "";
                String mobile = "";
                String vote = "";
                String coach = "";  //教练讨论详情
                int id = 0;  //全民应援id
                try {
                    // optString returns an empty string for a missing key, so an empty field means
                    // that key was not sent; the checks below rely on this.
                    JSONObject jsonObject = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    String updateType = jsonObject.optString("update"); //升级
                    back = jsonObject.optString("isback");
                    topic = jsonObject.optString("topic"); //话题
                    act = jsonObject.optString("act");//活动
                    group = jsonObject.optString("group");  //分组
                    tag = jsonObject.optString("tag");  //标签
                    yue = jsonObject.optString("yue"); //约运动
                    addint = jsonObject.optString("addint"); //全民应援
                    mobile = jsonObject.optString("mobile");
                    vote = jsonObject.optString("vote");
                    coach = jsonObject.optString("coach");//教练
                    id = jsonObject.optInt("id"); //全民应援：，需要id

                    // Any non-empty "update" value triggers the Umeng update check, and routing
                    // still continues below.
                    if (updateType != null && !"".equals(updateType)) {
                        LogUtil.i("TAG", "更新通知");
                        UmengUpdateAgent.update(context); //umeng更新API
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This intent is started directly instead of through a PendingIntent, because the
                // user has already tapped the notification.
                Intent i1 = new Intent();
                if (isAppOnForeground(context)) {
                    i1.putExtra("needtomain", true);
                }
                i1.putExtra("notifi", true);
                i1.putExtra("back", back); //是否后台跳转
                // Keys are tested in this fixed order and the first non-empty one wins: with
                // {"act":"57","tag":"run"}, the act check matches first and ActionInfoActivity
                // opens with aId 57.
                if (!"".equals(topic)) { //跳到话题
                    i1.setClass(context, TopicActivty.class);
                    i1.putExtra("type", "topic");
                    // topic must be numeric for Long.valueOf, which throws otherwise; the raw
                    // string is also passed as "where".
                    i1.putExtra("id", Long.valueOf(topic));
                    i1.putExtra("where", topic);
                } else if (!"".equals(act)) {//跳到活动
                    i1.putExtra("type", "act");
                    i1.setClass(context, ActionInfoActivity.class);
                    i1.putExtra("aId", Long.valueOf(act));
                } else if (!"".equals(group)) {//跳到分组
                    i1.putExtra("type", "group");
                    i1.putExtra("where", "group");
                    i1.setClass(context, GroupNameActivity.class);
                    i1.putExtra("aId", Long.valueOf(group));
                } else if (!"".equals(tag)) {//跳到搜索标签列表
                    i1.putExtra("type", "tag");
                    i1.setClass(context, TagTopicListActivity.class);
                    i1.putExtra("tag", tag);
                } else if (!"".equals(yue)) {//跳到主页约运动
                    i1.putExtra("type", "yue");
                    i1.setClass(context, MainActivity.class);
                    i1.putExtra("yue", yue);
                } else if (!"".equals(addint)) {//跳到全民应援
                    i1.putExtra("type", "addint");
                    i1.setClass(context, DisconverTopActivity.class);
                    // addint must be an integer string for parseInt; id is 0 when the key is
                    // absent, because optInt falls back to 0.
                    i1.putExtra("addint", Integer.parseInt(addint));
                    i1.putExtra("id", id);
                    i1.putExtra("mobile", mobile);
                } else if (!"".equals(vote) && CommonUtil.isNum(vote)) {
                    i1.putExtra("type", "vote");
                    i1.putExtra("id", Long.valueOf(vote));
                    i1.setClass(context, VoteInfoActivity.class);
                } else if (!"".equals(coach) && CommonUtil.isNum(coach)) {
                    i1.putExtra("type", "coach");
                    i1.putExtra("userId", Long.valueOf(coach));
                    i1.setClass(context, CoachInfoActivity.class);
                } else { //跳到主页
                    i1.setClass(context, MainActivity.class);
                }
                // NEW_TASK is required because the activity is started from a receiver's context,
                // not from an activity.
                i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i1);
            }
        }
    }

    /**
     * Posts with the launcher icon and the current time. The message text is both the ticker and
     * the body, and AUTO_CANCEL removes the notification once it is tapped.
     */
    private void displayPushAppNotify(Context context, String title, String content, int notiId, PendingIntent pIntent) {
        String displayText = title;
        String detailText = content;

        sendNotifation(context, R.drawable.ic_launcher, detailText, System.currentTimeMillis(), displayText, detailText, pIntent, notiId, Notification.FLAG_AUTO_CANCEL);
    }

    /**
     * 接收到消息后，显示到通知栏
     */
    public static void sendNotifation(Context context, int iconId, String ticketText, long when, String contentTitle,
                                      String contentText, PendingIntent pi, int id, int flag) {

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The legacy constructor and setLatestEventInfo together set the icon, ticker, time,
        // title, text and tap action.
        Notification notification = new Notification(iconId, ticketText, when);
        notification.setLatestEventInfo(context, contentTitle, contentText, pi);

        // flag is OR-ed into the existing flags, while defaults is assigned outright, so only the
        // default sound is applied.
        notification.flags |= flag;
        notification.defaults = Notification.DEFAULT_SOUND;

        // Posting with an id that is already showing replaces that notification.
        notificationManager.notify(id, notification);
    }

    /**
     * The caller must pass the exact id used when posting; ids from this class carry a random
     * offset, so they have to be kept from the posting call.
     */
    public static void cancelNoti(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    /**
     * Returns true if any running process named after the package has an importance other than
     * VISIBLE and FOREGROUND; a null process list gives false.
     */
    public boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        boolean result = false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                    && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                result = true;
            }
        }
        return result;
    }


    /**
     * Fetches the topic with this id by GET, without a progress indicator, then builds and posts
     * the notification in the completion callback.
     */
    private void getData(Context context, final long id, final String contentTitle, final String contentText) {
        RequestClient<TopicResponse> loginReq = new RequestClient<TopicResponse>();
        loginReq.setUseProgress(false);
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<TopicResponse>() {
            @Override
            public void onLoadComplete(TopicResponse baseResponse) {
                Intent notificationIntent = new Intent();
                Bundle bundle = new Bundle();
                if (baseResponse.isSuccess()) {
                    // A topic of type 3 opens VoteInfoActivity and any other opens TopicActivty; a
                    // failed response opens MainActivity with the same extras.
                    if (baseResponse.getResult().getTopic().getType() == 3) {
                        notificationIntent.setClass(context, VoteInfoActivity.class);
                    } else {
                        notificationIntent.setClass(context, TopicActivty.class);
                    }
                } else {
                    notificationIntent.setClass(context, MainActivity.class);
                }

                // Only id and "where" are sent, without the notifi, type and back extras that the
                // other message branches set.
                bundle.putLong("id", id);
                bundle.putString("where", "menu");
                notificationIntent.putExtras(bundle);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Random random = new Random();
                int rInt = random.nextInt(9999);
                PendingIntent contentIntent = PendingIntent.getActivity(context, rInt + NOTIFY_CREATE_ACT, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                displayPushAppNotify(context, contentTitle, contentText, rInt + NOTIFY_CREATE_ACT, contentIntent);

            }

            @Override
            public void onNetworkError() {
            }
        });

        // The request path is the topic path followed by the id; for example, id 8 ends in
        // /topic/8.
        loginReq.executeGet(context, "加载中...", ("http://www.sportsapp.example/topic/") + id,  TopicResponse.class);
    }
}
