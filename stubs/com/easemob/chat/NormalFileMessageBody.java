// Stand-in for Easemob's com.easemob.chat.NormalFileMessageBody: any file, with its size in bytes.
package com.easemob.chat;

import java.io.File;

public class NormalFileMessageBody extends FileMessageBody {
    long fileSize;

    NormalFileMessageBody() {
    }

    public NormalFileMessageBody(File file) {
        super(file);
        fileSize = file.length();
    }

    public long getFileSize() {
        return fileSize;
    }
}
