/*
 * Filter screen where the user picks a sex, a sport and weekdays, then hands the choice back to
 * the launching activity as a result. onCreate builds the views and their click listeners and
 * fills a name-to-id sport table. It then restores the incoming selection from the intent extras
 * "weekstr", "selectedSportId" and "sex". Clicks update the shared fields sex, selectedSportId and
 * weekstr together with the images that show them, and the OK button returns those three values
 * under "sex", "sporttype" and "weekstr". A touch that reaches the activity itself closes it
 * without setting a result.
 */
package com.calrafen.wish.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.utils.LogUtil;
import com.calrafen.R;
import com.calrafen.tools.HttpUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public class WishSortActivity extends BaseActivity{
	/**
	 * Maps each sport label's displayed text to its TextView. It is filled in initVIew from the
	 * layout's own texts, so a key only matches when the label text equals the name passed to
	 * updateSportViews.
	 */
	private HashMap<String,TextView> viewMap = new HashMap<String,TextView>();
	/**
	 * Maps a sport's display name to its id, the reverse of HttpUtil.getProperties, so a clicked
	 * label can be turned back into the id returned under "sporttype".
	 */
	private HashMap<String, String> sportMap = new HashMap<String, String>();
	private ImageView okView;
	private ImageView weekAllImg,weekImg1,weekImg2,weekImg3,weekImg4,weekImg5,weekImg6,weekImg7;
	private ImageView sportAllImg;
	private TextView sportTxt1,sportTxt2,sportTxt3,sportTxt4,sportTxt5,
	sportTxt6,sportTxt7,sportTxt8,sportTxt9,sportTxt10,sportTxt11,sportTxt12,sportTxt13,sportTxt14;
	/**
	 * Id returned as "sporttype". An empty string means no sport filter, which updateSportViews
	 * sets when the 不限 (no limit) choice is made.
	 */
	private String selectedSportId = "";
	private String selectedSportName;
	/**
	 * Index 0 stands for the all-days button and 1 to 7 for weekImg1 to weekImg7. updateWeekViews
	 * keeps these flags and the button images in step.
	 */
	private boolean[] selectedWeeks = new boolean[8];
	/**
	 * "" for any sex, "1" for male and "2" for female, as set by OnSexClickListener. initData
	 * treats any other non-empty value as female.
	 */
	private String sex = "";
	private ImageView sexAllImg;
	private ImageView maleImg;
	private ImageView feMaleImg;
	/**
	 * Weekday filter returned to the caller: "-1" for all days, "" when nothing is selected, and
	 * otherwise the selected day numbers joined by commas. Every updateWeekViews call rebuilds it.
	 */
	private String weekstr = "";
	private View rootView;
	private String[] sports;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wish_sort);
		
		// initVIew must run before initData, because the updateSportViews and updateWeekViews
		// calls in initData read viewMap and the image fields that initVIew fills.
		initVIew();
		initSportMap();
		initData();
	}
	private void initData(){
		weekstr = getIntent().getStringExtra("weekstr");
		selectedSportId = getIntent().getStringExtra("selectedSportId");
		sex = getIntent().getStringExtra("sex");
		// Converts the incoming sport id to its display name so it can be matched against the
		// label texts in viewMap.
		CharSequence text = HttpUtil.getInstance().getProperties(this, selectedSportId);
		selectedSportName = text.toString();
		updateSportViews(text);

		// Restores the sex buttons: null or empty selects the all button, "1" selects male and any
		// other value selects female.
		if(null!=sex&&!"".equals(sex)){
			if("1".equals(sex)){
				sexAllImg.setImageResource(R.drawable.week_0);
				maleImg.setImageResource(R.drawable.icon_wish_sort_male_selected);
				feMaleImg.setImageResource(R.drawable.icon_wish_sort_female);
			}else{
				sexAllImg.setImageResource(R.drawable.week_0);
				maleImg.setImageResource(R.drawable.icon_wish_sort_male);
				feMaleImg.setImageResource(R.drawable.icon_wish_sort_female_selected);
			}
		}else{
			sexAllImg.setImageResource(R.drawable.week_0_pressed);
			maleImg.setImageResource(R.drawable.icon_wish_sort_male);
			feMaleImg.setImageResource(R.drawable.icon_wish_sort_female);
		}

		
		// A list of all seven days is normalised to the all-days code, so it lights the single all
		// button rather than seven day buttons.
		if("1,2,3,4,5,6,7".equals(weekstr)){
			weekstr = "-1";
		}
		// Each entry toggles its flag through updateWeekViews, with -1 mapped to index 0. Because
		// initWeek clears the other flags whenever one is turned on, only the last entry stays
		// selected; for example "2,4" leaves day 4 and a weekstr of "4".
		String[] weeks = weekstr.split(",");
		for(String wee:weeks){
			if(null!=wee&&!"".equals(wee)){
				// Integer.parseInt throws NumberFormatException for an entry that is not a plain
				// whole number, such as one with surrounding spaces.
				int day = Integer.parseInt(wee);
				if(day==-1){
					day=0;
				}
				updateWeekViews(day);	
			}			
		}
	}
	
	private void initVIew(){
		rootView = findViewById(R.id.wish_sort_layout);
		// Plays the left_in animation on the whole layout as the screen opens.
		rootView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
		
		okView = (ImageView)findViewById(R.id.wish_map_sort_ok);
		okView.setOnClickListener(new OnClickListener());
		sexAllImg = (ImageView)findViewById(R.id.wish_sort_sex_img);
		sexAllImg.setOnClickListener(new OnSexClickListener());
		maleImg = (ImageView)findViewById(R.id.wish_sort_sex_male_img);
		maleImg.setOnClickListener(new OnSexClickListener());
		feMaleImg = (ImageView)findViewById(R.id.wish_sort_sex_female_img);
		feMaleImg.setOnClickListener(new OnSexClickListener());
		
		weekAllImg = (ImageView)findViewById(R.id.wish_sort_week_img);
		weekAllImg.setOnClickListener(new OnWeekClickListener());
		weekImg1 = (ImageView)findViewById(R.id.wish_sort_week_img_1);
		weekImg1.setOnClickListener(new OnWeekClickListener());
		weekImg2 = (ImageView)findViewById(R.id.wish_sort_week_img_2);
		weekImg2.setOnClickListener(new OnWeekClickListener());
		weekImg3 = (ImageView)findViewById(R.id.wish_sort_week_img_3);
		weekImg3.setOnClickListener(new OnWeekClickListener());
		weekImg4 = (ImageView)findViewById(R.id.wish_sort_week_img_4);
		weekImg4.setOnClickListener(new OnWeekClickListener());
		weekImg5 = (ImageView)findViewById(R.id.wish_sort_week_img_5);
		weekImg5.setOnClickListener(new OnWeekClickListener());
		weekImg6 = (ImageView)findViewById(R.id.wish_sort_week_img_6);
		weekImg6.setOnClickListener(new OnWeekClickListener());
		weekImg7 = (ImageView)findViewById(R.id.wish_sort_week_img_7);
		weekImg7.setOnClickListener(new OnWeekClickListener());
		
		sportAllImg = (ImageView)findViewById(R.id.wish_sort_sport_txt);
		// The all-sports image clears every label's highlight and resets the sport id through the
		// 不限 branch of updateSportViews.
		sportAllImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				updateSportViews("不限");
			}
		});
		sportTxt1 = (TextView)findViewById(R.id.wish_sort_sport_txt_1);
		sportTxt1.setOnClickListener(new OnSportClickListener());
		// Keys each label by its layout text, so those texts must match the names produced by
		// getProperties for lookups to succeed. If two labels had equal text, only the later one
		// would stay in the map.
		viewMap.put(sportTxt1.getText().toString(), sportTxt1);
		
		sportTxt2 = (TextView)findViewById(R.id.wish_sort_sport_txt_2);
		sportTxt2.setOnClickListener(new OnSportClickListener());
		viewMap.put(sportTxt2.getText().toString(), sportTxt2);
		
		sportTxt3 = (TextView)findViewById(R.id.wish_sort_sport_txt_3);
		sportTxt3.setOnClickListener(new OnSportClickListener());
		viewMap.put(sportTxt3.getText().toString(), sportTxt3);
		
		sportTxt4 = (TextView)findViewById(R.id.wish_sort_sport_txt_4);
		sportTxt4.setOnClickListener(new OnSportClickListener());
		viewMap.put(sportTxt4.getText().toString(), sportTxt4);
		
		sportTxt5 = (TextView)findViewById(R.id.wish_sort_sport_txt_5);
		sportTxt5.setOnClickListener(new OnSportClickListener());
		viewMap.put(sportTxt5.getText().toString(), sportTxt5);
		
		sportTxt6 = (TextView)findViewById(R.id.wish_sort_sport_txt_6);
		sportTxt6.setOnClickListener(new OnSportClickListener());
		viewMap.put(sportTxt6.getText().toString(), sportTxt6);
		
		sportTxt7 = (TextView)findViewById(R.id.wish_sort_sport_txt_7);
		sportTxt7.setOnClickListener(new OnSportClickListener());
		viewMap.put(sportTxt7.getText().toString(), sportTxt7);
		
		sportTxt8 = (TextView)findViewById(R.id.wish_sort_sport_txt_8);
		sportTxt8.setOnClickListener(new OnSportClickListener());
		viewMap.put(sportTxt8.getText().toString(), sportTxt8);
		
		sportTxt9 = (TextView)findViewById(R.id.wish_sort_sport_txt_9);
		sportTxt9.setOnClickListener(new OnSportClickListener());
		viewMap.put(sportTxt9.getText().toString(), sportTxt9);
		
		sportTxt10 = (TextView)findViewById(R.id.wish_sort_sport_txt_10);
		sportTxt10.setOnClickListener(new OnSportClickListener());
		viewMap.put(sportTxt10.getText().toString(), sportTxt10);
		
		sportTxt11 = (TextView)findViewById(R.id.wish_sort_sport_txt_11);
		sportTxt11.setOnClickListener(new OnSportClickListener());
		viewMap.put(sportTxt11.getText().toString(), sportTxt11);
		
		sportTxt12 = (TextView)findViewById(R.id.wish_sort_sport_txt_12);
		sportTxt12.setOnClickListener(new OnSportClickListener());
		viewMap.put(sportTxt12.getText().toString(), sportTxt12);
		
		sportTxt13 = (TextView)findViewById(R.id.wish_sort_sport_txt_13);
		sportTxt13.setOnClickListener(new OnSportClickListener());
		viewMap.put(sportTxt13.getText().toString(), sportTxt13);
		
		sportTxt14 = (TextView)findViewById(R.id.wish_sort_sport_txt_14);
		sportTxt14.setOnClickListener(new OnSportClickListener());
		viewMap.put(sportTxt14.getText().toString(), sportTxt14);
	}
	
	private void initSportMap(){
		sports = getResources().getStringArray(R.array.sports_nonull);
		// Starts at index 1, so the array's first entry is left out of sportMap. Each id is stored
		// under the name getProperties gives for it, and a repeated name keeps the later id.
		for(int i=1;i<sports.length;i++){
			String sportName = HttpUtil.getInstance().getProperties(this, sports[i]);
			sportMap.put(sportName, sports[i]);
		}
	}

	/**
	 * Highlights the label whose text equals text and resets all the others. Since String.equals
	 * is called on the key, a match needs text to be a String with the same characters.
	 */
	private void updateSportViews(CharSequence text){
		
		TextView tv;
		Set<Entry<String, TextView>> ets = viewMap.entrySet();
		for(Iterator<Entry<String, TextView>> it = ets.iterator();it.hasNext();){
			Entry<String, TextView> et = it.next();
			String key = et.getKey();
			tv = et.getValue();
			if(!key.equals(text)){
				tv.setBackgroundResource(R.drawable.bg_wish_sport);
				tv.setTextColor(getResources().getColor(R.color.wish_sport_text));
			}else{
				tv.setBackgroundResource(R.drawable.bg_wish_sport_selected);
				tv.setTextColor(getResources().getColor(R.color.white));
			}
		}
		// Only the 不限 choice changes the stored sport here, by clearing the id. For any other name
		// the caller sets selectedSportId itself.
		if(text.equals("不限")){
			selectedSportId = "";
			selectedSportName = text.toString();
			sportAllImg.setImageResource(R.drawable.week_0_pressed);
		}else{
			sportAllImg.setImageResource(R.drawable.week_0);
		}
	}
	
	/**
	 * Toggles the flag at index, updates that button's image, then rebuilds weekstr from the
	 * flags. Turning a flag on first calls initWeek, which clears every other flag and image, so
	 * at most one flag is on afterwards. For example, clicking day 3 gives "3" and clicking it
	 * again gives "".
	 */
	private void updateWeekViews(int index){
		// Cleared first, so a call that leaves no flag set produces an empty weekstr.
		weekstr = "";
		boolean selected = selectedWeeks[index];
		selectedWeeks[index] = !selected;
		if(selectedWeeks[index]){
			initWeek(index);
			switch(index){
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
		}else{
			switch(index){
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
		for(int i=0;i<selectedWeeks.length;i++){
			boolean isSelected = selectedWeeks[i];
			if(isSelected){
				++num;
				// The all flag wins: weekstr becomes "-1" and the loop stops without adding day
				// numbers.
				if(i == 0){
					weekstr = "-1";
					break;
				}
				weekstr += (i+",");
				// If seven day flags are counted, they are folded into the all flag, with weekstr
				// set to "-1" and only the all button shown pressed.
				if(num == 7){
					weekstr = "-1";
					selectedWeeks[0] = true;
					for(int j = 1;j<8;j++)
						selectedWeeks[j] = false;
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
		// Drops the trailing comma left by the loop, so "3," becomes "3". Neither "" nor "-1" ends
		// in a comma, so both stay as they are.
		if(!"".equals(weekstr)&&weekstr.length()>1){
			if(",".equals(weekstr.substring(weekstr.length()-1, weekstr.length()))){
				weekstr = weekstr.substring(0, weekstr.length()-1);
			}
		}
		LogUtil.i("network", weekstr);
	}
	
	/**
	 * Resets all eight flags and images to unselected, then sets only the flag at index.
	 * updateWeekViews draws the pressed image for that index afterwards.
	 */
	private void initWeek(int index){
		weekAllImg.setImageResource(R.drawable.week_0);
		selectedWeeks[0] = false;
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
		
		selectedWeeks[index] = true;
	}
	
	private class OnSexClickListener implements View.OnClickListener{

		public void onClick(View v) {
			// Each button sets the sex code that OK returns and shows the matching set of three
			// images, with exactly one drawn as selected.
			switch(v.getId()){
			case R.id.wish_sort_sex_img:
				sexAllImg.setImageResource(R.drawable.week_0_pressed);
				maleImg.setImageResource(R.drawable.icon_wish_sort_male);
				feMaleImg.setImageResource(R.drawable.icon_wish_sort_female);
				sex = "";
				break;
			case R.id.wish_sort_sex_male_img:
				sexAllImg.setImageResource(R.drawable.week_0);
				maleImg.setImageResource(R.drawable.icon_wish_sort_male_selected);
				feMaleImg.setImageResource(R.drawable.icon_wish_sort_female);
				sex = "1";
				break;
			case R.id.wish_sort_sex_female_img:
				sexAllImg.setImageResource(R.drawable.week_0);
				maleImg.setImageResource(R.drawable.icon_wish_sort_male);
				feMaleImg.setImageResource(R.drawable.icon_wish_sort_female_selected);
				sex = "2";
				break;
			}
		}
		
	}
	private class OnClickListener implements View.OnClickListener{

		/**
		 * Returns the current filters with RESULT_OK. The sport id goes out under "sporttype"
		 * although it came in as "selectedSportId", so the caller must read that key.
		 */
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("sex", sex);
			intent.putExtra("sporttype", selectedSportId);
			intent.putExtra("weekstr", weekstr);
			setResult(RESULT_OK, intent);
			finish();
		}
		
	}
	
	private class OnWeekClickListener implements View.OnClickListener{

		public void onClick(View v) {
			// Maps each week button id to its selectedWeeks index, with 0 for the all button.
			switch(v.getId()){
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
	
	private class OnSportClickListener implements View.OnClickListener{

		public void onClick(View v) {
			// Looks the clicked label up by its own text. The id comes from sportMap, and
			// HashMap.get gives null for a name the map does not hold.
			TextView tv = (TextView) v;
			CharSequence cs = tv.getText();
			TextView sportTxt = viewMap.get(cs);
			sportTxt.setBackgroundResource(R.drawable.bg_wish_sport_selected);
			sportTxt.setTextColor(Color.WHITE);
			selectedSportId = sportMap.get(cs);
			selectedSportName = cs.toString();
			// updateSportViews then resets the other labels, since only this one was highlighted
			// above.
			updateSportViews(cs);
		}
	}
	
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return super.onTouchEvent(event);
	}
}
