/*
 * Supplies the member grid cells. Each user becomes a round avatar and a nickname, and the
 * sentinel add-member entry becomes a fixed add icon with no name.
 */
package com.calrafen.message.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.common.utils.ImageLoders;
import com.calrafen.R;
import com.calrafen.main.entity.User;
import com.calrafen.message.activity.GroupInfoActivity;
import com.calrafen.tools.CommonUtil;
import com.calrafen.view.CircleImageView;

import java.util.List;

public class MemberAdapter extends BaseAdapter {
    /**
     * Filled once in the constructor with the screen size and used to size every avatar.
     */
    private DisplayMetrics mDisplayMetrics = new DisplayMetrics();
    private CommonUtil mHttpUtil = new CommonUtil();
    private String mBaseUrl = "";

    private List<User> mDataList;
    private Activity mActivity;
    private LayoutInflater mLayoutInflater;

    public MemberAdapter(Activity activity, List<User> dataList) {
        mDataList = dataList;
        mActivity = activity;
        mActivity.getWindowManager().getDefaultDisplay()
                .getMetrics(mDisplayMetrics);
        mLayoutInflater = mActivity.getLayoutInflater();
        // Each user's avatar URL is built by putting this configured address in front of their
        // logo value.
        mBaseUrl = CommonUtil.getProperties(mActivity, "birdBoyAddress");
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public User getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Sizing happens only when a cell is first inflated; recycled cells keep the size set
        // here.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.member_item,
                    null);
            holder = new Holder();
            holder.ivHead = (CircleImageView) convertView
                    .findViewById(R.id.iv_head);
            ViewGroup.LayoutParams params = holder.ivHead.getLayoutParams();
            // Avatars are square: a quarter of the screen width after taking off 150 px. On a 1080
            // px wide screen that is (1080 - 150) / 4 = 232 px.
            params.width = (mDisplayMetrics.widthPixels - 150) / 4;
            params.height = params.width;
            holder.ivHead.setLayoutParams(params);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        User user = this.getItem(position);
        // The sentinel id from GroupInfoActivity marks the add cell. Its name is cleared so that a
        // recycled cell does not keep a member's nickname.
        if (user.getId() != GroupInfoActivity.USER_ADD_ID) {
            holder.tvName.setText(mHttpUtil.dataOrNull(user.getNick()));

            String url = mBaseUrl + mHttpUtil.dataOrNull(user.getLogo());
            ImageLoders.loadImageFromURL(url, holder.ivHead, null);
        } else {
            holder.tvName.setText("");
            holder.ivHead.setImageResource(R.drawable.add_member);
        }
        return convertView;
    }

    class Holder {
        CircleImageView ivHead;
        TextView tvName;
    }
}
