/*
 * List adapter that shows one square head image for each KeyValueObject, loaded from the item's
 * value3 address with a loading placeholder. Call setGridViewWidth before the grid binds, because
 * getView sizes every image from the width it stores.
 */
package com.calrafen.disconver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.adapter.YYDBaseAdapter;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.main.entity.KeyValueObject;
import com.calrafen.tools.SysApplication;

public class ActionJoinedMemberAdapter extends YYDBaseAdapter<KeyValueObject> {
    private int mItemWidth;

	public ActionJoinedMemberAdapter(Context context) {
		super(context);
	}

	/**
	 * 多少个DP = 像素 / 屏幕密度
	 * <p>
	 * #单位 总长度 item长度 item到目标内容长度
	 */
	public void setGridViewWidth(int width) {
		// Takes 4*15 pixels and 35 dp (35 times sDensity) off the total width and splits the rest
		// into eight. For example, width 1080 at density 3 gives (1080-60-105)/8 = 114.375, which
		// the cast truncates to 114.
		mItemWidth = (int) ((width - 4 * 15 - (35.0F * BaseApplication.sDensity)) / 8.0F);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored, so each view picks up
		// the current mItemWidth.
		View v = mLayoutInflater.inflate(R.layout.view_action_user_head, null);
		ImageView iv = (ImageView) v.findViewById(R.id.iv);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv.getLayoutParams();
		params.width = mItemWidth;
		params.height = mItemWidth;
		iv.setLayoutParams(params);
		KeyValueObject obj = getItem(position);
		SysApplication.getInstance().loadImageMore(
                SysApplication.getInstance().url(obj.value3),
				iv, R.drawable.touxiangjiazaizhong);
		return v;
	}


}
