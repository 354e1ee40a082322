/*
 * Runs a form screen for creating a sports activity: title, sport type, a one-off or weekly time,
 * place, fee, head count, description and an optional photo, then publishes it. onCreate wires the
 * views in init, may force mobile verification through checkPhone, and builds the sport grid in
 * initContent. The collapsible panels share open/closed flags, so opening one closes the others.
 * Publishing runs setData to copy the form into fields, checkAction to validate them, then
 * sendData. On success uploadIma posts the photo if one was picked, and then shareWeibo,
 * goToInvite and finish follow, while the time, map and image pickers report back through
 * onActivityResult into the same fields.
 */
package com.calrafen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.common.ui.BaseActivity;
import com.common.utils.LogUtil;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.entity.Account;
import com.calrafen.entity.BaseStringResponse;
import com.calrafen.entity.WeiboResponse;
import com.calrafen.other.InviteHelp;
import com.calrafen.tools.BitmapUtil;
import com.calrafen.tools.DefaultIconUtil;
import com.calrafen.tools.HttpUtil;
import com.calrafen.tools.SharedPrefeUtil;
import com.calrafen.tools.StorageUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.tools.Util;
import com.calrafen.tools.echat.MyHXSDKHelper;
import com.calrafen.view.CommonDate;
import com.calrafen.view.CommonMessageDialog;
import com.calrafen.view.GridViewInScollView;
import com.calrafen.view.VerifyMobileDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddActionActivity extends BaseActivity{

	/**
	 * Request codes for startActivityForResult; onActivityResult routes start time, end time and
	 * the picked image by these values, while the map picker uses the literal 100.
	 */
	private static final int DATE_DIALOG_ID = 1000;
	private static final int DATE_DIALOG_ID2 = 1001;
	private static final int REQUEST_IMAGE = 1002;
	private static final int REQUEST_INT = 1003;
	/**
	 * Team id and name come from the launching intent; a non-empty teamname switches sendData to
	 * the team endpoint and adds both as parameters, and also picks the team analytics event on
	 * success.
	 */
	private long	teamid;
	private String	teamname;

	/*
	 * 页面控件
	 */
	String name = "", stime = "", place = "", position = "", content = "", type = "",
			askusers = "",info="",signetime="",url="",userId="",userName="",select="",etime="";
	/**
	 * Fee state: -2 means no AA or free choice (custom amount or nothing), -1 means AA, 0 means
	 * free; setData overwrites it with the typed amount whenever the amount box is non-empty, e.g.
	 * "30" becomes 30.0.
	 */
	float rmb = -2;
	HttpUtil httpUtil = HttpUtil.getInstance();
	/**
	 * Account captured when the activity is constructed; init reads the preferred sport and the
	 * starting coordinates from it, while checkPhone and shareWeibo go through
	 * BaseApplication.sAccount directly.
	 */
	Account account = BaseApplication.sAccount;
	private TextView aa;
	private TextView free;
	private ImageView photo;
	private TextView numTextView;
	TextView timeTextView;
	private EditText rmbTextView,contentTextView;
	TextView placeTextView;
	/**
	 * Sport codes from the sports_nonull array; grid positions map one-to-one onto these entries,
	 * and type always holds one of them or the account's preferred value.
	 */
	String[] names;
	private TextView done;
	/**
	 * Open/closed state of the four collapsible panels (sport grid, time chooser, info, photo);
	 * each open branch sets its own flag true and clears the other three along with their views
	 * and arrows.
	 */
	private boolean clickSport = false,clickTime = false,clickInfo = false,clickPhoto = false;
	ImageView sportArrow,timeArrow,infoArrow,photoArrow;
	private ImageView infoInfoIma,infoPayIma,infoNumIma,photoIma;
	TextView spinner;
	private EditText nameEditText;
	LinearLayout infoLay,contentLayout,photoLay,photoChooseLay ,placeLayout, timeLayout;
	GridViewInScollView gridView;
	TextView startTime,endTime;
	private TextView onceTextView,moreTextView;
	Button week1,week2,week3,week4,week5,week6,week7,month2,month3,month5;
	/**
	 * Id the server returns for the new activity; uploadIma receives it as the upload uid and
	 * goToInvite sends it as the teamId extra.
	 */
	private String successId;
	Runnable runnable;
	/**
	 * Reverse geocoder created with the activity; init starts one lookup from the account's
	 * coordinates and onLis fills place from the answer.
	 */
	GeoCoder mSearch = GeoCoder.newInstance();
	/**
	 * timeType is 1 for a one-off activity and -1 for a weekly repeat; week (1 to 7) and month (2,
	 * 3 or 5) reach the server in timeStr only when timeType is -1; num is the head count, with 0
	 * standing for undetermined.
	 */
	private int timeType = 1,week = 1,month = 2,num = 0;
	/**
	 * Path of the re-encoded JPEG written in onActivityResult; empty means no photo, which makes
	 * uploadIma skip the upload step entirely.
	 */
	private String picPath = "";
	private boolean aaMark = true,freeMark = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView and its layout set
		// after it, which is the order kept here.
		getWindow().requestFeature(
		Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.add_action_activity);
		getWindow().setFeatureInt(
				Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_main_title);
		
		// init must run first: initContent reads names, type and spinner, all assigned in init.
		// checkPhone sits between them and may show its dialog over the form.
		init();
		checkPhone();
		initContent();
	}
	
	@Override
	public String getActivityName() {
		return "活动-添加活动页面";
	}

	private void init() {
		// Looks up every view, attaches listeners, builds askusers from the intent or the invite
		// list, and starts the reverse geocode that supplies the default place.
		teamname = getIntent().getStringExtra("teamname");
		teamid = getIntent().getLongExtra("teamid", 0);
		TextView back = (TextView) findViewById(R.id.back_btn);
    	back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_jiantou,0, 0, 0);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("创建新活动");
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "cancel_send_action");
				showQuitDialog();
			}
		});
		names = getResources().getStringArray(R.array.sports_nonull);
		done = (TextView) findViewById(R.id.menu);
		// The pale colour marks the publish button as not ready; the title watcher and the
		// start-time result turn it white once the title has at least two characters and a start
		// time is set.
		done.setTextColor(Color.parseColor("#f79d8f"));
		LinearLayout sportLay = (LinearLayout) findViewById(R.id.create_action_sport_lay);
		sportArrow = (ImageView) findViewById(R.id.my_create_sport_arrow);
		timeArrow = (ImageView) findViewById(R.id.my_create_time_arrow);
		infoArrow = (ImageView) findViewById(R.id.my_create_info_arrow);
		photoArrow = (ImageView) findViewById(R.id.my_create_photo_arrow);
		aa = (TextView) findViewById(R.id.add_action_pay_aa);
		free = (TextView) findViewById(R.id.add_action_pay_free);
		infoInfoIma = (ImageView) findViewById(R.id.my_create_info_info_ima);
		infoPayIma = (ImageView) findViewById(R.id.my_create_info_pay_ima);
		infoNumIma = (ImageView) findViewById(R.id.my_create_info_num_ima);
		photoIma = (ImageView) findViewById(R.id.my_create_photo_mark);
		nameEditText = (EditText) findViewById(R.id.add_name);
		//活动标题内容监控
		nameEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Example: typing "ab" while stime is still empty keeps the pale colour; once a
				// start time has been picked, the same text turns it white. This only recolours
				// the button; checkAction still enforces the 2 to 70 length.
				if(s.length() >= 2 && !"".equals(stime)){
					done.setTextColor(getResources().getColor(R.color.white));
				} else {
					done.setTextColor(Color.parseColor("#f79d8f"));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		aa.setOnClickListener(onClickListener);
		free.setOnClickListener(onClickListener);
		sportLay.setOnClickListener(onClickListener);
		done.setText("发布");
		spinner = (TextView) findViewById(R.id.add_spinner);
		contentTextView = (EditText) findViewById(R.id.add_content_edit);
		contentLayout = (LinearLayout) findViewById(R.id.add_content_lay);
		((EditText)findViewById(R.id.add_name)).setFilters(Util.sEmojiFilters);
		photo = (ImageView) findViewById(R.id.add_ima);
		rmbTextView = (EditText) findViewById(R.id.add_rmb);
		numTextView = (TextView) findViewById(R.id.add_action_num);
		infoLay = (LinearLayout) findViewById(R.id.create_action_info_lay);
		photoLay = (LinearLayout) findViewById(R.id.add_photo_lay);
		photoChooseLay = (LinearLayout) findViewById(R.id.my_create_photo_choose_lay);
		photoLay.setOnClickListener(onClickListener);
		rmbTextView.setOnClickListener(onClickListener);
		numTextView.setOnClickListener(onClickListener);
		photo.setOnClickListener(onClickListener);
		contentLayout.setOnClickListener(onClickListener);
		findViewById(R.id.menu_layout).setOnClickListener(onClickListener);
		rmbTextView.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focusing the amount box returns to custom-amount mode: rmb goes back to -2 and
				// both the AA and free options are drawn unselected, the same as the add_rmb click
				// case.
				if(hasFocus){
					rmb = -2;
					Drawable unclick = getResources().getDrawable(R.drawable.create_unclick);
					Drawable click1 = getResources().getDrawable(R.drawable.create_click1);							
					unclick.setBounds(0, 0, unclick.getMinimumWidth(), unclick.getMinimumHeight());
					click1.setBounds(0, 0, click1.getMinimumWidth(), click1.getMinimumHeight());
					((TextView)findViewById(R.id.add_action_pay_aa)).setCompoundDrawables(unclick, null, null, null);
					((TextView)findViewById(R.id.add_action_pay_free)).setCompoundDrawables(unclick, null, null, null);
				}
			}
		});
		
		/*
		 * 获取用户默认的运动类型
		 */
		type = account.getLike();
		
		/*
		 * 获取用户需要邀请的用户信息
		 */
		url = httpUtil.dataOrNull(getIntent().getStringExtra("url"));
		userId = httpUtil.dataOrNull(getIntent().getStringExtra("userId"));
		userName = httpUtil.dataOrNull(getIntent().getStringExtra("userName"));
		// A single invitee passed in the intent becomes askusers in the form id:name:url;
		// otherwise, when the invite extra is "yes", every entry of the InviteHelp list is
		// appended in the same form, joined with "|".
		if(!"".equals(userId)){
			askusers = userId+":"+userName+":"+url;
		} else{
			
			if ("yes"
					.equals(httpUtil
							.dataOrNull(getIntent().getStringExtra("invite")))) {
				for(int i =0;i<InviteHelp.getIntance(this).listInvite.size();i++){
					if(i==0){
						// Each entry's url is split on the site host and only the part after it is
						// kept, so two entries give "id1:nick1:/path1|id2:nick2:/path2".
						askusers = InviteHelp.getIntance(this).listInvite.get(i).get("userId")+":"+InviteHelp.getIntance(this).listInvite.get(i).get("nick")+":"+InviteHelp.getIntance(this).listInvite.get(i).get("url").toString().split("sports-app.example")[1];
					} else {
						askusers = askusers + "|"+InviteHelp.getIntance(this).listInvite.get(i).get("userId")+":"+InviteHelp.getIntance(this).listInvite.get(i).get("nick")+":"+InviteHelp.getIntance(this).listInvite.get(i).get("url").toString().split("sports-app.example")[1];
					}
				}
			}}
		
		/*
		 * 设置时间部分内容
		 */
		timeLayout = (LinearLayout) findViewById(R.id.add_action_time_lay);
		placeLayout = (LinearLayout) findViewById(R.id.add_action_place_lay);
		timeTextView = (TextView) findViewById(R.id.add_action_time);
		placeTextView = (TextView) findViewById(R.id.add_action_place);
		final LinearLayout timeChooseLay = (LinearLayout) findViewById(R.id.create_action_time_lay);
		startTime = (TextView) findViewById(R.id.create_action_start_time);
		endTime = (TextView) findViewById(R.id.create_action_end_time);
		onceTextView = (TextView) findViewById(R.id.create_onece);
		moreTextView = (TextView) findViewById(R.id.create_more);
		week1 = (Button) findViewById(R.id.create_week1);
		week2 = (Button) findViewById(R.id.create_week2);
		week3 = (Button) findViewById(R.id.create_week3);
		week4 = (Button) findViewById(R.id.create_week4);
		week5 = (Button) findViewById(R.id.create_week5);
		week6 = (Button) findViewById(R.id.create_week6);
		week7 = (Button) findViewById(R.id.create_week7);
		month2 = (Button) findViewById(R.id.create_month2);
		month3 = (Button) findViewById(R.id.create_month3);
		month5 = (Button) findViewById(R.id.create_month5);
		week1.setOnClickListener(onClickListener);
		week2.setOnClickListener(onClickListener);
		week3.setOnClickListener(onClickListener);
		week4.setOnClickListener(onClickListener);
		week5.setOnClickListener(onClickListener);
		week6.setOnClickListener(onClickListener);
		week7.setOnClickListener(onClickListener);
		month2.setOnClickListener(onClickListener);
		month3.setOnClickListener(onClickListener);
		month5.setOnClickListener(onClickListener);
		onceTextView.setOnClickListener(onClickListener);
		moreTextView.setOnClickListener(onClickListener);
		startTime.setOnClickListener(onClickListener);
		endTime.setOnClickListener(onClickListener);
		// The weekly options row and the time chooser start hidden; the create_more case shows the
		// weekly row again.
		findViewById(R.id.create_more_lay).setVisibility(View.GONE);
		final View view = findViewById(R.id.shaixuan_createaction_gridView_view);
		timeChooseLay.setVisibility(View.GONE);
		timeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//设置活动时间
				if(!clickTime){
					clickInfo = false;
					infoLay.setVisibility(View.GONE);
					infoArrow.setImageResource(R.drawable.create_down);
					clickSport = false;
					gridView.setVisibility(View.GONE);
					view.setVisibility(View.GONE);
					sportArrow.setImageResource(R.drawable.create_down);
					clickTime = true;
					timeArrow.setImageResource(R.drawable.create_up);
					timeChooseLay.setVisibility(View.VISIBLE);
					clickPhoto = false;
					photoChooseLay.setVisibility(View.GONE);
					photoArrow.setImageResource(R.drawable.create_down);
					hideIma();
				} else{
					clickTime = false;
					timeArrow.setImageResource(R.drawable.create_down);
					timeChooseLay.setVisibility(View.GONE);
				}
			}
		});
		placeLayout.setOnClickListener(onClickListener);
		
		// Position text is longitude, a space, then latitude, the same order the map result writes
		// in onActivityResult and sendData sends as-is.
		position = account.getLnt()+" "+account.getLat();
		
		mSearch.setOnGetGeoCodeResultListener(onLis);
		// LatLng takes latitude first, so the arguments run in the opposite order to the position
		// text above.
		LatLng ptCenter = new LatLng(account.getLat(), account.getLnt());
		mSearch.reverseGeoCode(new ReverseGeoCodeOption()
		.location(ptCenter));
		
		timeTextView.setText("请选择活动时间");
	}

	private void initContent() {
		gridView = (GridViewInScollView) findViewById(R.id.shaixuan_createaction_gridView);
		// Adapter over names: each cell shows the display name from httpUtil.getProperties for its
		// code and is highlighted when that code equals type.
		BaseAdapter adapter = new BaseAdapter() {

			@Override
			public View getView(final int position, View view, final ViewGroup parent) {
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.shaixuan_find_grid_item, null);
				}
				final Button button = (Button) view.findViewById(R.id.shaixuan_find_item_btn);
				String like = httpUtil.getProperties(AddActionActivity.this,names[position]);
				button.setText(like);
				if(type.equals(names[position])){
					button.setBackgroundResource(R.drawable.huodongliebiao_06);
					button.setTextColor(getResources().getColor(R.color.white));
				} else{
					button.setBackgroundResource(getResources().getColor(R.color.touming));
					button.setTextColor(getResources().getColor(R.color.greyblack));
				}
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Finds the index of the previously selected code by scanning names; if
						// nothing matches, i stays 0. The child at that index of the grid is
						// un-highlighted before the tapped cell is highlighted.
						String s = type;//上次选中的运动类型
						int i = 0;
						for(int j = 0;j<names.length;j++){
							if(s.equals(names[j])){
								i = j;
							}
						}
						parent.getChildAt(i).findViewById(R.id.shaixuan_find_item_btn).setBackgroundResource(getResources().getColor(R.color.touming));
						((Button)parent.getChildAt(i).findViewById(R.id.shaixuan_find_item_btn)).setTextColor(getResources().getColor(R.color.greyblack));
						button.setBackgroundResource(R.drawable.huodongliebiao_06);
						button.setTextColor(getResources().getColor(R.color.white));
						// select keeps the display text for the spinner label, while type keeps
						// the code that is sent to the server and passed to getSelect.
						select = button.getText().toString();
						type = names[position];
						spinner.setText(select);
						View view = findViewById(R.id.shaixuan_createaction_gridView_view);
						// Choosing a sport also collapses the grid and its divider and flips the
						// arrow back.
						clickSport = false;
						gridView.setVisibility(View.GONE);
						view.setVisibility(View.GONE);
						sportArrow.setImageResource(R.drawable.create_down);
					}
				});

				return view;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return names[position];
			}

			@Override
			public int getCount() {
				return names.length;
			}
		};
        gridView.setHaveScrollbar(false);
        gridView.setAdapter(adapter);
		gridView.setVisibility(View.GONE);
		// The spinner starts with the display name of the account's preferred sport, which matches
		// the type value set in init.
		select = httpUtil.getProperties(AddActionActivity.this,account.getLike());
		spinner.setText(select);
		View view = findViewById(R.id.shaixuan_createaction_gridView_view);
		view.setVisibility(View.GONE);
	}

	private void checkPhone() {
		// Accounts whose mobile is empty or the literal "110" must verify a number: success stores
		// it on the account and in shared preferences, while cancelling closes this screen.
		if("".equals(BaseApplication.sAccount.getMobile()) || "110".equals(BaseApplication.sAccount.getMobile())){
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "action_add_verify_mobile");
			VerifyMobileDialog verifyMobileDialog = new VerifyMobileDialog(this);
			verifyMobileDialog.setVerifyMoblieListerner(new VerifyMobileDialog.IVerifyMoblieListerner() {
				
				@Override
				public void onSuccess(String cellphone) {
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "action_add_verify_mobile_success");
					BaseApplication.sAccount.setMobile(cellphone);
					new SharedPrefeUtil(AddActionActivity.this).saveMobile(cellphone);
				}

				@Override
				public void onCanceled() {
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "action_add_verify_mobile_cancel");
					finish();
				}
			});
			verifyMobileDialog.show();
		}
	}

	//位置反解析
	private OnGetGeoCoderResultListener onLis = new OnGetGeoCoderResultListener() {
		public void onGetGeoCodeResult(GeoCodeResult arg0) {

		}

		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// Failed or empty lookups leave place unchanged; on success place and its label take
			// the resolved address, and a later map pick overwrites both.
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				return;
			}
			place = result.getAddress();
			placeTextView.setText(place);
		}
	};

	/*
	 * 根据运动类型获得地图搜索用的场馆关键词
	 */
	private String getSelect(String string) {
		// Maps a sport type code to the venue keyword handed to MapActivity as "select"; unknown
		// codes give an empty keyword, e.g. "2" yields "足球场".
		String key = "";
		if ("64".equals(string)) {
			key = "游泳馆";
		} else if ("1".equals(string)) {
			key = "羽毛球馆";
		} else if ("2".equals(string)) {
			key = "足球场";
		} else if ("4".equals(string)) {
			key = "网球场";
		} else if ("8".equals(string)) {
			key = "乒乓球馆";
		} else if ("16".equals(string)) {
			key = "保龄球馆";
		} else if ("32".equals(string)) {
			key = "篮球场";
		} else if ("67".equals(string)) {
			key = "瑜伽会所";
		} else if ("99".equals(string)) {
			key = "健身房";
		} else if ("126".equals(string)) {
			key = "桌球馆";
		}else if ("102".equals(string)) {
				key = "高尔夫";
			} else {
			key = "";
		}
		return key;
	}
	
	/*
	 * 根据已填写的内容显示各栏的标记
	 */
	private void hideIma(){
		// Recomputes the small markers on each header from the form: a photo mark when picPath is
		// set, and number, pay and info marks when a head count, a fee choice or a description
		// exists. Any of those three hides the add_content hint. It also rewrites num from the
		// count label.
		TextView photo = (TextView) findViewById(R.id.add_photo);
		TextView content = (TextView) findViewById(R.id.add_content);
		photo.setVisibility(View.VISIBLE);
		content.setVisibility(View.VISIBLE);
		if(!"".equals(picPath)){
			photo.setVisibility(View.INVISIBLE);
			photoIma.setVisibility(View.VISIBLE);
		} else {
			photoIma.setVisibility(View.GONE);
		}
		String num1 = numTextView.getText().toString();
		// "未确定" in the count label means undetermined and maps to 0; any other non-empty text is
		// parsed as an integer, and empty text leaves num unchanged.
		if("未确定".equals(num1)){
			num = 0;
		} else if(!"".equals(num1)){
			num = Integer.parseInt(num1);
		}
		if(num > 0){
			content.setVisibility(View.INVISIBLE);
			infoNumIma.setVisibility(View.VISIBLE);
		} else{
			infoNumIma.setVisibility(View.GONE);
		}
		String pay = rmbTextView.getText().toString();
		// The fee marker is hidden only when no AA or free choice is set (rmb -2) and the amount
		// box is empty; choosing free (0) or AA (-1) shows it even with an empty box.
		if(rmb == -2 && "".equals(pay)){
			infoPayIma.setVisibility(View.GONE);
		} else{
			content.setVisibility(View.INVISIBLE);
			infoPayIma.setVisibility(View.VISIBLE);
		}
		if("".equals(contentTextView.getText().toString())){
			infoInfoIma.setVisibility(View.GONE);
		} else{
			content.setVisibility(View.INVISIBLE);
			infoInfoIma.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 判断是否可以直接提交
	 */
	private boolean checkAction() {
		// Checks run in order: title length 2 to 70, start time, a start not in the past for
		// one-off activities, end not before start, place, then type. The first failure shows a
		// toast and returns false. Example: a one-character title fails here even when everything
		// else is filled.
		if ("".equals(name)|| !(name.length() >=2 && name.length() <= 70)){
			Toast.makeText(this, "活动标题应该在2-70个字之间.", Toast.LENGTH_SHORT).show();

		} else if ("".equals(stime)) {
			Toast.makeText(this, "请输入活动时间！", Toast.LENGTH_SHORT).show();
		} else {
			// Both times use the "yyyy-MM-dd HH:mm" form returned by the time picker; with an
			// empty etime the second parse throws and is caught, leaving end null, which is why
			// the end check below tests etime before using end.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date now = new Date();
			Date start = null;
			Date end = null;
			try {
				start = sdf.parse(stime);
				end = sdf.parse(etime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Weekly activities (timeType -1) skip the past-time check; their labels show only the
			// weekday and the HH:mm part of stime.
			if (timeType == 1 && start.before(now)) {
				Toast.makeText(this, "时间不能早于当前时间.", Toast.LENGTH_SHORT).show();
				return false;
			}
			if (!"".equals(etime) && end.before(start)) {
				Toast.makeText(this, "结束时间不能早于开始时间.", Toast.LENGTH_SHORT).show();
				return false;
			}
			if ("".equals(place)) {
				Toast.makeText(this, "请选择活动地点！", Toast.LENGTH_SHORT).show();
			} else if ("".equals(type)) {
				Toast.makeText(this, "请选择运动类型！", Toast.LENGTH_SHORT).show();
			} else{
				return true;
			}
		}
		return false;
	}
	
	private void initWeek(){
		// Restores all seven weekday buttons to the unselected look; week1 and week7 use different
		// backgrounds from the middle five.
		week1.setTextColor(getResources().getColor(R.color.createweek));
		week1.setBackgroundResource(R.drawable.create_week1);
		week2.setTextColor(getResources().getColor(R.color.createweek));
		week2.setBackgroundResource(R.drawable.create_week2);
		week3.setTextColor(getResources().getColor(R.color.createweek));
		week3.setBackgroundResource(R.drawable.create_week2);
		week4.setTextColor(getResources().getColor(R.color.createweek));
		week4.setBackgroundResource(R.drawable.create_week2);
		week5.setTextColor(getResources().getColor(R.color.createweek));
		week5.setBackgroundResource(R.drawable.create_week2);
		week6.setTextColor(getResources().getColor(R.color.createweek));
		week6.setBackgroundResource(R.drawable.create_week2);
		week7.setTextColor(getResources().getColor(R.color.createweek));
		week7.setBackgroundResource(R.drawable.create_week3);
	}
	
	private void initMonth(){
		// Resets only the backgrounds of the three month buttons; their text colour is left as it
		// was.
		month2.setBackgroundResource(R.drawable.create_month0);
		month3.setBackgroundResource(R.drawable.create_month0);
		month5.setBackgroundResource(R.drawable.create_month0);
	}
	
	//从表单读取活动数据
	private void setData(){
		// Copies the editable form into name, content, rmb and num, and stamps signetime with the
		// current minute; checkAction and sendData read only these fields, so this must run first.
		name = nameEditText.getText().toString();
		content = contentTextView.getText().toString();
		String pay = rmbTextView.getText().toString();
		// An empty amount box leaves rmb unchanged, so an AA or free choice (-1 or 0) survives;
		// any typed amount replaces it.
		if(!"".equals(pay)){
			pay = "".equals(pay)?"0":pay;
			rmb = Float.parseFloat(pay);
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		signetime = sdf.format(new Date());
		String num1 = numTextView.getText().toString();
		if("未确定".equals(num1)){
			num = 0;
		} else if(!"".equals(num1)){
			num = Integer.parseInt(num1);
		}
	}
	
	/*
	 * 发送活动
	 */
	private void sendData() {
		// Builds the POST parameters from the fields: etime and num are sent only when set, an
		// empty description is replaced by a default text, and a team name switches to the team
		// endpoint with teamname and teamid added.
		String url = "http://www.sports-app.example/addActionAPIV2";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("stime", stime);
		if(!"".equals(etime))
			params.put("etime", etime);
		params.put("name", name);
		if(num > 0)
			params.put("num", ""+num);
		params.put("type", type);
		params.put("place", place);
		// rmb goes out as its float text, e.g. AA becomes "-1.0" and a typed 25 becomes "25.0".
		params.put("rmb", "" + rmb);
		params.put("content", "".equals(content)?"暂无介绍":content);
		params.put("position", position);
		params.put("askusers", askusers);
		if(teamname != null && !"".equals(teamname)){
			url = "http://www.sports-app.example/addActionTeamAPI";
			params.put("teamname", teamname);
			params.put("teamid", ""+teamid);
		}
		// Weekly activities add timeType and timeStr; e.g. week 3 with month 2 sends timeType "-1"
		// and timeStr "week:3|month:2".
		if(timeType == -1){
			params.put("timeType", ""+timeType);
			params.put("timeStr", "week:"+week+"|month:"+month);
		}
		RequestClient<BaseStringResponse> loginReq = new RequestClient<BaseStringResponse>();
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseStringResponse>() {
			@Override
			public void onLoadComplete(BaseStringResponse response) {
				// On success the returned id is kept in successId, an analytics event tells team
				// and personal activities apart, group chat data is refreshed, and uploadIma
				// continues the chain; on failure the server's info text is shown, or a default
				// message when it is empty.
				boolean success = response.isSuccess();
				info = response.getInfo();
				if (success) {
					successId = response.getResult();
					if(teamname != null && !"".equals(teamname)){
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_action_send_success");
					} else{
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "action_send_success");
					}
					new MyHXSDKHelper().getEChatGroup(AddActionActivity.this);
					uploadIma(successId);
				} else {
					showToast(("".equals(info)?"活动发起失败":info));
				}
			}

			@Override
			public void onNetworkError() {
			}
		});
		loginReq.executePost(this, "正在发送...",
				url,
				BaseStringResponse.class, params);
	}
	
	/*
	 * 发送图片
	 */
	private void uploadIma(final String id){
		// With no photo file the activity is already complete: success toast, Weibo share without
		// an image, the completion screen, then this screen closes.
		final File file = new File(picPath);
		if (file == null || !file.exists()) {
			showToast("发布活动成功！");
			shareWeibo(name, id,"");
			goToInvite("");
			finish();
			return;
		}
		HashMap<String, String> formParams = new HashMap<String, String>();
        // The upload ties the image to the new activity id; the method and size fields are fixed
        // values passed through to the server.
        formParams.put("uid",id);
        formParams.put("method", "action");
        formParams.put("size", "650");
        formParams.put("ssize", "244");
        RequestClient<BaseStringResponse> loginReq2 = new RequestClient<BaseStringResponse>();
        loginReq2.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseStringResponse>(){
			
        	@Override
        	public void onLoadComplete(BaseStringResponse baseResponse) {
        		boolean success = baseResponse.isSuccess();
                if (success) {
                    // On success the local JPEG is deleted and picPath cleared before sharing with
                    // the returned image URL; a failed upload or a network error just closes the
                    // screen, though the activity itself was already created.
                    String imaUrl = baseResponse.getResult();
					File file = new File(picPath);
                    picPath = "";
					if (file.exists()) {
						file.delete();
					}
					showToast("发布活动成功！");
					shareWeibo(name, id,imaUrl);
					goToInvite(imaUrl);
					finish();
                } else {
                    showToast("上传图片失败！");
                    finish();
                }
        	}
        	
        	@Override
        	public void onNetworkError() {
                finish();
        	}
        });
        loginReq2.executeFileUpload(this, "正在发送...",
                "http://www.sports-app.example/upload", BaseStringResponse.class,
                file, formParams);
	}
	
	private void goToInvite(String url){
		// Opens the completion screen: the activity id and title travel under the teamId and
		// teamName keys, the image URL (possibly empty) as teamIcon, and the sport code plus its
		// display name.
		Intent intent = new Intent(AddActionActivity.this,ActionCreateFinishActivity.class);
		intent.putExtra("teamId", successId);
		intent.putExtra("teamName", name);
		intent.putExtra("teamIcon", url);
		intent.putExtra("sporttype", type);
		intent.putExtra("sportName", HttpUtil.getInstance().getProperties(this, type));
		startActivity(intent);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// One listener serves every clickable view. setCompoundDrawables needs explicit
			// bounds, hence the setBounds calls on each drawable before the cases use them.
			Drawable click = getResources().getDrawable(R.drawable.create_click);
			click.setBounds(0, 0, click.getMinimumWidth(), click.getMinimumHeight());
			Drawable unclick = getResources().getDrawable(R.drawable.create_unclick);
			Drawable click1 = getResources().getDrawable(R.drawable.create_click1);							
			unclick.setBounds(0, 0, unclick.getMinimumWidth(), unclick.getMinimumHeight());
			click1.setBounds(0, 0, click1.getMinimumWidth(), click1.getMinimumHeight());
			final LinearLayout morelay = (LinearLayout) findViewById(R.id.create_more_lay);
			View view = findViewById(R.id.shaixuan_createaction_gridView_view);
			final LinearLayout timeChooseLay = (LinearLayout) findViewById(R.id.create_action_time_lay);
			switch (v.getId()) {
			//设置运动类型
			case R.id.create_action_sport_lay:
				//点击展开或收缩
				if(!clickSport){
					clickInfo = false;
					infoLay.setVisibility(View.GONE);
					infoArrow.setImageResource(R.drawable.create_down);
					clickTime = false;
					timeArrow.setImageResource(R.drawable.create_down);
					timeChooseLay.setVisibility(View.GONE);
					clickSport = true;
					gridView.setVisibility(View.VISIBLE);
					view.setVisibility(View.VISIBLE);
					sportArrow.setImageResource(R.drawable.create_up);
					clickPhoto = false;
					photoChooseLay.setVisibility(View.GONE);
					photoArrow.setImageResource(R.drawable.create_down);
					hideIma();
				} else{
					clickSport = false;
					gridView.setVisibility(View.GONE);
					view.setVisibility(View.GONE);
					sportArrow.setImageResource(R.drawable.create_down);
				}
				break;
			//设置单次还是循环活动
			case R.id.create_onece:
				// Switching to one-off restores the full start text on the labels, while switching
				// to weekly below shows "每" plus the weekday name plus stime from index 11 onward,
				// which is the HH:mm part of "yyyy-MM-dd HH:mm".
				timeType = 1;
				if(!"".equals(stime)){
					startTime.setText(stime);
					timeTextView.setText(stime);
				}
				((TextView)v).setCompoundDrawables(click, null, null, null);
				((TextView)findViewById(R.id.create_more)).setCompoundDrawables(unclick, null, null, null);
				morelay.setVisibility(View.GONE);
				break;
			case R.id.create_more:
				timeType = -1;
				if(!"".equals(stime)){
					startTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
					timeTextView.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
				}
				if(!"".equals(etime)){
					endTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+etime.substring(11, etime.length()));
				}
				((TextView)v).setCompoundDrawables(click, null, null, null);
				((TextView)findViewById(R.id.create_onece)).setCompoundDrawables(unclick, null, null, null);
				morelay.setVisibility(View.VISIBLE);
				break;
			case R.id.create_week1:
				// Each weekday case stores its index, resets all buttons, highlights the tapped
				// one, and re-renders the start, summary and end labels with the new weekday; the
				// seven cases differ only in the number and the background.
				week = 1;
				initWeek();
				((Button)v).setBackgroundResource(R.drawable.create_week10);
				((Button)v).setTextColor(getResources().getColor(R.color.white));
				if(!"".equals(stime)){
					startTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
					timeTextView.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
				}
				if(!"".equals(etime)){
					endTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+etime.substring(11, etime.length()));
				}
				break;
			case R.id.create_week2:
				week = 2;
				initWeek();
				((Button)v).setBackgroundResource(R.drawable.create_week20);
				((Button)v).setTextColor(getResources().getColor(R.color.white));
				if(!"".equals(stime)){
					startTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
					timeTextView.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
				}
				if(!"".equals(etime)){
					endTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+etime.substring(11, etime.length()));
				}
				break;
			case R.id.create_week3:
				week = 3;
				initWeek();
				((Button)v).setBackgroundResource(R.drawable.create_week20);
				((Button)v).setTextColor(getResources().getColor(R.color.white));
				if(!"".equals(stime)){
					startTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
					timeTextView.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
				}
				if(!"".equals(etime)){
					endTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+etime.substring(11, etime.length()));
				}
				break;
			case R.id.create_week4:
				week = 4;
				initWeek();
				((Button)v).setBackgroundResource(R.drawable.create_week20);
				((Button)v).setTextColor(getResources().getColor(R.color.white));
				if(!"".equals(stime)){
					startTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
					timeTextView.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
				}
				if(!"".equals(etime)){
					endTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+etime.substring(11, etime.length()));
				}
				break;
			case R.id.create_week5:
				week = 5;
				initWeek();
				((Button)v).setBackgroundResource(R.drawable.create_week20);
				((Button)v).setTextColor(getResources().getColor(R.color.white));
				if(!"".equals(stime)){
					startTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
					timeTextView.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
				}
				if(!"".equals(etime)){
					endTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+etime.substring(11, etime.length()));
				}
				break;
			case R.id.create_week6:
				week = 6;
				initWeek();
				((Button)v).setBackgroundResource(R.drawable.create_week20);
				((Button)v).setTextColor(getResources().getColor(R.color.white));
				if(!"".equals(stime)){
					startTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
					timeTextView.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
				}
				if(!"".equals(etime)){
					endTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+etime.substring(11, etime.length()));
				}
				break;
			case R.id.create_week7:
				week = 7;
				initWeek();
				((Button)v).setBackgroundResource(R.drawable.create_week30);
				((Button)v).setTextColor(getResources().getColor(R.color.white));
				if(!"".equals(stime)){
					startTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
					timeTextView.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
				}
				if(!"".equals(etime)){
					endTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+etime.substring(11, etime.length()));
				}
				break;
			case R.id.create_month2:
				// The month buttons only record month and swap backgrounds; month is sent only for
				// weekly activities as part of timeStr.
				month = 2;
				initMonth();
				((Button)v).setBackgroundResource(R.drawable.create_month);
				((Button)v).setTextColor(getResources().getColor(R.color.white));
				break;
			case R.id.create_month3:
				month = 3;
				initMonth();
				((Button)v).setBackgroundResource(R.drawable.create_month);
				break;
			case R.id.create_month5:
				month = 5;
				initMonth();
				((Button)v).setBackgroundResource(R.drawable.create_month);
				break;
			//设置活动开始时间
			case R.id.create_action_start_time:
				// For weekly activities the time picker receives timeType -1; either way the
				// result returns under DATE_DIALOG_ID.
				if(timeType == -1)
					startActivityForResult(new Intent(AddActionActivity.this,TimeActivity.class).putExtra("timeType", timeType), DATE_DIALOG_ID);
				else
					startActivityForResult(new Intent(AddActionActivity.this,TimeActivity.class), DATE_DIALOG_ID);
				break;
			//设置活动结束时间
			case R.id.create_action_end_time:
				if(timeType == -1)
					startActivityForResult(new Intent(AddActionActivity.this,TimeActivity.class).putExtra("timeType", timeType), DATE_DIALOG_ID2);
				else
					startActivityForResult(new Intent(AddActionActivity.this,TimeActivity.class), DATE_DIALOG_ID2);
				break;
			//设置活动地点
			case R.id.add_action_place_lay:
				// The map picker receives the venue keyword from getSelect under "select" and
				// answers with request code 100.
				Intent place = new Intent(AddActionActivity.this, MapActivity.class);
				place.putExtra("RESULT_ID", "ok");
				place.putExtra("select", getSelect(type));
				startActivityForResult(place, 100);
				break;
			//设置活动信息
			case R.id.add_content_lay:
				//展开或收缩信息框
				if(clickInfo){
					// Both branches refresh the markers first; opening the info panel also closes
					// the sport, time and photo panels.
					hideIma();
					clickInfo = false;
					infoLay.setVisibility(View.GONE);
					infoArrow.setImageResource(R.drawable.create_down);
				} else{
					hideIma();
					clickSport = false;
					gridView.setVisibility(View.GONE);
					view.setVisibility(View.GONE);
					sportArrow.setImageResource(R.drawable.create_down);
					clickInfo = true;
					infoLay.setVisibility(View.VISIBLE);
					infoArrow.setImageResource(R.drawable.create_up);
					clickTime = false;
					timeArrow.setImageResource(R.drawable.create_down);
					timeChooseLay.setVisibility(View.GONE);
					clickPhoto = false;
					photoChooseLay.setVisibility(View.GONE);
					photoArrow.setImageResource(R.drawable.create_down);
				}
				break;
			case R.id.add_action_num:
				// The head-count picker receives the count label itself; hideIma and setData later
				// parse whatever text it holds.
				CommonDate.getInstance().selectTime(AddActionActivity.this, ((TextView)v), 3);
				break;
			case R.id.add_rmb:
				// Tapping the amount box leaves AA or free mode and clears both option marks.
				rmb = -2;
				((TextView)findViewById(R.id.add_action_pay_aa)).setCompoundDrawables(unclick, null, null, null);
				((TextView)findViewById(R.id.add_action_pay_free)).setCompoundDrawables(unclick, null, null, null);
				break;
			case R.id.add_action_pay_aa:
				// AA sets rmb to -1 and free sets it to 0; both clear the amount box so that
				// setData keeps the choice instead of parsing a number.
				rmb = -1;
				aaMark = true;
				freeMark = false;
				((TextView)v).setCompoundDrawables(click1, null, null, null);
				((TextView)findViewById(R.id.add_action_pay_free)).setCompoundDrawables(unclick, null, null, null);
				rmbTextView.setText("");
				break;
			case R.id.add_action_pay_free:
				rmb = 0;
				aaMark = false;
				freeMark = true;
				((TextView)v).setCompoundDrawables(click1, null, null, null);
				((TextView)findViewById(R.id.add_action_pay_aa)).setCompoundDrawables(unclick, null, null, null);
				rmbTextView.setText("");
				break;
			case R.id.add_photo_lay:
				if(clickPhoto){
					hideIma();
					clickPhoto = false;
					photoChooseLay.setVisibility(View.GONE);
					photoArrow.setImageResource(R.drawable.create_down);
				} else{
					hideIma();
					clickPhoto = true;
					photoChooseLay.setVisibility(View.VISIBLE);
					photoArrow.setImageResource(R.drawable.create_up);
					clickSport = false;
					gridView.setVisibility(View.GONE);
					view.setVisibility(View.GONE);
					sportArrow.setImageResource(R.drawable.create_down);
					clickTime = false;
					timeArrow.setImageResource(R.drawable.create_down);
					timeChooseLay.setVisibility(View.GONE);
					clickInfo = false;
					infoLay.setVisibility(View.GONE);
					infoArrow.setImageResource(R.drawable.create_down);
				}
				break;
			case R.id.add_ima:
				Intent addima;
	             // Below API 19 a generic image content picker is used; from 19 on the gallery
	             // picker over external images.
	             if(Build.VERSION.SDK_INT<19){
	                 addima = new Intent(Intent.ACTION_GET_CONTENT);
	                 addima.setType("image/*");
	                 
	                 }else{
	                 addima=new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	                 }
				startActivityForResult(addima, REQUEST_IMAGE);
				break;
			case R.id.menu_layout:
				// setData must precede checkAction because validation reads the copied fields, not
				// the views.
				setData();
				if (checkAction()) {
					sendData();
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only OK results are handled; cancelling any picker leaves the form unchanged.
		if (resultCode == RESULT_OK){ 
			if(requestCode == 100){
				switch (resultCode) {
				case RESULT_OK:
					String addr = data.getStringExtra("addr");
					// Map result: position is rebuilt as "lnt lat" and place takes the address
					// text, replacing the reverse-geocoded default.
					position = data.getStringExtra("lnt") + " "
							+ data.getStringExtra("lat");
					place = addr;
					placeTextView.setText(addr);
					break;
				default:
					break;
				}
			} else if(requestCode == 200){
				switch (resultCode) {
				case RESULT_OK:
					String addr = data.getStringExtra("info");
					contentTextView.setText(addr);
					break;
				default:
					break;
				}
			} else if(requestCode == DATE_DIALOG_ID){
				switch (resultCode) {
				case RESULT_OK:
					stime = data.getStringExtra("time");
					// Same readiness rule as the title watcher, rechecked here because picking a
					// start time can complete it.
					if(nameEditText.getText().toString().length() >= 2 && !"".equals(stime)){
						done.setTextColor(getResources().getColor(R.color.white));
					} else {
						done.setTextColor(Color.parseColor("#f79d8f"));
					}
					// In weekly mode the labels show only the weekday and the HH:mm part, while
					// stime keeps the full picked value for validation and sending.
					if(timeType == -1){
						startTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
						timeTextView.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
					} else{
						startTime.setText(stime);
						timeTextView.setText(stime);
					}
					break;
				default:
					break;
				}
			}else if(requestCode == DATE_DIALOG_ID2){
				switch (resultCode) {
				case RESULT_OK:
					etime = data.getStringExtra("time");
					if(timeType == -1){
						endTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+etime.substring(11, etime.length()));
					} else{
						endTime.setText(etime);
					}
					break;
				default:
					break;
				}
			}else if (requestCode == REQUEST_IMAGE) {
				Uri originalUri = data.getData();
				// The picked image is resolved to a file path, decoded by BitmapUtil using the
				// screen dimensions, saved as a JPEG at quality 80 under a millisecond-timestamp
				// name, and the source EXIF is copied onto it. picPath is set only after the file
				// is written, so an I/O error leaves it as before.
				String path = BitmapUtil.getRealPathFromURI(this, originalUri);
				try {
					Bitmap bm = BitmapUtil.getBitmapByPath(path,BitmapUtil.getOptions(path), BaseApplication.sWidth, BaseApplication.sHeigth);
					String newPath = StorageUtil.getDirByType(1)+"/"+System.currentTimeMillis()+".jpg";
					File file = new File(newPath);
					file.createNewFile();
					FileOutputStream fOut = new FileOutputStream(file);
					bm.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
					fOut.flush();
					fOut.close();
					BitmapUtil.setExif(path, newPath);
					picPath = newPath;
					photo.setImageBitmap(bm);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch(IOException e){
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch first hides the soft keyboard for the window and is then dispatched as
		// usual; the title field only supplies the window token.
		EditText content = ((EditText)findViewById(R.id.add_name));
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null)
			imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * 活动发起成功后，若账号绑定了新浪微博则同步发布一条微博
	 * 
	 * @param actionName 活动标题
	 * @param actionId 活动id
	 * @param imgUrl 活动图片地址，为空时使用默认图标
	 */
	protected void shareWeibo(String actionName, String actionId, final String imgUrl) {
		try {
			// Reads the account's sns JSON; without it or without a "weibo" object nothing is
			// posted. The token and nick are sent as access_token and uid.
			String sns = "";
			Account account = BaseApplication.sAccount;
			sns = account.getSns();
			if(sns == null)
				return ;
			JSONObject obj = new JSONObject(sns);
			JSONObject weibo = obj.optJSONObject("weibo");
			if(weibo == null)
				return ;
			final String access_token = weibo.optString("token");
			final String uid = weibo.optString("nick");
			String status = "'我'发起了\""+ actionName +"\"的活动,快来一起参与吧。详情：http://sports-app.example/ma/"+ actionId +" （分享自 @示例应用）";
			String rip = HttpUtil.getInstance().getIp();
			HashMap<String, String> formParams = new HashMap<String, String>();
			// Without an uploaded image, a default icon chosen from the sport code and activity id
			// is used; if either fails to parse as a number, the url parameter is left out.
			if("".equals(imgUrl)){
				try{
					formParams.put("url", DefaultIconUtil.getIconByType(Integer.parseInt(type),Long.parseLong(actionId)));
				}catch(Exception e){
				}
			} else {
				formParams.put("url", imgUrl);
			}
			formParams.put("access_token", access_token);
			formParams.put("uid", uid);
			formParams.put("status", status);
			formParams.put("visible", "0");
			formParams.put("lat", account.getLat()+"");
			formParams.put("long", account.getLnt()+"");
			formParams.put("rip", rip);
			RequestClient<WeiboResponse> loginReq = new RequestClient<WeiboResponse>();
			// Runs quietly: no progress dialog and no network-error toast, and the outcome is only
			// logged, with a positive returned id counting as success.
			loginReq.setUseProgress(false);
			loginReq.setShowNetworkErrorToast(false);
			loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<WeiboResponse>() {
				@Override
				public void onLoadComplete(WeiboResponse baseResponse) {
					long newId = baseResponse.getId();
					if (newId > 0) {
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
					"https://api.weibo.com/2/statuses/upload_url_text.json?", WeiboResponse.class,
					formParams);
		} catch (JSONException e) {
		e.printStackTrace();
	}
	
	}

	@Override
	public void onBackPressed() {
		// The back key follows the same path as the title-bar back button.
		showQuitDialog();
	}
	
	private void showQuitDialog(){
		// setData refreshes name first, so a typed but unpublished title counts. When both the
		// title and the start time are empty the screen closes at once; otherwise a confirmation
		// dialog asks before finishing.
		setData();
		if("".equals(name)&&"".equals(stime))
			finish();
		else{
			CommonMessageDialog commonMessageDialog = new CommonMessageDialog(this);
			commonMessageDialog.setMessage("放弃发布活动吗？");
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
	
}
