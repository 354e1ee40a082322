/*
 * Binds a list of nearby users into rows that show the nick, time since the last update, a like
 * label, signature, distance, avatar, age with sex styling, sns badges and level icon, and lets
 * each row invite that user to a team. getView reuses rows through a ViewHolder kept in the view
 * tag and attaches a fresh invite listener on each bind. The listener calls doInvite, which posts
 * the team and user and, on the reply, sets the user's invited flag and calls
 * notifyDataSetChanged. The next getView then draws the button as a disabled "已邀请" or an enabled
 * "邀请". The team id and name are fixed at construction and used for every row's invitation.
 */
package com.calrafen.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.utils.ToastUtil;
import com.common.volleyext.RequestClient;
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

/**
 * 吼一吼人节目适配器
 */
public class NearInviteAdapter extends BaseAdapter {

	private Activity context;
	private List<NUser> list;
	private LayoutInflater layoutInflater;
	/**
	 * Looked up from the hosting activity again on every bound row.
	 */
	ListView peopleListView;
	/**
	 * The team id and name below are sent unchanged with every invitation made from this adapter.
	 */
	private String teamId;// 团队ID
	private String teamName;// 团队名称

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param teamId
	 * @param teamName
	 * @param list
	 */
	public NearInviteAdapter(Activity context, String teamId, String teamName, List<NUser> list) {
		this.context = context;
		this.list = list;
		this.teamId = teamId;
		this.teamName = teamName;
	}

