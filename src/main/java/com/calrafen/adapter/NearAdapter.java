/*
 * Renders the nearby-people list from NUser objects. Each row shows the name, a relative
 * last-update time, a like label taken from the app properties, the signature, a distance bucket,
 * the avatar, an age badge styled by sex, social-account icons and a level icon. The invite button
 * adds the user to the shared InviteHelp list. While that list is non-empty it also reveals the
 * invite bar in the host activity and refreshes that activity's inviteAdapter, so inviting depends
 * on the NearActivity passed in. The message button opens a chat only when the IM login check
 * passes; otherwise it starts an IM login and that tap opens no chat.
 */
package com.calrafen.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.activity.ChatActivity;
import com.calrafen.activity.NearActivity;
import com.calrafen.entity.NUser;
import com.calrafen.entity.snsResponse;
import com.calrafen.other.InviteHelp;
import com.calrafen.service.YYDService;
import com.calrafen.tools.HttpUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.tools.Util;
import com.calrafen.tools.echat.MyHXSDKHelper;
import com.calrafen.view.CircleImageView;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

public class NearAdapter extends BaseAdapter{
    //附近的人
	private Activity context;
	private LayoutInflater layoutInflater;
	private List<NUser> list;
	/**
	 * Host screen whose inviteAdapter is refreshed after an invite; when it is null, the invite
	 * button does nothing.
	 */
	private NearActivity fragment;
	
	private final int SUCCESS = 0x111;
	private final int FAILD = 0x222;
	private final int NO_LOGIN = 0x404;
	ListView peopleListView;
	Runnable runnable;
	String info = "";
	int code = 88;
	public NearAdapter(Activity context,NearActivity fragment, List<NUser> list) {
		super();
		this.context = context;
		this.list = list;
		this.fragment = fragment;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before any data is set.
		return list!=null ? list.size():0;
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView==null){
			layoutInflater = LayoutInflater.from(context);
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.near_list_item, null);
			
