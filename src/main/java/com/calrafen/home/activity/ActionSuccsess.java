/*
 * Shows the screen that follows publishing an activity, where the user can attach an optional
 * picture, toggle the weibo and qq share icons and finish with the done button. onActivityResult
 * decodes the picked image scaled to the screen, writes a JPEG copy into a download folder and
 * stores its path in picPath. The done handler uploads that copy, replaces imaUrl with the URL the
 * server returns and passes it to shareWeibo. The weibo and qq toggles work only when the
 * account's sns JSON holds a "weibo" or "qq" object, and shareWeibo is called only while
 * weiboClick is false.
 */
package com.calrafen.home.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.utils.LogUtil;
import com.common.volleyext.RequestClient;
import com.common.volleyext.RequestClient.OnLoadCompleteListener;
import com.calrafen.R;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.BaseStringResponse;
import com.calrafen.main.entity.SendWeiboResponse;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.tools.CommonUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布活动成功界面
 */
public class ActionSuccsess extends BaseActivity {
	/**
	 * Request code for the image picker; onActivityResult checks only the result code, not this
	 * value.
	 */
	private static final int REQUEST_IMAGE = 1000;
	private static String requestURL = "/upload";
	/**
	 * Folder for the scaled copies of picked images; it is created on demand in onActivityResult,
	 * and each copy is deleted after a successful upload.
	 */
	private static String imgPath = Environment.getExternalStorageDirectory()
			.getPath() + "/download_image/";

	ImageView imageView;
	/**
	 * Sent as the "size" and "ssize" upload parameters.
	 */
	int size = 550;// 大图
	int ssize = 244;// 小图
	private String uid;
	private String content = "";

