/*
 * Shows nearby users in the same row format as the plain nearby list, but for inviting them into
 * one team or activity whose id and name are fixed at construction. Tapping invite logs an
 * analytics event and posts aid, aname, userid and uname. The reply callback records the outcome
 * on the NUser with setInvited and refreshes the list. getView then shows invited users' button
 * disabled and labelled "已邀请". The invited state lives on the NUser objects in the list, not in
 * the views, so it survives row recycling.
 */
package com.calrafen.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.utils.ToastUtil;
import com.common.volleyext.RequestClient;
import com.common.volleyext.RequestClient.OnLoadCompleteListener;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.entity.BaseResponse;
import com.calrafen.entity.NUser;
import com.calrafen.entity.snsResponse;
import com.calrafen.tools.HttpUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.CircleImageView;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class NearInviteActionAdapter extends BaseAdapter{

	private Activity context;
	private LayoutInflater layoutInflater;
	private List<NUser> list;
	ListView peopleListView;
	/**
	 * teamId and teamName are sent as aid and aname with every invite this adapter makes.
	 */
	private String teamId;
	private String teamName;
	public NearInviteActionAdapter(Activity context, String teamId, String teamName, List<NUser> list) {
		super();
		this.context = context;
		this.list = list;
		this.teamId = teamId;
		this.teamName = teamName;
	}
	@Override
	public int getCount() {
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
			convertView = layoutInflater.inflate(R.layout.ui_near_invite_item, null);
			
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

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind so each row starts with a white background.
		convertView.setBackgroundColor(Color.WHITE);
		final NUser user = (NUser) getItem(position);
		// For a null entry the row is returned without being filled and keeps its recycled
		// content.
		if(null != user){
			final String nick = user.getNick();
			holder.nameView.setText(nick);
			long upTime = user.getUptime();
			Calendar calendar = Calendar.getInstance();
	        Long currentTime = calendar.getTimeInMillis();
	        Long time = currentTime - upTime;	// 毫秒级
	        // Same buckets as the plain nearby list: 7,200,000 ms (two hours) is not under an hour
	        // but is under a day, so it shows "2小时前"; anything a week old or more shows "1周前".
	        if(time < 1000*60*60 ){
	        	holder.updTimeView.setText(time/(1000*60)+"分钟前");
	        }else if(time < 1000*60*60*24 ){
	        	holder.updTimeView.setText(time/(1000*60*60)+"小时前");
	        }else if(time < 1000*60*60*24*7 ){
	        	holder.updTimeView.setText(time/(1000*60*60*24)+"天前");
	        }else{
	        	holder.updTimeView.setText("1周前");
	        }
			String likeString = HttpUtil.getInstance().getProperties(context,String.valueOf(user.getMylike()));
			holder.likeView.setText(likeString);
			String signstr = user.getSignstr();
			holder.moodView.setText("".equals(signstr)?"暂时还没有签名":signstr);
			// Distance is in km and bucketed: under 0.5 shows "<500米", under 1 shows "<1km", and
			// otherwise two decimals are shown, such as 3.1 becoming "3.10km".
			double dist = Double.parseDouble(HttpUtil.getInstance().dataOr0(user.getDist()));
			String logo = user.getLogo();
			final String url = HttpUtil.getInstance().getProperties(context, "birdBoyAddress")+logo;
			final String userId = String.valueOf(user.getId());
			DecimalFormat fnum = new DecimalFormat("##0.00"); 
			String dd=fnum.format(dist);
			if(dist<0.5){
				holder.distanceView.setText("<500米");
			}else if(dist<1.00){
				holder.distanceView.setText("<1km");
			}else{
				holder.distanceView.setText(dd+"km");
			}
			// userId and nick are captured from this bind, so each button invites the user of the
			// row it was last bound to.
			holder.inviteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "action_invite_near_friends");
					doInvite(user,teamId,teamName,userId,nick);
				}
			});
			peopleListView = (ListView) context.findViewById(R.id.near_listView);
			SysApplication.getInstance().loadImage(url, holder.photoView,10);
			
			String sex = String.valueOf(user.getSex());
			String age = String.valueOf(user.getAge());
			// Only sex codes 1 and 2 restyle the badge; other values keep the recycled row's
			// style.
			if("1".equals(sex)){
				holder.ageView.setBackgroundResource(R.drawable.xingbie_01);
				holder.ageView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sex_01, 0, 0, 0);
			}else if("2".equals(sex)){
				holder.ageView.setBackgroundResource(R.drawable.xingbie_00);
				holder.ageView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sex_00, 0, 0, 0);
			}
			holder.ageView.setText(age);
			// Read from the NUser on every bind, so a user invited before a refresh stays shown as
			// invited with a disabled button.
			if(user.isInvited()){
				holder.inviteButton.setText("已邀请");
				holder.inviteButton.setEnabled(false);
			}else{
				holder.inviteButton.setText("邀请");
				holder.inviteButton.setEnabled(true);
			}
			// Hidden first so a recycled row cannot keep icons from a previous user.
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
	}
	
	private int getLvResource(String lv){
		return SysApplication.getInstance().getLvResource(lv);
	}

    /**
     * Posts the invite for one user. The NUser is final so the callback can update it. Success
     * marks the user invited and shows a wait-for-approval message. Failure marks the user not
     * invited and shows the server's info text. Both branches then call notifyDataSetChanged so
     * the button reflects the new state. onNetworkError leaves the flag unchanged and does not
     * refresh.
     */
    public void doInvite(final NUser user,String teamId,String teamName,String uid,String nick){
    	
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("aid",teamId);
		params.put("aname",teamName);
		params.put("userid",uid);
		params.put("uname",nick);
		RequestClient<BaseResponse> loginReq = new RequestClient<BaseResponse>();
		loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<BaseResponse>() {
			@Override
			public void onLoadComplete(BaseResponse baseResponse) {
				if(baseResponse.isSuccess()){
					ToastUtil.showLongMessage(context, "邀请成功，请等待用户通过!");
					user.setInvited(true);
				}else{
					user.setInvited(false);
					ToastUtil.showLongMessage(context, baseResponse.getInfo());
				}
				notifyDataSetChanged();
			}
			@Override
			public void onNetworkError() {
			}
		});
		loginReq.executePost(context, "加载中...", "http://www.sportmeet.example/inviteActionAPI?", BaseResponse.class, params);
    }
}
