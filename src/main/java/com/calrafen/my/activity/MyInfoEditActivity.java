/*
 * Lets the signed-in user edit their profile and bind a Sina Weibo account. The profile covers
 * signature, sex, age, favourite sport, job and a grid of up to four photos. onCreate loads the
 * cached Account, init looks up views and wires listeners, and setData fills them and builds
 * listUrl, the list behind the photo grid. Edits from child screens, the sport filter and the job
 * spinner are kept in fields, while photos go through camera or gallery, a square crop, then an
 * upload that writes the new URL into listUrl. Saving chains checkData, sendLogoex and send, each
 * server call started only from the previous one's success callback.
 */
package com.calrafen.my.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.common.ui.BaseActivity;
import com.common.utils.LogUtil;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.home.adapter.TopicImageAdapter;
import com.calrafen.main.activity.SendMsgActivity;
import com.calrafen.main.config.JobTypeUtils;
import com.calrafen.main.config.SportTypeUtils;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.BaseResponse;
import com.calrafen.main.entity.BaseStringResponse;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.tools.BitmapUtil;
import com.calrafen.tools.QiNiuUtil;
import com.calrafen.tools.StorageUtil;
import com.calrafen.tools.ViewUtils;
import com.calrafen.view.CommonMessageDialog;
import com.calrafen.view.CommonViewUtil;
import com.calrafen.view.PopuViewUtil;
import com.calrafen.view.SportTypeFilterView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edited values live in plain fields until the save chain succeeds; the cached Account is only
 * updated inside send's success callback.
 */
public class MyInfoEditActivity extends BaseActivity {

	
	/**
	 * Request codes 1001, 1002 and 1003 for the signature, sex and age screens are used as
	 * literals in onClick and onActivityResult, so new codes must not collide with them or with
	 * these constants.
	 */
	private static final int REQUEST_IMAGE = 1;
	private static final int REQUEST_PHOTO_ZOOM  = 102;
	private final Logger mLogger = Logger.getLogger(getClass());
	private final String IMAGE_TYPE = "image/*"; 
	/**
	 * Starts out holding only the account logo; setData overwrites it with the parts of logoex
	 * split on "|".
	 */
	String[] urls;
	
	Account account;
	
	TextView backButton,menuButton,title,snsCount,nickTextView,infoTextView,sexTextView,ageTextView;
	ImageView weiboLay;
	
	/**
	 * setData maps a null signature to "", so the save request sends a string and the signature
	 * screen gets a string to show.
	 */
	String info="";
	private String token;
	private String uid;
	/**
	 * Numeric key into SportTypeUtils.SPORT_TYPE_MAP, kept as text; checkData treats "" and "0" as
	 * not chosen.
	 */
	String sporttype = "";
	String[] sports;
	
	String age;
	
