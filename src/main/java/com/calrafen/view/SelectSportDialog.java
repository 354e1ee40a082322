/*
 * A full-screen dialog of sport labels in which tapping one highlights it, reports its label and
 * ID through OnSelectListener, and closes. Two maps connect the parts: viewMap keys each label
 * view by its displayed text, and sportMap keys the IDs from the string array by the name
 * CommonUtil.getProperties returns for each one. A label gets an ID only when that name equals the
 * view's text. initType marks a starting choice, and the next click resets it to the unselected
 * style.
 */
package com.calrafen.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.tools.CommonUtil;

import java.util.HashMap;

/**
 ** @ClassName: SelectSportDialog
 ** @Description: 选择运动类型
 **
 */
public class SelectSportDialog extends Dialog implements View.OnClickListener{
	
	private TextView tennisTxt;
	
	private TextView footballTxt;
	
	private TextView gymTxt;
	
	private TextView badmintonTxt;
	
	private TextView swimmingTxt;
	
	private TextView basketballTxt;
	
	private TextView bikeTxt;
	
	private TextView pingpongTxt;
	
	private TextView runningTxt;
	
	private TextView yogaTxt;
	
	private TextView climbingTxt;
	
	private TextView poolTxt;
	
	private TextView bowlingTxt;
	
	private TextView golfTxt;
	
	private final Context context;
	
	private OnSelectListener onSelectListener;
	
	private String sports[];
	
	/**
	 * Maps name to ID; if two IDs give the same name, the later array entry wins.
	 */
	private HashMap<String, String> sportMap = new HashMap<>();
	
	/**
	 * Keyed by each view's text at construction, so two labels with the same text would keep only
	 * the last view.
	 */
	private HashMap<String, TextView> viewMap = new HashMap<>();
	
	/**
	 * Empty means there is no starting selection; initType sets it.
	 */
	private String likeStart = "";

	public SelectSportDialog(Context context,
			OnSelectListener onSelectListener) {
		super(context, R.style.full_screen_dialog);
		setContentView(R.layout.activity_select_sport);
		this.context = context;
		this.onSelectListener = onSelectListener;
		initView();
		initSportMap();
		// The cast needs the context to be an Activity; any other context throws
		// ClassCastException here.
		setOwnerActivity((Activity) context);
		setCanceledOnTouchOutside(true);
		getWindow().setWindowAnimations(R.style.toast_anim);  //设置窗口弹出动画
	}
	