	/**
	 * Empty means no picture was chosen, and the done handler then skips the upload entirely.
	 */
	private String picPath = "";
	private String method = "action";
	/**
	 * Image URL passed to shareWeibo when nothing was uploaded; a successful upload overwrites it
	 * with the server's result.
	 */
	private String imaUrl = "http://sportapp.example/swebs/fenxiang.png";
	private String name = "";
	/**
	 * Flipped by each tap on the weibo icon; sharing happens only while it is false. qqClick flips
	 * the qq icon the same way.
	 */
	private boolean weiboClick = false;
	private boolean qqClick = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to come before setContentView and setFeatureInt after it, or the
		// custom title bar cannot be installed.
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_action_success);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_main_title);
		init();
	}

	public String getActivityName() {
		return "活动-发送活动成功";
	}

	private void init() {
		// uid doubles as the upload "uid" parameter and as the action id in the share link;
		// without extras it stays null and name stays "".
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			uid = bundle.getString("uid");
			name = bundle.getString("name");
		}
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("发布成功");
		Button menuButton = (Button) findViewById(R.id.menu);
		Button done = (Button) findViewById(R.id.upload_done);
		menuButton.setText("关闭");
		findViewById(R.id.menu_layout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		imageView = (ImageView) findViewById(R.id.upload_ima);
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				// KITKAT and later pick from the media store, older versions ask for any image
				// content; both land in onActivityResult.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				} else {
					intent = new Intent(
							Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
				}
				startActivityForResult(intent, REQUEST_IMAGE);

			}
		});
		final ImageView weibo = (ImageView) findViewById(R.id.fenxiang_weibo);
		final ImageView qq = (ImageView) findViewById(R.id.fenxiang_qq);
		weibo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Account account = LoginInfo.getInstance()
						.getAccount(ActionSuccsess.this);
				// The icon and flag change only when the sns JSON has a weibo object; a missing
				// object or null sns shows a toast, and a parse error is only printed.
				String snsString = account.getSns();
				try {
					if (snsString != null) {
						JSONObject snsObj = new JSONObject(snsString);
						JSONObject weiboObj = snsObj.optJSONObject("weibo");
						if (weiboObj == null) {
							showToast("请到个人资料绑定微博");
						}else{
							if(!weiboClick){
								weibo.setImageResource(R.drawable.fenxiang_weibo1);
								weiboClick = true;
							}else{
								weibo.setImageResource(R.drawable.denglu128001_17);
								weiboClick = false;
							}
						}
					}else{
						showToast("请到个人资料绑定微博");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		qq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Account account = LoginInfo.getInstance()
										.getAccount(ActionSuccsess.this);
				// Same pattern as the weibo handler, keyed on the "qq" object and the qqClick
				// flag.
				String snsString = account.getSns();
				try {
					if (snsString != null) {
						JSONObject snsObj = new JSONObject(snsString);
						JSONObject qqObj = snsObj.optJSONObject("qq");
						if (qqObj == null) {
							showToast("请到个人资料绑定微博");
						}else{
							if(!qqClick){
								qq.setImageResource(R.drawable.fenxiang_qq1);
								qqClick = true;
							}else{
								qq.setImageResource(R.drawable.tengxunweibo_03);
								qqClick = false;
							}
						}
					}else{
						showToast("请到个人资料绑定微博");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a picture there is no upload: the default imaUrl is shared when
				// weiboClick is false, and the activity finishes in both branches before the toast
				// is shown.
				if (picPath == null || "".equals(picPath)) {
					
					if (!weiboClick) {
						shareWeibo(name, uid, imaUrl);
						finish();
					}else{
						finish();
					}
					showToast("发布活动成功！");
					return;
				}

				File file = new File(picPath);

				// If the copy has disappeared the click only logs and returns, leaving the screen
				// open.
				if (file == null || !file.exists()) {
					LogUtil.d("error", "file not exist");
					return;
				}
				// "method" is always "action" here; the other values come from the fields above.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("uid", "" + uid);
				params.put("method", method);
				params.put("size", "" + size);
				params.put("ssize", "" + ssize);
				RequestClient<BaseStringResponse> loginReq = new RequestClient<BaseStringResponse>();
				loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<BaseStringResponse>() {
					public void onLoadComplete(BaseStringResponse baseResponse) {
						boolean success = baseResponse.isSuccess();
						if (success) {
							// The returned URL becomes the shared image, and the local copy is
							// deleted and picPath cleared before the activity finishes.
							imaUrl = baseResponse.getResult();
							File f = new File(picPath);
							if (f.exists()) {
								f.delete();
							}
							picPath = "";
							showToast("发布活动成功！");
							if (!weiboClick) {
								shareWeibo(name, uid, imaUrl);
							}
							if (!qqClick) {

							}
							finish();
						} else {
							showToast("上传图片失败！");
						}
					}

					@Override
					public void onNetworkError() {

					}
				});
				loginReq.executeFileUpload(ActionSuccsess.this,
						"正在发送...", "http://www.sportapp.example/upload",
						BaseStringResponse.class, file, params);
			}
		});
		
		// Sets the starting icons: an account without a weibo or qq object gets fenxiang_weibo1 or
		// fenxiang_qq1, the same images the toggles show when their flag is set.
		Account account = LoginInfo.getInstance()
				.getAccount(ActionSuccsess.this);
		String snsString = account.getSns();
		try {
			JSONObject snsObj = new JSONObject(snsString);
			JSONObject weiboObj = snsObj.optJSONObject("weibo");
			if (weiboObj == null) {
				weibo.setImageResource(R.drawable.fenxiang_weibo1);
			}
			JSONObject qqObj = snsObj.optJSONObject("qq");
			if (qqObj == null) {
				qq.setImageResource(R.drawable.fenxiang_qq1);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			File files = new File(imgPath);
			if (!files.exists()) {
				files.mkdir();
			}
			Bitmap bmp = null;
			Uri imageFileUri = data.getData();
			// The target box is the full screen width by half its height, used to pick the sample
			// size below.
			int dw = getWindowManager().getDefaultDisplay().getWidth();
			int dh = getWindowManager().getDefaultDisplay().getHeight() / 2;
			try {
				String[] pojo = { MediaStore.Images.Media.DATA };

				Cursor cursor = managedQuery(imageFileUri, pojo, null, null, null);
				if (cursor != null) {
					int colunm_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(colunm_index);

					// 为了节省内存，我们这里将图片进行缩放
					BitmapFactory.Options factory = new BitmapFactory.Options();
					// The first decode reads only the dimensions, so the stream is opened a second
					// time for the real decode.
					factory.inJustDecodeBounds = true;

					bmp = BitmapFactory.decodeStream(
							getContentResolver().openInputStream(imageFileUri),
							null, factory);

					// Example: a 3000x4000 image on a 1080x1920 screen gives dh 960, hRatio
					// ceil(4000/960)=5, wRatio ceil(3000/1080)=3, so inSampleSize becomes 5; if
					// both ratios are 1 or less the default is kept.
					int hRatio = (int) Math.ceil(factory.outHeight / (float) dh);
					int wRatio = (int) Math.ceil(factory.outWidth / (float) dw);
					if (hRatio > 1 || wRatio > 1) {
						if (hRatio > wRatio) {
							factory.inSampleSize = hRatio;
						} else {
							factory.inSampleSize = wRatio;
						}
					}
					factory.inJustDecodeBounds = false;

					bmp = BitmapFactory.decodeStream(
							getContentResolver().openInputStream(imageFileUri),
							null, factory);

					// The extension only names the file; the bitmap is always written as JPEG at
					// quality 60, and other extensions leave the suffix empty.
					String type = "";
					if (path.endsWith("jpg")) {
						type = ".jpg";
					} else if (path.endsWith("png")) {
						type = ".png";
					}
					// File name is the user id followed by the current time in milliseconds.
					String fileName = LoginInfo.getInstance()
							.getAccount(ActionSuccsess.this).getUserid()
							+ System.currentTimeMillis() + type;
					File file = new File(imgPath, fileName);
					picPath = file.getPath();
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(file));
					bmp.compress(Bitmap.CompressFormat.JPEG, 60, bos);
					bos.flush();
					bos.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			imageView.setImageBitmap(bmp);
		}
	}
	/**
	 * Reads token and nick from the account's weibo object, builds a status text with the activity
	 * name and a link ending in actionId, and posts it with the image URL and device IP; it
	 * returns silently when sns or the weibo object is missing.
	 */
	protected void shareWeibo(String name, String actionId, String imgUrl) {
		try {
			Account account = LoginInfo.getInstance()
								.getAccount(ActionSuccsess.this);
			String snsString = account.getSns();
			if (snsString == null) {
				return;
			}
			JSONObject snsObj = new JSONObject(snsString);
			JSONObject weiboObj = snsObj.optJSONObject("weibo");
			// 未绑定微博时不分享
			if (weiboObj == null) {
				return;
			}
			String access_token = weiboObj.optString("token");
			// The "uid" parameter is filled from the stored "nick" value.
			String uid = weiboObj.optString("nick");
			String status = "'我'发起了\"" + name + "\"的活动,快来一起参与吧。详情：http://sportapp.example/ma/" + actionId + " （分享自 @约运动）";
			String rip = CommonUtil.getIp();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("access_token", access_token);
			params.put("uid", uid);
			params.put("status", status);
			params.put("visible", "0");
			params.put("url", imgUrl);
			params.put("rip", rip);
			RequestClient<SendWeiboResponse> loginReq = new RequestClient<SendWeiboResponse>();
			loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<SendWeiboResponse>() {
				public void onLoadComplete(SendWeiboResponse response) {
					// The response is only logged: an id above zero counts as posted, anything
					// else as failed.
					long id = response.getResult().getId();
					if (id > 0) {
						LogUtil.d("error", "发布新浪微博成功");
					}else{
						LogUtil.e("error", "发布新浪微博失败");
					}
					
				}

				@Override
				public void onNetworkError() {

				}
			});
			loginReq.executePost(ActionSuccsess.this, "正在登录...",
					"https://api.weibo.com/2/statuses/upload_url_text.json",
					SendWeiboResponse.class, params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}
