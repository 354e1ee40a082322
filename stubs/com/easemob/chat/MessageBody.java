// Stand-in for Easemob's com.easemob.chat.MessageBody: base of the message payloads; also reads
// and writes a body as JSON for the on-device store.
package com.easemob.chat;

import org.json.JSONObject;

public abstract class MessageBody {

    JSONObject toJson() throws Exception {
        JSONObject o = new JSONObject();
        if (this instanceof TextMessageBody) o.put("text", ((TextMessageBody) this).getMessage());
        if (this instanceof CmdMessageBody) o.put("action", ((CmdMessageBody) this).action);
        if (this instanceof FileMessageBody) {
            FileMessageBody f = (FileMessageBody) this;
            o.put("name", f.getFileName()).put("local", f.getLocalUrl()).put("remote", f.getRemoteUrl())
                    .put("secret", f.getSecret());
        }
        if (this instanceof ImageMessageBody) o.put("thumb", ((ImageMessageBody) this).getThumbnailUrl());
        if (this instanceof VoiceMessageBody) o.put("len", ((VoiceMessageBody) this).getLength());
        if (this instanceof NormalFileMessageBody) o.put("size", ((NormalFileMessageBody) this).getFileSize());
        return o;
    }

    /**
     * A LOCATION body comes back as a NormalFileMessageBody here, because the switch has no case
     * for it; Easemob gives that type its own LocationMessageBody.
     */
    static MessageBody fromJson(EMMessage.Type type, JSONObject o) {
        if (o == null) return null;
        FileMessageBody f;
        switch (type) {
            case TXT: return new TextMessageBody(o.optString("text", ""));
            case CMD: return new CmdMessageBody(o.optString("action", ""));
            case IMAGE:
                ImageMessageBody img = new ImageMessageBody();
                img.setThumbnailUrl(o.optString("thumb", null));
                f = img;
                break;
            case VOICE:
                VoiceMessageBody v = new VoiceMessageBody();
                v.length = o.optInt("len");
                f = v;
                break;
            default:
                NormalFileMessageBody n = new NormalFileMessageBody();
                n.fileSize = o.optLong("size");
                f = n;
        }
        f.setFileName(o.optString("name", null));
        f.setLocalUrl(o.optString("local", null));
        f.setRemoteUrl(o.optString("remote", null));
        f.setSecret(o.optString("secret", null));
        return f;
    }
}
