// Stand-in for Easemob's com.easemob.EMCallBack: result callback of the chat SDK's calls.
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
