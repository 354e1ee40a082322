/*
 * Shows one image per string in the list, keeping one inflated view per position in lmp instead of
 * using the recycled view argument. The delete button is hidden on every row. Each string decides
 * where its image comes from: a placeholder, a server path, or a full URL.
 */
package com.calrafen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.common.utils.LogUtil;
import com.calrafen.R;
import com.calrafen.tools.SysApplication;

import java.util.HashMap;
import java.util.List;

public class CreateGroupAdapter extends BaseAdapter {
	private List<String> list;

	/**
	 * Views are keyed by position. An entry is created the first time a position is requested and
	 * returned on every later request.
	 */
	HashMap<Integer, View> lmp = new HashMap<Integer, View>();
	Context context;

	public CreateGroupAdapter(List<String> list2, Context context) {
		list = list2;
		this.context = context;
	}

	private static class ViewHolder {
		ImageView imageView;
		Button deleteButton;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View arg1, ViewGroup arg2) {
		View view;
		ViewHolder holder;
		if (lmp.get(position) == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.topic_item,
					null);
			holder.imageView = (ImageView) view.findViewById(R.id.add_topic_ima);
			holder.deleteButton = (Button) view.findViewById(R.id.add_topic_x);
			lmp.put(position, view);
			view.setTag(holder);
		} else {
			view = lmp.get(position);
			holder = (ViewHolder) view.getTag();
		}

		// Hidden on each bind, because the cached view is reused as is.
		holder.deleteButton.setVisibility(View.GONE);
		String url = list.get(position);
		LogUtil.i("network", position+"-"+url);
		LogUtil.i("network", position+"-"+list.toString());
		// An empty string shows the wo_03 placeholder. A path containing "/swebs/action/upload" is
		// prefixed with the server host. Other strings containing "http" load as given. Any other
		// value loads nothing, so the view keeps its current image.
		if(!"".equals(url)){
			if(url.contains("/swebs/action/upload")){
				SysApplication.getInstance().loadImage(
					"http://www.appserver.example" + url, holder.imageView, 10);
			}else if(url.contains("http")){
				SysApplication.getInstance().loadImage(
					url, holder.imageView, 10);
			}
		}else{
			holder.imageView.setImageResource(R.drawable.wo_03);
		}
		return view;
	}

}
