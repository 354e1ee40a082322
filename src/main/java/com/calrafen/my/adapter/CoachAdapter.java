/*
 * List adapter for Coach items. Each row shows the item's creation date and its photo. The photo's
 * width is fixed to mWidth when a row is inflated, and its height is set once the image loads so
 * the picture keeps its aspect ratio. setWidth must be called before rows are inflated, because
 * recycled rows keep the width they were built with.
 */
package com.calrafen.my.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.adapter.YYDBaseAdapter;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calrafen.R;
import com.calrafen.my.entity.Coach;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.SysApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CoachAdapter extends YYDBaseAdapter<Coach> {

    private int mWidth;
    /**
     * Formats dates as, for example, 2015.03.07.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy.MM.dd");
    public CoachAdapter(Context context) {
        super(context);
    }

    /**
     * Only rows inflated after this call get the new width.
     */
    public void setWidth(int width) {
        mWidth = width;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.row_coach, null);
            holder = new Holder();
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_logo);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.ivLogo.getLayoutParams();
            params.width = mWidth;
            holder.ivLogo.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        Coach coach = getItem(position);
        try {
            // Visibility is reset first because a recycled row may have been hidden by an earlier
            // parse failure. If the Date(String) constructor throws on the text, the time view is
            // hidden.
            holder.tvTime.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(coach.createtime)) {
                holder.tvTime.setText(mDateFormat.format(new Date(coach.createtime)));
            }
        } catch (Exception e) {
            holder.tvTime.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(coach.coachphoto)) {
            SysApplication.getInstance().loadImageMore(CommonUtil.url(coach.coachphoto), holder.ivLogo, R.drawable
                    .faxian18_03, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Wraps the loaded bitmap so its size can be read.
                    Drawable drawable = new BitmapDrawable(bitmap);
                    // Scales the bitmap's height by the view's width over the bitmap's width. For
                    // example, a 300-pixel-wide view and a 600×400 image give 0.5 × 400 = 200.
                    int height = (int) (((float) view.getWidth() / drawable.getMinimumWidth
                            ()) * drawable.getMinimumHeight());
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                    params.height = height;
                    view.setLayoutParams(params);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
        return convertView;
    }

    /**
     * Caches the row's views in its tag so recycled rows skip findViewById.
     */
    class Holder {
        TextView tvTime;
        ImageView ivLogo;
    }
}
