/*
 * Binds a list of SMessage notifications to list rows and turns taps on those rows into screen
 * launches, server requests and reply popups. getView reads each message's jsoninfo JSON string.
 * Its fromtype, aid and cid values choose the label text, whether the action button shows, and
 * what a tap on the row does. Approving a join goes through the three-argument sendData, which
 * marks the list entry checked and refreshes the rows on success. Replying flows from a row tap
 * into showDialog, then a second text-entry popup, then the four-argument sendData; these steps
 * hand the reply target along through the shared Comment singleton, which is filled before the
 * request is built and reset by init after a successful send.
 */
package com.calrafen.adapter;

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
import com.common.volleyext.RequestClient.OnLoadCompleteListener;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.activity.FindItemActivity;
import com.calrafen.activity.GroupNameActivity;
import com.calrafen.activity.NearPersonActivity;
import com.calrafen.activity.TagHistoryActivity;
import com.calrafen.activity.TopicActivty;
import com.calrafen.entity.Account;
import com.calrafen.entity.BaseResponse;
import com.calrafen.entity.Comment;
import com.calrafen.entity.SMessage;
import com.calrafen.tools.HttpUtil;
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

/**
 * Holds an Activity rather than a plain Context because showDialog needs its getLayoutInflater and
 * findViewById to build and anchor the popups, and every listener calls startActivity on it.
 */
public class MessageMessageAdapter extends BaseAdapter {

    private Activity context;
    /**
     * Backing data, kept by reference. getCount, getItem and the approval callback all index into
     * it, so changes made by the caller show only after notifyDataSetChanged.
     */
    private List<SMessage> list;

    /**
     * Assigned in getView each time a new row is inflated, so it stays null until the first row is
     * built.
     */
    private LayoutInflater layoutInflater;

    /**
     * Shared by the row-tap and go-to-action listeners, each of which overwrites it just before
     * startActivity; the nickname, photo and fromtype 8 button listeners build their own local
     * Intent instead.
     */
    Intent intent;

    /**
     * Caches a row's child views in that row's tag so recycled rows skip findViewById; each field
     * is filled once, when the row is inflated.
     */
    private static class ViewHolder {

        TextView nickView;
        CircleImageView photoView;
        TextView timeView;
        TextView contentView;
        TextView whichView;
        Button comment;
    }

    /**
     * Only stores references; the inflater is created later, on the first inflation in getView.
     */
    public MessageMessageAdapter(Activity context, List<SMessage> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list throws here, so callers must pass a list, even an empty one, when there are
        // no messages.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the slot, not the message, when the list
        // changes.
        return position;
    }

