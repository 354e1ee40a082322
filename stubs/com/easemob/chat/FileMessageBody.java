// Stand-in for Easemob's com.easemob.chat.FileMessageBody: a payload backed by a file. Files stay
// on the device, so the remote url of a sent file is its local path.
package com.easemob.chat;

import java.io.File;

public abstract class FileMessageBody extends MessageBody {
    private String fileName, localUrl, remoteUrl, secret;

    FileMessageBody() {
    }

    FileMessageBody(File file) {
        fileName = file.getName();
        localUrl = file.getAbsolutePath();
    }

    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getLocalUrl() { return localUrl; }
    public void setLocalUrl(String localUrl) { this.localUrl = localUrl; }
    public String getRemoteUrl() { return remoteUrl; }
    public void setRemoteUrl(String remoteUrl) { this.remoteUrl = remoteUrl; }
    public String getSecret() { return secret; }
    public void setSecret(String secret) { this.secret = secret; }
}
