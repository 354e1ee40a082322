/*
 * Edits the signed-in account's profile: signature, sex, age, favourite sport, job, up to four
 * photos and a Weibo binding. init and setData fill the views from the shared Account. Taps start
 * editor activities, and their results come back through onActivityResult to update the fields.
 * Photo slots go through gallery or camera, a square crop, a JPEG save and an upload, after which
 * listUrl is changed in place and the grid adapter redraws it. Saving runs checkData, then
 * sendLogoex posts the extra photos, and only when that succeeds does send post the other fields
 * and write them back to the Account and preferences.
 */
package com.calrafen.activity;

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
import com.calrafen.adapter.TopicImageAdapter;
import com.calrafen.entity.Account;
import com.calrafen.entity.BaseResponse;
import com.calrafen.entity.BaseStringResponse;
import com.calrafen.tools.BitmapUtil;
import com.calrafen.tools.HttpUtil;
import com.calrafen.tools.QiNiuUtil;
import com.calrafen.tools.SharedPrefeUtil;
import com.calrafen.tools.StorageUtil;
import com.calrafen.view.CommonMessageDialog;
import com.calrafen.view.CommonViewUtil;
import com.calrafen.view.PopuViewUtil;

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

public class MyInfoEditActivity extends BaseActivity{
	TextView backButton, menuButton, title, infoTextView, nickTextView, snsCount, sexTextView, ageTextView;
	ImageView weiboLay;
	/**
	 * info and sporttype start as "" so the checks and requests never see null before setData
	 * runs; sex holds a code, where "1" and "2" are the two values shown as text.
	 */
	String info = "", sporttype = "", age, sex, job;
	String[] sports, sportsName, jobs;
	GridView photoImageView;
	Spinner spinner, jobSpinner;
	HttpUtil httpUtil = HttpUtil.getInstance();
	String[] urls;
	/**
	 * The object held in BaseApplication.sAccount when the activity is built; send mutates it
	 * directly, so a successful save is visible to every holder of that same reference.
	 */
	Account account = BaseApplication.sAccount;
	
	Runnable runnable;
    /**
     * Request codes for the camera result, the gallery pick and the crop; the text editors use the
     * literal codes 1001, 1002 and 1003 instead.
     */
    private static final int REQUEST_PHOTO = 1005;
    private final String IMAGE_TYPE = "image/*";
    private static final int REQUEST_IMAGE = 1;  
    private static final int REQUEST_PHOTO_ZOOM = 102;
    private Bitmap avatarBitmap;
    
    private String uid;  
    private String token;
    /**
     * Set to "4" when Weibo authorisation starts; send checks it to switch the binding icon after
     * a successful save.
     */
    private String fromtype;
    
    TopicImageAdapter adapterLogo;
    List<Map<String, Object>> list;
    /**
     * Photo slots for the grid: index 0 is the avatar, extra photos follow, and a trailing ""
     * marks the add slot while there are fewer than four entries; the grid adapter shares this
     * list object.
     */
    List<String> listUrl;
    String logo;
    /**
     * Grid position last tapped; uploadIma reads it when the upload finishes, and 0 picks the
     * avatar upload path.
     */
    private int clickId = 0; 
    /**
     * Extra photo URLs joined with "|", rebuilt from listUrl by sendLogoex before saving.
     */
    private String logoex= "";
    /**
     * Path of the most recent JPEG written by onActivityResult; uploadIma reads it.
     */
    private String filePath;
	 /**
	  * Camera output file, passed to the popup menus and read back when REQUEST_PHOTO returns.
	  */
	 private String tempPhotoPath = StorageUtil.getDirByType(5)+"/temp.jpg";
	   //授权对象       
    UMSsoHandler mSsoHandler;       
    
    /** 分享控制器定义 */	
	UMSocialService mController;		
	int uploadNum = 0;
	/**
	 * requestFeature has to come before setContentView and setFeatureInt after it, or the custom
	 * title bar is not applied; init runs first because setData writes into the views it looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.my_info_edit_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_main_title);
		init();
		setData();
	}
	
	/**
	 * Label for this screen, handed to BaseActivity.
	 */
	@Override
	public String getActivityName() {
		return "我的-编辑资料";
	}
	
