/*
 * Shows tag names, one text row each, on the shared topic_group_item layout with its check mark
 * hidden. setData copies the caller's list and redraws it. getView reuses recycled rows and only
 * formats the text per position, passing the tag name as the argument of the hot_tag_item string
 * resource.
 */
package com.calrafen.disconver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrafen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Hot tag names, one a row, shown as "#tag#".
 */
public class AllTagAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * This list is owned here: setData clears it and copies the given entries in, so a null
	 * argument throws after the rows are already gone.
	 */
	private List<String> mList = new ArrayList<String>();

	public AllTagAdapter(Context context) {
		this.mContext = context;
	}

	public void setData(List<String> list) {
		mList.clear();
		mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public String getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids change whenever setData reorders or replaces the
		// tags.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.topic_group_item, parent, false);
			// This is done once per inflated row. Recycled rows keep the check hidden because this
			// adapter never shows it again.
			convertView.findViewById(R.id.topic_group_item_check).setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.topic_group_item_name))
				.setText(mContext.getString(R.string.hot_tag_item, getItem(position)));
		return convertView;
	}
}
