/*
 * Shows a list of groups with a single highlighted choice. getView compares each row's position
 * with positionid and sets the check box, its background and the name colour to match, so at most
 * one row looks selected.
 */
package com.calrafen.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.disconver.entity.GroupTeam;

import java.util.List;

public class CheckMoreItemAdapter extends BaseAdapter{
	private LayoutInflater layoutInflater;
	Context context;
	private List<GroupTeam> myList;
	/**
	 * Position of the highlighted row; -1 matches no row, so nothing is highlighted until
	 * setPosition is called.
	 */
	private int positionid=-1;

	public CheckMoreItemAdapter(List<GroupTeam> myList, Context context) {
		this.myList = myList;
		this.context=context;
	}

	@Override
	public int getCount() {
		return myList.size();
	}

	@Override
	public Object getItem(int position) {
		return myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			layoutInflater = LayoutInflater.from(context);
			holder = new ViewHolder();

			view = layoutInflater.inflate(R.layout.topic_group_item, null);

			holder.nameView = (TextView) view.findViewById(R.id.topic_group_item_name);
			holder.checkBox = (CheckBox) view.findViewById(R.id.topic_group_item_check);

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		GroupTeam team = (GroupTeam) getItem(position);

		holder.nameView.setText(team.getName());

		// Both branches set all three properties, so a recycled row never keeps the previous row's
		// checked state or colour.
		if(position==positionid){
			holder.checkBox.setChecked(true);
			holder.checkBox.setBackgroundResource(R.drawable.recommend_checked);
			holder.nameView.setTextColor(context.getResources().getColor(R.color.titlebg));
		}else{
			holder.checkBox.setChecked(false);
			holder.checkBox.setBackgroundResource(R.drawable.recommend_unchecked);
			holder.nameView.setTextColor(context.getResources().getColor(R.color.addrColor));
		}

		return view;
	}

	/**
	 * Only stores the position; the caller must call notifyDataSetChanged for rows already on
	 * screen to redraw.
	 */
	public void setPosition(int pos){
		positionid=pos;
	}

	private static class ViewHolder {
		TextView nameView;
		CheckBox checkBox;
	}
}
