// Stand-in for Easemob's com.easemob.chat.EMContact: a chat peer (user or group) with a nick.
package com.easemob.chat;

public class EMContact {
    protected String username;
    protected String nick;

    public EMContact(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String getNick() {
        return nick != null ? nick : username;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}
