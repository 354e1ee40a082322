/*
 * Lists followed users and lets each row cancel the follow. getView binds the name, avatar and a
 * sex icon for each row and wires the row's button. A click records the row index in the shared
 * deleteId field and then calls cancelAttention. That method's async callback removes that index
 * from the backing list and refreshes the view on success. A progress HUD is shown before the
 * request and dismissed on every outcome, and a failure shows the server's info text or a generic
 * network message.
 */
package com.calrafen.main.adapter;

import android.app.Activity;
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
import com.calrafen.main.entity.AttentionDetail;
import com.calrafen.main.entity.BaseStringResponse;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.CircleImageView;

import java.util.List;

public class AttentionAdpter extends BaseAdapter{
	private LayoutInflater layoutInflater;
	private Activity context;
	private List<AttentionDetail> list;
	ListView peopleListView;
	Runnable runnable;
	private final int SUCCESS=273;
	private final int NO_LOGIN=1028;
	private final int FAILD=546;
	/**
	 * Holds the server message from the last failed cancel; dataOrNull leaves it empty when the
	 * response carries none.
	 */
	String info="";
	int code=88;
	/**
	 * Index of the row whose button was clicked last. All rows share it and cancelAttention's
	 * success callback reads it, so it must be set before the request is sent.
	 */
	int deleteId=0;

	public AttentionAdpter(Activity context, List<AttentionDetail> list) {
		this.context = context;
		this.list = list;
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
	public View getView(final int position, View view, ViewGroup parent) {
		// Copied into a final local so the click listener can capture this row's position.
		final int deleteid=position;
		final ViewHolder holder;
		if (view == null) {
			layoutInflater = LayoutInflater.from(context);
			holder = new ViewHolder();

			view = layoutInflater.inflate(R.layout.attention_item, null);

			holder.nameView = (TextView) view.findViewById(R.id.attention_name);
			holder.attentionButton = (Button) view.findViewById(R.id.attention_cancelattention);
			holder.photoView = (CircleImageView) view.findViewById(R.id.attention_photo);
			holder.sexView = (ImageView) view.findViewById(R.id.attention_sex);

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		AttentionDetail detail = (AttentionDetail) getItem(position);

		// Every field passes through dataOrNull, so a missing value shows as an empty string
		// rather than the text "null".
		String name = dataOrNull(detail.getUsername());
		final String id = dataOrNull(detail.getUserid());
		String logo = dataOrNull(detail.getLogo());
		String sex = dataOrNull(detail.getSex());

		holder.nameView.setText(name);
		SysApplication.getInstance().loadImage(SysApplication.getInstance().url(logo),
				holder.photoView, 0);

		// Only the exact string "1" selects sex1; any other value, including the empty string from
		// a null sex, falls back to sex0.
		if("1".equals(sex)){
			holder.sexView.setBackgroundResource(R.drawable.sex1);
		}else{
			holder.sexView.setBackgroundResource(R.drawable.sex0);
		}

		holder.attentionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(BaseApplication.getAppContext(),"follow_cancel");
				deleteId=deleteid;
				cancelAttention(id);
			}
		});

		return view;
	}

	public void cancelAttention(String userId) {
		final ProgressHUD mProgressHUD= ProgressHUD.show(context, "连接中...", true,true, null);
		// The followed user's id is sent as the only query parameter of a GET request.
		String param = "userid=" + userId;

		RequestClient<BaseStringResponse> request = new RequestClient<BaseStringResponse>();
		request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseStringResponse>() {
			@Override
			public void onLoadComplete(BaseStringResponse response) {
				if (response.isSuccess()) {
					// Removing by index shifts every later row up, so notifyDataSetChanged must
					// follow for the list to redraw in step with the data.
					list.remove(deleteId);
					notifyDataSetChanged();
					mProgressHUD.dismiss();
				} else {
					mProgressHUD.dismiss();
					// The server's message when it gives one, else the network message.
					info = dataOrNull(response.getInfo());
					if(!"".equals(info)){
						ToastUtil.showShortMessage(context, info);
					}else{
						ToastUtil.showShortMessage(context, "操作失败,请检查网络后重试.");
					}
				}
			}
			@Override
			public void onNetworkError() {
				// Only the HUD is dismissed here; no toast is shown on a network error.
				mProgressHUD.dismiss();
			}
		});
		request.executeGet(context, "发送中...", "http://www.sportsapp.example/cancelFriendAPI?"+param, BaseStringResponse.class);
	}

	private static class ViewHolder {
		TextView nameView;
		Button inviteButton;
		Button attentionButton;
		CircleImageView photoView;
		ImageView sexView;
	}

	/**
	 * Maps null to "" and anything else to its toString, e.g. a Long 42 becomes "42".
	 */
	private String dataOrNull(Object object) {
		return (object == null) ? "" : object.toString();
	}
}
