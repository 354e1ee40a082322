/*
 * Lists nearby users as rows with an invite button for one team, and sends the invite to the
 * server when a button is tapped. getView fills each recycled row from an NUser. doInvite posts
 * the team id, the team name and the user's id and nick. Its completion callback writes the result
 * into that same NUser's invited flag and calls notifyDataSetChanged, so the next getView pass
 * redraws the button as disabled or enabled. The team id and name are fixed at construction and
 * shared by every row's invite.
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

/**
 * 附近的人-组队邀请
 */
public class NearInviteAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, to look up properties and to load images, and also as the context for
     * the invite request and its toasts.
     */
    private Activity context;
    /**
     * Backing rows, held without copying, so changes the caller makes show after
     * notifyDataSetChanged; a null list gives zero rows.
     */
    private List<NUser> list;

    private String teamId;
    private String teamName;

    private LayoutInflater layoutInflater;

    public NearInviteAdapter(Activity context,String teamId,String teamName, List<NUser> list) {
        super();
        this.context = context;
        this.list = list;

        this.teamId = teamId;
        this.teamName = teamName;
    }

    public int getCount() {
        return list != null ? list.size() : 0;
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Rows are inflated only when no recycled view is passed in; the holder stored as the tag
        // saves repeated findViewById calls when a row is reused.
        if (convertView == null) {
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
        
        // Each field below is set again on every call, because a recycled row still shows the
        // previous user's values.
        convertView.setBackgroundColor(Color.WHITE);
        final NUser user = (NUser) getItem(position);

        if (user != null) {
            final String nick = user.getNick();
            holder.nameView.setText(nick);

            // upTime is compared directly with the current time in milliseconds, and each band
            // uses integer division, so partial units are dropped. An age of 90 minutes
            // (5,400,000) fails the one-hour test, passes the one-day test and gives 5,400,000 /
            // 3,600,000 = 1, shown as "1小时前". Ages of a week or more all show "1周前".
            long upTime = user.getUptime();
            Calendar cd = Calendar.getInstance();
            Long time = cd.getTimeInMillis();

            if ((time - upTime) < (1000 * 60 * 60)) {//一小时内
                holder.updTimeView.setText((time - upTime) / (1000 * 60) + "分钟前");
            } else if ((time - upTime) < (1000 * 60 * 60 * 24)) {//一天内
                holder.updTimeView.setText((time - upTime) / (1000 * 60 * 60) + "小时前");
            } else if ((time - upTime) < (1000 * 60 * 60 * 24 * 7)) {//一周内
                holder.updTimeView.setText((time - upTime) / (1000 * 60 * 60 * 24) + "天前");
            } else {
                holder.updTimeView.setText("1周前");
            }

            // The like value is used as a key into the app's properties, and the string found
            // there is what the row shows.
            final String likeString = CommonUtil.getProperties(context, String.valueOf(user.getMylike()));
            holder.likeView.setText(likeString);
            String signstr = user.getSignstr();
            // Only an exactly empty signature gets the placeholder text.
            holder.moodView.setText("".equals(signstr) ? "暂时还没有签名" : signstr);

            // dataOr0 supplies the string that is parsed, and the distance is read as kilometres,
            // matching the 500 m and 1 km labels below.
            double distance = Double.parseDouble(CommonUtil.dataOr0(user.getDist()));
            String logo = user.getLogo();
            // The avatar URL is the base address taken from properties with the user's logo path
            // appended.
            String url = CommonUtil.getProperties(context, "birdBoyAddress") + logo;
            final String userId = String.valueOf(user.getId());

            // 保留两位小数
            DecimalFormat fnum = new DecimalFormat("##0.00");
            String dd = fnum.format(distance);
            // Example: 0.3 shows "<500米", 0.7 shows "<1km", and 1.234 is formatted as "1.23km".
            // The formatted string is only used in the last branch.
            if (distance < 0.5) {
                holder.distanceView.setText("<500米");
            } else if (distance < 1) {
                holder.distanceView.setText("<1km");
            } else {
                holder.distanceView.setText(dd + "km");
            }

            // The listener is replaced on every bind, so a recycled button invites the user it now
            // shows, captured through the final locals.
            holder.inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_create_success_invite_near");
                    doInvite(user,teamId,teamName,userId,nick);
                }
            });

            SysApplication.getInstance().loadImage(url, holder.photoView, 10);

            String sex = String.valueOf(user.getSex());
            String age = String.valueOf(user.getAge());
            // Only sex values 1 and 2 change the badge background and icon, while the age text is
            // set in every case.
            if ("1".equals(sex)) {
                holder.ageView.setBackgroundResource(R.drawable.xingbie_01);
                holder.ageView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sex_01, 0, 0, 0);
            } else if ("2".equals(sex)) {
                holder.ageView.setBackgroundResource(R.drawable.xingbie_00);
                holder.ageView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sex_00, 0, 0, 0);
            }
            holder.ageView.setText(age);

            // The button follows the invited flag that doInvite's callback sets, so a user marked
            // invited can't be invited again from this list while the flag stays true.
            if(user.isInvited()){
                holder.inviteButton.setText("已邀请");
                holder.inviteButton.setEnabled(false);
            }else{
                holder.inviteButton.setText("邀请");
                holder.inviteButton.setEnabled(true);
            }

            // Both social icons are hidden first and shown again only when the matching sns member
            // exists, so a recycled row never keeps icons from an earlier user.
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
            holder.lvView.setBackgroundResource(getLvResource(lv));
        }
        return convertView;
    }

    /**
     * 判断等级
     *
     * @return 打印等级图标id
     */
    private int getLvResource(String lv) {
        // The mapping from level to icon lives in the application singleton; this method only
        // forwards the level string to it.
        SysApplication app = SysApplication.getInstance();
        return app.getLvResource(lv);
    }

    /**
     * The invite is sent as one post. uids carries a single "id:nick" pair, so user 42 named Tom
     * sends "42:Tom".
     */
    public void doInvite(final NUser user,String teamId,String teamName,String uid, String nick) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("teamid",teamId);
        params.put("teamname",teamName);
        params.put("uids",uid+":"+nick);

        RequestClient<BaseResponse> loginReq = new RequestClient<BaseResponse>();
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {
            @Override
            public void onLoadComplete(BaseResponse baseResponse) {
                // Both outcomes update the user's flag before the refresh. Success marks the user
                // invited, which disables the button on redraw. Failure clears the flag, so the
                // button stays usable, and shows the server's info message.
                if (baseResponse.isSuccess()) {
                    ToastUtil.showLongMessage(context,"邀请成功，等待Ta加入吧");
                    user.setInvited(true);
                } else {
                    user.setInvited(false);
                    ToastUtil.showLongMessage(context,baseResponse.getInfo());
                }

                // Runs getView again for the visible rows, so the button text and enabled state
                // follow the new flag.
                NearInviteAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onNetworkError() {

            }
        });
        loginReq.executePost(context, "加载中...", "http://www.sportsapp.example/inviteTeamAPI?", BaseResponse.class, params);
    }


    /**
     * Holds the row's child views; it is stored as the row's tag.
     */
    private static class ViewHolder {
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
}
