/*
 * Lists recommended teams with logo, name, place and a check icon. The Long list runs parallel to
 * resultList by position and holds 0 for unchecked or the team's id once checked. A tap on the
 * icon toggles that entry and swaps the icon directly, without notifyDataSetChanged. The list is
 * changed in place, so the object passed to the constructor holds the selections.
 */
package com.calrafen.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.entity.GroupTeam;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.CircleImageView;

import java.util.List;

/**
 * 推荐团队列表适配器
 */
public class RecommendAdapter extends BaseAdapter {



	Activity context;


	List<GroupTeam> resultList;



	/**
	 * Must be at least as long as resultList and index-aligned with it; each entry is 0 or the
	 * selected team's id.
	 */
	List<Long> list;

	private LayoutInflater layoutInflater;

	public RecommendAdapter(Activity context, List<GroupTeam> resultList, List<Long> list) {
		this.context = context;
		this.resultList = resultList;
		this.list = list;
	}

	/**
	 * Row count comes from resultList alone.
	 */
	public int getCount() {
		/** 团队数量 */
		return resultList.size();
	}

	public Object getItem(int position) {
		return resultList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			layoutInflater = LayoutInflater.from(context);
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.recommend_group_item, null);
			holder.photoView = (CircleImageView) convertView.findViewById(R.id.recommend_group_item_logo);
			holder.nameView = (TextView) convertView.findViewById(R.id.recommend_group_item_name);
			
			holder.addrView = (TextView) convertView.findViewById(R.id.recommend_group_item_addr);
			holder.clickView = (ImageView) convertView.findViewById(R.id.recommend_group_item_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final GroupTeam groupTeam = (GroupTeam) getItem(position);

		// The logo path is resolved through SysApplication.url before loading.
		String url = SysApplication.getInstance().url(groupTeam.getLogo());
		String name = groupTeam.getName();
		String place = groupTeam.getPlace();
		SysApplication.getInstance().loadImage(url, holder.photoView, 10);
		holder.nameView.setText(name);
		holder.addrView.setText(place);
		
		
		// Final copy of the holder so the click listener can capture it; comparing a Long entry
		// with 0 unboxes it, so a null entry throws NullPointerException.
		final ViewHolder finalHolder = holder;
		// 值为0表示未勾选，否则为选中团队的ID
		if (list.get(position) == 0) {
			finalHolder.clickView.setImageResource(R.drawable.recommend_unchecked);
		} else {
			finalHolder.clickView.setImageResource(R.drawable.recommend_checked);
		}

		
		// Toggles the selection, e.g. team id 57 at position 3: the first tap stores 57, a second
		// tap stores 0L; a team whose id is 0 reads back as unchecked.
		holder.clickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list.get(position) == 0) {
					list.set(position, resultList.get(position).getId());
					finalHolder.clickView.setImageResource(R.drawable.recommend_checked);// 推荐选项设为选中
				} else {
					list.set(position, 0l);
					finalHolder.clickView.setImageResource(R.drawable.recommend_unchecked);// 推荐选项设为未选中
				}
			}
		});
		return convertView;

	}


	private static class ViewHolder {
		// 头像
		CircleImageView photoView;
		// 姓名
		TextView nameView;
		// 场地
		TextView addrView;
		// 点击按钮
		ImageView clickView;
	}
}
