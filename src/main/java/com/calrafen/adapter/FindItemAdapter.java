/*
 * Shows each map in the list as a small circular image in an image_small row, loading the picture
 * from the map's "url" entry. A relative url gets the birdBoyAddress property as prefix, while
 * values already holding "http:" or "https:" are used unchanged. Tapping the image opens
 * NearPersonActivity for the user id in the same map's "id" entry, unless that id is empty or the
 * text "null".
 */
package com.calrafen.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calrafen.R;
import com.calrafen.activity.NearPersonActivity;
import com.calrafen.tools.HttpUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.CircleImageView;

import java.util.List;
import java.util.Map;

public class FindItemAdapter extends BaseAdapter {
	
	/**
	 * Read again by the click listener at tap time, so it reflects the list as it is then.
	 */
	List<Map<String, Object>> list;
	private Activity context;
	private LayoutInflater layoutInflater;
	
	public FindItemAdapter(List<Map<String, Object>> list,Activity context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		// Copied to a final so the listener can look up the tapped row's map later.
		final int clickId = position;
		if (view == null) {
			viewHolder = new ViewHolder();
			layoutInflater = LayoutInflater.from(context);
			view = layoutInflater.inflate(R.layout.image_small, null);
			viewHolder.photoView = (CircleImageView) view.findViewById(R.id.image_small_image);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		String imaUrl = HttpUtil.getInstance().dataOrNull(list.get(position).get("url"));
		String url;
		// Values already holding "http:" or "https:" are used as-is; any other value gets the
		// birdBoyAddress prefix.
		if (imaUrl.contains("http:") || imaUrl.contains("https:")) {
			url = imaUrl;
		}else {
			url = HttpUtil.getInstance().getProperties(context, "birdBoyAddress")+imaUrl;
		}
		// The headphoto drawable is passed as the placeholder image.
		SysApplication.getInstance().loadImageMore(url, viewHolder.photoView, R.drawable.headphoto);
		viewHolder.photoView.setOnClickListener(new  View.OnClickListener() {
			public void onClick(View v) {
				// A missing "id" entry makes toString throw; a value printing as "null" or "" is
				// skipped by the check below.
				String userId = list.get(clickId).get("id").toString();
				if (!"null".equals(userId) && !"".equals(userId) ) {
					Intent intent = new Intent(context, NearPersonActivity.class);
					Bundle bundle = new Bundle();
					// The id must be a decimal number, or Long.parseLong throws.
					bundle.putLong("userId", Long.parseLong(userId));
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			};
		});
		return view;
	}
	private static class ViewHolder {
		CircleImageView photoView;
	}
}
