/*
 * Lists group members as rows with avatar and nickname from a User list, inflating a
 * group_menber_item row only when none is recycled and caching its views in a ViewHolder. The
 * avatar URL is the birdBoyAddress property followed by the user's logo. Tapping a row opens
 * NearPersonActivity with the user's id, and the row's delete button is always hidden.
 */
package com.calrafen.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.activity.NearPersonActivity;
import com.calrafen.entity.User;
import com.calrafen.tools.HttpUtil;
import com.calrafen.tools.SysApplication;

import java.util.List;

/**
* 	部落成员列表展示
*/
public class GroupMenberAdapter extends BaseAdapter{
	private List<User> list;
	Context context;
	/**
	 * Fetched once at construction and reused for every row.
	 */
	HttpUtil httpUtil = HttpUtil.getInstance();
	
	public GroupMenberAdapter(List<User> list,Context context) {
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
	public View getView(int arg0, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.group_menber_item, null);
			viewHolder.imageView = (ImageView) view.findViewById(R.id.group_menber_ima);
			viewHolder.contentTextView = (TextView) view.findViewById(R.id.group_menber_nick);
			viewHolder.layout = (LinearLayout) view.findViewById(R.id.group_menber_lay);
			viewHolder.deleteButton = (Button) view.findViewById(R.id.group_menber_delete);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		User user = (User) getItem(arg0);
		// The prefix is added unconditionally, so a logo that is already a full URL would be
		// prefixed too.
		String url = httpUtil.getProperties(context, "birdBoyAddress")+httpUtil.dataOrNull(user.getLogo());
		String content = httpUtil.dataOrNull(user.getNick());
		// Final because the click listener reads it when the row is tapped.
		final String userid = httpUtil.dataOrNull(user.getUserid());
		SysApplication.getInstance().loadImage(url, viewHolder.imageView,0);
		viewHolder.contentTextView.setText(content);
		viewHolder.layout.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NearPersonActivity.class);
				Bundle bundle = new Bundle();
				// The user id must be a decimal number, or Long.parseLong throws at tap time.
				bundle.putLong("userId", Long.parseLong(userid));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		// Set on every bind so no recycled row ever shows the delete button.
		viewHolder.deleteButton.setVisibility(View.GONE);
		
		return view;
	}
	private static class ViewHolder {
		ImageView imageView;
		TextView contentTextView;
		LinearLayout layout;
		Button deleteButton;
	}
	
}