	private void init() {
		mController = UMServiceFactory.getUMSocialService(
	        	"com.umeng.share");
		backButton = (TextView) findViewById(R.id.back_btn);
		menuButton = (TextView) findViewById(R.id.menu);
		title = (TextView) findViewById(R.id.title);
		snsCount = (TextView) findViewById(R.id.my_info_edit_snscount);
		weiboLay = (ImageView) findViewById(R.id.my_info_edit_weibo);
		nickTextView = (TextView) findViewById(R.id.my_info_edit_nick);
		infoTextView = (TextView) findViewById(R.id.my_info_edit_qianming);
		sexTextView = (TextView) findViewById(R.id.my_info_edit_sex);
		ageTextView = (TextView) findViewById(R.id.my_info_edit_age);
		spinner = (Spinner)findViewById(R.id.my_info_edit_sport);
		jobSpinner = (Spinner)findViewById(R.id.my_info_edit_job);
		
		backButton.setText("取消");
		menuButton.setText("保存");
		title.setText("编辑资料");
		
		findViewById(R.id.back_layout).setOnClickListener(onClickListener);
		findViewById(R.id.menu_layout).setOnClickListener(onClickListener);
		infoTextView.setOnClickListener(onClickListener);
		sexTextView.setOnClickListener(onClickListener);
		ageTextView.setOnClickListener(onClickListener);
		weiboLay.setOnClickListener(onClickListener);
		
		// Starts as the avatar alone; setData replaces it with the split logoex pieces when extra
		// photos exist.
		urls = new String[] {account.getLogo()};
		sporttype = account.getLike();
		// Entry 0 of the sports array is left out of the spinner, so spinner position p stands for
		// sports[p+1]; for example a stored like equal to sports[3] selects position 2.
		sports = getResources().getStringArray(R.array.sports_nonull);
		sportsName = new String[sports.length-1];
		int selectId = 0;
		for(int i=1; i<sports.length; i++) {
			// The display name for each sport comes from HttpUtil's properties, keyed by the array
			// value.
			sportsName[i-1] = HttpUtil.getInstance().getProperties(
					this, sports[i]);
			if(sporttype.equals(sports[i])) {
				selectId = i-1;
			}
		}
		spinner.setOnItemSelectedListener(onItemSelectedListener);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
        		android.R.layout.simple_spinner_item, sportsName) {

			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				// Dropdown rows are built by CommonViewUtil rather than the default row layout.
				return new CommonViewUtil().spinnerView(MyInfoEditActivity.this, position, sportsName, spinner);
			}
			
		};
		spinner.setAdapter(adapter);
		// Setting the selection fires onItemSelectedListener, which writes sporttype back from the
		// chosen position.
		spinner.setSelection(selectId, true);
		
		findViewById(R.id.my_info_edit_job_jiantou).setOnClickListener(onClickListener);
		findViewById(R.id.my_info_edit_sport_jiantou).setOnClickListener(onClickListener);
	}
	
	/**
	 * The back key asks for confirmation instead of closing straight away.
	 */
	public void onBackPressed() {
		showQuitDialog();
	};
	
	/**
	 * OK closes the screen and drops any edits made so far, since nothing is saved before
	 * checkData succeeds; Cancel leaves the dialog dismissed and the screen open.
	 */
	private void showQuitDialog() {
		CommonMessageDialog commonMessageDialog = new CommonMessageDialog(this);
		commonMessageDialog.setMessage("放弃对资料的修改？");
		commonMessageDialog.setCanceledOnTouchOutside(true);
		commonMessageDialog.setListener(new CommonMessageDialog.ClickListener() {
			
			@Override
			public void clickOk() {
				MyInfoEditActivity.this.finish();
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
		// A null signature becomes "", so the editor receives "" and the save posts "" rather than
		// null.
		info = account.getInfo()==null?"":account.getInfo();
		sex = account.getSex();
		age = account.getAge();
		job = account.getJob();
		
		logo = account.getLogo();
		logoex = account.getLogoex();
		
		// An unset job gets a placeholder so the job.equals match below always has a value; a job
		// not found in the array leaves the spinner at position 0.
		if(job==null || "".equals(job)) {
			job = "未设置";
		}
		nickTextView.setText(nick);
		infoTextView.setText(info);
		// Any sex code other than "1" or "2" leaves the sex text as it is in the layout.
		if("1".equals(sex)) {
			sexTextView.setText("男");
		} else if("2".equals(sex)) {
			sexTextView.setText("女");
		}
		ageTextView.setText(age);

		
		int count = 0;
		
		// The sns string is JSON, and only its "weibo" key is checked, so the count shown is 0 or
		// 1. A bound account disables the button; an unbound one or an empty string shows the
		// unbound icon, and a parse error keeps the count at 0.
		try {
			if(snsString != null && !"".equals(snsString)) {
				JSONObject jsonObject = new JSONObject(snsString);
				if(jsonObject.isNull("weibo")) {
					weiboLay.setImageResource(R.drawable.wo_070);
				} else {
					count++;
					weiboLay.setEnabled(false);
				}
			} else {
				weiboLay.setImageResource(R.drawable.wo_070);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		snsCount.setText(""+count);
		photoImageView = (GridView) findViewById(R.id.my_info_edit_gridView);
		photoImageView.setSelector(R.color.transparent);
		
		// Four slots: the avatar, then at most the first three pieces of logoex. Empty pieces stay
		// null; for example "a||b" gives [logo, a, null, b].
		String[] newUrls = new String[4];
		newUrls[0] = this.logo;
		// A null or empty logoex skips the extra images.
		if(logoex != null && !"".equals(logoex)) {
			urls = logoex.split("\\|");
			for(int i=0; i<urls.length; i++) {
				if(i<3) {
					if(!"".equals(urls[i])) {
						newUrls[i+1] = urls[i];
					}
				}
			}
		}
		// Builds listUrl from the non-empty slots, inserting each one before the trailing "".
		// Avatar A with extras B, C and D gives [A,""], then [A,B,""], then [A,B,C,""], and
		// finally D replaces index 3 to give [A,B,C,D]. When the avatar is empty, the first extra
		// lands at index 0.
		List<String> list = new ArrayList<String>();
		list.add("");
		for(String url: newUrls) {
			if(url == null || "".equals(url)) {
				continue;
			}
			if(list.size()>=4) {
				list.remove(3);
				list.add(3, url);
			} else {
				list.add(list.size()-1, url);
			}
		}
		this.listUrl = list;
		
		// The adapter keeps this same list, so later set, add and remove calls on listUrl only
		// need notifyDataSetChanged to show.
		adapterLogo = new TopicImageAdapter(listUrl, this);
		photoImageView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored before the popup opens so the upload finishing later knows which slot to
				// fill.
				clickId = position;
				String[] popuItem = {};
				
				List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
				// The "" add slot offers album, camera and cancel.
				if("".equals(listUrl.get(position))) {
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "my_photo_add_click");
					popuItem = new String[]{"相册","照相机","取消"};
					for(String text : popuItem) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("text", text);
						list.add(map);
					}
					new PopuViewUtil(MyInfoEditActivity.this).showNoUrlBottom(list, tempPhotoPath);
				} else {
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "my_photo_edit_click");
					// Position 0 is the avatar and gets no delete option; other filled slots get
					// one.
					if(clickId == 0) {
						popuItem = new String[]{"相册","照相机","取消"};
					} else {
						popuItem = new String[]{"相册","照相机","删除图片","取消"};
					}
					for(String text : popuItem) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("text", text);
						list.add(map);
					}
					// The popup gets listUrl, the tapped position, the adapter and the camera path
					// for its actions.
					new PopuViewUtil(MyInfoEditActivity.this).showUrlBottom(list, listUrl, clickId, adapterLogo, tempPhotoPath);
				}
			}
		});
		photoImageView.setAdapter(adapterLogo);
		
		// Unlike the sports spinner, every job entry is shown, so a position maps straight to
		// jobs[position]; the match loop starts at 1, leaving 0 as the default.
		jobs = getResources().getStringArray(R.array.job);
		jobSpinner.setOnItemSelectedListener(jobOnItemSelectedListener);
		ArrayAdapter<String> jobAdapter = new ArrayAdapter<String>(this, 
        		android.R.layout.simple_spinner_item, jobs) {

			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				return new CommonViewUtil().spinnerView(MyInfoEditActivity.this, position, jobs, jobSpinner);
			}
			
		};
		jobSpinner.setAdapter(jobAdapter);
		
		int selectId = 0;
		for(int i=1; i<jobs.length; i++) {
			if(job.equals(jobs[i])) {
				selectId = i;
			}
		}
		jobSpinner.setSelection(selectId, true);
		
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.back_layout:
				showQuitDialog();
				break;
			// Saving only goes through checkData; nothing is sent if its checks fail.
			case R.id.menu_layout:
				checkData();
				break;
				
			case R.id.my_info_edit_qianming:
				
				// The signature editor returns under 1001 with the new text in the "info" extra.
				intent.setClass(MyInfoEditActivity.this, SendMsgActivity.class);
                intent.putExtra("text", info);
                intent.putExtra("type", "info");
                startActivityForResult(intent, 1001);
                
				break;
			case R.id.my_info_edit_sex:
				// The sex editor returns under 1002 with the new code in the "info" extra.
				intent.setClass(MyInfoEditActivity.this, EditSexActivity.class);
				intent.putExtra("sex", sex);
                startActivityForResult(intent, 1002);
				break;
			case R.id.my_info_edit_age:
				// The age editor returns under 1003 with the new age in the "info" extra.
				intent.setClass(MyInfoEditActivity.this, EditAgeActivity.class);
                intent.putExtra("text", age);
                startActivityForResult(intent, 1003);
				break;
				
			case R.id.my_info_edit_sport_jiantou:
				// The arrow icons open the same dropdowns as tapping the spinners.
				spinner.performClick();
				break;
			case R.id.my_info_edit_job_jiantou:
				jobSpinner.performClick();
				break;
			case R.id.my_info_edit_weibo:
				// fromtype is set before authorising so a later save marks the binding. The
				// SinaSsoHandler is installed so that onActivityResult can find it by request code
				// and forward the SSO result.
				fromtype = "4";
				mController.getConfig().setSsoHandler(new SinaSsoHandler());
	            mController.doOauthVerify(MyInfoEditActivity.this, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {
	     		   
					@Override
					public void onStart(SHARE_MEDIA platform) {
						Toast.makeText(MyInfoEditActivity.this, "授权开始", Toast.LENGTH_SHORT).show();					}
					
					 @Override
	            	public void onError(SocializeException e, SHARE_MEDIA platform) {
	            		Toast.makeText( MyInfoEditActivity.this, "授权错误", Toast.LENGTH_SHORT).show();
	            	}
	        
	        		@Override
	            	public void onComplete(Bundle value, SHARE_MEDIA platform) {
	            		Toast.makeText( MyInfoEditActivity.this, "授权完成", Toast.LENGTH_SHORT).show();
	            		// only the keys are logged, the bundle carries the access token
	            		Log.i("xxxxxxx", String.valueOf(value.keySet()));
	            		//获取相关授权信息
	            		uid = value.getString("uid");
	            		token = value.getString("access_token");
	            		sns();
	            	}
	        		
					@Override
					public void onCancel(SHARE_MEDIA platform) {
						Toast.makeText(MyInfoEditActivity.this, "授权取消", Toast.LENGTH_SHORT).show();					}
	            	
	            });
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Posts the profile fields as they stand now, including the logo that sendLogoex has just
	 * taken from listUrl. On success the same values are copied into the shared Account, saved to
	 * preferences and the screen closes; on failure the server's info text is shown and the screen
	 * stays open.
	 */
	private void send() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sex", this.sex);
		params.put("logo", this.logo);
		params.put("sign", this.info);
		params.put("age", this.age);
		params.put("mylike", this.sporttype);
		params.put("job", this.job);
		RequestClient<BaseResponse> request = new RequestClient<BaseResponse>();
		request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {

			@Override
			public void onLoadComplete(BaseResponse baseResponse) {
				if (baseResponse.isSuccess()) {
					account.setAge(age);
					account.setSex(sex);
					account.setInfo(info);
					account.setLike(sporttype);
					account.setJob(job);
					// The account logo is taken from listUrl slot 0, which is also where
					// sendLogoex took the posted logo from when that slot is not empty.
					account.setLogo(listUrl.get(0));
					if("4".equals(fromtype)) {
						weiboLay.setImageResource(R.drawable.wo_07);
						weiboLay.setEnabled(false);
					}
					SharedPrefeUtil sp = new SharedPrefeUtil(MyInfoEditActivity.this);
            		sp.saveAccount(BaseApplication.sAccount);
            		showLongMessage("修改资料成功");
					finish();
				} else {
					showLongMessage(baseResponse.getInfo());
				}
			}

			@Override
			public void onNetworkError() {

			}

		});
		request.executePost(MyInfoEditActivity.this, "加载中...", "https://www.sportsapp.example/updateMeAPI?", BaseResponse.class, params);
	}
	
	/**
	 * Rebuilds logo and logoex from listUrl, skipping "" entries: [A,B,C,""] gives logo A and
	 * logoex "B|C". Only the logoex is posted here. On success it is stored and send is chained,
	 * so the profile fields are posted only after the photo list is accepted.
	 */
	private void sendLogoex() {
		logoex = "";
		for(int i=0; i<listUrl.size(); i++) {
			String url = listUrl.get(i);
			if("".equals(url)) {
				continue;
			}
			if(i==0) {
				logo = url;
			} else if(i==1){
				logoex = url;
			} else {
				logoex += "|"+url;
			}
		}
		HashMap<String, String> params = new HashMap<String, String>();
	    params.put("logoex", logoex);
		RequestClient<BaseResponse> request = new RequestClient<BaseResponse>();
		request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {
			
			@Override
			public void onLoadComplete(BaseResponse baseResponse) {
				if(baseResponse.isSuccess()) {
					account.setLogoex(logoex);
					// Keeps the global account pointing at the object send updates and then saves
					// to preferences.
					BaseApplication.sAccount = account;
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
		request.executePost(MyInfoEditActivity.this, "加载中...",  
    			"https://www.sportsapp.example/logoexAPI?", 
				BaseResponse.class, params);
	}
	/**
	 * The spinner leaves out sports[0], so the position is shifted by one to get the stored sport
	 * value; the selected row's text is recoloured.
	 */
	private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			sporttype = sports[position+1];
			TextView textView = (TextView) view;
			textView.setTextColor(Color.parseColor("#bfbfbf"));
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};
	
	/**
	 * The job spinner shows the whole array, so the position indexes it directly.
	 */
	private AdapterView.OnItemSelectedListener jobOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			job = jobs[position];
			TextView textView = (TextView) view;
			textView.setTextColor(Color.parseColor("#bfbfbf"));
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};
	
  	/**
  	 * Sends the Weibo uid and token with fromtype to bind the account and reports the server's
  	 * answer as a message; it does not change the button or the count.
  	 */
  	private void sns() {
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
				} else {
					String info = baseResponse.getInfo();
					showLongMessage(info);
				}
			}

			@Override
			public void onNetworkError() {

			}
		});
		loginReq.executePost(MyInfoEditActivity.this,  "加载中...",  
				"https://www.sportsapp.example/snsAPIV2", 
				BaseResponse.class, params);
	}
	
  	private void checkData() {
  		// A sport of "" or "0" and an age of "" are rejected with a toast, and nothing is sent.
  		if("".equals(sporttype) || "0".equals(sporttype)) {
  			Toast.makeText(this, "请选择您爱好的体育类型", Toast.LENGTH_SHORT).show();
  		} else if("".equals(age)) {
  			Toast.makeText(this, "请输入您的年龄", Toast.LENGTH_SHORT).show();
  		} else {
  			sendLogoex();
  		}
  	}
  	
  	/**
  	 * Uploads the file at filePath. The avatar slot uses the upload endpoint with size parameters
  	 * 550 and 244; every other slot uses QiNiuUtil. The returned URL replaces a filled slot or is
  	 * inserted into the add slot using the same rule as setData.
  	 */
  	private void uploadIma() {
  		if(clickId == 0) {
  			File file = new File(filePath);
  			HashMap<String, String> param = new HashMap<String, String>();
  			param.put("method", "logoV2");
  			param.put("size", "550");
  			param.put("ssize", "244");
  			RequestClient<BaseStringResponse> loginReq = new RequestClient<BaseStringResponse>();
  			loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseStringResponse>() {

  				@Override
  				public void onLoadComplete(BaseStringResponse baseResponse) {
  					boolean result = baseResponse.isSuccess();
  					String url = baseResponse.getResult();
  					if (result) {
  						LogUtil.i("network", url);
  						// Filling the add slot: [A,B,""] tapped at 2 becomes [A,B,url,""]. With
  						// four entries, index 3 is replaced instead, so the list never grows past
  						// four.
  						if(!"".equals(listUrl.get(clickId))) {
  							listUrl.set(clickId, url);
  						} else {
  							if(listUrl.size()>=4) {
  								listUrl.remove(3);
  								listUrl.add(3, url);
  							} else {
  								listUrl.add(listUrl.size()-1, url);
  							}
  						}
  						// The adapter shares listUrl, so this redraws the grid with the new URL.
  						adapterLogo.notifyDataSetChanged();;
  					} else {
  						LogUtil.i("network", "上传图片失败");
  					}
  				}

  				@Override
  				public void onNetworkError() {

  				}
  			});
  			loginReq.executeFileUpload(MyInfoEditActivity.this, "正在登录...",  
  					"https://www.sportsapp.example/upload", 
  					BaseStringResponse.class, file, param);
  		} else {
  			QiNiuUtil qiNiuUtil = new QiNiuUtil(this, new QiNiuUtil.QiniuListener() {
				
				@Override
				public void onSuccess(String url) {
					LogUtil.i("network", url);
					if(!"".equals(listUrl.get(clickId))) {
						listUrl.set(clickId, url);
					} else if(listUrl.size()>=4) {
						listUrl.remove(3);
						listUrl.add(3, url);
					} else {
						listUrl.add(listUrl.size()-1, url);
					}
					adapterLogo.notifyDataSetChanged();;
				}
				
				@Override
				public void onError() {
					LogUtil.i("network", "上传图片失败");

				}
			});
  			// clickId is read again when the callback fires, so it still has to name the same slot
  			// by the time the upload finishes.
  			File file = new File(filePath);
  			qiNiuUtil.doUpload(file);
  		}
  	}
  	
	/**
	 * Everything here runs only for RESULT_OK. The editor codes read the "info" extra. The photo
	 * codes chain gallery or camera, then crop, then a JPEG save, then uploadIma. The SSO handler
	 * is given every result that reaches the end of the method.
	 */
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		if(resultCode == RESULT_OK) {
				
			if(requestCode == 1001) {
				switch (resultCode) {
				case -1:
					// An empty signature is refused with a toast and the previous text is kept.
					if("".equals(data.getStringExtra("info"))) {
						Toast.makeText(MyInfoEditActivity.this, "签名不能为空.", Toast.LENGTH_SHORT).show();
					} else {
			            info = data.getStringExtra("info");
			            infoTextView.setText(info);
					}
					break;
				case 0:
					infoTextView.setText(info);
					break;
				default:
					break;
				}
			} else if(requestCode == 1002) {
				switch (resultCode) {
				case -1:
					sex = data.getStringExtra("info");
					if("1".equals(sex)) {
						sexTextView.setText("男");
					} else if("2".equals(sex)) {
						sexTextView.setText("女");
					}
					break;
				case 0:
					if("1".equals(sex)) {
						sexTextView.setText("男");
					} else if("2".equals(sex)) {
						sexTextView.setText("女");
					}
					break;
				default:
					break;
				}
			} else if(requestCode == 1003) {
				switch (resultCode) {
				case -1:
					age = data.getStringExtra("info");
					ageTextView.setText(age);
					break;
				case 0:
					ageTextView.setText(age);
					break;
				default:
					break;
				}
			} else {
				switch (requestCode) {
				
				case REQUEST_IMAGE: 
		            // The picked gallery image goes straight to the crop step.
		            Uri originalUri = data.getData();  
		            startPhotoZoom(originalUri);
		            break;  
		        case REQUEST_PHOTO_ZOOM: 
		        	// The crop returns the bitmap inline because startPhotoZoom asks for
		        	// return-data. It is saved as a JPEG at quality 80 under a timestamp name, and
		        	// filePath is set only after the write succeeds, just before the upload
		        	// starts.
		        	Bundle extras = data.getExtras();  
		            if (extras != null) 
		            {  
		                Bitmap photo = (Bitmap) extras.getParcelable("data");  
		                String newPath = StorageUtil.getDirByType(1)+"/"+System.currentTimeMillis()+".jpg";
		                File f = new File(newPath);  
		                try 
		                {
		                    f.createNewFile();  
		                    FileOutputStream fOut = new FileOutputStream(f);
		                    photo.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
		                    fOut.flush();  
		                    fOut.close();  
		                    filePath = newPath;
		                    uploadIma();
		                } 
		                catch (IOException e) 
		                {  
		                    e.printStackTrace();  
		                }  
		            }
		            break;
		        case REQUEST_PHOTO: {
		        	try {
						// The camera file is decoded scaled to the screen size, written out as a
						// new JPEG, and given the original's EXIF data before being cropped.
						avatarBitmap = BitmapUtil.getBitmapByPath(tempPhotoPath, 
								BitmapUtil.getOptions(tempPhotoPath),
								BaseApplication.sWidth, BaseApplication.sHeigth);
						String newPath = StorageUtil.getDirByType(1)+"/"+System.currentTimeMillis()+".jpg";
						File f = new File(newPath);  
	                    f.createNewFile();  //存储图片
	                    FileOutputStream fOut = new FileOutputStream(f);
	                    avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
	                    fOut.flush();  
	                    fOut.close();  
	                    BitmapUtil.setExif(tempPhotoPath, newPath);
	                    Uri uri = Uri.parse("file://" + newPath);
	                    startPhotoZoom(uri);

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
		        	break;
		        }
		        default:
					break;

				}
			}
			super.onActivityResult(requestCode, resultCode, data);
				// Passes the result to the Weibo SSO handler registered for this request code, if
				// there is one, so its UMAuthListener callbacks can fire.
				mSsoHandler = mController.getConfig().getSsoHandler(requestCode);
				if (mSsoHandler != null) {
					mSsoHandler.authorizeCallBack(requestCode, resultCode, data);	
				} 
			
		}
		
    }

	
	/**
	 * Opens the system crop action on the image with a 1:1 aspect ratio and a 180 by 180 output,
	 * returned as the "data" extra under REQUEST_PHOTO_ZOOM.
	 */
	public void startPhotoZoom(Uri uri) {  
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");  
        // crop为true是设置在开启的intent中设置显示的view可以剪裁  
        intent.putExtra("crop", "true");  
  
        // aspectX aspectY 是宽高的比例  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
        // outputX,outputY 是剪裁图片的宽高  
        intent.putExtra("outputX", 180);  
        intent.putExtra("outputY", 180);  
        intent.putExtra("return-data", true);  
  
        startActivityForResult(intent, REQUEST_PHOTO_ZOOM);  
    }  
    
}
