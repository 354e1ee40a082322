// Stand-in for Easemob's com.easemob.chat.GroupReomveListener (sic): told when the current user
// leaves a group or a group is destroyed.
package com.easemob.chat;

public abstract class GroupReomveListener {
    public abstract void onUserRemoved(String groupId, String groupName);

    public abstract void onGroupDestroy(String groupId, String groupName);
}
