// Stand-in for Easemob's com.easemob.chat.EMGroupManager: the groups of this device ("the
// server's" groups, kept in files/easemob/groups.json). An unknown group id is created on first
// use, its first member becomes its owner; the current user's groups are those it is a member of.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {
    private static final EMGroupManager INSTANCE = new EMGroupManager();
    private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
    private boolean loaded;
    private final List<GroupReomveListener> listeners = new CopyOnWriteArrayList<GroupReomveListener>();

    public static EMGroupManager getInstance() {
        return INSTANCE;
    }

    synchronized void reset() {
        groups.clear();
        loaded = false;
    }

    private Map<String, EMGroup> store() {
        if (!loaded && EMChat.getInstance().getAppContext() != null) {
            loaded = true;
            JSONObject o = EMChat.read("groups.json");
            JSONArray a = o == null ? null : o.optJSONArray("groups");
            for (int i = 0; a != null && i < a.length(); i++) {
                EMGroup g = EMGroup.fromJson(a.optJSONObject(i));
                if (!groups.containsKey(g.getGroupId())) groups.put(g.getGroupId(), g);
            }
        }
        return groups;
    }

    private void save() {
        try {
            JSONArray a = new JSONArray();
            for (EMGroup g : store().values()) a.put(g.toJson());
            EMChat.write("groups.json", new JSONObject().put("groups", a).toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized boolean known(String id) {
        return store().containsKey(id);
    }

    synchronized List<String> members(String id) {
        EMGroup g = store().get(id);
        return g == null ? Collections.<String>emptyList() : g.getMembers();
    }

    private static String me() throws EaseMobException {
        String me = EMChatManager.getInstance().getCurrentUser();
        if (me == null) throw new EaseMobException("not logged in");
        return me;
    }

    public synchronized List<EMGroup> getAllGroups() {
        List<EMGroup> mine = new ArrayList<EMGroup>();
        String me = EMChatManager.getInstance().getCurrentUser();
        for (EMGroup g : store().values()) if (g.getMembers().contains(me)) mine.add(g);
        return mine;
    }

    /** The group if the current user is one of its members, else null. */
    public synchronized EMGroup getGroup(String id) {
        EMGroup g = store().get(id);
        return g != null && g.getMembers().contains(EMChatManager.getInstance().getCurrentUser()) ? g : null;
    }

    /**
     * An unknown id is created here as an empty, ownerless group and written to groups.json, while
     * Easemob's SDK fetches the group from its chat server instead.
     */
    public synchronized EMGroup getGroupFromServer(String id) throws EaseMobException {
        if (id == null || id.length() == 0) throw new EaseMobException("group id is empty");
        EMGroup g = store().get(id);
        if (g == null) {
            store().put(id, g = new EMGroup(id));
            save();
        }
        return g;
    }

    public synchronized List<EMGroup> getGroupsFromServer() throws EaseMobException {
        me();
        return getAllGroups();
    }

    public synchronized void loadAllGroups() {
        store();
    }

    /** Stores the group (replacing the kept one's data) and returns the kept instance. */
    public synchronized EMGroup createOrUpdateLocalGroup(EMGroup group) {
        EMGroup kept = store().get(group.getGroupId());
        if (kept == null) {
            store().put(group.getGroupId(), kept = group);
        } else if (kept != group) {
            synchronized (kept) {
                kept.groupName = group.groupName;
                kept.owner = group.owner;
                kept.description = group.description;
                kept.members.clear();
                kept.members.addAll(group.getMembers());
            }
        }
        save();
        return kept;
    }

    /**
     * Adds the current user to the group on this device only, creating the group if the id is
     * unknown and making the first joiner its owner, while Easemob's SDK sends the join request to
     * its chat server.
     */
    public synchronized void joinGroup(String id) throws EaseMobException {
        String me = me();
        EMGroup g = getGroupFromServer(id);
        synchronized (g) {
            if (!g.members.contains(me)) g.members.add(me);
            if (g.owner == null) g.owner = me;
        }
        save();
    }

    /** Leaves the group and tells the listeners the current user was removed from it. */
    public void exitFromGroup(String id) throws EaseMobException {
        String me = me();
        EMGroup g;
        synchronized (this) {
            g = store().get(id);
            if (g == null) return;
            synchronized (g) {
                if (!g.members.remove(me)) return;
            }
            save();
        }
        for (GroupReomveListener l : listeners) l.onUserRemoved(id, g.getGroupName());
    }

    /** Destroys the group (its owner only) and tells the listeners. */
    public void exitAndDeleteGroup(String id) throws EaseMobException {
        String me = me();
        EMGroup g;
        synchronized (this) {
            g = store().get(id);
            if (g == null) return;
            if (!me.equals(g.getOwner())) throw new EaseMobException("only the owner can destroy a group");
            store().remove(id);
            save();
        }
        for (GroupReomveListener l : listeners) l.onGroupDestroy(id, g.getGroupName());
    }

    public void addGroupChangeListener(GroupReomveListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeGroupChangeListener(GroupReomveListener listener) {
        listeners.remove(listener);
    }
}
