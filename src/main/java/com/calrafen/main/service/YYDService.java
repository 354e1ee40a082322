/*
 * Runs as a started Android service that does background account work driven by intent actions. It
 * re-logs in with saved credentials, logs into the chat server, locates the device, reports
 * position and score changes, and tracks whether the app went to the background. Callers start it
 * with an action, onStartCommand dispatches on that action, and network callbacks save the Account
 * through LoginInfo, show floating views or send broadcasts. A location fix is saved to the
 * account, reverse geocoded to a city, and then sent to the server with that city. One Handler
 * carries delayed relogins, chat login retries and receiver registration, and shared flags such as
 * mIsLoadedIMGroups and mIsAppInBack link the separate actions.
 */
package com.calrafen.main.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.common.utils.EncrptUtils;
import com.common.utils.LogUtil;
import com.common.utils.StringUtils;
import com.common.volleyext.RequestClient;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.calrafen.R;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.BaseStringResponse;
import com.calrafen.main.entity.LoginResponse;
import com.calrafen.main.entity.SetPositionResponse;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.tools.MD5;
import com.calrafen.tools.SharedPrefeUtil;
import com.calrafen.view.LevelIncreaseView;
import com.calrafen.view.PercentIncreaseView;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Has no binder, so every request arrives as a start intent. The instance keeps location, geocoder
 * and login state between requests for as long as the service lives.
 */
public class YYDService extends Service {

    /**
     * Broadcast on each non-null location fix, before the fix is checked for validity.
     */
    public static final String ACT_NO_READ_NUM = "com.calrafen.noreadnum";

    /**
     * Joined to each suffix with no separator, so ACTION_RELOGIN is the string
     * com.yueyundongrelogin. Senders must use these constants rather than retyping the value.
     */
    private static final String BASE_ACTION = "com.yueyundong";

    public static final String ACTION_RELOGIN = BASE_ACTION + "relogin";
    public static final String ACTION_LOGIN_IM = BASE_ACTION + "login_im";
    public static final String ACTION_LOCATE = BASE_ACTION + "locate";
    public static final String ACTION_INCREASE_PERCENT = BASE_ACTION + "increase_percent";
    public static final String ACTION_REMOVE_GLOBAL_VIEW = BASE_ACTION + "remove_global_view";
    public static final String ACTION_SAVE_APP_STATUS = BASE_ACTION + "save_app_status";
    public static final String ACTION_EXITED_APP = BASE_ACTION + "exited_app";
    public static final String ACTION_STOP_SERVICE = BASE_ACTION + "stop_service";

    /**
     * Broadcast after every chat login that succeeds; the failure broadcast is sent only once the
     * retry budget in doLoginIM is used up.
     */
    public static final String BROADCAST_ACTION_IM_SUCCESS = BASE_ACTION + "login_im_success";
    public static final String BROADCAST_ACTION_IM_FAILED = BASE_ACTION + "login_im_failed";

    /**
     * Handler codes: 100 retries the chat login, and 200 re-registers the new-message receiver.
     */
    public static final int MSG_WHAT_LOING_IMG = 100;
    public static final int MSG_WHAT_LOING_IMG2 = 200;

    /**
     * Minimum spacing in milliseconds between two relogins; relogin delays any call that comes
     * sooner.
     */
    private static final long RELOGIN_TIME_INTERVAL = 6 * 1000;

    private LocationClient locationClient = null;
    private BDLocationListener baiduMapReceiver;
    private GeoCoder mSearch;

    private String mCity = "";
    /**
     * Both stay at -1 until a valid fix arrives. The coordinates sent to the server are read back
     * from the saved account, not from these fields.
     */
    private double mLat = -1;
    private double mLnt = -1;
    /**
     * Starting at 0 makes the first relogin run at once, because the current time minus 0 is far
     * above the interval.
     */
    private long mReloginTime = 0;

    /**
     * True while a delayed relogin is queued, so further calls in the same window queue no second
     * one.
     */
    private boolean mIsWillRelogin = false;
    /**
     * Guards the one-time group and conversation load after chat login. ACTION_EXITED_APP clears
     * it so the next login loads again.
     */
    private boolean mIsLoadedIMGroups;

    private final Logger mLogger = Logger.getLogger(this.getClass());
    private PercentIncreaseView mPercentIncreaseView;
    private LevelIncreaseView mLevelIncreaseView;
    private boolean isLogining;

