/*
 * Shows GroupTeam names with a check box, and draws exactly one row as checked with the highlight
 * color: the index in positionid, which starts at 0. setPosition only stores the new index, so
 * rows change appearance only when getView binds them again and the list must be refreshed to show
 * the change.
 */
package com.calrafen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.entity.GroupTeam;

import java.util.List;

public class CheckMoreItemAdapter extends BaseAdapter {
	private List<GroupTeam> myList;
	private LayoutInflater layoutInflater;
	Context context;
	/**
	 * Index of the selected row. A value outside 0..count-1 leaves every row unchecked.
	 */
	private int positionid = 0;

	public CheckMoreItemAdapter(List<GroupTeam> list, Context context) {
		this.myList = list;
		this.context = context;
	}

	private static class ViewHolder {
		TextView nameView;
		CheckBox checkBox;
	}

	@Override
	public int getCount() {
		return myList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return myList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		// Only new rows are inflated, but the holder is read back from the tag on every call.
		if (null == view) {
			layoutInflater = LayoutInflater.from(context);
			ViewHolder holder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.topic_group_item, null);
			holder.nameView = (TextView) view
					.findViewById(R.id.topic_group_item_name);
			holder.checkBox = (CheckBox) view
					.findViewById(R.id.topic_group_item_check);
			view.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		GroupTeam team = (GroupTeam) getItem(position);
		holder.nameView.setText(team.getName());
		// Both branches set the checked state, the background and the text color, so a recycled
		// row never keeps the look of its previous item.
		if (position == positionid) {
			holder.checkBox.setChecked(true);
			holder.checkBox.setBackgroundResource(R.drawable.recommend_checked);
			holder.nameView
					.setTextColor(context.getResources().getColor(R.color.titlebg));
		} else {
			holder.checkBox.setChecked(false);
			holder.checkBox.setBackgroundResource(R.drawable.recommend_unchecked);
			holder.nameView.setTextColor(context.getResources().getColor(
					R.color.addrColor));
		}
		return view;
	}

	public void setPosition(int position) {
		positionid = position;
	}

}