	private void initView() {
		footballTxt = (TextView) findViewById(R.id.sport_type_football_txt);
		footballTxt.setOnClickListener(this);
		viewMap.put(footballTxt.getText().toString(), footballTxt);
		
		tennisTxt = (TextView) findViewById(R.id.sport_type_tennis_txt);
		tennisTxt.setOnClickListener(this);
		viewMap.put(tennisTxt.getText().toString(), tennisTxt);
		
		gymTxt = (TextView) findViewById(R.id.sport_type_gym_txt);
		gymTxt.setOnClickListener(this);
		viewMap.put(gymTxt.getText().toString(), gymTxt);
		
		badmintonTxt = (TextView) findViewById(R.id.sport_type_badminton_txt);
		badmintonTxt.setOnClickListener(this);
		viewMap.put(badmintonTxt.getText().toString(), badmintonTxt);
		
		swimmingTxt = (TextView) findViewById(R.id.sport_type_swimming_txt);
		swimmingTxt.setOnClickListener(this);
		viewMap.put(swimmingTxt.getText().toString(), swimmingTxt);
		
		basketballTxt = (TextView) findViewById(R.id.sport_type_basketball_txt);
		basketballTxt.setOnClickListener(this);
		viewMap.put(basketballTxt.getText().toString(), basketballTxt);
		
		bikeTxt = (TextView) findViewById(R.id.sport_type_bike_txt);
		bikeTxt.setOnClickListener(this);
		viewMap.put(bikeTxt.getText().toString(), bikeTxt);
		
		pingpongTxt = (TextView) findViewById(R.id.sport_type_pingpong_txt);
		pingpongTxt.setOnClickListener(this);
		viewMap.put(pingpongTxt.getText().toString(), pingpongTxt);
		
		runningTxt = (TextView) findViewById(R.id.sport_type_running_txt);
		runningTxt.setOnClickListener(this);
		viewMap.put(runningTxt.getText().toString(), runningTxt);
		
		yogaTxt = (TextView) findViewById(R.id.sport_type_yoga_txt);
		yogaTxt.setOnClickListener(this);
		viewMap.put(yogaTxt.getText().toString(), yogaTxt);
		
		climbingTxt = (TextView) findViewById(R.id.sport_type_climbing_txt);
		climbingTxt.setOnClickListener(this);
		viewMap.put(climbingTxt.getText().toString(), climbingTxt);
		
		poolTxt = (TextView) findViewById(R.id.sport_type_pool_txt);
		poolTxt.setOnClickListener(this);
		viewMap.put(poolTxt.getText().toString(), poolTxt);
		
		bowlingTxt = (TextView) findViewById(R.id.sport_type_bowling_txt);
		bowlingTxt.setOnClickListener(this);
		viewMap.put(bowlingTxt.getText().toString(), bowlingTxt);
		
		golfTxt = (TextView) findViewById(R.id.sport_type_golf_txt);
		golfTxt.setOnClickListener(this);
		viewMap.put(golfTxt.getText().toString(), golfTxt);
		
		// Tapping the root layout outside the labels closes the dialog without reporting a choice.
		findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectSportDialog.this.dismiss();
			}
		});
	}
	
	private void initSportMap() {
		sports = context.getResources().getStringArray(
				R.array.sports_nonull);
		// Starts at index 1, so the first array entry never gets a name-to-ID mapping.
		for (int i = 1; i < sports.length; i++) {
			String sportName = CommonUtil.getProperties(context, sports[i]);
			sportMap.put(sportName, sports[i]);
		}
	}

	@Override
	public void onClick(View v) {
		// Restores the starting choice to the unselected style before the tapped label is
		// highlighted.
		if(!"".equals(likeStart)){
			TextView sportTxtSatrt = viewMap.get(likeStart);
			sportTxtSatrt
					.setBackgroundResource(R.drawable.bg_wish_sport);
			sportTxtSatrt.setTextColor(Color
					.parseColor("#ff747474"));
		}
		
		TextView textView = (TextView) v;
		CharSequence text = textView.getText();
		// Finds the tapped label's view through its current text, the same key used when the view
		// was stored.
		TextView sportTxt = viewMap.get(text);
		sportTxt.setBackgroundResource(R.drawable.bg_wish_sport_selected);
		sportTxt.setTextColor(Color.WHITE);
		
		// 选中运动
		Intent intent = new Intent();
		String sportId = sportMap.get(text);
		// A label with no matching ID is reported with an empty ID, not null.
		if (sportId == null) {
			sportId = "";
		}
		if(onSelectListener != null){
			onSelectListener.onSelected(text.toString(), sportId);
		}
		dismiss();
	}
	
	/** 
     ** @Title: initType 
     ** @Description:设置选择运动初始值 
     ** @param like
     ** @return void    
     */
    public void initType(String like) {
    	// The literal shown is treated as no choice, so the dialog stays unmarked and the listener
    	// is not called.
    	if(!"选运动".equals(like)){
	    	likeStart = like;
	    	TextView sportTxt = viewMap.get(like);
	    	sportTxt.setBackgroundResource(R.drawable.bg_wish_sport_selected);
	    	sportTxt.setTextColor(Color.WHITE);
	    	
			String sportId = sportMap.get(like);
			if (sportId == null) {
				sportId = "";
			}
			if(onSelectListener != null){
				// Reports the starting choice to the listener right away, before any click.
				onSelectListener.onSelected(like.toString(), sportId);
			}
    	}
    } 
	
	public interface OnSelectListener{
		public void onSelected(String sportName,String sportId);
	}
}
