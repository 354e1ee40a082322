/*
 * Screen for setting the user's sport wish: the user picks one sport label, weekday slots and a
 * place, and the choice is posted to the server. onCreate wires the views, starts a reverse
 * geocode of the account's stored coordinates to fill the place, builds the name-to-id sport
 * table, highlights the account's liked sport and asks the server for the current wish, whose
 * reply re-highlights the sport and toggles the weekdays through setData. The listeners share
 * selectedSportId, selectedWeeks, weekstr, place, lat and lnt, and doAddDream sends whatever those
 * fields hold at the moment the OK button is tapped. The place can be replaced by the result of
 * the picker opened with request code 1001.
 */
package com.calrafen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.calrafen.entity.BaseResponse;
import com.calrafen.entity.MyWishResponse;
import com.calrafen.tools.HttpUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 设置心愿
 */
public class AddWish extends BaseActivity {

	private View rootView;
	private ImageView okView;

	private ImageView weekAllImg;
	private ImageView weekImg1;
	private ImageView weekImg2;
	private ImageView weekImg3;
	private ImageView weekImg4;
	private ImageView weekImg5;
	private ImageView weekImg6;
	private ImageView weekImg7;

	private TextView sportTxt1;
	private TextView sportTxt2;
	private TextView sportTxt3;
	private TextView sportTxt4;
	private TextView sportTxt5;
	private TextView sportTxt6;
	private TextView sportTxt7;
	private TextView sportTxt8;
	private TextView sportTxt9;
	private TextView sportTxt10;
	private TextView sportTxt11;
	private TextView sportTxt12;
	private TextView sportTxt13;
	private TextView sportTxt14;

	/**
	 * Maps each sport label's displayed text to its TextView, so a sport name can be turned back
	 * into the view to highlight.
	 */
	private HashMap<String, TextView> viewMap = new HashMap<String, TextView>();
	/**
	 * Maps a sport's display name to its id. It is filled by initSportMap and read whenever a
	 * label or server value is turned into the id that is sent.
	 */
	private HashMap<String, String> sportMap = new HashMap<String, String>();
	private String[] sports;
	private String selectedSportId = "";
	private String selectedSportName;
	/**
	 * Index 0 is the "all time" slot and indexes 1 to 7 are the single days, so the length must
	 * stay 8 to match the case labels in updateWeekViews.
	 */
	private boolean[] selectedWeeks = new boolean[8];
	/**
	 * Comma-joined list of the selected day indexes, or "-1" for all time. It is rebuilt on every
	 * toggle and sent as is.
	 */
	private String weekstr = "";

	private GeoCoder mSearch;
	private double lat;// 纬度
	private double lnt;// 经度

