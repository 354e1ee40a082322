// Stand-in for Easemob's com.easemob.chat.EMChatManager: log-in, conversations, sending and
// receiving messages, unread counts, read/delivery acks and chat options, all kept on this
// device (one JSON file per user under files/easemob). A message sent to a user who has signed
// in on this device (or to oneself, or to a group's members) lands in that user's store; the
// current user's incoming messages raise the SDK's ordered broadcasts. deliver() injects one.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class EMChatManager {
    private static final EMChatManager INSTANCE = new EMChatManager();
    private static final String ACTION_NEW = "easemob.newmsg", ACTION_CMD = "easemob.cmdmsg",
            ACTION_ACK = "easemob.ackmsg", ACTION_DELIVERY = "easemob.deliveryackmsg";

    private volatile String currentUser;
    private volatile boolean connected;
    private String nick;
    private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
    private EMChatOptions options = new EMChatOptions();
    final Set<String> blackList = Collections.synchronizedSet(new HashSet<String>());

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    // ---- session

    private static volatile boolean serverDown;

    /** Makes the chat server unreachable (log-ins fail) or reachable again; for a test's own call. */
    public static void setServerDown(boolean down) {
        serverDown = down;
    }

    /** Signs in any non-empty user; the callback runs off the calling thread, as the SDK's does. */
    public void login(final String user, String pwd, final EMCallBack callback) {
        background(new Runnable() {
            public void run() {
                if (serverDown) {
                    callback.onError(-1003, "server unreachable");
                    return;
                }
                // The password is never checked here, unlike the SDK, where the server rejects a
                // wrong one.
                if (user == null || user.length() == 0) {
                    callback.onError(-1, "invalid user name");
                    return;
                }
                attach(user);
                callback.onSuccess();
            }
        });
    }

    /** Makes user current (switching stores if another user was current) and remembers it. */
    synchronized void attach(String user) {
        if (user == null) return;
        if (!user.equals(currentUser)) reset();
        currentUser = user;
        connected = true;
        load();
        save();
        EMChat.write("last_user", user);
    }

    synchronized void reset() {
        currentUser = null;
        connected = false;
        nick = null;
        conversations.clear();
        blackList.clear();
        options = new EMChatOptions();
    }

    public void logout() {
        save();
        EMChat.write("last_user", null);
        reset();
    }

    public void logout(EMCallBack callback) {
        logout();
        if (callback != null) callback.onSuccess();
    }

    public boolean isConnected() { return connected; }
    public String getCurrentUser() { return currentUser; }

    /**
     * Always true in this stub because no server is asked; the SDK's call can return false.
     */
    public boolean updateCurrentUserNick(String nick) {
        this.nick = nick;
        save();
        return true;
    }

    /** Shows no notification, so there is no notice count to clear when a screen resumes. */
    public void activityResumed() {
    }

    public EMChatOptions getChatOptions() { return options; }

    public void setChatOptions(EMChatOptions options) {
        this.options = options;
        save();
    }

    public String getNewMessageBroadcastAction() { return ACTION_NEW; }
    public String getCmdMessageBroadcastAction() { return ACTION_CMD; }
    public String getAckMessageBroadcastAction() { return ACTION_ACK; }
    public String getDeliveryAckMessageBroadcastAction() { return ACTION_DELIVERY; }

    // ---- conversations

    public synchronized EMConversation getConversation(String id) {
        EMConversation c = conversations.get(id);
        if (c == null) {
            c = new EMConversation(id, EMGroupManager.getInstance().known(id));
            conversations.put(id, c);
        }
        return c;
    }

    public Hashtable<String, EMConversation> getAllConversations() { return conversations; }

    public synchronized void loadAllConversations() { load(); }

    public int getUnreadMsgsCount() {
        int n = 0;
        for (EMConversation c : new ArrayList<EMConversation>(conversations.values())) n += c.getUnreadMsgCount();
        return n;
    }

    public boolean deleteConversation(String id) {
        boolean had = conversations.remove(id) != null;
        save();
        return had;
    }

    /**
     * isGroup is ignored in this stub; conversations are keyed by id alone.
     */
    public boolean deleteConversation(String id, boolean isGroup) { return deleteConversation(id); }

    public void clearConversation(String id) {
        EMConversation c = conversations.get(id);
        if (c != null) c.clear();
    }

    public EMMessage getMessage(String msgId) {
        for (EMConversation c : new ArrayList<EMConversation>(conversations.values())) {
            EMMessage m = c.getMessage(msgId);
            if (m != null) return m;
        }
        return null;
    }

    /** Keeps a message made on this device (e.g. history); adds it to its conversation if asked. */
    public void importMessage(EMMessage msg, boolean addToConversation) {
        if (addToConversation && msg.peer() != null) getConversation(msg.peer()).put(msg);
        save();
    }

    public void setMessageListened(EMMessage msg) {
        msg.listened = true;
        save();
    }

    /** Marks a received message read here and, in the sender's store, as acked by this user. */
    public void ackMessageRead(String from, String msgId) throws EaseMobException {
        if (currentUser == null) throw new EaseMobException("not logged in");
        EMConversation c = conversations.get(from);
        EMMessage m = c == null ? null : c.getMessage(msgId);
        if (m != null) m.isAcked = true;
        save();
        if (from != null && !from.equals(currentUser)) markInStore(from, currentUser, msgId, "acked");
        else if (from != null) broadcast(ACTION_ACK, msgId, from, null);
    }

    // ---- sending and receiving

    /** Sends at once: keeps the message, marks it SUCCESS and hands copies to its recipients. */
    public void sendMessage(EMMessage msg) throws EaseMobException {
        String me = currentUser;
        if (me == null || msg.getTo() == null) {
            msg.status = EMMessage.Status.FAIL;
            throw new EaseMobException(me == null ? "not logged in" : "no receipt");
        }
        msg.direct = EMMessage.Direct.SEND;
        if (msg.getFrom() == null) msg.setFrom(me);
        if (msg.getBody() instanceof FileMessageBody) {
            FileMessageBody f = (FileMessageBody) msg.getBody();
            if (f.getRemoteUrl() == null) f.setRemoteUrl(f.getLocalUrl());
            if (f instanceof ImageMessageBody && ((ImageMessageBody) f).getThumbnailUrl() == null)
                ((ImageMessageBody) f).setThumbnailUrl(f.getLocalUrl());
        }
        msg.status = EMMessage.Status.SUCCESS;
        msg.progress = 100;
        if (msg.getType() != EMMessage.Type.CMD) getConversation(msg.getTo()).put(msg);
        boolean group = msg.getChatType() == EMMessage.ChatType.GroupChat;
        List<String> to = group ? EMGroupManager.getInstance().members(msg.getTo())
                : Collections.singletonList(msg.getTo());
        for (String user : to) {
            if (group && user.equals(me)) continue;
            // commands are not stored, so they reach only the signed-in user
            if (msg.getType() == EMMessage.Type.CMD && !user.equals(me)) continue;
            EMMessage copy = msg.copy();
            copy.direct = EMMessage.Direct.RECEIVE;
            copy.isAcked = copy.isDelivered = copy.listened = false;
            copy.unread = true;
            if (user.equals(me)) {
                copy.setMsgId(UUID.randomUUID().toString());
                receive(copy);
            } else if (toStore(user, copy) && !group) {
                msg.isDelivered = true;
                broadcast(ACTION_DELIVERY, msg.getMsgId(), user, null);
            }
        }
        save();
    }

    /** Sends off the calling thread, then reports to the callback. */
    public void sendMessage(final EMMessage msg, final EMCallBack callback) {
        msg.status = EMMessage.Status.INPROGRESS;
        background(new Runnable() {
            public void run() {
                try {
                    sendMessage(msg);
                    if (callback != null) callback.onSuccess();
                } catch (EaseMobException e) {
                    if (callback != null) callback.onError(-1, e.getMessage());
                }
            }
        });
    }

    /**
     * Injects an incoming message as the chat server would: it is kept (unread) in the current
     * user's conversation, or in the store of the local user it is addressed to, and the new
     * message (or cmd) broadcast is sent with extras "msgid", "from", "type" (and "message").
     */
    public static void deliver(EMMessage msg) {
        String to = msg.getTo();
        if (msg.getChatType() == EMMessage.ChatType.Chat && to != null && !to.equals(INSTANCE.currentUser)) {
            msg.direct = EMMessage.Direct.RECEIVE;
            msg.unread = true;
            INSTANCE.toStore(to, msg);
        } else {
            INSTANCE.receive(msg);
        }
    }

    void receive(EMMessage m) {
        m.direct = EMMessage.Direct.RECEIVE;
        m.status = EMMessage.Status.SUCCESS;
        if (m.getTo() == null) m.setTo(currentUser);
        if (m.getFrom() != null && blackList.contains(m.getFrom())) return;
        if (m.getType() != EMMessage.Type.CMD) {
            m.unread = true;
            if (m.peer() == null || !getConversation(m.peer()).put(m)) return;
            save();
        }
        broadcast(m.getType() == EMMessage.Type.CMD ? ACTION_CMD : ACTION_NEW, m.getMsgId(), m.getFrom(), m);
    }

    private void broadcast(String action, String msgId, String from, EMMessage m) {
        Context ctx = EMChat.getInstance().getAppContext();
        if (ctx == null) return;
        Intent i = new Intent(action).putExtra("msgid", msgId).putExtra("from", from);
        if (m != null) i.putExtra("type", m.getType().ordinal());
        if (m != null && m.getType() == EMMessage.Type.CMD) i.putExtra("message", m);
        ctx.sendOrderedBroadcast(i, null);
    }

    /**
     * Waits up to 10 seconds for the worker, so login and sendMessage with a callback usually
     * report before they return. The SDK's versions return at once.
     */
    static void background(Runnable r) {
        Thread t = new Thread(r, "easemob");
        t.start();
        try {
            t.join(10000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- on-device store: {"nick", "options", "black": [..], "convs": [{"id", "group", "msgs": [..]}]}

    private static String storeName(String user) {
        return "user_" + user + ".json";
    }

    /** Adds a message to another local user's store; false if that user never signed in here or blocks the sender. */
    private synchronized boolean toStore(String user, EMMessage m) {
        try {
            JSONObject o = EMChat.read(storeName(user));
            if (o == null || contains(o.optJSONArray("black"), m.getFrom())) return false;
            JSONArray convs = o.optJSONArray("convs");
            if (convs == null) o.put("convs", convs = new JSONArray());
            String id = m.peer();
            JSONObject conv = null;
            for (int i = 0; i < convs.length(); i++)
                if (id.equals(convs.getJSONObject(i).optString("id"))) conv = convs.getJSONObject(i);
            if (conv == null) {
                convs.put(conv = new JSONObject().put("id", id).put("msgs", new JSONArray()));
            }
            conv.put("group", m.getChatType() == EMMessage.ChatType.GroupChat);
            conv.getJSONArray("msgs").put(m.toJson());
            EMChat.write(storeName(user), o.toString());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Sets a flag on a message in another local user's store (e.g. a read ack for its sender). */
    private synchronized void markInStore(String user, String convId, String msgId, String flag) {
        try {
            JSONObject o = EMChat.read(storeName(user));
            JSONArray convs = o == null ? null : o.optJSONArray("convs");
            for (int i = 0; convs != null && i < convs.length(); i++) {
                if (!convId.equals(convs.getJSONObject(i).optString("id"))) continue;
                JSONArray msgs = convs.getJSONObject(i).getJSONArray("msgs");
                for (int j = 0; j < msgs.length(); j++)
                    if (msgId.equals(msgs.getJSONObject(j).optString("id"))) msgs.getJSONObject(j).put(flag, true);
            }
            if (o != null) EMChat.write(storeName(user), o.toString());
        } catch (Exception e) {
            // the sender's store is unreadable: nothing to mark
        }
    }

    private static boolean contains(JSONArray a, String s) {
        for (int i = 0; a != null && i < a.length(); i++) if (a.optString(i).equals(s)) return true;
        return false;
    }

    /** Merges the current user's stored conversations into memory. */
    private synchronized void load() {
        JSONObject o = currentUser == null ? null : EMChat.read(storeName(currentUser));
        if (o == null) return;
        if (nick == null) nick = o.optString("nick", null);
        if (o.has("options")) options = EMChatOptions.fromJson(o.optJSONObject("options"));
        JSONArray black = o.optJSONArray("black");
        for (int i = 0; black != null && i < black.length(); i++) blackList.add(black.optString(i));
        JSONArray convs = o.optJSONArray("convs");
        for (int i = 0; convs != null && i < convs.length(); i++) {
            JSONObject c = convs.optJSONObject(i);
            EMConversation conv = getConversation(c.optString("id"));
            JSONArray msgs = c.optJSONArray("msgs");
            for (int j = 0; msgs != null && j < msgs.length(); j++) conv.put(EMMessage.fromJson(msgs.optJSONObject(j)));
        }
    }

    /** Writes the current user's store; a no-op until a Context is known or while signed out. */
    synchronized void save() {
        if (currentUser == null || EMChat.getInstance().getAppContext() == null) return;
        try {
            JSONArray convs = new JSONArray();
            for (EMConversation c : conversations.values()) {
                JSONArray msgs = new JSONArray();
                synchronized (c.getAllMessages()) {
                    for (EMMessage m : c.getAllMessages()) msgs.put(m.toJson());
                }
                convs.put(new JSONObject().put("id", c.getUserName()).put("group", c.isGroup()).put("msgs", msgs));
            }
            JSONObject o = new JSONObject().put("nick", nick).put("options", options.toJson())
                    .put("black", new JSONArray(new ArrayList<String>(blackList))).put("convs", convs);
            EMChat.write(storeName(currentUser), o.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
