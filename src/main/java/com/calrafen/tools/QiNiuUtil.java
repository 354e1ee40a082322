/*
 * Uploads one file to Qiniu storage and reports its public URL through a listener. doUpload shows
 * a progress HUD and fetches an upload token with a GET request. On success it puts the file under
 * a key built from the user id, or a time hash, plus the file name. Each failure path dismisses
 * the HUD and calls onError. A listener that also implements QiniuListener2 additionally receives
 * the index given to the constructor, so one callback can tell several uploads apart.
 */
package com.calrafen.tools;

import android.content.Context;

import com.common.utils.LogUtil;
import com.common.utils.StringUtils;
import com.common.volleyext.RequestClient;
import com.common.widget.ProgressHUD;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.calrafen.main.entity.BaseStringResponse;
import com.calrafen.main.other.LoginInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QiNiuUtil {

    public static final String QINIU_BASE_URL = "http://images.example/";
    private Context context;
    /**
     * Passed back through QiniuListener2.onSuccess; it stays 0 unless set by the three-argument
     * constructor.
     */
    private int mIndex = 0;
    /**
     * Created on the first showProgressDialog and then reused. disProgress dismisses it but keeps
     * the reference, so a later upload on the same instance does not show it again.
     */
    private ProgressHUD mProgressHUD;
    private QiniuListener listener;

    public QiNiuUtil(Context context, QiniuListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public QiNiuUtil(Context context, QiniuListener listener, int index) {
        this.context = context;
        this.listener = listener;
        this.mIndex = index;
    }

    public void doUpload(File file) {
        getToken(file);
    }

    private void getToken(final File file) {
        showProgressDialog(context, null);
        RequestClient<BaseStringResponse> loginReq = new RequestClient<>();
        loginReq.setUseProgress(false);
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseStringResponse>() {

            public void onLoadComplete(BaseStringResponse baseResponse) {
                // Only a successful response starts the upload, using the token in its result; the
                // HUD stays open until the upload completes.
                if (baseResponse.isSuccess()) {
                    String token = baseResponse.getResult();
                    uploadFile(token, file);
                } else {
                    disProgress();
                    listener.onError();
                    LogUtil.e("error", "获取七牛  token失败");
                }
            }

            public void onNetworkError() {
                disProgress();
                listener.onError();
            }
        });
        loginReq.executeGet(context, "正在获取。。.", "http://api.example/GetToken", BaseStringResponse.class);
    }

    private void uploadFile(String token, File file) {
        // Computed once and captured, so the success URL names the same key the file was stored
        // under.
        final String expectKey = generateKey(file);
        Map<String, String> params = new HashMap<String, String>();
        params.put("x:foo", "fooval");
        UploadOptions opt = new UploadOptions(params, null, true, null, null);
        UploadManager um = new UploadManager();
        um.put(file, expectKey, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // Dismissed before the outcome is checked, so both the success and the error
                // callbacks run with the HUD closed.
                disProgress();
                if (info != null && info.isOK()) {
                    // Checked at run time: QiniuListener2 listeners also get mIndex, while plain
                    // ones get only the URL, which is QINIU_BASE_URL followed by the key.
                    if (listener instanceof QiniuListener2) {
                        ((QiniuListener2) listener).onSuccess(QINIU_BASE_URL + expectKey, mIndex);
                    } else {
                        listener.onSuccess(QINIU_BASE_URL + expectKey);
                    }
                } else {
                    listener.onError();
                    LogUtil.e("qiniu", key + "\n" + info + "\n" + response);
                }
            }
        }, opt);
    }

    /**
     * 生成文件名：登录时 userID_文件名，
     * 未登录时 System.currentTimeMillis的hashCode_文件名
     */
    private String generateKey(File file) {
        StringBuilder builder = new StringBuilder();
        long userid = LoginInfo.getInstance().getAccount(context).getUserid();
        // A userid of 0 counts as not logged in. The prefix is then the hashCode of the current
        // millis, which XORs the high and low 32 bits. Example: user 42 uploading a.jpg gives the
        // key 42_a.jpg.
        if (userid == 0) {
            Long nowTime = System.currentTimeMillis();
            builder.append(nowTime.hashCode());
        } else {
            builder.append(userid);
        }
        builder.append("_");
        builder.append(file.getName());
        return builder.toString();
    }

    public interface QiniuListener {
        public void onSuccess(String url);

        public void onError();
    }

    public interface QiniuListener2 extends QiniuListener {
        public void onSuccess(String url, int index);
    }

    // ======loading=========
    private void showProgressDialog(final Context context,
                                    final String loadingMsg) {
        // The null check stops repeated calls from stacking dialogs. A null or empty message falls
        // back to the default upload text.
        if (mProgressHUD == null) {
            mProgressHUD = ProgressHUD.show(
                    context,
                    StringUtils.isEmpty(loadingMsg) ? "上传图片中..."
                            : loadingMsg, true, true, null);
        }
    }

    protected void disProgress() {
        if (mProgressHUD != null) {
            mProgressHUD.dismiss();
        }
    }
}
