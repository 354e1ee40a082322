/*
 * Screen that collects a sport wish (weekdays, place, sport type and up to two tags) and posts it
 * with doAddDream. onCreate reads the account's liked sport, builds the views, reverse-geocodes
 * the account's stored coordinates with the Baidu GeoCoder to prefill the place, loads the saved
 * wish to preselect the sport and days, and loads the server tag list. Day choices live in
 * selectedWeeks, where index 0 is the whole week and 1 to 7 are single days, and are mirrored into
 * weekstr on every toggle. Chosen tags live in mTagMap, with key 0 reserved for the user's custom
 * tag. The place picker result and the sport filter callback overwrite place, coordinates and
 * selectedSportId.
 */
package com.calrafen.wish.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.calrafen.main.config.SportTypeUtils;
import com.calrafen.main.entity.BaseResponse;
import com.calrafen.main.entity.MyWishResponse;
import com.calrafen.main.entity.UserTag;
import com.calrafen.main.entity.UserTagResponse;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.ViewUtils;
import com.calrafen.view.AddWishTagDialog;
import com.calrafen.view.FlowLayout;
import com.calrafen.view.SportTypeFilterView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddWish extends BaseActivity implements
		SportTypeFilterView.OnSportTypeFilterOKClickListener, View.OnClickListener {
	private View rootView;
	private ImageView okView;
	private HashMap<TextView, String> viewMap = new HashMap<TextView, String>();
	private ImageView weekAllImg;
	private ImageView weekImg1, weekImg2, weekImg3, weekImg4, weekImg5,
			weekImg6, weekImg7;
	private ImageView mSportRadio;//打开选项卡
	private TextView mSport;//显示运动

	private String selectedSportId = ""; // 未选择运动类型
	/**
	 * Slot 0 means the whole week and slots 1 to 7 match weekImg1 to weekImg7; slot 0 and the
	 * single days are kept mutually exclusive by initWeek and updateWeekViews.
	 */
	private boolean selectedWeeks[] = new boolean[8];

	// 显示提交数据的参数
	private String weekstr = "";//运动时间
	private String place = "";//运动地点
	/**
	 * Filled from the account, then replaced by the place picker result, and sent together with
	 * lat as "lnt lat".
	 */
	private double lnt;
	private double lat;
	private FlowLayout mTagsView;
	// 标签的存储容器
	private Map<Integer, String> mTagMap;
	private StringBuilder mTag;//运动标签

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_wish_sort);
		// Must run before initVIew, because initVIew calls setSport, which reads selectedSportId.
		selectedSportId = LoginInfo.getInstance().getAccount(this).getLike();
		initVIew();
		initData();
		getMyWish();
		getWishTag();

	}

	private GeoCoder mSearch; //百度地图反地理编码，用于显示当前地点


	/**
	 * 地图接口初始化
	 */
	private void initData() {
		mSearch = GeoCoder.newInstance();
		if (mSearch != null) {
			lat = LoginInfo.getInstance().getAccount(this).getLat();//纬度
			lnt = LoginInfo.getInstance().getAccount(this).getLnt();//经度
			LatLng point = new LatLng(lat, lnt);
			mSearch.setOnGetGeoCodeResultListener(onLis);
			serchGeoCode(point);
			// Starts every day unselected; setData relies on this because updateWeekViews toggles
			// rather than sets.
			for (int j = 0; j < selectedWeeks.length; j++) {
				selectedWeeks[j] = false;
			}
		}
	}

	private OnGetGeoCoderResultListener onLis = new OnGetGeoCoderResultListener() {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult arg0) {

		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				showToast("未能找到结果");
				return;
			}

			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				String street = result.getBusinessCircle();// 商圈
				String dis = result.getAddressDetail().district;// 获取县区
				place = "".equals(street) ? dis : street;
				((TextView) findViewById(R.id.wish_add_place)).setText(place);
			}
		}
	};
	private void serchGeoCode(LatLng point) {
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));
	}

	/**
	 * 初始化页面
	 */

	private void initVIew() {
		// Views are wired one by one; every day image shares OnWeekClickListener, which tells them
		// apart by view id.
		rootView = findViewById(R.id.wish_add_sort_layout);
		rootView.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.left_in));
		okView = (ImageView) findViewById(R.id.wish_add_map_sort_ok);
		okView.setOnClickListener(new OnClickListener());
		findViewById(R.id.ad_wish_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddWish.this.finish();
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

		mSportRadio = (ImageView) findViewById(R.id.rg_sport);
		mSportRadio.setOnClickListener(this);

		mSport = (TextView) findViewById(R.id.tv_sport);
		setSport();

		findViewById(R.id.wish_add_place_lay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_click_place");
				// Request code 1001 is matched in onActivityResult, where the picked name and
				// coordinates replace the geocoded place.
				startActivityForResult(new Intent(AddWish.this, DreamActivity.class), 1001);
			}
		});
		mTagsView = (FlowLayout) findViewById(R.id.fl_tag_add_wish);
		mTagMap = new HashMap<Integer, String>();
		mTag = new StringBuilder();
		// Puts the "+ 自定义" button at index 0, ahead of the server tags that getWishTag appends
		// later.
		addMyTag("");
	}

	/**
	 * 运动类型标签
	 */
	private void setSport() {
		mSportRadio.setImageResource(CommonUtil.getSportImagePress(selectedSportId));
		if("101".equals(selectedSportId)){
			mSport.setText("选运动");
		}else{
			mSport.setText(SportTypeUtils.SPORT_TYPE_MAP.get(Integer.valueOf(selectedSportId)));
		}
	}

	/**
	 * 在标签列表最前面添加自定义标签（空字符串时显示添加按钮）
	 */
	private void addMyTag(final String tagName) {
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.rightMargin = 4;
		params.topMargin = 8;
		params.height = (int) (27 * BaseApplication.sDensity);
		final TextView textView = new TextView(this);
		if ("".equals(tagName)) {
			mTagMap.remove(0);
			textView.setText("+ 自定义");
			textView.setTextColor(getResources().getColor(R.color.ce_bg));
			textView.setBackgroundColor(getResources().getColor(R.color.ef_bg));
		} else {
			mTagMap.put(0, tagName);
			mTagsView.removeViewAt(0);
			textView.setText(getString(R.string.hot_tag_item, tagName));
			textView.setTextColor(getResources().getColor(R.color.white));
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.faxinyuan1_03, 0);
			textView.setBackgroundColor(getResources().getColor(R.color.topic_add_blue));
		}
		textView.setTextSize(15);
		textView.setPadding(5, 0, 0, 0);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the dialog is refused only when two tags are already chosen and none of
				// them is the custom one; editing an existing custom tag never pushes the count
				// above two. The dialog's result comes back through addMyTag.
				if (mTagMap.size() >= 2 && mTagMap.get(0) == null) {
					showToast("对不起，标签最多两个哦~");
				} else {
					AddWishTagDialog dialog = new AddWishTagDialog(AddWish.this, tagName);
					dialog.setTag(new AddWishTagDialog.TagListener() {
						@Override
						public void getTag(String tag) {
							addMyTag(tag);
						}
					});
					dialog.show();
				}
			}
		});
		textView.setGravity(Gravity.CENTER);
		mTagsView.addView(textView, 0, params);
	}

	/***
	 * 获取用户所选择的选项
	 */
	private void getMyWish() {

		StringBuilder builder = new StringBuilder("http://www.wishapp.example/myDreamAPI?");
		RequestClient<MyWishResponse> loginReq = new RequestClient<MyWishResponse>();
		loginReq.setUseProgress(false);
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<MyWishResponse>() {
			@Override
			public void onLoadComplete(MyWishResponse baseResponse) {
				String wk;
				if (baseResponse.isSuccess()) {
					selectedSportId = baseResponse.getResult().getSporttype();
					wk = baseResponse.getResult().getWeekstr();

				} else {
					wk = "1,2,3,4,5,6,7";
				}
				setData(wk);
			}

			@Override
			public void onNetworkError() {
			}
		});
		loginReq.executeGet(this, "加载中...", builder.toString(), MyWishResponse.class);
	}

	/***
	 * 获取标签
	 */
	private void getWishTag() {

		StringBuilder builder = new StringBuilder("http://www.wishapp.example/tagDreamAPI?");
		RequestClient<UserTagResponse> loginReq = new RequestClient<>();
		loginReq.setUseProgress(false);
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<UserTagResponse>() {
			@Override
			public void onLoadComplete(UserTagResponse baseResponse) {
				// Each tag is appended after the custom slot in list order; a failed response only
				// shows the server's message.
				if (baseResponse.isSuccess()) {
					List<UserTag> list = baseResponse.getResult().getList();
					for (UserTag user : list) {
						addTags(user.getId(), user.getName());
					}
				} else {
					showToast(baseResponse.getInfo());
				}
			}

			@Override
			public void onNetworkError() {

			}
		});
		loginReq.executeGet(this, "加载中...", builder.toString(), UserTagResponse.class);
	}

	private void addTags(final int id, final String tagName) {
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.rightMargin = 4;
		params.topMargin = 8;
		params.height = (int) (27 * BaseApplication.sDensity);
		// The transparent button drawable hides the check mark, so the selection shows only
		// through the swapped text and background colours.
		final CheckBox cb = new CheckBox(this);
		cb.setText(getString(R.string.hot_tag_item, tagName));
		cb.setGravity(Gravity.CENTER);
		cb.setTextSize(15);
		cb.setButtonDrawable(new ColorDrawable(0x00000000));
		cb.setPadding(5, 0, 5, 0);
		cb.setTextColor(getResources().getColor(R.color.topic_add_blue));
		cb.setBackgroundColor(getResources().getColor(R.color.white));
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// With two tags already chosen, the new id is not stored and the colours stay
					// unselected, although the box itself is left checked.
					if (mTagMap.size() >= 2) {
						showToast("对不起，标签最多两个哦~");
					} else {
						mTagMap.put(id, tagName);
						cb.setTextColor(getResources().getColor(R.color.white));
						cb.setBackgroundColor(getResources().getColor(R.color.topic_add_blue));
					}
				} else {
					cb.setTextColor(getResources().getColor(R.color.topic_add_blue));
					cb.setBackgroundColor(getResources().getColor(R.color.white));
					mTagMap.remove(id);
				}
			}
		});
		mTagsView.addView(cb, params);
	}

	/**
	 * Applies a comma list such as "1,3" or "-1" by toggling each entry: empty entries are
	 * skipped, non-numeric ones become 0 (whole week) and -1 maps to 0. Parsed values must lie in
	 * -1..7 to index selectedWeeks.
	 */
	private void setData(String wk) {
		String[] wks = wk.split(",");
		for (String wee : wks) {
			if (wee == null || "".equals(wee)) {
				continue;

			} else {
				if (!wee.matches("^-?\\d+$"))
					wee = "0";
				int index = Integer.parseInt(wee);
				// "-1" 表示整周
				if (index == -1)
					index = 0;
				updateWeekViews(index);
			}
		}
		// Refreshes the sport view because getMyWish may have changed selectedSportId just before
		// this call.
		setSport();
	}

	/*
	 * 运动项目
	 */
	@Override
	public void onFilter(int sportType) {
		selectedSportId = String.valueOf(sportType);
		setSport();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rg_sport: {
			// The filter view opens from the back button view, is preset to the current sport, and
			// reports the choice to onFilter.
			SportTypeFilterView filterView = new SportTypeFilterView(this,
					findViewById(R.id.ad_wish_back), false, true);
			filterView.setDefaultValue(selectedSportId);
			filterView.setFilterOKClickListener(this);
			filterView.show();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Handles only the OK image; despite its name it is a separate class that implements
	 * View.OnClickListener, while the activity's own onClick handles the sport icon.
	 */
	private class OnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			doAddDream();

		}
	}

	/**
	 * 添加心愿接口
	 */
	public void doAddDream() {
		// Validation runs in a fixed order (time, place, sport) and reports only the first missing
		// field; "101" counts as no sport.
		if (weekstr == null || "".equals(weekstr)) {
			showToast("请选择运动时间");
		} else if (place == null || "".equals(place)) {
			showToast("请选择运动地点");
		} else if (selectedSportId == null || "".equals(selectedSportId) || "101".equals(selectedSportId)) {
			showToast("请选择运动项目");
		} else {
			boolean isMytag = false;
			mTag.setLength(0);
			// Joins the chosen tag names with "|" in HashMap key order, not in the order they were
			// picked; for example, tags "A" and "B" give "A|B" or "B|A". A key of 0 marks the
			// presence of the custom tag for the analytics below.
			for (int id : mTagMap.keySet()) {
				if (id == 0) isMytag = true;
				if (mTag != null && mTag.length() > 0) {
					mTag.append("|");
					mTag.append(mTagMap.get(id));
				} else {
					mTag.append(mTagMap.get(id));
				}
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("place", place);
			// Longitude comes first, separated from latitude by one space.
			params.put("position", lnt + " " + lat);
			params.put("weekstr", weekstr);
			params.put("sporttype", selectedSportId);
			params.put("tag", mTag.toString());
			RequestClient<BaseResponse> loginReq = new RequestClient<BaseResponse>();
			loginReq.setUseProgress(false);
			final boolean finalIsMytag = isMytag;
			loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {
				@Override
				public void onLoadComplete(BaseResponse baseResponse) {
					if (baseResponse.isSuccess()) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_add_success");
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_add_success_time", weekstr);
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_add_success_type", selectedSportId);
						if (finalIsMytag) {
							MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_add_success_mytag");
						}
						// Fires when at least one server tag was sent: either some tags with no
						// custom one, or two tags where one is custom.
						if ((mTagMap.size() > 0 && !finalIsMytag) || mTagMap.size() > 1) {
							MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_add_success_tag");
						}
						showToast("成功发出心声.");
						ViewUtils.increasePercent(AddWish.this, "fxs");
						// RESULT_OK tells the opening screen that a wish was added before this one
						// closes.
						setResult(RESULT_OK);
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
			loginReq.executePost(this, "加载中...", "http://www.wishapp.example/addDreamAPI?", BaseResponse.class, params);

		}


	}

	private class OnWeekClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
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
				default:
					break;
			}
		}
	}

	/**
	 * Toggles one slot, then rebuilds weekstr from scratch. Selecting the whole week clears every
	 * day, and selecting a day clears the whole week. For example, days 1 and 3 give "1,3," and
	 * then "1,3" after the trailing comma is cut. When all seven days end up selected, they are
	 * folded into slot 0 and weekstr becomes "-1".
	 */
	private void updateWeekViews(int index) {
		weekstr = "";
		boolean wasSelected = selectedWeeks[index];
		selectedWeeks[index] = !wasSelected;
		if (selectedWeeks[index]) {//选中
			initWeek(index);
			switch (index) {
				case 0:
					weekAllImg.setImageResource(R.drawable.week_0_pressed);
					break;
				case 6:
					weekImg6.setImageResource(R.drawable.week_6_pressed);
					break;
				case 7:
					weekImg7.setImageResource(R.drawable.week_7_pressed);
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
			}

		} else {
			selectedWeeks[index] = false;
			switch (index) {
				case 0:
					weekAllImg.setImageResource(R.drawable.week_0);
					break;
				case 6:
					weekImg6.setImageResource(R.drawable.week_6);
					break;
				case 7:
					weekImg7.setImageResource(R.drawable.week_7);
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
			}
		}
		// num counts selected days in ascending order; reaching 7 is only possible at i == 7, so
		// the fold happens after every day has been appended.
		int num = 0;
		for (int i = 0; i < selectedWeeks.length; i++) {
			boolean selected = selectedWeeks[i];
			if (selected) {
				num++;
				if (i == 0) {
					weekstr = "-1";
					break;
				}
				weekstr += i + ",";
				if (num == 7) {
					weekstr = "-1";
					selectedWeeks[0] = true;
					for (int j = 1; j < 8; j++) {
						selectedWeeks[j] = false;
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
		// Cuts the single trailing comma left by the loop; "-1" and an empty string pass
		// unchanged.
		if (!"".equals(weekstr)) {
			if (weekstr.length() > 1) {
				if (",".equals(weekstr.substring(weekstr.length() - 1,
						weekstr.length())))
					weekstr = weekstr.substring(0, weekstr.length() - 1);
			}
		}
		LogUtil.i("network", weekstr);
	}

	/**
	 * 初始化整周的运动时间
	 */
	private void initWeek(int index) {
		// Selecting the whole week resets every day to its unpressed image; selecting a day only
		// unpresses the whole-week image when it was on.
		if (index == 0) {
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
			selectedWeeks[index] = true;
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed pick from the place screen (request 1001) is applied, taking the "lnt",
		// "lat" and "name" extras; a cancelled pick keeps the current place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1001:
					lnt = data.getExtras().getDouble("lnt");
					lat = data.getExtras().getDouble("lat");
					place = data.getExtras().getString("name");
					((TextView) findViewById(R.id.wish_add_place)).setText(place);
					break;
				default:
					break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
