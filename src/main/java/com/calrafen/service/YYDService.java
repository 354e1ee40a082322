/*
 * Runs as a background Android service whose work is picked by the intent action given to
 * onStartCommand: it can re-log in to the backend from stored credentials, log in to the Easemob
 * chat server with delayed retries, or start Baidu location. The location path reverse-geocodes
 * each fix and posts the position to the server. The shared BaseApplication.sAccount is updated by
 * the location listener and replaced by doReLogin and loginSuccess, while SharedPrefeUtil holds
 * the persisted account. doLoginIM reads the user id from that saved account, so it only sees a
 * new id once loginSuccess has saved it. After a chat login succeeds, a receiver for new messages
 * is registered, and onDestroy unregisters it.
 */
package com.calrafen.service;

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
import com.common.utils.LogUtil;
import com.common.volleyext.RequestClient;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.calrafen.BaseApplication;
import com.calrafen.entity.Account;
import com.calrafen.entity.BaseStringResponse;
import com.calrafen.entity.LoginResponse;
import com.calrafen.tools.HttpUtil;
import com.calrafen.tools.MD5;
import com.calrafen.tools.SharedPrefeUtil;
import com.calrafen.tools.echat.MyHXSDKHelper;

import java.util.HashMap;
import java.util.Set;

public class YYDService extends Service {

	/**
	 * Each action is this prefix joined to its suffix with no separator, so ACTION_RELOGIN is
	 * "com.calrafenrelogin".
	 */
	private static final String BASE_ACTION = "com.calrafen";

	public static final String ACTION_STOP_SERVICE = BASE_ACTION
			+ "stop_service";
	public static final String ACTION_RELOGIN = BASE_ACTION + "relogin";
	public static final String ACTION_LOGIN_IM = BASE_ACTION + "login_im";

	public static final String ACTION_LOCATE = BASE_ACTION + "locate";
	public static final String BROADCAST_ACTION_IM_SUCCESS = BASE_ACTION
			+ "login_im_success";
	public static final String BROADCAST_ACTION_IM_FAILED = BASE_ACTION
			+ "login_im_failed";

	/**
	 * Message code for a delayed IM login retry; the handler below turns it back into a doLoginIM
	 * call on the looper of the thread that built the service.
	 */
	public static final int MSG_WHAT_LOING_IMG = 100;

	private LocationClient locationClient = null;

