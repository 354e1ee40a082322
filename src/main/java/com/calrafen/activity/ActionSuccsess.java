/*
 * After an activity is published, this screen lets the user optionally pick a picture, toggle the
 * Weibo and QQ share icons, and then press done. The picker result handler re-encodes the chosen
 * image into a local file and stores its path in picPath. The done handler reads picPath: with a
 * file it uploads the image and, on success, shares using the returned URL; without one it shares
 * using the default imaUrl. The weiboClick and qqClick flags are set only by the icon taps and
 * read only by the done handler.
 */
package com.calrafen.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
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
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.entity.Account;
import com.calrafen.entity.BaseStringResponse;
import com.calrafen.entity.SendWeiboResponse;
import com.calrafen.tools.HttpUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//发活动调整页面
public class ActionSuccsess extends BaseActivity {
	/**
	 * Filled from the "uid" extra. It is sent as the upload's uid field and passed to shareWeibo,
	 * which appends it to the share message. If there are no extras it stays null and is sent as
	 * the text "null".
	 */
	private String			uid;
	private static final int	REQUEST_IMAGE = 1000;
	private static String		requestURL = "/upload";
	/**
	 * Folder under external storage that receives the re-encoded copy of the picked image;
	 * onActivityResult creates it if it is missing.
	 */
	private static String		imgPath = Environment.getExternalStorageDirectory().getPath() + "/download_image/";
	ImageView					imageView;
	/**
	 * Sent verbatim as the "size" and "ssize" upload fields, as the strings "550" and "244".
	 */
	int							size = 550, ssize = 244;
	private String				content = "";
	/**
	 * Empty until a picture is picked, then the path of the local JPEG copy. The done handler
	 * uploads only when this is non-empty, and it is cleared after a successful upload.
	 */
	private String				picPath = "";
	private String				method = "action";
	/**
	 * Image URL used for the Weibo share; replaced by the server's result after a successful
	 * upload.
	 */
	private String				imaUrl = "http://sportsapp.example/swebs/fenxiang.png";
	private String				name = "";
	/**
	 * Toggled only by icon taps, and only when the account's sns JSON holds an object for that
	 * network.
	 */
	private boolean				weiboClick = false, qqClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView, or Android throws; setFeatureInt then
		// installs the custom title layout.
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_action_success);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_main_title);
		init();
	}

	@Override
	public String getActivityName() {
		return "活动-发送活动成功";
	}

	private void init() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			uid = extras.getString("uid");
			name = extras.getString("name");
		}
		TextView titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText("发布成功");
		Button backButton = (Button) findViewById(R.id.menu);
		Button upload_done = (Button) findViewById(R.id.upload_done);
		backButton.setText("关闭");
		View backLayout = findViewById(R.id.menu_layout);
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imageView = (ImageView) findViewById(R.id.upload_ima);
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int currentApiVersion = android.os.Build.VERSION.SDK_INT;
				Intent getAlbum;
				// Below API 19 a GET_CONTENT chooser filtered to images is used; from API 19 a
				// direct pick from external images is used. Both report back through
				// onActivityResult.
				if (currentApiVersion < 19) {
					getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
					getAlbum.setType("image/*");
				} else {
					getAlbum = new Intent(Intent.ACTION_PICK, Images.Media.EXTERNAL_CONTENT_URI);
				}
				startActivityForResult(getAlbum, REQUEST_IMAGE);
			}
		});
		final ImageView weibo = (ImageView) findViewById(R.id.fenxiang_weibo);
		final ImageView qq = (ImageView) findViewById(R.id.fenxiang_qq);
		weibo.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// sns is a JSON string; the toggle works only when it parses and has a "weibo"
				// object. A null sns or a missing key shows a toast, and a parse error only prints
				// a stack trace.
				Account account = BaseApplication.sAccount;
				String sns = account.getSns();
				try {
					if (sns != null) {
						JSONObject json = new JSONObject(sns);
						JSONObject weiboList = json.optJSONObject("weibo");
						if (weiboList == null) {
							showToast("请到个人资料绑定微博");
						} else {
							// Each tap flips the flag and swaps the icon drawable to match it.
							if (!weiboClick) {
								weibo.setImageResource(R.drawable.fenxiang_weibo1);
								weiboClick = true;
							} else {
								weibo.setImageResource(R.drawable.denglu128001_17);
								weiboClick = false;
							}
						}
					} else {
						showToast("请到个人资料绑定微博");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		qq.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Account account = BaseApplication.sAccount;
				String sns = account.getSns();
				try {
					if (sns != null) {
						JSONObject json = new JSONObject(sns);
						JSONObject qqList = json.optJSONObject("qq");
						if (qqList == null) {
							showToast("请到个人资料绑定微博");
						} else {
							if (!qqClick) {
								qq.setImageResource(R.drawable.fenxiang_qq1);
								qqClick = true;
							} else {
								qq.setImageResource(R.drawable.tengxunweibo_03);
								qqClick = false;
							}
						}
					} else {
						showToast("请到个人资料绑定微博");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		upload_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With a picked file the image is uploaded first. Otherwise the share decision is
				// made at once with the default image URL.
				if (picPath != null && !"".equals(picPath)) {
					File file = new File(picPath);
					if (file != null && file.exists()) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("uid", "" + uid);
						map.put("method", method);
						map.put("size", "" + size);
						map.put("ssize", "" + ssize);
						RequestClient<BaseStringResponse> loginReq = new RequestClient<BaseStringResponse>();
						loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<BaseStringResponse>() {
							@Override
							public void onLoadComplete(BaseStringResponse response) {
								// On success the local copy is deleted and picPath cleared, so a
								// second tap cannot upload it again. On failure the file and
								// picPath are kept, so the user can retry.
								boolean success = response.isSuccess();
								if (success) {
									imaUrl = response.getResult();
									File f = new File(picPath);
									if (f.exists()) {
										f.delete();
									}
									picPath = "";
									showToast("发布活动成功！");
									// The share runs with the URL the server just returned, before
									// the activity finishes.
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
						String imgUrl = "http://www.sportsapp.example/upload";
						loginReq.executeFileUpload(ActionSuccsess.this, "正在发送...", imgUrl, BaseStringResponse.class, file, map);
					} else {
						LogUtil.d("error", "file not exist");
					}
				} else {
					// finish() does not stop this method, so the success toast below still runs
					// after finish is requested.
					if (!weiboClick) {
						shareWeibo(name, uid, imaUrl);
						finish();
					} else {
						finish();
					}
					showToast("发布活动成功！");
				}
			}
		});
		// Sets the initial icons: if sns lacks an entry for a network, that icon shows the same
		// drawable a tap shows when its flag becomes true. The flags themselves stay false. A null
		// sns leaves the layout's default icons.
		Account account = BaseApplication.sAccount;
		String sns = account.getSns();
		if (sns == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(sns);
			JSONObject weiboList = json.optJSONObject("weibo");
			if (weiboList == null) {
				weibo.setImageResource(R.drawable.fenxiang_weibo1);
			}
			JSONObject qqList = json.optJSONObject("qq");
			if (qqList == null) {
				qq.setImageResource(R.drawable.fenxiang_qq1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, so any OK result is treated as a picked image.
		if (resultCode == RESULT_OK) {
			File files = new File(imgPath);
			if (!files.exists()) {
				files.mkdir();
			}
			Bitmap bmp = null;
			Uri imageFileUri = data.getData();
			int dw = getWindowManager().getDefaultDisplay().getWidth();
			// The image is scaled to fit the full display width and half its height.
			int dh = getWindowManager().getDefaultDisplay().getHeight() / 2;
			try {
				String[] pojo = { MediaStore.Images.Media.DATA };
				// The DATA column gives the file system path, which is used only to choose the
				// file name extension.
				Cursor cursor = managedQuery(imageFileUri, pojo, null, null, null);
				if (cursor != null) {
					int colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(colunm_index);
					BitmapFactory.Options factory = new BitmapFactory.Options();
					// With inJustDecodeBounds the first decode reads only the dimensions into
					// outWidth and outHeight and returns no pixels.
					factory.inJustDecodeBounds = true;
					bmp = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageFileUri), null, factory);
					// The larger of the two ceiling ratios becomes the sample size. Example: a
					// 3000x4000 image on a 1080x1920 display gives dh=960, hRatio=ceil(4000/960)=5
					// and wRatio=ceil(3000/1080)=3, so inSampleSize=5, which the decoder rounds
					// down to a power of two, 4.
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
					// A fresh stream is opened because the bounds pass already consumed the first
					// one.
					bmp = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageFileUri), null, factory);
					// Only the name's extension follows the source path; paths ending in anything
					// else get no extension. The bytes are always written as JPEG at quality 60.
					String type = "";
					if (path.endsWith("jpg")) {
						type = ".jpg";
					} else if (path.endsWith("png")) {
						type = ".png";
					}
					// Name is the user id followed by the current time in milliseconds, e.g. "42"
					// + "1700000000000" + ".jpg".
					String fileName = BaseApplication.sAccount.getUserid() + System.currentTimeMillis() + type;
					File file = new File(imgPath, fileName);
					// picPath is assigned before the write. The done handler still checks that the
					// file exists before uploading.
					picPath = file.getPath();
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
					bmp.compress(Bitmap.CompressFormat.JPEG, 60, bos);
					bos.flush();
					bos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If decoding threw, bmp may be null here, which clears the preview.
			imageView.setImageBitmap(bmp);
		}
	}

	/**
	 * Posts a Weibo status with an image URL, using the token and nick stored under "weibo" in the
	 * account's sns JSON. It returns silently when sns or that entry is missing. The ma value is
	 * appended to the message text.
	 */
	protected void shareWeibo(String name, String ma, String imgUrl) {
		try {
			Account account = BaseApplication.sAccount;
			String sns = account.getSns();
			if (sns == null) {
				return;
			}
			JSONObject json = new JSONObject(sns);
			JSONObject weiboList = json.optJSONObject("weibo");
			if (weiboList == null) {
				return;
			}
			String access_token = weiboList.optString("token");
			// The value sent as "uid" is the stored nick, not the activity's uid field.
			String uid = weiboList.optString("nick");
			String msg = "'" + "我" + "'发起了" + "\"" + name + "\"" + "的活动,快来一起参与吧。" + "详情：http://sportsapp.example/ma/" + ma + " （分享自 @示例应用）";
			String rip = HttpUtil.getInstance().getIp();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("access_token", access_token);
			map.put("uid", uid);
			map.put("status", msg);
			map.put("visible", "0");
			map.put("url", imgUrl);
			map.put("rip", rip);
			RequestClient<SendWeiboResponse> loginReq = new RequestClient<SendWeiboResponse>();
			loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<SendWeiboResponse>() {
				@Override
				public void onLoadComplete(SendWeiboResponse response) {
					// The post counts as successful only when the returned status id is positive;
					// either way the result is just logged.
					if (response.getResult().getId() > 0) {
						LogUtil.d("error", "发布新浪微博成功");
					} else {
						LogUtil.e("error", "发布新浪微博失败");
					}
				}

				@Override
				public void onNetworkError() {
				}
			});

			String url = "https://api.weibo.com/2/statuses/upload_url_text.json";
			loginReq.executePost(ActionSuccsess.this, "正在登录...", url, SendWeiboResponse.class, map);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
