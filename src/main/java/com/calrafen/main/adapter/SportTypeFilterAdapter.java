/*
 * A selectable list of sport types keyed by integer. The constructors load the keys of
 * SportTypeUtils.SPORT_TYPE_MAP, optionally put -1 at the front as an all-sports entry and
 * optionally drop key 101. getView marks the row whose key equals mSelectedSportType by checking
 * both of its radio buttons.
 */
package com.calrafen.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.common.adapter.YYDBaseAdapter;
import com.calrafen.R;
import com.calrafen.main.config.SportTypeUtils;

/**
 *
 * 列表筛选
 */
public class SportTypeFilterAdapter extends YYDBaseAdapter<Integer> {

	/**
	 * Holds a sport type key, not a position; it is 0 until one of the setters runs.
	 */
	private int mSelectedSportType;


	public SportTypeFilterAdapter(Context context,boolean removeOtherSportType) {
		super(context);
		mDataList.addAll(SportTypeUtils.SPORT_TYPE_MAP.keySet());
		// Inserted after addAll so -1 always lands at index 0.
		mDataList.add(0,-1);
		if(removeOtherSportType){
			// Integer.valueOf makes this remove(Object), which drops the key 101; a bare int would
			// call remove(int) and drop whatever element sits at that index.
			mDataList.remove(Integer.valueOf(101));
		}
	}

	public SportTypeFilterAdapter(Context context, boolean showAll, boolean removeOtherSportType) {
		super(context);
		mDataList.addAll(SportTypeUtils.SPORT_TYPE_MAP.keySet());
		if(showAll){
			mDataList.add(0,-1);
		}
		if(removeOtherSportType){
			mDataList.remove(Integer.valueOf(101));
		}
	}

	public void setSelectedPosition(int position) {
		// Converts a row position to its key, e.g. position 0 yields -1 when the all-sports entry
		// was added.
		mSelectedSportType = mDataList.get(position);
		notifyDataSetChanged();
	}

	/**
	 * Unlike setSelectedPosition, this does not call notifyDataSetChanged.
	 */
	public void setSelectedSportType(int sportType){
		mSelectedSportType = sportType;
	}

	public int getSelectedSportType(){
		return mSelectedSportType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.row_sport, null);
			holder = new Holder();

			holder.rbHead = (RadioButton) convertView.findViewById(R.id.rb_head);
			holder.rbSelect = (RadioButton) convertView.findViewById(R.id.rb_select);
			holder.tv = (TextView) convertView.findViewById(R.id.tv);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		int sportType = getItem(position);
		// -1 has no entry in the sport maps, so it gets its own icon and label.
		if(sportType != -1){
			holder.rbHead.setBackgroundResource(SportTypeUtils.SPORT_TYPE_RES_MAP.get(sportType));
			holder.tv.setText(SportTypeUtils.SPORT_TYPE_MAP.get(sportType));
		}else{
			holder.rbHead.setBackgroundResource(R.drawable.rb_sport_all);
			holder.tv.setText(R.string.all_sport_type);
		}

		holder.rbSelect.setBackgroundResource(R.drawable.rb_checked);
		holder.rbHead.setChecked(sportType == mSelectedSportType);
		holder.rbSelect.setChecked(sportType == mSelectedSportType);
		return convertView;
	}

	class Holder {
		RadioButton rbHead;
		RadioButton rbSelect;
		TextView tv;
	}
}
