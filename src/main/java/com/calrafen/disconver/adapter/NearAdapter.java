/*
 * Binds NUser items from the YYDBaseAdapter base into rows of a nearby-user list, with a
 * ViewHolder tag so each row is inflated and looked up once. For each non-null user getView fills
 * the nick, like-style background, signature, distance, avatar, jlView badge, a sex-styled age
 * badge and a score string. A null item leaves the recycled row as it was, apart from its white
 * background.
 */
package com.calrafen.disconver.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.adapter.YYDBaseAdapter;
import com.calrafen.R;
import com.calrafen.main.entity.NUser;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.CircleImageView;

public class NearAdapter extends YYDBaseAdapter<NUser> {

	public NearAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.near_list_item, null);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.near_item_name_text);
			viewHolder.likeView = (TextView) convertView.findViewById(R.id.near_item_like);
			viewHolder.moodView = (TextView) convertView.findViewById(R.id.near_item_mood);
			viewHolder.percnetView = (TextView) convertView.findViewById(R.id.near_item_perent);
			viewHolder.distanceView = (TextView) convertView.findViewById(R.id.near_item_distance_text);
			viewHolder.photoView = (CircleImageView) convertView.findViewById(R.id.near_item_photo_big);
			viewHolder.ageView = (TextView) convertView.findViewById(R.id.near_item_age);
			viewHolder.createrView = (ImageView) convertView.findViewById(R.id.near_item_group_creater);
			viewHolder.jlView = (ImageView) convertView.findViewById(R.id.near_item_photo_jiaolian);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, not only on inflation, so a reused row never keeps another
		// background.
		convertView.setBackgroundColor(Color.WHITE);
		final NUser user = getItem(position);
		if (user != null) {
			String nick = user.getNick();
			viewHolder.nameView.setText(nick);
			viewHolder.likeView.setBackgroundResource(CommonUtil.getLikeImage(user.getMylike()));

			String signstr = user.getSignstr();
			// Null or empty hides the signature; the else branch makes it visible again because a
			// recycled row may have been hidden.
			if (signstr==null||"".equals(signstr)) {
				viewHolder.moodView.setVisibility(View.GONE);
			}else {
				viewHolder.moodView.setVisibility(View.VISIBLE);
				viewHolder.moodView.setText(signstr);
			}
			
			// parseDouble throws NumberFormatException if the string from dataOr0 is not numeric.
			double dist = Double.parseDouble(CommonUtil.dataOr0(user.getDist()));
			CommonUtil.setDist(viewHolder.distanceView, dist);

			String logo = user.getLogo();
			String url = SysApplication.getInstance().url(logo);
			SysApplication.getInstance().loadImage(url, viewHolder.photoView, 10);
			// The badge appears only for the fixed job string, with the alternate icon when clevel
			// is above 0; every other job hides it.
			if (user.getJob()!=null&&"体育教练".equals(user.getJob())) {
				viewHolder.jlView.setVisibility(View.VISIBLE);
				if (user.clevel>0) {
					viewHolder.jlView.setImageResource(R.drawable.jiaolianicon54_1);
				}else {
					viewHolder.jlView.setImageResource(R.drawable.jiaolianicon);
				}
			}else {
				viewHolder.jlView.setVisibility(View.GONE);
			}

			String sex = String.valueOf(user.getSex());
			String age = String.valueOf(user.getAge());
			// Only sex 1 or 2 restyles the badge; any other value leaves the background and icon
			// this view had for its previous user, while the age text is always replaced.
			if ("1".equals(sex)) {
				viewHolder.ageView.setBackgroundResource(R.drawable.xingbie_01);
				viewHolder.ageView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.sex_01, 0, 0, 0);
			} else if ("2".equals(sex)) {
				viewHolder.ageView.setBackgroundResource(R.drawable.xingbie_00);
				viewHolder.ageView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.sex_00, 0, 0, 0);
			}
			viewHolder.ageView.setText(age);
			// The score resource is used as a format string with getPercent as its argument.
			viewHolder.percnetView.setText(mContext.getResources().getString(R.string.score, user.getPercent()));//评分
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView createrView;
		TextView nameView;
		TextView distanceView;
		CircleImageView photoView;
		TextView moodView; // 签名
		ImageView jlView; //教练形式
		TextView likeView; // Likestyle
		TextView percnetView; //评分
		TextView ageView;
	}
}
