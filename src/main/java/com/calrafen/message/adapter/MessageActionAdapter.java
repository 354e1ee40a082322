/*
 * Renders notification messages as list rows showing the sender's nickname, avatar, relative time
 * and reply text; the avatar logo, reply and action id come from each message's JSON payload.
 * Tapping the nickname or avatar opens the sender's profile. Tapping a row that has an action id
 * logs an analytics event chosen by message type and opens an action screen. Rows of type "12"
 * show an approve button that posts the sender and the action to the server and, on success, marks
 * that message checked and redraws the list. The clickId field carries the tapped row from the
 * click to the server callback.
 */
package com.calrafen.message.adapter;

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
import com.calrafen.disconver.activity.ActionInfoActivity;
import com.calrafen.disconver.activity.ActionInfoOwnerActivity;
import com.calrafen.disconver.activity.GroupNameActivity;
import com.calrafen.main.activity.UserInfoActivity;
import com.calrafen.main.entity.BaseResponse;
import com.calrafen.main.entity.SMessage;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.tools.ThreadManage;
import com.calrafen.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 通知消息适配器
 */
public class MessageActionAdapter extends BaseAdapter {

    private Activity context;
    private List<SMessage> list;
    private LayoutInflater layoutInflater;
    Runnable runnable;
    String info = "";
    int code = 88;
    /**
     * Position of the row whose approve button was tapped last; the approval callback reads it to
     * know which message to mark checked.
     */
    int clickId = 0;
    private final int SUCCESS = 0x111;
    private final int FAILD = 0x222;

    private final int NO_LOGIN = 0x404;
    ThreadManage tm = ThreadManage.getInstance();

    public MessageActionAdapter(Activity context, List<SMessage> list) {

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
        final ViewHolder holder;
        if (view == null) {
            layoutInflater = LayoutInflater.from(context);

            holder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.message_action_item, null);
            holder.nickView = (TextView) view.findViewById(R.id.message_action_nick);
            holder.photoView = (CircleImageView) view
                    .findViewById(R.id.message_action_ima);
            holder.timeView = (TextView) view.findViewById(R.id.message_action_time);
            holder.contentView = (TextView) view.findViewById(R.id.message_action_what);
            holder.button = (ImageView) view.findViewById(R.id.message_action_btn);
            view.setTag(holder);
        } else {

            holder = (ViewHolder) view.getTag();
        }

        final SMessage message = (SMessage) getItem(position);

        String replycontent = "";
        String logo = "";

        CommonUtil u = new CommonUtil();
        final String nick = u.dataOr0(message.getSname());// 昵称
        Date time = new Date(u.dataOrNull(message.getUptime()));// 时间
        final String type = u.dataOr0(message.getType());
        final String userid = u.dataOrNull(message.getSid());

