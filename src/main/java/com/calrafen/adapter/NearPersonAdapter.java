/*
 * Shows an array of image URLs as circular thumbnails, and a tap opens ImageViewerActivity on the
 * whole set. Null or empty entries still take a row but show nothing and ignore taps. On a tap,
 * every non-empty URL is turned into a large-image URL, and the tapped entry's index among the
 * non-empty entries is passed as the start position.
 */
package com.calrafen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calrafen.R;
import com.calrafen.activity.ImageViewerActivity;
import com.calrafen.entity.Image;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.CircleImageView;

import java.util.ArrayList;

/**
 * 草根ListView加载适配器
 * 
 */
public class NearPersonAdapter extends BaseAdapter {

	Context context;
	String[] urls;

	public NearPersonAdapter(String[] urls, Context context) {

		this.urls = urls;
		this.context = context;
	}

	public int getCount() {
		// Empty and null entries are counted too, so each one takes a blank row.
		return urls.length;
	}

	public Object getItem(int position) {
		return urls[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.image, null);
			holder.imageView = (CircleImageView) convertView.findViewById(R.id.image_image);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String s = urls[position];
		// "".equals(null) is false, so a null entry passes the first test and is stopped by the
		// null check.
		if (!"".equals(urls[position]) && urls[position] != null) {
			// The path is resolved through SysApplication.url, and the given drawable is shown
			// while loading.
			SysApplication.getInstance().loadImageMore(SysApplication.getInstance().url(urls[position]), holder.imageView, R.drawable.touxiangjiazaizhong);
			holder.imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ArrayList<Image> listUrl = new ArrayList<Image>();
					String newUrl = null;
					int viewerPosition = 0;
					// Counts the non-empty entries before the tapped one, since the viewer list
					// skips empties; e.g. ["a", "", "b"] tapped at 2 gives viewer position 1.
					for (int i = 0; i < position; i++) {
						if (urls[i] != null && !"".equals(urls[i])) {
							viewerPosition++;
						}
					}
					for (String url : urls) {
						if (url == null || "".equals(url)) {
							continue;
						}
						Image img = new Image();
						// Poster-host URLs get a resize query, other http URLs are used unchanged,
						// and relative paths are prefixed with the site and have "slogo" replaced
						// by "blogo".
						if (url.contains("http://images.sportsapp.example")) {
							// 海报
							newUrl = url + "?imageView2/1/w/720";
						} else if (url.contains("http")) {
							// 新头像
							newUrl = url;
						} else {
							// 老头像，需要切换
							newUrl = "http://www.sportsapp.example" + url.replace("slogo", "blogo");
						}
						img.setBigImg(newUrl);
						listUrl.add(img);
					}
					Intent intent = new Intent(context, ImageViewerActivity.class);
					intent.putExtra("intent_urls", listUrl);
					intent.putExtra("intent_position", viewerPosition);
					context.startActivity(intent);

				}
			});
		} else {
			// Clears the image and listener so a recycled row does not keep the previous entry's
			// picture or tap action.
			holder.imageView.setImageDrawable(null);
			holder.imageView.setOnClickListener(null);
		}

		return convertView;
	}

	private static class ViewHolder {
		// 头像
		CircleImageView imageView;
	}
}