			holder.nameView = (TextView) convertView.findViewById(R.id.near_item_name_text);
			holder.updTimeView = (TextView) convertView.findViewById(R.id.near_item_updTime_text);
			holder.likeView = (TextView) convertView.findViewById(R.id.near_item_like);
			holder.moodView = (TextView) convertView.findViewById(R.id.near_item_mood);
			holder.distanceView = (TextView) convertView.findViewById(R.id.near_item_distance_text);
			holder.inviteButton = (Button) convertView.findViewById(R.id.near_item_invite);
			holder.photoView = (CircleImageView) convertView.findViewById(R.id.near_item_photo_big);
			holder.ageView = (TextView) convertView.findViewById(R.id.near_item_age);
			holder.weiboView = (ImageView) convertView.findViewById(R.id.near_item_weibo);
			holder.qqView = (ImageView) convertView.findViewById(R.id.near_item_qq);
			holder.lvView = (ImageView) convertView.findViewById(R.id.near_item_lv);
			holder.msgBtn = (TextView) convertView.findViewById(R.id.near_item_send_msg_btn);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, so each row, recycled or new, starts with a white background.
		convertView.setBackgroundColor(Color.WHITE);
		final NUser user = (NUser) getItem(position);
		// For a null entry the row is returned without being filled, so a recycled view keeps the
		// content it last showed.
		if(null != user){
			final String nick = user.getNick();
			holder.nameView.setText(nick);
			long upTime = user.getUptime();
			setTime(holder.updTimeView,upTime);
			// The like label is looked up in the app properties, using the numeric mylike value as
			// the key.
			String likeString = HttpUtil.getInstance().getProperties(context,String.valueOf(user.getMylike()));
			holder.likeView.setText(likeString);
			String signstr = user.getSignstr();
			// An empty signature shows a "no signature yet" placeholder; a null one passes
			// straight to setText.
			holder.moodView.setText("".equals(signstr)?"暂时还没有签名":signstr);
			// Distance is in km. For example, 0.3 shows "<500米", 0.8 shows "<1km", and 12.3 shows
			// "12.30km".
			double dist = Double.parseDouble(HttpUtil.getInstance().dataOr0(user.getDist()));
			String logo = user.getLogo();
			final String url = HttpUtil.getInstance().getProperties(context, "birdBoyAddress")+logo;
			String userId = String.valueOf(user.getId());
			// The pattern ##0.00 always keeps two decimals and at least one integer digit, so 0.5
			// becomes "0.50".
			DecimalFormat fnum = new DecimalFormat("##0.00"); 
			String dd=fnum.format(dist);
			if(dist<0.5){
				holder.distanceView.setText("<500米");
			}else if(dist<1.00){
				holder.distanceView.setText("<1km");
			}else{
				holder.distanceView.setText(dd+"km");
			}
			holder.inviteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(fragment!=null){
						// Adds this user's avatar address, id and nick to the shared invite list.
						// The size check that follows shows the invite bar and refreshes the
						// host's invite list once that list has at least one entry.
						InviteHelp.getIntance(context).addInvite(url,userId,nick);
						if(InviteHelp.getIntance(context).listInvite.size()>0){
							LinearLayout l = (LinearLayout)context.findViewById(R.id.near_invite_layout);
							l.setVisibility(View.VISIBLE);
							fragment.inviteAdapter.notifyDataSetChanged();
						}
					}
				}
			});
			peopleListView = (ListView) context.findViewById(R.id.near_listView);
			SysApplication.getInstance().loadImage(url, holder.photoView,10);
			String sex = String.valueOf(user.getSex());
			String age = String.valueOf(user.getAge());
			// Sex code 1 or 2 chooses the badge background and icon. Any other value leaves
			// whatever style the recycled view last had.
			if("1".equals(sex)){
				holder.ageView.setBackgroundResource(R.drawable.xingbie_01);
				holder.ageView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sex_01, 0, 0, 0);
			}else if("2".equals(sex)){
				holder.ageView.setBackgroundResource(R.drawable.xingbie_00);
				holder.ageView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sex_00, 0, 0, 0);
			}
			holder.ageView.setText(age);
			// Both icons are hidden first so a recycled row drops the previous user's icons. Each
			// one reappears only when the sns members object has that account.
			holder.weiboView.setVisibility(View.GONE);
			holder.qqView.setVisibility(View.GONE);
			snsResponse snsObj = user.getSns();
			if(null != snsObj && null != snsObj.getMembers()){
				if(null!=snsObj.getMembers().getWeibo()){
					holder.weiboView.setVisibility(View.VISIBLE);
				}
				if(null!=snsObj.getMembers().getQq()){
					holder.qqView.setVisibility(View.VISIBLE);
				}
			}
			String lv = String.valueOf(user.getUlevel());
			holder.lvView.setBackgroundResource(getLvResource(lv));
			holder.msgBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks the IM login state. When not logged in, this tap only starts the
					// login and does not open the chat.
					MyHXSDKHelper hxSDKHelper = new MyHXSDKHelper();
					boolean isLogin = hxSDKHelper.isLogin(context);
					if(!isLogin){
						YYDService.loginIm(context);
					}else{
				    	startChatActivity(user);
					}
				}
			});
		}
		return convertView;
	}
	private static class ViewHolder{
		TextView nameView;
		TextView updTimeView;
		TextView likeView;
		TextView moodView;
		TextView distanceView;
		Button inviteButton;
		CircleImageView photoView;
		TextView ageView;
		ImageView weiboView;
		ImageView qqView;
		ImageView lvView;
		TextView msgBtn;
	}
	
	
	/**
	 * Buckets the milliseconds elapsed since upTime: under an hour shows minutes, under a day
	 * shows hours, under a week shows days, and anything older shows a fixed "1周前". Integer
	 * division truncates, so 5,400,000 ms (90 minutes) shows "1小时前". Every threshold fits in int;
	 * the largest, one week, is 604,800,000.
	 */
	private void setTime(TextView holder,long upTime){
		Calendar calendar = Calendar.getInstance();
        Long currentTime = calendar.getTimeInMillis();
        Long time = currentTime - upTime;	// 毫秒级
        if(time < 1000*60*60 ){
        	holder.setText(time/(1000*60)+"分钟前");
        }else if(time < 1000*60*60*24 ){
        	holder.setText(time/(1000*60*60)+"小时前");
        }else if(time < 1000*60*60*24*7 ){
        	holder.setText(time/(1000*60*60*24)+"天前");
        }else{
        	holder.setText("1周前");
        }
	}

	
	private int getLvResource(String lv){
		return SysApplication.getInstance().getLvResource(lv);
	}
	/**
	 * Logs an analytics event, then opens a one-to-one chat (chatType 1). It passes the IM name
	 * derived from the uid, the nick, the uid as a string, and the avatar address resolved by
	 * SysApplication.url.
	 */
	private void startChatActivity(NUser user){
		MobclickAgent.onEvent(BaseApplication.getAppContext(), "near_click_chat");
		long uid = user.getId();
		final String imName = Util.getImNameByUid(String.valueOf(uid));
		final Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("chatType", 1);
		intent.putExtra("userId", imName);
		intent.putExtra("toNick", user.getNick());
		intent.putExtra("toUid", String.valueOf(uid));
		String pUrl = user.getLogo();
		String url = SysApplication.getInstance().url(pUrl);
		intent.putExtra("toProfile", url);
		context.startActivity(intent);
	}
}
