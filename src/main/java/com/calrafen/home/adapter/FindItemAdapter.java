/*
 * Shows small round user photos from a list of maps, reading each map's "url" and "id" keys.
 * getView reuses rows through a ViewHolder tag, turns the "url" value into a full image address
 * and loads it into the photo view. A tap on the photo opens UserInfoActivity with that row's id.
 */
package com.calrafen.home.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calrafen.R;
import com.calrafen.main.activity.UserInfoActivity;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.CircleImageView;

import java.util.List;
import java.util.Map;

public class FindItemAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	
	/**
	 * Must be an Activity because the click handler starts UserInfoActivity from it.
	 */
	private Activity context;
	
	public FindItemAdapter(List<Map<String, Object>> list,Activity context){
		this.list = list;
		this.context=context;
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
	public View getView(final int position,View convertView,ViewGroup parent) {

		ViewHolder holder=null;
		if(convertView==null){
			holder = new ViewHolder();
			layoutInflater = LayoutInflater.from(context);
			convertView = layoutInflater.inflate(R.layout.image_small, null);
			holder.photoView=(CircleImageView) convertView.findViewById(R.id.image_small_image);
			
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		// The "contains" tests match anywhere in the string, so "/upload/a.jpg" becomes the
		// configured prefix followed by "/upload/a.jpg".
		String imaUrl=CommonUtil.dataOrNull(list.get(position).get("url"));
		String url;
		// Paths without "http:" or "https:" get the configured "birdBoyAddress" prefix.
		if (imaUrl.contains("http:") || imaUrl.contains("https:")) {
			url = imaUrl;
		} else {
			url = CommonUtil.getProperties(context ,"birdBoyAddress") + imaUrl;
		}
		SysApplication.getInstance().loadImageMore(url, holder.photoView,R.drawable.headphoto);
		
		holder.photoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// position is captured by the listener, so the map is read again at tap time. The
				// "id" key must be present; its text "null" or "" skips navigation, and other text
				// must be parseable as a long, so "42" opens the user 42L.
				String userId=list.get(position).get("id").toString();
				
				if (!"null".equals(userId)&&!"".equals(userId)) {
					Intent intent = new Intent(context, UserInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putLong("userId", Long.parseLong(userId));
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	/**
	 * The caller's list, set only in the constructor and read by index in getView and the click
	 * handler.
	 */
	List<Map<String, Object>> list;

	private static class ViewHolder {
		CircleImageView photoView;
	}
}