	private HttpUtil httpUtil = HttpUtil.getInstance();
	/**
	 * Blocks overlapping relogins: doReLogin sets it, and either callback of the login request it
	 * starts clears it.
	 */
	private boolean isLogining;
	/**
	 * Counts IM login failures: failures 1 to 3 each schedule a retry after 30 s, the 4th
	 * broadcasts failure and resets the count to 0.
	 */
	private int imCount;
	private Runnable runnable;
	private GeoCoder mSearch;
    /**
     * City from the last successful reverse geocode; it stays empty until one succeeds and is sent
     * with every position.
     */
    private String city="";

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_LOING_IMG:
				doLoginIM();
				break;
			}
			return true;
		}
	});

    private BDLocationListener baiduMapReceiver;

    private NewMessageBroadcastReceiver msgReceiver;

	/**
	 * Works whether or not the service is already running, because the action reaches
	 * onStartCommand either way.
	 */
	public static void loginIm(Context context) {
		Intent mIntent = new Intent(context, YYDService.class);
		mIntent.setAction(ACTION_LOGIN_IM);
		context.startService(mIntent);
	}

	/**
	 * Stopping also goes through startService, so the request arrives as an action and
	 * onStartCommand calls stopSelf.
	 */
	public static void stopService(Context context) {
		Intent mIntent = new Intent(context, YYDService.class);
		mIntent.setAction(ACTION_STOP_SERVICE);
		context.startService(mIntent);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent comes when the system restarts the service, and the default start mode is
		// returned without doing any work.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}

		String action = intent.getAction();
		if (ACTION_RELOGIN.equals(action)) {
			doReLogin();
		} else if (ACTION_LOGIN_IM.equals(action)) {
			doLoginIM();
		} else if (ACTION_LOCATE.equals(action)) {
            // Location is set up only once; later locate requests return early while a client
            // exists, so the periodic scan keeps running.
            if (locationClient != null)return super.onStartCommand(intent, flags, startId);
            mSearch = GeoCoder.newInstance();
            // The geocoder listener must be in place before the first fix, because the location
            // listener starts reverse geocoding on every fix.
            mSearch.setOnGetGeoCodeResultListener(onLis);
            locationClient = new LocationClient(getApplicationContext());
            LocationClientOption option = new LocationClientOption();
			// Battery-saving mode with GPS off, bd09ll coordinates, and a scan span of 300*1000 =
			// 300000 ms, a fix every five minutes.
			option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
			option.setOpenGps(false);
			option.setCoorType("bd09ll");
            option.setProdName("BirdBoy");
			option.setScanSpan(300*1000);
            locationClient.setLocOption(option);
            baiduMapReceiver = new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // The coordinates are written into the shared account first, then read back
                    // for the reverse geocode, whose result reaches onLis.
                    if (location != null) {
                        double lnt = location.getLongitude();
                        double lat = location.getLatitude();
                        Account account = BaseApplication.sAccount;
                        account.setLat(lat);
                        account.setLnt(lnt);
                        LatLng init = new LatLng(BaseApplication.sAccount.getLat(),
                                BaseApplication.sAccount.getLnt());
                        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(init));
                    }
                }
            };
            locationClient.registerLocationListener(baiduMapReceiver);
			if (locationClient == null)return super.onStartCommand(intent, flags, startId);
			if (locationClient.isStarted()) {
				locationClient.stop();
			} else {
				locationClient.start();
				locationClient.requestLocation();
			}
		} else if (ACTION_STOP_SERVICE.equals(action)) {
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d("svc_debug", "stop service");
        // The location client exists only if a locate action was handled, and msgReceiver exists
        // only after an IM login succeeded.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(baiduMapReceiver);
            locationClient.stop();
        }
        if (msgReceiver != null) unregisterReceiver(msgReceiver);
	}
	private OnGetGeoCoderResultListener onLis = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
		}
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// On a null or failed result the previous city is kept, but the position is still
			// posted.
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                city = result.getAddressDetail().city;
                BaseApplication.sAccount.setCity(city);
            }
            sendPosition();
		}
	};

    private void sendPosition(){
        Account acc = BaseApplication.sAccount;
        HashMap<String, String> params = new HashMap<>();
        // Longitude comes first, separated by a space, so longitude 116.4 and latitude 39.9 become
        // "116.4 39.9".
        params.put("position",acc.getLnt() + " " +acc.getLat());
        params.put("city",city);
        RequestClient<BaseStringResponse> loginReq = new RequestClient<BaseStringResponse>();
        loginReq.setUseProgress(false);
        loginReq.setShowNetworkErrorToast(false);
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseStringResponse>() {
            @Override
            public void onLoadComplete(BaseStringResponse response) {
                // The outcome is not acted on; success and network error both leave the state
                // unchanged.
                if (response.isSuccess()){
                }
            }

            @Override
            public void onNetworkError() {
            }
        });
        loginReq.executePost(this, "发送中...", "http://www.api-host.example/positionAPI?",
                BaseStringResponse.class, params);
    }

	public void doReLogin() {
		// The account is reloaded from preferences and replaces sAccount; login type "1" uses name
		// and password, and any other value, including null, takes the third-party path.
		if (isLogining)return;
		isLogining = true;
		SharedPrefeUtil sp = new SharedPrefeUtil(this);
		BaseApplication.sAccount = sp.getAccount();
		Account acc = BaseApplication.sAccount;
		String loginType = acc.getLoginType();
		LogUtil.d("svc_debug", "relogin_Type:" + acc.getLoginType());
		LogUtil.d("svc_debug", "relogin_UID:" + acc.getThirdId());
		if ("1".equals(loginType))
			loginByAccount(acc.getName(), acc.getPassword(), loginType);
		else
			loginByOther(loginType, acc.getThirdId());
	}

	/**
	 * On success the returned Account gets the login type, name and password from the arguments
	 * before it is saved, so a later doReLogin can replay them.
	 */
	private void loginByAccount(final String name, final String pass,
			final String loginType) {
		HashMap<String, String> params = new HashMap<>();
		params.put("name", name);
		params.put("password", pass);
		RequestClient<LoginResponse> loginReq = new RequestClient<LoginResponse>();
		loginReq.setUseProgress(false);
		loginReq.setShowNetworkErrorToast(false);
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<LoginResponse>() {
			@Override
			public void onLoadComplete(LoginResponse loginResponse) {
				isLogining = false;
				if (loginResponse.isSuccess()) {
					Account account = loginResponse.getResult();

					account.setLoginType(loginType);
					account.setName(name);
					account.setPassword(pass);
					loginSuccess(account);
				} else {
					LogUtil.d("svc_debug", loginResponse.getInfo());
				}
			}

			@Override
			public void onNetworkError() {
				isLogining = false;
			}
		});
		loginReq.executePost(this, "正在登录...", "https://www.api-host.example/loginAPIV2?",
				LoginResponse.class, params);
	}

	/**
	 * The query is built by concatenation, so type "2" and uid "abc" give
	 * loginSNSAPI?fromtype=2&uid=abc. Success here means getCode() == 1, not isSuccess().
	 */
	private void loginByOther(final String loginType, final String uid) {
		String urlType = "fromtype=" + loginType;
		String urlUid = "&uid=" + uid;
		RequestClient<LoginResponse> loginReq = new RequestClient<LoginResponse>();
		loginReq.setUseProgress(false);
		loginReq.setShowNetworkErrorToast(false);
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<LoginResponse>() {
			@Override
			public void onLoadComplete(LoginResponse loginResponse) {
				isLogining = false;
				if (loginResponse.getCode() == 1) {
					Account account = loginResponse.getResult();
					account.setLoginType(loginType);
					account.setThirdId(uid);
					loginSuccess(account);
				}
			}

			@Override
			public void onNetworkError() {
				isLogining = false;
			}
		});
		loginReq.executeGet(this, "正在登录...", "https://www.api-host.example/loginSNSAPI?" + urlType
				+ urlUid, LoginResponse.class);
	}

	/**
	 * Copies id into userid, records the login time, saves the account and sets it as sAccount,
	 * then sets the push alias to "zcz" plus the user id.
	 */
	private void loginSuccess(Account account) {

		SharedPrefeUtil sp = new SharedPrefeUtil(this);
		account.setUserid(account.getId());
		sp.saveLong("login_time", System.currentTimeMillis());
		sp.saveAccount(account);
		BaseApplication.sAccount = account;

		JPushInterface.setAlias(this, "zcz" + account.getUserid(), new TagAliasCallback() {

			@Override
			public void gotResult(int arg0, String arg1, Set<String> arg2) { }
		});



	}

	/**
	 * The IM credentials come entirely from the saved account: user id 42 gives username "zcz42",
	 * and the password is MD5.hash of that same username.
	 */
	public void doLoginIM() {
		SharedPrefeUtil sp = new SharedPrefeUtil(this);
		Account account = sp.getAccount();
		final String username = "zcz" + account.getUserid();
		String pwd = MD5.hash(username);
		final String fromType = account.getLoginType();

		EMChatManager.getInstance().login(username, pwd, new EMCallBack() {

			@Override
			public void onSuccess() {
				// After success the nick is synced, groups and conversations are loaded, the
				// status flag is saved and BROADCAST_ACTION_IM_SUCCESS is sent.
				BaseApplication.sAccount.setImName(username);
                EMChatManager.getInstance()
						.updateCurrentUserNick(
								BaseApplication.sAccount.getNick());
				EMGroupManager.getInstance().loadAllGroups();
				EMChatManager.getInstance().loadAllConversations();
				new MyHXSDKHelper().getEChatGroup(getApplicationContext());
				LogUtil.d("svc_debug", "im login success");


				SharedPrefeUtil sp = new SharedPrefeUtil(YYDService.this);
				sp.setLoinImStatus(true);
				sendBroadcast(new Intent(BROADCAST_ACTION_IM_SUCCESS));
                msgReceiver = new NewMessageBroadcastReceiver();
                IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
                        .getNewMessageBroadcastAction());
                registerReceiver(msgReceiver, intentFilter);

			}

			@Override
			public void onProgress(int progress, String status) {
				LogUtil.d("svc_debug", "im logining");
			}

			@Override
			public void onError(int code, String message) {
				LogUtil.e("svc_debug", "im code:" + message);
				LogUtil.e("svc_debug", "im loginType:" + fromType);
				LogUtil.e("svc_debug", "im username:" + username);
				SharedPrefeUtil sp = new SharedPrefeUtil(YYDService.this);
				sp.setLoinImStatus(false);
				// For example, four failures in a row give three retries at 30 s intervals, then
				// the failure broadcast.
				imCount++;
				if (imCount <= 3) {
					handler.sendEmptyMessageDelayed(MSG_WHAT_LOING_IMG, 30000);
				} else {
					sendBroadcast(new Intent(BROADCAST_ACTION_IM_FAILED));
					imCount = 0;
				}
			}
		});
	}

    /**
     * Handles the chat library's new-message broadcast: abortBroadcast stops an ordered broadcast
     * from reaching lower-priority receivers, then the notification sound plays.
     */
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        	LogUtil.d("svc_debug", "NewMessageBroadcastReceiver");
            abortBroadcast();
            playBeep();
        }
    }
    /**
     * Plays the device's default notification ringtone through the application context.
     */
    private void playBeep() {
        Uri notification = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
        r.play();

    }
}
