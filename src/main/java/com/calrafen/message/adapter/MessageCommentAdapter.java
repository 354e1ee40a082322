/*
 * Binds a list of SMessage comment notifications into list rows, reading each message's jsoninfo
 * JSON to pick the avatar, the quoted reply line and what a click on the row does. Rows whose
 * fromtype is "8" get a visible button that opens the sender's profile, and a row click that opens
 * the logged-in user's tag history. Rows carrying aid, fromtype and cid open a bottom popup
 * offering to reply or to jump to the related action or topic. A reply passes through the shared
 * Comment instance in a fixed order: the row click calls init and stores the sender's nick, id and
 * photo, showDialog stores the action name, and sendData reads them back into the POST parameters
 * before init clears them again on success.
 */
package com.calrafen.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.common.volleyext.RequestClient;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.disconver.activity.ActionInfoActivity;
import com.calrafen.disconver.activity.TagHistoryActivity;
import com.calrafen.home.activity.TopicActivty;
import com.calrafen.main.activity.UserInfoActivity;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.BaseResponse;
import com.calrafen.main.entity.Comment;
import com.calrafen.main.entity.SMessage;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import static com.umeng.analytics.MobclickAgent.onEvent;

/**
 * 评论消息列表
 */
public class MessageCommentAdapter extends BaseAdapter {

    /**
     * Caches a row's child views so a recycled convertView is rebound without repeating the
     * findViewById lookups.
     */
    private static class ViewHolder {
        TextView nickView, timeView, contentView, whichView;
        CircleImageView photoView;
        Button comment;
    }

    /**
     * Serves as the Context for inflating layouts and starting activities, and as the owner of the
     * view with id menu_find that anchors both popups.
     */
    private Activity context;// 调用Activity接口
    private LayoutInflater layoutInflater;
    /**
     * Backs getCount and getItem directly, so changes to this list show up once the adapter is
     * notified.
     */
    private List<SMessage> list;// 数据源
    /**
     * Shared by the tag-history and go-to-action listeners, which overwrite it on every launch.
     */
    Intent intent;

