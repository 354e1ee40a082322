/*
 * Adapter over an insertion-ordered map of PercentIncrease entries. mKeyList holds the map's keys
 * in order, so a position maps to a key and then to its entry. Each row shows the name, the
 * increase, a current/maximum total and an optional description. getView also sets each entry's
 * isAbleClicked from its key, so the flag is set only on entries whose row has been bound.
 */
package com.calrafen.my.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.my.entity.PercentIncrease;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PercentIncreaseListAdapter extends BaseAdapter {

    public static final int FLAG_ITEM_UNABLE_CLICK = 1001;
    public static final int FLAG_ITEM_ABLE_CLICK = 1001;
    /**
     * Mirrors the key order of mDataMap so list positions stay stable.
     */
    private List<String> mKeyList;
    private Map<String, PercentIncrease> mDataMap;
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public PercentIncreaseListAdapter(Activity context) {
        mContext = context;
        mLayoutInflater = context.getLayoutInflater();
        mKeyList = new ArrayList<String>();
        mDataMap = new LinkedHashMap<String, PercentIncrease>();
    }

    /**
     * Replaces all previous data. keySet of a LinkedHashMap gives insertion order, which becomes
     * the row order.
     */
    public void setData(LinkedHashMap<String, PercentIncrease> data) {
        mKeyList.clear();
        mDataMap.clear();
        mKeyList.addAll(data.keySet());
        mDataMap.putAll(data);
        notifyDataSetChanged();
    }

    public String getKey(int position) {
        return mKeyList.get(position);
    }

    @Override
    public int getCount() {
        return mKeyList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public PercentIncrease getItem(int position) {
        // Position to key to entry; an out-of-range position throws from the list.
        String key = mKeyList.get(position);
        return mDataMap.get(key);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout
                    .row_percent_increase_list, null);
            holder = new Holder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvPercent = (TextView) convertView.findViewById(R.id.tv_percent);
            holder.tvTotalPercent = (TextView) convertView.findViewById(R.id.tv_total_percent);
            holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.ivArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        PercentIncrease pi = getItem(position);
        holder.tvName.setText(pi.name);
        holder.tvPercent.setText(mContext.getString(R.string.increase_percent, pi.score));
        // The totals are score × nowtime and score × maxtime. For example, score 2, nowtime 3 and
        // maxtime 5 give 6 and 10 to the percent_with_total string.
        holder.tvTotalPercent.setText(mContext.getString(R.string.percent_with_total, pi.score * pi
        .nowtime, pi.score * pi.maxtime));
        if (TextUtils.isEmpty(pi.desc)) {
            holder.tvDesc.setVisibility(View.GONE);
            // The text is cleared as well as hidden, so a recycled row does not keep an old
            // description.
            holder.tvDesc.setText("");
        } else {
            holder.tvDesc.setVisibility(View.VISIBLE);
            holder.tvDesc.setText(pi.desc);
        }
        String key = mKeyList.get(position);
        // These five keys are fixed as not clickable. INVISIBLE, unlike GONE, keeps the arrow's
        // space so the rows stay aligned.
        if ("bfoucus".equals(key) || "login".equals(key) || "share".equals(key) || "gchat".equals
                (key) || "chat".equals(key)) {
            pi.isAbleClicked = false;
            holder.ivArrow.setVisibility(View.INVISIBLE);
        } else {
            pi.isAbleClicked = true;
            holder.ivArrow.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class Holder {
        TextView tvName;
        TextView tvPercent;
        TextView tvTotalPercent;
        TextView tvDesc;
        ImageView ivArrow;
    }
}
