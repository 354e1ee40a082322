/*
 * Lists Baidu map POI results by name and marks one row as selected with a side marker, a check
 * image and dark text; every other row hides both and uses gray text. setPosition stores the
 * selection shifted down by one.
 */
package com.calrafen.wish.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.calrafen.R;

import java.util.List;

public class DreamAddressAdapter extends BaseAdapter {
	private List<PoiInfo> list;
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * Holds the requested position minus one, as set by setPosition. It starts at 0, which selects
	 * the first row.
	 */
	private int positionid = 0;

	public DreamAddressAdapter(List<PoiInfo> list, Context context) {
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

	private class ViewHolder {
		TextView left;
		TextView name;
		ImageView check;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder;
		// Child views are inflated only for a new row; recycled rows reuse the holder stored in
		// the tag.
		if (view == null) {
			layoutInflater = LayoutInflater.from(context);
			holder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.dream_list_item, null);
			holder.left = (TextView) view.findViewById(R.id.map_left);
			holder.name = (TextView) view.findViewById(R.id.map_name);
			holder.check = (ImageView) view.findViewById(R.id.map_check);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		PoiInfo poiInfo = list.get(position);
		// A negative stored value is treated as 0. For example, setPosition(0) stores -1 and
		// selects row 0, while setPosition(3) stores 2 and selects row 2.
		if (position == (positionid < 0 ? 0 : positionid)) {
			holder.left.setVisibility(View.VISIBLE);
			holder.check.setVisibility(View.VISIBLE);
			holder.name.setTextColor(Color.parseColor("#2b2b2b"));
		} else {
			holder.left.setVisibility(View.GONE);
			holder.check.setVisibility(View.GONE);
			holder.name.setTextColor(context.getResources().getColor(
					R.color.gray));
		}

		holder.name.setText(poiInfo.name);

		return view;
	}

	public void setPosition(int position) {
		// Only stores the index; rows change their look the next time they are bound.
		positionid = position - 1;
	}
}