    public MessageCommentAdapter(Activity context, List<SMessage> list) {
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
        // Uses the row position as the id, so ids follow the current order of the list rather than
        // the messages themselves.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflates a new row and fills its holder only when there is no view to reuse; otherwise
        // the holder stored in the tag is taken back.
        if (convertView == null) {
            layoutInflater = LayoutInflater.from(context);
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.message_comment_item, null);
            holder.nickView = (TextView) convertView.findViewById(R.id.message_comment_nick);
            holder.photoView = (CircleImageView) convertView.findViewById(R.id.message_comment_ima);
            holder.timeView = (TextView) convertView
                    .findViewById(R.id.message_comment_time);
            holder.contentView = (TextView) convertView
                    .findViewById(R.id.message_comment_what);
            holder.whichView = (TextView) convertView
                    .findViewById(R.id.message_comment_which);
            holder.comment = (Button) convertView
                    .findViewById(R.id.message_comment_comment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SMessage message = (SMessage) getItem(position);
        final CommonUtil commonUtil = new CommonUtil();
        final String nick = commonUtil.dataOr0(message.getSname());
        final String userId = commonUtil.dataOr0(message.getSid());
        // The message's update time becomes a Date here; the relative time label further down is
        // measured from it.
        final Date time = new Date(commonUtil.dataOrNull(message.getUptime()));
        String logo = "";
        String replycontent = "";
        final String jsoninfo = message.getJsoninfo();
        // Restores the defaults on every bind because convertView may be a recycled row: a row
        // last bound as fromtype "8" would otherwise keep its visible button and its listener.
        holder.comment.setVisibility(View.GONE);
        holder.timeView.setVisibility(View.VISIBLE);
        convertView.setOnClickListener(null);
        // Without jsoninfo the row keeps the default avatar and an empty reply line. The row's own
        // click listener is then left cleared.
        if (jsoninfo != null) {
            try {
                // A malformed jsoninfo throws JSONException, which is caught below, so the row
                // still shows whatever logo and reply text were read before the failure.
                JSONObject jsonObject = new JSONObject(jsoninfo);
                if (!jsonObject.isNull("logo")) {
                    logo = jsonObject.getString("logo");
                }
                if (!jsonObject.isNull("replycontent")) {
                    replycontent = jsonObject.getString("replycontent");
                }
                String fromtype = "";
                if (!jsonObject.isNull("fromtype")) {
                    fromtype = jsonObject.getString("fromtype");
                }
                // Type "8" rows need only the fromtype key; the aid and cid lookups below apply
                // only to the other types.
                if("8".equals(fromtype)){
                    holder.comment.setVisibility(View.VISIBLE);
                    holder.comment.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            onEvent(BaseApplication.getAppContext(), "message_comment_click_reply_tag");
                            Intent intent = new Intent(context,
                                    UserInfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putLong("userId", Long.parseLong(userId));
                            bundle.putString("userName",nick);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });
                    // The row click here ignores this message's sender and opens the tag history
                    // of the account currently logged in.
                    convertView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            onEvent(BaseApplication.getAppContext(), "message_comment_click_tag");
                            intent = new Intent(context,
                                    TagHistoryActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("userId", LoginInfo.getInstance()
                                    .getAccount(context).getUserid() + "");
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });
                }else {
                    // Wires a row click only when aid, fromtype and cid are all present; otherwise
                    // the row stays without a click action.
                    if (!jsonObject.isNull("aid")&&!jsonObject.isNull("fromtype")
                            &&!jsonObject.isNull("cid")) {
                        final String aid = jsonObject.getString("aid");
                        // The cid value travels on as pid, both into the shared Comment instance
                        // now and into the reply request later.
                        final String pid = jsonObject.getString("cid");
                        // Runs during binding, not on click, so the shared Comment holds the pid
                        // of whichever such row was bound most recently.
                        Comment.getIntance().setPid(Long.parseLong(pid));
                        final String cphoto = logo;
                        final String finalFromtype = fromtype;
                        convertView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // An empty aid leaves the click with no effect; otherwise the
                                // shared Comment is reset and filled with this sender's data
                                // before the popup reads it.
                                if (!"".equals(aid)) {
                                    Comment comment = Comment.getIntance();
                                    comment.init();
                                    comment.setReusernick(nick);
                                    comment.setReuserid(Long.parseLong(userId));
                                    comment.setCphoto(cphoto);
                                    showDialog(aid, finalFromtype, commonUtil.dataOrNull(message.getContent()),pid);
                                }
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 设置时间
        SimpleDateFormat sdf;
        String timeString;
        // Age is the current time minus the update time in milliseconds, then bucketed by seconds:
        // 90 s gives 90000 / 60000 = 1 and the label 1分钟前; 9000 s gives 9000000 / 3600000 = 2 and
        // 2小时前; from 86400 s on the label is the absolute month, day and time.
        long dateLong = time.getTime();
        long date = new Date().getTime() - dateLong;
        if (date / 1000 < 60) {
            timeString = "1分钟以内";
        } else if (date / 1000 < 3600) {
            timeString = (date / 60000) + "分钟前";
        } else if (date / 1000 < 86400) {
            timeString = (date / (60 * 60000)) + "小时前";
        } else {
            sdf = new SimpleDateFormat("MM-dd HH:mm");
            timeString = sdf.format(time) + "";
        }
        holder.nickView.setText(nick);
        // The nick and the avatar each open the sender's profile with the same userId and userName
        // extras, whatever the message type.
        holder.nickView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context,
                        UserInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("userId", Long.parseLong(userId));
                bundle.putString("userName",nick);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        holder.timeView.setText(timeString);
        holder.contentView.setText(commonUtil.dataOrNull(message.getContent()));
        // The literal text "null" in replycontent is shown as an empty line.
        holder.whichView.setText("null".equals(replycontent) ? "" : replycontent);

        // An empty logo falls back to the bundled head photo; otherwise the image is loaded from
        // the birdBoyAddress property joined with the logo path.
        if ("".equals(logo)) {
            holder.photoView.setImageResource(R.drawable.headphoto);
        } else {
            SysApplication.getInstance().loadImage(
                    CommonUtil.getProperties(context, "birdBoyAddress") + logo,
                    holder.photoView, 5);
        }
        holder.photoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context,
                        UserInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("userId", Long.parseLong(userId));
                bundle.putString("userName",nick);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Opens the action popup for one comment; the replycontent argument is this message's content,
     * and it is stored as the action name that sendData later sends.
     */
    private void showDialog(final String aid, final String fromtype, String replycontent, final String pid) {
        View popuView = context.getLayoutInflater().inflate(
                R.layout.popuwindow_view, null);
        // Prefixes the quoted comment with 回复我的评论： so the text that sendData sends as actionname
        // or topicname names the comment being answered.
        String replyconten = "回复我的评论：" + replycontent;
        Comment.getIntance().setActionname(replyconten);
        // Passing true makes the popup focusable when it is created, so it takes touches and key
        // events while shown.
        final PopupWindow popup = new PopupWindow(popuView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        // The popu_view area dismisses the popup, giving a tap target besides the cancel button
        // and the outside touch.
        View view = popuView.findViewById(R.id.popu_view);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popup.dismiss();
            }
        });
        Button answerButton = (Button) popuView.findViewById(R.id.popu_answer);
        answerButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The first popup closes before the answer popup opens, so only one of the two is
                // on screen at a time.
                popup.dismiss();
                View popuView = context.getLayoutInflater().inflate(
                        R.layout.answer, null);
                final EditText editText = (EditText) popuView.findViewById(R.id.answer_edit);
                final PopupWindow answerPopup = new PopupWindow(popuView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
                Button answerButton = (Button) popuView.findViewById(R.id.answer_send);
                answerButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The answer popup closes on send whatever the text; empty text only shows
                        // a toast, and the typed text is then gone.
                        answerPopup.dismiss();
                        onEvent(BaseApplication.getAppContext(), "msg_comment_reply");
                        String content = editText.getText().toString();
                        if (!"".equals(content) && content != null) {
                            sendData(aid, fromtype, content,pid);
                        } else {
                            Toast.makeText(context, "消息不能为空！",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                answerPopup.setOutsideTouchable(true);// 设置PopupWindow外部区域是否可触摸
                answerPopup.setTouchable(true);
                answerPopup.setFocusable(true);
                answerPopup.setBackgroundDrawable(new PaintDrawable());
                // Both popups anchor to the activity's menu_find view; showAtLocation places them
                // by window gravity, here the bottom-left corner with no offset.
                answerPopup.showAtLocation((View) context.findViewById(R.id.menu_find),
                        Gravity.BOTTOM | Gravity.LEFT, 0, 0);
                // Looks up the same answer_edit field again to give it focus, so the keyboard
                // shown below is tied to this field.
                final EditText editTextShow = (EditText) popuView.findViewById(R.id.answer_edit);
                editTextShow.setFocusable(true);
                editTextShow.setFocusableInTouchMode(true);
                editTextShow.requestFocus();
                // Waits 500 ms after the popup is shown before asking InputMethodManager to show
                // the soft keyboard for the focused field.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) editTextShow
                                .getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(editTextShow, 0);
                    }

                }, 500);
            }
        });
        Button toActionButton = (Button) popuView.findViewById(R.id.popu_toaction);
        toActionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only fromtype "3" and "7" lead anywhere: "3" opens ActionInfoActivity with the
                // aId extra and "7" opens TopicActivty with the id extra. Any other type, or an
                // empty aid, leaves the popup open.
                if(!"".equals(aid)){
                    if("3".equals(fromtype)){
                        onEvent(BaseApplication.getAppContext(), "msg_comment_action");
                        intent = new Intent(context,ActionInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putLong("aId", Long.parseLong(aid));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        popup.dismiss();
                    }else if("7".equals(fromtype)){
                        onEvent(BaseApplication.getAppContext(), "msg_topic_comment_action");
                        intent = new Intent(context,TopicActivty.class);
                        Bundle bundle = new Bundle();
                        bundle.putLong("id", Long.parseLong(aid));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        popup.dismiss();
                    }
                }
            }
        });
        Button cancleButton = (Button) popuView.findViewById(R.id.popu_cancle);
        cancleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popup.dismiss();
            }
        });
        popup.setOutsideTouchable(true);// 设置PopupWindow外部区域是否可触摸
        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setAnimationStyle(R.style.AnimationFade);
        // An empty background drawable is set along with outside-touchable, which lets a touch
        // outside the popup dismiss it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAtLocation((View) context.findViewById(R.id.menu_find),
                Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    /**
     * Builds the reply request from three sources: the arguments, the shared Comment instance, and
     * the logged-in Account for the replier's logo, nick and id. It relies on showDialog and the
     * row click having filled Comment first.
     */
    private void sendData(String aid, String fromtype, String replycontent, String pid) {
        Account account = LoginInfo.getInstance().getAccount(context);
        Comment comment = Comment.getIntance();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fromtype", fromtype);
        params.put("renickId", comment.getReuserid() + "");
        params.put("replycontent", replycontent);
        params.put("id", aid);
        // The score field is always sent as 0 for a reply.
        params.put("score", "0");
        params.put("renick", comment.getReusernick());
        params.put("cphoto", account.getLogo());
        params.put("nick", account.getNick());
        params.put("userid", account.getUserid() + "");
        // 给接口多一个pid值
        params.put("pid", pid);
        // Topic replies, fromtype "7", send the stored text under topicname; every other type
        // sends it under actionname.
        if ("7".equals(fromtype)) {
            params.put("topicname", comment.getActionname());
        } else {
            params.put("actionname", comment.getActionname());
        }
        RequestClient<BaseResponse> loginReq = new RequestClient<BaseResponse>();
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {
            @Override
            public void onLoadComplete(BaseResponse baseResponse) {
                // Only a successful response clears the shared Comment; after a failure the stored
                // reply data stays in place.
                if (baseResponse.isSuccess()) {
                    if("7".equals(fromtype)) {
                        onEvent(BaseApplication.getAppContext(), "msg_topic_comment_reply_success");
                    }else{
                        onEvent(BaseApplication.getAppContext(), "msg_comment_reply_success");
                    }
                    Comment.getIntance().init();
                    Toast.makeText(context, "回复成功！", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "发送失败！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNetworkError() {

            }
        });
        // executePost takes the activity and a 加载中... message, and decodes the response as
        // BaseResponse before calling the listener above.
        loginReq.executePost(context, "加载中...",
                "http://www.sportsapp.example/addcommentAPIV2?", BaseResponse.class,
                params);
    }
}
