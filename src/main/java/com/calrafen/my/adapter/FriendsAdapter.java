/*
 * Fills one list row per friend record, showing photo, nick, sex icon and signature. getView
 * inflates a row only when no recycled row is given, and keeps its child views in a ViewHolder set
 * as the row's tag. This way a reused row skips the findViewById lookups and only rebinds data.
 */
package com.calrafen.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.my.entity.FriendsDetail;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.SysApplication;

import java.util.List;

/**
 * Rows of the fans list: photo, nick, sex and signature of each fan.
 */
public class FriendsAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list is kept by reference, not copied; changes to it appear after
	 * notifyDataSetChanged.
	 */
	private List<FriendsDetail> list;

	public FriendsAdapter(Context context, List<FriendsDetail> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.friends_item, null);
			holder = new ViewHolder();
			holder.photoView = (ImageView) convertView.findViewById(R.id.friends_item_photo);
			holder.nickView = (TextView) convertView.findViewById(R.id.friends_item_nick);
			holder.sexView = (ImageView) convertView.findViewById(R.id.friends_item_sex);
			holder.signView = (TextView) convertView.findViewById(R.id.friends_item_sign);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FriendsDetail friend = list.get(position);
		// dataOrNull turns a null or "null" nick into empty text instead of showing the word.
		holder.nickView.setText(CommonUtil.dataOrNull(friend.getNick()));
		holder.signView.setText(CommonUtil.dataOrNull(friend.getSignstr()));
		// A sex of 1 gets the sex1 icon; any other value, 0 included, gets sex0.
		holder.sexView.setBackgroundResource(friend.getSex() == 1 ? R.drawable.sex1 : R.drawable.sex0);
		// The logo path is turned into a full url before loading.
		SysApplication.getInstance().loadImage(SysApplication.getInstance().url(friend.getLogo()), holder.photoView, 0);
		return convertView;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	private static class ViewHolder {
		ImageView photoView;
		TextView nickView;
		ImageView sexView;
		TextView signView;
	}
}