        // The JSON payload is optional. Without it the row keeps an empty reply and the default
        // head image, and this pass attaches no row or approve click handler.
        String jsoninfo = message.getJsoninfo();
        if (jsoninfo != null) {

            try {
                JSONObject jsonObject = new JSONObject(jsoninfo);
                // isNull is true both for an absent key and for a JSON null, so each field keeps
                // its empty default in either case.
                if (!jsonObject.isNull("logo")) {
                    logo = jsonObject.getString("logo");
                }
                if (!jsonObject.isNull("replycontent")) {
                    replycontent = jsonObject.getString("replycontent");
                }
                // Both click handlers need the action id, so they are attached only when the
                // payload carries one.
                if (!jsonObject.isNull("aid")) {
                    final String aid = jsonObject.getString("aid");

                    ImageView view1 = (ImageView) view
                            .findViewById(R.id.message_action_btn);
                    // The row position is captured here so that the server callback can find this
                    // row later through clickId.
                    holder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            //　ｔｊ_行为类_发起_通过按钮
                            MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_action_pass");
                            clickId = position;
                            sendData(aid, userid);
                        }
                    });

                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // An empty action id does nothing; any other value must be numeric for
                            // Long.parseLong below.
                            if (!"".equals(aid)) {
                                Intent intent = null;
                                // Each type logs its own analytics event and builds an intent; the
                                // setClass call after this chain then picks the screen that is
                                // actually started.
                                if ("14".equals(type)) {
                                    //统计_行为类_报名邀请_列表 ,统计小组邀请被点击的次数
                                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_action_click_group_invite");
                                    intent = new Intent(context, GroupNameActivity.class);
                                } else if ("21".equals(type)) {
                                    //统计_行为类_ 行动_小组列表_调整  小组行动微页被点击的次数
                                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_action_group");
                                    intent = new Intent(context, GroupNameActivity.class);
                                } else if ("11".equals(type)) {
                                    //行动_邀请_点击
                                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_action_invite_click");
                                    intent = new Intent(context, ActionInfoActivity.class);
                                } else {
                                    //msg_action_detail消息页-行动详情入口
                                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_action_detail");
                                    intent = new Intent();
                                }
                                Bundle bundle = new Bundle();
                                bundle.putLong("aId", Long.parseLong(aid));
                                // Type "12" rows open the owner's view of the action and also pass
                                // the id as "my"; every other type opens the plain action detail
                                // screen.
                                if ("12".equals(type)) {
                                    bundle.putString("my", aid);
                                    intent.setClass(context,
                                            ActionInfoOwnerActivity.class);
                                } else
                                    intent.setClass(context,
                                            ActionInfoActivity.class);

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

        // Relative time works in steps: under a minute, whole minutes under an hour, whole hours
        // under a day, and otherwise month-day and time. A message 5,400,000 ms old is 5,400 s,
        // which is past the minute and hour limits but under 86,400, so it shows 5400000 / 60 / 60
        // / 1000 = 1 hour.
        long dateLong = time.getTime();
        long curDateLong = new Date().getTime();
        long distanceTime = curDateLong - dateLong;

        String data = null;

        // A timestamp in the future gives a negative distance, and that also lands in this first
        // branch.
        if (distanceTime / 1000 < 60) {
            data = "1分钟以内";
        } else if (distanceTime / 1000 < 60 * 60) {
            data = distanceTime / 60 / 1000 + "分钟前";
        } else if (distanceTime / 1000 < 60 * 60 * 24) {
            data = distanceTime / 60 / 60 / 1000 + "小时前";
        } else {
            // SimpleDateFormat here uses the device's default locale and time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
            data = "" + dateFormat.format(time);
        }

        holder.nickView.setText(nick);
        // userid must parse as a long when tapped; the avatar below builds the same profile
        // intent.
        holder.nickView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("userId", Long.parseLong(userid));
                bundle.putString("userName", nick);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        holder.timeView.setText(data);
        holder.contentView.setText(replycontent);

        // An empty logo, including when the payload had none, falls back to the bundled head
        // image.
        if ("".equals(logo)) {
            holder.photoView.setImageResource(R.drawable.headphoto);
        } else {
            SysApplication.getInstance().loadImage(
                    SysApplication.getInstance().url(logo), holder.photoView, 5);
        }

        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("userId", Long.parseLong(userid));
                bundle.putString("userName", nick);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // Only type "12" rows show the approve button. Once the message is checked, the button
        // shows the passed image and is disabled, so it cannot be sent again from this row.
        if ("12".equals(type)) {
            holder.button.setVisibility(View.VISIBLE);

            boolean check = message.isIschecked();
            if (check) {
                holder.button.setImageResource(R.drawable.passed);
                holder.button.setEnabled(false);
            } else {
                holder.button.setEnabled(true);
                holder.button.setImageResource(R.drawable.pass);
            }

        } else {
            holder.button.setVisibility(View.GONE);
        }

        return view;
    }

    // 审核通过用户加入行动

    private void sendData(String aid, String userid) {

        // Posts the action id and the sender's user id. On success, ischecked is set on the
        // message at clickId and the list is redrawn, so getView switches that button to its
        // passed state.
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("actionid", aid);
        params.put("userid", userid);

        RequestClient<BaseResponse> loginReq = new RequestClient<BaseResponse>();

        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {

            @Override
            public void onLoadComplete(BaseResponse bean) {
                if (bean.isSuccess()) {
                    list.get(clickId).setIschecked(true);
                    notifyDataSetChanged();
                    Toast.makeText(context, "审核成功！", Toast.LENGTH_SHORT).show();
                } else {
                    // A duration of 0 equals Toast.LENGTH_SHORT; the fixed failure text is shown
                    // while info is empty.
                    Toast.makeText(
                            context,
                            "".equals(info) ? "审核失败！" : info, 0).show();
                }
            }

            // Network errors are ignored, which leaves the button enabled for another try.
            @Override
            public void onNetworkError() {

            }

        });
        loginReq.executePost(context, "加载中...", "http://api.app.example/joinCheckAPI?",
                BaseResponse.class, params);
    }

    /**
     * ViewHolder类
     */
    private static class ViewHolder {

        TextView nickView;
        TextView contentView;
        CircleImageView photoView;
        TextView timeView;
        ImageView button;
    }
}
