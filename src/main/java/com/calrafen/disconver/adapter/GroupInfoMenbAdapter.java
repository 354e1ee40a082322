/*
 * Adapter that shows a round avatar for each map in the list, read from the "url" key. Tapping the
 * avatar opens UserInfoActivity with the "id" key. Rows are recycled through a ViewHolder kept as
 * the view's tag.
 */
package com.calrafen.disconver.adapter;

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

public class GroupInfoMenbAdapter extends BaseAdapter {

	List<Map<String, Object>> list;
	private Activity context;
	private LayoutInflater layoutInflater;
	
	public GroupInfoMenbAdapter(List<Map<String, Object>> list, Activity context) {
		this.list = list;
		this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Copied into a final local so the click listener created on this bind reads the entry for
		// this position.
		final int clickId = position;
		if (convertView == null) {
			holder = new ViewHolder();
			layoutInflater = LayoutInflater.from(context);

			convertView = layoutInflater.inflate(R.layout.image_42dp, null);
			// 设置小标
			holder.photoView = (CircleImageView) convertView.findViewById(R.id.image_small_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String imaUrl = CommonUtil.dataOrNull(list.get(position).get("url"));
		String url;
		// URLs containing "http:" or "https:" are used as they are; everything else gets the
		// configured address prefix.
		if (imaUrl.contains("http:") || imaUrl.contains("https:")) {
            url = imaUrl;
        } else {
            url = CommonUtil.getProperties(context, "birdBoyAddress")
                    + imaUrl;
        }
		SysApplication.getInstance().loadImageMore(url, holder.photoView, R.drawable.headphoto);

		// A new listener is attached on every bind, so a recycled view opens the member it now
		// shows.
		holder.photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The map must hold an "id" value. The text "null" or "" skips navigation. Any
				// other text must parse as a long, so "42" passes 42 as userId.
				String userId = list.get(clickId).get("id").toString();
				if (!"null".equals(userId) && !"".equals(userId)) {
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

	private static class ViewHolder {
		CircleImageView photoView;
	}

}
