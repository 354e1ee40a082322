/*
 * Binds each ActionItemAction in the list to a recycled find_list_item row showing an activity's
 * sport, name, poster, price, start time, status, distance and images. getView inflates a row only
 * when none is passed in, caches its child views in a ViewHolder kept as the row's tag, then
 * refills every field from the item at that position on each call. Poster data comes from the
 * users string, price and status from codes and head counts, and images are loaded through
 * SysApplication. Tapping the nickname or the avatar opens NearPersonActivity with the item's user
 * id. dataOrNull and dataOr0 turn null fields into "" or "0" so the parsing below always gets a
 * string.
 */
package com.calrafen.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.activity.NearPersonActivity;
import com.calrafen.entity.ActionItemAction;
import com.calrafen.tools.DefaultIconUtil;
import com.calrafen.tools.HttpUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.CircleImageView;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
*	找活动列表展示适配器
*/
public class FindAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Activity context;
	/**
	 * Held by reference, not copied, so getCount and getItem always read the caller's current
	 * list.
	 */
	private List<ActionItemAction> list;

	public FindAdapter(Activity context, List<ActionItemAction> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The row position doubles as the id, so ids are not stable across changes to the list.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null view means no row is being recycled, so a row is inflated and its children are
		// looked up once; recycled rows reuse the holder from their tag.
		if (view == null) {
			layoutInflater = LayoutInflater.from(context);
			viewHolder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.find_list_item, null);
			// 运动类型
			viewHolder.sportNameView = (TextView) view
					.findViewById(R.id.find_actvity_sportname);
			// 活动名称
			viewHolder.nameView = (TextView) view
					.findViewById(R.id.find_actvity_name);
			// 用户昵称
			viewHolder.nickView = (TextView) view
					.findViewById(R.id.find_actvity_nick);
			// 用户性别
			viewHolder.sexView = (TextView) view
					.findViewById(R.id.find_actvity_sex);
			// 收费信息
			viewHolder.payView = (TextView) view
					.findViewById(R.id.find_actvity_pay);
			// Shows the month and day of the start time, formatted further down.
			viewHolder.dateView = (TextView) view
					.findViewById(R.id.find_actvity_date);
			// 活动时间
			viewHolder.timeView = (TextView) view
					.findViewById(R.id.find_actvity_time);
			// 活动周期
			viewHolder.weekView = (TextView) view
					.findViewById(R.id.find_actvity_week);
			// 活动地址
			viewHolder.addrView = (TextView) view
					.findViewById(R.id.find_actvity_addr);
			// 发起者 头像
			viewHolder.photoView = (CircleImageView) view
					.findViewById(R.id.find_actvity_photo);
			// 报名人数
			viewHolder.baomingView = (TextView) view
					.findViewById(R.id.find_actvity_baoming);
			// 评论数
			viewHolder.pinglunView = (TextView) view
					.findViewById(R.id.find_actvity_pinglun);
			// 浏览数
			viewHolder.liulanView = (TextView) view
					.findViewById(R.id.find_actvity_liulan);
			// Status is derived from the end time and the head counts below, not read from the
			// item.
			viewHolder.statusView = (TextView) view
					.findViewById(R.id.find_actvity_status);
			// Hidden when the item has no distance.
			viewHolder.distView = (TextView) view
					.findViewById(R.id.find_actvity_dist);
			// Shows the addtext image, or a default icon chosen by sport type and item id when
			// addtext is empty.
			viewHolder.logoView = (ImageView) view
					.findViewById(R.id.action_item_logo);
			viewHolder.groupView = (TextView) view
					.findViewById(R.id.action_item_group);
			// The whole group area is hidden when the item has no topic name.
			viewHolder.groupLay = (LinearLayout) view
					.findViewById(R.id.action_item_group_lay);
			viewHolder.hotView = (ImageView) view.findViewById(R.id.action_hot);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Final because the click listeners below capture it and read the user id when tapped.
		final ActionItemAction action = (ActionItemAction) getItem(position);
		String type = dataOrNull(action.getType());
		String age = dataOrNull(action.getAge());
		// The start time is treated as epoch milliseconds.
		Date sTime = new Date(action.getStime()); // 活动开始时间
		String week = dataOrNull(action.getSweek());
		String addr = dataOrNull(action.getPlace());
		String comments = dataOr0(action.getComments());
		String keeps = dataOr0(action.getKeeps());
		String wantnum = dataOr0(action.getWantnum());
		String pay = dataOr0(action.getRmb());
		// Only the first '|'-separated record is used; its ':'-separated fields are nick at index
		// 0, sex at 2 and an optional logo at 3, e.g. "Ann:x:2:a.png|..." gives nick "Ann", sex
		// "2", logo "a.png".
		String users = dataOrNull(action.getUsers()).split("\\|")[0];
		String distance = dataOrNull(action.getDist());
		String addText = action.getAddtext();
		final String group = action.getTopicname();
		// Both branches set visibility because a recycled row would otherwise keep the previous
		// item's hot marker.
		if (action.getHot() == 1) {
			viewHolder.hotView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.hotView.setVisibility(View.GONE);
		}
		// Distance is read as kilometres: 0.3 shows "<500米", 0.7 shows "<1km", and 12.3 shows
		// "12.30km"; a non-numeric value makes Double.valueOf throw.
		if (!"".equals(distance)) {
			viewHolder.distView.setVisibility(View.VISIBLE);
			double dist = Double.valueOf(distance);
			DecimalFormat fnum = new DecimalFormat("##0.00");
			String dd = fnum.format(dist);// 保留2位小数
			if (dist < 0.5) {
				viewHolder.distView.setText("<500米");
			} else if (dist < 1) {
				viewHolder.distView.setText("<1km");
			} else {
				viewHolder.distView.setText(dd + "km");
			}
		} else {
			viewHolder.distView.setVisibility(View.GONE);
		}
		int userLenght = users.split(":").length;
		String logo = "";
		// With fewer than four fields logo stays "", and that empty value is still passed to url()
		// below.
		if (userLenght>=4) {
			logo = users.split(":")[3];
		}
		// The users record needs at least three ':' fields, or this index throws
		// ArrayIndexOutOfBoundsException.
		String sex = users.split(":")[2];
		String nick = users.split(":")[0];
		// Missing counts become 0; with both at 0 a running activity shows as full, since 0 < 0 is
		// false.
		int num = Integer.parseInt(dataOr0(action.getNum())); // 总人数
		int nownum = Integer.parseInt(dataOr0(action.getNownum())); // 现人数
		// 活动名称
		viewHolder.nameView.setText(dataOrNull(action.getName()));
		// 运动类型
		viewHolder.sportNameView.setText(HttpUtil.getInstance().getProperties(context,"y"+type));
		// Only "1" and "2" set drawables; any other value leaves whatever the recycled row last
		// showed.
		if ("1".equals(sex)) {
			viewHolder.sexView.setBackgroundResource(R.drawable.xingbie_01);
			viewHolder.sexView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.sex_01, 0, 0, 0);
		} else if ("2".equals(sex)) {
			viewHolder.sexView.setBackgroundResource(R.drawable.xingbie_00);
			viewHolder.sexView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.sex_00, 0, 0, 0);
		}
		// The sex badge carries the age as its text.
		viewHolder.sexView.setText(age);
		// Price codes: 0 shows free, -1 shows AA, -2 shows nothing, anything else shows the
		// amount, e.g. "50" gives "  /  50元".
		if (Double.parseDouble(pay) == 0) {
			viewHolder.payView.setText("  /  免费");
		} else if (Double.parseDouble(pay) == -1) {
			viewHolder.payView.setText("  /  AA");
		} else if (Double.parseDouble(pay) == -2) {
			viewHolder.payView.setText("");
		} else {
			viewHolder.payView.setText("  /  " + pay + "元");
		}
		
		// Fields are read in the device's default time zone.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(sTime);
		Long timeInMillis = calendar.getTimeInMillis();
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		long dateNowLong = new Date().getTime();
		Date eTime = new Date(action.getEtime());
		// An activity counts as ended once now reaches the end time; before that it is open while
		// nownum is below num, e.g. 7 of 10 is open and 10 of 10 is full.
		if (dateNowLong >= eTime.getTime()) {
			viewHolder.statusView.setText("已结束");
			viewHolder.statusView.setTextColor(context.getResources().getColor(
					R.color.actionjieshu));
		} else {
			if (nownum < num) {
				viewHolder.statusView.setText("报名中");
				viewHolder.statusView.setTextColor(context.getResources().getColor(
						R.color.actionbming));
			} else {
				viewHolder.statusView.setText("已报满");
				viewHolder.statusView.setTextColor(context.getResources().getColor(
						R.color.actionbmman));
			}
		}
		// Single digits are zero-padded, so March 5 at 9:07 shows "03月05日" and "09:07".
		viewHolder.dateView.setText((month < 10 ? "0" + month : month) + "月"
				+ (day < 10 ? "0" + day : day) + "日");
		viewHolder.timeView.setText((hour < 10 ? "0" + hour : hour) + ":"
				+ (minute < 10 ? "0" + minute : minute));
		// An addint of -1 marks a repeating activity, so "每" is put before the weekday text.
		if (action.getAddint() == -1) {
			viewHolder.weekView.setText("每" + getWeekByString(week));
		} else {
			viewHolder.weekView.setText(getWeekByString(week));
		}
		viewHolder.addrView.setText(addr);
		viewHolder.baomingView.setText(wantnum);
		viewHolder.pinglunView.setText(comments);
		viewHolder.liulanView.setText(keeps);
		
		viewHolder.nickView.setText(nick);
		// Listeners are set on every bind so a recycled row opens the current item's user, not an
		// earlier one.
		viewHolder.nickView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, NearPersonActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("userId", action.getUserid());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		
		viewHolder.photoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, NearPersonActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("userId", action.getUserid());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		
		SysApplication.getInstance().loadImageMore(SysApplication.getInstance().url(logo),
				viewHolder.photoView,R.drawable.touxiangjiazaizhong);
		// Only an exact empty string selects the default icon; a null addtext takes the first
		// branch.
		if (!"".equals(addText)) {
			SysApplication.getInstance().loadImageMore(SysApplication.getInstance().url(addText),
					viewHolder.logoView,R.drawable.touxiangjiazaizhong);
				
		}else {
			// The type must be numeric here, or Integer.parseInt throws.
			SysApplication.getInstance().loadImageMore(DefaultIconUtil.getIconByType(Integer.parseInt(type), action.getId()),
					viewHolder.logoView,R.drawable.touxiangjiazaizhong);
		}
		// Null and empty topic names both hide the group area.
		if (group!=null && !"".equals(group)) {
			viewHolder.groupView.setText(group);
			viewHolder.groupLay.setVisibility(View.VISIBLE);
		}else {
			viewHolder.groupLay.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Delegates the weekday text to SysApplication.getWeekByString.
	 */
	private String getWeekByString(String day) {
		String week = null;
		week = SysApplication.getInstance().getWeekByString(day);
		return week;
	}
	
	/**
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	private static class ViewHolder {
		TextView sportNameView;
		TextView nameView;
		TextView nickView;
		TextView sexView;
		TextView payView;
		TextView dateView;
		TextView timeView;
		TextView weekView;
		TextView addrView;
		CircleImageView photoView;
		TextView baomingView;
		TextView pinglunView;
		TextView liulanView;
		TextView statusView;
		TextView distView;
		TextView groupView;
		LinearLayout groupLay;
		ImageView logoView;
		ImageView hotView;
	}

	/**
	 * Despite its name it returns "", never null, for a null input.
	 */
	private String dataOrNull(Object object) {
		return (object == null) ? "" : object.toString();
	}
	
	/**
	 * Gives "0" for null so numeric parsing of counts and price succeeds.
	 */
	private String dataOr0(Object object) {
		return (object == null) ? "0" : object.toString();
	}
}
