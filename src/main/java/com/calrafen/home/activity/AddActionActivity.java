/*
 * Lets the user fill in and publish a new sports activity: title, sport type, a single or weekly
 * recurring time, place, price mode, headcount, description and an optional photo. onCreate wires
 * the views in init, asks for a mobile number in checkPhone if the account lacks one, then builds
 * the sport grid in initContent; a reverse geocode of the account's coordinates pre-fills the
 * place. Form state lives in the string fields and in rmb, num, timeType, week and month. The
 * shared click listener changes that state, and onActivityResult writes back what child screens
 * return. Publishing runs setData, checkAction and sendData in that order; on success uploadIma
 * sends the photo if there is one, then shares to Weibo, opens the finish screen and closes. Four
 * expandable sections (sport, time, info, photo) are tracked by click flags, and opening any one
 * of them closes the other three.
 */
package com.calrafen.home.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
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
import android.widget.RadioButton;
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
import com.common.utils.StringUtils;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.main.activity.InputActivity;
import com.calrafen.main.activity.TimeActivity;
import com.calrafen.main.config.SportTypeUtils;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.BaseStringResponse;
import com.calrafen.main.entity.WeiboResponse;
import com.calrafen.main.other.InviteHelp;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.tools.BitmapUtil;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.DefaultIconUtil;
import com.calrafen.tools.StorageUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.tools.Util;
import com.calrafen.tools.ViewUtils;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class AddActionActivity extends BaseActivity {

	/**
	 * Used only to log a sport button tag that fails to parse.
	 */
	private final Logger mLogger = Logger.getLogger(getClass());

	/**
	 * Publish label. Its colour switches between the pale tint and the title colour to hint
	 * whether the title has at least 2 characters and a start time is set; clicks go to
	 * menu_layout, not to this view.
	 */
	private TextView done;
	String name = "";// 名字
	/**
	 * Start and end times in the yyyy-MM-dd HH:mm pattern, which checkAction parses; an empty
	 * string means not chosen yet.
	 */
	String stime = "";// 开始时间
	String etime = "";// 结束时间
	String place = "";// 地点
	/**
	 * Coordinates sent to the server as "longitude latitude", separated by one space; filled from
	 * the account in init or from the map screen result.
	 */
	String position = "";
	String content = "";// 内容
	/**
	 * Sport type id as text, or empty when none is chosen; kept in step with sportTypeSelected by
	 * the grid buttons, and checkAction rejects the empty value.
	 */
	String type = "";// 类型
	/**
	 * Invitees sent as "askusers": entries of the form id:nick:path joined by "|", built in init.
	 */
	String askusers = "";// 受邀请的人
	/**
	 * Message from the last publish response; shown as the failure toast when it is not empty.
	 */
	String info = "";
	String signetime = "";
	/**
	 * Single invitee passed in by the caller; a non-empty userId takes priority over the invite
	 * list.
	 */
	String url = "";
	String userId = "";
	String userName = "";
	/**
	 * Selected sport key from SportTypeUtils.SPORT_TYPE_MAP, or -1 for none; the grid marks the
	 * button whose tag equals it.
	 */
	int sportTypeSelected = -1;
	TextView spinner;
	LinearLayout contentLayout;
	private EditText nameEditText;
	LinearLayout timeLayout;
	LinearLayout placeLayout;
	TextView timeTextView;
	TextView placeTextView;
	private EditText contentTextView;
	private TextView rmbTextView;
	private TextView numTextView;
	private TextView moreTextView;
	private TextView aa;
	private TextView free;
	private TextView onceTextView;
	/**
	 * Activity id returned by the server on success; goToInvite reads it, so it is set before
	 * uploadIma runs.
	 */
	private String successId;
	/**
	 * When teamname is non-empty, sendData posts to the team endpoint with teamname and teamid
	 * added.
	 */
	private long teamid;
	private String teamname;
	private ImageView photoIma;
	private ImageView infoInfoIma;
	private ImageView infoNumIma;
	GridViewInScollView gridView;
	LinearLayout photoChooseLay;
	LinearLayout photoLay;// 照片
	LinearLayout infoLay;
	ImageView sportArrow;
	ImageView timeArrow;
	ImageView infoArrow;
	ImageView photoArrow;
	Account account;
	String[] names;

	/**
	 * Price mode: -2 means a custom price not yet set, -1 means AA, 0 means free, and any other
	 * value is the price itself; it is sent as float text, e.g. AA goes out as "-1.0".
	 */
	float rmb = -2;
	/**
	 * Last price returned by SetActionPriceActivity, kept so that reselecting the custom price or
	 * cancelling the price screen can restore it.
	 */
	float mPrice = 0;
	private ImageView photo;
	CommonUtil commonUtil = new CommonUtil();
	/**
	 * Open or closed state of the sport, time, info and photo sections, used by each toggle to
	 * decide whether to expand or collapse.
	 */
	private boolean clickSport = false;
	private boolean clickTime = false;
	private boolean clickInfo = false;
	private boolean clickPhoto = false;

	/**
	 * Created with the activity; init attaches onLis before issuing the one reverse geocode
	 * request.
	 */
	GeoCoder mSearch = GeoCoder.newInstance();

	/**
	 * Request codes for startActivityForResult; the map screen uses the literal 100 instead.
	 */
	private static final int DATE_DIALOG_ID = 1000;
	private static final int DATE_DIALOG_ID2 = 1001;
	private static final int REQUEST_IMAGE = 1002;
	private static final int INPUT_PRICE = 1003;
	private static final int INPUT_CONTENT = 1004;
	/**
	 * 1 means a single time range, -1 means a weekly recurring time; it picks the time display,
	 * the past-date check and the timeType and timeStr request keys.
	 */
	private int timeType = 1;// 1:时间范围;-1:周期
	/**
	 * Weekday from the chosen button, 1 to 7, inserted into the recurring labels and into timeStr.
	 */
	private int week = 1;
	/**
	 * Value of the chosen month button, 2, 3 or 5, sent only inside timeStr for recurring
	 * activities.
	 */
	private int month = 2;
	Button week1, week2, week3, week4, week5, week6, week7, month2, month3, month5;// 周
	TextView startTime, endTime;
	/**
	 * Headcount parsed from numTextView; it stays 0 when the text is "未确定", and only positive
	 * values are sent.
	 */
	private int num = 0;

	/**
	 * Path of the compressed JPEG copy of the picked image; an empty string means no photo, and
	 * uploadIma then skips the upload.
	 */
	private String picPath = "";
	/**
	 * Receives every compressed copy written in onActivityResult.
	 */
	private List<String> mPathList;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestFeature must run before setContentView or the window rejects it, and
		// setFeatureInt must come after it to install the custom title bar.
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.add_action_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_main_title);
		// Loaded before init because init reads the sport preference and the coordinates from this
		// account.
		account = LoginInfo.getInstance().getAccount(this);
		init();
		// May show the mobile verification dialog; cancelling it finishes this screen.
		checkPhone();
		// Runs after init because the grid buttons write to spinner, which init looks up.
		initContent();

	}

	@Override
	public String getActivityName() {
		return "活动-添加活动页面";
	}

	/**
	 * Reads the team extras, looks up and wires every view, pre-fills the sport type and invitees,
	 * sets the default position and starts the reverse geocode of the account location.
	 */
	private void init() {
		teamname = getIntent().getStringExtra("teamname");
		teamid = getIntent().getLongExtra("teamid", 0);
		final TextView title = (TextView) findViewById(R.id.back_btn);
		title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_jiantou, 0, 0, 0);
		((TextView) findViewById(R.id.title)).setText("创建新活动");
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "cancel_send_action");
				showQuitDialog();
			}
		});
		names = AddActionActivity.this.getResources().getStringArray(R.array.sports_nonull);

		this.done = (TextView) findViewById(R.id.menu);
		done.setTextColor(Color.parseColor("#f79d8f"));
		LinearLayout lay = (LinearLayout) findViewById(R.id.create_action_sport_lay);
		sportArrow = (ImageView) findViewById(R.id.my_create_sport_arrow);
		timeArrow = (ImageView) findViewById(R.id.my_create_time_arrow);
		infoArrow = (ImageView) findViewById(R.id.my_create_info_arrow);
		photoArrow = (ImageView) findViewById(R.id.my_create_photo_arrow);
		aa = (TextView) findViewById(R.id.add_action_pay_aa);
		free = (TextView) findViewById(R.id.add_action_pay_free);
		infoInfoIma = (ImageView) findViewById(R.id.my_create_info_info_ima);
		infoNumIma = (ImageView) findViewById(R.id.my_create_info_num_ima);
		photoIma = (ImageView) findViewById(R.id.my_create_photo_mark);
		nameEditText = (EditText) findViewById(R.id.add_name);
		// Recomputes the publish colour on each edit using the same rule as the start-time result
		// in onActivityResult, so the two checks must stay alike.
		nameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

				if (s.length() >= 2 && !"".equals(stime)) {
				    done.setTextColor(getResources().getColor(R.color.titlebg));

				} else {
					done.setTextColor(Color.parseColor("#f79d8f"));
				}

			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

			}

			@Override
			public void afterTextChanged(final Editable s) {

			}
		});
		aa.setOnClickListener(onClickListener);
		free.setOnClickListener(onClickListener);
		lay.setOnClickListener(onClickListener);

		this.done.setText("发布");
		this.spinner = (TextView) findViewById(R.id.add_spinner);
		this.contentTextView = (EditText) findViewById(R.id.add_content_edit);
		contentLayout = (LinearLayout) findViewById(R.id.add_content_lay);
		((EditText) findViewById(R.id.add_name)).setFilters(Util.sEmojiFilters);
		this.photo = (ImageView) findViewById(R.id.add_ima);
		this.rmbTextView = (TextView) findViewById(R.id.add_rmb);
		this.numTextView = (TextView) findViewById(R.id.add_action_num);

		infoLay = (LinearLayout) findViewById(R.id.create_action_info_lay);
		photoLay = (LinearLayout) findViewById(R.id.add_photo_lay);
		photoChooseLay = (LinearLayout) findViewById(R.id.my_create_photo_choose_lay);
		contentTextView.setOnClickListener(onClickListener);
		photoLay.setOnClickListener(onClickListener);
		rmbTextView.setOnClickListener(onClickListener);
		numTextView.setOnClickListener(onClickListener);
		photo.setOnClickListener(onClickListener);
		contentLayout.setOnClickListener(onClickListener);
		findViewById(R.id.menu_layout).setOnClickListener(onClickListener);

		// Initial sport type comes from the account preference, so an activity can be published
		// without touching the grid.
		this.type = account.getLike();
		this.url = commonUtil.dataOrNull(getIntent().getStringExtra("url"));
		this.userId = commonUtil.dataOrNull(getIntent().getStringExtra("userId"));
		this.userName = commonUtil.dataOrNull(getIntent().getStringExtra("userName"));
		mPathList = new ArrayList<String>();
		if (!"".equals(userId)) {
			askusers = userId + ":" + userName + ":" + url;
		} else if ("yes".equals(commonUtil.dataOrNull(getIntent().getStringExtra("invite")))) {
			for(int i=0;i<InviteHelp.getIntance(this).listInvite.size();i++){
				if(i == 0){
					askusers = InviteHelp.getIntance(this).listInvite.get(i).get("userId")+":"+InviteHelp.getIntance(this).listInvite.get(i).get("nick")+":"+InviteHelp.getIntance(this).listInvite.get(i).get("url").toString().split("sportsapp.example")[1];
                }else {
                	askusers = askusers +"|"+ InviteHelp.getIntance(this).listInvite.get(i).get("userId")+":"+InviteHelp.getIntance(this).listInvite.get(i).get("nick")+":"+InviteHelp.getIntance(this).listInvite.get(i).get("url").toString().split("sportsapp.example")[1];
                }


			}
		}


		timeLayout = (LinearLayout) findViewById(R.id.add_action_time_lay);
		placeLayout = (LinearLayout) findViewById(R.id.add_action_place_lay);
		this.timeTextView = (TextView) findViewById(R.id.add_action_time);
		this.placeTextView = (TextView) findViewById(R.id.add_action_place);

		final LinearLayout timeChooseLay=(LinearLayout) findViewById(R.id.create_action_time_lay);
		startTime=(TextView) findViewById(R.id.create_action_start_time);
		endTime=(TextView) findViewById(R.id.create_action_end_time);
		onceTextView=(TextView) findViewById(R.id.create_onece);
		moreTextView=(TextView) findViewById(R.id.create_more);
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
		LinearLayout linearLayout=(LinearLayout) findViewById(R.id.create_more_lay);
		linearLayout.setVisibility(View.GONE);
		final View view=findViewById(R.id.shaixuan_createaction_gridView_view);
		timeChooseLay.setVisibility(View.GONE);
		// Time section toggle. Opening it closes the info, sport and photo sections and calls
		// hideIma to refresh their summary marks; gridView is assigned later in initContent, which
		// always runs before any click.
		timeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (!clickTime) {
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
				} else {
					clickTime = false;
					timeArrow.setImageResource(R.drawable.create_down);
					timeChooseLay.setVisibility(View.GONE);
				}

			}
		});
		// The place row opens the map search through the shared listener.
		placeLayout.setOnClickListener(onClickListener);

		// The default position is set only when StringUtils.isValidPosition accepts the account's
		// coordinates; longitude comes first.
		if (StringUtils.isValidPosition(account.getLat(), account.getLnt())) {
			position = account.getLnt() + " " + account.getLat();
		}

		// The listener is attached before the request so the address reaches onLis, which writes
		// it into place and the place label.
		mSearch.setOnGetGeoCodeResultListener(onLis);
		LatLng ptCenter = new LatLng(account.getLat(), account.getLnt());
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
		timeTextView.setText("请选择活动时间");
	}

	/**
	 * Fills the sport grid with one radio-styled button per key of SPORT_TYPE_MAP, in the map's
	 * key order; tapping one sets the selection and collapses the grid.
	 */
	private void initContent() {
		gridView = (GridViewInScollView) findViewById(R.id.shaixuan_createaction_gridView);

		final List<Integer> dataList = new ArrayList<Integer>();
		dataList.addAll(SportTypeUtils.SPORT_TYPE_MAP.keySet());

		final BaseAdapter adapter = new BaseAdapter() {

			@Override
			public View getView(final int position, View convertView, final ViewGroup parent) {
				RadioButton button;
				// Recycles convertView; it is always a RadioButton, since this adapter creates
				// nothing else.
				if (convertView == null) {
					button = new RadioButton(AddActionActivity.this);
					// A transparent ColorDrawable replaces the radio circle, so only the icon
					// above the text and the label show.
					button.setButtonDrawable(new ColorDrawable(0));
					button.setGravity(Gravity.CENTER_HORIZONTAL);
					button.setTextSize(13);
					button.setPadding(10, 0, 10, 0);
					convertView = button;
				} else {
					button = (RadioButton) convertView;
				}
				int type = getItem(position);
				button.setTextColor(getResources().getColor(R.color.gray));
				button.setCompoundDrawablesWithIntrinsicBounds(0, SportTypeUtils.SPORT_TYPE_RES_MAP.get(type), 0, 0);
				final String s;
				// A key of -1 is labelled with the "all" string instead of a sport name.
				if (type == -1) {
					s = getString(R.string.all);
				} else {
					s = SportTypeUtils.SPORT_TYPE_MAP.get(type);
				}
				button.setText(s);
				button.setTag(type);
				// The checked state is derived from sportTypeSelected on every bind, so
				// notifyDataSetChanged is enough to move the highlight.
				button.setChecked(type == sportTypeSelected);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						try {
							// The tag holds the Integer key set above; if parsing fails, the
							// selection falls back to -1.
							sportTypeSelected = Integer.parseInt(v.getTag().toString());
						} catch (Exception e) {
							sportTypeSelected = -1;
							mLogger.error(e.getMessage(), e);
						}
						// Maps -1 to an empty type so that checkAction asks the user to choose a
						// sport.
						AddActionActivity.this.type = sportTypeSelected == -1 ? "" : String.valueOf(sportTypeSelected);
						spinner.setText(getSelectSportText());
						View view=findViewById(R.id.shaixuan_createaction_gridView_view);
						clickSport = false;
						gridView.setVisibility(View.GONE);
						view.setVisibility(View.GONE);
						sportArrow.setImageResource(R.drawable.create_down);
						// Rebinds all buttons so that only the new selection stays checked.
						notifyDataSetChanged();

					}
				});
				return convertView;
			}

			@Override
			public long getItemId(final int position) {
				return position;
			}

			@Override
			public Integer getItem(final int position) {
				return dataList.get(position);
			}

			@Override
			public int getCount() {
				return dataList.size();
			}
		};
		gridView.setHaveScrollbar(false);
		gridView.setAdapter(adapter);
		gridView.setVisibility(View.GONE);

		try {
			// Starts from the account's sport preference; a missing or non-numeric value gives -1,
			// shown as "all".
			sportTypeSelected = Integer.parseInt(account.getLike());
		} catch (Exception ex) {
			sportTypeSelected = -1;
		}

		spinner.setText(getSelectSportText());

		View view=findViewById(R.id.shaixuan_createaction_gridView_view);
		view.setVisibility(View.GONE);
	}

	/**
	 * Label for the spinner: the "all" string when nothing is selected, otherwise the sport name
	 * from SPORT_TYPE_MAP.
	 */
	private String getSelectSportText() {
		return sportTypeSelected == -1 ? getString(R.string.all) : SportTypeUtils.SPORT_TYPE_MAP.get(sportTypeSelected);
	}

	private String getSportPlace() {
		// Place category for the selected sport, or empty when SPORT_TYPE_YUE_PLACE has none;
		// passed to the map search as "select".
		return SportTypeUtils.SPORT_TYPE_YUE_PLACE.get(sportTypeSelected) == null ? "" : SportTypeUtils.SPORT_TYPE_YUE_PLACE.get(sportTypeSelected);
	}

	/**
	 * When the stored mobile is empty or equals "110", shows the verification dialog. Success
	 * saves the number into the stored account; cancel finishes the screen, so nothing can be
	 * published without verification.
	 */
	private void checkPhone() {
		final Account account = LoginInfo.getInstance().getAccount(AddActionActivity.this);
		if ("".equals(account.getMobile()) || "110".equals(account.getMobile())) {
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "action_add_verify_mobile");
			VerifyMobileDialog veMobileDialog = new VerifyMobileDialog(AddActionActivity.this);
			veMobileDialog.setVerifyMoblieListerner(new VerifyMobileDialog.IVerifyMoblieListerner() {

				@Override
				public void onSuccess(final String mobile) {
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "action_add_verify_mobile_success");
					account.setMobile(mobile);
					final LoginInfo info = LoginInfo.getInstance();
					LogUtil.e("ddd", "AddActionActivity-getLocation");
					info.saveAccount(AddActionActivity.this, account);
				}

				@Override
				public void onCanceled() {
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "action_add_verify_mobile_cancel");
					AddActionActivity.this.finish();
				}
			});
			veMobileDialog.show();

		}
	}

	/**
	 * Refreshes the collapsed summaries. The photo, headcount and description marks appear when a
	 * photo is chosen, num is above 0 or the description is non-empty; any shown mark hides the
	 * photo label, and the fee summary is rewritten from rmb.
	 */
	private void hideIma() {
		TextView photoText = (TextView) findViewById(R.id.add_photo);
		TextView contentText = (TextView) findViewById(R.id.add_content);
		photoText.setVisibility(View.VISIBLE);
		if (!"".equals(picPath)) {
			photoText.setVisibility(View.INVISIBLE);
			photoIma.setVisibility(View.VISIBLE);
		} else {
			photoIma.setVisibility(View.GONE);
		}
		String numString = numTextView.getText().toString();
		// Same headcount parsing as in setData and the headcount click; an empty text leaves num
		// as it was.
		if ("未确定".equals(numString)) {
			num = 0;
		} else if (!"".equals(numString)) {
			num = Integer.parseInt(numString);
		}
		if (num > 0) {
			photoText.setVisibility(View.INVISIBLE);
			infoNumIma.setVisibility(View.VISIBLE);
		} else {
			infoNumIma.setVisibility(View.GONE);
		}
		// Example: rmb 0 shows "免费", rmb -1 shows "AA", rmb -2 shows the set-fee prompt, and rmb
		// 25 shows R.string.price filled with "25.0" from mPrice.
		if (rmb == 0) {
			contentText.setText("免费");
		} else if (rmb == -1) {
			contentText.setText("AA");
		} else {
			rmbTextView.getText().toString();
			if (rmb == -2) {
				contentText.setText("设置活动费用");
			} else {
				String str = getString(R.string.price,
						String.valueOf(mPrice));
				contentText.setText(str);
			}
		}
		if ("".equals(contentTextView.getText().toString())) {
			infoInfoIma.setVisibility(View.GONE);
		} else {
			photoText.setVisibility(View.INVISIBLE);
			infoInfoIma.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Checks in order: title length 2 to 70, start time set and not in the past for a single time,
	 * end not before start, place and position both set, sport type set. The first failure shows
	 * its toast and returns false; for example a one-character title fails at once whatever else
	 * is filled in.
	 */
	private boolean checkAction() {
		if (!"".equals(name) && name.length() >= 2 && name.length() <= 70) {
			if (!"".equals(stime)) {
				SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date dt = new Date();
				Date date = null;
				Date date2 = null;
				try {
					date = sim.parse(stime);
					date2 = sim.parse(etime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Only a single-time activity must start in the future; a recurring one uses stime
				// only for its weekday label and time of day.
				if (timeType == 1 && date.before(dt)) {
					Toast.makeText(AddActionActivity.this, "时间不能早于当前时间.", Toast.LENGTH_SHORT).show();
					return false;
				}
				// The end-time comparison runs only when an end time was chosen; otherwise date2
				// is not used.
				if (!"".equals(etime) && date2.before(date)) {
					Toast.makeText(AddActionActivity.this, "结束时间不能早于开始时间.", Toast.LENGTH_SHORT).show();
					return false;
				}
			} else if ("".equals(stime)) {
				Toast.makeText(AddActionActivity.this, "请输入活动时间！", Toast.LENGTH_SHORT).show();
				return false;
			}
			if ("".equals(place) || "".equals(position)) {
                Toast.makeText(AddActionActivity.this, "请选择活动地点！", Toast.LENGTH_SHORT).show();
                return false;
            }
			if ("".equals(type)) {
				Toast.makeText(AddActionActivity.this, "请选择运动类型！", Toast.LENGTH_SHORT).show();
				return false;
			}

		} else {
			Toast.makeText(AddActionActivity.this, "活动标题应该在2-70个字之间.", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}
	/**
	 * Resets all seven weekday buttons to the unselected look; the first and last buttons use
	 * their own end-cap drawables and the five middle ones share one.
	 */
	private void initWeek(){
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
	/**
	 * Resets only the backgrounds of the three month buttons, before the clicked one is
	 * highlighted.
	 */
	private void initMonth(){
		month2.setBackgroundResource(R.drawable.create_month0);
		month3.setBackgroundResource(R.drawable.create_month0);
		month5.setBackgroundResource(R.drawable.create_month0);
	}
	/**
	 * Copies the title, description and headcount from the views into fields; it runs before
	 * validation and before the quit dialog, and its changes stay even if the user keeps editing.
	 */
	private void setData() {
		name = nameEditText.getText().toString();
		content = contentTextView.getText().toString();
		String pay = rmbTextView.getText().toString();
		// Reads the fee text only while no mode is chosen (rmb is -2) and CommonUtil.isPrice
		// accepts it; empty text is turned into "0", which makes rmb 0, the free mode.
		if (rmb == -2 && CommonUtil.isPrice(pay)) {
		    if ("".equals(pay)) {
                pay = "0";
            }
			rmb = Float.parseFloat(pay);
		}
		SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		signetime = sim.format(new Date());
		String numString = numTextView.getText().toString();
		if ("未确定".equals(numString)) {
			num = 0;
		} else if (!"".equals(numString)) {
			num = Integer.parseInt(numString);
		}
	}

	/**
	 * Builds the publish form and posts it. etime and num are added only when set, an empty
	 * description is sent as "暂无介绍", a team activity switches endpoint and adds the team keys, and
	 * a recurring one adds timeType and timeStr; for example week 3 and month 2 give
	 * "week:3|month:2".
	 */
	private void sendData() {

		String url = "http://www.sportsapp.example/addActionAPIV2";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("stime", stime);
		if (!"".equals(etime)) {
			map.put("etime", etime);
		}
		map.put("name", name);
		if (num > 0) {
            map.put("num", num + "");
        }
		map.put("type", type);
		map.put("place", place);
		map.put("rmb", rmb + "");
		map.put("content", "".equals(content) ? "暂无介绍" : content);
		map.put("position", position);
        map.put("askusers", askusers);

		if (teamname != null && !"".equals(teamname)) {
			url = "http://www.sportsapp.example/addActionTeamAPI";
			map.put("teamname", teamname);
			map.put("teamid", teamid + "");
		}
		if (this.timeType == -1) {
			map.put("timeType", timeType + "");
			map.put("timeStr", "week:" + week + "|" + "month:" + month);
		}
        RequestClient<BaseStringResponse> loginReq = new RequestClient<>();
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseStringResponse>() {
			@Override
			public void onLoadComplete(final BaseStringResponse baseResponse) {
				// On success the returned id is stored first, because uploadIma and goToInvite
				// depend on it; on failure the server's message is shown, or a default text when
				// that message is empty.
				boolean bl = baseResponse.isSuccess();
				info = baseResponse.getInfo();
				if (bl) {
					successId = baseResponse.getResult();
					if (teamname != null && !"".equals(teamname)) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_action_send_success");
					} else {
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "action_send_success");
					}
                    ViewUtils.increasePercent(AddActionActivity.this, "ca");
					// Photo upload, sharing, the finish screen and closing all continue from
					// uploadIma.
					uploadIma(successId);
				} else {
					showToast("".equals(info) ? "活动发起失败" : info);
				}

			}

			@Override
			public void onNetworkError() {
            }
		});
		loginReq.executePost(this, "正在发送...", url, BaseStringResponse.class, map);
	}

	/**
	 * With no photo file (empty picPath or the copy is gone), reports success, shares with an
	 * empty image URL, opens the finish screen, sets RESULT_OK and finishes. Otherwise it uploads
	 * the copy with the activity id and continues the same way using the returned image URL.
	 */
	private void uploadIma(final String id) {
		final File file = new File(picPath);
		if (file == null || !file.exists()) {
			showToast("发布活动成功！");
			shareWeibo(name, id, "");
			goToInvite("");
			setResult(RESULT_OK);
			finish();
			return;
		}
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", id);
		map.put("method", "action");
		map.put("size", "650");
		map.put("ssize", "244");
		RequestClient<BaseStringResponse> loginReq = new RequestClient<BaseStringResponse>();
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseStringResponse>() {
			@Override
			public void onLoadComplete(final BaseStringResponse baseResponse) {
				String str = "";
				boolean bl = baseResponse.isSuccess();
				if (bl) {
					// The server result is the uploaded image URL, handed to shareWeibo and to the
					// finish screen as its icon.
					str = baseResponse.getResult();
					// delete the uploaded temporary image
					final File f = new File(picPath);
					// picPath is cleared before the local copy is deleted, so no later step refers
					// to the removed file.
					picPath = "";
					if (f.exists()) {
						f.delete();
					}
					showToast("发布活动成功！");
					shareWeibo(name, id, str);
					goToInvite(str);
					setResult(RESULT_OK);

					finish();
				} else {
					// The activity already exists on the server at this point, so the screen
					// closes even when the image upload fails.
					showToast("上传图片失败！");
					finish();
				}

			}

			@Override
			public void onNetworkError() {
                finish();
            }
		});
		loginReq.executeFileUpload(this, "正在发送...", "http://www.sportsapp.example/upload", BaseStringResponse.class, file, map);
	}

	/**
	 * Opens ActionCreateFinishActivity with the new activity's id, name, image URL, sport type and
	 * sport name under the "team" extra keys that screen reads.
	 */
	private void goToInvite(final String url) {
		Intent intent=new Intent(this,ActionCreateFinishActivity.class);
		intent.putExtra("teamId", successId);
		intent.putExtra("teamName", name);
		intent.putExtra("teamIcon", url);
		intent.putExtra("sporttype", type);
		intent.putExtra("sportName", commonUtil.getProperties(this,type));
		startActivity(intent);
	}

	/**
	 * Single handler for most views on this screen, dispatched by view id. drawable marks the
	 * selected time option, drawable3 marks the selected pay option and drawable2 marks unselected
	 * ones; setCompoundDrawables needs explicit bounds, so each gets setBounds first.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {

			Intent intent = new Intent();
			Drawable drawable = AddActionActivity.this.getResources().getDrawable(R.drawable.create_click);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			Drawable drawable2 = AddActionActivity.this.getResources().getDrawable(R.drawable.create_unclick);
			Drawable drawable3 = AddActionActivity.this.getResources().getDrawable(R.drawable.create_click1);
			drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
			drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
			LinearLayout moreLay=(LinearLayout) findViewById(R.id.create_more_lay);
			LinearLayout timeChooseLay=(LinearLayout) findViewById(R.id.create_action_time_lay);
			final View view=findViewById(R.id.shaixuan_createaction_gridView_view);
			String numString;
			switch (v.getId()) {
			case R.id.menu_layout:

				// setData must run before checkAction, because the checks read the fields it
				// fills.
				setData();
				if (checkAction()) {
					sendData();
				}

				break;
			// Sport section toggle: opening it closes the info, time and photo sections and
			// refreshes the summaries; closing it hides the grid and its divider.
			case R.id.create_action_sport_lay:
				if (!clickSport) {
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
				} else {
					clickSport = false;
					gridView.setVisibility(View.GONE);
					view.setVisibility(View.GONE);
					sportArrow.setImageResource(R.drawable.create_down);
				}

				break;
			case R.id.create_onece:
				// Switches to a single time and shows the full stime again when one was chosen.
				timeType = 1;
				if (!"".equals(stime)) {
					startTime.setText(stime);
					timeTextView.setText(stime);
				}
				((TextView)v).setCompoundDrawables(drawable, null, null, null);
				((TextView)AddActionActivity.this.findViewById(R.id.create_more)).setCompoundDrawables(drawable2, null, null, null);
				moreLay.setVisibility(View.GONE);

				break;
			case R.id.create_more:
				// Switches to a recurring time and relabels the chosen times as "每" + weekday
				// label + the HH:mm part. Index 11 of a yyyy-MM-dd HH:mm string is the first hour
				// digit, so a start ending " 18:30" shows "每" + label + "18:30".
				timeType = -1;
				if (!"".equals(stime)) {
					startTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
					timeTextView.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
				}
				if (!"".equals(etime)) {
					endTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+etime.substring(11, etime.length()));
				}
				((TextView)v).setCompoundDrawables(drawable, null, null, null);
				((TextView)AddActionActivity.this.findViewById(R.id.create_onece)).setCompoundDrawables(drawable2, null, null, null);
				moreLay.setVisibility(View.VISIBLE);
				break;
			case R.id.create_week1:
				// Each weekday button sets week, resets the whole row, highlights itself and
				// rewrites any chosen start and end labels with the new weekday.
				week=1;
				initWeek();
				v.setBackgroundResource(R.drawable.create_week10);
				((Button)v).setTextColor(getResources().getColor(R.color.white));
				if (!"".equals(stime)) {
					startTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
					timeTextView.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
				}
				if (!"".equals(etime)) {
					endTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+etime.substring(11, etime.length()));
				}
				break;
			case R.id.create_week2:
				week=2;
				initWeek();
				v.setBackgroundResource(R.drawable.create_week20);
				((Button)v).setTextColor(getResources().getColor(R.color.white));
				if (!"".equals(stime)) {
					startTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
					timeTextView.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
				}
				if (!"".equals(etime)) {
					endTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+etime.substring(11, etime.length()));
				}
				break;
			case R.id.create_week3:
				week=3;
				initWeek();
				v.setBackgroundResource(R.drawable.create_week20);
				((Button)v).setTextColor(getResources().getColor(R.color.white));
				if (!"".equals(stime)) {
					startTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
					timeTextView.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
				}
				if (!"".equals(etime)) {
					endTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+etime.substring(11, etime.length()));
				}
				break;
			case R.id.create_week4:
				week=4;
				initWeek();
				v.setBackgroundResource(R.drawable.create_week20);
				((Button)v).setTextColor(getResources().getColor(R.color.white));
				if (!"".equals(stime)) {
					startTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
					timeTextView.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
				}
				if (!"".equals(etime)) {
					endTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+etime.substring(11, etime.length()));
				}
				break;
			case R.id.create_week5:
				week=5;
				initWeek();
				v.setBackgroundResource(R.drawable.create_week20);
				((Button)v).setTextColor(getResources().getColor(R.color.white));
				if (!"".equals(stime)) {
					startTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
					timeTextView.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
				}
				if (!"".equals(etime)) {
					endTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+etime.substring(11, etime.length()));
				}
				break;
			case R.id.create_week6:
				week=6;
				initWeek();
				v.setBackgroundResource(R.drawable.create_week20);
				((Button)v).setTextColor(getResources().getColor(R.color.white));
				if (!"".equals(stime)) {
					startTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
					timeTextView.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
				}
				if (!"".equals(etime)) {
					endTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+etime.substring(11, etime.length()));
				}
				break;
			case R.id.create_week7:
				week=7;
				initWeek();
				v.setBackgroundResource(R.drawable.create_week30);
				((Button)v).setTextColor(getResources().getColor(R.color.white));
				if (!"".equals(stime)) {
					startTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
					timeTextView.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
				}
				if (!"".equals(etime)) {
					endTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+etime.substring(11, etime.length()));
				}
				break;
			case R.id.create_month2:
				// Month buttons set month and highlight the clicked button; unlike the weekday
				// buttons, they leave the time labels unchanged.
				month=2;
				initMonth();
				v.setBackgroundResource(R.drawable.create_month);
				((Button)v).setTextColor(getResources().getColor(R.color.white));
				break;
			case R.id.create_month3:
				month=3;
				initMonth();
				v.setBackgroundResource(R.drawable.create_month);
				break;
			case R.id.create_month5:
				month=5;
				initMonth();
				v.setBackgroundResource(R.drawable.create_month);
				break;

			case R.id.create_action_start_time:
				// TimeActivity gets the timeType extra only in recurring mode; the chosen time
				// comes back as the "time" extra in onActivityResult.
				if(timeType==-1){
				    startActivityForResult(new Intent(AddActionActivity.this, TimeActivity.class).putExtra("timeType",timeType), DATE_DIALOG_ID);
			    }else {
				    startActivityForResult(new Intent(AddActionActivity.this, TimeActivity.class), DATE_DIALOG_ID);
			    }
				break;
			case R.id.create_action_end_time:
				if(timeType==-1){
				    startActivityForResult(new Intent(AddActionActivity.this, TimeActivity.class).putExtra("timeType",timeType), DATE_DIALOG_ID2);
			    }else {
				    startActivityForResult(new Intent(AddActionActivity.this, TimeActivity.class), DATE_DIALOG_ID2);
			    }
				break;

			case R.id.add_action_place_lay:

                // Opens the map search; the result comes back under the literal request code 100
                // with addr, lat and lnt extras.
                Intent placeIntent = new Intent(AddActionActivity.this, MapSearchActivity.class);
                placeIntent.putExtra("RESULT_ID", "ok");
                placeIntent.putExtra("select", getSportPlace());
                startActivityForResult(placeIntent, 100);

				break;
			case R.id.add_content_lay:

				// Info section toggle, handled like the other sections; hideIma runs in both
				// branches so the summary always matches the current values.
				if (clickInfo) {
					hideIma();
					clickInfo = false;
					infoLay.setVisibility(View.GONE);
					infoArrow.setImageResource(R.drawable.create_down);
				} else {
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
			case R.id.add_rmb:
				// Selecting the custom price: from free or AA the mode becomes -2 until a price
				// returns, otherwise the last price is restored. The price screen opens prefilled
				// with mPrice; for example rmb 0 with mPrice 30 gives -2, and cancelling brings
				// back 30 in onActivityResult.
				if (rmb == 0 || rmb == -1) {
					rmb = -2;
				} else {
					rmb = mPrice;
				}
				((TextView)v).setCompoundDrawables(drawable3, null, null, null);
				((TextView)AddActionActivity.this.findViewById(R.id.add_action_pay_aa)).setCompoundDrawables(drawable2, null, null, null);
				((TextView)AddActionActivity.this.findViewById(R.id.add_action_pay_free)).setCompoundDrawables(drawable2, null, null, null);
				intent.setClass(AddActionActivity.this, SetActionPriceActivity.class);
				intent.putExtra("price", mPrice);
				startActivityForResult(intent, INPUT_PRICE);
				break;
			case R.id.add_action_pay_aa:
				// AA mode is -1; the custom price in mPrice is kept, so it can be restored later.
				rmb = -1;

				((TextView)v).setCompoundDrawables(drawable3, null, null, null);
				((TextView)AddActionActivity.this.findViewById(R.id.add_action_pay_free)).setCompoundDrawables(drawable2, null, null, null);
				((TextView)AddActionActivity.this.findViewById(R.id.add_rmb)).setCompoundDrawables(drawable2, null, null, null);
				break;
			case R.id.add_action_pay_free:
				// Free mode is 0.
				rmb = 0;
				((TextView)v).setCompoundDrawables(drawable3, null, null, null);
				((TextView)AddActionActivity.this.findViewById(R.id.add_action_pay_aa)).setCompoundDrawables(drawable2, null, null, null);
				((TextView)AddActionActivity.this.findViewById(R.id.add_rmb)).setCompoundDrawables(drawable2, null, null, null);
				break;
			// Photo section toggle, handled like the other sections.
			case R.id.add_photo_lay:
				if (clickPhoto) {
					hideIma();
					clickPhoto = false;
					photoChooseLay.setVisibility(View.GONE);
					photoArrow.setImageResource(R.drawable.create_down);
				} else {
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

			case R.id.add_action_num:
				// Parses the current headcount so the picker opens on it; CommonDate writes the
				// chosen value back into the view, and it is parsed again later.
				numString = numTextView.getText().toString();
				if ("未确定".equals(numString)) {
					num = 0;
				} else if (!"".equals(numString)) {
					num = Integer.parseInt(numString);
				}
				CommonDate.getInstance().selectTime(AddActionActivity.this, (TextView)v, num);
				break;

			case R.id.add_content_edit:
				// The description is edited in InputActivity and returned as the "info" extra.
				intent = new Intent(AddActionActivity.this, InputActivity.class);
				startActivityForResult(intent, INPUT_CONTENT);

				break;
			case R.id.add_ima:// 选择图片
				// Below API 19 the picker uses ACTION_GET_CONTENT for any image type; from 19 on
				// it uses ACTION_PICK on the external MediaStore images.
				if (Build.VERSION.SDK_INT < 19) {
					intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
				} else {
					intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				}
				startActivityForResult(intent, REQUEST_IMAGE);
				break;

			}
		}
	};

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only RESULT_OK results update the form; of the cancelled results, only the price
		// screen's is handled.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				if (data != null) {
					String addr = data.getStringExtra("addr");
					double lat = data.getDoubleExtra("lat", 0.0);
					double lnt = data.getDoubleExtra("lnt", 0.0);
					// place and position change together, and only for coordinates that
					// StringUtils.isValidPosition accepts, so an invalid result keeps the previous
					// choice.
					if (StringUtils.isValidPosition(lat, lnt)) {
					    position = lnt + " " + lat;
                        place = addr;
                        placeTextView.setText(addr);
                    }
				}
				break;
			case DATE_DIALOG_ID:

				// A new start time recomputes the publish colour with the same rule as the title
				// watcher, then is shown in either the single or the recurring format.
				stime = data.getStringExtra("time");
				if (nameEditText.getText().toString().length() >= 2 && !"".equals(stime)) {
				    done.setTextColor(getResources().getColor(R.color.titlebg));

				} else {
					done.setTextColor(Color.parseColor("#f79d8f"));
				}
				if(timeType==-1){
				    startTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
					timeTextView.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+stime.substring(11, stime.length()));
				}else{
					startTime.setText(stime);
					timeTextView.setText(stime);
				}
				break;
			case DATE_DIALOG_ID2:
				// The end time goes only to endTime; timeTextView shows the start alone.
				etime = data.getStringExtra("time");
				if(timeType==-1){
					endTime.setText("每"+SysApplication.getInstance().getWeekByString(""+week)+etime.substring(11, etime.length()));
				}else{
					endTime.setText(etime);
				}
				break;
			case INPUT_PRICE:
				String price = data.getStringExtra("price");
				// The returned text becomes both mPrice and rmb, turning on the custom mode; for
				// example "25" gives 25.0 and a label from R.string.price with "25".
				mPrice = Float.valueOf(price);
				rmb = mPrice;
				rmbTextView.setText(getString(R.string.price, price));
				break;
			case INPUT_CONTENT:
				String info = data.getStringExtra("info");
				contentTextView.setText(info);
				break;
			case REQUEST_IMAGE:
				// Resolves the picked URI to a file path, decodes it scaled to the screen size,
				// re-encodes it as JPEG at quality 80 under a millisecond-named file and copies
				// the EXIF data across. picPath changes only after the write succeeds, so an IO
				// failure keeps the previous photo.
				Uri originalUri = data.getData();
				String path = BitmapUtil.getRealPathFromURI(this, originalUri);
				try {
					Bitmap newBitmap = BitmapUtil.getBitmapByPath(path, BitmapUtil.getOptions(path), BaseApplication.sWidth, BaseApplication.sHeigth);
					String newPath = StorageUtil.getDirByType(1) + "/" + System.currentTimeMillis() + ".jpg";
					File f = new File(newPath);
					f.createNewFile();
					FileOutputStream fOut = new FileOutputStream(f);
					newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
					fOut.flush();
					fOut.close();
					BitmapUtil.setExif(path, newPath);

					picPath = newPath;
					mPathList.add(newPath);
					photo.setImageBitmap(newBitmap);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		} else if (resultCode == RESULT_CANCELED) {
			// A cancelled price screen restores the last positive price, undoing the -2 set when
			// the screen opened.
			if (requestCode == INPUT_PRICE && mPrice > 0) {
				rmb = mPrice;
			}
		}
	}

	/**
	 * Every touch anywhere hides the soft keyboard through the title field's window token before
	 * normal dispatch continues.
	 */
	@Override
	public boolean dispatchTouchEvent(final MotionEvent event) {
		EditText nameTextView = (EditText) findViewById(R.id.add_name);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
            imm.hideSoftInputFromWindow(nameTextView.getWindowToken(), 0);
        }

		return super.dispatchTouchEvent(event);
	}

	/**
	 * Posts a share to Weibo only when the account's sns JSON has a "weibo" object. The status
	 * links to the activity id, and the image is the uploaded URL or, when that is empty, a
	 * default icon chosen by sport type and activity id. Progress and error toasts are turned off
	 * and the result is only logged.
	 */
	protected void shareWeibo(final String name, final String actionId, final String ImgUrl) {
		try {
			Account account = LoginInfo.getInstance().getAccount(this);
			String snsString = account.getSns();
			if (snsString != null) {
				JSONObject socialJsonObject = new JSONObject(snsString);
				JSONObject weiboObj = socialJsonObject.optJSONObject("weibo");
				if (weiboObj != null) {
					// 新浪微博接口
					String url = "https://api.weibo.com/2/statuses/upload_url_text.json";
					String access_token = weiboObj.optString("token");
					String uid = weiboObj.optString("nick");
					String status = "'我'发起了" + "\"" + name + "\"的活动,快来一起参与吧。详情：http://sportsapp.example/ma/" + actionId + " （分享自 @示例应用）";
					String rip = CommonUtil.getIp();
					HashMap<String, String> map = new HashMap<String, String>();
					if ("".equals(ImgUrl)) {
						// A non-numeric type or id makes the default-icon lookup throw; the
						// exception is swallowed and the request goes out without "url".
						try {
							map.put("url", DefaultIconUtil.getIconByType(Integer.parseInt(type), Long.parseLong(actionId)));
						} catch (Exception e) {
						}
					} else {
						map.put("url", ImgUrl);
					}
					map.put("access_token", access_token);
					map.put("uid", uid);
					map.put("status", status);
					map.put("visible", "0");
					map.put("lat", "" + account.getLat());
					map.put("long", "" + account.getLnt());
					map.put("rip", rip);
					RequestClient<WeiboResponse> loginReq = new RequestClient<WeiboResponse>();
					loginReq.setUseProgress(false);
					loginReq.setShowNetworkErrorToast(false);
					loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<WeiboResponse>() {

						@Override
						public void onNetworkError() {
							LogUtil.e("network", "发布新浪微博失败");
						}

						@Override
						public void onLoadComplete(final WeiboResponse baseResponse) {
							// The response id is treated as success only when it is positive.
							if (0 < baseResponse.getId()) {
								LogUtil.d("network", "发布新浪微博成功");
							} else {
								LogUtil.e("network", "发布新浪微博失败");
							}
						}
					});
					loginReq.executePost(this, "加载中...", url, WeiboResponse.class, map);

				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		showQuitDialog();
	}
	/**
	 * setData runs first so the check sees the current title text. With an empty title and no
	 * start time the screen closes at once; otherwise a dialog asks for confirmation, and cancel
	 * keeps editing.
	 */
	private void showQuitDialog() {
		setData();
		if ("".equals(name) && "".equals(stime)) {
			finish();
		} else {

			final CommonMessageDialog messageDialog = new CommonMessageDialog(AddActionActivity.this);
			messageDialog.setMessage("放弃发布活动吗？");
			messageDialog.setCanceledOnTouchOutside(true);
			messageDialog.setListener(new CommonMessageDialog.ClickListener() {

				@Override
				public void clickOk() {
					finish();
				}

				@Override
				public void clickCancel() {

				}
			});
			messageDialog.show();
		}


	}
	/**
	 * Only reverse geocoding is requested, so only that callback does anything. A result with no
	 * error replaces place and its label; position keeps the account coordinates set in init.
	 */
	private OnGetGeoCoderResultListener onLis = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetGeoCodeResult(final GeoCodeResult result) {


		}

		@Override
		public void onGetReverseGeoCodeResult(final ReverseGeoCodeResult result) {
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				place = result.getAddress();
				placeTextView.setText(place);
			}
		}
	};
}
