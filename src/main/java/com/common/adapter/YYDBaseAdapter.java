package com.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List adapter over mDataList; subclasses only write getView.
 */
public abstract class YYDBaseAdapter<T> extends BaseAdapter {

	/**
	 * Kept for subclasses; mLayoutInflater is built from this context once, in the constructor.
	 */
	protected Context mContext;
	protected LayoutInflater mLayoutInflater;
	/**
	 * Never null: setData and clearData empty this same list in place, so a reference from
	 * getDataList stays the live row list.
	 */
	protected List<T> mDataList = new ArrayList<T>();

	public YYDBaseAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	/** Replaces the rows with a copy of data (null clears) and refreshes. */
	public void setData(Collection<? extends T> data) {
		// Clearing first makes setData a replacement; appendData is the call that keeps the old
		// rows.
		mDataList.clear();
		if (data != null) {
			mDataList.addAll(data);
		}
		// Called even when data is null, so the view redraws with no rows.
		notifyDataSetChanged();
	}

	/** Adds data after the current rows and refreshes. */
	public void appendData(Collection<? extends T> data) {
		if (data != null) {
			mDataList.addAll(data);
		}
		notifyDataSetChanged();
	}

	/** Removes every row and refreshes. */
	public void clearData() {
		mDataList.clear();
		notifyDataSetChanged();
	}

	/** The live row list; callers that change it call notifyDataSetChanged. */
	public List<T> getDataList() {
		return mDataList;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public T getItem(int position) {
		// A position outside 0..getCount()-1 throws IndexOutOfBoundsException.
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so a row's id changes when rows before it are added or removed.
		return position;
	}
}
