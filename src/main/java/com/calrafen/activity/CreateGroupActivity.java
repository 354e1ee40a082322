/*
 * Runs the create-group screen, which gathers a name, place, description, sport type and up to
 * four photos, then posts them to addTeamAPI. Photos flow from a grid tap to a PopuViewUtil menu,
 * back through onActivityResult, where each image is re-encoded as JPEG, then to upload().
 * QiNiuUtil returns a URL there, which is written into listUrl, and handler refreshes the grid.
 * listUrl is shared by the grid adapter, the popup menu, checkData, showQuitDialog and send.
 * Submitting needs the account to have coordinates, so the first tap may only start getLocation()
 * and a second tap sends the form.
 */
package com.calrafen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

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
import com.calrafen.adapter.CreateGroupAdapter;
import com.calrafen.config.Constants;
import com.calrafen.entity.Account;
import com.calrafen.entity.BaseStringResponse;
import com.calrafen.tools.BitmapUtil;
import com.calrafen.tools.HttpUtil;
import com.calrafen.tools.QiNiuUtil;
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

public class CreateGroupActivity extends BaseActivity {
	private EditText nameEditText, infoEditText,placeEditText;
	private Spinner spinner;
	private GridView gridView;
	private CreateGroupAdapter adapterLogo;
	List<Map<String, Object>> list;
	/**
	 * Photo URLs shown in the grid, where an empty string marks the add slot. The same list object
	 * is handed to the adapter and to the edit popup, so changes made by either show up here.
	 */
	private List<String> listUrl;
	/**
	 * Grid position last tapped; upload's onSuccess uses it to choose between replacing a photo
	 * and inserting a new one.
	 */
	private int clickId = 0;
	private Account account;
	private String name, info, photos, position,place;
	private String[]sports, sportsName;
	private String sporttype;
	private static final int REQUEST_PHOTO = 1005;
	/**
	 * Camera output file, read back by the REQUEST_PHOTO branch of onActivityResult.
	 */
	private String tempPhotoPath = StorageUtil.getDirByType(5) + "/temp.jpg";
	TextView back,menu,title;
	private static String imgPath = Constants.imgPath;
	private Bitmap avatarBitmap;
	/**
	 * Re-encoded JPEG that the next upload() sends; onActivityResult sets it just before calling
	 * upload().
	 */
	String filePath ="";
	private LocationClient locationClient = null;
	private BDLocationListener bdLocationListener;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Android requires the custom-title feature to be requested before setContentView, and
		// setFeatureInt to come after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_create_group);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_main_title);
		init();
	}
	@Override
	public String getActivityName() {
		return "群组-创建群";
	}
	private void init(){
		back = (TextView) findViewById(R.id.back_btn);
		menu = (TextView) findViewById(R.id.menu);
		title = (TextView) findViewById(R.id.title);
		spinner = (Spinner) findViewById(R.id.group_create_spinner);
		nameEditText = (EditText) findViewById(R.id.group_create_name);
		placeEditText = (EditText) findViewById(R.id.group_create_place);
		infoEditText = (EditText) findViewById(R.id.group_create_info);
		back.setText("取消");
		menu.setText("提交");
		title.setText("创建群组");
		back.setOnClickListener(onClickListener);
		menu.setOnClickListener(onClickListener);
		account = BaseApplication.sAccount;
		gridView = (GridView) findViewById(R.id.group_create_gridView);
		gridView.setSelector(R.color.transparent);
		// The grid starts with one empty entry, the add placeholder; uploads are inserted in front
		// of it.
		List<String> list = new ArrayList<String>();
		list.add("");
		listUrl = list;
		adapterLogo = new CreateGroupAdapter(listUrl, CreateGroupActivity.this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				clickId = position;
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				// Position 0 always opens the add menu, even once it holds a photo, because
				// clickId == 0 is tested alongside the placeholder check.
				if ("".equals(listUrl.get(position)) || clickId == 0) {
					MobclickAgent.onEvent(BaseApplication.getAppContext(),"group_photo_add_click");
					String[] items = new String[] { "相册", "照相机", "取消" };
					for (String temp : items) {
						Map<String, Object> tempMap = new HashMap<String, Object>();
						tempMap.put("text", temp);
						list.add(tempMap);
					}
					new PopuViewUtil(CreateGroupActivity.this)
							.showNoUrlBottom(list,tempPhotoPath);
				} else {
					MobclickAgent.onEvent(BaseApplication.getAppContext(),"group_photo_edit_click");
					String[] items = new String[] { "设置为头像", "相册", "照相机",
							"删除图片", "取消" };
					for (String temp : items) {
						Map<String, Object> tempMap = new HashMap<String, Object>();
						tempMap.put("text", temp);
						list.add(tempMap);
					}
					new PopuViewUtil(CreateGroupActivity.this)
							.showCreateGroupUrlBottom(list, listUrl, clickId,
									adapterLogo,tempPhotoPath);
				}
			}
		});
		gridView.setAdapter(adapterLogo);
		
		sporttype = account.getLike();
		sports = this.getResources().getStringArray(R.array.sports_nonull);
		// Index 0 of the sports array is skipped, so spinner entries are shifted by one. If the
		// liked sport equals sports[3], then selectId = 2; with no match the spinner stays at 0.
		sportsName = new String[sports.length-1];
		int selectId = 0;
		for (int i = 1; i < sports.length; i++) {
			sportsName[i-1] = HttpUtil.getInstance().getProperties(this, sports[i]);
			if(sporttype.equals(sports[i])) selectId = i-1;
		}
		spinner.setOnItemSelectedListener(onItemSelectedListener);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, sportsName) {
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {

				return new CommonViewUtil().spinnerView(
						CreateGroupActivity.this, position, sportsName, spinner);
			}
		};
		spinner.setAdapter(adapter);
		spinner.setSelection(selectId,true);
		
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				MobclickAgent.onEvent(BaseApplication.getAppContext(),"create_group_cancel");
				showQuitDialog();
				break;
			case R.id.menu:
				MobclickAgent.onEvent(BaseApplication.getAppContext(),"create_group_click_ok");
				if(checkData()) send();
				break;
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// The +1 undoes the shift made in init: spinner position 0 maps to sports[1].
			sporttype = sports[position+1];
			 TextView tv = (TextView) view;
			 tv.setTextColor(Color.parseColor("#62b5e1"));
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	};
	
	/**
	 * Copies the form into fields that send() later reads, so send() must only run after this
	 * returns true.
	 */
	private boolean checkData(){
		name = nameEditText.getText().toString();
		place = placeEditText.getText().toString();
		info = infoEditText.getText().toString();
		position = account.getLnt() + " " + account.getLat();
		photos = "";
		// Non-empty URLs are joined with "|": ["a","b",""] gives "a|b", and the placeholder alone
		// gives "", which fails the photo check below.
		for(int i = 0; i<listUrl.size();i++){
			String url = listUrl.get(i);
			if(!"".equals(url)){
				if(i==0){
					photos = url;
				}else {
					photos += "|" + url;
				}
			}
		}
		// Checks run in order: name length from 3 to 13, at least one photo, place, description,
		// then coordinates. Only the first failure is shown.
		if(name.length()>13||name.length()<3){
			showToast("名称必须为3-13个字");
			return false;
		}
		if("".equals(photos)){
			showToast("请上传群组头像");
			return false;
		}
		if("".equals(place)){
			showToast("请填写经常活动地点");
			return false;
		}
		if("".equals(info)){
			showToast("请填写群组介绍");
			return false;
		}
		
		//判斷經緯度
		if(account.getLnt() == 0.00|| account.getLat() == 0.00){
			showToast("正在获取当前位置...");
			// The lookup writes into BaseApplication.sAccount, the same object init stored in
			// account, so once a fix arrives a later submit passes this check.
			getLocation();
			return false;
		}
		
		return true;
	}
	


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// Only the first key event opens the dialog; returning true also swallows repeats, so
			// holding back never closes the screen directly.
			if (event.getRepeatCount() == 0) {
				MobclickAgent.onEvent(BaseApplication.getAppContext(),"create_group_cancel");
				showQuitDialog();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 carries a content URI. It is resolved to a file path, scaled to the
		// screen size, re-encoded as JPEG at quality 80 into a timestamped file, given the source
		// EXIF, and uploaded.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Uri originalUri = data.getData();
			String path = BitmapUtil.getRealPathFromURI(this, originalUri);
			try {
				Bitmap bitmap = BitmapUtil.getBitmapByPath(path, BitmapUtil.getOptions(path),BaseApplication.sWidth,BaseApplication.sHeigth);
				
				String filePath = StorageUtil.getDirByType(1) + "/"
						+ System.currentTimeMillis() + ".jpg";
				File f = new File(filePath);
				f.createNewFile();
				FileOutputStream fOut = new FileOutputStream(f);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
				fOut.flush();
				fOut.close();
				BitmapUtil.setExif(path, filePath);
				this.filePath = filePath;
				upload();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} else if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) {
			try {
				avatarBitmap = BitmapUtil.getBitmapByPath(tempPhotoPath, BitmapUtil.getOptions(tempPhotoPath),BaseApplication.sWidth,BaseApplication.sHeigth);
				String filePath = StorageUtil.getDirByType(1) + "/"
						+ System.currentTimeMillis() + ".jpg";
				File f = new File(filePath);
				f.createNewFile();
				FileOutputStream fOut = new FileOutputStream(f);
				avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
				fOut.flush();
				fOut.close();
				BitmapUtil.setExif(tempPhotoPath, filePath);
				this.filePath = filePath;
				upload();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends the values captured by checkData. On success the server result is passed on as teamId
	 * and listUrl.get(0) as the icon, before this screen closes.
	 */
	private void send(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", name);
		params.put("sporttype", sporttype);
		params.put("info", info);
		params.put("photos", photos);
		params.put("position", position);
		params.put("place", place);
		
		RequestClient<BaseStringResponse> request = new RequestClient<BaseStringResponse>();
		request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseStringResponse>() {
			@Override
			public void onLoadComplete(BaseStringResponse baseResponse) {
				if(baseResponse.isSuccess()){
					MobclickAgent.onEvent(BaseApplication.getAppContext(),"group_edit_success");
					showLongMessage("群组创建成功");
					Intent intent = new Intent(CreateGroupActivity.this,GroupCreateFinishActivity.class);
					intent.putExtra("teamId", baseResponse.getResult());
					intent.putExtra("teamName", name);
					intent.putExtra("teamIcon",listUrl.get(0));
					intent.putExtra("sporttype", sporttype);
					intent.putExtra("sportName", HttpUtil.getInstance().getProperties(CreateGroupActivity.this, sporttype));
					startActivity(intent);
					finish();
				}else{
					showLongMessage(baseResponse.getInfo());
				}
			}

			// Network errors are ignored here, so the form stays as it was.
			@Override
			public void onNetworkError() {
			}
		});
		request.executePost(this, "加载中...", "http://www.sportclub.example/addTeamAPI/", BaseStringResponse.class, params);
	}

	
	/**
	 * Uploads the file at filePath; the URL goes into listUrl only when the upload succeeds.
	 */
	private void upload(){
		QiNiuUtil qiNiuUtil = new QiNiuUtil(this, new QiNiuUtil.QiniuListener() {
			@Override
			public void onSuccess(String url) {
				// Tapping an existing photo replaces it, e.g. clickId 0 in ["a","b",""] gives
				// ["x","b",""].
				if(!"".equals(listUrl.get(clickId))){
					listUrl.set(clickId, url);
				}else if(listUrl.size()>=4){
					listUrl.remove(3);
					listUrl.add(3, url);
				}else{
					// Otherwise the URL goes just before the placeholder: ["a",""] becomes
					// ["a","b",""].
					listUrl.add(listUrl.size() - 1, url);
				}
				// The grid refresh is routed through handler, which was created with the activity,
				// so notifyDataSetChanged runs on that handler's thread.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						handler.sendEmptyMessage(1);
					}
				});
			}

			@Override
			public void onError() {
				LogUtil.d("network", "群组图片上传失败");
			}
		});
		File file = new File(filePath);
		qiNiuUtil.doUpload(file);
		
	}
	
	/**
	 * Ignores msg.what; every message triggers a refresh of the photo grid.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			adapterLogo.notifyDataSetChanged();
			return false;
		}
	});
	
	/**
	 * Gathers the form the same way checkData does. With nothing entered and no photo it closes at
	 * once; otherwise it asks for confirmation first.
	 */
	private void showQuitDialog() {
		name = nameEditText.getText().toString();
		place = placeEditText.getText().toString();
		info = infoEditText.getText().toString();
		position = account.getLnt() + " " + account.getLat();
		photos = "";
		for(int i = 0; i<listUrl.size();i++){
			String url = listUrl.get(i);
			if(!"".equals(url)){
				if(i==0){
					photos = url;
				}else {
					photos += "|" + url;
				}
			}
		}
		if("".equals(name)&&"".equals(place)&&"".equals(info)&&"".equals(photos)){
			finish();
		}else{
			final CommonMessageDialog commonMessageDialog = new CommonMessageDialog(
					CreateGroupActivity.this);
			commonMessageDialog.setMessage("确认放弃创建群组吗？");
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

	}
	
	/**
	 * Builds a new client on each call with GPS off, battery-saving mode and bd09ll coordinates. A
	 * fresh client is not started yet, so the start-and-request branch is the one that runs.
	 */
	private void getLocation() {

		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		option.setOpenGps(false);
		option.setCoorType("bd09ll");
		option.setProdName("SportClub");
		locationClient.setLocOption(option);

		bdLocationListener = new BDLocationListener() {

			public void onReceiveLocation(BDLocation location) {
				// The first non-null fix is stored on the shared account, and then the client is
				// stopped so no further updates arrive.
				if (location != null) {
					 BaseApplication.sAccount.setLnt(location.getLongitude());
					 BaseApplication.sAccount.setLat(location.getLatitude());
					 showToast("定位成功...");
					 locationClient.stop();
				}

			}	
		};
 		locationClient.registerLocationListener(bdLocationListener);
		if (locationClient != null) {
			if (locationClient.isStarted()) {
				locationClient.stop();
			} else {
				locationClient.start();
				locationClient.requestLocation();
			}
		}

	}
}
