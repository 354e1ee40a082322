/*
 * Renders a single-choice list of sport keys from a string array, each row showing the sport's
 * icon, name and a selection mark. mClickId holds the selected position. That row gets the pressed
 * icon and the mark background, and every other row gets the plain icon and a transparent
 * background. setClickId only stores the index, so the caller must call notifyDataSetChanged for
 * visible rows to change.
 */
package com.calrafen.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.tools.CommonUtil;

public class SortListViewAdapter extends BaseAdapter {
	/**
	 * Starts at 0, so the first row is selected at first. An index outside 0 to length-1 leaves no
	 * row marked.
	 */
	int mClickId = 0;
	private Context mContext;
	private String[] sports;

	public SortListViewAdapter(Context context, String[] sports) {
		super();
		this.sports = sports;
		mContext = context;
	}

	@Override
	public int getCount() {
		return sports.length;
	}

	@Override
	public Object getItem(int position) {
		return sports[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater listContainer = LayoutInflater.from(mContext);
			viewHolder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.sort_listview_item, null);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.sort_listview_item_im);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.sort_listview_item_te);
			viewHolder.radioButton = (ImageView) convertView.findViewById(R.id.sort_listview_item_ra);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the icon and the background because recycled rows may still show the
		// other state.
		if(mClickId==position){
			viewHolder.imageView.setImageResource(CommonUtil.getSportImagePress(sports[position]));
			viewHolder.radioButton.setBackgroundResource(R.drawable.calrafen10_03);
		}else{
			viewHolder.imageView.setImageResource(CommonUtil.getSportImageNoPress(sports[position]));
			viewHolder.radioButton.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
		}
		// The key is shown only through CommonUtil.getSportName, never as raw text.
		viewHolder.textView.setText(CommonUtil.getSportName(sports[position]));
		return convertView;
	}

	private static class ViewHolder {
		ImageView imageView;
		ImageView radioButton;
		TextView textView;
	}
	
	/**
	 * Only stores the index. No redraw is triggered here.
	 */
	public void setClickId(int clickId){
		this.mClickId=clickId;
	}
}
