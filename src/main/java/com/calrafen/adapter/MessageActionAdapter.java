/*
 * Shows activity and group notifications in a list and lets the user approve activity applications
 * from it. getView parses each message's JSON payload for an avatar, reply text and an activity
 * id, and computes a relative time label. It wires the clicks: the row opens a group or activity
 * screen chosen by the message type, the nickname and avatar open the sender's profile, and the
 * approve button, shown only for type 12, calls sendData. sendData posts the approval. On success
 * it marks the row stored in clickId as checked and refreshes the list, which redraws that button
 * as passed and disabled.
 */
package com.calrafen.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.activity.FindItemActivity;
import com.calrafen.activity.GroupNameActivity;
import com.calrafen.activity.NearPersonActivity;
import com.calrafen.entity.BaseResponse;
import com.calrafen.entity.SMessage;
import com.calrafen.tools.HttpUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.tools.ThreadManage;
import com.calrafen.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动通知适配器
 * 类型[11：邀请  12：活动申请  14：邀请入群  21：群组申请]
 */
public class MessageActionAdapter extends BaseAdapter {
	
	private LayoutInflater layoutInflater;
	private List<SMessage> list;
	private Activity context;
	
	Runnable runnable;
	
	/**
	 * Used as the failure toast text when non-empty; otherwise the default failure message is
	 * shown.
	 */
	String info = "";
	int code = 88;
	/**
	 * Position of the row whose approve button was pressed last; the network callback reads it to
	 * know which message to mark as checked.
	 */
	int clickId = 0;
	
