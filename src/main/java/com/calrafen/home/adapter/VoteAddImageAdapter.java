/*
 * Backs the image grid of a vote being composed; each entry is an upload path, an http URL, a
 * local file path, or "" for the add slot. Each position gets one inflated view, cached in a map;
 * rows use two views, an image view for entries and an icon view for the add slot. setParentWidth
 * must come before the first bind, since the square size is set only at inflation. A delete
 * removes the entry and its cached view, then keeps an empty add slot at the end.
 */
package com.calrafen.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.SquareImageView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class VoteAddImageAdapter extends BaseAdapter {

	private List<String> list;
	private boolean isShowDelete = false;
	Context context;
	/**
	 * Maps an adapter position to the view inflated for it; the framework's convertView is
	 * ignored.
	 */
	private HashMap<Integer, View> dataMap = new HashMap<Integer, View>();
	private Drawable mAddDrawable;
	private int mItemWidth;

	public VoteAddImageAdapter(List<String> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		// The add-slot icon is loaded once here and reused for every placeholder row.
		mAddDrawable = context.getResources().getDrawable(
				R.drawable.toupiaohuatiicon4_03);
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
		SquareImageView ivAdded;
		ImageView ivAdd;
		Button btnDelete;
	}

	@Override
	public View getView(final int position, View v, ViewGroup arg2) {
		ViewHolder holder = null;
		View convertView;
		if (dataMap.get(position) == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.vote_add_img_item, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(mItemWidth,
					mItemWidth));
			holder.ivAdded = (SquareImageView) convertView
					.findViewById(R.id.iv_added);
			holder.ivAdd = (ImageView) convertView.findViewById(R.id.iv_add);
			holder.btnDelete = (Button) convertView
					.findViewById(R.id.btn_delete);
			dataMap.put(position, convertView);
			convertView.setTag(holder);
		} else {
			convertView = dataMap.get(position);
			holder = (ViewHolder) convertView.getTag();
		}
		// A cached view may have shown its delete button before, so it is hidden first and shown
		// again only in delete mode.
		holder.btnDelete.setVisibility(View.GONE);
		String url = list.get(position);
		if (isShowDelete) {
			holder.btnDelete.setVisibility(View.VISIBLE);
			holder.btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					list.remove(position);
					dataMap.remove(position);
					// Deleting "a" from ["a", "b"] leaves ["b"], so "" is appended to give ["b",
					// ""]. Deleting "a" from ["a", ""] leaves [""], which already ends in "", so
					// nothing is added. An emptied list becomes [""].
					if (list.isEmpty() || !"".equals(list.get(list.size() - 1))) {
						list.add("");
					}
					notifyDataSetChanged();
				}
			});
		}

		if (!"".equals(url)) {
			holder.ivAdded.setVisibility(View.VISIBLE);
			holder.ivAdd.setVisibility(View.GONE);
			// The image row shows the loaded picture and hides the add icon, which loses its
			// padding.
			holder.ivAdd.setPadding(0, 0, 0, 0);
			if (url.contains("/swebs/action/upload")) {
				SysApplication.getInstance().loadImage(
						"http://www.app-host.example" + url, holder.ivAdded, 10);
			} else if (url.contains("http:")) {
				SysApplication.getInstance().loadImage(url, holder.ivAdded,
						10);
			} else {
				Bitmap bitmap = this.getLoacalBitmap(url);
				holder.ivAdded.setImageBitmap(bitmap);
			}
		} else {
			// The empty entry shows the add icon and never shows a delete button.
			holder.ivAdded.setVisibility(View.GONE);
			holder.ivAdd.setVisibility(View.VISIBLE);
			holder.btnDelete.setVisibility(View.GONE);
			holder.ivAdd.setImageDrawable(mAddDrawable);
		}
		return convertView;
	}

	public void setShowDelete(boolean isShow) {
		isShowDelete = isShow;
	}

	/**
	 * 加载本地图片
	 */
	public Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			try {
				bitmap = BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片
			} finally {
				fis.close();
			}

		} catch (FileNotFoundException e) {
			// A missing file shows a toast and returns null.
			Toast.makeText(context, "加载本地图片失败,请重试", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

}
