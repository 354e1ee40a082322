/*
 * List adapter for CheckUser rows showing a head image, name, mobile number and a buy count. Rows
 * are recycled through a Holder kept as the view's tag, and each bind attaches new click listeners
 * bound to that row's item. Tapping the head opens UserInfoActivity with the user's id. Tapping
 * the number shows a confirmation dialog and starts a call intent only after the user confirms.
 */
package com.calrafen.disconver.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.adapter.YYDBaseAdapter;
import com.calrafen.R;
import com.calrafen.home.entity.CheckUser;
import com.calrafen.main.activity.UserInfoActivity;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.CommonMessageDialog;

public class ActionJoinedMemberOwnerAdapter extends YYDBaseAdapter<CheckUser> {

	public ActionJoinedMemberOwnerAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// child views are cached in a Holder.
		if (convertView == null) {
			holder = new Holder();
			convertView = mLayoutInflater.inflate(
					R.layout.row_action_joned_user_owner, null);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tvNick = (TextView) convertView.findViewById(R.id.tv_nick);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		CheckUser obj = getItem(position);
		SysApplication.getInstance().loadImageMore(
				CommonUtil.url(obj.logo), holder.ivHead,
				R.drawable.touxiangjiazaizhong);

		// A fresh listener is attached on every bind, so a recycled row never keeps the previous
		// item.
		holder.ivHead.setOnClickListener(new OnHeadClickListener(obj));

		holder.tvNick.setText(obj.name);

        // A count of zero or less clears the text, which also wipes a count left over from a
        // recycled row. For example, buynum 3 shows "3人".
        if (obj.buynum > 0)
            holder.tvNum.setText(String.valueOf(obj.buynum) + "人");
        else
            holder.tvNum.setText("");
		holder.tvPhone.setText(obj.mobile);
        holder.tvPhone.setOnClickListener(new OnPhoneClickListener(obj));
		return convertView;
	}

	class OnHeadClickListener implements View.OnClickListener {

		private CheckUser obj;

		public OnHeadClickListener(CheckUser obj) {
			this.obj = obj;
		}

		@Override
		public void onClick(View v) {
			// Any exception while building or starting the intent is caught and shown as a short
			// toast instead.
			try {
				long userId = obj.userid;
				Intent intent = new Intent(mContext, UserInfoActivity.class);
				intent.putExtra("userId", userId);
                mContext.startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(mContext, "加载用户信息失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

    class OnPhoneClickListener implements View.OnClickListener {

        private CheckUser obj;

        public OnPhoneClickListener(CheckUser obj) {
            this.obj = obj;
        }

        @Override
        public void onClick(View v) {
            CommonMessageDialog dialogBuilder = new CommonMessageDialog(mContext);
            dialogBuilder.setCanceledOnTouchOutside(true);
            dialogBuilder.setListener(new CommonMessageDialog.ClickListener() {
                @Override
                public void clickOk() {
                    // ACTION_CALL places the call directly instead of opening the dialer, and
                    // Android requires the CALL_PHONE permission for it.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + obj.mobile));
                    mContext.startActivity(intent);
                }

                // Cancelling takes no action here.
                @Override
                public void clickCancel() {

                }
            });
            dialogBuilder.setMessage("是否拨打电话:" + obj.mobile);
            dialogBuilder.show();

        }
    }

	/**
	 * Child views of one row, cached on the row view's tag so findViewById runs only when the row
	 * is inflated.
	 */
	class Holder {
		ImageView ivHead;
		TextView tvNick;
        TextView tvNum;
		TextView tvPhone;
	}

}
