/*
 * Backs a grid of images picked for a topic, where an empty string is a placeholder slot drawn
 * with the add-photo image. A non-empty entry is a server upload path, a full http URL, or a local
 * file path decoded from disk. When delete mode is on, each real image gets a button that removes
 * it from the list, adds a placeholder back when three entries remain and none exists, and
 * refreshes the grid. setShowDelete only stores the flag, so it affects rows bound after the next
 * refresh.
 */
package com.calrafen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.calrafen.R;
import com.calrafen.tools.SysApplication;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * 话题上传图片适配器
 * 
 */
public class TopicAddImageAdapter extends BaseAdapter{
	
	private List<String> list;
	Context context;
	/**
	 * Read on each bind to decide whether delete buttons get shown.
	 */
	private boolean isShowDelete = false;

	public TopicAddImageAdapter(List<String> list,Context context){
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.topic_add_ima_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.add_topic_ima);
			holder.deleteButton = (Button) convertView.findViewById(R.id.add_topic_x);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Hidden first so a recycled row defaults to no button.
		holder.deleteButton.setVisibility(View.GONE);
		String url = list.get(position);
		if(isShowDelete){
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// After a removal, a list left with 3 entries and no placeholder gets an "" placeholder slot
					// back. For example, deleting one of 4 images leaves 3 plus the placeholder.
					list.remove(position);
					if(list.size() == 3 && !list.contains("")){
						list.add("");
					}
					notifyDataSetChanged();
				}
			});
		}
		// Upload paths are prefixed with the site, http URLs load as they are, and anything else
		// is read as a local file.
		if(!"".equals(url)){//兼容图片
			if(url.contains("/swebs/action/upload")){//新线上
				SysApplication.getInstance().loadImage("http://www.sportsapp.example"+url, holder.imageView, 10);
			}else if(url.contains("http")){//老线上
				SysApplication.getInstance().loadImage(url, holder.imageView,10);
			}else{//本地
				// A null bitmap, from a read failure or undecodable data, clears the image view.
				Bitmap bitmap = TopicAddImageAdapter.getLoacalBitmap(url);
				holder.imageView.setImageBitmap(bitmap);
			}
		}else{
			// The placeholder slot never shows a delete button, even in delete mode.
			holder.deleteButton.setVisibility(View.GONE);
			holder.imageView.setImageResource(R.drawable.photo);
		}
		return convertView;
	}
	
	/** 是否显示删除按钮*/
	public void setShowDelete(boolean showDelete){
		isShowDelete = showDelete;
	}
	
	/**
	 * Opens the file, decodes it at full size, closes the stream in finally, and returns null on
	 * any IOException, including a missing file, or when decoding fails.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		 Bitmap bitmap = null;
		 try {
			 FileInputStream fis = new FileInputStream(url);
			 try {
				 bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片
			 } finally {
				 fis.close();
			 }
		 } catch (IOException e) {
			 e.printStackTrace();
		 }
		 return bitmap;
		}
	/**
	 * Caches the image and delete button so recycled rows skip the lookups.
	 */
	private static class ViewHolder{
		ImageView imageView;//显示图片
		
		Button deleteButton;//删除按钮
		
	}

}
