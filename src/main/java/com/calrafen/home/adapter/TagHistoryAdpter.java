/*
 * Shows a tag history, one row per TagHistory entry with the user's photo, the tag text and a
 * time. getView reuses rows through a ViewHolder, turns null fields into empty text, builds the
 * photo address with SysApplication.url and passes the update time to CommonUtil.setTime to fill
 * the time view.
 */
package com.calrafen.home.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.disconver.entity.TagHistory;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.CircleImageView;

import java.util.List;

public class TagHistoryAdpter extends BaseAdapter {

	private Activity context;
	/**
	 * Fetched again each time a new row is inflated; nothing reads it before that.
	 */
	private LayoutInflater layoutInflater;
	/**
	 * The caller's list, kept as given. It must be non-null because getCount reads its size
	 * without a check.
	 */
	private List<TagHistory> list;

	public TagHistoryAdpter(Activity context, List<TagHistory> mOrderList) {
		this.context = context;
		this.list = mOrderList;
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
		ViewHolder holder = null;
		if (convertView == null) {
			layoutInflater = LayoutInflater.from(this.context);
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.taghistory_item, null);
			holder.photoView=(CircleImageView) convertView.findViewById(R.id.tag_history_photo);
			holder.contentView = (TextView) convertView.findViewById(R.id.tag_history_content);
			holder.timeView = (TextView) convertView.findViewById(R.id.tag_history_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final TagHistory history = (TagHistory) getItem(position);
		String userName = dataOrNull(history.getUname());
		String userId = dataOrNull(history.getUid());
		String userlogo = dataOrNull(history.getUlogo());
		// An empty logo still goes through url, so the loader always gets some address string.
		String userlogoString = SysApplication.getInstance().url(userlogo);
		String tagContent = dataOrNull(history.getTagname());
		holder.contentView.setText(tagContent);
		// The raw update time is passed, not a null-converted string, so CommonUtil.setTime
		// decides how to show a missing value.
		CommonUtil.setTime(holder.timeView, history.getUptime());
		SysApplication.getInstance().loadImageMore(userlogoString, holder.photoView,R.drawable.headphoto);
		
		return convertView;
	}

	private static class ViewHolder {
		CircleImageView photoView;
		TextView contentView;
		TextView timeView;
	}


	/**
	 * Maps null to "" and anything else to its toString(), so the text views never get null.
	 */
	private String dataOrNull(Object object) {
		if (object == null) {
			return "";
		} else {
			return object.toString();
		}
	}

}
