/*
 * List adapter for ActionItemAction rows showing an image, name, start date, price and browse
 * count. The image address is the item's addtext when set, otherwise DefaultIconUtil's icon for
 * its type and id, and both pass through CommonUtil.url. Date and price each sit in their own try
 * block, so a bad value hides that field and is logged while the rest of the row still binds.
 */
package com.calrafen.disconver.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.adapter.YYDBaseAdapter;
import com.calrafen.R;
import com.calrafen.home.entity.ActionItemAction;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.DefaultIconUtil;
import com.calrafen.tools.SysApplication;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class DiscoverActionAdapter extends YYDBaseAdapter<ActionItemAction> {

	private final Logger mLogger = Logger.getLogger(getClass());
	private final DecimalFormat dfFloat = new DecimalFormat("#.#");
	private final DecimalFormat dfInt = new DecimalFormat("#");
	/**
	 * SimpleDateFormat is not thread-safe, and this instance is used only from getView.
	 */
	private final SimpleDateFormat mDateFromat = new SimpleDateFormat("MM月dd日");

	public DiscoverActionAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mLayoutInflater.inflate(R.layout.row_discover_action, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);

            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tvPriceUnit = (TextView) convertView.findViewById(R.id.tv_price_unit);
            holder.tvBrowseNum = (TextView) convertView.findViewById(R.id.tv_browse_num);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		ActionItemAction action = getItem(position);
		holder.tvName.setText(action.getName());

        String url;
        if (TextUtils.isEmpty(action.getAddtext())) {
            // The type string must parse as an int, and this parse is outside the try blocks
            // below.
            url = DefaultIconUtil.getIconByType(Integer.parseInt(action.getType()), action.getId());
        } else {
            url = action.getAddtext();
        }
        url = CommonUtil.url(url);

		SysApplication.getInstance().loadImageMore(url,
				holder.iv, R.drawable.touxiangjiazaizhong);

        // time
        try {
            // Visibility is set back to VISIBLE first, because a recycled row may have hidden the
            // field after an earlier failure.
            holder.tvTime.setVisibility(View.VISIBLE);
            holder.tvTime.setText(mDateFromat.format(new Date(action.getStime())));
        } catch (Exception e) {
            holder.tvTime.setVisibility(View.GONE);
            mLogger.error(e.getMessage(), e);
        }

        // price
        try {
            String price = action.getRmb();
            // If rmb is null or not a number, this throws and the catch below hides both price
            // views.
            double priceD = Double.parseDouble(price);
            holder.tvPrice.setVisibility(View.VISIBLE);
            holder.tvPriceUnit.setVisibility(View.INVISIBLE);
            String priceStr;
            // Whole numbers print without a decimal point. For 12.0, 120 % 10 is 0, so dfInt gives
            // "12". For 12.5, the remainder is 5, so dfFloat gives "12.5". dfFloat keeps one digit
            // with HALF_EVEN rounding, so 12.25 becomes "12.2".
            if ((priceD * 10) % 10 == 0) {
                priceStr = dfInt.format(priceD);
            } else {
                priceStr = dfFloat.format(priceD);
            }
            // Zero and -2 both show "0" with the unit. -1 shows "AA" with the unit left hidden.
            // Any other value shows the formatted price with the unit.
            if (TextUtils.isEmpty(price) || priceD == 0) {
                holder.tvPrice.setText("0");
                holder.tvPriceUnit.setVisibility(View.VISIBLE);
            } else if (Double.parseDouble(price) == -1) {
                holder.tvPrice.setText("AA");
            } else if (Double.parseDouble(price) == -2) {
                holder.tvPrice.setText("0");
                holder.tvPriceUnit.setVisibility(View.VISIBLE);
            } else {
                holder.tvPriceUnit.setVisibility(View.VISIBLE);
                holder.tvPrice.setText(priceStr);
            }
        } catch (Exception e) {
            holder.tvPrice.setVisibility(View.INVISIBLE);
            holder.tvPriceUnit.setVisibility(View.INVISIBLE);
            mLogger.error(e.getMessage(), e);
        }

		// 浏览量
        holder.tvBrowseNum.setText(mContext.getString(R.string.see, action.getKeeps()));

		return convertView;
	}

	class Holder {
		ImageView iv;
		TextView tvName;
        TextView tvTime;
        TextView tvPrice;
        TextView tvPriceUnit;
		TextView tvBrowseNum;
	}

}
