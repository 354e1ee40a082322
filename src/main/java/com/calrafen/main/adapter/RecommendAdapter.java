/*
 * Shows recommended groups with a toggle on each row. list runs parallel to resultList: a 0 at an
 * index means that group is unselected, and any other value is the selected group's id. Tapping
 * the toggle swaps between the two states and updates the icon directly, without
 * notifyDataSetChanged.
 */
package com.calrafen.main.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.disconver.entity.GroupTeam;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.CircleImageView;

import java.util.List;

public class RecommendAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	Activity context;
	List<GroupTeam> resultList;
	/**
	 * Must hold at least as many entries as resultList, since both are read with the same
	 * position.
	 */
	List<Long> list;

	public RecommendAdapter(Activity context, List<GroupTeam> resultList, List<Long> list) {
		this.context = context;
		this.resultList = resultList;
		this.list = list;
	}

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public Object getItem(int position) {
		return resultList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			layoutInflater = LayoutInflater.from(context);
			holder = new ViewHolder();

			view = layoutInflater.inflate(R.layout.recommend_group_item, null);

			holder.photoView = (CircleImageView) view.findViewById(R.id.recommend_group_item_logo);
			holder.nameView = (TextView) view.findViewById(R.id.recommend_group_item_name);
			holder.addrView = (TextView) view.findViewById(R.id.recommend_group_item_addr);
			holder.clickView = (ImageView) view.findViewById(R.id.recommend_group_item_check);

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		GroupTeam groupTeam = (GroupTeam) getItem(position);

		String url = SysApplication.getInstance().url(groupTeam.getLogo());
		String name = groupTeam.getName();
		String place = groupTeam.getPlace();

		SysApplication.getInstance().loadImage(url, holder.photoView,10);

		holder.nameView.setText(name);
		holder.addrView.setText(place);

		// Kept final so the click listener can update this row's icon.
		final ViewHolder finalHolder=holder;
		// The initial icon comes from the stored value, so a recycled row shows the state of the
		// position it now holds.
		if(list.get(position)==0){
			finalHolder.clickView.setImageResource(R.drawable.recommend_unchecked);
		}else{
			finalHolder.clickView.setImageResource(R.drawable.recommend_checked);
		}
		holder.clickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener reads list at click time, not at bind time, so repeated taps
				// alternate. E.g. with group id 17 at position 2, one tap stores 17 and a second
				// tap stores 0 again.
				if(list.get(position)==0){
					list.set(position,resultList.get(position).getId());
					finalHolder.clickView.setImageResource(R.drawable.recommend_checked);
				}else{
					list.set(position, (long)0);
					finalHolder.clickView.setImageResource(R.drawable.recommend_unchecked);
				}
			}
		});

		return view;
	}

	private static class ViewHolder {
		TextView nameView;
		TextView addrView;
		CircleImageView photoView;
		ImageView clickView;
	}

}
