/*
 * List adapter for GroupTeam rows showing a logo, name, member count, place, description, and
 * either a distance or the latest topic. It wraps the caller's list directly, so clearData and
 * appendList change that same list before notifying. Every field is first turned into a string
 * with dataOrNull. When the sort set by setSort is "my" or the row has a distance, the topic area
 * is hidden. Otherwise the topic area is filled from a colon-separated topicinfo string.
 */
package com.calrafen.disconver.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.disconver.entity.GroupTeam;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.CircleImageView;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 底部导航栏/发现列表adapter
 * 
 */
public class GroupAdapter extends BaseAdapter {

	List<GroupTeam> resultList;
	Activity context;
	private LayoutInflater layoutInflater;
	/**
	 * Compared only against "my" in getView, so a change applies to rows bound afterwards.
	 */
	private String sort;
	
	public GroupAdapter(Activity context, List<GroupTeam> resultList) {
		this.context = context;
		this.resultList = resultList;
	}
	
	public List<GroupTeam> getDataList() {
		return resultList;
	}

	public void clearData() {
		if (resultList != null)
			resultList.clear();
		notifyDataSetChanged();
	}

	public void appendList(List<GroupTeam> list) {
		// resultList must be non-null here, unlike in clearData, which checks for null.
		resultList.addAll(list);
		notifyDataSetChanged();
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
		ViewHolder holder;
		if (view == null) {
			layoutInflater = LayoutInflater.from(context);
			holder = new ViewHolder();

			view = layoutInflater.inflate(R.layout.group_list_item, null);
			// 设置小标
			holder.photoView = (CircleImageView) view
					.findViewById(R.id.group_item_photo);
			holder.nameView = (TextView) view.findViewById(R.id.group_item_name);
			holder.numView = (TextView) view.findViewById(R.id.group_item_num);
			holder.addrView = (TextView) view.findViewById(R.id.group_item_place);
			holder.infoView = (TextView) view
					.findViewById(R.id.group_item_info);

			holder.distView = (TextView) view.findViewById(R.id.group_item_dist);
			holder.lay = (LinearLayout) view.findViewById(R.id.group_item_topicinfo_lay);
			holder.photoTopic = (CircleImageView) view
					.findViewById(R.id.group_item_topicinfo_ima);
			holder.topicinfo = (TextView) view
					.findViewById(R.id.group_item_topicinfo);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Each field goes through dataOrNull, so a null becomes "" and the checks below can use
		// equals.
		GroupTeam groupTeam = (GroupTeam) getItem(position);
		String name = dataOrNull(groupTeam.getName());
		String num = dataOrNull(groupTeam.getTotalnum());
		String place = dataOrNull(groupTeam.getPlace());
		String topicinfo = dataOrNull(groupTeam.getTopicinfo());
		String info = dataOrNull(groupTeam.getInfo());
		String distance = dataOrNull(groupTeam.getDist());
		String my = dataOrNull(groupTeam.getMy());
		String in = dataOrNull(groupTeam.getIn());

		// Cleared first so a recycled row never shows the previous row's distance.
		holder.distView.setText("");
		if(!"".equals(distance) || "my".equals(sort)){
			holder.lay.setVisibility(View.GONE);
			
			if (!"".equals(distance)) {
				// The value must be numeric or Double.valueOf throws. Below 0.5 shows 约500米 and
				// below 1 shows 约1km. Anything else is rounded to a whole number with HALF_EVEN,
				// so 2.5 shows 约2km and 3.7 shows 约4km.
				double dist = Double.valueOf(distance);
				DecimalFormat fnum = new DecimalFormat("##0"); 
				String dd = fnum.format(dist);
				if(dist < 0.5){
					holder.distView.setText("约500米");
				}else if(dist < 1){
					holder.distView.setText("约1km");
				}else{
					holder.distView.setText("约"+dd+"km");
				}
			} else {
				holder.distView.setText("");
			}
			
		}else{
			holder.lay.setVisibility(View.VISIBLE);
			// topicinfo is split on colons, with part 1 as the topic text and part 2 as the image
			// address. For example, "a:Hiking:/img/x.png" shows "Hiking" and loads "/img/x.png"
			// through url().
			if (topicinfo.split(":").length > 1) {
				holder.topicinfo.setText(topicinfo.split(":")[1]);
			} else {
				holder.topicinfo.setText("当前无话题...");
			}
	
			// 添加默认图片
			if (topicinfo.split(":").length > 2) {
				String url = topicinfo.split(":")[2];
				SysApplication.getInstance().loadImageMore(SysApplication.getInstance().url(url),
						holder.photoTopic, R.drawable.touxiangjiazaizhong);
			} else {
				holder.photoTopic.setImageResource(R.drawable.touxiangjiazaizhong);
			}
		}

		// An empty description shows placeholder text instead.
		if ("".equals(info)) {
			info = "什么也没说...";
		}
		holder.infoView.setText(info);

		// 设置小标
		SysApplication.getInstance().loadImage(SysApplication.getInstance().url(groupTeam.getLogo()),
				holder.photoView, 7);
		holder.nameView.setText(name);
		holder.numView.setText(num + "人");
		holder.addrView.setText(place);

		return view;
	}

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
	 * Maps null to an empty string and anything else to its toString.
	 */
	private String dataOrNull(Object object) {
		if (object == null) {
			return "";
		} else {
			return object.toString();
		}
	}

	private String dataOr0(Object object) {
		if (object == null) {
			return "0";
		} else {
			return object.toString();
		}
	}
}