	HttpUtil httpUtil = HttpUtil.getInstance();
	/**
	 * The activity serves as the inflater context and is also used to start other screens and show
	 * toasts.
	 */
	public MessageActionAdapter(Activity context,List<SMessage> list) {
		this.context = context;
		this.list = list;
	}
	private final int SUCCESS = 0x111;
	private final int FAILD = 0x222;
	private final int NO_LOGIN = 0x404;
	ThreadManage tm = ThreadManage.getInstance();
	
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
	public View getView(final int position, View view, ViewGroup parent) {
		
		final ViewHolder viewHolder;
		if (view == null) {
			layoutInflater = LayoutInflater.from(context);
			viewHolder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.message_action_item, null);
			viewHolder.nickView = (TextView) view.findViewById(R.id.message_action_nick);
			viewHolder.photoView = (CircleImageView) view.findViewById(R.id.message_action_ima);
			viewHolder.timeView = (TextView) view.findViewById(R.id.message_action_time);
			viewHolder.contentView = (TextView) view.findViewById(R.id.message_action_what);
			viewHolder.button = (ImageView) view.findViewById(R.id.message_action_btn);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		SMessage m = (SMessage) getItem(position);
		
		HttpUtil httpUtil = HttpUtil.getInstance();
		final String nick = httpUtil.dataOr0(m.getSname());
		Date time = new Date(httpUtil.dataOrNull(m.getUptime()));
		final String type = httpUtil.dataOr0(m.getType());
		String logo ="";
		String replycontent ="";
		final String userid = httpUtil.dataOrNull(m.getSid());
		// The payload is optional JSON; missing or null keys leave the logo and reply text empty,
		// and a parse error is printed and also leaves them empty.
		String jsoninfo = m.getJsoninfo();
		if(jsoninfo != null){
			try {
				JSONObject jsonObject3 = new JSONObject(jsoninfo);
				if (!jsonObject3.isNull("logo")) {
					logo = jsonObject3.getString("logo");
				}
				if (!jsonObject3.isNull("replycontent")) {
					replycontent = jsonObject3.getString("replycontent");
				}
				// Both the approve handler and the row click handler are attached only when the
				// payload carries an activity id.
				if (!jsonObject3.isNull("aid")) {
					final String aid = jsonObject3.getString("aid");
					ImageView imageView = (ImageView) view.findViewById(R.id.message_action_btn);
					viewHolder.button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_action_pass"); // 审批
							clickId = position;
							sendData(aid,userid);
						}
					});
					//Item的点击跳转
					view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(!"".equals(aid)){
								Intent intent ;
								
								// Types 14 and 21 open the group screen; 11, 12 and any other type
								// open the activity screen, each logging its own analytics event.
								if("14".equals(type)){	// 邀请入群
									MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_action_click_group_invite");
									intent = new Intent(context,GroupNameActivity.class);
								}else if("21".equals(type)){	// 群组审批入群
									MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_action_group");
									intent = new Intent(context,GroupNameActivity.class);
								}else if("11".equals(type)){ // 邀请
									MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_action_invite_click");
									intent = new Intent(context,FindItemActivity.class);
								}else{	// 12或其他
									MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_action_detail");
									intent = new Intent(context,FindItemActivity.class);
								}
								
								Bundle bundle = new Bundle();
								// The activity id must be numeric; Long.parseLong throws
								// NumberFormatException otherwise, and the click would crash.
								bundle.putLong("aId",Long.parseLong(aid));
								
								// Only applications (type 12) add the "my" extra, which carries
								// the same activity id.
								if("12".equals(type)){	// 报名申请处理
									bundle.putString("my", aid);
								}
								intent.putExtras(bundle);
								context.startActivity(intent);
							}
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		//判断 显示1分钟以内 xx分钟前 xx小时前 MM-dd HH:mm
		long dateLong = time.getTime();
		//当前时间毫秒
		long now = new Date().getTime();
		//求相差的毫秒
		long diff = now - dateLong;

		//如果小于60S，显示1分钟以内
		String timeString ="";
		// The difference is in milliseconds. For example, 90,000 ms is 90 s, so the first check
		// fails and the label becomes 90000/60000 = "1分钟前". 5,400,000 ms is 5400 s, so the label
		// is "1小时前". A negative difference, from a time in the future, also falls into the first
		// case.
		if (diff/1000<60) {
			timeString = "1分钟以内";
		}else if(diff/1000<3600){
			//如果小于60分，显示x分钟前
			timeString = diff/(1000*60)+"分钟前";
		}else if(diff/1000<86400){
			//如果小于24小时，显示x小时前
			timeString = diff/(1000*60*60)+"小时前";
		}else{
			//显示 MM-now HH:mm
			SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd HH:mm");// 24小时制
		    // Anything older than a day shows the absolute month-day and time without the year,
		    // formatted in the default time zone and locale.
		    timeString +=sdf2.format(time);
		}
		viewHolder.nickView.setText(nick);
		// Opens the sender's profile; userid must parse as a long, and the avatar click below
		// works the same way.
		viewHolder.nickView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NearPersonActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("userId", Long.parseLong(userid));
				bundle.putString("userName", nick);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		viewHolder.timeView.setText(timeString);
		viewHolder.contentView.setText(replycontent);
		// An empty logo falls back to the bundled default head image.
		if("".equals(logo)){
			viewHolder.photoView.setImageResource(R.drawable.headphoto);
		}else{
			SysApplication.getInstance().loadImage(SysApplication.getInstance().url(logo), viewHolder.photoView, 5);
		}
		viewHolder.photoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NearPersonActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("userId", Long.parseLong(userid));
				bundle.putString("userName", nick);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		// Only applications get the approve button; the message's checked flag picks the image and
		// disables the button, so an approved row cannot be pressed again.
		if("12".equals(type)){
			viewHolder.button.setVisibility(View.VISIBLE);
			if(m.isIschecked()){
				viewHolder.button.setImageResource(R.drawable.passed);
				viewHolder.button.setEnabled(false);
			}else{
				viewHolder.button.setEnabled(true);
				viewHolder.button.setImageResource(R.drawable.pass);
			}
		}else{
			viewHolder.button.setVisibility(View.GONE);
		}
		return view;
	}
	
	/**
	 * 审核活动
	 * @param aid 活动ID
	 * @param userid 用户ID
	 * */
	private void sendData(String aid,final String userid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actionid", aid);
		params.put("userid", userid);
		RequestClient<BaseResponse> loginReq = new RequestClient<BaseResponse>();
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {
			@Override
			public void onLoadComplete(BaseResponse baseResponse) {
				// The checked flag is stored on the data item rather than the view, so it survives
				// row recycling, and notifyDataSetChanged redraws the button from it.
				if (baseResponse.isSuccess()) {
					// 成功
					list.get(clickId).setIschecked(true);
					notifyDataSetChanged();
					Toast.makeText(context, "审核成功！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "".equals(info) ? "审核失败！" : info, Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onNetworkError() {

			}
		});
		// Posts the parameters while showing the "加载中..." progress text, and the response is
		// parsed into BaseResponse for the listener above.
		loginReq.executePost(context, "加载中...", "http://www.api-host.example/joinCheckAPI?", BaseResponse.class, params);

	}

	/**
	 * Caches the row's child views so a recycled row does not repeat the lookups.
	 */
	private static class ViewHolder {
		TextView nickView;//昵称
		CircleImageView photoView;//照片
		TextView timeView;//创建时间
		TextView contentView;//内容
		ImageView button;//审核通过按钮
	}
}
