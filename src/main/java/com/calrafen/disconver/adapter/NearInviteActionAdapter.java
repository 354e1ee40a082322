/*
 * Lists found users, each with a button that invites them to the team or activity given by teamId
 * and teamName. getView binds one NUser into a recycled row: relative update time, like text,
 * signature, distance bucket, avatar, sex-styled age, SNS icons and a level icon. The button logs
 * an analytics event and calls doInvite, which posts the ids and names. Its response sets the
 * user's invited flag and calls notifyDataSetChanged, so the next getView shows the button as
 * disabled "已邀请" or enabled "邀请". The invited state thus lives on the NUser objects in the list.
 */
package com.calrafen.disconver.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.utils.ToastUtil;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.main.entity.BaseResponse;
import com.calrafen.main.entity.NUser;
import com.calrafen.main.entity.snsResponse;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.CircleImageView;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class NearInviteActionAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<NUser> list;
	private Activity context;
	/**
	 * Fixed at construction and sent as aid and aname with every invite.
	 */
	private String teamId;
	private String teamName;

	/**
	 * 创建一个新的实例 NearInviteActionAdapter.
	 * 
	 * @param context
	 * @param teamId
	 * @param teamName
	 * @param mNUserList 查找到的用户
	 */
	public NearInviteActionAdapter(Activity context, String teamId, String teamName, List<NUser> mNUserList) {
		this.context = context;
		this.list = mNUserList;
		this.teamId = teamId;
		this.teamName = teamName;
	}

	@Override
	public int getCount() {
		// A null list yields no rows.
		return list != null ? list.size() : 0;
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
		ViewHolder viewHolder;
		if (convertView == null) {
			layoutInflater = LayoutInflater.from(context);
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.ui_near_invite_item, null);

			viewHolder.nameView = (TextView) convertView.findViewById(R.id.near_item_name_text);
			viewHolder.updTimeView = (TextView) convertView.findViewById(R.id.near_item_updTime_text);
			viewHolder.likeView = (TextView) convertView.findViewById(R.id.near_item_like);
			viewHolder.moodView = (TextView) convertView.findViewById(R.id.near_item_mood);
			viewHolder.distanceView = (TextView) convertView.findViewById(R.id.near_item_distance_text);
			viewHolder.inviteButton = (Button) convertView.findViewById(R.id.near_item_invite);
			viewHolder.photoView = (CircleImageView) convertView.findViewById(R.id.near_item_photo_big);
			viewHolder.ageView = (TextView) convertView.findViewById(R.id.near_item_age);
			viewHolder.weiboView = (ImageView) convertView.findViewById(R.id.near_item_weibo);
			viewHolder.qqView = (ImageView) convertView.findViewById(R.id.near_item_qq);
			viewHolder.lvView = (ImageView) convertView.findViewById(R.id.near_item_lv);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		convertView.setBackgroundColor(Color.WHITE);

		final NUser user = (NUser) this.getItem(position);
		if (null != user) {
			final String nick = user.getNick();
			viewHolder.nameView.setText(nick);

			long upTime = user.getUptime();
			Calendar calendar = Calendar.getInstance();
			Long currentTime = calendar.getTimeInMillis();
			Long time = currentTime - upTime;
			// Elapsed milliseconds are bucketed with integer division. 90 minutes is 5,400,000 ms:
			// not under 3,600,000 but under 86,400,000, so 5,400,000/60/60/1000 gives "1小时前".
			// Under a minute shows "0分钟前", and 7 days or more always shows "1周前".
			if (time < 1000 * 60 * 60) {
				viewHolder.updTimeView.setText((time / 60 / 1000) + "分钟前");
			} else if (time < 1000 * 60 * 60 * 24) {
				viewHolder.updTimeView.setText((time / 60 / 60 / 1000) + "小时前");
			} else if (time < 1000 * 60 * 60 * 24 * 7) {
				viewHolder.updTimeView.setText((time / 24 / 60 / 60 / 1000) + "天前");
			} else {
				viewHolder.updTimeView.setText("1周前");
			}

			// The like text is looked up with the mylike value as a string key.
			String likeString = CommonUtil.getProperties(context, String.valueOf(user.getMylike()));
			viewHolder.likeView.setText(likeString);

			String signstr = user.getSignstr();
			// Only the empty string is replaced by the placeholder text.
			viewHolder.moodView.setText("".equals(signstr) ? "暂时还没有签名" : signstr);

			double dist = Double.parseDouble(CommonUtil.dataOr0(user.getDist()));

			String logo = user.getLogo();
			String url = CommonUtil.url(logo);
			final String userId = String.valueOf(user.getId());

			// dist is read as kilometres: values below 0.5 and below 1 get fixed labels, and
			// anything else gets two decimals, so 3.456 shows "3.46km".
			DecimalFormat fnum = new DecimalFormat("##0.00");
			String dd = fnum.format(dist);
			if (dist < 0.5) {
				viewHolder.distanceView.setText("<500米");
			} else if (dist < 1) {
				viewHolder.distanceView.setText("<1km");
			} else {
				viewHolder.distanceView.setText(dd + "km");
			}

			// A new listener on each bind captures this row's user, so a recycled button always
			// invites the user now shown.
			viewHolder.inviteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "action_invite_near_friends");
					doInvite(user, teamId, teamName, userId, nick);
				}
			});

			SysApplication.getInstance().loadImage(url, viewHolder.photoView, 10);

			String sex = String.valueOf(user.getSex());
			String age = String.valueOf(user.getAge());
			if ("1".equals(sex)) {
				viewHolder.ageView.setBackgroundResource(R.drawable.xingbie_01);
				viewHolder.ageView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sex_01, 0, 0, 0);
			} else if ("2".equals(sex)) {
				viewHolder.ageView.setBackgroundResource(R.drawable.xingbie_00);
				viewHolder.ageView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sex_00, 0, 0, 0);
			}
			viewHolder.ageView.setText(age);

			// 是否已邀请
			if (user.isInvited()) {
				// Text and enabled state are set in both branches because a recycled button may
				// carry the other state.
				viewHolder.inviteButton.setText("已邀请");
				viewHolder.inviteButton.setEnabled(false);
			} else {
				viewHolder.inviteButton.setText("邀请");
				viewHolder.inviteButton.setEnabled(true);
			}

			// 是否绑定QQ微博
			viewHolder.weiboView.setVisibility(View.GONE);
			viewHolder.qqView.setVisibility(View.GONE);
			snsResponse snsObj = user.getSns();
			// Both icons are hidden first, then each is shown only if its SNS member is non-null.
			if (snsObj != null && snsObj.getMembers() != null) {
				if (snsObj.getMembers().getWeibo() != null) {
					viewHolder.weiboView.setVisibility(View.VISIBLE);
				}
				if (snsObj.getMembers().getQq() != null) {
					viewHolder.qqView.setVisibility(View.VISIBLE);
				}
			}
			String lv = String.valueOf(user.getUlevel());
			// The level number is passed as a string to SysApplication.getLvResource to get the
			// background drawable.
			viewHolder.lvView.setBackgroundResource(getLvResource(lv));

		}
		return convertView;
	}

	private int getLvResource(String lv) {

		return SysApplication.getInstance().getLvResource(lv);
	}

	/**
	 * 发送邀请
	 * 
	 * @param user  被邀请的用户
	 */
	public void doInvite(final NUser user, final String teamId, final String teamName, String uid, String nick) {

		// The request uses aid and aname for the team, and userid and uname for the invitee.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("aid", teamId);
		params.put("aname", teamName);
		params.put("userid", uid);
		params.put("uname", nick);

		RequestClient<BaseResponse> loginReq = new RequestClient<BaseResponse>();
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {

			@Override
			public void onLoadComplete(BaseResponse baseResponse) {
				// Success marks the user invited; failure clears the flag and shows the server's
				// info text.
				if (baseResponse.isSuccess()) {
					ToastUtil.showLongMessage(context, "邀请成功，请等待用户通过!");
					user.setInvited(true);
				} else {
					user.setInvited(false);
					ToastUtil.showLongMessage(context, baseResponse.getInfo());
				}
				// Refreshing runs getView again, which redraws the button from the updated flag.
				notifyDataSetChanged();
			}

			@Override
			public void onNetworkError() {
			}
		});
		loginReq.executePost(context, "加载中...", "http://www.sportsapp.example/inviteActionAPI?", BaseResponse.class, params);
	}

	private static class ViewHolder {
		TextView nameView;
		TextView updTimeView;
		TextView distanceView;
		Button inviteButton;
		CircleImageView photoView;
		ImageView weiboView;
		ImageView qqView;
		ImageView lvView;
		TextView moodView; // 签名
		TextView likeView; // Likestyle
		TextView ageView; // 年纪
	}
}
