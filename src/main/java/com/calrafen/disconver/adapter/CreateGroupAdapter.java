/*
 * Grid adapter that shows image thumbnails from a list of address strings, with a fixed
 * placeholder image for an empty string. It keeps its own map from position to inflated view
 * instead of using convertView. Each position is therefore inflated once and that view is returned
 * for the same position afterwards.
 */
package com.calrafen.disconver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.common.utils.LogUtil;
import com.calrafen.R;
import com.calrafen.tools.SysApplication;

import java.util.HashMap;
import java.util.List;

public class CreateGroupAdapter extends BaseAdapter {

    private List<String> list;
    Context context;
    /**
     * Holds one view per position. Nothing here removes entries, so a view stays tied to its
     * position even if the string at that position changes.
     */
    HashMap<Integer,View> viewsByPosition = new HashMap<Integer,View>();

    public CreateGroupAdapter(List<String> list,Context context) {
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
        ViewHolder holder;
        View item = null;
        if(viewsByPosition.get(position)==null){
            holder = new ViewHolder();
            item = LayoutInflater.from(context).inflate(R.layout.topic_add_ima_item,
                    null);
            holder.imageView = (ImageView) item.findViewById(R.id.add_topic_ima);
            holder.deleteButton = (Button) item.findViewById(R.id.add_topic_x);
            viewsByPosition.put(Integer.valueOf(position), item);
            item.setTag(holder);
        }else{
            item = viewsByPosition.get(position);
            holder = (ViewHolder) item.getTag();
        }

        // The delete button is hidden on every bind.
        holder.deleteButton.setVisibility(View.GONE);
        String url = list.get(position);
        LogUtil.i("network",position+"-"+url);
        LogUtil.i("network",position+"-"+list.toString());
        // Addresses containing the upload path get the server host prepended, and other addresses
        // containing "http" are loaded as they are. A non-empty address that matches neither
        // leaves the image as it was.
        if (!"".equals(url)) {
            if (url.contains("/swebs/action/upload")) {
                url = "http://www.app-server.example"+url;
                SysApplication.getInstance().loadImage(url, holder.imageView,10);
            }else if (url.contains("http")) {
                SysApplication.getInstance().loadImage(url, holder.imageView,10);
            }
        } else {
            holder.imageView.setImageResource(R.drawable.calrafen14_03);
        }


        return item;
    }

    private static class ViewHolder {
        ImageView imageView;
        Button deleteButton;
    }

}
