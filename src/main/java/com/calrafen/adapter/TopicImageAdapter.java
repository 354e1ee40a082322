/*
 * Shows the images picked for a new topic as tiles, where an empty string stands for the add tile
 * drawn with wo_03. Each path is loaded by its form: upload paths get the server host prefixed,
 * addresses with "http" load as they are, and anything else is decoded from a local file.
 * setShowDelete switches on a per-tile delete button that removes the entry and refreshes the
 * grid.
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

import com.calrafen.R;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.CircleImageView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

public class TopicImageAdapter extends BaseAdapter {
	private List<String> list;
	Context context;
	private boolean isShowDelete=false;

	public TopicImageAdapter(List<String> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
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
		// Hidden first on every bind because a recycled view may still show the button from an
		// earlier row.
		holder.deleteButton.setVisibility(View.GONE);

		String url=list.get(position);
		if (isShowDelete) {
			holder.deleteButton.setVisibility(View.VISIBLE);
		    holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					list.remove(position);
					// After a removal that leaves three entries, an empty entry is appended so the
					// add tile comes back; with four pictures, deleting one gives three pictures
					// plus the add tile.
					if (list.size() == 3) { //加号
						list.add("");
					}
					notifyDataSetChanged();
				}
			});
		}

		if (!"".equals(url)) { 
			// The upload-path test comes before the "http" test, so a relative upload path is
			// fetched from the server instead of being opened as a local file.
			if(url.contains("/swebs/action/upload")){
				  SysApplication.getInstance().loadImage("http://www.app-server.example"+url, holder.imageView, 10);
			  }else if (url.contains("http")){
				SysApplication.getInstance().loadImage(url, holder.imageView, 10);
			  }else{
				  Bitmap bitmap=getLoacalBitmap(url);
				  holder.imageView.setImageBitmap(bitmap);
			  }
			
		} else {
			holder.deleteButton.setVisibility(View.GONE);
			holder.imageView.setImageResource(R.drawable.wo_03);
		}
		return convertView;
	}
	 

	// ViewHolder用于缓存控件
	private static class ViewHolder {
		// 图片
		CircleImageView imageView;
		 
		Button deleteButton; 
	}

	public void setShowDelete(boolean isShowDelete) {
		this.isShowDelete = isShowDelete;
	}
	
	/**
	 * Opens the path as a file and decodes it; a missing file is logged and gives null, which
	 * leaves the tile with no bitmap.
	 */
	public static Bitmap getLoacalBitmap(String url) {
	     
	     Bitmap bitmap;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片
			return bitmap;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		  return null;
		} 

	}
}
