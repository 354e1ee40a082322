/*
 * Sign-in screen that starts either a phone-and-password login or a Weibo or QQ login. The phone
 * path checks the input, hashes the password and posts it to the login endpoint. The social path
 * runs the SDK's OAuth flow and then queries the SNS login endpoint with the uid it returns. Both
 * paths end in loginSuccess when the server accepts the account. A social uid with a response code
 * below 1 instead goes to ImproveUserInfoActivity with the platform data. mController is shared by
 * onClick, loginBySns, loginSns and onActivityResult, which hands SSO results back to the handler
 * registered before the OAuth call.
 */
package com.calrafen.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.common.ui.BaseActivity;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.calrafen.R;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.LoginResponse;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.main.service.YYDService;
import com.calrafen.tools.InputValidator;
import com.calrafen.tools.MD5;
import com.calrafen.tools.SharedPrefeUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 登录入口: phone and password, or Weibo / QQ; links to register and forgotten password.
 */
public class YYDGateActivity extends BaseActivity implements View.OnClickListener {

	private EditText phoneEdt;
	private EditText pwdEdt;
	/**
	 * Social SDK controller built in onCreate. The Weibo branch of onClick puts its SSO handler on
	 * this controller's config, and onActivityResult later looks that handler up by request code.
	 */
	private UMSocialService mController;

