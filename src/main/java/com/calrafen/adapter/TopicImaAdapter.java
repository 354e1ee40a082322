/*
 * Shows a topic's images one per row in the image_big layout, marking GIF entries with a corner
 * badge and loading them through a converted GIF URL. Tapping a picture turns the whole URL list
 * into Image objects with full-size addresses. It then opens a gallery at the tapped position,
 * picking the GIF viewer whenever any built address contains ".gif".
 */
package com.calrafen.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.activity.GifViewerActivity;
import com.calrafen.activity.ImageViewerActivity;
import com.calrafen.entity.Image;
import com.calrafen.tools.SysApplication;
import com.calrafen.tools.Util;
import com.calrafen.view.SyncScaleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布主题 图片
 *
 */
public class TopicImaAdapter extends BaseAdapter {
    // 集合
    List<String> urls;
    // 上下Context
    Context context;

    public TopicImaAdapter(List<String> list, Context context) {
        this.urls = list;
        this.context = context;
    }

    public int getCount() {
        return urls.size();
    }

    public Object getItem(int position) {
        return urls.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.image_big, null);
            holder.imageView = (SyncScaleImageView) convertView
                    .findViewById(R.id.image_big_imag);
            holder.gifView = (ImageView) convertView
                    .findViewById(R.id.image_big_image_gif);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Null or empty entries are skipped entirely: no image is loaded and no click listener is
        // attached for them.
        if (!"".equals(urls.get(position)) && urls.get(position) != null) {
            if(Util.isGifImage(urls.get(position))) {
                holder.gifView.setVisibility(View.VISIBLE);
                // The entry is first made into a full URL by SysApplication.url and then passed to
                // Util.getGifDefaultUrl; qsphoto is the placeholder drawable in both branches.
                String gifUrl = Util.getGifDefaultUrl(SysApplication.getInstance().url(urls.get(position)));
                // All four listener callbacks are empty, while the static-image branch below
                // passes null instead.
                holder.imageView.loadImageFromURL(gifUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                },R.drawable.qsphoto);

            } else {
                holder.gifView.setVisibility(View.GONE);
                holder.imageView.loadImageFromURL(SysApplication.getInstance().url(urls.get(position)), null, R.drawable.qsphoto);
            }
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every entry, empty ones included, gets an Image in the same order, so the
                    // tapped position indexes the same picture inside the viewer.
                    ArrayList<Image> listUrl = new ArrayList<Image>();
                    for (String url : urls) {
                        Image img = new Image();
                        if (url != null && !"".equals(url)) {
                            if(Util.isGifImage(url)) {
                                url = url;
                            } else {
                                // GIF entries and entries already holding "http" are kept as they
                                // are; any other path is prefixed with the fixed server host and
                                // its "slogo" segment becomes "blogo", so "/pic/slogo/a.jpg" turns
                                // into the host plus "/pic/blogo/a.jpg".
                                if (url.contains("http")) {
                                    url = url;
                                } else {
                                    url = "http://www.app-server.example" + url.replace("slogo", "blogo");
                                }
                            }
                        }
                        img.setBigImg(url);
                        listUrl.add(img);
                    }
                    boolean hasGif = false;
                    // The viewer choice uses a plain ".gif" substring test on the built addresses,
                    // not Util.isGifImage, and a single match anywhere in the list sends the whole
                    // set to the GIF viewer.
                    for(Image phortUrl : listUrl) {
                        if(phortUrl.getBigImg().contains(".gif")) {
                            hasGif = true;
                        }
                    }

                    if(hasGif) {
                        // An analytics event is recorded only on the GIF path.
                        MobclickAgent.onEvent(BaseApplication.getAppContext(),"topic_click_gif_item");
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

    // ViewHolder用于缓存控件
    private static class ViewHolder {
        // 图片
        public SyncScaleImageView imageView;
        public ImageView gifView;// gif角标
    }
}
