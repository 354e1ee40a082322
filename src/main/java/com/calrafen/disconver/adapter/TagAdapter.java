package com.calrafen.disconver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.adapter.YYDBaseAdapter;
import com.calrafen.R;

/**
 * Hot topic tags of the discover page; the marker "@$%#" (added last by the page) shows "所有".
 */
public class TagAdapter extends YYDBaseAdapter<String> {

	public TagAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when there is no convertView; otherwise the cell is reused.
			convertView = mLayoutInflater.inflate(R.layout.item_hot_tag, parent, false);
		}
		String tag = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_tag)).setText("@$%#".equals(tag) ? "所有" : tag);
		return convertView;
	}
}
