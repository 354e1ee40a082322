/*
 * Adapter for User rows in a group member list, showing an avatar, a nickname and a delete button
 * that stays hidden. The avatar address is the birdBoyAddress property followed by the user's
 * logo. Tapping the row layout opens UserInfoActivity with the user id as a long. Rows are
 * recycled through a ViewHolder stored as the view's tag.
 */
package com.calrafen.disconver.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.main.activity.UserInfoActivity;
import com.calrafen.main.entity.User;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.CircleImageView;

import java.util.List;

public class GroupMenberAdapter extends BaseAdapter {

	private List<User> list;
	Context context;
	CommonUtil commonUtil = new CommonUtil();

	public GroupMenberAdapter(List<User> list, Context context) {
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.group_menber_item,
					null);
			holder.imageView = (CircleImageView) convertView.findViewById(R.id.group_menber_ima);
			holder.contentTextView = (TextView) convertView.findViewById(R.id.group_menber_nick);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.group_menber_lay);
			holder.deleteButton = (Button) convertView.findViewById(R.id.group_menber_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		User user = (User) getItem(position);
		// The prefix is always added here, unlike GroupInfoMenbAdapter, which keeps addresses
		// containing "http:" or "https:" unchanged.
		String url = commonUtil.getProperties(context, "birdBoyAddress")
				+ commonUtil.dataOrNull(user.getLogo());
		String content = commonUtil.dataOrNull(user.getNick());
		
		// Final so the click listener below can capture it. It must parse as a long when the row
		// is tapped, or Long.parseLong throws.
		final String userid = commonUtil.dataOrNull(user.getUserid());

		SysApplication.getInstance().loadImage(url, holder.imageView, 0);
		holder.contentTextView.setText(content);
		// A new listener is attached on every bind, so a recycled row opens the user it now shows.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,UserInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("userId", Long.parseLong(userid));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		// The delete button is hidden on every bind, and nothing in this adapter shows it.
		holder.deleteButton.setVisibility(View.GONE);

		return convertView;
	}

	private static class ViewHolder {
		CircleImageView imageView;
		TextView contentTextView;
		LinearLayout layout;
		Button deleteButton;
	}

}
