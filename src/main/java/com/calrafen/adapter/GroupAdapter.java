/*
 * Binds each GroupTeam to a recycled group_list_item row showing logo, name, member count, place
 * and info text. getView inflates and caches child views in a ViewHolder only for new rows, then
 * refills them on every call. One row area is chosen per item: when the item has no distance and
 * the sort set through setSort is not "my", the topic area is shown with text and image parsed
 * from topicinfo; otherwise that area is hidden and a rounded distance is shown instead. setSort
 * must be called before the list is drawn for the "my" rule to take effect, since sort starts as
 * null. dataOrNull turns null fields into "" so the comparisons and splits below always have a
 * string.
 */
package com.calrafen.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.entity.GroupTeam;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.CircleImageView;

import java.text.DecimalFormat;
import java.util.List;

public class GroupAdapter extends BaseAdapter {
	Activity context;
	List<GroupTeam> resultList;
	private LayoutInflater layoutInflater;
	/**
	 * Set by setSort; the value "my" suppresses the topic area, any other value or null allows it.
	 */
	private String sort;
	
	public GroupAdapter(Activity context,List<GroupTeam> resultList) {
		this.context = context;
		this.resultList = resultList;
	}
	
	public void setSort(String sort) {
		this.sort = sort;
	}

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public Object getItem(int position) {
		return resultList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			layoutInflater = LayoutInflater.from(context);
			viewHolder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.group_list_item, null);
			// 头像
			viewHolder.photoView = (CircleImageView) view
					.findViewById(R.id.group_item_photo);
			// 部落名称
			viewHolder.nameView = (TextView) view
					.findViewById(R.id.group_item_name);
			// 部落人数
			viewHolder.numView = (TextView) view
					.findViewById(R.id.group_item_num);
			// 部落地点
			viewHolder.addrView = (TextView) view
					.findViewById(R.id.group_item_place);
			// 部落信息
			viewHolder.infoView = (TextView) view
					.findViewById(R.id.group_item_info);
			viewHolder.distView = (TextView) view
					.findViewById(R.id.group_item_dist);
			viewHolder.lay = (LinearLayout) view
					.findViewById(R.id.group_item_topicinfo_lay);
			viewHolder.photoTopic = (CircleImageView) view
					.findViewById(R.id.group_item_topicinfo_ima);
			viewHolder.topicinfo = (TextView) view
					.findViewById(R.id.group_item_topicinfo);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		GroupTeam groupTeam = (GroupTeam) getItem(position);

		String name = dataOrNull(groupTeam.getName());
		String num = dataOrNull(groupTeam.getTotalnum());
		String place = dataOrNull(groupTeam.getPlace());
		String topicinfo = dataOrNull(groupTeam.getTopicinfo());
		String info = dataOrNull(groupTeam.getInfo());
		String distance = dataOrNull(groupTeam.getDist());
		String my = dataOrNull(groupTeam.getMy());
		String in = dataOrNull(groupTeam.getIn());
		// Cleared first so a recycled row does not keep the previous item's distance when the
		// topic branch is taken.
		viewHolder.distView.setText("");
		if ("".equals(distance) && !"my".equals(sort)) {// '距离'为空
			viewHolder.lay.setVisibility(View.VISIBLE);
			// topicinfo is ':'-separated with text at index 1 and an image at index 2, e.g.
			// "7:Hello:t.png" shows "Hello" and loads t.png; fewer parts fall back to the
			// placeholder text or image.
			if (topicinfo.split(":").length>1) {
				viewHolder.topicinfo.setText(topicinfo.split(":")[1]);
			}else {
				viewHolder.topicinfo.setText("当前无话题...");
			}
			if (topicinfo.split(":").length>2) {
				String url2 = topicinfo.split(":")[2];
				SysApplication.getInstance().loadImageMore(
						SysApplication.getInstance().url(url2),
						viewHolder.photoTopic,R.drawable.touxiangjiazaizhong);
			}else {
				viewHolder.photoTopic.setImageResource(R.drawable.touxiangjiazaizhong);
			}
		}else {
			viewHolder.lay.setVisibility(View.GONE);
			if (!"".equals(distance)) {
				// Rounded to whole kilometres: 0.3 shows "约500米", 0.8 shows "约1km", 2.6 shows
				// "约3km"; a non-numeric distance makes Double.valueOf throw.
				double dist = Double.valueOf(distance);
				DecimalFormat fnum = new DecimalFormat("##0");
				String dd = fnum.format(dist);
				if (dist < 0.5) {
					viewHolder.distView.setText("约500米");
				} else if (dist < 1) {
					viewHolder.distView.setText("约1km");
				} else {
					viewHolder.distView.setText("约"+dd + "km");
				}
			} else {
				viewHolder.distView.setText("");
			}
		}
		// An empty info falls back to a placeholder phrase.
		viewHolder.infoView.setText("".equals(info) ? "什么也没说..." : info);
		SysApplication.getInstance().loadImage(
				SysApplication.getInstance().url(groupTeam.getLogo()),
				viewHolder.photoView,7);
		viewHolder.nameView.setText(name);
		// The total count is shown with "人" appended, e.g. "12人".
		viewHolder.numView.setText(num + "人");
		viewHolder.addrView.setText(place);
		return view;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	private static class ViewHolder {
		CircleImageView photoView;
		TextView nameView;
		TextView numView;
		TextView addrView;
		TextView infoView;
		TextView distView;
		LinearLayout lay;
		CircleImageView photoTopic;
		TextView topicinfo;
	}

	/**
	 * Returns "", never null, for a null input.
	 */
	private String dataOrNull(Object object) {
		return (object == null) ? "" : object.toString();
	}

	private String dataOr0(Object object) {
		return (object == null) ? "0" : object.toString();
	}
}
