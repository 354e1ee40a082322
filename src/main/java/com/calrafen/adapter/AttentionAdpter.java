/*
 * Lists followed users, one row per AttentionDetail, each with an invite button and a
 * cancel-follow button. getView fills in the name, avatar and sex icon. The invite button records
 * the invite through InviteHelp and opens AddActionActivity. The cancel button saves the row's
 * position in deleteId and calls cancelAttention. That method sends a GET request and, when the
 * response reports success, removes the entry at deleteId from the list given to the constructor
 * and refreshes the rows.
 */
package com.calrafen.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.utils.ToastUtil;
import com.common.volleyext.RequestClient;
import com.common.widget.ProgressHUD;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.activity.AddActionActivity;
import com.calrafen.entity.AttentionDetail;
import com.calrafen.entity.BaseStringResponse;
import com.calrafen.other.InviteHelp;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.CircleImageView;

import java.util.List;

public class AttentionAdpter extends BaseAdapter {
	private Activity context;
	private List<AttentionDetail> list;
	private LayoutInflater layoutInflater;
	Runnable runnable;
	ListView peopleListView;
	private final int SUCCESS = 0x111;
	private final int NO_LOGIN = 0x404;
	private final int FAILD = 0x222;
	String info = "";
	int code = 88;
	/**
	 * Position of the row whose cancel button was pressed last. It is written in the click handler
	 * and read when the server answer arrives, so all rows share it.
	 */
	int deleteId = 0;

	public AttentionAdpter(Activity context, List<AttentionDetail> list) {
		this.context = context;
		this.list = list;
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

	private static class ViewHolder {

		TextView nameView;
		Button attentionButton;
		Button inviteButton;
		CircleImageView photoView;
		ImageView sexView;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		// Final copy of the position so the cancel listener below can capture it.
		final int deleteid = position;
		ViewHolder holder;
		// Child views are inflated and looked up only for a new row; recycled rows reuse the
		// ViewHolder stored in the tag.
		if (view == null) {
			layoutInflater = LayoutInflater.from(context);
			holder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.attention_item, null);
			holder.nameView = (TextView) view.findViewById(R.id.attention_name);
			holder.attentionButton = (Button) view
					.findViewById(R.id.attention_cancelattention);
			holder.inviteButton = (Button) view.findViewById(R.id.attention_invite);
			holder.photoView = (CircleImageView) view
					.findViewById(R.id.attention_photo);
			holder.sexView = (ImageView) view.findViewById(R.id.attention_sex);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		AttentionDetail detail = (AttentionDetail) getItem(position);
		// dataOrNull turns missing fields into empty strings, so the text, the image URL and the
		// intent extras below never receive null.
		final String name = dataOrNull(detail.getUsername());
		final String id = dataOrNull(detail.getUserid());
		final String logo = dataOrNull(detail.getLogo());
		final String sex = dataOrNull(detail.getSex());
		holder.nameView.setText(name);
		String headUrl = logo;
		SysApplication.getInstance().loadImage(
				SysApplication.getInstance().url(headUrl), holder.photoView, 0);

		// Only the value "1" selects the sex1 drawable; anything else, including an empty value,
		// shows sex0.
		if ("1".equals(sex)) {
			holder.sexView.setBackgroundResource(R.drawable.sex1);
		} else {
			holder.sexView.setBackgroundResource(R.drawable.sex0);
		}
		holder.inviteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "follow_invite");
				// The invite is recorded before the activity starts, and the same id, name and
				// logo go into the intent extras.
				InviteHelp.getIntance(context).addInvite(logo, id, name);
				Intent intent = new Intent();
				intent.setClass(context, AddActionActivity.class);
				intent.putExtra("userId", id);
				intent.putExtra("userName", name);
				intent.putExtra("url", logo);
				context.startActivity(intent);

			}
		});
		holder.attentionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "follow_cancel");
				// deleteid comes from this row's bind, so the later removal targets the row that
				// was shown when the button was tapped.
				deleteId = deleteid;
				cancelAttention(id);

			}
		});
		return view;
	}

	public void cancelAttention(String userId) {
		// The dialog is dismissed on success, on a failed response and on a network error.
		final ProgressHUD mProgressHUD = ProgressHUD.show(context,
				"连接中...", true, true, null);
		String param = "userid=" + userId;

		String url = "http://www.appserver.example/cancelFriendAPI?" + param;
		RequestClient<BaseStringResponse> request = new RequestClient<BaseStringResponse>();
		request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseStringResponse>() {
			@Override
			public void onLoadComplete(BaseStringResponse t) {
				if (t.isSuccess()) {
					// Removing by index shifts later entries up by one. notifyDataSetChanged then
					// rebinds the rows, which gives each remaining row a fresh captured position.
					list.remove(deleteId);
		    		notifyDataSetChanged();
			    	mProgressHUD.dismiss();
				} else {	
					mProgressHUD.dismiss();
					if (!"".equals(info)) {
						ToastUtil.showShortMessage(context, info);
					} else {
						ToastUtil.showShortMessage(context, "操作失败,请检查网络后重试.");
					}
				}
			}

			@Override
			public void onNetworkError() {
				mProgressHUD.dismiss();
			}
		});
		request.executeGet(context, "发送中...", url, BaseStringResponse.class);
	}

	/**
	 * Returns "" for null and otherwise the object's toString result.
	 */
	private String dataOrNull(Object obj) {
		if (obj == null)
			return "";
		return obj.toString();
	}

}