	UMSsoHandler mSsoHandler;
	/**
	 * Set to "4" only when the Weibo icon is clicked; sns posts it, and send compares against the
	 * same value to show the icon as bound.
	 */
	private String fromtype;
	private Bitmap avatarBitmap;
	private TextView mTvSport;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView. The custom title layout can
		// only be set with setFeatureInt after it, so these calls must keep this order.
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.my_info_edit_activity);
		account = LoginInfo.getInstance().getAccount(this);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_main_title);
		// init must come first because setData writes into the views it looks up.
		init();
		setData();
		
	}

	@Override
	public String getActivityName() {
		return "我的-编辑资料";
	}
	UMSocialService mController;
	private void init() {
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		backButton = (TextView) findViewById(R.id.back_btn);
		menuButton = (TextView) findViewById(R.id.menu);
		title = (TextView) findViewById(R.id.title);
		snsCount = (TextView) findViewById(R.id.my_info_edit_snscount);
		weiboLay = (ImageView) findViewById(R.id.my_info_edit_weibo);
		nickTextView = (TextView) findViewById(R.id.my_info_edit_nick);
		infoTextView = (TextView) findViewById(R.id.my_info_edit_qianming);
		sexTextView = (TextView) findViewById(R.id.my_info_edit_sex);
		ageTextView = (TextView) findViewById(R.id.my_info_edit_age);
		jobSpinner = (Spinner) findViewById(R.id.my_info_edit_job);
		
		backButton.setText("取消");
		menuButton.setText("保存");
		title.setText("编辑资料");
		findViewById(R.id.back_layout).setOnClickListener(onClickListener);
		findViewById(R.id.menu_layout).setOnClickListener(onClickListener);
		infoTextView.setOnClickListener(onClickListener);
		sexTextView.setOnClickListener(onClickListener);
		ageTextView.setOnClickListener(onClickListener);
		weiboLay.setOnClickListener(onClickListener);
		View layoutSport = this.findViewById(R.id.layout_sport);
		layoutSport.setOnClickListener(onClickListener);
		mTvSport = (TextView) findViewById(R.id.tv_sport_type);
		urls = new String[1];
		urls[0] = account.getLogo();
		// account.getLike() holds the sport key as text. If it is null, empty or not a number,
		// parseInt throws, the error is logged and the label keeps its layout text.
		sporttype = account.getLike();
		try {
			mTvSport.setText(SportTypeUtils.SPORT_TYPE_MAP.get(Integer.parseInt(sporttype)));			
		} catch (Exception e) {
			mLogger.error(e.getMessage(), e);
		}
		findViewById(R.id.my_info_edit_job_jiantou).setOnClickListener(onClickListener);
		findViewById(R.id.my_info_edit_sport_jiantou).setOnClickListener(onClickListener);
	}
	
	
	
	
	@Override
	public void onBackPressed() {
		showQuitDialog();
	}
	/**
	 * Used by both the back key and the cancel button. Only the OK choice finishes, and it does so
	 * without setResult, so the caller gets the default cancelled result and nothing is posted.
	 */
	private void showQuitDialog() {
		CommonMessageDialog commonMessageDialog = new CommonMessageDialog(this);
		commonMessageDialog.setMessage("放弃对资料的修改？");
		commonMessageDialog.setCanceledOnTouchOutside(true);
		commonMessageDialog.setListener(new CommonMessageDialog.ClickListener() {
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
	private void setData() {
		String snsString = account.getSns();
		String nick = account.getNick();
		info = account.getInfo()==null?"":account.getInfo();
		sex = account.getSex();
		age = account.getAge();
		job = account.getJob();
		logo = account.getLogo();
		logoex = account.getLogoex();
		// An empty or null job becomes a fixed label. If that label is not among jobs[1..], the
		// spinner below stays at index 0.
		if (job == null || "".equals(job)) {
			job = "未设置";
		}
		nickTextView.setText(nick);
		infoTextView.setText(info);
		if ("1".equals(sex)) {
			sexTextView.setText("男");
		} else if ("2".equals(sex)) {
			sexTextView.setText("女");
		}
		ageTextView.setText(age);
		// count is the number of bound networks shown beside the icon, and only the "weibo" key is
		// checked, so it ends at 0 or 1. A missing or empty sns string, or a null weibo value,
		// swaps in the wo_070 image; malformed JSON is caught and leaves count at 0.
		int count = 0;
		try {
			if (snsString!=null && !"".equals(snsString)) {
				JSONObject object = new JSONObject(snsString);
				if (object.isNull("weibo")) {
					weiboLay.setImageResource(R.drawable.wo_070);
				} else {
					count++;
				}
			} else {
				weiboLay.setImageResource(R.drawable.wo_070);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		snsCount.setText(count+"");
		photoImageView = (GridView) findViewById(R.id.my_info_edit_gridView);
		photoImageView.setSelector(R.color.transparent);
		// Slot 0 takes the logo and slots 1 to 3 take the first three non-empty parts of logoex;
		// any later parts are dropped.
		String[] newUrls = new String[4];
		newUrls[0] = logo;
		if(!"".equals(logoex)){
			urls = logoex.split("\\|");
			for(int i=0;i<urls.length;i++){
				if(i<3&&!"".equals(urls[i])){
					newUrls[i+1] = urls[i];
				}
			}
		}
		// The list starts with one "" entry, the add-photo tile, and each URL is inserted just
		// before it; once four entries exist, the last one is replaced instead. For logo a and
		// logoex "b|c" this gives [a, b, c, ""], and a fourth URL d gives [a, b, c, d] with no add
		// tile left.
		List<String> list = new ArrayList<String>();
		list.add("");
		for(String str:newUrls){
			if(str!=null&&!"".equals(str)){
				if(list.size()>=4){
					list.remove(3);
					list.add(3, str);
				}else{
					list.add(list.size()-1, str);
				}
			}
		}
		// listUrl is the same list object the adapter, the popups and uploadIma change, so a
		// notifyDataSetChanged after an edit is enough to redraw the grid.
		listUrl = list;
		adapterLogo = new TopicImageAdapter(listUrl,this);
		
		photoImageView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Stores the tapped cell so uploadIma can later put the new image URL into that
				// slot.
				clickId = arg2;
				List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
				// An empty entry is the add tile and gets the add menu. A filled cell gets the
				// edit menu, which leaves out the delete option for cell 0.
				if("".equals(listUrl.get(arg2))){
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "my_photo_add_click");
					String[] popuItem = {"相册","照相机","取消"};
					for (String string : popuItem) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("text", string);
						list.add(map);
					}
					new PopuViewUtil(MyInfoEditActivity.this).showNoUrlBottom(list, tempPhotoPath);
					
				}else{
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "my_photo_edit_click"); 
					String[] popuItem;
					if (clickId == 0) {
						popuItem = new String[]{"相册","照相机","取消"};
					} else {
						popuItem = new String[]{"相册","照相机","删除图片","取消"};
					}
					for (String string : popuItem) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("text", string);
						list.add(map);
					}
					// The popup receives the live listUrl and adapter, plus tempPhotoPath, the
					// file read back under REQUEST_PHOTO in onActivityResult.
					new PopuViewUtil(MyInfoEditActivity.this).showUrlBottom(list,listUrl,clickId,adapterLogo, tempPhotoPath);
				}
			}
		});
		photoImageView.setAdapter(adapterLogo);
		jobs = JobTypeUtils.getJobTypeArray();
		jobSpinner.setOnItemSelectedListener(jobOnItemSelectedListener );
		ArrayAdapter<String> jobAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, jobs) {
			@Override
			public View getDropDownView(int position,
					View convertView, ViewGroup parent) {
				return new CommonViewUtil().spinnerView(MyInfoEditActivity.this, position, jobs,jobSpinner);
			}
		};
		jobSpinner.setAdapter(jobAdapter);
		int selectId = 0;
		// The loop starts at 1, so entry 0 is selected only when no later entry equals job; if
		// several entries match, the last one wins.
		for (int i = 1; i < jobs.length; i++) {
			if (job.equals(jobs[i])) {
				selectId = i;
			}
		}
		jobSpinner.setSelection(selectId, true);
		
	}
	
	private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View v, int arg2,
				long arg3) {
			String result = sports[arg2+1];
			sporttype = result;
			
			TextView v1 = (TextView) v;
			v1.setTextColor(Color.parseColor("#bfbfbf"));
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	};
	/**
	 * Position arg2 indexes jobs directly because the spinner's adapter is built from that same
	 * array; the chosen text is stored in job and the selected view is greyed.
	 */
	private AdapterView.OnItemSelectedListener jobOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View v, int arg2,
				long arg3) {
			String result = jobs[arg2];
			job = result;
			
			TextView v1 = (TextView) v;
			v1.setTextColor(Color.parseColor("#bfbfbf"));
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	};
	

	
	String sex;
	
	/**
	 * Final step of the save chain, reached only after sendLogoex succeeds, so logo already
	 * reflects slot 0 of the grid.
	 */
	private void send() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sex", sex);
		params.put("logo", logo);
		params.put("sign", info);
		params.put("age", age);
		params.put("mylike", sporttype);
		params.put("job", job);
		
		RequestClient<BaseResponse> request = new RequestClient<BaseResponse>();
		request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {
			@Override
			public void onLoadComplete(BaseResponse baseResponse) {
				// Only on success are the edited values copied into account, saved through
				// LoginInfo and the screen finished with RESULT_OK. On failure the server message
				// is shown and the edits stay on screen; a network error does nothing.
				if (baseResponse.isSuccess()) {
					account.setAge(age);
					account.setSex(sex);
					account.setInfo(info);
					account.setLike(sporttype);
					account.setJob(job);
					account.setLogo(listUrl.get(0));
					account.setLogoex(logoex);
					// fromtype is "4" only after a Weibo authorization was started from this
					// screen.
					if ("4".equals(fromtype)) {
						weiboLay.setImageResource(R.drawable.wo_07);
						weiboLay.setEnabled(false);
					}
					LogUtil.e("ddd","MyInfoEditActivity-send");
					LoginInfo.getInstance().saveAccount(MyInfoEditActivity.this, account);
					ViewUtils.increasePercent(MyInfoEditActivity.this,"wszl");
					showLongMessage("修改资料成功");
					setResult(RESULT_OK);
					finish();
				} else {
					showLongMessage(baseResponse.getInfo());
				}
			}
			
			@Override
			public void onNetworkError() {
			}
		});
		request.executePost(MyInfoEditActivity.this, "加载中...", "http://www.sportsapi.example/updateMeAPI?", BaseResponse.class, params);
		
	}
	/**
	 * Rebuilds logo and logoex from the grid: a non-empty slot 0 becomes logo, and later non-empty
	 * slots are joined with "|", skipping the add tile. For [a, b, c, ""] this gives logo a and
	 * logoex "b|c"; for [a, ""] logoex is "". Only logoex is posted here.
	 */
	private void sendLogoex() {
		logoex = "";
		for (int i = 0; i < listUrl.size(); i++) {
			String url = listUrl.get(i);
			if(!"".equals(url)){
				if(i==0){
					logo = url;
				}else if(i==1){
					logoex = url;
				}else{
					logoex += "|" + url;
				}
			}
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("logoex", logoex);
		RequestClient<BaseResponse> request = new RequestClient<BaseResponse>();
		request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {
			@Override
			public void onLoadComplete(BaseResponse baseResponse) {
				// send runs only from here, so a failure at this step stops the whole save without
				// posting the other fields.
				if (baseResponse.isSuccess()) {
					account.setLogoex(logoex);
					LogUtil.e("ddd","MyInfoEditActivity-sendLogoex");
					LoginInfo.getInstance().saveAccount(MyInfoEditActivity.this, account);
					Log.i("network", "头像上传成功");
					send();
				} else {
					showLongMessage(baseResponse.getInfo());
				}
			}
			
			@Override
			public void onNetworkError() {
			}
		});
		request.executePost(MyInfoEditActivity.this, "加载中...", "http://www.sportsapi.example/logoexAPI?", BaseResponse.class, params);
	}
	
	/**
	 * Posts the Weibo uid under the "nick" key together with the token. Success only shows a
	 * message and sets RESULT_OK, leaving the screen open.
	 */
	private void sns(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("fromtype", fromtype);
		params.put("nick", uid);
		params.put("token", token);
		RequestClient<BaseResponse> loginReq = new RequestClient<BaseResponse>();
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {
			@Override
			public void onLoadComplete(BaseResponse baseResponse) {
				if (baseResponse.isSuccess()) {
					showLongMessage("绑定成功");
					setResult(RESULT_OK);
				} else {
					String info = baseResponse.getInfo();
					showLongMessage(info);
				}
			}
			@Override
			public void onNetworkError() {
			}
		});
		loginReq.executePost(MyInfoEditActivity.this, "加载中...", "http://www.sportsapi.example/snsAPIV2", BaseResponse.class, params);
	}
	
	/**
	 * Runs when the save button is pressed: an unchosen sport or an empty age shows a toast and
	 * stops. Otherwise the chain starts with sendLogoex.
	 */
	private void checkData() {
		if ("".equals(sporttype)||"0".equals(sporttype)) {
			Toast.makeText(this, "请选择您爱好的体育类型", Toast.LENGTH_SHORT).show();
		}else if ("".equals(age)){
			Toast.makeText(this, "请输入您的年龄", Toast.LENGTH_SHORT).show();
		}else {
			sendLogoex();
		}
	}

	/**
	 * Path of the last cropped JPEG written in onActivityResult; uploadIma reads it.
	 */
	private String filePath;
	private int clickId = 0;
	GridView photoImageView;
	List<String> listUrl;
	TopicImageAdapter adapterLogo;
	String logo;
	private String logoex = "";
	
	Spinner jobSpinner;
	String[] jobs;
	String job;
	int uploadNum = 0;
	private static final int REQUEST_PHOTO = 1005;
	
	/**
	 * Evaluated when the activity object is constructed, so StorageUtil.getDirByType(5) is called
	 * once per instance.
	 */
	private String tempPhotoPath = StorageUtil.getDirByType(5) + "/temp.jpg";
	
	/**
	 * filePath must be set before this runs. Slot 0 is sent to the app's own upload endpoint with
	 * fixed size parameters, and other slots go through QiNiuUtil; both success paths place the
	 * URL the same way.
	 */
	private void uploadIma(){
		if(clickId == 0){
			File file=new File(filePath);
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("method", "logoV2");
			param.put("size", "550");
			param.put("ssize", "244");
			RequestClient<BaseStringResponse> loginReq = new RequestClient<BaseStringResponse>();
			loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseStringResponse>() {
				@Override
				public void onLoadComplete(BaseStringResponse resp) {
					boolean success = resp.isSuccess();
					String url = resp.getResult();
					if (success) {
						LogUtil.i("network", url);
						
						// A filled slot is overwritten in place. A tap on the add tile inserts
						// before it, or replaces entry 3 once four entries exist. Example: [a, ""]
						// with clickId 1 becomes [a, url, ""]; [a, b, c, ""] with clickId 3
						// becomes [a, b, c, url].
						if (!"".equals(listUrl.get(clickId))) {
							listUrl.set(clickId, url);
						} else if (listUrl.size() >= 4) {
							listUrl.remove(3);
							listUrl.add(3, url);
						} else {
							listUrl.add(listUrl.size()-1, url);
						}
						adapterLogo.notifyDataSetChanged();
					} else {
						LogUtil.i("network", "上传图片失败");
					}
					
				}
				@Override
				public void onNetworkError() {
				}
			});
			loginReq.executeFileUpload(this, "正在登录...", "http://www.sportsapi.example/upload", BaseStringResponse.class, file, param);
		}else{
			QiNiuUtil qiNiuUtil = new QiNiuUtil(this,new QiNiuUtil.QiniuListener() {

				@Override
				public void onSuccess(String url) {
					LogUtil.i("network", url);
					if (!"".equals(listUrl.get(clickId))) {
						listUrl.set(clickId, url);
					} else if (listUrl.size() >= 4) {
						listUrl.remove(3);
						listUrl.add(3, url);
					} else {
						listUrl.add(listUrl.size()-1, url);
					}
					adapterLogo.notifyDataSetChanged();
				}

				@Override
				public void onError() {
					LogUtil.i("network", "上传图片失败");
				}
			});
			File file=new File(filePath);
			qiNiuUtil.doUpload(file);
		}
	}
	
	/**
	 * Everything here sits under resultCode == RESULT_OK; any other result skips the whole body,
	 * including the call to super and the SSO callback.
	 */
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			if(reqCode==1001){
				switch (resultCode) {
				case RESULT_OK:
					// An empty signature is rejected with a toast and the previous info is kept.
					if("".equals(data.getStringExtra("info"))){
						Toast.makeText(this,"签名不能为空.", Toast.LENGTH_SHORT).show();
						break;
					}
					info = data.getStringExtra("info");
					infoTextView.setText(info);
					break;
				case RESULT_CANCELED:
					infoTextView.setText(info);
					break;
				default:
					break;

				}
			}else if(reqCode==1002){
				switch (resultCode) {
				case RESULT_OK:
					sex = data.getStringExtra("info");
					if ("1".equals(sex)) {
						sexTextView.setText("男");
					} else if ("2".equals(sex)) {
						sexTextView.setText("女");
					}
					break;
				case RESULT_CANCELED:
					if ("1".equals(sex)) {
						sexTextView.setText("男");
					} else if ("2".equals(sex)) {
						sexTextView.setText("女");
					}
				default:
					break;
				}
			}else if(reqCode==1003){
				switch (resultCode) {
				case RESULT_OK:
					age = data.getStringExtra("info");
					ageTextView.setText(age);
					break;
				case RESULT_CANCELED:
					ageTextView.setText(age);
				default:
					break;
				}
			}else{
				// REQUEST_PHOTO and REQUEST_IMAGE both lead to startPhotoZoom, whose answer comes
				// back as REQUEST_PHOTO_ZOOM and triggers the upload.
				switch (reqCode) {
				case REQUEST_PHOTO:
					try {
						// The camera shot in tempPhotoPath is decoded at screen size and
						// re-encoded as JPEG at quality 80 under a timestamped name. The original
						// EXIF data is then copied over before cropping.
						avatarBitmap = BitmapUtil.getBitmapByPath(tempPhotoPath, BitmapUtil.getOptions(tempPhotoPath), BaseApplication.sWidth, BaseApplication.sHeigth);
						String path = StorageUtil.getDirByType(1) + "/" + System.currentTimeMillis()+".jpg";
						File file = new File(path);
						file.createNewFile();
						FileOutputStream fOut = new FileOutputStream(file);
						avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
						fOut.flush();
						fOut.close();  
						BitmapUtil.setExif(tempPhotoPath, path);
						Uri uri = Uri.parse("file://" + path);
						startPhotoZoom(uri);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case REQUEST_PHOTO_ZOOM:    //处理裁剪后的图片
					// startPhotoZoom asks for return-data, so the crop arrives as a Bitmap under
					// the "data" extra rather than as a file. It is written to disk so uploadIma
					// can send it; with no extras nothing is uploaded.
					Bundle extras = data.getExtras();  
					if (extras != null) {  
						Bitmap photo = extras.getParcelable("data");
						String path = StorageUtil.getDirByType(1) + "/" + System.currentTimeMillis()+".jpg";
						File file = new File(path);
						try {
							file.createNewFile();
							FileOutputStream fOut = new FileOutputStream(file);
							photo.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
							fOut.flush();
							fOut.close();  
							filePath = path;
							uploadIma();
						} catch (IOException e) {
							e.printStackTrace();
						} 
					}  
					break;  
				case REQUEST_IMAGE:
					Uri originalUri = data.getData();
					startPhotoZoom(originalUri);
					
					break;
				}
			}
		
			super.onActivityResult(reqCode, resultCode, data);
			/** 使用SSO授权必须添加如下代码 */
			mSsoHandler = mController.getConfig().getSsoHandler(reqCode) ;
			// Hands the result to the Sina SSO handler set in onClick so doOauthVerify can
			// complete; if no handler exists for this request code, nothing happens.
			if(mSsoHandler != null){
				mSsoHandler.authorizeCallBack(reqCode, resultCode, data);
			}
		}
	}
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.my_info_edit_weibo:
				// Set before authorization starts, so both sns and a later send see the Weibo
				// platform code.
				fromtype = "4";
				mController.getConfig().setSsoHandler(new SinaSsoHandler());
				mController.doOauthVerify(MyInfoEditActivity.this, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {
						Toast.makeText(MyInfoEditActivity.this, "授权开始", Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onError(SocializeException e, SHARE_MEDIA platform) {
						 Toast.makeText(MyInfoEditActivity.this, "授权错误", Toast.LENGTH_SHORT).show();
						
					}
					
					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						 Toast.makeText(MyInfoEditActivity.this, "授权完成", Toast.LENGTH_SHORT).show();
						Log.i("xxxxxxx", value.keySet().toString());
						//获取相关授权信息   
						uid = value.getString("uid");
						// The uid and access_token come from the auth bundle, and sns posts them
						// straight away.
						token = value.getString("access_token");
						sns();
					}
					
					@Override
					public void onCancel(SHARE_MEDIA platform) {
						 Toast.makeText(MyInfoEditActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
					}
				});
				break;
			case R.id.my_info_edit_job_jiantou:
				jobSpinner.performClick();
				break;
			// Each child screen gets the current value and answers under its code (1001 to 1003),
			// which onActivityResult handles.
			case R.id.my_info_edit_age:
				Intent intent = new Intent();
				intent.setClass(MyInfoEditActivity.this, EditAgeActivity.class);
				intent.putExtra("text", age);
				startActivityForResult(intent, 1003);
				break;
			case R.id.my_info_edit_sex:
				Intent intent1 = new Intent();
				intent1.setClass(MyInfoEditActivity.this, EditSexActivity.class);
				intent1.putExtra("sex", sex);
				startActivityForResult(intent1, 1002);
				break;
			case R.id.my_info_edit_qianming:
				Intent intent2 = new Intent();
				intent2.setClass(MyInfoEditActivity.this, SendMsgActivity.class);
				intent2.putExtra("text", info);
				intent2.putExtra("type", "info");
				startActivityForResult(intent2, 1001);
				break;
			case R.id.menu_layout:
				checkData();
				break;
			case R.id.back_layout:
				showQuitDialog();
				break;
			// The filter opens preset to sporttype. On OK the numeric key is stored as a string
			// and the label is looked up in SPORT_TYPE_MAP.
			case R.id.layout_sport:
				SportTypeFilterView filterView = new SportTypeFilterView(MyInfoEditActivity.this, findViewById(R.id.back_layout), false, false);
				filterView.setDefaultValue(sporttype);
				
				filterView.setFilterOKClickListener(new SportTypeFilterView.OnSportTypeFilterOKClickListener() {
					@Override
					public void onFilter(int sportType) {
						sporttype = String.valueOf(sportType);
						mTvSport.setText(SportTypeUtils.SPORT_TYPE_MAP.get(sportType));
					}
				});
				filterView.show();
				break;
			default:
				break;
			}
		}
	};
	
	/** 
	 * 裁剪图片方法实现 
	 * @param uri
	 */  
	public void startPhotoZoom(Uri uri) {  
		// Asks a crop activity for a square 180 by 180 image, returned inline as bitmap data and
		// answered under REQUEST_PHOTO_ZOOM.
		Intent intent = new Intent("com.android.camera.action.CROP");  
		intent.setDataAndType(uri, IMAGE_TYPE);  
		intent.putExtra("crop", "true");  
		// aspectX , aspectY :宽高的比例  
		intent.putExtra("aspectX", 1);  
		intent.putExtra("aspectY", 1);  
		// outputX , outputY : 裁剪图片宽高  
		intent.putExtra("outputX", 180);  
		intent.putExtra("outputY", 180);  
		intent.putExtra("return-data", true);  
		startActivityForResult(intent, REQUEST_PHOTO_ZOOM);  
	} 
}
