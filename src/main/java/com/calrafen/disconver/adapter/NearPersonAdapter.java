/*
 * Shows an array of picture URL strings as circular images and, on tap, opens ImageViewerActivity
 * with every non-blank picture plus the index of the tapped one. getView loads each image through
 * the SysApplication singleton, and each click rebuilds the viewer list from the whole array.
 */
package com.calrafen.disconver.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calrafen.R;
import com.calrafen.main.activity.ImageViewerActivity;
import com.calrafen.main.entity.Image;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.CircleImageView;

import java.util.ArrayList;

public class NearPersonAdapter extends BaseAdapter {
    String[] urls;
    Context context;
    public NearPersonAdapter(String[] strings,Context context){
        super();
        this.urls = strings;
        this.context=context;
    }

    public int getCount() {
        // Every entry is counted, blank or null ones included, and those rows stay empty.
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
        // Blank or null entries get no image and no click handler.
        if("".equals(urls[position])||urls[position] == null){
            holder.imageView.setImageDrawable(null);
            holder.imageView.setOnClickListener(null);
            return convertView;
        }
        // The thumbnail address comes from SysApplication.url, with a placeholder drawable shown
        // while it loads.
        SysApplication.getInstance().loadImageMore(SysApplication.getInstance().url(urls[position]),holder.imageView, R.drawable.touxiangjiazaizhong);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Image> listUrl = new ArrayList<Image>();
                // Example: for urls {"a", "", "b"}, tapping position 2 counts one kept entry
                // before it. viewerPosition is then 1, which is "b" in the two-item viewer list.
                int viewerPosition = 0;
                for (int i = 0; i < position; i++) {
                    if (urls[i] != null && !"".equals(urls[i])) {
                        viewerPosition++;
                    }
                }
                // The viewer list skips null and blank entries; viewerPosition counts only the
                // kept ones before the tapped picture.
                for(String url :urls){
                    if(url != null && !"".equals(url)){
                        Image img = new Image();
                        String newUrl;
                        if(url.contains("http://images.sportsapp.example")){
                            newUrl = url + "?imageView2/1/w/720";
                        }else if(url.contains("http")){
                            newUrl = url ;
                        }else{
                            newUrl = "http://www.sportsapp.example" + url.replace("slogo","blogo");
                        }
                        img.setBigImg(newUrl);
                        listUrl.add(img);
                    }
                }
                Intent intent = new Intent(context,ImageViewerActivity.class);
                intent.putExtra("intent_urls", listUrl);
                intent.putExtra("intent_position", viewerPosition);
                context.startActivity(intent);
            }
        });
        return convertView;
    }


    private static class ViewHolder {
        CircleImageView imageView;
    }
}
