/*
 * Builds one row view for a spinner-style list, with arr[position] as the label and a check icon
 * marking the selected row. A fresh layout is inflated on every call, and a position outside arr
 * throws.
 */
package com.calrafen.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calrafen.R;

public class CommonViewUtil {
	
	public View spinnerView(final Context context, final int position, final  String[] arr,final Spinner spinner){
		View view = LayoutInflater.from(context).inflate(R.layout.ui_spinne_item, null);
		TextView label = (TextView)view.findViewById(R.id.spinner_textView);
		ImageView check = (ImageView)view.findViewById(R.id.spinner_item_checked_image);
		
		label.setText(arr[position]);
		
		// The checked icon follows the spinner's current selection.
		if(spinner.getSelectedItemPosition() == position){
			check.setImageResource(R.drawable.spinner_checked);
		}else{
			check.setImageResource(R.drawable.spinner_unchecked);
		}
		
		return view;
	}
	
	public View spinnerViewNoClick(final Context context, final int position, final  String[] arr,TextView spinner,int clickId){
		View view = LayoutInflater.from(context).inflate(R.layout.ui_spinne_item, null);
		TextView label = (TextView)view.findViewById(R.id.spinner_textView);
		ImageView check = (ImageView)view.findViewById(R.id.spinner_item_checked_image);
		
		label.setText(arr[position]);
		
		// Here the selected row comes from clickId instead of a spinner; clickId 2 checks only the
		// row at position 2.
		if(clickId == position){
			check.setImageResource(R.drawable.spinner_checked);
		}else{
			check.setImageResource(R.drawable.spinner_unchecked);
		}
		
		return view;
	}

}
