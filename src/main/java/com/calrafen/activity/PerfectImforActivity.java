/*
 * Collects the profile that completes a sign-up (avatar, nickname, age, sex, favourite sport and
 * signature) and submits it. init reads the registration source from the intent; for sources "4"
 * and "5" it fetches the third-party profile and setData fills the form from it. Pressing done
 * runs checkData, which either downloads the remote avatar on a worker thread or uploads a local
 * file. The handler then chains the steps: a finished download triggers the upload, a finished
 * upload triggers phoneRegister or thirdRegister, and registerSuccess starts a location fix whose
 * GPS_OK message posts to Weibo and opens AddWishActivity. Callbacks and later steps share the
 * fields photoUrl, filePath, logo, sex, gender and sporttype.
 */
package com.calrafen.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.common.ui.BaseActivity;
import com.common.utils.LogUtil;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.entity.Account;
import com.calrafen.entity.BaseStringResponse;
import com.calrafen.entity.LoginResponse;
import com.calrafen.entity.TeCentResponse;
import com.calrafen.entity.WeiboResponse;
import com.calrafen.service.YYDService;
import com.calrafen.tools.BitmapUtil;
import com.calrafen.tools.DownloadUtil;
import com.calrafen.tools.HttpUtil;
import com.calrafen.tools.InputValidator;
import com.calrafen.tools.SharedPrefeUtil;
import com.calrafen.tools.StorageUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.tools.ThreadManage;
import com.calrafen.tools.Util;
import com.calrafen.view.CircleImageView;
import com.calrafen.view.CommonViewUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @ClassName: PerfectImforActivity
 * @Description: 完善资料
 */
public class PerfectImforActivity extends BaseActivity {

	/** 相册 */
	private static final int IMAGE_SELECT = 1;
	/** 裁剪图片 */
	private static final int IMAGE_CUT = 2;

	/**
	 * Request codes matched in onActivityResult: album pick, crop result and camera capture.
	 */
	private static final int REQUEST_IMAGE = 1000;
	private static final int REQUEST_PHOTO_ZOOM = 1002;
	private static final int REQUEST_PHOTO = 1005;
	/** 图片文件链接 */
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/download_image/";
	/**
	 * MIME filter used only by the album picker below API 19.
	 */
	private final String IMAGE_TYPE = "image/*";
	CircleImageView photoImageView;// 头像
	EditText nickEditText;// 昵称
	EditText ageEditText;// 年龄
	EditText infoEditText;// 个人简介
	Button done;

	Button sex0, sex1;// 性别

	LinearLayout sportLayout;// 体育项目
	// 运动爱好
	TextView spinner;

	LinearLayout infoLayout;
	CommonViewUtil commonViewUtil;
	List<Map<String, Object>> resultList;
	/**
	 * Both come from the intent. For QQ the uid is sent as openid, and both are reused by
	 * registration and the Weibo calls.
	 */
	String uid = "", access_token = "";
	String fromtype = "";
	/**
	 * name is the nickname typed in the form and is sent as "name"; nick is the third-party
	 * nickname from the intent and is sent separately as "nick".
	 */
	String name, nick = "";// 昵称
	/**
	 * Set to the string the upload server returns, then sent as "logo" at registration.
	 */
	String logo = "";
	String age = "";
	/**
	 * Only checked for being non-empty in checkData; it holds raw provider values ("m", "男") or
	 * "1"/"2" after a tap.
	 */
	String gender = "";// 性别
	String info = "";// 个人简短介绍
	/**
	 * Remote avatar URL from a provider, or the local cropped file's path; an empty value means no
	 * avatar has been chosen yet.
	 */
	String photoUrl = "";
	/**
	 * Holds a key from the sports array, not its display name; "" or "0" counts as unset.
	 */
	String sporttype = "";// 运动爱好

	String id = "";
	/**
	 * The value actually sent to the server: "1" or "2".
	 */
	String sex = "";

	/**
	 * sportsName[i] is the display name for sports[i + 1], because entry 0 of sports is never
	 * offered.
	 */
	String[] sports;
	String[] sportsName;

