// Stand-in for Easemob's com.easemob.chat.CmdMessageBody: a command (pass-through) payload.
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {
    public String action;

    public CmdMessageBody(String action) {
        this.action = action;
    }
}
