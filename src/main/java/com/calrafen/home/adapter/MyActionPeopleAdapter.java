/*
 * Lists the people who joined an action. Each row is a map with keys such as "nick", "url", "id",
 * "phone", "aid" and a Boolean "my". Rows whose "my" is true show the phone number, which can be
 * tapped to dial, and a disabled button; other rows show a fixed message and an enabled button.
 * Tapping the button stores the row index in clickId and posts the action and user ids through
 * RequestClient. A success response sets that row's "my" to true and redraws it, so the row
 * switches to the first look. Tapping the nickname or photo opens UserInfoActivity for the row's
 * id.
 */
package com.calrafen.home.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.volleyext.RequestClient;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.main.activity.UserInfoActivity;
import com.calrafen.main.entity.BaseResponse;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.tools.ThreadManage;
import com.calrafen.view.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyActionPeopleAdapter extends BaseAdapter {
	/**
	 * The caller's list. The sendData callback changes maps inside it.
	 */
	private List<Map<String, Object>> list;
	Activity activity;

	public MyActionPeopleAdapter(List<Map<String, Object>> list, Activity activity) {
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
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater listContainer = LayoutInflater.from(activity);
			viewHolder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.my_action_people_item, null);
			viewHolder.photo = (CircleImageView) convertView.findViewById(R.id.join_photo);
			viewHolder.button = (ImageView) convertView.findViewById(R.id.join_pass);
			viewHolder.nick = (TextView) convertView.findViewById(R.id.join_nick);
			viewHolder.phone = (TextView) convertView.findViewById(R.id.join_phone);
			viewHolder.msg = (TextView) convertView.findViewById(R.id.join_msg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Map<String, Object> map = (Map<String, Object>) getItem(position);
		final CommonUtil commonUtil=new CommonUtil();
		String nickString = CommonUtil.dataOrNull(map.get("nick"));
		String url = CommonUtil.dataOrNull(map.get("url"));
		final String id=CommonUtil.dataOrNull(map.get("id"));
		// "my" must be present and Boolean. A missing value throws when it is unboxed.
		boolean my = (Boolean) map.get("my");
		
		
		viewHolder.nick.setText(nickString);
		// The photo path always gets the "birdBoyAddress" prefix here, with no check for an
		// address that is already absolute.
		SysApplication.getInstance().loadImage(CommonUtil.getProperties(BaseApplication.getAppContext(), "birdBoyAddress") 
				+ url, viewHolder.photo,5);
		
		// The nickname and photo listeners build the same intent. id is parsed only when tapped,
		// so it must be long-parseable text by then.
		viewHolder.nick.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, UserInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("userId", Long.parseLong(id));
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		});
		
		viewHolder.photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, UserInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("userId", Long.parseLong(id));
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		});
		
		viewHolder.button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// clickId is one field shared by all rows and is read when the response arrives,
				// so the row marked is the one whose button was tapped last.
				clickId=position;
				sendData(CommonUtil.dataOrNull(map.get("aid")),id );
			}
		});

		// Both branches set every view state, because a recycled row may carry the other look. The
		// phone listener is set only here, and in the other branch the phone view is hidden so an
		// old listener cannot be reached.
		if (my) {
			viewHolder.button.setImageResource(R.drawable.passed);
			viewHolder.msg.setText("\u7535\u8bdd\uff1a");
			viewHolder.button.setEnabled(false);
			viewHolder.phone.setVisibility(View.VISIBLE);
			viewHolder.phone.setText(CommonUtil.dataOrNull(map.get("phone")));
			viewHolder.phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// ACTION_DIAL only opens the dialer with the number filled in. The URI uses
					// the raw "phone" value, not the null-converted text shown above.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + map.get("phone")));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				}
			});
		} else {
			viewHolder.button.setImageResource(R.drawable.pass);
			viewHolder.msg.setText("\u5ba1\u6838\u540e\u53ef\u67e5\u770b\u7535\u8bdd");
			viewHolder.button.setEnabled(true);
			viewHolder.phone.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		CircleImageView photo;
		ImageView button;
		TextView nick;
		TextView phone;
		TextView msg;
	}


	private final int SUCCESS = 0x111;
	private final int FAILD = 0x222;

	/**
	 * 非法登录
	 */
	private final int NO_LOGIN = 0x404;

	ThreadManage tm = ThreadManage.getInstance();
	/**
	 * Index of the row whose button was tapped last. It starts at 0.
	 */
	int clickId = 0;
	String info = "";
	Runnable runnable;

	/**
	 * Sends actionid and userid as POST parameters while showing a progress text. On success the
	 * clickId row is marked and a fixed message is shown; on failure the server's info text is
	 * shown; a network error leaves the rows unchanged.
	 */
	private void sendData(String aid,String userid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actionid", aid);
		params.put("userid", userid);
		
		RequestClient<BaseResponse> loginReq = new RequestClient<BaseResponse>();
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {
            //加载完成后回调
            @Override
            public void onLoadComplete(BaseResponse baseResponse) {
                if (baseResponse.isSuccess()) {
                	Map<String, Object> map = list.get(clickId);
					map.put("my", true);
					MyActionPeopleAdapter.this.notifyDataSetChanged();
					Toast.makeText(activity, "\u5ba1\u6838\u6210\u529f\uff01", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, baseResponse.getInfo(), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onNetworkError() {
            }
        });
        loginReq.executePost(activity, "\u53d1\u9001\u4e2d...", "http://www.sportsapp.example/joinCheckAPI?", BaseResponse.class, params);

	}
	
}
