/*
 * List adapter for MyOrderDetail rows. Each row shows the order name, price, count and id through
 * formatted string resources, and the creation time converted from a millisecond string to a date.
 */
package com.calrafen.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.adapter.YYDBaseAdapter;
import com.calrafen.R;
import com.calrafen.my.entity.MyOrderDetail;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyOrderAdapter extends YYDBaseAdapter<MyOrderDetail>{

    public MyOrderAdapter(Context context){
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            // A fresh row's holder is stored as its tag; the line after the if then reads it back,
            // both for new and for recycled rows.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ui_my_order_adapter, null);
            holder = new ViewHolder();
            holder.statusBt = (ImageView)convertView.findViewById(R.id.bt_status);
            holder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
            holder.idView = (TextView)convertView.findViewById(R.id.tv_id);
            holder.payView = (TextView)convertView.findViewById(R.id.tv_pay);
            holder.timeView = (TextView)convertView.findViewById(R.id.tv_time);
            holder.numView = (TextView)convertView.findViewById(R.id.tv_num);
            convertView.setTag(holder);
        }

        holder = (ViewHolder)convertView.getTag();
        MyOrderDetail detail = getItem(position);
        holder.nameView.setText(detail.name);
        holder.payView.setText(mContext.getString(R.string.order_price, detail.rmb));
        holder.numView.setText(mContext.getString(R.string.order_num, detail.num));
        // creattime must be a decimal count of milliseconds since the epoch, or parseLong throws.
        // For example, "0" is midnight of 1 January 1970 UTC, shown in the device's time zone.
        Date sTime = new Date(Long.parseLong(detail.creattime));
        // A new formatter is made for each row; the output looks like 2015-03-07 14:05.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        holder.timeView.setText(sdf.format(sTime));
        holder.idView.setText(mContext.getString(R.string.order_id, detail.orderid));
        return convertView;
    }

    private class ViewHolder {
        ImageView statusBt;
        TextView nameView;
        TextView idView;
        TextView payView;
        TextView timeView;
        TextView numView;
    }
}
