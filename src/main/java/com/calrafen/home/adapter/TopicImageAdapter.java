/*
 * Shows picked images in recycled rows with round image views. Each entry is a server upload path,
 * a full http URL, a local file path, or "" for the placeholder slot. setShowDelete switches on
 * delete buttons for the next bind, and a delete edits the caller's list directly.
 */
package com.calrafen.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.calrafen.R;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.CircleImageView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

public class TopicImageAdapter extends BaseAdapter {

	private List<String> list;
	private boolean isShowDelete = false;
	Context context;

	public TopicImageAdapter(List<String> list, Context context) {
		super();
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

	private static class ViewHolder {
		CircleImageView imageView;
		Button deleteButton;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		// Rows are recycled normally through convertView, unlike the map-cached add-image grids.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.topic_item, null);
			holder.imageView = (CircleImageView) convertView
					.findViewById(R.id.add_topic_ima);
			holder.deleteButton = (Button) convertView
					.findViewById(R.id.add_topic_x);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A recycled row may still show a delete button from an earlier bind, so it is hidden
		// first.
		holder.deleteButton.setVisibility(View.GONE);
		String url = list.get(position);
		if (isShowDelete) {
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					list.remove(position);
					// If the list drops from four entries to three, an empty entry is appended,
					// bringing it back to four.
					if (list.size() == 3) {
						list.add("");
					}
					notifyDataSetChanged();
				}
			});
		}

		if (!"".equals(url)) {
			// Upload paths get the fixed host prefixed, anything containing "http" loads as is,
			// and any other string is read as a local file on this thread.
			if (url.contains("/swebs/action/upload")) {
				SysApplication.getInstance().loadImage(
						"http://www.app-host.example" + url, holder.imageView, 10);
			} else if (url.contains("http")) {
				SysApplication.getInstance().loadImage(url, holder.imageView,
						10);
			} else {
				Bitmap bitmap = this.getLoacalBitmap(url);// 从本地取图片(在cdcard中获取)
				holder.imageView.setImageBitmap(bitmap); // 设置Bitmap
			}
		} else {
			// The placeholder row never shows a delete button, even in delete mode.
			holder.deleteButton.setVisibility(View.GONE);
			holder.imageView.setImageResource(R.drawable.wo_03);
		}

		return convertView;
	}

	public void setShowDelete(boolean isShow) {
		isShowDelete = isShow;
	}

	/**
	 * 加载本地图片
	 */
	public static Bitmap getLoacalBitmap(String url) {
		FileInputStream fis = null;
		Bitmap bitmap = null;
		try {
			fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片

		} catch (FileNotFoundException e) {
			e.printStackTrace();

		}

		return bitmap;
	}

}
