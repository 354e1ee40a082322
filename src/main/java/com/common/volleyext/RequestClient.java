/*
 * Wraps a single Volley request in a listener-based API. The caller sets an
 * OnLoadCompleteListener, then calls executeGet, executePost or executeFileUpload. That call logs
 * the URL, optionally shows a ProgressHUD, and queues a GsonRequest or UploadRequest through
 * RequestManager with a shared retry policy. A parsed BaseResponse whose code equals
 * Constants.NO_LOGIN, and every Volley error, are reported through onNetworkError; either may show
 * a toast and starts YYDService with the relogin action. All other responses go to onLoadComplete,
 * and the progress dialog is dismissed after both paths.
 */
package com.common.volleyext;

import android.content.Context;
import android.content.Intent;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.common.utils.LogUtil;
import com.common.utils.StringUtils;
import com.common.utils.ToastUtil;
import com.common.volleyext.request.GsonRequest;
import com.common.volleyext.request.UploadRequest;
import com.common.widget.ProgressHUD;
import com.calrafen.R;
import com.calrafen.main.config.Constants;
import com.calrafen.main.entity.BaseResponse;
import com.calrafen.main.service.YYDService;

import java.io.File;
import java.util.HashMap;

public class RequestClient<Response> {
    private Context mContext;
    private final String DEFAULT_LOAD_MSG = "正在努力加载...";
    /**
     * Created at most once per client by showProgressDialog, and dismissed but not cleared after
     * each response.
     */
    private ProgressHUD mProgressDialog;
    private boolean isUseCache = false;
    /**
     * Defaults to true; callers that manage their own progress, such as ActionListActivity, switch
     * it off before executing.
     */
    private boolean isUseProgress = true;
    /**
     * When false, failures still reach the listener and still start the relogin service; only the
     * toast is skipped.
     */
    private boolean isShowNetworkErrorToast = true;

    private String url = "";

    /**
     * Exactly one of these two methods runs for each completed request, and onNetworkError also
     * covers a NO_LOGIN response.
     */
    public interface OnLoadCompleteListener<Response> {
        void onLoadComplete(Response response);
        void onNetworkError();
    }

    private OnLoadCompleteListener<Response> mOnLoadCompleteListener;

    public boolean isUseCache() {
        return isUseCache;
    }

    public void setUseCache(boolean isUseCache) {
        this.isUseCache = isUseCache;
    }

    public void setUseProgress(boolean isUseProgress) {
        this.isUseProgress = isUseProgress;
    }

    public void setShowNetworkErrorToast(boolean isShowNetworkErrorToast){
        this.isShowNetworkErrorToast = isShowNetworkErrorToast;
    }

    /**
     * An empty url makes the call a silent no-op, with no dialog and no callback. Otherwise a
     * listener must already be set, or IllegalArgumentException is thrown.
     */
    public void executePost(Context mContext,String loadingMsg, String url, Class<Response> responceClass, HashMap<String, String> params) {
        this.url = url;
        LogUtil.d("network", url);
        LogUtil.d("network", params.toString());
        if (!StringUtils.isEmpty(url)) {
            if (mOnLoadCompleteListener == null) {
                throw new IllegalArgumentException(
                        "OnLoadCompleteListener is null. You must call setOnLoadCompleteListener before.");
            }
            if(isUseProgress){
                showProgressDialog(mContext,loadingMsg);
            }
            // The context is kept for the callbacks, which use it for toasts and to start the
            // relogin service.
            this.mContext = mContext;
            doPost(mContext,url, responceClass, params);
        }
    }
    /**
     * Same contract as executePost, but sends a GET with no body, so any query parameters must
     * already be in the url.
     */
    public void executeGet(Context mContext,String loadingMsg, String url, Class<Response> responceClass) {
        LogUtil.d("network", url);
        if (!StringUtils.isEmpty(url)) {
            if (mOnLoadCompleteListener == null) {
                throw new IllegalArgumentException(
                        "OnLoadCompleteListener is null. You must call setOnLoadCompleteListener before.");
            }
            this.mContext = mContext;
            if(isUseProgress){
                showProgressDialog(mContext,loadingMsg);
            }
            doGet(mContext,url, responceClass);
        }
    }

