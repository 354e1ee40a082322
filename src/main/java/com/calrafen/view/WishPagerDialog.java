/*
 * Shows a full-screen dialog holding a horizontal pager of wish cards, one page per entry in the
 * supplied list. The constructor sets the layout, then installs the inner adapter, which builds
 * each page on demand by indexing into users and filling in the name, age, time, tags and avatar.
 * Taps on a page open a profile screen or a chat screen, or dismiss the dialog. The list is kept
 * by reference, so the adapter's count and pages follow whatever it holds.
 */
package com.calrafen.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.main.activity.UserInfoActivity;
import com.calrafen.main.entity.User;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.message.activity.SingleChatActivity;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.wish.entity.WishDetail;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WishPagerDialog extends Dialog implements ViewPager.OnPageChangeListener{

	private ViewPager mJazzyPager;

	private LinearLayout  parentLayout;
	
	private List<WishDetail> users;
	
	private final Context context;
	
	public WishPagerDialog(Context context, List<WishDetail> users) {
		super(context, R.style.full_screen_dialog);
		setContentView(R.layout.activity_wish_pager);
		setCanceledOnTouchOutside(true);
		// The cast means the context passed in must be an Activity.
		setOwnerActivity((Activity) context);
		this.context = context;
		this.users = users;
		
		mJazzyPager = (ViewPager) findViewById(R.id.pager);
		// Must run after setContentView, since findViewById can only find the pager once the
		// layout is inflated.
		mJazzyPager.setOnPageChangeListener(this);
		setupJazziness();
	}

	private void setupJazziness() {
		mJazzyPager.setAdapter(new WishAdapter());
		// Side padding of 58 density-scaled units; at density 2 this gives 116 px of padding and a
		// 58 px gap between pages.
		int padding = (int) (58 * BaseApplication.sDensity);
		mJazzyPager.setPadding(padding, 0, padding, 0);
		// Disabling clipping lets the neighbouring pages draw inside the padding, so their edges
		// peek in at both sides.
		mJazzyPager.setClipToPadding(false);
		mJazzyPager.setPageMargin(padding / 2);
	}
	
	

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Selecting a page only sends an analytics event; no view state changes.
		MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_map_pager_scroll");
		
	}
	
	private class WishAdapter extends PagerAdapter {

		private ArrayList<View> views = new ArrayList<View>();

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View view = LayoutInflater.from(context).inflate(
					R.layout.ui_wish_pager_item, null);
			
			// A tap anywhere on the page outside the profile card closes the dialog.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
					
				}
			});
			
			// Swallow clicks on the profile card so they don't dismiss the dialog
			view.findViewById(R.id.profile_layout_lay).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			
			TextView ageText = (TextView) view.findViewById(R.id.wish_dialog_age_txt);
			TextView nickText = (TextView) view.findViewById(R.id.wish_dialog_name_txt);
			TextView timeText = (TextView) view.findViewById(R.id.wish_dialog_time_txt);
			TextView infoText = (TextView) view.findViewById(R.id.wish_dialog_detail_txt);
			
			TextView chatText = (TextView) view.findViewById(R.id.wish_dialog_chat_btn);
			
			CircleImageView logoView = (CircleImageView) view.findViewById(R.id.wish_dialog_logo);
			CircleImageView logoBg = (CircleImageView) view.findViewById(R.id.wish_dialog_logo_bg);
			
			// Positions run from 0 to getCount() - 1, so they always index into users.
			final WishDetail user = users.get(position);
			
			if(user.getSex() == 1){
				logoBg.setImageResource(R.drawable.bg_wish_profile_male);
			}else{
				logoBg.setImageResource(R.drawable.bg_wish_profile_female);
			}
			
			// Hides the chat button when the logged-in account is the author of this wish; the
			// Long id is unboxed for the comparison.
			chatText.setVisibility(LoginInfo.getInstance().getAccount(context).getUserid() ==  user.getUserid().longValue() ? View.GONE: View.VISIBLE);
			
			String date = user.getUptime();
			String nick = user.getUname();
			int age = user.getAge();
			
			nickText.setText(nick);
			ageText.setText(age + "岁");
			
			// The time is set only when the upload string is non-empty; it is parsed with the
			// Date(String) constructor.
			if (date != null && !"".equals(date)) {
				com.calrafen.tools.Util.setTime(timeText,new Date(date).getTime());
			}
			
			setDetail(user, infoText);
			
			SysApplication.getInstance().loadImage(SysApplication.getInstance().url(user.getUlogo()), logoView, 0);
			
			logoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_map_to_person_detail");
					Intent intent = new Intent(context,UserInfoActivity.class);
					intent.putExtra("userId", user.getUserid());
					context.startActivity(intent);
				}
			});
			
			chatText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_map_to_person_chat");
					
					Intent  intent = new Intent(context,SingleChatActivity.class);
					
					// The chat screen receives a User, so the id, logo and nickname are copied
					// over from the wish entry.
					User userReal = new User();
					userReal.setUserid(user.getUserid());
					userReal.setLogo(user.getUlogo());
					userReal.setNick(user.getUname());
					
					intent.putExtra("user", userReal);
					context.startActivity(intent);
					
				}
			});
			
			container.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			views.add(view);
			return view;

		}
		
		private void setDetail(WishDetail user,TextView infoText){
			
			String detail = user.getInfo();
			
			String tagsString = CommonUtil.dataOrNull(user.getTag());
			
			// The pipe is escaped because split takes a regex, in which a bare | means
			// alternation.
			String[] tags = tagsString.split("\\|");
			
			String tag = "";
			for(String t : tags){
				// Empty pieces, such as those from "a||b", add nothing; each kept tag is formatted
				// and followed by a comma.
				if(!"".equals(t))
				tag += context.getResources().getString(R.string.hot_tag_item, t) + ",";
			}
			
			if("".equals(tag)){
				
				infoText.setText(detail);
				
			}else{
				
				// Drops the trailing comma; for tags "a|b" the text becomes detail + formatted a +
				// "," + formatted b.
				SpannableString s = new SpannableString(detail + tag.substring(0, tag.length() - 1));
				
				if(tags.length > 0){
					
					// Colours the first formatted tag, with the end offset taken as two past the
					// raw length of tags[0].
					s.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.topic_add_blue)), detail.length(), detail.length() + tags[0].length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if(tags.length > 1){
					// Starts one character past the first span's end, which skips the joining
					// comma, and colours everything to the end of the text.
					s.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.topic_add_blue)), detail.length() + tags[0].length() + 3, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
				infoText.setText(s);
			}
			
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			container.removeView((View) obj);
		}

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// Each page's key object is its own view, so the test is identity.
			return view == obj;
		}
	}
	
}
