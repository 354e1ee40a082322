/*
 * Lists the people who have joined an activity, built from a list of maps, and lets a pending
 * entry be approved. Tapping a nickname or photo opens a profile screen for that user id. Tapping
 * the approve icon stores the row index in clickId and posts the activity id and user id to a
 * join-check endpoint. On a successful reply the callback sets "my" to true in that row's map and
 * refreshes the list. The row then redraws as approved, with its phone number shown and tappable.
 * The "my" flag therefore controls both the icon state and whether the phone is visible.
 */
package com.calrafen.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.volleyext.RequestClient;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.activity.NearPersonActivity;
import com.calrafen.entity.BaseResponse;
import com.calrafen.tools.HttpUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.tools.ThreadManage;
import com.calrafen.view.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyActionPeopleAdapter extends BaseAdapter{

	/**
	 * Row data; each map holds "nick", "url", "id", "aid", "phone" and a Boolean "my", and the
	 * approval callback changes these maps in place.
	 */
	private List<Map<String, Object>> list;
	Activity activity;
	HttpUtil httpUtil=HttpUtil.getInstance();
	private final int SUCCESS = 0x111;
	private final int FAILD = 0x222;
	private final int NO_LOGIN = 0x404;
	Runnable runnable;
	ThreadManage tm = ThreadManage.getInstance();
	String info = "";
	/**
	 * Index of the last row whose approve icon was tapped. The reply callback reads whatever value
	 * it holds when the reply arrives, not the value it had when the request was sent.
	 */
	int clickId = 0;
	public MyActionPeopleAdapter(List<Map<String, Object>> list,Activity activity) {
		super();
		this.list = list;
		this.activity = activity;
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
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only for a newly inflated row. A recycled row reuses the
		// holder kept in its tag, so each bind must reset every field, which the if/else on my
		// does.
		if(convertView==null){
			LayoutInflater layoutInflater = LayoutInflater.from(activity);
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.my_action_people_item, null);
			holder.photo = (CircleImageView) convertView.findViewById(R.id.join_photo);
			holder.button = (ImageView) convertView.findViewById(R.id.join_pass);
			holder.nick = (TextView) convertView.findViewById(R.id.join_nick);
			holder.phone = (TextView) convertView.findViewById(R.id.join_phone);
			holder.msg = (TextView) convertView.findViewById(R.id.join_msg);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final Map<String, Object> map = (Map<String, Object>) getItem(position);
		HttpUtil httpUtil = HttpUtil.getInstance();
		String nickString = httpUtil.dataOrNull(map.get("nick"));
		String url = httpUtil.dataOrNull(map.get("url"));
		final String id = httpUtil.dataOrNull(map.get("id"));
		// Each map must carry a Boolean under "my"; the cast unboxes it, so a missing or
		// non-Boolean value fails here.
		boolean my =  (Boolean) map.get("my");
		holder.nick.setText(nickString);
		// The avatar address is the base address read from the app properties, followed by the
		// row's relative "url" value.
		SysApplication.getInstance().loadImage(httpUtil.getProperties(BaseApplication.getAppContext(), "birdBoyAddress")+url, holder.photo,5);
		holder.nick.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, NearPersonActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("userId", Long.parseLong(id));
                intent.putExtras(bundle);
                activity.startActivity(intent);
			}
		});
		holder.photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, NearPersonActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("userId", Long.parseLong(id));
                intent.putExtras(bundle);
                activity.startActivity(intent);
			}
		});
		holder.button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String aid = httpUtil.dataOrNull(map.get("aid"));
				String userid = id;
                // Records which row to flip to approved once the server replies.
                clickId = position;
				sendData(aid,userid);
			}
		});
		// Approved rows show the approved icon, disable the button so the request cannot be
		// resent, and reveal the phone with a call action. Other rows show the pending icon and a
		// hint that the phone appears after approval, and hide the phone.
		if(my){
			holder.button.setImageResource(R.drawable.passed);
			holder.msg.setText("电话：");
			holder.button.setEnabled(false);
			holder.phone.setVisibility(View.VISIBLE);
			holder.phone.setText(httpUtil.dataOrNull(map.get("phone")));
			holder.phone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// ACTION_CALL places the call directly instead of opening the dialer, which on
					// Android needs the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+map.get("phone")));           
					activity.startActivity(intent);
				}
			});
		}else{
			holder.button.setImageResource(R.drawable.pass);
			holder.msg.setText("审核后可查看电话");
			holder.button.setEnabled(true);
			holder.phone.setVisibility(View.GONE);
		}
		return convertView;
	}
	private class ViewHolder{
		CircleImageView photo;
		ImageView button;
		TextView nick;
		TextView phone;
		TextView msg;
	}

	/**
	 * Posts actionid and userid. On success the callback sets "my" on list.get(clickId) and calls
	 * notifyDataSetChanged so getView redraws that row as approved. On failure it shows the
	 * server's info text. onNetworkError does nothing, so a network failure produces no message.
	 */
	private void sendData(String aid,String userid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actionid", aid);
		params.put("userid", userid);
		RequestClient<BaseResponse> loginReq = new RequestClient<BaseResponse>();
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {
			@Override
			public void onLoadComplete(BaseResponse response) {
				if (response.isSuccess()) {
					Map<String, Object> map = list.get(clickId);
					map.put("my", true);
					notifyDataSetChanged();
					Toast.makeText(activity, "审核成功！", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(activity, response.getInfo(), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onNetworkError() {
			}
		});
		loginReq.executePost(activity, "发送中...",
				"http://www.sportmeet.example/joinCheckAPI?", BaseResponse.class, params);
	}
}