    /**
     * Builds or reuses a row, then rebinds every view from the message at position, because a
     * recycled row still carries the previous message's text, button state and listeners.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder stored as the tag; otherwise the holder stored earlier is read back.
        if (convertView == null) {

            layoutInflater = LayoutInflater.from(context);
            holder = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.message_message_item, null);

            holder.nickView = (TextView) convertView
                    .findViewById(R.id.message_comment_nick);
            holder.photoView = (CircleImageView) convertView
                    .findViewById(R.id.message_comment_ima);
            holder.timeView = (TextView) convertView.findViewById(R.id.message_comment_time);
            holder.contentView = (TextView) convertView.findViewById(R.id.message_comment_what);
            holder.whichView = (TextView) convertView.findViewById(R.id.message_comment_which);
            holder.comment = (Button) convertView.findViewById(R.id.message_comment_comment);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SMessage message = (SMessage) getItem(position);
        HttpUtil httpUtil = HttpUtil.getInstance();
        final String nick = httpUtil.dataOr0(message.getSname());
        final String userId = httpUtil.dataOr0(message.getSid());
        // The upload time is wrapped in a Date here and later drives the relative time label
        // computed after the JSON block.
        final Date time = new Date(httpUtil.dataOrNull(message.getUptime()));

        // Both default to empty strings. A message without jsoninfo, or with a missing or null
        // logo key, therefore falls back to the built-in head photo further down.
        String logo = "";
        String replycontent = "";

        String jsoninfo = message.getJsoninfo();



        // Hides the action button and restores its default background before the fromtype
        // branches, since a recycled row may still show the button state of the message bound to
        // it before; only fromtype 8 and 12 make it visible again.
        holder.comment.setVisibility(View.GONE);
        holder.comment.setBackgroundResource(R.drawable.xiaoxi1_07);
        String content = httpUtil.dataOrNull(message.getContent());
        // The plain content is shown first; fromtypes 11, 12, 13, 14 and 21 may overwrite it with
        // text cut out of replycontent.
        holder.contentView.setText(content);


        if (jsoninfo != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsoninfo);

                // isNull is true both for a missing key and for a JSON null, so each field is read
                // only when it holds a real value.
                if (!jsonObject.isNull("logo")) {
                    logo = jsonObject.getString("logo");
                }

                if (!jsonObject.isNull("replycontent")) {
                    replycontent = jsonObject.getString("replycontent");
                    // A literal string "null" in replycontent is shown as an empty label rather
                    // than the word itself.
                    holder.whichView.setText("null".equals(replycontent) ? "" : replycontent);

                }
                String fromtype = "";
                String cid = "";

                if (!jsonObject.isNull("fromtype")) {
                    fromtype = jsonObject.getString("fromtype");
                }
                if (!jsonObject.isNull("cid")) {
                    cid = jsonObject.getString("cid");
                }
                // fromtype 8 shows the button, which opens NearPersonActivity for the sender;
                // Long.parseLong(userId) throws NumberFormatException at tap time if the sender id
                // is not numeric.
                if("8".equals(fromtype)){
                    holder.comment.setVisibility(View.VISIBLE);
                    holder.comment.setText("我也去评价TA");
                    holder.whichView.setText("评价了你");
                    holder.comment.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(BaseApplication.getAppContext(), "message_comment_click_reply_tag");
                            Intent intent = new Intent(context, NearPersonActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putLong("userId", Long.parseLong(userId));
                            bundle.putString("userName", nick);

                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });
                }

                // Everything from here on, including the row tap listener, is set only when the
                // JSON has an aid. Its value must parse as a long, because a NumberFormatException
                // is not caught by the JSONException handler.
                if (!jsonObject.isNull("aid")) {

                    final String aid = jsonObject.getString("aid");
                    // Copies into final locals so the anonymous row listener can capture them. The
                    // bundle is shared by that listener and receives extra keys on each tap.
                    final String finalFromtype = fromtype;
                    final String finalCid = cid;
                    final String finalLogo = logo;
                      final Bundle bundle = new Bundle();
                    bundle.putLong("aId", Long.parseLong(aid));

                    // fromtype 12 shows the approval button. When the message is already checked,
                    // the button is disabled and gets the done background; otherwise a tap posts
                    // the approval for this aid and sender through the three-argument sendData.
                    if ("12".equals(fromtype)) {
                        holder.comment.setVisibility(View.VISIBLE);
                        boolean ischecked = message.isIschecked();
                        holder.whichView.setText("报名你的活动");
                        // Keeps the text after the first 【 minus its last character: for
                        // replycontent "x【Hike】", split gives ["x", "Hike】"], and substring drops
                        // the closing bracket to show "Hike". Fewer than two parts leaves the
                        // plain content in place.
                        if (replycontent.split("【").length >= 2) {
                            String finalContent = replycontent.split("【")[1];
                            holder.contentView.setText(finalContent.substring(0, finalContent.length() - 1));
                        }
                        if (ischecked) {
                            holder.comment.setText("已同意报名活动");
                            holder.comment.setBackgroundResource(R.drawable.xiaoxi1_10);
                            holder.comment.setEnabled(false);

                        } else {
                            holder.comment.setText("同意报名活动");
                            holder.comment.setEnabled(true);
                            holder.comment.setBackgroundResource(R.drawable.xiaoxi1_07);
                            holder.comment.setOnClickListener(new OnClickListener() {


                                @Override
                                public void onClick(View v) {
                                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_action_pass");
                                    // position is captured so that the success callback marks
                                    // exactly this list entry as checked.
                                    final int clickId = position;
                                    sendData(aid, userId, clickId);
                                }
                            });
                        }
                    }else if ("21".equals(fromtype)) {
                        // fromtypes 21, 14, 11 and 13 only change the two labels, reusing the same
                        // bracket extraction as fromtype 12, and they leave the button hidden.
                        holder.whichView.setText("加入了你的群组");
                        if (replycontent.split("【").length >= 2) {
                            String finalContent = replycontent.split("【")[1];
                            holder.contentView.setText(finalContent.substring(0, finalContent.length() - 1));
                        }
                    }else if ("14".equals(fromtype)) {
                        if (replycontent.split("【").length >= 2) {
                            String finalContent = replycontent.split("【")[1];
                            holder.contentView.setText(finalContent.substring(0, finalContent.length() - 1));
                        }
                        holder.whichView.setText("邀请你加入群组");
                    }else if ("11".equals(fromtype)) {
                        if (replycontent.split("【").length >= 2) {
                            String finalContent = replycontent.split("【")[1];
                            holder.contentView.setText(finalContent.substring(0, finalContent.length() - 1));
                        }
                        holder.whichView.setText("邀请你参加活动");
                    }else if ("13".equals(fromtype)) {
                        if (replycontent.split("【").length >= 2) {
                            String finalContent = replycontent.split("【")[1];
                            holder.contentView.setText(finalContent.substring(0, finalContent.length() - 1));
                        }
                        holder.whichView.setText("同意你报名活动");
                    }
                    // Routes a row tap by fromtype. 14 and 21 open GroupNameActivity with aId; 11
                    // opens FindItemActivity with aId; 12 opens it too and also adds aid as the
                    // "my" string. 8 opens TagHistoryActivity with the current user's id. Any
                    // other non-empty fromtype that has a cid opens the reply popup.
                    convertView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                          if ("8".equals(finalFromtype)) {
                            MobclickAgent.onEvent(BaseApplication.getAppContext(), "message_comment_click_tag");
                                intent = new Intent(context, TagHistoryActivity.class);
                                // Reads BaseApplication.sAccount at tap time, so an account must
                                // already be set when the row is tapped.
                                bundle.putString("userid",""+BaseApplication.sAccount.getUserid());
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                                }else if ("14".equals(finalFromtype)) {
                                MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_action_click_group_invite");
                                    intent = new Intent(context, GroupNameActivity.class);
                                    intent.putExtras(bundle);
                                    context.startActivity(intent);

                                }else if ("21".equals(finalFromtype)) {
                                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_action_group");
                                    intent = new Intent(context, GroupNameActivity.class);
                                    intent.putExtras(bundle);
                                    context.startActivity(intent);

                                }else if ("11".equals(finalFromtype)) {
                                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_action_invite_click");
                                    intent = new Intent(context, FindItemActivity.class);
                                    intent.putExtras(bundle);
                                    context.startActivity(intent);

                                }else if ("12".equals(finalFromtype)) {
                                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_action_detail");
                                    intent = new Intent(context, FindItemActivity.class);
                                    bundle.putString("my",aid);
                                    intent.putExtras(bundle);
                                    context.startActivity(intent);
                            }else{
                                // The fallback needs both a fromtype and a cid. cid becomes the
                                // reply's parent id, and the sender's nick, id and the logo are
                                // stored in the shared Comment before showDialog runs, because the
                                // four-argument sendData reads these fields back later.
                                if(!"".equals(finalFromtype)&&!"".equals(finalCid)) {
                                    Comment.getIntance().setPid(Long.parseLong(finalCid));

                                    String cphoto = finalLogo;
                                    if (!"".equals(aid)) {
                                        Comment comment = Comment.getIntance();
                                        comment.init();
                                        comment.setReusernick(nick);
                                        comment.setReuserid(Long.parseLong(userId));
                                        comment.setCphoto(cphoto);
                                        // The popup quotes the message content, not replycontent.
                                        showDialog(aid, finalFromtype, httpUtil.dataOrNull(message.getContent()), finalCid);
                                    }
                                }
                            }

                        }
                    });

                }
            } catch (JSONException e) {
                // Malformed jsoninfo is only logged. The row keeps the defaults set above and
                // still gets its time, nick and photo bound below.
                e.printStackTrace();
            }
        } else {
            logo = "";
        }

        long dateLong = time.getTime();

        String timeString = "";
        // Chooses the label by elapsed milliseconds: under 60 s gives the within-a-minute text,
        // under an hour whole minutes, under a day whole hours, and anything older a month-day
        // time. For example, 150000 ms is 150 s, so 150000 / 60000 shows 2 minutes; 7200000 ms
        // shows 2 hours. A future time gives a negative difference and falls into the first case.
        long timeDif = ((new Date()).getTime() - dateLong);
        if (timeDif / 1000 < 60) {
            timeString = "1分钟以内";
        } else if (timeDif / 1000 < 60 * 60) {
            timeString = timeDif / 60000 + "分钟前";
        } else if (timeDif / 1000 < 24 * 60 * 60) {
            timeString = timeDif / 3600000 + "小时前";
        } else {
            // Created per call and formatted with the default locale and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
            timeString = "" + sdf.format(time);
        }

        holder.nickView.setText(nick);
        // Tapping the nickname, or the photo below, opens NearPersonActivity with the same userId
        // and userName extras as the fromtype 8 button.
        holder.nickView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, NearPersonActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("userId", Long.parseLong(userId));
                bundle.putString("userName", nick);

                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        holder.timeView.setText(timeString);
        // An empty logo uses the built-in head photo; otherwise the logo goes through
        // SysApplication.url and is loaded into the circle view by loadImage.
        if ("".equals(logo)) {
            holder.photoView.setImageResource(R.drawable.headphoto);
        } else {
            SysApplication.getInstance().loadImage(
                    SysApplication.getInstance().url(logo),
                    holder.photoView, 5);
        }

        holder.photoView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, NearPersonActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("userId", Long.parseLong(userId));
                bundle.putString("userName", nick);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Posts an approval for one sender on activity aid. On success it sets ischecked on the entry
     * at clickId and calls notifyDataSetChanged, so getView redraws that row with the disabled
     * button. On failure it shows the server's info text, or a default failure text when info is
     * empty. Network errors produce no feedback.
     */
    private void sendData(String aid, final String userid, final int clickId) {
        final HashMap<String, String> params = new HashMap<String, String>();

        params.put("actionid", aid);
        params.put("userid", userid);

        @SuppressWarnings({"unchecked", "rawtypes"})
        RequestClient<BaseResponse> loginReq = new RequestClient();

        loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<BaseResponse>() {

            @Override
            public void onLoadComplete(BaseResponse baseResponse) {
                String info = baseResponse.getInfo();
                if (baseResponse.isSuccess()) {

                    // Indexes list by the position captured at tap time, so the list must still
                    // hold that entry when the response arrives.
                    list.get(clickId).setIschecked(true);
                    MessageMessageAdapter.this.notifyDataSetChanged();
                    Toast.makeText(context, "审核成功！", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "".equals(info) ? "审核失败！" : info, Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onNetworkError() {
            }
        });

        loginReq.executePost(context, "加载中...", "http://www.api-host.example/joinCheckAPI?",
                BaseResponse.class, params);

    }


    /**
     * Shows a bottom popup whose background and cancel button close it, whose answer button swaps
     * it for a text-entry popup, and whose go-to-action button opens the item for aid. It first
     * stores the quoted content, prefixed with a reply label, as the Comment's actionname, which
     * the four-argument sendData then sends.
     */
    private void showDialog(final String aid, final String fromtype, final String replycontent, final String pid) {
        View popuView = context.getLayoutInflater().inflate(
                R.layout.popuwindow_view, null);

        final String replyconten = "回复我的评论："+replycontent;
        Comment.getIntance().setActionname(replyconten);
        final PopupWindow popup = new PopupWindow(popuView,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        View view = (View) popuView.findViewById(R.id.popu_view);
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
                // Dismisses the first popup before building the second, so only the text-entry
                // popup stays on screen.
                popup.dismiss();

                View popuView = context.getLayoutInflater().inflate(R.layout.answer, null);
               final EditText editText = (EditText) popuView.findViewById(R.id.answer_edit);
                final PopupWindow popup1 = new PopupWindow(popuView,
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
                Button answerButton = (Button) popuView.findViewById(R.id.answer_send);
                answerButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        popup1.dismiss();
                        MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_comment_reply");
                        String content = editText.getText().toString();

                        // Empty text shows a toast and sends nothing; the popup has already been
                        // dismissed in either case.
                        if ("".equals(content) || content == null) {
                            Toast.makeText(context, "消息不能为空！", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            // Calls the four-argument overload; the reply target and actionname
                            // were placed in Comment earlier in this flow.
                            sendData(aid, fromtype, content, pid);

                        }

                    }
                });
                popup1.setOutsideTouchable(true);
                popup1.setTouchable(true);
                popup1.setFocusable(true);
                popup1.setBackgroundDrawable(new PaintDrawable());

                // Both popups are anchored to R.id.menu_find, so the hosting Activity's layout
                // must contain that view.
                popup1.showAtLocation(context.findViewById(R.id.menu_find), Gravity.BOTTOM | Gravity.LEFT, 0, 0);

                final EditText editTextShow = (EditText) popuView.findViewById(R.id.answer_edit);
                editTextShow.setFocusable(true);
                editTextShow.setFocusableInTouchMode(true);
                editTextShow.requestFocus();
                // Show the soft keyboard once the popup has been laid out
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Context context = editTextShow.getContext();

                        InputMethodManager inputManager = (InputMethodManager) context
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

                // Go-to-action handles only fromtype 3, which opens FindItemActivity with aId, and
                // fromtype 7, which opens TopicActivty with id; for any other fromtype, or an
                // empty aid, the popup stays open.
                if (!"".equals(aid)) {
                    if ("3".equals(fromtype)) {
                        MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_comment_action");
                        intent = new Intent(context, FindItemActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putLong("aId", Long.parseLong(aid));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        popup.dismiss();
                    }
                    else if ("7".equals(fromtype)) {
                        MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_topic_comment_action");

                        intent = new Intent(context, TopicActivty.class);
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

        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setAnimationStyle(R.style.AnimationFade);
        popup.setBackgroundDrawable(new BitmapDrawable());

        popup.showAtLocation(context.findViewById(R.id.menu_find), Gravity.BOTTOM | Gravity.LEFT, 0, 0);

    }

    /**
     * Builds the reply request from three sources: the arguments, the current account in
     * BaseApplication.sAccount, and the reply target and actionname held in the Comment singleton.
     * score is sent as 0 on every call.
     */
    private void sendData(String aid, final String fromtype, String replycontent, String pid) {

        Account account = BaseApplication.sAccount;
        Comment comment = Comment.getIntance();

        final HashMap<String, String> params = new HashMap<String, String>();

        params.put("fromtype", fromtype);
        params.put("renickId", "" + comment.getReuserid());
        params.put("replycontent", replycontent);
        params.put("id", aid);
        params.put("score", "" + 0);
        params.put("renick", comment.getReusernick());
        params.put("cphoto", account.getLogo());
        params.put("nick", account.getNick());
        params.put("userid", "" + account.getUserid());
        params.put("pid", pid);
        // fromtype 7 sends the quoted text under topicname, every other fromtype under actionname;
        // the success analytics event is chosen by the same test.
        if ("7".equals(fromtype)) {
            params.put("topicname", comment.getActionname());
        } else {
            params.put("actionname", comment.getActionname());
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        RequestClient<BaseResponse> loginReq = new RequestClient();

        loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<BaseResponse>() {

            @Override
            public void onLoadComplete(BaseResponse baseResponse) {
                if (baseResponse.isSuccess()) {
                    if ("7".equals(fromtype)) {
                        MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_topic_comment_reply_success");
                    } else {
                        MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_comment_reply_success");
                    }
                    // Clears the shared Comment only after a successful send, so a failed send
                    // leaves its fields as they were.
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

        loginReq.executePost(context, "加载中...",
                "http://www.api-host.example/addcommentAPIV2?",
                BaseResponse.class, params);

    }
}
