// Stand-in for Easemob's com.easemob.chat.EMContactManager: the current user's black list;
// messages from a blocked user are no longer received.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

public class EMContactManager {
    private static final EMContactManager INSTANCE = new EMContactManager();

    public static EMContactManager getInstance() {
        return INSTANCE;
    }

    /**
     * both is ignored in this stub.
     */
    public void addUserToBlackList(String username, boolean both) throws EaseMobException {
        EMChatManager cm = EMChatManager.getInstance();
        if (cm.getCurrentUser() == null) throw new EaseMobException("not logged in");
        if (username == null) throw new EaseMobException("no user name");
        cm.blackList.add(username);
        cm.save();
    }
}
