// Stand-in for Easemob's com.easemob.chat.EMGroup: a chat group (id, name, owner, members).
package com.easemob.chat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EMGroup extends EMContact {
    String groupName, owner, description = "";
    final List<String> members = new ArrayList<String>();

    public EMGroup(String groupId) {
        super(groupId);
        groupName = groupId;
    }

    public String getGroupId() { return username; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public String getNick() { return groupName; }
    public String getOwner() { return owner != null ? owner : ""; }
    public String getDescription() { return description; }

    public synchronized List<String> getMembers() {
        return new ArrayList<String>(members);
    }

    public synchronized int getAffiliationsCount() {
        return members.size();
    }

    synchronized JSONObject toJson() throws Exception {
        return new JSONObject().put("id", username).put("name", groupName).put("owner", owner)
                .put("desc", description).put("members", new JSONArray(members));
    }

    static EMGroup fromJson(JSONObject o) {
        EMGroup g = new EMGroup(o.optString("id"));
        g.groupName = o.optString("name", g.groupName);
        g.owner = o.optString("owner", null);
        g.description = o.optString("desc", "");
        JSONArray a = o.optJSONArray("members");
        for (int i = 0; a != null && i < a.length(); i++) g.members.add(a.optString(i));
        return g;
    }
}
