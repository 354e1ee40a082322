/*
 * Backs a grid of picked images whose entries are a server upload path, a full http URL, a local
 * file path, or "" for the placeholder slot. Rows are not recycled: each position gets one
 * inflated view, cached in a map and reused on later binds. Call setParentWidth before the first
 * bind, because the square item size is applied only when a view is inflated. setShowDelete
 * switches delete buttons on for the next bind, and each delete edits the caller's list directly.
 */
package com.calrafen.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.SquareImageView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;

public class TopicAddImageAdapter extends BaseAdapter {

	private List<String> list;
	private boolean isShowDelete = false;
	Context context;
	/**
	 * One inflated view per adapter position, kept for the adapter's life; the framework's
	 * convertView is ignored.
	 */
	HashMap<Integer, View> lmp = new HashMap<Integer, View>();
	/**
	 * Stays 0 until setParentWidth is called.
	 */
	private int mItemWidth;

	public TopicAddImageAdapter(List<String> list, Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	public void setParentWidth(int parentWidth) {
		// 计算item宽度
		mItemWidth = (int) ((parentWidth - 24 * BaseApplication.sDensity) / 4);
		notifyDataSetChanged();
	}

	public List<String> getDataList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	private static class ViewHolder {
		SquareImageView imageView;
		Button deleteButton;
	}

	@Override
	public View getView(final int position, View v, ViewGroup arg2) {
		ViewHolder holder = null;
		View convertView;
		if (lmp.get(position) == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.topic_add_ima_item, null);
			// Size is set only at inflation, so views already cached keep their old size after a
			// later setParentWidth.
			convertView.setLayoutParams(new AbsListView.LayoutParams(mItemWidth, mItemWidth));
			holder.imageView = (SquareImageView) convertView
					.findViewById(R.id.add_topic_ima);
			holder.deleteButton = (Button) convertView
					.findViewById(R.id.add_topic_x);
			lmp.put(position, convertView);
			convertView.setTag(holder);
		} else {
			convertView = lmp.get(position);
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A cached view may have been shown in delete mode before, so the button is hidden first
		// and shown again only if delete mode is on.
		holder.deleteButton.setVisibility(View.GONE);
		String url = list.get(position);
		if (isShowDelete) {
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener captured the position at bind time. When four entries drop to
					// three, an empty entry is appended, bringing the list back to four.
					list.remove(position);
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
			// The placeholder slot never shows a delete button, even in delete mode.
			holder.deleteButton.setVisibility(View.GONE);
			holder.imageView.setImageResource(R.drawable.calrafen14_03);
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
