/*
 * Shows a topic's images in recycled rows, resolving each entry through CommonUtil.url before
 * loading it. For GIFs the row shows an overlay and button and loads a still from
 * Util.getGifDefaultUrl instead of the animation. Tapping an image builds one Image per entry and
 * opens a GIF viewer if any entry looks like a GIF, or the plain image viewer otherwise. Both
 * viewers receive the tapped position.
 */
package com.calrafen.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.main.activity.GifViewerActivity;
import com.calrafen.main.activity.ImageViewerActivity;
import com.calrafen.main.entity.Image;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.tools.Util;
import com.calrafen.view.TopicActivityImageView;

import java.util.ArrayList;
import java.util.List;

public class TopicImaAdapter extends BaseAdapter {

	Context context;
	List<String> urls;

	public TopicImaAdapter(List<String> urls, Context context) {
		super();
		this.urls = urls;
		this.context = context;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int arg0) {
		return urls.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	private static class ViewHolder {
		TopicActivityImageView imageView;
		ImageView gifView, gifBtnView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.image_big, null);
			holder.imageView = (TopicActivityImageView) convertView.findViewById(R.id.image_big_imag);
			holder.gifView = (ImageView) convertView.findViewById(R.id.image_big_image_gif);
			holder.gifBtnView = (ImageView) convertView.findViewById(R.id.image_big_image_gif_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// If the resolved url is empty, the row skips both loading and setting a click listener.
		String url = CommonUtil.url(urls.get(position));

		if (!"".equals(url)) {
			if (Util.isGifImage(url)) {
				holder.gifView.setVisibility(View.VISIBLE);
				holder.gifBtnView.setVisibility(View.VISIBLE);
				String gifUrl = Util.getGifDefaultUrl(url);
				holder.imageView.loadImageFromURL(gifUrl, null, R.drawable.qsphoto);
			} else {
				holder.gifView.setVisibility(View.GONE);
				holder.gifBtnView.setVisibility(View.GONE);
				holder.imageView.loadImageFromURL(url, null, R.drawable.qsphoto);
			}
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					ArrayList<Image> listUrl = new ArrayList<Image>();
					// One Image per url in the same order, so the tapped position also indexes
					// listUrl.
					for (String surl : urls) {
						Image img = new Image();
						String newUrl = surl;
						if (surl != null && !"".equals(surl)) {
							// Only non-empty, non-GIF entries get the host prefix; GIF entries and
							// empty entries keep their raw value.
							if (!Util.isGifImage(surl)) {// 不是动态图，前面加host
								newUrl = SysApplication.getInstance().url(surl);
							}
						}
						img.setBigImg(newUrl);
						listUrl.add(img);
					}

					// 获取是不是中有gif图片
					boolean hasGif = false;
					for (Image phortUrl : listUrl) {
						if (phortUrl.getBigImg().contains(".gif")) {
							hasGif = true;
						}
					}

					if (hasGif) {
						// Records an analytics event before opening the GIF viewer.
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "topic_click_gif_item");
						Intent intent = new Intent(context, GifViewerActivity.class);
						intent.putExtra("intent_urls", listUrl);
						intent.putExtra("intent_position", position);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context, ImageViewerActivity.class);
						intent.putExtra("intent_urls", listUrl);
						intent.putExtra("intent_position", position);
						context.startActivity(intent);
					}
				}
			});
		}

		return convertView;
	}
}