	/** 成功下载图片 */
	private final int SUCCESS_DOWNLOAD = 0x0555;
	/** 下载图片失败 */
	private final int FAILD_DOWNLOAD = 0x0666;
	/** 图片上传成功 **/
	private final int SUCCESS_UPLOAD = 0x0777;
	/** 图片上传失败 **/
	private final int FAILD_UPLOAD = 0x0888;
	/** 定位成功 **/
	private final int GPS_OK = 0x0999;
	/**分享新浪微博*/
	private final int SHARE_OK = 0x1010;
	/**
	 * Becomes true once a cropped image is saved locally, so checkData uploads it directly instead
	 * of downloading photoUrl.
	 */
	private boolean checkIma = false;
	private Bitmap avatarBitmap;
	private String tempPhotoPath;
	private String phone;
	private String pwd;
	private String errorInfo;
	/**
	 * Local file that uploadIma sends; set by the crop handler or by downloadIma.
	 */
	private String filePath;
	/**
	 * Filled by the location callback and sent with the Weibo share.
	 */
	double lat, lnt;
	/***百度地图定位 **/
	private LocationClient locationClient = null;
	private boolean first = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and its layout set
		// after it.
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_perfect_imfor);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.ui_common_main_title);
		init();
	}
	
	@Override
	public String getActivityName() {
		return "注册-完善资料";
	}

	private void init() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("完善资料");
		photoImageView = (CircleImageView) findViewById(R.id.perfect_imfor_photo);
		sex0 = (Button) findViewById(R.id.perfect_imfor_sex0);
		sex1 = (Button) findViewById(R.id.perfect_imfor_sex1);
		nickEditText = (EditText) findViewById(R.id.perfect_imfor_nick);
		ageEditText = (EditText) findViewById(R.id.perfect_imfor_age);
		spinner = (TextView) findViewById(R.id.perfect_imfor_sport);
		infoEditText = (EditText) findViewById(R.id.perfect_imfor_info);
		infoEditText.setFilters(Util.sEmojiFilters);
		done = (Button) findViewById(R.id.perfect_imfor_done);
		sportLayout = (LinearLayout) findViewById(R.id.perfect_imfor_sport_lay);
		infoLayout = (LinearLayout) findViewById(R.id.perfect_imfor_info_lay);
		// Skips entry 0. For example, 5 entries give 4 display names and 4 grid cells, and cell p
		// maps to sports[p + 1] and sportsName[p].
		sports = getResources().getStringArray(R.array.sports_nonull);
		sportsName = new String[sports.length - 1];
		for (int i = 1; i < sports.length; i++) {
			sportsName[i - 1] = HttpUtil.getInstance().getProperties(this,
					sports[i]);
		}
		sportLayout.setOnClickListener(onClickListener);
		commonViewUtil = new CommonViewUtil();
		sex0.setOnClickListener(onClickListener);
		sex1.setOnClickListener(onClickListener);
		done.setOnClickListener(onClickListener);
		// 读取注册来源及第三方登录信息
		uid = getIntent().getStringExtra("uid");
		access_token = getIntent().getStringExtra("access_token");
		nick = getIntent().getStringExtra("nick");
		fromtype = getIntent().getStringExtra("fromtype");
		// "4" loads the Weibo profile and "5" loads the QQ profile; "1" is phone registration,
		// which starts with an empty form.
		if ("4".equals(fromtype)) {
			getWeiBoData();
		} else if ("5".equals(fromtype)) {
			gender = getIntent().getStringExtra("gender");
			name = nick;
			// Age is the difference of the year fields only. A birth year Y with a current year
			// Y+25 gives "25" whatever the month and day, and a parse failure leaves age empty.
			try {
				String birthday = getIntent().getStringExtra("birthday");
				if (birthday != null && !"".equals(birthday)) {
					Calendar calendar = Calendar.getInstance();
					SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-M-d");
					String currentTime = formatDate.format(calendar.getTime());
					Date today = formatDate.parse(currentTime);
					Date brithDay = formatDate.parse(birthday);
					age = "" + (today.getYear() - brithDay.getYear());
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Runs after age is computed so that setData can put it in the form.
			getQQData();
		}else if ("1".equals(fromtype)) {
			title.setText("注册2/2");
			phone = getIntent().getStringExtra("phone");
			pwd = getIntent().getStringExtra("pwd");
		}
		
		photoImageView.setOnClickListener(onClickListener);
	}

	/**
	 * Copies name, age and info into the form and maps the provider's gender to sex. Weibo uses
	 * "m"/"f" and QQ uses "男"/"女"; male gives sex "1" and female gives "2", with the matching
	 * button backgrounds.
	 */
	private void setData() {
		nickEditText.setText(name);
		ageEditText.setText(age);
		infoEditText.setText(info);
		if ("4".equals(fromtype)) {
			if ("m".equals(gender)) {
				sex = "1";
				sex0.setBackgroundResource(R.drawable.imfor_sex00);
				sex1.setBackgroundResource(R.drawable.imfor_sex11);
			} else if ("f".equals(gender)) {
				sex = "2";
				sex0.setBackgroundResource(R.drawable.imfor_sex01);
				sex1.setBackgroundResource(R.drawable.imfor_sex10);
			}
		} else if ("5".equals(fromtype)) {
			if ("男".equals(gender)) {
				sex = "1";
				sex0.setBackgroundResource(R.drawable.imfor_sex00);
				sex1.setBackgroundResource(R.drawable.imfor_sex11);
			} else if ("女".equals(gender)) {
				sex = "2";
				sex0.setBackgroundResource(R.drawable.imfor_sex01);
				sex1.setBackgroundResource(R.drawable.imfor_sex10);
			}
		}
		// A non-empty photoUrl means a remote avatar, which is loaded into the circular view.
		if (!"".equals(photoUrl)) {
			SysApplication.getInstance().loadImage(photoUrl, photoImageView, 0);
		}
	}

	/**
	 * 获取QQ用户资料
	 */
	private void getQQData() {
		// Builds the QQ user-info query from the token and uses uid as openid.
		String s = "access_token=" + access_token;

		String s1 = "&openid=" + uid;

		RequestClient<TeCentResponse> client = new RequestClient<TeCentResponse>();
		client.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<TeCentResponse>() {
			@Override
			public void onLoadComplete(TeCentResponse response) {
				// Prefers figureurl_qq_2 and falls back to figureurl_qq_1 when it is null or
				// empty. Both this branch and the network-error branch call setData, so the intent
				// data is shown either way.
				if (response.getFigureurl_qq_2() == null
						|| "".equals(response.getFigureurl_qq_2())) {
					photoUrl = response.getFigureurl_qq_1();
				} else {
					photoUrl = response.getFigureurl_qq_2();
				}
				setData();
			}

			@Override
			public void onNetworkError() {
				setData();
			}
		});
		client.executeGet(this, "加载中...",
				"https://graph.qq.com/user/get_user_info?" + s + s1
						+ "&oauth_consumer_key=" + "YOUR_QQ_APP_ID"
						+ "&format=json", TeCentResponse.class);
	}

	/**
	 * 获取新浪用户资料
	 */
	private void getWeiBoData() {
		String s = "access_token=" + access_token;
		String s1 = "&uid=" + uid;
		RequestClient<WeiboResponse> client = new RequestClient<WeiboResponse>();
		client.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<WeiboResponse>() {

			@Override
			public void onLoadComplete(WeiboResponse response) {
				// A null error field means the profile arrived. Name, gender, description and the
				// large avatar then fill the form; otherwise a toast is shown and the form stays
				// empty.
				if (response.getError() == null) {
					photoUrl = response.getAvatar_large();
					name = response.getName();
					gender = response.getGender();
					info = response.getDescription();
					setData();
				} else {
					Toast.makeText(PerfectImforActivity.this,
							"登陆失败,请检查网络后重试.", Toast.LENGTH_SHORT).show();
				}

			}
			
			@Override
			public void onNetworkError() {

			}
		});
		client.executeGet(this, "加载中...",
				"https://api.weibo.com/2/users/show.json?" + s + s1,
				WeiboResponse.class);
	}
	// 提交注册
	private void thirdRegister() {
		// Third-party registration. name, age and sporttype come from checkData, logo comes from
		// the upload, and the signature is read straight from the text box.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("token", access_token);
		param.put("uid", uid);
		param.put("name", name);
		param.put("fromtype", fromtype);
		param.put("mylike", sporttype);
		param.put("ptype", "1");
		param.put("age", age);
		param.put("sex", sex);
		param.put("nick", nick);
		param.put("logo", logo);
		param.put("sign", infoEditText.getText().toString());
		RequestClient<LoginResponse> loginReq = new RequestClient<LoginResponse>();
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<LoginResponse>() {
			@Override
			public void onLoadComplete(LoginResponse response) {
				// On success the returned account is finished by registerSuccess; otherwise the
				// server's info text is shown.
				if (response.isSuccess()) {
					Account account = response.getResult();
					registerSuccess(account);
				} else {
					showLongMessage(response.getInfo());
				}
			}

			@Override
			public void onNetworkError() {
			}
		});
		loginReq.executePost(this, "加载中...",
				"http://www.sportmeet.example/regSNSAPI?", LoginResponse.class, param);
	}
	// 提交注册
		private void phoneRegister() {
			// Phone registration sends the phone and password received from the previous screen
			// instead of token and uid.
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("ptype", "1");
			param.put("mylike", sporttype);
			param.put("age", age);
			param.put("sex", sex);
			param.put("name", name);
			param.put("logo", logo);
			param.put("password", pwd);
			param.put("mobile", phone);
			param.put("sign", infoEditText.getText().toString());
			RequestClient<LoginResponse> loginReq = new RequestClient<LoginResponse>();
			loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<LoginResponse>() {
				@Override
				public void onLoadComplete(LoginResponse response) {
					if (response.isSuccess()) {
						Account account = response.getResult();
						registerSuccess(account);
					} else {
						showLongMessage(response.getInfo());
					}
				}

				@Override
				public void onNetworkError() {
				}
			});
			loginReq.executePost(this, "加载中...",
					"https://www.sportmeet.example/regAPIV2?", LoginResponse.class, param);
		}
		// 注册成功
		private void registerSuccess(Account account) {
			// Removes the local avatar file once the server has accepted the registration.
			File f = new File(filePath);
			if (f.exists()) {
				f.delete();
			}
			// Stores the account globally and marks it with the source, a userid copied from id,
			// and the third-party uid ("" for phone sign-up, where uid is null).
			BaseApplication.sAccount = account;
			account.setLoginType(fromtype);
			account.setUserid(account.getId());
			account.setThirdId(uid == null ? "" : uid);
			SharedPrefeUtil sp = new SharedPrefeUtil(this);
			// Only the phone path keeps the name and password in the saved account.
			if ("1".equals(fromtype)) {
				account.setName(name);
				account.setPassword(pwd);
			}
			// Login time and account are saved before the push alias is set and the location fix
			// is started.
			sp.saveLong("login_time", System.currentTimeMillis());
			sp.saveAccount(account);
			if (JPushInterface.isPushStopped(this)) {
				JPushInterface.resumePush(this);
			}
			// The push alias is "zcz" followed by the user id; its result callback does nothing.
			JPushInterface.setAlias(this, "zcz" + account.getUserid(),
					new TagAliasCallback() {
						@Override
						public void gotResult(int arg0, String arg1,
								Set<String> arg2) {
						}
					});
			// Leaving this screen waits on the location callback, which posts GPS_OK.
			getLocation();
			// Records a separate analytics event for each registration source.
			if ("3".equals(fromtype)) {
				MobclickAgent.onEvent(this, "tencent_weibo_register_success");
			} else if ("4".equals(fromtype)) {
				MobclickAgent.onEvent(this, "weibo_register_success");
			} else if ("5".equals(fromtype)) {
				MobclickAgent.onEvent(this, "qq_register_success");
			} else if ("1".equals(fromtype)) {
				MobclickAgent.onEvent(this, "mobile_register_success");
			}
			YYDService.loginIm(this);
		}
	/**
	 * 上传图片至文件服务器
	 */
	private void uploadIma() {
		// Sends filePath with the avatar sizes. On success the returned string is stored in logo
		// and SUCCESS_UPLOAD continues registration; on failure FAILD_UPLOAD is posted, which the
		// handler ignores. A missing file is only logged.
		File file = new File(filePath);
		if (file != null && file.exists()) {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("method", "logoV2");
			//用户头像尺寸
			param.put("size", "550");
			//用户头像缩略尺寸
			param.put("ssize", "244");
			RequestClient<BaseStringResponse> loginReq = new RequestClient<BaseStringResponse>();
			loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseStringResponse>() {
				@Override
				public void onLoadComplete(BaseStringResponse response) {
					boolean isSuccess = response.isSuccess();
					if (isSuccess) {
						logo = response.getResult();
						handler.sendEmptyMessage(SUCCESS_UPLOAD);
					} else {
						handler.sendEmptyMessage(FAILD_UPLOAD);
					}
				}

				@Override
				public void onNetworkError() {

				}
			});
			loginReq.executeFileUpload(this, "正在登录...",
					"http://www.sportmeet.example/upload", BaseStringResponse.class,
					file, param);
		} else {
			LogUtil.d("error", "file not exist");
		}
	}
	
	/**
	 * 进行APK分享
	 */
	protected void shareWeiboLoginApk() {
		// Posts a fixed status with an image URL, the located coordinates and the device IP.
		// Progress and error toasts are off, and the outcome is only logged.
		String status="约运动这个APP还不错，可以约附近的人运动，羽毛球、足球、网球、跑步等各类运动达人都在这里，喜欢运动的朋友也来试试把，下载地址：http://sportmeet.example/downpage （@示例官方账号））";
		String rip = HttpUtil.getInstance().getIp();
		String imaUrl="http://sportmeet.example/swebs/fenxiang.png";
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("access_token", access_token);
		param.put("uid", uid);
		param.put("status",status );
		param.put("visible", "0");
		param.put("url", imaUrl);
		param.put("lat", lat+"");
		param.put("long", lnt+"");
		param.put("rip", rip);
		RequestClient<WeiboResponse> loginReq = new RequestClient<WeiboResponse>();
		loginReq.setUseProgress(false);
		loginReq.setShowNetworkErrorToast(false);
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<WeiboResponse>() {
			@Override
			public void onLoadComplete(WeiboResponse response) {
				// A positive status id means the post was created.
				if(response.getId()>0){
					LogUtil.d("network","发布新浪微博成功");
				}else{
					LogUtil.e("network","发布新浪微博失败");
				}
			}
			@Override
			public void onNetworkError() {
				LogUtil.e("network","发布新浪微博失败");
			}
		});

		loginReq.executePost(this, "加载中...", "https://api.weibo.com/2/statuses/upload_url_text.json?",
				WeiboResponse.class, param);
	}
	/**
	 * 第一次注册用户进行新浪微博关注
	 */
	private void followOurWeibo(){
		// Follows a fixed Weibo account with the user's token; a non-null error field in the
		// response means it failed.
		String rip = HttpUtil.getInstance().getIp();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("access_token", access_token);
		param.put("uid", "1000000001");
		param.put("screen_name", "示例官方账号");
		param.put("rip", rip);
		RequestClient<WeiboResponse> loginReq = new RequestClient<WeiboResponse>();
		loginReq.setUseProgress(false);
		loginReq.setShowNetworkErrorToast(false);
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<WeiboResponse>() {
			@Override
			public void onLoadComplete(WeiboResponse response) {
				if(response.getError()!=null){
					LogUtil.e("weibo","关注失败");
				}else{
					LogUtil.d("weibo","关注成功");
				}
			}
			@Override
			public void onNetworkError() {
				LogUtil.e("weibo","关注失败");
			}
		});

		loginReq.executePost(this, "加载中...", "https://api.weibo.com/2/friendships/create.json?",
				WeiboResponse.class, param);
		
	}
	// 检查输入
	private void checkData() {
		// Checks run in order, and the first failure shows its toast and stops. An avatar needs
		// either a remote photoUrl or a local filePath.
		if ("".equals(photoUrl) && (filePath == null || filePath.length() == 0)) {
			Toast.makeText(this, "请设置头像..", Toast.LENGTH_SHORT).show();
			return;
		}
		name = nickEditText.getText().toString();
		if (!InputValidator.isRegisterAccountNameValid(name)) {
			Toast.makeText(this,
					"昵称请输入2-15个字,支持中英文,数字和\"_\"", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		age = ageEditText.getText().toString();
		if (!InputValidator.isAge(age)) {
			Toast.makeText(this, "请输入正确年纪", Toast.LENGTH_SHORT).show();
			return;
		}
		if ("".equals(gender)) {
			Toast.makeText(this, "请设置性别", Toast.LENGTH_SHORT).show();
			return;
		}
		// "0" is treated the same as no choice.
		if ("".equals(sporttype) || "0".equals(sporttype)) {
			Toast.makeText(this, "请选择您爱好的体育类型", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (!"".equals(info) && info.length() > 100) {
			Toast.makeText(this, "个人签名只能输入100个字以内", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// With a remote avatar on a third-party source, it is downloaded first, e.g. QQ with
		// checkIma false → downloadIma → SUCCESS_DOWNLOAD → uploadIma. Phone sign-up or a locally
		// cropped image goes straight to upload.
		if (!checkIma&&!fromtype.equals("1")) {
			downloadIma();
		} else {
			uploadIma();
		}
	}

	/**
	 * 下载图片,保存到文件夹中
	 */
	private void downloadIma() {
		// The progress dialog is shown on the UI thread, the download runs on the worker pool, and
		// the result comes back through the handler so UI work stays on the main thread. An empty
		// path means the save failed.
		showProgress("加载中...");
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					filePath = new DownloadUtil().SaveDownloadFile(photoUrl);
					if ("".equals(filePath)) {
						handler.sendEmptyMessage(FAILD_DOWNLOAD);
					} else {
						handler.sendEmptyMessage(SUCCESS_DOWNLOAD);
					}
				} catch (Exception e) {
				}
			}
		};
		ThreadManage.getInstance().execRunnable(task);
	}

	/**
	 * Grid position of the last tapped sport. It stays -1 until a tap and is kept across popup
	 * openings.
	 */
	int clickId = -1;

	private void showSportPopu() {
		View popuView = getLayoutInflater().inflate(R.layout.sort_gridview,
				null);
		// -1 by -1 makes the popup fill the screen, and true makes it focusable.
		final PopupWindow popup = new PopupWindow(popuView, -1, -1, true);
		GridView gridView = (GridView) popuView
				.findViewById(R.id.shaixuan_gridView);
		BaseAdapter baseAdapter = new BaseAdapter() {
			@Override
			public View getView(final int position, View convertView,
					final ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.shaixuan_find_grid_item, null);
				}

				final Button button = (Button) convertView
						.findViewById(R.id.shaixuan_find_item_btn);
				String likeString = HttpUtil.getInstance().getProperties(PerfectImforActivity.this,
						sports[position + 1]);

				button.setText(likeString);
				// Highlights the cell whose key equals the current sporttype, so reopening shows
				// the earlier choice.
				if (sporttype.equals(sports[position + 1])) {
					button.setBackgroundResource(R.drawable.bg_wish_sport_selected);
					button.setTextColor(getResources().getColor(R.color.white));
				} else {
					button.setBackgroundResource(R.drawable.bg_wish_sport);
					button.setTextColor(getResources().getColor(R.color.wish_sport_text));
				}
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Finds the grid position of the previously chosen sport; with no match,
						// oldPosition stays 0 and the first cell is restyled.
						int oldPosition = 0;
						// 以前选中的按钮为默认颜色，并记录该按钮
						String oldSport = sporttype;
						for (int i = 0; i < sports.length - 1; i++) {
							if (oldSport.equals(sports[i + 1])) {
								oldPosition = i;
							}
						}
						// 现在所选中的按钮
						clickId = position;
						// Child views are indexed from the first visible cell, so the position is
						// shifted. getChildAt returns null for a cell that is off screen, hence
						// the check.
						View oldView = parent.getChildAt(oldPosition
								- ((GridView) parent).getFirstVisiblePosition());
						if (oldView != null) {
							oldView.findViewById(R.id.shaixuan_find_item_btn)
									.setBackgroundResource(R.drawable.bg_wish_sport);
							((Button) oldView.findViewById(
									R.id.shaixuan_find_item_btn)).setTextColor(getResources().getColor(R.color.wish_sport_text));
						}
						
						button.setBackgroundResource(
								R.drawable.bg_wish_sport_selected);
						button.setTextColor(getResources().getColor(R.color.white));
						// The choice is stored as soon as a cell is tapped; the OK button only
						// updates the label.
						sporttype = sports[position + 1];
					}
				});
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return sports[position + 1];
			}

			@Override
			public int getCount() {
				// One cell per sport except entry 0.
				return sports.length - 1;
			}
		};
		popuView.findViewById(R.id.shaixuan_ok).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 未选择任何运动时不更新显示
						if (clickId >= 0) {
							// sportsName[clickId] is the display name of sports[clickId + 1], the
							// key just chosen.
							spinner.setText(sportsName[clickId]);
						}
						popup.dismiss();
					}
				});

		gridView.setAdapter(baseAdapter);
		popup.setOutsideTouchable(true);
		popup.setTouchable(true);
		popup.setFocusable(true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation(findViewById(R.id.back_layout), Gravity.BOTTOM, 0,
				0);
	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.perfect_imfor_photo:
				startChosePhotoDialog();
				break;
			// Sets sex and gender to "2" with the same backgrounds setData uses for a female
			// profile; the other button sets "1".
			case R.id.perfect_imfor_sex0:// 女
				sex0.setBackgroundResource(R.drawable.imfor_sex01);
				sex1.setBackgroundResource(R.drawable.imfor_sex10);
				sex = "2";
				gender = "2";
				break;
			case R.id.perfect_imfor_sex1:// 男
				sex0.setBackgroundResource(R.drawable.imfor_sex00);
				sex1.setBackgroundResource(R.drawable.imfor_sex11);
				sex = "1";
				gender = "1";
				break;
			case R.id.perfect_imfor_sport_lay:// 运动爱好
				showSportPopu();
				break;
			case R.id.perfect_imfor_done:// 完成
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "complete_info");
				checkData();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Created on the main thread, so each step it runs (progress, toasts, the next request)
	 * happens there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS_DOWNLOAD:
				disProgress();
				uploadIma();
				break;
			case FAILD_DOWNLOAD:// 保存文件失败
				disProgress();
				Toast.makeText(PerfectImforActivity.this,
						"下载图片失败，请稍后再试或者修改头像.", Toast.LENGTH_LONG)
						.show();
				break;
			// "1" goes to phone registration, and every other source goes to third-party
			// registration.
			case SUCCESS_UPLOAD:
				if (fromtype.equals("1")) {
					phoneRegister();
				}else {
					thirdRegister();
				}
				break;
			// Fires the Weibo share and follow for any source, then opens AddWishActivity and
			// closes this screen.
			case GPS_OK:
				shareWeiboLoginApk();
				followOurWeibo();
				Intent intent=new Intent(PerfectImforActivity.this, AddWishActivity.class);
				startActivity(intent);
				finish();
				break;
			case SHARE_OK:
				break;
			case FAILD_UPLOAD:
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks, captures and crops leave the current avatar unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_IMAGE:
				Uri originalUri = data.getData();
				startPhotoZoom(originalUri);
				break;
			case REQUEST_PHOTO_ZOOM:
				// With return-data set, the crop delivers a small bitmap under "data". It is saved
				// as a JPEG at quality 80 in a timestamped file, and filePath and photoUrl both
				// point at it so the avatar check passes and upload is used directly.
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					String path = StorageUtil.getDirByType(1)
							+ "/" + System.currentTimeMillis() + ".jpg";
					File f = new File(path);
					try {
						f.createNewFile();
						FileOutputStream fo = new FileOutputStream(f);
						photo.compress(Bitmap.CompressFormat.JPEG, 80, fo);// 80质量
																		// 0最差
																		// 数值越大压缩越小
						fo.flush();
						fo.close();
						photoImageView.setImageBitmap(photo);
						filePath = path;
						photoUrl = filePath;
						checkIma = true;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			case REQUEST_PHOTO:
				try {
					// The camera file is decoded scaled to the screen size, rewritten as a JPEG,
					// given the original's EXIF data, and then cropped from its file URI.
					avatarBitmap = BitmapUtil.getBitmapByPath(
							tempPhotoPath,
							BitmapUtil.getOptions(tempPhotoPath),
							BaseApplication.sWidth,
							BaseApplication.sHeigth);
					String album = StorageUtil
							.getDirByType(1)
							+ "/" + System.currentTimeMillis() + ".jpg";
					File f = new File(album);
					f.createNewFile();
					FileOutputStream fOut = new FileOutputStream(f);
					avatarBitmap.compress(
							Bitmap.CompressFormat.JPEG, 80, fOut);
					fOut.flush();
					fOut.close();
					BitmapUtil.setExif(tempPhotoPath, album);
					Uri uri = Uri.parse("file://" + album);
					startPhotoZoom(uri);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * 获取位置
	 */
	private void getLocation() {
		// Battery-saving mode with GPS off and bd09ll coordinates. The first non-null fix stores
		// the coordinates, posts GPS_OK and stops the client; null results are ignored.
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		option.setOpenGps(false);
		option.setCoorType("bd09ll");
		option.setProdName("SportMeet");
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					lnt = location.getLongitude();
					lat = location.getLatitude();
					handler.sendEmptyMessage(GPS_OK);
					locationClient.stop();
				}
			}
		});
		if (locationClient != null) {
			if (locationClient.isStarted()) { 
				locationClient.stop();
			} else {
				locationClient.start();
				locationClient.requestLocation();
			}
		}
	}
	/**
	 * 选择照片 类型弹框
	 */
	private void startChosePhotoDialog() {
		// Item 0 opens the camera and item 1 opens the album.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] menu = { "照相", "从相册选择" };
		builder.setItems(menu, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					openCamera();
					break;
				case 1:
					openPhotoAlbum();
					break;
				}
			}

		});
		builder.show();
	}

	/**
	 * 打开摄像头
	 */
	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes to one fixed temp file, which REQUEST_PHOTO reads back; each capture
		// overwrites it.
		tempPhotoPath = StorageUtil.getDirByType(5) + "/temp.jpg";
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(tempPhotoPath)));
		startActivityForResult(intent, REQUEST_PHOTO);
	}

	/**
	 * 打开相冊
	 */
	private void openPhotoAlbum() {
		Intent getAlbum;
		// Below API 19 a GET_CONTENT intent filtered to images is used, and from 19 a PICK on
		// external images; both return the image URI in data.getData().
		if (Build.VERSION.SDK_INT < 19) {
			getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
			getAlbum.setType(IMAGE_TYPE);
		} else {
			getAlbum = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(getAlbum, REQUEST_IMAGE);
	}

	/**
	 * 裁剪图片
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks for a square 1:1 crop scaled to 180 by 180 and returned as bitmap data, which the
		// REQUEST_PHOTO_ZOOM branch saves.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_PHOTO_ZOOM);
	}
}
