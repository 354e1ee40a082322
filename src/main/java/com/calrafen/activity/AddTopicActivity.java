/*
 * Lets the user compose a group topic with a title, body, up to four images and a location, then
 * publishes it and may repost it to Weibo. onCreate builds the views and starts a one-shot
 * location fix. The fix drives a reverse geocode into the address label, and its coordinates are
 * sent with the topic. Picked images are re-encoded and queued in imaList; tapping publish
 * validates the text and uploads each image through QiNiuUtil. Once the success count covers all
 * images, done() posts the topic with the pipe-joined URLs, and the shared fields photos,
 * uploadNum and uploadBatch tie the asynchronous upload callbacks to the tap that started them.
 */
package com.calrafen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.common.ui.BaseActivity;
import com.common.utils.LogUtil;
import com.common.utils.ToastUtil;
import com.common.volleyext.RequestClient;
import com.common.volleyext.RequestClient.OnLoadCompleteListener;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.adapter.CheckMoreItemAdapter;
import com.calrafen.adapter.TopicAddImageAdapter;
import com.calrafen.entity.Account;
import com.calrafen.entity.AddTopicResponse;
import com.calrafen.entity.GroupTeam;
import com.calrafen.entity.MyGroupListResponse;
import com.calrafen.entity.WeiboResponse;
import com.calrafen.tools.BitmapUtil;
import com.calrafen.tools.HttpUtil;
import com.calrafen.tools.QiNiuUtil;
import com.calrafen.tools.StorageUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.CommonMessageDialog;
import com.calrafen.view.CommonMessageDialog.ClickListener;
import com.calrafen.view.MyListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTopicActivity extends BaseActivity {

	TextView backButton, title, done, addr;
	EditText nameEditText, contentEditText;

	HttpUtil httpUtil = HttpUtil.getInstance();
	GridView gridView;
	TopicAddImageAdapter adapter;

	private final int SUCCESS = 0x111;
	private final int FAILD = 0x222;
	private final int GPS_OK = 0x333;
	private final int UPLOAD_OK = 0x444;
	/**
	 * Pipe-separated uploaded image URLs, e.g. "u1|u2", appended in upload completion order rather
	 * than list order.
	 */
	String photos = "";
	/**
	 * Local image paths shown in the grid; an empty string marks the trailing add slot. It holds
	 * at most four entries: up to three images plus the slot, or four images and no slot.
	 */
	List<String> imaList = new ArrayList<String>();
	String name, content;
	SysApplication sys = SysApplication.getInstance();
	private LocationClient locationClient = null;
	/**
	 * Longitude and latitude of the location fix; they stay 0.0 if the topic is published before
	 * the fix arrives.
	 */
	private double lnt, lat;
	GeoCoder mSearch = GeoCoder.newInstance();
	ImageButton weibo, qqButton;
	/**
	 * Share toggles, both on by default; only weiboClick is read when a topic is published.
	 */
	boolean weiboClick = true, qqClick = true;
	/**
	 * Count of images in the current batch whose upload has succeeded.
	 */
	int uploadNum = 0;
	/**
	 * Generation counter; each upload callback compares the value it captured with this field and
	 * does nothing when they differ.
	 */
	int uploadBatch = 0;
	private static String imgPath = Environment.getExternalStorageDirectory().getPath() + "/download_image/";
	private LinearLayout groupLay;
	/**
	 * Positive when the caller supplied a group; otherwise -1 until the loaded group list or the
	 * user picks one.
	 */
	private long groupId;
	private MyListView listView;
	private CheckMoreItemAdapter myAdapter;
	private Map<String, Object> params;
	List<Map<String, Object>> list;
	private String sporttype;
	String groupName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.add_topic);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_main_title);
		init();
		getLocation();
	}

	
	 @Override
		public String getActivityName() {
			return "群组-添加话题";
		}
	private void init() {
		// An id extra of 0 or less, including a missing extra, means no group was preselected, so
		// the group picker is shown.
		groupId=getIntent().getLongExtra("id", 0l);
		groupName=getIntent().getStringExtra("name");
		 sporttype=getIntent().getStringExtra("sporttype");
		
		
	mSearch.setOnGetGeoCodeResultListener(onLis);
		nameEditText = (EditText) findViewById(R.id.add_topic_name);
		contentEditText = (EditText) findViewById(R.id.add_topic_content);
		gridView = (GridView) findViewById(R.id.add_topic_gridview);//gridview图片列表
		groupLay = (LinearLayout) findViewById(R.id.add_topic_group);//队名列表（选择组）
	
		listView = (MyListView) findViewById(R.id.add_topic_group_listview);//队名列表

		
				
		// The adapter holds myList, which getMyData fills later before refreshing the adapter.
		myAdapter = new CheckMoreItemAdapter(myList, this);
		if (groupId>0) {
			groupLay.setVisibility(View.GONE);
		} else {
			groupId=-1;
			groupName="-1";
			// Without a preselected group, the sport type comes from the signed-in account instead
			// of the intent.
			sporttype = BaseApplication.sAccount.getLike();
			// 获取数据显示的listview
			getMyData();

			listView.setAdapter(myAdapter);
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position,
						long id) {
					CheckBox checkBox = (CheckBox) view.findViewById(R.id.topic_group_item_check);

					// Tapping an already checked row changes nothing; only an unchecked row moves
					// the selection and replaces groupId and groupName.
					if (!checkBox.isChecked()) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "click_add_topic_choose_group");
						myAdapter.setPosition(position);
						groupId = myList.get(position).getId();
						groupName=myList.get(position).getName();
					}

					myAdapter.notifyDataSetChanged();
				}
			});
		}

		// Seed the grid with the empty add slot so there is something to tap before any image
		// exists.
		imaList.add("");
		adapter = new TopicAddImageAdapter(imaList, this);
		adapter.setShowDelete(true);
		gridView.setSelector(R.color.transparent);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The empty slot opens an image picker with request code 1; a real path opens that
				// file in a viewer.
				if ("".equals(imaList.get(position))) {
					Intent intent;
					// Below API 19 a generic content chooser filtered to images is used; from API
					// 19 on, the media store picker is used.
					if (Build.VERSION.SDK_INT < 19) {
						intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
					} else {
						intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					}
					startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, null);
					intent.setDataAndType(Uri.fromFile(new File(imaList.get(position))), "image/*");
					startActivity(intent);
				}
			}
		});
		gridView.setAdapter(adapter);
		addr = (TextView) findViewById(R.id.add_topic_addr);
		weibo = (ImageButton) findViewById(R.id.add_topic_weibo);
		qqButton = (ImageButton) findViewById(R.id.add_topic_qq);

		done = (TextView) findViewById(R.id.menu);
		done.setText("发布");
		backButton = (TextView) findViewById(R.id.back_btn);
		title = (TextView) findViewById(R.id.title);

		backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_jiantou, 0, 0, 0);
		title.setText("发普通话题");

		findViewById(R.id.back_layout).setOnClickListener(onClickListener);
		weibo.setOnClickListener(onClickListener);
		qqButton.setOnClickListener(onClickListener);
		findViewById(R.id.menu_layout).setOnClickListener(onClickListener);

	}

	/**
	 * Posts the topic using the text captured by checkResult and the URLs gathered in photos, so
	 * it must run only after upload() has finished filling photos.
	 */
	private void done() {

		// teamid and teamname carry -1 and "-1" when the user has no group to choose from.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("teamid", groupId + "");
		params.put("teamname", groupName);
		// Location goes as one string, longitude then latitude separated by a space, e.g. "116.4
		// 39.9".
		params.put("addtext", lnt + " " + lat);
		params.put("name", name);
		params.put("info", content);
		params.put("photos", photos);
		params.put("sporttype", sporttype);
		params.put("type", "2");

		RequestClient<AddTopicResponse> loginReq = new RequestClient<AddTopicResponse>();
		loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<AddTopicResponse>() {

			@Override
			public void onNetworkError() {

			}

			@Override
			public void onLoadComplete(AddTopicResponse response) {

				if (response.isSuccess()) {
					showToast("发表话题成功!");
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "action_add_topic_success");
					// With no images photos is "", and split returns [""], so shareWeibo falls
					// back to its default image URL.
					String imaurl=photos.split("\\|")[0];
					if (weiboClick) {
						shareWeibo(name, response.getResult(),imaurl==null?"":imaurl);
					}
					// RESULT_OK is returned only after a successful post; a failed post keeps the
					// screen open so publish can be tapped again.
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					showToast("发布话题失败");
				}
			}
		});
		loginReq.executePost(this, "发送中...", "http://www.sportapp.example/addTopicAPI", AddTopicResponse.class, params);
	}

	private boolean checkResult() {
		// Title is checked before body, so at most one toast shows; when both are empty only the
		// missing title is reported.
		boolean result = true;
		name = nameEditText.getText().toString();
		content = contentEditText.getText().toString();
		if ("".equals(name)) {
			result = false;
			showToast("请填写话题标题");
		} else if ("".equals(content)) {
			result = false;
			showToast("请填写话题内容");
		}
		return result;
	}

	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout:
				showQuitDialog();
				break;

			case R.id.menu_layout:
				// uploadNum, photos and the batch number are reset on every publish tap, so the
				// completion count in upload() starts fresh and earlier results are ignored.
				uploadNum=0;
				photos="";
				uploadBatch++;
				// Validation runs after the reset, so even a rejected tap invalidates uploads
				// still in flight from the previous tap.
				if (checkResult()) {
					upload();
				}
				break;

			case R.id.add_topic_weibo:
				if (weiboClick) {
					weiboClick = false;
					v.setBackgroundResource(R.drawable.fenxiangbangding_03);
				} else {
					weiboClick = true;
					v.setBackgroundResource(R.drawable.weibodatu_03);
				}
				break;
			case R.id.add_topic_qq:
				if (qqClick) {
					qqClick = false;
					v.setBackgroundResource(R.drawable.fenxiangbangding_05);
				} else {
					qqClick = true;
					v.setBackgroundResource(R.drawable.weibodatu_05);
				}
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Receives the reverse geocode requested after the location fix and writes the address into
	 * the label, or shows a toast when the lookup fails or returns nothing.
	 */
	OnGetGeoCoderResultListener onLis = new OnGetGeoCoderResultListener() {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {

		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(AddTopicActivity.this, "抱歉，未能获得当前地址", Toast.LENGTH_LONG).show();
			} else {
				addr.setText(result.getAddress());
			}
		}
	};
	/**
	 * Starts one upload per real image, all at once; done() is called from whichever success
	 * callback brings uploadNum up to the number of real images.
	 */
	private void upload(){
		// Only the placeholder left means there are no images, so the topic is posted at once
		// without uploading.
		if(imaList.size()==1&&"".equals(imaList.get(0))){
			done();
		}else{
			// 列表末尾可能是空的占位项，上传时跳过
			final int batch=uploadBatch;
		for(int i=0,len=imaList.size();i<len;i++){
			final int uploadId=i;
			if(imaList.get(uploadId)!=null&&!"".equals(imaList.get(uploadId))){
		QiNiuUtil qiNiuUtil=new QiNiuUtil(this,new QiNiuUtil.QiniuListener() {
			
			@Override
			public void onSuccess(String url) {
				// Results from an earlier publish tap, or from a batch that already failed, are
				// discarded.
				if(batch!=uploadBatch){
					return;
				}
				if("".equals(photos)){
					photos=url;
				}else{
				photos+="|"+url;
				}
				uploadNum++;
				// With fewer than four entries the last one is the placeholder, so the target is
				// size-1; e.g. [a,b,""] posts once uploadNum reaches 2.
				if(imaList.size()<4){
					if(uploadNum==(imaList.size()-1)){
						done();
					}
				}else{
					// With four entries, index 3 is either the placeholder (target 3) or a fourth
					// image (target 4); e.g. [a,b,c,d] posts only after the fourth success.
					if("".equals(imaList.get(3))||imaList.get(3)==null){
						if(uploadNum==(imaList.size()-1)){
							done();
						}
					}else{
						if(uploadNum==imaList.size()){
							done();
						}
					}
				}
				
			}
			
			@Override
			public void onError() {
				// The first failure bumps the batch, so later callbacks from this batch, success
				// or error, are ignored and the toast appears once; a retry re-uploads every
				// image.
				if(batch==uploadBatch){
					uploadBatch++;
					showToast("图片上传失败，请重试");
				}
				
			}
		});
		File file=new File(imaList.get(uploadId));
		qiNiuUtil.doUpload(file);
		}
		
		}
		}
	}
	
	/**
	 * Requests a single location fix; the listener stops the client once a fix arrives.
	 */
	private void getLocation() {

		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		// Network-based positioning with GPS off, in Baidu's bd09ll coordinate system, which is
		// what the reverse geocoder receives.
		option.setLocationMode(LocationMode.Battery_Saving);
		option.setOpenGps(false);
		option.setCoorType("bd09ll");
		option.setProdName("SportApp");
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// The client stops after the first non-null fix, so coordinates and address are
				// captured once per screen.
				if (location != null) {
					lnt = location.getLongitude();
					lat = location.getLatitude();
					LatLng ptCenter = new LatLng(lat, lnt);
					mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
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

	private List<GroupTeam> myList=new ArrayList<GroupTeam>();
	private int mPageno = 1;
	private void getMyData() {
		RequestClient<MyGroupListResponse> loginReq = new RequestClient<MyGroupListResponse>();
		loginReq.setUseProgress(false);
		loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<MyGroupListResponse>() {

			@Override
			public void onNetworkError() {

			}

			@Override
			public void onLoadComplete(MyGroupListResponse baseResponse) {

				if (baseResponse.isSuccess()) {

					// mPageno never changes here, so every successful load replaces the list
					// instead of appending to it.
					if (mPageno == 1) {
						myList.clear();
					}
					List<GroupTeam> mycreate = baseResponse.getResult().getMycreate();
					List<GroupTeam> myjion = baseResponse.getResult().getMyjion();

					

					// Created groups come before joined groups in the merged list; either part may
					// be null and is then skipped.
					ArrayList<GroupTeam> result = new ArrayList<GroupTeam>();
					if (mycreate != null) {
						result.addAll(mycreate);
					}
					if (myjion != null) {
						result.addAll(myjion);
					}

					if (result != null && result.size() > 0) {
						myList.addAll(result);

						// The target group defaults to the first entry, so a topic can be posted
						// without tapping any row.
						groupId=myList.get(0).getId();
						groupName=myList.get(0).getName();
						// 刷新
						myAdapter.notifyDataSetChanged();
					}
					// With no groups at all the picker is hidden and groupId stays -1.
					if(myList.size()==0){
						groupLay.setVisibility(View.GONE);
					}
				} else {
					ToastUtil.showLongMessage(AddTopicActivity.this, baseResponse.getInfo());
				}
			}
		});
		loginReq.executeGet(this, "加载中...", "http://www.sportapp.example/myTeamAPI", MyGroupListResponse.class);
	}
	/**
	 * Reposts the new topic to Weibo with the token and nick stored in the account's sns JSON. It
	 * returns quietly when there is no sns data or no weibo entry, and a failed repost is only
	 * logged, never shown to the user.
	 */
	protected void shareWeibo(String name, String actionId,String imgUrl) {
		try {
			Account account = BaseApplication.sAccount;
			String snsString = account.getSns();
			if (snsString == null) {
				return;
			}
			JSONObject sns = new JSONObject(snsString);
			JSONObject weiboObj = sns.optJSONObject("weibo");

			if (weiboObj != null) {
				String access_token = weiboObj.optString("token");
				String uid = weiboObj.optString("nick");
				// The status links to the new topic through the id returned by the publish
				// request.
				String status = "'我'在‘约运动’发表了话题:" + name + ",快来一起互动吧。详情：http://sportapp.example/utopic/" + actionId
						+ " （分享自 @约运动）";
				String rip = HttpUtil.getInstance().getIp();
				HashMap<String, String> params = new HashMap<String, String>();
				
				// An empty image URL falls back to a fixed logo image, so the upload request
				// always carries a picture.
				if("".equals(imgUrl)){
					try {
						params.put("url", "http://www.sportapp.example/swebs/action/upload/slogo_1418196586069.png");
					} catch (Exception e) {
						
					}
				}else{
					params.put("url", imgUrl);
				}
				
				params.put("access_token", access_token);
				params.put("uid", uid);
				params.put("status", status);
				params.put("visible", "0");
				params.put("lat", lat+"");
				params.put("long", lnt+"");
				// The client IP from HttpUtil is sent as rip, together with the coordinates of the
				// location fix.
				params.put("rip", rip);
				RequestClient<WeiboResponse> loginReq = new RequestClient<WeiboResponse>();
				loginReq.setUseProgress(false);
				loginReq.setShowNetworkErrorToast(false);
				loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<WeiboResponse>() {

					@Override
					public void onNetworkError() {

						LogUtil.e("network", "发布新浪微博失败");
					}

					@Override
					public void onLoadComplete(WeiboResponse baseResponse) {

						if (baseResponse.getId() > 0) {
							LogUtil.d("network", "发布新浪微博成功");
						} else {
							LogUtil.e("network", "发布新浪微博失败");
						}
					}
				});
				loginReq.executePost(this, "加载中...", "https://api.weibo.com/2/statuses/upload_url_text.json?", WeiboResponse.class, params);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		showQuitDialog();
	}

	private void showQuitDialog() {
		name = nameEditText.getText().toString();
		content = contentEditText.getText().toString();
		// Nothing typed and only the placeholder left means nothing is lost, so the screen closes
		// without asking.
		if ("".equals(name)&&"".equals(content)&&imaList.size()<=1) {
			finish();
		} else {
			CommonMessageDialog commonMessageDialog = new CommonMessageDialog(this);
			commonMessageDialog.setMessage("确认放弃发话题吗？");
			commonMessageDialog.setCanceledOnTouchOutside(true);
			commonMessageDialog.setListener(new ClickListener() {

				@Override
				public void clickOk() {
					finish();
				}

				@Override
				public void clickCancel() {

				}
			});
			commonMessageDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The request code is not checked; any successful result is treated as a picked image.
		if (resultCode == Activity.RESULT_OK) {
				// If re-encoding throws, filePath stays "" and the pick is dropped.
				String filePath = "";
				Uri originalUri = data.getData();
				String path = BitmapUtil.getRealPathFromURI(this, originalUri);
				// GIFs are queued from their original path unchanged. Other images are decoded to
				// fit the screen size and written as a JPEG at quality 80 to a new timestamp-named
				// file, with EXIF copied from the source.
				boolean isGif = path.endsWith(".gif");
				if (isGif) {
					filePath = path;
				} else {
					try {
						Bitmap newBitmap = BitmapUtil.getBitmapByPath(path, BitmapUtil.getOptions(path), BaseApplication.sWidth, BaseApplication.sHeigth);
						String newPath = StorageUtil.getDirByType(1) + "/" + System.currentTimeMillis() + ".jpg";
						File f = new File(newPath);
						f.createNewFile();
						FileOutputStream fOut = new FileOutputStream(f);
						newBitmap.compress(CompressFormat.JPEG, 80, fOut);
						fOut.flush();
						fOut.close();
						BitmapUtil.setExif(path, newPath);
						filePath = newPath;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}

				}
				if ("".equals(filePath)) {
					showToast("图片处理失败");
					return;
				}
				// With four entries the fourth slot is overwritten: [a,b,c,""] becomes [a,b,c,d],
				// and a later pick replaces d. Otherwise the path is inserted before the
				// placeholder, e.g. [a,""] becomes [a,b,""].
				if (imaList.size() >= 4) {
					imaList.remove(3);
					imaList.add(3, filePath);
				} else {
					imaList.add(imaList.size() - 1, filePath);
				}
				adapter.notifyDataSetChanged();
			}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {  
             // 触摸时隐藏键盘  
             InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);  
            if(imm!=null) {  
                          // The body field's window token belongs to the whole window, so the
                          // keyboard closes whichever field has focus; the event is still passed
                          // on, so taps work as usual.
                          imm.hideSoftInputFromWindow(contentEditText.getWindowToken(),0);
             }          
        return super.dispatchTouchEvent( ev );  
}  
}
