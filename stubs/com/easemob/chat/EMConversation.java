// Stand-in for Easemob's com.easemob.chat.EMConversation: the messages exchanged with one user or
// group, in time order, with an unread count; changes are kept on the device by EMChatManager.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EMConversation {
    private final String userName;
    private boolean group;
    private final List<EMMessage> messages = Collections.synchronizedList(new ArrayList<EMMessage>());

    EMConversation(String userName, boolean group) {
        this.userName = userName;
        this.group = group;
    }

    public String getUserName() { return userName; }
    public boolean isGroup() { return group; }
    public List<EMMessage> getAllMessages() { return messages; }
    public int getMsgCount() { return messages.size(); }

    public EMMessage getMessage(int position) {
        return messages.get(position);
    }

    public EMMessage getMessage(String msgId) {
        synchronized (messages) {
            for (EMMessage m : messages) if (m.getMsgId().equals(msgId)) return m;
        }
        return null;
    }

    public EMMessage getLastMessage() {
        synchronized (messages) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    public int getUnreadMsgCount() {
        int n = 0;
        synchronized (messages) {
            for (EMMessage m : messages) if (m.unread && m.direct == EMMessage.Direct.RECEIVE) n++;
        }
        return n;
    }

    /** Marks every message read (the SDK's own spelling). */
    public void resetUnsetMsgCount() {
        synchronized (messages) {
            for (EMMessage m : messages) m.unread = false;
        }
        EMChatManager.getInstance().save();
    }

    public void resetUnreadMsgCount() { resetUnsetMsgCount(); }
    public void markAllMessagesAsRead() { resetUnsetMsgCount(); }

    /** Adds a message once (by id), keeping time order, and keeps it on the device. */
    public void addMessage(EMMessage msg) {
        if (!put(msg)) return;
        EMChatManager.getInstance().save();
    }

    boolean put(EMMessage msg) {
        synchronized (messages) {
            if (getMessage(msg.getMsgId()) != null) return false;
            if (msg.getChatType() == EMMessage.ChatType.GroupChat) group = true;
            int i = messages.size();
            while (i > 0 && messages.get(i - 1).getMsgTime() > msg.getMsgTime()) i--;
            messages.add(i, msg);
            return true;
        }
    }

    public void removeMessage(String msgId) {
        EMMessage m = getMessage(msgId);
        if (m != null && messages.remove(m)) EMChatManager.getInstance().save();
    }

    public void clear() {
        messages.clear();
        EMChatManager.getInstance().save();
    }

    /** All stored messages are in memory already, so there is never an older page to load. */
    public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        // startMsgId and pageSize are ignored here; the SDK reads up to pageSize older messages
        // from its database.
        return new ArrayList<EMMessage>();
    }

    public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int pageSize) {
        return loadMoreMsgFromDB(startMsgId, pageSize);
    }
}
