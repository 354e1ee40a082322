/*
 * Binds each keyword string from the YYDBaseAdapter data to an item_hot_tag cell. A cell is
 * inflated only when no recycled one is passed in, and then its tv_tag text is set.
 */
package com.calrafen.disconver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.adapter.YYDBaseAdapter;
import com.calrafen.R;

/**
 * Hot search keywords of the search screen, one per grid cell.
 */
public class HotSearchAdapter extends YYDBaseAdapter<String> {

	public HotSearchAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_hot_tag, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_tag)).setText(getItem(position));
		return convertView;
	}
}
