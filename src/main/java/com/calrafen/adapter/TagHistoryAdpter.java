/*
 * Shows tag-join history rows with the user's name, avatar, tag name and a relative time. getView
 * passes each field through dataOrNull so that nulls become empty strings. It then parses the
 * uptime text with the Date(String) constructor. If the text can't be parsed, the time is left
 * blank and the avatar is still loaded before returning early.
 */
package com.calrafen.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.entity.TagHistory;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.CircleImageView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 标签历史（加入）
 * 
 */
public class TagHistoryAdpter extends BaseAdapter {

	private Activity context;
	private List<TagHistory> list;
	private LayoutInflater layoutInflater;// 布局加载器

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param list
	 */
	public TagHistoryAdpter(Activity context, List<TagHistory> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		// The list must be non-null.
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			layoutInflater = LayoutInflater.from(context);
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.taghistory_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tag_history_name);
			holder.photoView = (CircleImageView) convertView.findViewById(R.id.tag_history_photo);
			holder.contentView = (TextView) convertView.findViewById(R.id.tag_history_content);
			holder.timeView = (TextView) convertView.findViewById(R.id.tag_history_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TagHistory history = (TagHistory) getItem(position);
		String name = dataOrNull(history.getUname());
		dataOrNull(history.getUid());
		// The logo path, empty when null, is resolved through SysApplication.url.
		String logo = SysApplication.getInstance().url(dataOrNull(history.getUlogo()));
		String content = dataOrNull(history.getTagname());
		String uTime = dataOrNull(history.getUptime());
		holder.nameView.setText(name);
		holder.contentView.setText(content);

		Date date;
		try {
			// Date(String) throws IllegalArgumentException for text it cannot parse, which the
			// catch below handles.
			date = new Date(uTime);
		} catch (IllegalArgumentException e) {
			// 时间无法解析，不显示时间
			holder.timeView.setText("");
			// The early return loads the avatar too, so an unparseable time still shows a picture.
			SysApplication.getInstance().loadImageMore(logo, holder.photoView, R.drawable.headphoto);
			return convertView;
		}
		long upTime = date.getTime();
		Calendar calendar = Calendar.getInstance();
		Long currentTime = calendar.getTimeInMillis();
		// Same buckets as elsewhere, e.g. 3 days is 259,200,000 ms, which is at least a day but
		// under a week, so "3天前".
		Long time = currentTime - upTime;
		if (time < 60 * 60 * 1000) {
			// 不到一小时
			holder.timeView.setText(time / (60 * 1000) + "分钟前");
		} else if (time < 24 * 60 * 60 * 1000) {
			// 超过一小时的
			holder.timeView.setText(time / (60 * 60 * 1000) + "小时前");
		} else if (time < 7 * 24 * 60 * 60 * 1000) {
			// 超过一天的
			holder.timeView.setText(time / (24 * 60 * 60 * 1000) + "天前");
		} else {
			// 一周之前
			holder.timeView.setText("1周前");
		}
		SysApplication.getInstance().loadImageMore(logo, holder.photoView, R.drawable.headphoto);
		return convertView;

	}

	/**
	 * 非空
	 * 
	 * @param data
	 * @return
	 */
	private String dataOrNull(Object data) {
		// Returns an empty string for null, otherwise the object's toString.
		return data == null ? "" : data.toString();
	}

	private static class ViewHolder {
		TextView contentView;
		TextView nameView;
		CircleImageView photoView;
		TextView timeView;
	}
}