	private String place = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_wish_sort);
		// Seeds the selection with the account's liked sport so updateSportView can highlight it
		// before the server reply arrives.
		selectedSportId = BaseApplication.sAccount.getLike();
		initVIew();
		initData();
		// sportMap must be filled before updateSportView runs, since that method converts the name
		// back to an id through it.
		initSportMap();
		getMyWish();
		updateSportView();// 加载运动类型
	}

	private void initData() {
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		if (mSearch != null) {
			lat = BaseApplication.sAccount.getLat();
			lnt = BaseApplication.sAccount.getLnt();
			LatLng point = new LatLng(lat, lnt);
			// The listener is registered before the request is made so the reverse-geocode reply
			// has a handler.
			mSearch.setOnGetGeoCodeResultListener(onLis);
			serchGeoCode(point);
			// updateWeekViews toggles rather than sets, so every flag has to start false for
			// setData to end with exactly the server's days selected.
			for (int j = 0; j < selectedWeeks.length; j++) {// 默认不选中
				selectedWeeks[j] = false;
			}
		}
	}

	private void serchGeoCode(LatLng point) {
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));
	}

	private OnGetGeoCoderResultListener onLis = new OnGetGeoCoderResultListener() {

		public void onGetGeoCodeResult(GeoCodeResult result) {

		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// A null result or any error code leaves place unchanged, which keeps doAddDream
			// refusing to send until a place is chosen in the picker.
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				showToast("未能找到结果");
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				String loc = result.getBusinessCircle();
				String dis = result.getAddressDetail().district;
				// Falls back to the district when the business-circle name is an empty string.
				if ("".equals(loc)) {
					loc = dis;
				}
				place = loc;
				((TextView) findViewById(R.id.wish_add_place)).setText(place);
			}
		}
	};

	private void initVIew() {
		rootView = findViewById(R.id.wish_add_sort_layout);
		rootView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));

		okView = (ImageView) findViewById(R.id.wish_add_map_sort_ok);
		okView.setOnClickListener(new OnClickListener());
		findViewById(R.id.ad_wish_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		weekAllImg = (ImageView) findViewById(R.id.wish_sort_week_img);
		weekAllImg.setOnClickListener(new OnWeekClickListener());
		weekImg1 = (ImageView) findViewById(R.id.wish_sort_week_img_1);
		weekImg1.setOnClickListener(new OnWeekClickListener());
		weekImg2 = (ImageView) findViewById(R.id.wish_sort_week_img_2);
		weekImg2.setOnClickListener(new OnWeekClickListener());
		weekImg3 = (ImageView) findViewById(R.id.wish_sort_week_img_3);
		weekImg3.setOnClickListener(new OnWeekClickListener());
		weekImg4 = (ImageView) findViewById(R.id.wish_sort_week_img_4);
		weekImg4.setOnClickListener(new OnWeekClickListener());
		weekImg5 = (ImageView) findViewById(R.id.wish_sort_week_img_5);
		weekImg5.setOnClickListener(new OnWeekClickListener());
		weekImg6 = (ImageView) findViewById(R.id.wish_sort_week_img_6);
		weekImg6.setOnClickListener(new OnWeekClickListener());
		weekImg7 = (ImageView) findViewById(R.id.wish_sort_week_img_7);
		weekImg7.setOnClickListener(new OnWeekClickListener());

		// wish_sort_sport_txt_1~14
		sportTxt1 = (TextView) findViewById(R.id.wish_sort_sport_txt_1);
		sportTxt1.setOnClickListener(new OnSportClickListener());
		// The label's own text becomes the key, so the sport names shown in the layout have to
		// match the names produced from the sports property lookup.
		viewMap.put(sportTxt1.getText().toString(), sportTxt1);
		sportTxt2 = (TextView) findViewById(R.id.wish_sort_sport_txt_2);
		sportTxt2.setOnClickListener(new OnSportClickListener());
		viewMap.put(sportTxt2.getText().toString(), sportTxt2);
		sportTxt3 = (TextView) findViewById(R.id.wish_sort_sport_txt_3);
		sportTxt3.setOnClickListener(new OnSportClickListener());
		viewMap.put(sportTxt3.getText().toString(), sportTxt3);
		sportTxt4 = (TextView) findViewById(R.id.wish_sort_sport_txt_4);
		sportTxt4.setOnClickListener(new OnSportClickListener());
		viewMap.put(sportTxt4.getText().toString(), sportTxt4);
		sportTxt5 = (TextView) findViewById(R.id.wish_sort_sport_txt_5);
		sportTxt5.setOnClickListener(new OnSportClickListener());
		viewMap.put(sportTxt5.getText().toString(), sportTxt5);
		sportTxt6 = (TextView) findViewById(R.id.wish_sort_sport_txt_6);
		sportTxt6.setOnClickListener(new OnSportClickListener());
		viewMap.put(sportTxt6.getText().toString(), sportTxt6);
		sportTxt7 = (TextView) findViewById(R.id.wish_sort_sport_txt_7);
		sportTxt7.setOnClickListener(new OnSportClickListener());
		viewMap.put(sportTxt7.getText().toString(), sportTxt7);
		sportTxt8 = (TextView) findViewById(R.id.wish_sort_sport_txt_8);
		sportTxt8.setOnClickListener(new OnSportClickListener());
		viewMap.put(sportTxt8.getText().toString(), sportTxt8);
		sportTxt9 = (TextView) findViewById(R.id.wish_sort_sport_txt_9);
		sportTxt9.setOnClickListener(new OnSportClickListener());
		viewMap.put(sportTxt9.getText().toString(), sportTxt9);
		sportTxt10 = (TextView) findViewById(R.id.wish_sort_sport_txt_10);
		sportTxt10.setOnClickListener(new OnSportClickListener());
		viewMap.put(sportTxt10.getText().toString(), sportTxt10);
		sportTxt11 = (TextView) findViewById(R.id.wish_sort_sport_txt_11);
		sportTxt11.setOnClickListener(new OnSportClickListener());
		viewMap.put(sportTxt11.getText().toString(), sportTxt11);
		sportTxt12 = (TextView) findViewById(R.id.wish_sort_sport_txt_12);
		sportTxt12.setOnClickListener(new OnSportClickListener());
		viewMap.put(sportTxt12.getText().toString(), sportTxt12);
		sportTxt13 = (TextView) findViewById(R.id.wish_sort_sport_txt_13);
		sportTxt13.setOnClickListener(new OnSportClickListener());
		viewMap.put(sportTxt13.getText().toString(), sportTxt13);
		sportTxt14 = (TextView) findViewById(R.id.wish_sort_sport_txt_14);
		sportTxt14.setOnClickListener(new OnSportClickListener());
		viewMap.put(sportTxt14.getText().toString(), sportTxt14);

		findViewById(R.id.wish_add_place_lay).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(BaseApplication.getAppContext(),"wish_click_place");
				// The reply with code 1001 is handled in onActivityResult, which overwrites place
				// and the coordinates.
				startActivityForResult(new Intent(AddWish.this, DreamActivity.class), 1001);
			}
		});
	}

	/**
	 * 得到当前用户的心愿设置
	 */
	private void getMyWish() {
		StringBuilder builder = new StringBuilder("http://www.api-host.example/myDreamAPI?");
		RequestClient<MyWishResponse> loginReq = new RequestClient<MyWishResponse>();
		loginReq.setUseProgress(false);// 设置不使用进度条
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<MyWishResponse>() {
			@Override
			public void onLoadComplete(MyWishResponse baseResponse) {
				String week = "";
				// On success the server's sport id and week list replace the defaults. On failure
				// every day 1 to 7 is toggled, which setData collapses to "-1", the all-time slot.
				if (baseResponse.isSuccess()) {
					selectedSportId = baseResponse.getResult().getSporttype();
					week = baseResponse.getResult().getWeekstr();
				} else {
					week = "1,2,3,4,5,6,7";
				}
				// setData re-highlights the sport and toggles each listed day in turn.
				setData(week);
			}

			@Override
			public void onNetworkError() {

			}
		});
		loginReq.executeGet(AddWish.this, "加载中...", builder.toString(), MyWishResponse.class);

	}

	private void setData(String week) {
		updateSportView();
		// 更新展示的星期～
		String[] weeks = week.split(",");
		for (String wee : weeks) {
			// 跳过空的字符串
			if (wee != null && !"".equals(wee)) {
				int day = Integer.parseInt(wee);
				// "-1" 表示全部时间，对应第0项
				if (day == -1) {
					day = 0;
				}
				updateWeekViews(day);
			}
		}
	}

	private void updateSportView() {
		// "101" and "0" are treated as no sport chosen, so nothing is highlighted for them.
		if (!"101".equals(selectedSportId) && !"0".equals(selectedSportId)) {
			// Turns the id into its display name, finds the label with that text, highlights it
			// and then turns the name back into an id through sportMap.
			String sportkey = HttpUtil.getInstance().getProperties(AddWish.this, selectedSportId);
			TextView sportTxt = viewMap.get(sportkey);
			sportTxt.setBackgroundResource(R.drawable.bg_wish_sport_selected);
			sportTxt.setTextColor(Color.WHITE);
			selectedSportId = sportMap.get(sportkey);
			selectedSportName = sportkey.toString();
			updateSportViews(sportkey);
		}
	}

	private void initSportMap() {
		this.sports = getResources().getStringArray(R.array.sports_nonull);
		String sportName;
		// Starts at 1, so element 0 of the sports array never gets a sportMap entry.
		for (int i = 1; i < this.sports.length; i++) {
			sportName = HttpUtil.getInstance().getProperties(AddWish.this,
					this.sports[i]);
			sportMap.put(sportName, this.sports[i]);
		}
	}

	public void doAddDream() {
		// Checks run in the order time, place, sport, and only the first missing one is reported.
		// A sport id that is null, empty or "101" counts as missing.
		if (weekstr == null || "".equals(weekstr)) {
			showToast("请选择运动时间");
			return;
		}
		if (place == null || "".equals(place)) {
			showToast("请选择运动地点");
			return;
		}
		if (selectedSportId == null || "".equals(selectedSportId) || "101".equals(selectedSportId)) {
			showToast("请选择运动项目");
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("place", place);
		// Longitude comes first, separated from latitude by a single space.
		params.put("position", lnt + " " + lat);
		params.put("weekstr", weekstr);
		params.put("sporttype", selectedSportId);
		RequestClient<BaseResponse> loginReq = new RequestClient<BaseResponse>();
		loginReq.setUseProgress(false);// 设置不使用进度条
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {
			@Override
			public void onLoadComplete(BaseResponse baseResponse) {
				if (baseResponse.isSuccess()) {
					MobclickAgent.onEvent(BaseApplication.getAppContext(),"wish_add_success");
					MobclickAgent.onEvent(BaseApplication.getAppContext(),"wish_add_success_time",weekstr);
					MobclickAgent.onEvent(BaseApplication.getAppContext(),"wish_add_success_type",selectedSportId);
					showToast("成功发出心声.");
					// RESULT_OK tells the activity that started this screen that a wish was saved.
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					showToast("操作失败，请联系管理员或者重试.");
				}
			}

			@Override
			public void onNetworkError() {
				showToast("操作失败，请联系管理员或者重试.");
			}
		});
		loginReq.executePost(AddWish.this, "加载中...",
				"http://www.api-host.example/addDreamAPI?", BaseResponse.class, params);
	}

	private class OnSportClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			TextView tv = (TextView) v;
			CharSequence txt = tv.getText();
			TextView sportTxt = viewMap.get(txt);
			sportTxt.setBackgroundResource(R.drawable.bg_wish_sport_selected);
			sportTxt.setTextColor(Color.WHITE);
			// An empty id becomes "0". A label with no sportMap entry leaves the id null, which
			// doAddDream rejects.
			selectedSportId = sportMap.get(txt);
			if ("".equals(selectedSportId)) {
				selectedSportId = "0";
			}
			selectedSportName = txt.toString();
			// Only the tapped label keeps the selected look, so at most one sport appears chosen
			// at a time.
			updateSportViews(txt);
		}
	}
	/**
	 * Resets every label except the one keyed by txt to the unselected background and text colour.
	 */
	private void updateSportViews(CharSequence txt) {
		Iterator<Map.Entry<String, TextView>> it = viewMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, TextView> entry = it.next();
			String key = entry.getKey();
			TextView value = entry.getValue();
			if (key.equals(txt)) {
				continue;
			}
			value.setBackgroundResource(R.drawable.bg_wish_sport);
			value.setTextColor(getResources().getColor(R.color.wish_sport_text));
		}
	}

	/**
	 * Toggles slot i, updates its image and then rebuilds weekstr from all eight flags. Example:
	 * starting empty, tapping day 3 gives "3,", which is trimmed to "3", and tapping day 5 next
	 * gives "3,5". Tapping the same day again deselects it and rebuilds the string without it.
	 */
	private void updateWeekViews(int i) {
		weekstr = "";
		boolean isSelected = selectedWeeks[i];
		selectedWeeks[i] = !isSelected;
		if (selectedWeeks[i]) {// 当前的状态是被选中状态，需要变成更新当前的状态
			// initWeek keeps "all time" and the single days mutually exclusive before the pressed
			// image is shown.
			initWeek(i);
			switch (i) {
			case 0:
				weekAllImg.setImageResource(R.drawable.week_0_pressed);
				break;
			case 1:
				weekImg1.setImageResource(R.drawable.week_1_pressed);
				break;
			case 2:
				weekImg2.setImageResource(R.drawable.week_2_pressed);
				break;
			case 3:
				weekImg3.setImageResource(R.drawable.week_3_pressed);
				break;
			case 4:
				weekImg4.setImageResource(R.drawable.week_4_pressed);
				break;
			case 5:
				weekImg5.setImageResource(R.drawable.week_5_pressed);
				break;
			case 6:
				weekImg6.setImageResource(R.drawable.week_6_pressed);
				break;
			case 7:
				weekImg7.setImageResource(R.drawable.week_7_pressed);
				break;
			}
		} else {
			// The flag is already false after the toggle above, so this branch only restores the
			// unpressed image.
			selectedWeeks[i] = false;
			switch (i) {
			case 0:
				weekAllImg.setImageResource(R.drawable.week_0);
				break;
			case 1:
				weekImg1.setImageResource(R.drawable.week_1);
				break;
			case 2:
				weekImg2.setImageResource(R.drawable.week_2);
				break;
			case 3:
				weekImg3.setImageResource(R.drawable.week_3);
				break;
			case 4:
				weekImg4.setImageResource(R.drawable.week_4);
				break;
			case 5:
				weekImg5.setImageResource(R.drawable.week_5);
				break;
			case 6:
				weekImg6.setImageResource(R.drawable.week_6);
				break;
			case 7:
				weekImg7.setImageResource(R.drawable.week_7);
				break;
			}
		}
		int num = 0;
		for (int j = 0; j < selectedWeeks.length; j++) {
			if (selectedWeeks[j]) {
				num++;
				// Index 0 wins outright: weekstr becomes "-1" and the loop stops, so no single
				// days are listed with it.
				if (j == 0) {
					weekstr = "-1";
					break;
				}
				weekstr += j + ",";
				// Only reachable at j == 7 with days 1 to 7 all selected. The week is then folded
				// into the all-time slot: flags 1 to 7 are cleared, index 0 is set and the images
				// are reset to match.
				if (num == 7) {// 七天全部选中
					weekstr = "-1";// 第0天表示所有时间
					selectedWeeks[0] = true;
					for (int k = 1; k < 8; k++) {
						selectedWeeks[k] = false;
					}
					weekAllImg.setImageResource(R.drawable.week_0_pressed);
					weekImg1.setImageResource(R.drawable.week_1);
					weekImg2.setImageResource(R.drawable.week_2);
					weekImg3.setImageResource(R.drawable.week_3);
					weekImg4.setImageResource(R.drawable.week_4);
					weekImg5.setImageResource(R.drawable.week_5);
					weekImg6.setImageResource(R.drawable.week_6);
					weekImg7.setImageResource(R.drawable.week_7);
				}
			}
		}
		// Drops the trailing comma left by the loop. "-1" ends in "1" and is kept whole, and an
		// empty string, meaning nothing selected, is left empty.
		if (!"".equals(weekstr) && weekstr.length() > 1) {
			String str = weekstr.substring(weekstr.length() - 1, weekstr.length());
			if (",".equals(str)) {
				weekstr = weekstr.substring(0, weekstr.length() - 1);
			}
		}
		LogUtil.i("network", weekstr);
	}

	/**
	 * Choosing slot 0 clears days 1 to 7 and their images. Choosing a single day clears slot 0 and
	 * its image, so the two kinds of choice never stay selected together.
	 */
	private void initWeek(int i) {
		if (i == 0) {
			selectedWeeks[0] = true;
			weekImg1.setImageResource(R.drawable.week_1);
			selectedWeeks[1] = false;
			weekImg2.setImageResource(R.drawable.week_2);
			selectedWeeks[2] = false;
			weekImg3.setImageResource(R.drawable.week_3);
			selectedWeeks[3] = false;
			weekImg4.setImageResource(R.drawable.week_4);
			selectedWeeks[4] = false;
			weekImg5.setImageResource(R.drawable.week_5);
			selectedWeeks[5] = false;
			weekImg6.setImageResource(R.drawable.week_6);
			selectedWeeks[6] = false;
			weekImg7.setImageResource(R.drawable.week_7);
			selectedWeeks[7] = false;
		} else {
			if (selectedWeeks[0]) {
				weekAllImg.setImageResource(R.drawable.week_0);
				selectedWeeks[0] = false;
			}
			selectedWeeks[i] = true;
		}
	}

	private class OnWeekClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Maps each weekday image's view id to its slot index. The whole-week image maps to
			// slot 0.
			switch (v.getId()) {
			case R.id.wish_sort_week_img:
				updateWeekViews(0);
				break;
			case R.id.wish_sort_week_img_6:
				updateWeekViews(6);
				break;
			case R.id.wish_sort_week_img_7:
				updateWeekViews(7);
				break;
			case R.id.wish_sort_week_img_1:
				updateWeekViews(1);
				break;
			case R.id.wish_sort_week_img_2:
				updateWeekViews(2);
				break;
			case R.id.wish_sort_week_img_3:
				updateWeekViews(3);
				break;
			case R.id.wish_sort_week_img_4:
				updateWeekViews(4);
				break;
			case R.id.wish_sort_week_img_5:
				updateWeekViews(5);
				break;
			}

		}

	}

	private class OnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			doAddDream();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as the user backing out of the picker, keep the
		// geocoded place and coordinates.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1001:// 选择了附近的定位点
				// The picker returns the coordinates as "lnt" and "lat" extras and the place text
				// as "name". These replace the values from the account and the geocoder.
				lnt = data.getExtras().getDouble("lnt");
				lat = data.getExtras().getDouble("lat");
				String name = data.getExtras().getString("name");
				place = name;
				((TextView) findViewById(R.id.wish_add_place)).setText(place);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
