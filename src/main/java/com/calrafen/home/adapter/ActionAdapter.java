/*
 * Binds a list of ActionItemAction entries to list rows, inflating find_list_item only when no
 * recycled row is given and caching its child views in a ViewHolder kept as the row's tag. getView
 * reads one entry, turns null fields into empty or "0" text, and fills in distance, fee, start
 * date and time, week text, address, a keeps count and a logo image. The adapter keeps the
 * caller's list object itself, so clearData and appendList change that list and then ask the
 * widget to redraw; both do nothing when the list is null.
 */
package com.calrafen.home.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.home.entity.ActionItemAction;
import com.calrafen.tools.DefaultIconUtil;
import com.calrafen.tools.SysApplication;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActionAdapter extends BaseAdapter {

	/**
	 * Used both to inflate rows and to read the keeps_in_actionlist string resource.
	 */
	private Activity context;
	private LayoutInflater layoutInflater;
	private List<ActionItemAction> list;

	public ActionAdapter(Activity context, List<ActionItemAction> mOrderList) {
		this.context = context;
		this.list = mOrderList;
	}

	/**
	 * Returns the adapter's own list object, not a copy, so a caller that edits it must call
	 * notifyDataSetChanged afterwards.
	 */
	public List<ActionItemAction> getDataList() {
		return this.list;
	}

	/**
	 * 清除集合数据
	 */
	public void clearData() {
		if (list != null) {
			list.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * 添加集合数据
	 * 
	 * @param entities
	 */
	public void appendList(List<ActionItemAction> entities) {
		if (list != null) {
			list.addAll(entities);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// Unlike clearData and appendList, this does not check for null, so the list must be
		// non-null whenever the widget asks for a count.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids shift whenever entries are cleared or appended.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			layoutInflater = LayoutInflater.from(this.context);
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.find_list_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.find_actvity_name);
			holder.payView = (TextView) convertView.findViewById(R.id.find_actvity_pay);
			holder.dateView = (TextView) convertView.findViewById(R.id.find_actvity_date);
			holder.timeView = (TextView) convertView.findViewById(R.id.find_actvity_time);
			holder.weekView = (TextView) convertView.findViewById(R.id.find_actvity_week);
			holder.addrView = (TextView) convertView.findViewById(R.id.find_actvity_addr);
			holder.liulanView = (TextView) convertView.findViewById(R.id.find_actvity_liulan);
			holder.distView = (TextView) convertView.findViewById(R.id.find_actvity_dist);
			holder.logoView = (ImageView) convertView.findViewById(R.id.action_item_logo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ActionItemAction action = (ActionItemAction) getItem(position);
		String type = dataOrNull(action.getType());
		Date sTime = new Date(action.getStime());
		String week = dataOrNull(action.getSweek());
		String addr = dataOrNull(action.getPlace());
		// keeps and fee fall back to "0" rather than empty text, so the numeric parsing below
		// still gets a number and a missing fee shows the zero-fee label.
		String keeps = dataOr0(action.getKeeps());
		String pay = dataOr0(action.getRmb());
		String distance = dataOrNull(action.getDist());
		String addText=action.getAddtext();

		int month, day, hour, min;

		// An empty distance hides the view. Otherwise the text must be numeric and is read as
		// kilometres: "0.3" shows the under-500 label, "0.8" shows "<1km", and "12.5" is formatted
		// as "12.50km".
		if (!"".equals(distance)) {
			holder.distView.setVisibility(View.VISIBLE);
			double dist = Double.valueOf(distance);
			DecimalFormat df = new DecimalFormat("##0.00");
			String dd = df.format(dist);
			if (dist < 0.5) {
				holder.distView.setText("<500\u7c73");
			} else if (dist < 1) {
				holder.distView.setText("<1km");
			} else {
				holder.distView.setText(dd + "km");
			}
		} else {
			holder.distView.setVisibility(View.GONE);
		}
		holder.nameView.setText(dataOrNull(action.getName()));
		// The view is made visible again first, because a recycled row may have been hidden by the
		// -2 case.
		holder.payView.setVisibility(View.VISIBLE);
		// Fee cases by parsed value: 0 shows a fixed label, -1 shows "AA", -2 hides the view, and
		// anything else shows the original text plus a fixed suffix, so "30.0" stays "30.0" and is
		// not reformatted.
		if (Double.parseDouble(pay) == 0) {
			holder.payView.setText("\u514d\u8d39");
		} else if (Double.parseDouble(pay) == -1) {
			holder.payView.setText("AA");
		} else if (Double.parseDouble(pay) == -2) {
			holder.payView.setVisibility(View.GONE);
		} else {
			holder.payView.setText(pay + "\u5143");
		}

		// The start time is read as epoch milliseconds and split into fields in the device's
		// default time zone.
		Calendar cal = Calendar.getInstance();

		cal.setTime(sTime);
		// Calendar.MONTH counts from 0, so 1 is added to get 1 to 12.
		month = cal.get(Calendar.MONTH) + 1;
		day = cal.get(Calendar.DAY_OF_MONTH);
		hour = cal.get(Calendar.HOUR_OF_DAY);
		min = cal.get(Calendar.MINUTE);

		// Single-digit values get a leading zero: 3 March 7 at 9:05 becomes "03" and "07" with
		// fixed labels, and "09:05".
		holder.dateView.setText((month < 10 ? "0" + month : month) + "\u6708" + (day < 10 ? "0" + day : day) + "\u65e5");
		holder.timeView.setText((hour < 10 ? "0" + hour : hour) + ":" + (min < 10 ? "0" + min : min));
		// When getAddint() is -1, a fixed character is put before the week text; any other value
		// shows the week text alone.
		if (action.getAddint() == -1) {
			holder.weekView.setText("\u6bcf" + getWeekByString(week));
		} else {
			holder.weekView.setText(getWeekByString(week));
		}
		holder.addrView.setText(addr);
		// The keeps value is passed as the format argument of the keeps_in_actionlist string
		// resource.
		holder.liulanView.setText(context.getResources().getString(R.string.keeps_in_actionlist, keeps));
		// A non-empty addText is loaded from the address built by SysApplication.url. Otherwise a
		// default icon is chosen from the type and id, which needs type to be integer text.
		if(!"".equals(addText)){
			SysApplication.getInstance().loadImageMore(SysApplication.getInstance().url(addText), holder.logoView,R.drawable.touxiangjiazaizhong);
		}else{
			SysApplication.getInstance().loadImageMore(DefaultIconUtil.getIconByType(Integer.parseInt(type),action.getId()), holder.logoView,R.drawable.touxiangjiazaizhong);	
		}
		return convertView;
	}

	/**
	 * Static, so it holds no reference to the adapter. One instance is stored per inflated row.
	 */
	private static class ViewHolder {
		TextView nameView;
		TextView payView;
		TextView dateView;
		TextView timeView;
		TextView weekView;
		TextView addrView;
		TextView liulanView;
		TextView distView;
		ImageView logoView;
	}

	/**
	 * 将星期字符串转换为显示文字
	 *
	 * @param week
	 * @return
	 */
	private String getWeekByString(String week) {
		return SysApplication.getInstance().getWeekByString(week);
	}

	/**
	 * Maps null to "" and anything else to its toString(). The empty result blanks the text views
	 * and makes the distance check hide its view.
	 */
	private String dataOrNull(Object object) {
		if (object == null) {
			return "";
		} else {
			return object.toString();
		}
	}

	/**
	 * Maps null to "0" so that values later parsed as numbers never start out null.
	 */
	private String dataOr0(Object object) {
		if (object == null) {
			return "0";
		} else {
			return object.toString();
		}
	}

}
