/*
 * Feeds a grid of square image cells from a list of strings, each being a remote path, a local
 * file path, an empty string or null. setParentWidth sets the cell size, and getView applies it
 * only when a row is first inflated, so it should be called before the grid creates rows; recycled
 * rows keep the size they were given. Strings that look remote go to ImageLoders, other non-empty
 * strings are decoded from disk, empty ones show a fixed drawable, and null entries hide the cell.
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

import com.common.utils.ImageLoders;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.tools.CommonUtil;
import com.calrafen.view.SquareImageView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

public class GroupImageAdapter extends BaseAdapter{

	/**
	 * Side length of each cell in pixels; it stays 0 until setParentWidth runs.
	 */
	private int mItemWidth;
	Context context;
	private List<String> list;

	public GroupImageAdapter(List<String> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/**
	 * 主要通过改Layoutparams来改图片的大小
	 *
	 * @param width
	 */
	public void setParentWidth(int width) {
			// The width less three gaps of sDensity pixels, split four ways: a width of 1080 with
			// sDensity 3 gives (1080 - 9) / 4 = 267.75, truncated to 267.
			mItemWidth = (int) ((width - 3 * BaseApplication.sDensity) / 4);
		// The redraw only resizes rows inflated after this call, because existing rows already
		// hold their layout params.
		notifyDataSetChanged();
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
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder = null;

		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.group_top_ima_item, null);
			view.setLayoutParams(new AbsListView.LayoutParams(mItemWidth, mItemWidth));
			holder.imageView = (SquareImageView) view.findViewById(R.id.group_top_ima);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		String url = list.get(position);

		// Both branches set visibility because a recycled row may have been hidden for an earlier
		// null entry.
		if (url != null) {
			view.setVisibility(View.VISIBLE);
			if(!"".equals(url)){
			// Any string containing "http" or the upload path is treated as remote and passed
			// through CommonUtil.url first. A path such as "/sdcard/x.jpg" is read from disk
			// instead.
			if(url.contains("/swebs/action/upload")||url.contains("http")){
				ImageLoders.loadImageFromURL(CommonUtil.url(url), holder.imageView, null);
			}else{
					Bitmap bitmap = getLoacalBitmap(url);
					holder.imageView.setImageBitmap(bitmap);
			 }
			}else{
				holder.imageView.setImageResource(R.drawable.calrafen14_03);
			}
		} else {
			view.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * 加载本地图片
	 * @param url
	 * @return
	 */
	public static Bitmap getLoacalBitmap(String url) {
		// Returns null when the file cannot be opened, after printing the stack trace, or when
		// BitmapFactory cannot decode it. Setting that null clears the image view.
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private static class ViewHolder {
		SquareImageView imageView;
	}
}
