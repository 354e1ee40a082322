/*
 * Lets the user compose and publish a topic with text, up to four pictures, a tag, an optional
 * group and location, and optionally share it to Sina Weibo. On create, `init` wires the views and
 * reads the launch extras, `getTag` fills the hot-tag strip from the server, and `getLocation`
 * fills `lat`/`lnt`. Pressing send runs `checkResult`, then `upload`, which sends each picked
 * picture to Qiniu and, once the expected number succeed, calls `done` to post the topic. `done`
 * may then call `shareWeibo`. Results from the picture picker, group picker and tag list come back
 * through `onActivityResult`, using request codes 1, `GROUP_ACTIVITY` and `ALL_TAG`.
 */
package com.calrafen.home.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.SearchResult.ERRORNO;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.common.ui.BaseActivity;
import com.common.utils.LogUtil;
import com.common.utils.StringUtils;
import com.common.volleyext.RequestClient;
import com.common.volleyext.RequestClient.OnLoadCompleteListener;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.disconver.activity.AllTagActivity;
import com.calrafen.disconver.entity.HotTag;
import com.calrafen.disconver.entity.HotTagMapResponse;
import com.calrafen.disconver.entity.NearResponse;
import com.calrafen.home.adapter.VoteAddImageAdapter;
import com.calrafen.home.entity.AddTopicResponse;
import com.calrafen.main.config.Config;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.User;
import com.calrafen.main.entity.WeiboResponse;
import com.calrafen.main.other.LocationManager;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.tools.BitmapUtil;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.QiNiuUtil;
import com.calrafen.tools.QiNiuUtil.QiniuListener2;
import com.calrafen.tools.StorageUtil;
import com.calrafen.tools.Util;
import com.calrafen.tools.ViewUtils;
import com.calrafen.view.CommonMessageDialog;
import com.calrafen.view.FlowLayout;
import com.calrafen.view.GridViewInScollView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class AddTopicActivity extends BaseActivity{

	private final Logger mLogger = Logger.getLogger(getClass());
	EditText contentEditText;
	String content,groupName;
	TextView backButton,title;
	TextView weibo,done,addr;
	/**
	 * Pipe-joined list of uploaded picture keys. `done` builds it, and the success callback reads
	 * its first entry for the Weibo share.
	 */
	String photos = "";
	/**
	 * A value of -1 means no group. `init` uses it when no positive id was passed, and
	 * `getGroupId` uses it when the picker returns no id.
	 */
	private long groupId;
	private String mTag;
	private LocationManager mLocationManager;
	/**
	 * Both stay 0.0 until `getLocation` or `requestLocation` fills them. `done` sends them as "lnt
	 * lat" in `addtext`.
	 */
	private double lat;
	private double lnt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// `requestFeature` must run before `setContentView` or Android throws. `setFeatureInt`
		// must run after it so the custom title layout can be applied.
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.add_topic);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_main_title);
		// `init` must run first because `getTag`'s callback adds views to `mTagView`, which `init`
		// looks up.
		init();
		getTag();
		getLocation();
	}

	@Override
	public String getActivityName() {
		return "群组-添加话题";
	}

	private LinearLayout groupLay;
	private String sporttype;
	private String mWhere;
	private String mWhere2;

	private void init() {
		// A missing "id" extra yields 0, which the `groupId > 0` check below treats as no group.
		groupId = getIntent().getLongExtra("id", 0);
		groupName = getIntent().getStringExtra("name");
		sporttype = getIntent().getStringExtra("sporttype");
		mTag = getIntent().getStringExtra("tag");
		mWhere = getIntent().getStringExtra("where");
		mWhere2 = getIntent().getStringExtra("where2");
		// Normalised to "" so the `equals` check below and `mTag.contains` in `checkResult` work
		// when no tag was passed.
		mTag = mTag == null ? "" : mTag;
		content = "";

		// `mSearch` and `onLis` are field initialisers, so they already exist here even though
		// they are declared further down.
		mSearch.setOnGetGeoCodeResultListener(onLis);

		contentEditText = (EditText) findViewById(R.id.add_topic_content);
		GridViewInScollView gridView = (GridViewInScollView) findViewById(R.id.add_topic_gridview);
		groupLay = (LinearLayout) findViewById(R.id.add_topic_group);
		mTagView = (FlowLayout) findViewById(R.id.add_topic_hot_tag);
		mTagTextView = (TextView) findViewById(R.id.add_topic_tag);

		// When a group was passed in, the group picker row is hidden. Otherwise the -1/"-1"
		// sentinels are set, and the sport type comes from the account's `getLike`.
		if (groupId > 0) {
			groupLay.setVisibility(View.GONE);
		} else {
			groupId = -1;
			groupName = "-1";
			sporttype = LoginInfo.getInstance().getAccount(this)
					.getLike();
		}

		// A preset tag is shown at once and the hot-tag strip is hidden. `getTag` still runs and
		// fills the hidden strip.
		if (!"".equals(mTag)) {
			mTagTextView.setText(getString(R.string.hot_tag_item, mTag));
			mTagView.setVisibility(View.GONE);
		}

		// The adapter's data always carries one "" entry while fewer than four pictures are
		// chosen. That cell acts as the add button, and `upload`, `getBitmap` and `showQuitDialog`
		// all count on it.
		List<String> list = new ArrayList<String>();
		list.add("");
		mAddImageAdapter = new VoteAddImageAdapter(list, this);
		mAddImageAdapter.setShowDelete(true);

		gridView.setSelector(R.color.transparent);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				String item = mAddImageAdapter.getItem(arg2);
				if ("".equals(item)) {
					Intent intent;
					if (Build.VERSION.SDK_INT < 19) {
						intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
					}else {
						//4.4
						intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					}
					startActivityForResult(intent, 1);
				} else {
					// Any non-empty item is a local file path, so it is opened in an external
					// image viewer.
					Intent intent = new Intent(Intent.ACTION_VIEW, null);
					intent.setDataAndType(
							Uri.fromFile(new File(mAddImageAdapter.getItem(arg2))),
							"image/*");
					startActivity(intent);
				}
			}
		});
		gridView.setHaveScrollbar(false);
		gridView.setAdapter(mAddImageAdapter);
		// The width handed to the adapter is the screen width less 60 pixels.
		mAddImageAdapter.setParentWidth(BaseApplication.sWidth - 60);
		addr = (TextView) findViewById(R.id.add_topic_addr);
		weibo = (TextView) findViewById(R.id.add_topic_weibo);

		done = (TextView) findViewById(R.id.menu);
		done.setText("发送");
		backButton = (TextView) findViewById(R.id.back_btn);
		title= (TextView) findViewById(R.id.title);
		backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_jiantou, 0, 0, 0);
		title.setText("");

		// Back, send and group use their surrounding layouts as the tap targets, while the Weibo
		// toggle uses the text view itself. All four go to the same `onClickListener`.
		findViewById(R.id.back_layout).setOnClickListener(onClickListener);
		weibo.setOnClickListener(onClickListener);
		findViewById(R.id.menu_layout).setOnClickListener(onClickListener);
		findViewById(R.id.add_topic_group).setOnClickListener(onClickListener);
	}

	private FlowLayout mTagView;
	private TextView mTagTextView;
	/**
	 * Loads the hot-tag map without a progress dialog. On success it takes the list stored under
	 * the account's `getMylike` value. When `result` is null, `setData` is not called, so not even
	 * the "more" entry appears. Failures add only the "more" entry and show a network-error toast.
	 */
	private void getTag() {
		RequestClient<HotTagMapResponse> request = new RequestClient<HotTagMapResponse>();

		request.setOnLoadCompleteListener(new OnLoadCompleteListener<HotTagMapResponse>() {
			@Override
			public void onLoadComplete(HotTagMapResponse hotSearchResponse) {
				if (hotSearchResponse.isSuccess()) {
					if (hotSearchResponse.result != null) {
						String like = LoginInfo.getInstance().getAccount(AddTopicActivity.this).getMylike();
						// The lookup returns null when no key matches. `setData` accepts null and
						// then adds only the "more" entry.
						List<HotTag> list = hotSearchResponse.result.get(like);
						setData(list);
					}
				} else {
					List<HotTag> list = new ArrayList<HotTag>();
					setData(list);
					showToast(R.string.network_error);
				}
			}

			@Override
			public void onNetworkError() {
				List<HotTag> list = new ArrayList<HotTag>();
				setData(list);
				showToast(R.string.network_error);
			}
		});

		request.setUseProgress(false);
		request.executeGet(this, "", "http://www.host.example/allTopicTagAPI?", HotTagMapResponse.class);
	}

	/**
	 * Appends one clickable label per tag to the flow layout, then a final "more topics" label.
	 * All labels share one params object with raw pixel margins of 4 left and 8 top.
	 */
	private void setData(List<HotTag> list) {
		MarginLayoutParams params = new MarginLayoutParams(
				MarginLayoutParams.WRAP_CONTENT,
				MarginLayoutParams.WRAP_CONTENT);
		params.leftMargin = 4;
		params.topMargin = 8;

		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				final String str = list.get(i).name;
				TextView textView = new TextView(AddTopicActivity.this);
				textView.setText(getString(R.string.hot_tag_item, str) + "   ");
				textView.setTextSize(15);
				textView.setTextColor(getResources().getColor(R.color.topic_add_blue));
				// Tapping a tag replaces `mTag` and the label above it. It also logs an analytics
				// event.
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(),
								"add_topic_click_hot_tag");
						mTag = str;
						mTagTextView.setText(getString(R.string.hot_tag_item, mTag));
					}
				});
				mTagView.addView(textView, params);
			}
		}

		final String str = "更多话题";
		TextView textView = new TextView(AddTopicActivity.this);
		textView.setText(getString(R.string.hot_tag_item, str));
		textView.setTextSize(15);
		textView.setTextColor(getResources().getColor(R.color.titlebg));
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The "need" extra is passed as true. The chosen tag returns under "key" with
				// request code `ALL_TAG`.
				startActivityForResult(new Intent(AddTopicActivity.this, AllTagActivity.class).putExtra("need", true), ALL_TAG);
			}
		});
		mTagView.addView(textView, params);
	}

	/**
	 * Posts the topic once pictures are uploaded, or straight away when there are none. It relies
	 * on `checkResult` having already copied the text into `content`.
	 */
	private void done() {
		StringBuilder photoSB = new StringBuilder("");
		// `mPhotoList` is null when no picture was ever uploaded, and empty slots mark placeholder
		// cells. Example: ["k1","","k2"] builds "k1|k2|", and the trailing pipe is cut below to
		// "k1|k2".
		if (mPhotoList != null && mPhotoList.size() > 0) {
			for (String photo : mPhotoList) {
				if (!TextUtils.isEmpty(photo)) {
					photoSB.append(photo).append("|");
				}
			}
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("teamid", groupId + "");
		params.put("teamname", groupName);
		// Longitude comes first, matching how `getLocation` splits the server's position string.
		params.put("addtext", lnt + " " + lat);
		params.put("name", content);
		photos = photoSB.length() > 0 ? photoSB.substring(0, photoSB.length() - 1) : "";
		params.put("photos", photos);
		params.put("sporttype", sporttype);
		params.put("type", "2");
		params.put("tag", mTag);

		RequestClient<AddTopicResponse> loginReq = new RequestClient<AddTopicResponse>();
		loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<AddTopicResponse>() {

			@Override
			public void onLoadComplete(AddTopicResponse response) {
				// On success it shows a toast, bumps the user's topic counter and logs one
				// analytics event picked by `mWhere`, plus an extra one when `mWhere2` is
				// "top_msg". It then optionally shares, returns `RESULT_OK` and closes.
				if (response.isSuccess()) {
					showToast("发表话题成功!");

					// 统计自己的话题数量
					ViewUtils.increasePercent(AddTopicActivity.this, "ctopic");

					// 统计群组成功事件
					if (mWhere != null && "topiclist".equals(mWhere)) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "topiclist_add_topic_success");
					} else if (mWhere != null && "tagtopiclist".equals(mWhere)) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "tagtopiclist_add_topic_success");
					} else {
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "action_add_topic_success");
					}

					if (mWhere2 != null && "top_msg".equals(mWhere2)) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "top_msg_taglist_add_topic_success");
					}

					// `split` takes a regex, so the pipe is escaped. With no pictures, `photos` is
					// "" and yields one empty element, so `shareWeibo` falls back to its default
					// image.
					String imaurl = photos.split("\\|")[0];
					if (weiboClick) {
						shareWeibo(response.getResult(), imaurl == null ? ""
								: imaurl);
					}
					setResult(RESULT_OK);
					finish();
				} else {
					showToast("发布话题失败");
				}
			}

			// Nothing happens here. The activity stays open, so send can be pressed again.
			@Override
			public void onNetworkError() {
			}
		});

		loginReq.executePost(this, "发送中...", "http://www.host.example/addTopicAPI", AddTopicResponse.class, params);
	}

	/**
	 * Stores the text in `content` as a side effect. Only an exactly empty string is rejected, so
	 * text made only of spaces passes. A tag containing a space is refused.
	 */
	private boolean checkResult() {
		boolean checkResult = true;
		content = contentEditText.getText().toString();
		if ("".equals(content)) {
			checkResult = false;
			showToast("请填写话题内容");
		} else if (mTag.contains(" ")) {
			checkResult = false;
			showToast("标签不要包含特殊字符哦~");
		}
		return checkResult;
	}


	private VoteAddImageAdapter mAddImageAdapter;

	/**
	 * A single "" item means no pictures, so `done` runs directly. Otherwise `mPhotoList` is
	 * prefilled with "" up to the adapter count so that each callback can `set` its own index.
	 */
	private void upload() {
		if (mAddImageAdapter.getCount() == 1 && "".equals(mAddImageAdapter.getItem(0))) {
			done();
		} else {
			mPhotoList = new ArrayList<String>(mAddImageAdapter.getCount());
			for (int i = 0; i < mAddImageAdapter.getCount(); i++) {
				mPhotoList.add("");
			}

			// The batch number is captured per send press. Callbacks from an earlier press see a
			// different `mUploadBatch` and are ignored, so they neither fill `mPhotoList` nor
			// trigger a second `done`.
			final int batch = mUploadBatch;
			for (int i = 0; i < mAddImageAdapter.getCount(); i++) {
				if (!TextUtils.isEmpty(mAddImageAdapter.getItem(i))) {
					int index = i;
					QiNiuUtil qiNiuUtil = new QiNiuUtil(AddTopicActivity.this, new QiniuListener2() {
						@Override
						public void onSuccess(String str) {
						}

						@Override
						public void onSuccess(String str, int index) {
							if (batch != mUploadBatch) {
								return;
							}
							mPhotoList.set(index, str);
							mUploadPhotosNum++;

							// Finishes when every real picture has succeeded. Below four cells the
							// last one is the placeholder, so the target is count-1. Example:
							// ["p1","p2",""] has count 3 and is done after 2 successes. At four
							// cells, an empty item 3 means three pictures; otherwise all four are
							// real and the target is 4.
							if (mAddImageAdapter.getCount() < 4) {
								if (mUploadPhotosNum == mAddImageAdapter.getCount() - 1) {
									done();
								}
							} else {
								if (TextUtils.isEmpty(mAddImageAdapter.getItem(3)))  {
									if (mUploadPhotosNum == mAddImageAdapter.getCount() - 1) {
										done();
									}
								} else {
									if (mUploadPhotosNum == mAddImageAdapter.getCount()) {
										done();
									}
								}
							}
						}

						@Override
						public void onError() {
							// A failed upload never counts, so `done` is not reached for this
							// batch. Pressing send again resets the counter and starts a new
							// batch.
							showToast(R.string.image_upload_failed);
						}
					}, index);
					File file = new File(mAddImageAdapter.getItem(i));
					qiNiuUtil.doUpload(file);
				}
			}
		}
	}
	/**
	 * When `Config.LOCATION` is false, the user's position is fetched from the server as a "lnt
	 * lat" string and saved to the account only if valid. Otherwise the cached account coordinates
	 * are used, and a fresh fix is requested when they are not valid.
	 */
	private void getLocation() {
		if (!Config.LOCATION) {
			RequestClient<NearResponse> loginReq = new RequestClient<NearResponse>();
			loginReq.setUseProgress(false);
			loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<NearResponse>() {
				@Override
				public void onLoadComplete(NearResponse baseResponse) {
					if (baseResponse.isSuccess()) {
						User user = baseResponse.getResult().getUser();
						String addtext = user.getPosition();
						lnt = Double.parseDouble(addtext.split(" ")[0]);
						lat = Double.parseDouble(addtext.split(" ")[1]);
						if (StringUtils.isValidPosition(lat, lnt)) {
							Account account = LoginInfo.getInstance().getAccount(AddTopicActivity.this);
							account.setLat(lat);
							account.setLnt(lnt);
							LoginInfo.getInstance().saveAccount(AddTopicActivity.this, account);
						}
					} else {
						Toast.makeText(AddTopicActivity.this, "定位失败", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onNetworkError() {
				}
			});
			loginReq.executeGet(this, "加载中...", "http://www.host.example/toUserCenterV3API?", NearResponse.class);
		} else {
			Account account = LoginInfo.getInstance().getAccount(this);
			lnt = account.getLnt();
			lat = account.getLat();
			if (!StringUtils.isValidPosition(lat, lnt)) {
				requestLocation();
			}
		}
	}

	/**
	 * Kept in a field so `onDestroy` can stop it. On success the coordinates are read back from
	 * the saved account, not from the callback.
	 */
	private void requestLocation() {
		mLocationManager = new LocationManager(this);
		mLocationManager.setLocationListener(new LocationManager.LocationListener() {
			@Override
			public void onLocatedSuccess() {
				Account account = LoginInfo.getInstance().getAccount(AddTopicActivity.this);
				lnt = account.getLnt();
				lat = account.getLat();
			}

			@Override
			public void onLocatedFailed() {
				Toast.makeText(AddTopicActivity.this, R.string.locate_failed, Toast.LENGTH_SHORT).show();
			}
		});
		mLocationManager.startLocate();
	}

	/**
	 * Toggled by the Weibo button and read after a successful post to decide whether to share.
	 */
	boolean weiboClick = false;
	/**
	 * Count of successful uploads in the current batch. It is reset on every send press.
	 */
	int mUploadPhotosNum = 0;
	int mUploadBatch = 0;
	private List<String> mPhotoList;
	/**
	 * Shares the new topic only when the account's `sns` JSON holds a "weibo" object. Its "token"
	 * and "nick" fill `access_token` and `uid`. The status links the returned topic id, and a
	 * fixed logo URL is used when no picture was uploaded. The post runs silently, and its outcome
	 * is only logged, judged by a positive returned id. Malformed JSON is printed and skipped.
	 */
	protected void shareWeibo(String actionId, String imgUrl) {
		try {
			Account account = LoginInfo.getInstance()
					.getAccount(this);
			String snsString = account.getSns();
			if (snsString != null) {
				JSONObject sinaObj = new JSONObject(snsString);
				JSONObject weiboObj = sinaObj.optJSONObject("weibo");
				if (weiboObj != null) {
					String access_token = weiboObj.optString("token");
					String uid = weiboObj.optString("nick");

					// status
					String status = "'我'在‘约运动’发表了话题,快来一起互动吧。"
							+ "详情：http://host.example/utopic/" + actionId
							+ " （分享自 @约运动）";

					// rip
					String rip = CommonUtil.getIp();

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("access_token", access_token);
					params.put("uid", uid);
					params.put("status", status);
					params.put("visible", "0");

					if (imgUrl != null && !"".equals(imgUrl)) {
						params.put("url", imgUrl);
					} else {
						try {
							params.put(
									"url",
									"http://www.host.example/swebs/action/upload/slogo_1418196586069.png");
						} catch (Exception e) {
						}
					}
					params.put("lat", lat + "");
					params.put("long", lnt + "");
					params.put("rip", rip);

					RequestClient<WeiboResponse> loginReq = new RequestClient<WeiboResponse>();
					loginReq.setUseProgress(false);
					loginReq.setShowNetworkErrorToast(false);
					loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<WeiboResponse>() {

						@Override
						public void onLoadComplete(WeiboResponse baseResponse) {
							if (baseResponse.getId() > 0) {
								LogUtil.d("network", "发布新浪微博成功");
							} else {
								LogUtil.e("network", "发布新浪微博失败");
							}
						}

						@Override
						public void onNetworkError() {
							LogUtil.e("network", "发布新浪微博失败");
						}
					});

					loginReq.executePost(this, "加载中...",
							"https://api.weibo.com/2/statuses/upload_url_text.json",
							WeiboResponse.class, params);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
				case R.id.back_layout:
					showQuitDialog();
					break;
				case R.id.menu_layout:
					// The counter is reset and the batch bumped before validation, so even a
					// rejected press invalidates callbacks still running from an earlier press.
					mUploadPhotosNum = 0;
					mUploadBatch++;
					if (checkResult()) {
						upload();
					}
					break;
				case R.id.add_topic_weibo:
					// Flips the share flag and swaps the button's left icon to match.
					if (weiboClick) {
						weiboClick = false;
						((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.calrafen12_06, 0, 0, 0);
					} else {
						weiboClick = true;
						((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.calrafen11_14, 0, 0, 0);
					}
					break;
				case R.id.add_topic_group:
					intent.setClass(AddTopicActivity.this,
							AddTopicGroupActivity.class);
					startActivityForResult(intent, GROUP_ACTIVITY);
					break;
			}
		}
	};

	/**
	 * The picture picker uses the literal request code 1, which is separate from these two.
	 */
	private static final int GROUP_ACTIVITY = 1008;
	private static final int ALL_TAG = 1007;

	@Override
	public void onBackPressed() {
		showQuitDialog();
	}

	/**
	 * Asks for confirmation only when text was typed or at least one picture was added, since a
	 * count above 1 means more than the placeholder. Otherwise it closes at once.
	 */
	private void showQuitDialog() {
		content = contentEditText.getText().toString();
		if (!"".equals(content) || mAddImageAdapter.getCount() > 1) {
			CommonMessageDialog commonMessageDialog = new CommonMessageDialog(this);
			commonMessageDialog.setMessage("确认放弃发话题吗？");
			commonMessageDialog.setCanceledOnTouchOutside(true);
			commonMessageDialog.setListener(new CommonMessageDialog.ClickListener() {
				@Override
				public void clickOk() {
					AddTopicActivity.this.finish();
				}

				@Override
				public void clickCancel() {

				}
			});
			commonMessageDialog.show();
		} else {
			AddTopicActivity.this.finish();
		}
	}

	GeoCoder mSearch = GeoCoder.newInstance();
	/**
	 * Shows the reverse-geocoded address in `addr`, or a long toast when there is no result or an
	 * error code. Forward results are ignored.
	 */
	private OnGetGeoCoderResultListener onLis = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult arg0) {
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result == null || result.error != ERRORNO.NO_ERROR) {
				Toast.makeText(AddTopicActivity.this, "抱歉，未能获得当前地址", Toast.LENGTH_LONG).show();
			} else {
				addr.setText(result.getAddress());
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are dropped for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:
					getBitmap(data);
					break;
				case GROUP_ACTIVITY:
					getGroupId(data);
					break;
				case ALL_TAG:
					// The tag chosen in `AllTagActivity` comes back under "key" and replaces any
					// hot tag picked before.
					mTag = CommonUtil.dataOrNull(data.getStringExtra("key"));
					mTagTextView.setText(getString(R.string.hot_tag_item, mTag));
					break;
			}
		}
	}

	/**
	 * A missing id becomes -1, and an empty or missing name becomes the "-1" sentinel without
	 * updating the label. The group icon switches even when `data` is null.
	 */
	@SuppressWarnings("deprecation")
	private void getGroupId(Intent data) {
		if (data != null) {
			groupId = data.getLongExtra("id", -1);
			groupName = data.getStringExtra("name");
			if (groupName == null || "".equals(groupName)) {
				groupName = "-1";
			} else {
				((TextView) findViewById(R.id.add_topic_group_name))
						.setText(groupName);
			}
		}

		((TextView) findViewById(R.id.add_topic_group_text))
				.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.calrafen11_07, 0, 0, 0);
	}

	/**
	 * GIFs keep their original path. Other images are decoded scaled to the screen size and
	 * re-encoded as JPEG at quality 80 under a timestamp name in storage dir type 1, with EXIF
	 * copied from the source. Any failure in these steps shows a retry toast and leaves the grid
	 * unchanged.
	 */
	private void getBitmap(Intent data) {
		Uri originalUri = data.getData();
		String path = BitmapUtil.getRealPathFromURI(this, originalUri);
		boolean isGif = path.endsWith(".gif");
		Bitmap newBitmap;
		String newPath = path;
		try {
			if (!isGif) {
				newBitmap = BitmapUtil.getBitmapByPath(path,
						BitmapUtil.getOptions(path), BaseApplication.sWidth,
						BaseApplication.sHeigth);
				newPath = StorageUtil.getDirByType(1)
						+ "/" + System.currentTimeMillis() + ".jpg";
				File f = new File(newPath);
				f.createNewFile();
				FileOutputStream fOut = null;
				fOut = new FileOutputStream(f);
				newBitmap.compress(CompressFormat.JPEG, 80, fOut);
				fOut.flush();
				fOut.close();
				BitmapUtil.setExif(path, newPath);
			}
			// At four cells, slot 3 is overwritten, whether it holds the placeholder or the fourth
			// picture, which caps the list at four. Below four, the picture goes just before the
			// trailing placeholder. Example: ["p1",""] becomes ["p1","new",""].
			if (mAddImageAdapter.getCount() >= 4) {
				mAddImageAdapter.getDataList().remove(3);
				mAddImageAdapter.getDataList().add(3, newPath);
			} else {
				mAddImageAdapter.getDataList()
						.add(mAddImageAdapter.getCount() - 1, newPath);
			}
			mAddImageAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			showToast("添加图片失败,请重试");
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Hides the soft keyboard when a touch lands outside the focused `EditText`. The event is
		// always passed on afterwards, so the tap still reaches its target.
		View v = getCurrentFocus();
		if (isShouldHideInput(v, ev)) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		// Compares the touch point with the view's window-relative bounds. The inequalities are
		// strict, so a touch exactly on an edge counts as outside and hides the keyboard. A null
		// or non-`EditText` focus returns false.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
		// Removes storage dir type 1, where `getBitmap` wrote the re-encoded JPEGs. The locator
		// exists only if `requestLocation` ran.
		Util.deleteDirectory(StorageUtil.getDirByType(1));
        if (mLocationManager != null) {
            mLocationManager.stopLocate();
        }
    }
}
