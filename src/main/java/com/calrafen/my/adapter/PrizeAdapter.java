/*
 * Fills each list row from one PrizeDetail: its image, an optional link, its price, stock counts
 * and a redeem button. Rows are recycled through a ViewHolder kept in the view's tag, so every
 * bind resets the visibility, backgrounds and click listeners an earlier prize may have left. The
 * link comes from addtext split on '|', and tapping it opens the address with a VIEW intent. The
 * redeem button checks stock left, then the account's rscore against the price, and either shows a
 * toast or opens PrizeInfo; toasts need the context to be a BaseActivity, or the cast throws.
 */
package com.calrafen.my.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.my.activity.PrizeInfo;
import com.calrafen.my.entity.PrizeDetail;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.SysApplication;

import java.util.List;

public class PrizeAdapter extends BaseAdapter {
    /**
     * Used to inflate rows and start activities, and cast to BaseActivity for toasts.
     */
    private Context context;
    private List<PrizeDetail> list;

    public PrizeAdapter(Context context, List<PrizeDetail> list) {
        this.context = context;
        this.list = list;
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
        // The row position itself serves as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a fresh row is inflated and given a holder; a recycled row reuses the holder from
        // its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.prize_item, null);
            holder = new ViewHolder();


            holder.photoView = (ImageView) convertView.findViewById(R.id.prize_item_photo);
            holder.numView = (TextView) convertView.findViewById(R.id.prize_item_num);
            holder.urlView = (TextView) convertView.findViewById(R.id.prize_item_url);
            holder.percentView = (TextView) convertView.findViewById(R.id.prize_item_percent);
            holder.okView = (Button) convertView.findViewById(R.id.prize_item_ok);


            convertView.setTag(holder); //绑定ViewHolder对象
        } else {
            holder = (ViewHolder) convertView.getTag(); //取出ViewHolder对象
        }
        final PrizeDetail prize = (PrizeDetail) getItem(position);

        // addtext 格式为 "名称|地址"
        final String url = prize.getAddtext();
        SysApplication.getInstance().loadImage(CommonUtil.url(prize.getInfo()), holder.photoView, 0);
        // split drops trailing empty parts, so null, "Shop" or "Shop|" all hide and disable the
        // link, which also keeps a listener left from an earlier row from firing.
        if (url == null || url.split("\\|").length < 2) {
            holder.urlView.setVisibility(View.INVISIBLE);
            holder.urlView.setEnabled(false);
        } else {
            final String urlName = url.split("\\|")[0];
            final String urlAdr = url.split("\\|")[1];
            holder.urlView.setVisibility(View.VISIBLE);
            holder.urlView.setEnabled(true);
            holder.urlView.setText(urlName + ">");
            holder.urlView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "prize_url_ok");
                    // 开始参观外网
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(urlAdr);
                    intent.setData(content_url);
                    context.startActivity(intent);
                }
            });
        }
        // The int cast drops any fractional part of the price.
        holder.percentView.setText(String.valueOf((int) prize.getRmb()));

        // Stock left is total minus redeemed, e.g. 10 - 10 = 0, which counts as sold out.
        final int num = prize.getTotal() - prize.getNum();
        holder.numView.setText("仅剩" + CommonUtil.dataOr0(num) + "个\n已兑"
                + CommonUtil.dataOr0(prize.getNum()) + "个");


        // Both branches set a background so a recycled row never keeps the previous prize's state.
        if (num <= 0) {
            holder.okView.setBackgroundResource(R.drawable.duijiang2_030);
        } else {
            holder.okView.setBackgroundResource(R.drawable.duijiang2_03);
        }


        holder.okView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(BaseApplication.getAppContext(), "prize_ok");
                if (num <= 0) {
                    ((BaseActivity) context).showToast("对不起，该奖品已经被抢光啦，请看看其他奖品.");
                } else {
                    // 是否积分不足
                    float current = Float.valueOf(CommonUtil.dataOr0(LoginInfo
                            .getInstance().getAccount(context).getRscore()));
                    // A score equal to the price is enough, e.g. 80 against a price of 80 opens
                    // PrizeInfo.
                    if (current < prize.getRmb()) {
                        ((BaseActivity) context).showToast("对不起，你的积分不够兑换该奖品.");
                    } else {
                        context.startActivity(new Intent(context,
                                PrizeInfo.class).putExtra("id",
                                String.valueOf(prize.getId())).putExtra(
                                "score", prize.getRmb()));
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Holds the row's child views so findViewById runs once per inflated row.
     */
    private static class ViewHolder {
        private ImageView photoView;
        private TextView numView;
        private TextView percentView;
        private TextView urlView;
        private Button okView;
    }
}
