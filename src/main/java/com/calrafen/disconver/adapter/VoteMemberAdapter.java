/*
 * Shows vote members as equal square avatars, building a new LinearLayout holding a freshly
 * inflated CircleImageView on every getView call.
 */
package com.calrafen.disconver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.common.adapter.YYDBaseAdapter;
import com.calrafen.R;
import com.calrafen.main.entity.KeyValueObject;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.CircleImageView;

public class VoteMemberAdapter extends YYDBaseAdapter<KeyValueObject> {
    private int mItemWidth;

    public VoteMemberAdapter(Context context) {
        super(context);
    }

    public void setGridViewWidth(int tempWidth){
        // Sets aside 60 pixels and splits the rest eight ways with integer division, so 720 gives
        // (720 - 60) / 8 = 82. Call it before rows are drawn, since mItemWidth starts at 0.
        mItemWidth = (tempWidth - 3*20)/8;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout linearLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, mItemWidth);
        CircleImageView imageView = (CircleImageView) mLayoutInflater.inflate(R.layout.view_vote_user_head, null, false);
        params.leftMargin = 3;
        params.leftMargin = 3;

        linearLayout.addView(imageView, params);

        KeyValueObject obj = getItem(position);

        // The avatar address is the item's value passed through CommonUtil.url.
        SysApplication.getInstance().loadImageMore(CommonUtil.url(obj.value), imageView, R.drawable.touxiangjiazaizhong);

        return linearLayout;
    }
}
