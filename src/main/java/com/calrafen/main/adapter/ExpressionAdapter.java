package com.calrafen.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.calrafen.R;

import java.util.List;

/**
 * One page of the chat expression grid: each item is a drawable name ("ee_1" ... or
 * "delete_expression") shown as its picture.
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

	public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.row_expression, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
		// The item must name a drawable exactly ("ee_1" finds R.drawable.ee_1); getIdentifier
		// returns 0 for an unknown name. The picture is set on every call, so a reused row never
		// keeps its old one.
		int resId = getContext().getResources().getIdentifier(getItem(position), "drawable",
				getContext().getPackageName());
		imageView.setImageResource(resId);
		return convertView;
	}
}