    /**
     * Same contract as executePost, but sends the file together with params as an UploadRequest.
     */
    public void executeFileUpload(Context mContext,String loadingMsg, String url, Class<Response> responceClass,File file,HashMap<String, String> params) {
        LogUtil.d("network", url);
        if (!StringUtils.isEmpty(url)) {
            if (mOnLoadCompleteListener == null) {
                throw new IllegalArgumentException(
                        "OnLoadCompleteListener is null. You must call setOnLoadCompleteListener before.");
            }
            this.mContext = mContext;
            if(isUseProgress){
                showProgressDialog(mContext,loadingMsg);
            }
            doPost(mContext,url, responceClass,file,params);
        }
    }

    /**
     * Shows a dialog only when a context is given and none has been created on this client yet; an
     * empty message falls back to DEFAULT_LOAD_MSG.
     */
    private void showProgressDialog(Context mContext, String loadingMsg) {
        if (mContext != null && mProgressDialog == null) {
            mProgressDialog = ProgressHUD.show(mContext, StringUtils.isEmpty(loadingMsg) ? DEFAULT_LOAD_MSG : loadingMsg,
                    true, true, null);
        }
    }

    /**
     * Being public, this can be called directly, which skips the url check, the listener check and
     * the progress dialog.
     */
    public void doPost(Context mContext,String url, Class<Response> responceClass, HashMap<String, String> params) {
        GsonRequest<Response> request = new GsonRequest<Response>(Request.Method.POST, url, responceClass, params,successListener, errorListener);
        setRetryPolicy(request);
        RequestManager.addRequest(request, mContext);
    }


    public void doGet(Context mContext,String url, Class<Response> responceClass) {
        GsonRequest<Response> request = new GsonRequest<Response>(Request.Method.GET, url, responceClass, null,successListener, errorListener);
        setRetryPolicy(request);
        RequestManager.addRequest(request, mContext);
    }

    public void doPost(Context mContext,String url, Class<Response> responceClass,File file, HashMap<String, String> params) {
        UploadRequest<Response> request = new UploadRequest<Response>(url, responceClass,file, params,successListener, errorListener);
        setRetryPolicy(request);
        RequestManager.addRequest(request, mContext);
    }

    /**
     * Uses a 30000 ms timeout, one retry and Volley's default backoff multiplier for every request
     * this class sends.
     */
    private <T> void setRetryPolicy(Request<T> request){
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private com.android.volley.Response.Listener<Response> successListener = new com.android.volley.Response.Listener<Response>() {
        @Override
        public void onResponse(Response response) {

            if(response instanceof BaseResponse){
                BaseResponse reponse_ = (BaseResponse)response;
                // A NO_LOGIN code is treated as a failure, so the caller receives onNetworkError
                // instead of the response body.
                if(reponse_.getCode() == Constants.NO_LOGIN){//重新登录

                    //重新登录
                    if(mOnLoadCompleteListener != null){
                        mOnLoadCompleteListener.onNetworkError();
                        if(isShowNetworkErrorToast){
                            ToastUtil.showLongMessage(mContext, mContext.getResources().getString(R.string.network_error));
                        }
                        // Same service start as the error path, and it happens only when a
                        // listener is set.
                        Intent intent = new Intent(mContext,YYDService.class);
                        intent.setAction("com.yueyundongrelogin");
                        mContext.startService(intent);
                    }

                }else{
                    if(mOnLoadCompleteListener != null){
                        mOnLoadCompleteListener.onLoadComplete(response);
                    }
                }
            }else{
                if(mOnLoadCompleteListener != null){
                    mOnLoadCompleteListener.onLoadComplete(response);
                }
            }
            // Dismissed after the listener has run, for both result kinds.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    };

    /**
     * Any Volley failure, including a timeout after the single retry, ends up here and is reported
     * through onNetworkError.
     */
    private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (mOnLoadCompleteListener != null) {
                mOnLoadCompleteListener.onNetworkError();
                if(isShowNetworkErrorToast){
                    ToastUtil.showLongMessage(mContext, mContext.getResources().getString(R.string.network_error));
                }
                Intent intent = new Intent(mContext,YYDService.class);
                intent.setAction("com.yueyundongrelogin");
                mContext.startService(intent);
            }
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    };

    public OnLoadCompleteListener<Response> getOnLoadCompleteListener() {
        return mOnLoadCompleteListener;
    }

    /**
     * Must be called before any execute method, which throws if no listener has been set.
     */
    public void setOnLoadCompleteListener(OnLoadCompleteListener<Response> mOnLoadCompleteListener) {
        this.mOnLoadCompleteListener = mOnLoadCompleteListener;
    }
}
