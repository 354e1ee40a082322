// Stand-in for Easemob's com.easemob.chat.EMMessage: one chat message (type, body, peers, time,
// state flags, typed attributes). Parcelable (as JSON) so it can ride in a broadcast.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.UUID;

public class EMMessage implements Parcelable {
    public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD }

    public enum ChatType { Chat, GroupChat }

    public enum Direct { SEND, RECEIVE }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    public Direct direct;
    public Status status = Status.CREATE;
    public boolean isAcked;
    public boolean isDelivered;
    public int progress;
    boolean unread;
    boolean listened;

    private final Type type;
    private MessageBody body;
    private ChatType chatType = ChatType.Chat;
    private String msgId = UUID.randomUUID().toString();
    private String from, to;
    private long msgTime = System.currentTimeMillis();
    private final JSONObject attributes = new JSONObject();

    EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
    }

    /** A message the current user sends; its sender is the logged-in user. */
    public static EMMessage createSendMessage(Type type) {
        EMMessage m = new EMMessage(type, Direct.SEND);
        m.from = EMChatManager.getInstance().getCurrentUser();
        return m;
    }

    /** A received message, addressed to the logged-in user and unread until its conversation is read. */
    public static EMMessage createReceiveMessage(Type type) {
        EMMessage m = new EMMessage(type, Direct.RECEIVE);
        m.to = EMChatManager.getInstance().getCurrentUser();
        m.unread = true;
        return m;
    }

    public Type getType() { return type; }
    public MessageBody getBody() { return body; }
    public void addBody(MessageBody body) { this.body = body; }
    public void setReceipt(String to) { this.to = to; }
    public String getTo() { return to; }
    public void setTo(String to) { this.to = to; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public String getMsgId() { return msgId; }
    public void setMsgId(String msgId) { this.msgId = msgId; }
    public long getMsgTime() { return msgTime; }
    public void setMsgTime(long msgTime) { this.msgTime = msgTime; }
    public ChatType getChatType() { return chatType; }
    public void setChatType(ChatType chatType) { this.chatType = chatType; }
    public boolean isListened() { return listened; }
    public void setListened(boolean listened) { this.listened = listened; }
    public boolean isUnread() { return unread; }
    public void setUnread(boolean unread) { this.unread = unread; }
    public void setProgress(int progress) { this.progress = progress; }

    /** The conversation this message belongs to: the group, else the other party. */
    String peer() {
        return chatType == ChatType.GroupChat || direct == Direct.SEND ? to : from;
    }

    public void setAttribute(String name, String value) { put(name, value); }
    public void setAttribute(String name, int value) { put(name, value); }
    public void setAttribute(String name, boolean value) { put(name, value); }

    private void put(String name, Object value) {
        try {
            attributes.put(name, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private Object get(String name) throws EaseMobException {
        Object v = attributes.opt(name);
        if (v == null || v == JSONObject.NULL) throw new EaseMobException("attribute " + name + " not found");
        return v;
    }

    public String getStringAttribute(String name) throws EaseMobException {
        return String.valueOf(get(name));
    }

    public String getStringAttribute(String name, String def) {
        try { return getStringAttribute(name); } catch (EaseMobException e) { return def; }
    }

    public int getIntAttribute(String name) throws EaseMobException {
        Object v = get(name);
        try {
            return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString());
        } catch (NumberFormatException e) {
            throw new EaseMobException("attribute " + name + " is not an int");
        }
    }

    public int getIntAttribute(String name, int def) {
        try { return getIntAttribute(name); } catch (EaseMobException e) { return def; }
    }

    public boolean getBooleanAttribute(String name) throws EaseMobException {
        Object v = get(name);
        return v instanceof Boolean ? (Boolean) v : Boolean.parseBoolean(v.toString());
    }

    public boolean getBooleanAttribute(String name, boolean def) {
        try { return getBooleanAttribute(name); } catch (EaseMobException e) { return def; }
    }

    JSONObject toJson() {
        try {
            return new JSONObject().put("id", msgId).put("type", type.name()).put("chat", chatType.name())
                    .put("dir", direct.name()).put("status", status.name()).put("from", from).put("to", to)
                    .put("time", msgTime).put("unread", unread).put("acked", isAcked).put("delivered", isDelivered)
                    .put("listened", listened).put("attrs", attributes)
                    .put("body", body == null ? null : body.toJson());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static EMMessage fromJson(JSONObject o) {
        EMMessage m = new EMMessage(Type.valueOf(o.optString("type")), Direct.valueOf(o.optString("dir")));
        m.msgId = o.optString("id");
        m.chatType = ChatType.valueOf(o.optString("chat", "Chat"));
        m.status = Status.valueOf(o.optString("status", "SUCCESS"));
        m.from = o.optString("from", null);
        m.to = o.optString("to", null);
        m.msgTime = o.optLong("time");
        m.unread = o.optBoolean("unread");
        m.isAcked = o.optBoolean("acked");
        m.isDelivered = o.optBoolean("delivered");
        m.listened = o.optBoolean("listened");
        JSONObject a = o.optJSONObject("attrs");
        for (Iterator<String> it = a != null ? a.keys() : null; it != null && it.hasNext(); ) {
            String k = it.next();
            m.put(k, a.opt(k));
        }
        m.body = MessageBody.fromJson(m.type, o.optJSONObject("body"));
        return m;
    }

    /** A detached copy (same id), as the other side of a conversation would hold it. */
    EMMessage copy() {
        return fromJson(toJson());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson().toString());
    }

    public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel in) {
            try {
                return fromJson(new JSONObject(in.readString()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };
}
