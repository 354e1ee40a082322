/*
 * Binds NUser items into a ranked popularity list, reusing rows through a ViewHolder tag. Name,
 * like style, distance, avatar, jlView badge, popularity and sex icon are filled much as in the
 * nearby list. The row at position 0 is handled apart: its rank is shown only within 1 to 200, and
 * a question-mark icon there logs an analytics event and opens MyPercentActivity. Later rows show
 * their rank directly, with that icon and the info text hidden. Ranks 1 to 3 then get medal
 * styling on the rank text.
 */
package com.calrafen.disconver.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.adapter.YYDBaseAdapter;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.main.entity.NUser;
import com.calrafen.my.activity.MyPercentActivity;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.CircleImageView;

public class NearHotAdapter extends YYDBaseAdapter<NUser> {

	public NearHotAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.near_hot_list_item, null);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.near_item_name_text);
			viewHolder.likeView = (TextView) convertView.findViewById(R.id.near_item_like);
			viewHolder.sexView = (TextView) convertView.findViewById(R.id.near_item_sex);
			viewHolder.distanceView = (TextView) convertView.findViewById(R.id.near_item_distance_text);
			viewHolder.photoView = (CircleImageView) convertView.findViewById(R.id.near_item_photo_big);
			viewHolder.popularityView = (TextView) convertView.findViewById(R.id.near_hot_item_popularity);
			viewHolder.numView = (TextView) convertView.findViewById(R.id.near_hot_item_num);
			viewHolder.infoView = (TextView) convertView.findViewById(R.id.near_item_info);
			viewHolder.introView = (ImageView) convertView.findViewById(R.id.near_hot_item_popularity_intro);
			viewHolder.jlView = (ImageView) convertView.findViewById(R.id.near_item_photo_jiaolian);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		convertView.setBackgroundColor(Color.WHITE);
		final NUser user = getItem(position);
		if (user != null) {
			String nick = user.getNick();
			viewHolder.nameView.setText(nick);
			viewHolder.likeView.setBackgroundResource(CommonUtil.getLikeImage(user.getMylike()));

			// parseDouble throws NumberFormatException if the string from dataOr0 is not numeric.
			double dist = Double.parseDouble(CommonUtil.dataOr0(user.getDist()));
			CommonUtil.setDist(viewHolder.distanceView, dist);

			String logo = user.getLogo();
			String url = SysApplication.getInstance().url(logo);
			SysApplication.getInstance().loadImage(url, viewHolder.photoView, 10);
			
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
			
			int popularity=user.getPercent();
			// The popularity label reuses getPercent; a value of 35 shows "35人气".
			viewHolder.popularityView.setText(popularity+"人气");
			
			int sex=user.getSex();
			// Sex values other than 1 and 2 keep the icon left from the row's previous user.
			if (sex==1) {
				viewHolder.sexView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sex1, 0, 0, 0);
			}else if (sex==2) {
				viewHolder.sexView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sex0, 0, 0, 0);
			}
			
			// Rows after the first hide the info text and the question-mark icon, which the first
			// row may have shown before this view was reused.
			if (position>0) {
				viewHolder.introView.setVisibility(View.GONE);
				viewHolder.numView.setText(CommonUtil.dataOr0(user.getRank()));
				viewHolder.infoView.setVisibility(View.GONE);
			}else {
				
				// Rank 150 shows "150" and hides the info text; rank 0, a negative rank or 350
				// shows ">200" with the info text.
				if(user.getRank()<=200&&user.getRank()>0){
				   viewHolder.numView.setText(CommonUtil.dataOr0(user.getRank()));
				   viewHolder.infoView.setVisibility(View.GONE);
				}else{
					viewHolder.numView.setText(">200");
					viewHolder.infoView.setVisibility(View.VISIBLE);
				}
				
				viewHolder.introView.setVisibility(View.VISIBLE);
				// The listener is attached again on each bind of position 0; a recycled view moved
				// to a later position keeps it, but the icon is GONE there.
				viewHolder.introView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "near_click_hot_info");
						mContext.startActivity(new Intent(mContext, MyPercentActivity.class));
					}
				});
			}
			
			
			
			// Ranks 1 to 3 get medal backgrounds with white text. Other
			// positive ranks get a plain background. Rank 0 or below leaves the recycled styling
			// as it was.
			if (user.getRank() > 0) {
				switch (user.getRank()) {
				case 1:
					viewHolder.numView.setBackgroundResource(R.drawable.faxianyundongdaren1_07);
					viewHolder.numView.setTextColor(Color.WHITE);
					break;
				case 2:
					viewHolder.numView.setBackgroundResource(R.drawable.faxianyundongdaren1_13);
					viewHolder.numView.setTextColor(Color.WHITE);
					break;
				case 3:
					viewHolder.numView.setBackgroundResource(R.drawable.faxianyundongdaren1_16);
					viewHolder.numView.setTextColor(Color.WHITE);
					break;
				default:
					// Any rank above 3 undoes the medal background and white text that a recycled
					// view may still show.
					viewHolder.numView.setBackgroundResource(R.color.white);
					viewHolder.numView.setTextColor(mContext.getResources().getColor(R.color.zhengwen));
					break;
				}
			}
			
			
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView nameView;
		TextView distanceView;
		CircleImageView photoView;
		ImageView jlView;
		TextView likeView;
	    TextView sexView; //性别
	    TextView popularityView; //人气
	    TextView numView; //名次
	    TextView infoView; //说明
	    ImageView introView; //问号（说明）
		}
}