	@Override
	public String getActivityName() {
		return "登录入口";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yyd_gate);
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		phoneEdt = (EditText) findViewById(R.id.gate_phone_edt);
		pwdEdt = (EditText) findViewById(R.id.gate_pwd_edt);
		findViewById(R.id.gate_login_btn).setOnClickListener(this);
		findViewById(R.id.gate_register_btn).setOnClickListener(this);
		findViewById(R.id.gate_forgot_btn).setOnClickListener(this);
		findViewById(R.id.gate_weibo_btn).setOnClickListener(this);
		findViewById(R.id.gate_qq_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gate_login_btn:
			loginByPhone();
			break;
		case R.id.gate_register_btn:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.gate_forgot_btn:
			startActivity(new Intent(this, ForgotStep1Activity.class));
			break;
		// fromtype "4" marks Weibo and "5" marks QQ. loginSns checks for "5" to choose the
		// profile-fetching branch, and loginSuccess stores the value as the account's login type.
		case R.id.gate_weibo_btn:
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
			loginBySns(SHARE_MEDIA.SINA, "4");
			break;
		case R.id.gate_qq_btn:
			new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY").addToSocialSDK();
			loginBySns(SHARE_MEDIA.QQ, "5");
			break;
		}
	}

	private void loginByPhone() {
		final String phone = phoneEdt.getText().toString();
		// Validation stops at the first bad field. An invalid phone shows a long toast and returns
		// before the password is read; an empty password shows a short toast.
		if (!InputValidator.isPhone(phone)) {
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
			return;
		}
		String pwd = pwdEdt.getText().toString();
		if ("".equals(pwd)) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// The MD5 hash, not the typed text, is sent as "password", and the same hash is later
		// stored on the account.
		final String pass = MD5.hash(pwd);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", phone);
		params.put("password", pass);

		RequestClient<LoginResponse> loginReq = new RequestClient<LoginResponse>();
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<LoginResponse>() {
			@Override
			public void onLoadComplete(LoginResponse loginResponse) {
				// The returned account gets the typed phone as its name and the hash as its
				// password, then goes to loginSuccess with login type "1" and an empty third-party
				// id. A failed login shows the server's info text instead.
				if (loginResponse.isSuccess()) {
					Account account = loginResponse.getResult();
					account.setName(phone);
					account.setPassword(pass);
					loginSuccess(account, "1", "");
					MobclickAgent.onEvent(YYDGateActivity.this, "mobile_login_success");
				} else {
					showLongMessage(loginResponse.getInfo());
				}
			}

			@Override
			public void onNetworkError() {
			}
		});
		loginReq.executePost(this, "正在登录...", "https://www.sports-app.example/loginAPIV2?", LoginResponse.class, params);
	}

	/** Authorizes with the platform, then signs in with its uid; an unknown uid goes on to registration. */
	private void loginBySns(final SHARE_MEDIA platform, final String fromtype) {
		mController.doOauthVerify(this, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA p) {
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA p) {
				showToast("授权错误");
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA p) {
				// A missing or empty uid counts as a failed authorization. Otherwise the token and
				// screen name from the same bundle are passed on to loginSns.
				String uid = value.getString("uid");
				if (uid == null || "".equals(uid)) {
					showToast("授权失败");
					return;
				}
				loginSns(platform, fromtype, uid, value.getString("access_token"), value.getString("screen_name"));
			}

			@Override
			public void onCancel(SHARE_MEDIA p) {
				showToast("授权取消");
			}
		});
	}

	private void loginSns(final SHARE_MEDIA platform, final String fromtype, final String uid, final String token,
			final String nick) {
		RequestClient<LoginResponse> loginReq = new RequestClient<LoginResponse>();
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<LoginResponse>() {
			@Override
			public void onLoadComplete(LoginResponse loginResponse) {
				// Any code of 1 or more means the uid belongs to an account. Otherwise
				// registration is completed on ImproveUserInfoActivity. For QQ the platform
				// profile is fetched first; when its status is 200 and it has data, its
				// screen_name and gender are put on the intent after improveIntent's nick, so that
				// nick is replaced. Any other status still opens the screen with the original
				// extras.
				if (loginResponse.getCode() >= 1) {
					loginSuccess(loginResponse.getResult(), fromtype, uid);
				} else if ("5".equals(fromtype)) {
					// QQ hands its profile (nick, gender) to the registration screen.
					mController.getPlatformInfo(YYDGateActivity.this, platform, new SocializeListeners.UMDataListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onComplete(int status, Map<String, Object> info) {
							Intent intent = improveIntent(fromtype, uid, token, nick);
							if (status == 200 && info != null) {
								intent.putExtra("nick", (String) info.get("screen_name"));
								intent.putExtra("gender", (String) info.get("gender"));
							}
							startActivity(intent);
						}
					});
				} else {
					startActivity(improveIntent(fromtype, uid, token, nick));
				}
			}

			@Override
			public void onNetworkError() {
			}
		});
		loginReq.executeGet(this, "正在登录...", "https://www.sports-app.example/loginSNSAPI?fromtype=" + fromtype + "&uid=" + uid
				+ "&access_token=" + token, LoginResponse.class);
	}

	private Intent improveIntent(String fromtype, String uid, String token, String nick) {
		Intent intent = new Intent(this, ImproveUserInfoActivity.class);
		intent.putExtra("fromtype", fromtype);
		intent.putExtra("uid", uid);
		intent.putExtra("access_token", token);
		intent.putExtra("nick", nick);
		return intent;
	}

	/** Stores the account as registration does, logs into chat and opens the main screen. */
	private void loginSuccess(Account account, String fromtype, String uid) {
		// Login type, user id (copied from the account id) and third-party uid are set before
		// saveAccount, so they are saved together with the account. The login time goes separately
		// into shared preferences.
		account.setLoginType(fromtype);
		account.setUserid(account.getId());
		account.setThirdId(uid);
		new SharedPrefeUtil(this).saveLong("login_time", System.currentTimeMillis());
		LoginInfo.getInstance().saveAccount(this, account);
		// Push is resumed if it was stopped. Then the alias "zcz" plus the user id is set, so user
		// 42 gets the alias zcz42; the callback ignores the result.
		if (JPushInterface.isPushStopped(this)) {
			JPushInterface.resumePush(this);
		}
		JPushInterface.setAlias(this, "zcz" + account.getUserid(), new TagAliasCallback() {
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
			}
		});
		YYDService.loginIm(this);
		// finish() removes this screen from the back stack, so Back from MainActivity does not
		// return to sign-in.
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SSO sign-in returns through this activity's result and is handed to the handler
		// registered for that request code. When no handler matches, the lookup is null and the
		// result is ignored here.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