	public int getCount() {
		// A null list counts as empty, so no row is requested.
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			// The inflater is only created when a new row has to be built; recycled rows skip this
			// block.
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
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reset on every bind so a recycled row always starts white.
		convertView.setBackgroundColor(Color.WHITE);

		final NUser user = (NUser) getItem(position);

		if (user != null) {
			final String nick = user.getNick();
			holder.nameView.setText(nick);
			long upTime = user.getUptime();
			Calendar calendar = Calendar.getInstance();
			Long currentTime = calendar.getTimeInMillis();
			// Elapsed milliseconds picks the bucket, e.g. 90 minutes is 5,400,000 ms, which fails
			// the first test and gives 5,400,000 / 3,600,000 = 1, so "1小时前"; an uptime in the
			// future gives a negative difference and lands in the minutes branch.
			Long time = currentTime - upTime;
			if (time < 60 * 60 * 1000) {
				// 不到一小时
				holder.updTimeView.setText(time / (60 * 1000) + "分钟前");
			} else if (time < 24 * 60 * 60 * 1000) {
				// 超过一小时的
				holder.updTimeView.setText(time / (60 * 60 * 1000) + "小时前");
			} else if (time < 7 * 24 * 60 * 60 * 1000) {
				// 超过一天的
				holder.updTimeView.setText(time / (24 * 60 * 60 * 1000) + "天前");
			} else {
				// 一周之前
				holder.updTimeView.setText("1周前");
			}
			// The numeric like value is used as a key for HttpUtil.getProperties, and the text
			// returned for that key is shown.
			String likeString = HttpUtil.getInstance().getProperties(context, String.valueOf(user.getMylike()));
			holder.likeView.setText(likeString);
			String signstr = user.getSignstr();
			// Only an empty signature gets the placeholder; any other value is shown as is.
			holder.moodView.setText("".equals(signstr) ? "暂时还没有签名" : signstr);

			// Double.parseDouble throws NumberFormatException if the text from dataOr0 is not
			// numeric.
			double dist = Double.parseDouble(HttpUtil.getInstance().dataOr0(user.getDist()));
			String logo = user.getLogo();
			// 大头像
			String url = (HttpUtil.getInstance().getProperties(context, "birdBoyAddress")) + logo;
			final String userId = String.valueOf(user.getId());
			// 将获取到的距离采用2.00的方式显示出来
			DecimalFormat fnum = new DecimalFormat("##0.00");
			String dd = fnum.format(dist);
			// Under 0.5 shows "<500米", under 1.0 shows "<1km", otherwise two decimals, e.g. 12.5
			// becomes "12.50km".
			if (dist < 0.5) {
				holder.distanceView.setText("<500米");
			} else if (dist < 1.0) {
				holder.distanceView.setText("<1km");
			} else {
				holder.distanceView.setText(dd + "km");
			}

			// Re-attached on each bind so a recycled button always invites the user now bound to
			// it, using the captured user, id and nick.
			holder.inviteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_create_success_invite_near");
					doInvite(user, teamId, teamName, userId, nick);
				}
			});

			peopleListView = (ListView) context.findViewById(R.id.near_listView);

			SysApplication.getInstance().loadImage(url, holder.photoView, 10);

			String sex = String.valueOf(user.getSex());
			String age = String.valueOf(user.getAge());
			// Sex "1" and "2" each get their own background and icon; any other value leaves both
			// as they were, which on a recycled row is the previous user's styling.
			if ("1".equals(sex)) {
				holder.ageView.setBackgroundResource(R.drawable.xingbie_01);
				holder.ageView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sex_01, 0, 0, 0);
			} else if ("2".equals(sex)) {
				holder.ageView.setBackgroundResource(R.drawable.xingbie_00);
				holder.ageView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sex_00, 0, 0, 0);
			}
			holder.ageView.setText(age);
			// The invited flag is set by doInvite's reply, so after notifyDataSetChanged this
			// branch shows the new state.
			if (user.isInvited()) {
				// 已邀请
				holder.inviteButton.setText("已邀请");
				holder.inviteButton.setEnabled(false);
			} else {
				// 未邀请
				holder.inviteButton.setText("邀请");
				holder.inviteButton.setEnabled(true);
			}
			// Both badges are hidden first, so a recycled row never keeps a badge the current user
			// lacks.
			holder.weiboView.setVisibility(View.GONE);
			holder.qqView.setVisibility(View.GONE);
			snsResponse snsObj = user.getSns();
			if (snsObj != null && snsObj.getMembers() != null) {
				if (snsObj.getMembers().getWeibo() != null) {
					holder.weiboView.setVisibility(View.VISIBLE);
				}
				if (snsObj.getMembers().getQq() != null) {
					holder.qqView.setVisibility(View.VISIBLE);
				}
			}

			String lv = String.valueOf(user.getUlevel());
			// The level number is turned into a string and mapped to a drawable by SysApplication.
			holder.lvView.setBackgroundResource(getLvResource(lv));
		}
		return convertView;

	}

	/**
	 * 等级对应的图标资源
	 * 
	 * @param lv
	 * @return
	 */
	private int getLvResource(String lv) {
		// Delegates to SysApplication's level-to-drawable mapping.
		return SysApplication.getInstance().getLvResource(lv);
	}

	/**
	 * 邀请
	 * 
	 * @param user
	 * @param teamId
	 * @param teamName
	 * @param uid
	 * @param uname
	 */
	public void doInvite(final NUser user, String teamId, String teamName, String uid, String uname) {

		/**
		 * 邀请队员 (POST)
		 * teamid:队ID
		 * teamname:队名称
		 * uids:被邀请用户信息，格式为 用户ID:用户呢称
		 */
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("teamid", teamId);
		params.put("teamname", teamName);
		// uids carries a single "id:nick" pair, e.g. id 42 with nick abc gives "42:abc".
		params.put("uids", uid + ":" + uname);

		RequestClient<BaseResponse> loginReq = new RequestClient<BaseResponse>();
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {

			@Override
			public void onNetworkError() {
			}

			@Override
			public void onLoadComplete(BaseResponse baseResponse) {
				// Success marks the user invited so the button disables; failure clears the flag
				// and shows the server's info text; both paths then redraw the list.
				if (baseResponse.isSuccess()) {
					ToastUtil.showLongMessage(context, "邀请成功，等待Ta加入吧");
					// 标记该用户已邀请，让用户不能重复邀请
					user.setInvited(true);
				} else {
					user.setInvited(false);
					ToastUtil.showLongMessage(context, baseResponse.getInfo());
				}
				notifyDataSetChanged();
			}
		});
		// Posts the params to the invite endpoint and parses the reply as BaseResponse.
		loginReq.executePost(context, "加载中...", "http://www.sportsapp.example/inviteTeamAPI?", BaseResponse.class, params);
	}

	/**
	 * Caches the row's child views so getView skips findViewById on recycled rows.
	 */
	private static class ViewHolder {
		// 头像
		CircleImageView photoView;
		// 姓名
		TextView nameView;
		// 更新时间
		TextView updTimeView;
		// like数
		TextView likeView;
		// 心情（签名）
		TextView moodView;
		// 年龄
		TextView ageView;
		// 距离
		TextView distanceView;
		// 邀请按钮
		Button inviteButton;
		// 徽章
		ImageView weiboView;

		/**
		 * QQ badge, visible only when the user's sns members include a QQ entry.
		 */
		ImageView qqView;
		// 等级
		ImageView lvView;
	}
}