    /**
     * Counts chat login failures since the last reset; it goes back to 0 only after the fourth
     * failure.
     */
    private int imCount;
    /**
     * Built when the service object is created, so its messages run on that thread's looper, which
     * is the main thread for a service. Chat callbacks post here so their follow-up work runs on
     * that thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_LOING_IMG:
                    doLoginIM();
                    break;
                case MSG_WHAT_LOING_IMG2:
                    // Unregistering the previous receiver first keeps repeated chat logins from
                    // stacking receivers that would each beep for one message.
                    if (msgReceiver != null) {
                        unregisterReceiver(msgReceiver);
                    }
                    msgReceiver = new NewMessageBroadcastReceiver();
                    IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
                    registerReceiver(msgReceiver, intentFilter);
                    break;
            }
            return true;
        }
    });

    /**
     * These static helpers start the service with an action instead of binding to it, so they work
     * from any Context and create the service if it is not running.
     */
    public static void loginIm(final Context context) {
        Intent i = new Intent(context, YYDService.class);
        i.setAction(ACTION_LOGIN_IM);
        context.startService(i);
    }

    /**
     * Also goes through startService, so the stop runs inside the service via stopSelf rather than
     * from the caller.
     */
    public static void stopService(final Context context) {
        Intent i = new Intent(context, YYDService.class);
        i.setAction(ACTION_STOP_SERVICE);
        context.startService(i);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes when the system restarts the service after killing it; with no
        // action there is nothing to dispatch.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        String action = intent.getAction();
        if (ACTION_RELOGIN.equals(action)) {
            relogin();
        } else if (ACTION_LOGIN_IM.equals(action)) {
            doLoginIM();
        } else if (ACTION_LOCATE.equals(action)) {
            requestLocation();
        } else if (ACTION_INCREASE_PERCENT.equals(action)) {
            String type = intent.getStringExtra("type");
            // An empty or missing type skips the request entirely.
            if (!TextUtils.isEmpty(type)) {
                increasePercent(type);
            }
        } else if (ACTION_REMOVE_GLOBAL_VIEW.equals(action)) {
            // Exceptions from removing the floating views are swallowed, so a view that is already
            // gone does not take the service down.
            try {
                if (mPercentIncreaseView != null) {
                    mPercentIncreaseView.removeSelf();
                }

                if (mLevelIncreaseView != null) {
                    mLevelIncreaseView.removeSelf();
                }

            } catch (Exception e) {
            }
        } else if (ACTION_SAVE_APP_STATUS.equals(action)) {
            String type = intent.getStringExtra("type");
            // onStop only schedules a background check. onResume runs a new chat login once if
            // that check marked the app as in the background, then clears the mark.
            if ("onStop".equals(type)) {
                isAppOnForeground();
            } else if ("onResume".equals(type)) {
                if (mIsAppInBack) {
                    mIsAppInBack = false;
                    doLoginIM();
                }
            }
        } else if (ACTION_EXITED_APP.equals(action)) {
            mIsLoadedIMGroups = false;
        } else if (ACTION_STOP_SERVICE.equals(action)) {
            stopSelf();
        }

        // Returns the platform default for a started service, which asks the system to recreate
        // the service after it is killed; that is where the null intent above comes from.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogUtil.d("yyd", "stop service");

        // Mirrors the teardown in requestLocation; the location client exists only after a locate
        // request.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(baiduMapReceiver);
            locationClient.stop();
        }

