/*
 * Fills the popularity ranking list with one row per NUser, using the base adapter's items,
 * inflater and context. Each row shows the name, a like icon, the distance, the avatar, an
 * optional coach badge, today's popularity gain and the rank. The first row is handled on its own:
 * only it shows the intro icon that opens MyPercentActivity, and it may show ">200" in place of a
 * rank, while later rows always show their rank.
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

/**
 * 人气--今日达人
 */
public class NearTodayAdapter extends YYDBaseAdapter<NUser> {

    public NearTodayAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.near_today_list_item, null);

            holder.nameView = (TextView) convertView.findViewById(R.id.near_item_name_text);
            holder.likeView = (TextView) convertView.findViewById(R.id.near_item_like);
            holder.sexView = (TextView) convertView.findViewById(R.id.near_item_sex);
            holder.distanceView = (TextView) convertView.findViewById(R.id.near_item_distance_text);
            holder.photoView = (CircleImageView) convertView.findViewById(R.id.near_item_photo_big);
            holder.popularityView = (TextView) convertView.findViewById(R.id.near_hot_item_popularity);
            holder.numView = (TextView) convertView.findViewById(R.id.near_hot_item_num);
            holder.infoView = (TextView) convertView.findViewById(R.id.near_item_info);
            holder.introView = (ImageView) convertView.findViewById(R.id.near_hot_item_popularity_intro);
            holder.jlView = (ImageView) convertView.findViewById(R.id.near_item_photo_jiaolian);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows are recycled, so each field is set again on every call.
        convertView.setBackgroundColor(Color.WHITE);
        final NUser user = getItem(position);
        if (user != null) {
            final String nick = user.getNick();
            holder.nameView.setText(nick);

            // The like value is shown as a drawable chosen by CommonUtil rather than as text.
            holder.likeView.setBackgroundResource(CommonUtil.getLikeImage(user.getMylike()));

            final double distance = Double.parseDouble(CommonUtil.dataOr0(user.getDist()));
            CommonUtil.setDist(holder.distanceView, distance);

            // SysApplication.url turns the logo value into the address the image loader fetches.
            String logo = SysApplication.getInstance().url(user.getLogo());

            SysApplication.getInstance().loadImage(logo, holder.photoView, 10);

            // The coach badge shows only for that exact job string, and a positive clevel picks
            // the alternate icon; any other job hides the badge.
            if (user.getJob() != null && "体育教练".equals(user.getJob())) {
                holder.jlView.setVisibility(View.VISIBLE);
                if (user.clevel > 0) {
                    holder.jlView.setImageResource(R.drawable.jiaolianicon54_1);
                } else {
                    holder.jlView.setImageResource(R.drawable.jiaolianicon);
                }
            } else {
                holder.jlView.setVisibility(View.GONE);
            }

            int popularity = user.getIncscore();

            // Only a positive gain is shown, formatted through the score_add string resource; zero
            // or a negative value hides the view.
            if(popularity>0){
                holder.popularityView.setVisibility(View.VISIBLE);
                holder.popularityView.setText(mContext.getString(R.string.score_add,popularity));
            }else{
                holder.popularityView.setVisibility(View.GONE);
            }

            int sex = user.getSex();

            // Only values 1 and 2 set a sex icon, and other values leave the view's drawables as
            // they were.
            if (sex == 1) {
                holder.sexView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sex1, 0, 0, 0);
            } else if (sex == 2) {
                holder.sexView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sex0, 0, 0, 0);
            }
            // Rows after the first show their rank directly and hide both the intro and the info
            // views.
            if (position > 0) {
                holder.introView.setVisibility(View.GONE);
                holder.numView.setText(CommonUtil.dataOr0(user.getRank()));
                holder.infoView.setVisibility(View.GONE);
            } else {
                // For the first row, ranks 1 to 200 are shown as numbers. A rank of 0 or less, or
                // above 200, shows ">200" and reveals the info text, so rank 350 shows ">200".
                if (user.getRank() <= 200 && user.getRank() > 0) {
                    holder.numView.setText(CommonUtil.dataOr0(user.getRank()));
                    holder.infoView.setVisibility(View.GONE);
                } else {
                    holder.numView.setText(">200");
                    holder.infoView.setVisibility(View.VISIBLE);
                }
                holder.introView.setVisibility(View.VISIBLE);
                // Tapping the intro icon records an analytics event and then opens
                // MyPercentActivity.
                holder.introView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(BaseApplication.getAppContext(), "near_click_today_info");
                        mContext.startActivity(new Intent(mContext, MyPercentActivity.class));
                    }
                });
            }
            //rank
            if (user.getRank() > 0) {
                // Ranks 1 to 3 each get their own badge drawable with white text, and every other
                // positive rank gets a white background with body text color. A rank of 0 or less
                // leaves the badge styling unchanged.
                switch (user.getRank()) {
                    case 1:
                        holder.numView.setBackgroundResource(R.drawable.faxianyundongdaren1_07);
                        holder.numView.setTextColor(Color.WHITE);
                        break;
                    case 2:
                        holder.numView.setBackgroundResource(R.drawable.faxianyundongdaren1_13);
                        holder.numView.setTextColor(Color.WHITE);
                        break;
                    case 3:
                        holder.numView.setBackgroundResource(R.drawable.faxianyundongdaren1_16);
                        holder.numView.setTextColor(Color.WHITE);
                        break;
                    default:
                        holder.numView.setBackgroundResource(R.color.white);
                        holder.numView.setTextColor(mContext.getResources().getColor(R.color.zhengwen));
                        break;
                }
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView nameView;
        TextView likeView;
        TextView sexView;
        TextView distanceView;
        TextView popularityView;
        TextView numView;
        TextView infoView;
        CircleImageView photoView;

        ImageView introView;
        ImageView jlView;
    }
}
