// Stand-in for Easemob's com.easemob.chat.EMChatOptions: notification switches and the list of
// groups whose messages give no notice; EMChatManager keeps them on the device.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EMChatOptions {
    private boolean notificationEnable = true, showInBackground = true, sound = true, vibrate = true,
            useSpeaker = true, requireAck = true, requireDeliveryAck = true;
    private List<String> noNotifyGroups = new ArrayList<String>();

    /**
     * These switches are only stored in this stub. Unlike the SDK, no notification, sound or
     * vibration ever follows from them.
     */
    public void setNotificationEnable(boolean on) { notificationEnable = on; }
    public boolean getNotificationEnable() { return notificationEnable; }
    public void setShowNotificationInBackgroud(boolean on) { showInBackground = on; }
    public boolean isShowNotificationInBackgroud() { return showInBackground; }
    public void setNoticeBySound(boolean on) { sound = on; }
    public boolean getNoticedBySound() { return sound; }
    public void setNoticedByVibrate(boolean on) { vibrate = on; }
    public boolean getNoticedByVibrate() { return vibrate; }
    public void setUseSpeaker(boolean on) { useSpeaker = on; }
    public boolean getUseSpeaker() { return useSpeaker; }
    public void setRequireAck(boolean on) { requireAck = on; }
    public boolean getRequireAck() { return requireAck; }
    public void setRequireDeliveryAck(boolean on) { requireDeliveryAck = on; }
    public boolean getRequireDeliveryAck() { return requireDeliveryAck; }

    public List<String> getReceiveNoNotifyGroup() {
        return noNotifyGroups;
    }

    /** Replaces the no-notice group list and keeps it on the device. */
    public void setReceiveNotNoifyGroup(List<String> groups) {
        noNotifyGroups = groups != null ? new ArrayList<String>(groups) : new ArrayList<String>();
        EMChatManager.getInstance().save();
    }

    JSONObject toJson() throws Exception {
        return new JSONObject().put("n", notificationEnable).put("bg", showInBackground).put("s", sound)
                .put("v", vibrate).put("sp", useSpeaker).put("ack", requireAck).put("dack", requireDeliveryAck)
                .put("groups", new JSONArray(noNotifyGroups));
    }

    static EMChatOptions fromJson(JSONObject o) {
        EMChatOptions c = new EMChatOptions();
        if (o == null) return c;
        c.notificationEnable = o.optBoolean("n", true);
        c.showInBackground = o.optBoolean("bg", true);
        c.sound = o.optBoolean("s", true);
        c.vibrate = o.optBoolean("v", true);
        c.useSpeaker = o.optBoolean("sp", true);
        c.requireAck = o.optBoolean("ack", true);
        c.requireDeliveryAck = o.optBoolean("dack", true);
        JSONArray a = o.optJSONArray("groups");
        for (int i = 0; a != null && i < a.length(); i++) c.noNotifyGroups.add(a.optString(i));
        return c;
    }
}