        if (msgReceiver != null) {
            unregisterReceiver(msgReceiver);
        }
    }

    private OnGetGeoCoderResultListener onLis = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // Runs after the reverse geocode started in the location listener. A city is saved
            // only when the result has one, but sendPosition runs in every case, so with no city
            // it sends the previous mCity, which is empty before the first success.
            try {
                if (result != null && result.getAddressDetail() != null && result.getAddressDetail().city != null) {
                    mCity = result.getAddressDetail().city;

                    Account account = LoginInfo.getInstance().getAccount(YYDService.this);
                    account.setCity(mCity);
                    LogUtil.e("ddd", "YYDService-OnGetGeoCoderResultListener");
                    LoginInfo.getInstance().saveAccount(YYDService.this, account);
                }
                LogUtil.d("network", mCity);
                sendPosition();
                if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {
                }
            } catch (Exception e) {
                LogUtil.e("ddd", "onGetReverseGeoCodeResult" + e.getMessage());
            }

        }
    };

    /**
     * Reads coordinates from the saved account, which the location listener updated just before
     * geocoding. It posts them as longitude then latitude joined by a space, so lnt 116.4 and lat
     * 39.9 give "116.4 39.9", plus the city.
     */
    private void sendPosition() {
        final Account account = LoginInfo.getInstance().getAccount(this);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("position", "" + account.getLnt() + " " + account.getLat());
        params.put("city", mCity);

        LogUtil.d("ddd", "sendPosition" + account.getLnt() + "-" + account.getLat());
        RequestClient<BaseStringResponse> loginReq = new RequestClient<>();
        loginReq.setUseProgress(false);
        loginReq.setShowNetworkErrorToast(false);
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseStringResponse>() {
            @Override
            public void onLoadComplete(BaseStringResponse response) {
                if (response.isSuccess() && response.getResult() != null) {
                    LogUtil.d("ddd", "sendPosition success");
                    // The result must be a decimal integer, or parseInt throws inside this
                    // callback. A value above 0, such as 2, shows a level-up view with that
                    // number; 0 or below shows nothing.
                    int result = Integer.parseInt(response.getResult());
                    if (result > 0) {
                        mLevelIncreaseView = new LevelIncreaseView(getApplication(), result);
                        mLevelIncreaseView.show();
                    }
                }

            }

            @Override
            public void onNetworkError() {

            }
        });
        loginReq.executePost(this, "发送中...", "http://www.sports-app.example/positionAPI?", BaseStringResponse.class, params);
    }

    // Logs in at once, or schedules a single delayed login when called again within the interval
    private void relogin() {
        // Example: a last relogin at t=0 and a call at t=2000 ms give 2000, which is not above
        // 6000. One run is then queued for 4000 ms later, at t=6000, and calls before then are
        // dropped by mIsWillRelogin.
        long timeInterval = System.currentTimeMillis() - mReloginTime;
        if (timeInterval > RELOGIN_TIME_INTERVAL) {
            mIsWillRelogin = false;
            mReloginTime = System.currentTimeMillis();
            mLogger.debug("relogin at once");
            doReLogin();
        } else {
            if (!mIsWillRelogin) {
                mIsWillRelogin = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIsWillRelogin = false;
                        mReloginTime = System.currentTimeMillis();
                        mLogger.debug("relogin after");
                        doReLogin();
                    }
                }, RELOGIN_TIME_INTERVAL-timeInterval);
            }
        }
    }

    /**
     * Marks LoginInfo as logging in, then picks the login path from the saved account's login
     * type. loginByAccount clears the mark when its request completes or fails.
     */
    public void doReLogin() {
        if (!LoginInfo.getInstance().isLogining()) {
            LoginInfo.getInstance().setLogining(true);
        }
        Account account = LoginInfo.getInstance().getAccount(YYDService.this);
        String fromType = account.getLoginType();
        // 1为自有账号登录
        if ("1".equals(fromType)) {
            loginByAccount(account.getName(), account.getPassword(), fromType);
        } else {
            loginByOther(fromType, account.getThirdId());
        }
    }

    /**
     * Name, password and type are written back onto the new account on success, because the
     * account from the server response is stored in place of the old one.
     */
    private void loginByAccount(final String name, final String pass, final String fromType) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        params.put("password", pass);

        RequestClient<LoginResponse> loginReq = new RequestClient<>();
        loginReq.setUseProgress(false);
        loginReq.setShowNetworkErrorToast(false);
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<LoginResponse>() {
            @Override
            public void onLoadComplete(LoginResponse loginResponse) {
                LoginInfo.getInstance().setLogining(false);
                // A failed response only logs its info and schedules no retry, so another attempt
                // needs another ACTION_RELOGIN.
                if (loginResponse.isSuccess()) {
                    LogUtil.e("ddd", "YYDService:loginByAccount Login Success======" + LoginInfo.getInstance().getAccount(YYDService.this));
                    Account account = loginResponse.getResult();
                    account.setLoginType(fromType);
                    account.setName(name);
                    account.setPassword(pass);
                    loginSuccess(account);
                } else {
                    LogUtil.d("yyd", loginResponse.getInfo());
                }
            }

            @Override
            public void onNetworkError() {
                LoginInfo.getInstance().setLogining(false);
                LogUtil.d("ddd", "YYDService-onNetworkError");
            }
        });
        loginReq.executePost(this, "正在登录...", "https://www.sports-app.example/loginAPIV2?", LoginResponse.class, params);
    }

    /**
     * Third-party login passes the type and id in the query string of a GET request. Any response
     * code of 1 or more counts as success.
     */
    private void loginByOther(final String fromtype, final String uid) {
        String fromTypeQuery = "fromtype=" + fromtype;
        String uidQuery = "&uid=" + uid;
        RequestClient<LoginResponse> loginReq = new RequestClient<>();
        loginReq.setUseProgress(false);
        loginReq.setShowNetworkErrorToast(false);
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<LoginResponse>() {
            @Override
            public void onLoadComplete(LoginResponse loginResponse) {
                isLogining = false;
                if (loginResponse.getCode() >= 1) {
                    Account account = loginResponse.getResult();
                    account.setLoginType(fromtype);
                    account.setThirdId(uid);
                    LogUtil.e("ddd", "YYDService:loginByOther Login Success======" + LoginInfo.getInstance().getAccount(YYDService.this));
                    loginSuccess(account);
                }
            }

            @Override
            public void onNetworkError() {
                isLogining = false;
            }
        });
        loginReq.executeGet(this, "正在登录...", "https://www.sports-app.example/loginSNSAPI?" + fromTypeQuery + uidQuery, LoginResponse.class);
    }

    /**
     * Copies the server id into userid. Both the push alias here and the chat username in
     * doLoginIM are built on it, so userid 42 gives zcz42 for both.
     */
    private void loginSuccess(Account account) {
        new SharedPrefeUtil(this);
        account.setUserid(account.getId());
        LogUtil.e("ddd", "YYDService-loginSuccess");
        LoginInfo.getInstance().saveAccount(this, account);

        JPushInterface.setAlias(this, "zcz" + account.getUserid(), new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {

            }
        });
    }

    /**
     * Logs into the chat server with the username zcz plus the user id and the MD5 hash of that
     * username as password, so the credentials follow from the saved account alone. The connection
     * check before the login only logs.
     */
    public void doLoginIM() {
        final Account account = LoginInfo.getInstance().getAccount(this);
        final String username = "zcz" + account.getUserid();
        final String pwd = MD5.hash(username);
        if (!EMChatManager.getInstance().isConnected()) {
            LogUtil.d("ddd", "login disconnected");
        }

        LogUtil.d("ddd", "will relogin");
        EMChatManager.getInstance().login(username, pwd, new EMCallBack() {
            @Override
            public void onSuccess() {
                LogUtil.d("ddd", "connected");
                // The first success after start, or after ACTION_EXITED_APP, saves the chat name
                // and loads groups, nick and conversations on a new thread, off the callback's
                // thread. Later successes skip this step.
                if (!mIsLoadedIMGroups) {
                    mIsLoadedIMGroups = true;
                    Account account = LoginInfo.getInstance().getAccount(YYDService.this);
                    account.setImName(username);
                    LogUtil.e("ddd", "YYDService-doLoginIM");
                    LoginInfo.getInstance().saveAccount(YYDService.this, account);
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                EMGroupManager.getInstance().getGroupsFromServer();
                                EMChatManager.getInstance().updateCurrentUserNick(account.getNick());
                                EMGroupManager.getInstance().loadAllGroups();
                                EMChatManager.getInstance().loadAllConversations();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
                // Each success records the login status, notifies listeners, and re-registers the
                // message receiver through the handler.
                SharedPrefeUtil sf = new SharedPrefeUtil(YYDService.this);
                sf.setLoinImStatus(true);
                sendBroadcast(new Intent(BROADCAST_ACTION_IM_SUCCESS));
                mHandler.sendEmptyMessage(MSG_WHAT_LOING_IMG2);
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                SharedPrefeUtil sf = new SharedPrefeUtil(YYDService.this);
                sf.setLoinImStatus(false);
                // Failures 1 to 3 each queue another attempt after 30000 ms, or 30 seconds. The
                // fourth broadcasts failure and resets the count, so a later call starts a fresh
                // set of retries.
                imCount++;
                if (imCount <= 3) {
                    mHandler.sendEmptyMessageDelayed(MSG_WHAT_LOING_IMG, 30000);
                } else {
                    sendBroadcast(new Intent(BROADCAST_ACTION_IM_FAILED));
                    imCount = 0;
                }

            }
        });
    }

    private void requestLocation() {
        // Stops the previous client and geocoder first, so repeated locate requests leave one
        // listener and one geocoder active.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(baiduMapReceiver);
            locationClient.stop();
        }
        if (mSearch != null) {
            mSearch.destroy();
        }
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(onLis);
        locationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(false);// 是否打开GPS
        option.setCoorType("bd09ll"); // 设置返回值的坐标类型。
        option.setProdName("SportsApp"); // 设置产品线名称。

        // 300000 ms asks for a new fix every five minutes. Each fix passes through the listener
        // below, and so through another geocode and position upload.
        option.setScanSpan(300000);
        locationClient.setLocOption(option);

        // 位置更新时保存坐标并反查城市
        baiduMapReceiver = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // A null fix shows the failure toast and returns before the unread-count
                // broadcast.
                if (location == null) {
                    Toast.makeText(YYDService.this, R.string.locate_failed,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(ACT_NO_READ_NUM);
                sendBroadcast(intent);

                if (StringUtils.isValidPosition(location.getLatitude(),
                        location.getLongitude())) {
                    mLnt = location.getLongitude();
                    mLat = location.getLatitude();
                    LogUtil.e("ddd", "YYD-Service requestLocation-requestLocationA");

                    Account account = LoginInfo.getInstance().getAccount(YYDService.this);
                    // Only an account with a positive id or userid gets its coordinates saved and
                    // geocoded; for any other account the fix is dropped after validation.
                    if (account.getId() > 0 || account.getUserid() > 0) {
                        account.setLat(mLat);
                        account.setLnt(mLnt);
                        LoginInfo.getInstance().saveAccount(YYDService.this, account);
                        LatLng pointInit = new LatLng(account.getLat(),
                                account.getLnt());
                        mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                                .location(pointInit));
                    }
                } else {
                    Toast.makeText(YYDService.this, R.string.locate_failed,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReceivePoi(BDLocation bdLocation) {
            }
        };
        locationClient.registerLocationListener(baiduMapReceiver);
        locationClient.start();
        // start begins the periodic updates, and requestLocation asks for a fix now instead of
        // waiting a full scan span.
        locationClient.requestLocation();
    }

    /**
     * Reports a score-raising event of the given type for the current user, and shows the
     * response's name and score in a floating percent view.
     */
    private void increasePercent(String type) {

        String sign = String.valueOf(LoginInfo.getInstance().getAccount(YYDService.this).getUserid());
        // If encryption throws, sign keeps the plain user id text and the request is still sent.
        try {
            sign = new String(EncrptUtils.encrypt(sign));
        } catch (Exception e1) {
            LogUtil.e("YYDService", e1.getMessage());
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fromtype", String.valueOf(type));
        params.put("info", "Android");
        params.put("sign", sign);

        RequestClient<SetPositionResponse> loginReq = new RequestClient<>();

        loginReq.setUseProgress(false);
        loginReq
                .setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<SetPositionResponse>() {
                    @Override
                    public void onLoadComplete(final SetPositionResponse response) {
                        // The view is kept in a field so ACTION_REMOVE_GLOBAL_VIEW can remove it
                        // later; a new success replaces the reference.
                        if (response.isSuccess() && response.result != null) {
                            mPercentIncreaseView = new PercentIncreaseView(getApplicationContext(),
                                    response.result.name, response.result.score);
                            mPercentIncreaseView.show();
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        LogUtil.e("YYDService", getString(R.string.network_error));
                    }
                });

        loginReq.executePost(getApplicationContext(), "加载中...", "http://www.sports-app.example/userUpdateGuruAPI?", SetPositionResponse.class,
                params);
    }

    private void playBeep() {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
        // newer systems give no Ringtone when the sound cannot be opened
        if (r != null) {
            r.play();
        }
    }

    /**
     * Created and registered only by handler message 200 after a chat login succeeds. It stays
     * null until then, which onDestroy checks.
     */
    private NewMessageBroadcastReceiver msgReceiver;

    /**
     * 新消息广播接收者
     */
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("yyd", "NewMessageBroadcastReceiver");
            // abortBroadcast stops the new-message broadcast from reaching lower-priority
            // receivers. It has effect only when the broadcast is sent ordered.
            abortBroadcast();
            playBeep();
        }
    }

    /**
     * Set only by the delayed check in isAppOnForeground and cleared by the onResume branch in
     * onStartCommand.
     */
    private boolean mIsAppInBack;

    /**
     * Schedules the check 10000 ms, or 10 seconds, later and returns false at once; the outcome
     * arrives through mIsAppInBack. After the delay, the app's own process counts as background
     * when its importance is neither foreground nor visible.
     */
    public boolean isAppOnForeground() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                String packageName = getApplicationContext().getPackageName();
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                        .getRunningAppProcesses();
                // getRunningAppProcesses can return null, and then the flag is left unchanged.
                if (appProcesses == null)
                    return;
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (appProcess.processName.equals(packageName)
                            && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                        mIsAppInBack = true;
                    }
                }
            }
        }, 10000);

        return false;
    }
}
