/*
 * Binds a list of SMessage notifications into list rows and turns taps on them into navigation or
 * a reply flow. getView parses each message's jsoninfo JSON for logo, replycontent, fromtype, aid
 * and cid, and uses fromtype to choose the row behaviour: fromtype "8" shows a reply button and
 * opens TagHistoryActivity on row tap, while other rows that carry aid, fromtype and cid open a
 * popup through showDialog. That popup either opens a related activity (fromtype "3" or "7") or a
 * second popup whose text sendData posts as a reply. Reply details travel through the shared
 * Comment.getIntance() object: the row click fills the replied-to user, showDialog fills the
 * action name, and sendData reads both, so these steps must run in that order.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.activity.FindItemActivity;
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

public class MessageCommentAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<SMessage> list;
    /**
     * Held as an Activity rather than a plain Context because showDialog needs its
     * getLayoutInflater() and findViewById(R.id.menu_find); the hosting layout must contain that
     * view or the popups have no anchor.
     */
    private Activity context;
    /**
     * Shared by the tag-history and go-to-action click handlers, which each overwrite it with the
     * intent they are about to start; nothing else reads it.
     */
    Intent intent;

    public MessageCommentAdapter(Activity context, List<SMessage> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so an id is only meaningful while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its child views cached in a ViewHolder tag once; recycled rows
        // reuse that holder instead of calling findViewById again.
        if (convertView == null) {
            layoutInflater = LayoutInflater.from(context);
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.message_comment_item, null);
            holder.nickView = (TextView) convertView.findViewById(R.id.message_comment_nick);
            holder.photoView = (CircleImageView) convertView.findViewById(R.id.message_comment_ima);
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
        // nick and userId are final because the click listeners below capture them; userId must be
        // numeric text, since each listener that uses it calls Long.parseLong and would throw
        // NumberFormatException otherwise.
        final String nick = httpUtil.dataOr0(message.getSname());
        final String userId = httpUtil.dataOr0(message.getSid());
        Date time = new Date(httpUtil.dataOrNull(message.getUptime()));
        String logo = "";
        String replycontent = "";
        String jsoninfo = message.getJsoninfo();
        // The reply button and time view are reset on every bind because a recycled row may still
        // hold the state set for a fromtype "8" message it showed earlier.
        holder.comment.setVisibility(View.GONE);
        holder.timeView.setVisibility(View.VISIBLE);
        // The row click listener is cleared on every bind, so a recycled row never keeps the
        // click listener of whichever message it showed before.
        convertView.setOnClickListener(null);
        // With no jsoninfo, logo and replycontent stay empty, so the row shows the default photo,
        // an empty reply line and no row click.
        if (jsoninfo != null) {
            try {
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
                // fromtype "8" is compared as a string, so a JSON number 8 read through getString
                // also matches; these rows never reach the aid/cid popup path.
                if ("8".equals(fromtype)) {
                    holder.comment.setVisibility(View.VISIBLE);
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
                    convertView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            MobclickAgent.onEvent(BaseApplication.getAppContext(), "message_comment_click_tag");
                            intent = new Intent(context, TagHistoryActivity.class);
                            Bundle bundle = new Bundle();
                            // The tag history opened here is for the logged-in account from
                            // BaseApplication.sAccount, not for the message sender shown in the
                            // row.
                            bundle.putString("userid", BaseApplication.sAccount.getUserid() + "");
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });
                } else {
                    // All three keys must be present and non-null; if any is missing the row keeps
                    // the null click listener set above and taps do nothing.
                    if (!jsonObject.isNull("aid") && !jsonObject.isNull("fromtype") && !jsonObject.isNull("cid")) {
                        final String aid = jsonObject.getString("aid");
                        final String pid = jsonObject.getString("cid");
                        // This runs during binding, not on click, so the pid stored in the shared
                        // Comment follows the most recently bound row of this kind; the click path
                        // passes pid to showDialog explicitly instead.
                        Comment.getIntance().setPid(Long.parseLong(pid));
                        // Copies into finals so the anonymous listener can capture the values as
                        // they were for this row.
                        final String finalLogo = logo;
                        final String finalFromtype = fromtype;
                        convertView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // An empty aid string makes the row tap a no-op even though the
                                // key exists.
                                if (!"".equals(aid)) {
                                    Comment comment = Comment.getIntance();
                                    // init() runs before the setters, so the replied-to nick, user
                                    // id and photo always come from the row just tapped; sendData
                                    // later reads these as renick, renickId and (via setCphoto)
                                    // the row's logo.
                                    comment.init();
                                    comment.setReusernick(nick);
                                    comment.setReuserid(Long.parseLong(userId));
                                    comment.setCphoto(finalLogo);
                                    showDialog(aid, finalFromtype, httpUtil.dataOrNull(message.getContent()), pid);
                                }
                            }

                        });
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        long dateLong = time.getTime();
        long timeDif = (new Date()).getTime() - dateLong;
        String timeString;

        // The difference is in milliseconds and each branch uses integer division. Example: 150000
        // ms is 150 s, not under 60 but under 3600, so 150000 / 60000 gives "2分钟前"; 7200000 ms
        // gives "2小时前".
        if (timeDif / 1000 < 60)
            timeString = "1分钟以内";
        else if (timeDif / 1000 < 3600)
            timeString = timeDif / 60000 + "分钟前";
        else if (timeDif / 1000 < 24 * 3600)
            timeString = timeDif / (3600 * 1000) + "小时前";
        else {
            // From 24 hours on, the row shows the absolute month, day and time instead of a
            // relative label; a future uptime gives a negative difference and falls into the first
            // branch.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
            timeString = "" + sdf.format(time);
        }
        holder.nickView.setText(nick);
        // Tapping the nick opens the sender's profile screen with the same userId and userName
        // extras that the photo and reply button use.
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
        holder.contentView.setText(httpUtil.dataOrNull(message.getContent()));
        // The literal text "null" that may come back as replycontent is shown as an empty line.
        holder.whichView.setText("null".equals(replycontent) ? "" : replycontent);
        // An empty logo means the JSON had none or was not parsed; otherwise the image URL is the
        // configured base address from the properties joined with the logo path.
        if ("".equals(logo)) {
            holder.photoView.setImageResource(R.drawable.headphoto);
        } else {
            SysApplication.getInstance().loadImage(
                    HttpUtil.getInstance().getProperties(context, "birdBoyAddress") + logo, holder.photoView, 5);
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
     * Shows the bottom action popup for one comment message, with three actions: reply (opens a
     * second popup with a text box), go to the related item or topic, and cancel. It also stores
     * the action name in the shared Comment before any button is pressed, so sendData can send it.
     */
    private void showDialog(final String aid, final String fromtype, final String replycontent, final String pid) {
        View popuView = context.getLayoutInflater().inflate(R.layout.popuwindow_view, null);
        // The action name is the fixed reply prefix followed by the original message content;
        // sendData sends it as actionname or topicname depending on fromtype.
        String replyconten = "回复我的评论：" + replycontent;
        Comment.getIntance().setActionname(replyconten);
        // The last argument makes the popup focusable so its buttons and, in the second popup, the
        // EditText can take input.
        final PopupWindow popup = new PopupWindow(popuView, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = popuView.findViewById(R.id.popu_view);
        // popu_view is the popup's outer area, so a tap outside the buttons dismisses it.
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
                popup.dismiss();
                // These locals shadow the outer popuView and popup; the outer popup is already
                // dismissed, and from here on popup refers to the new answer popup.
                View popuView = context.getLayoutInflater().inflate(R.layout.answer, null);
                final EditText editText = (EditText) popuView.findViewById(R.id.answer_edit);
                final PopupWindow popup = new PopupWindow(popuView, ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                Button answerButton = (Button) popuView.findViewById(R.id.answer_send);
                answerButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        popup.dismiss();
                        MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_comment_reply");
                        String content = editText.getText().toString();
                        // Empty input is rejected with a toast and nothing is sent; the answer
                        // popup is dismissed first in both cases.
                        if (!"".equals(content) && content != null) {
                            sendData(aid, fromtype, content, pid);
                        } else {
                            Toast.makeText(context, "消息不能为空！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                popup.setOutsideTouchable(true);
                popup.setTouchable(true);
                popup.setFocusable(true);
                popup.setBackgroundDrawable(new PaintDrawable());
                // The answer popup is anchored to the same menu_find view at the bottom-left, so
                // it takes the place of the dismissed action popup.
                popup.showAtLocation(context.findViewById(R.id.menu_find), Gravity.BOTTOM
                        | Gravity.LEFT, 0, 0);
                final EditText editTextShow = (EditText) popuView.findViewById(R.id.answer_edit);
                editTextShow.setFocusable(true);
                editTextShow.setFocusableInTouchMode(true);
                editTextShow.requestFocus();
                // Delay so the popup is shown before the soft keyboard is requested
                Timer timer = new Timer();
                // TimerTask.run executes on the Timer's background thread, not the UI thread,
                // after 500 ms.
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) editTextShow.getContext()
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
                // Only fromtype "3" (FindItemActivity with aId) and "7" (TopicActivty with id)
                // navigate; for any other fromtype the button does nothing and the popup stays
                // open.
                if (!"".equals(aid)) {
                    if ("3".equals(fromtype)) {
                        MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_comment_action");
                        intent = new Intent(context, FindItemActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putLong("aId", Long.parseLong(aid));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        popup.dismiss();
                    } else if ("7".equals(fromtype)) {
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
        // Setting a background drawable is what lets PopupWindow dismiss on outside touches and
        // the back key; the answer popup uses a PaintDrawable for the same purpose.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAtLocation(context.findViewById(R.id.menu_find), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    /**
     * Posts a reply built from the logged-in account, the replied-to user stored in the shared
     * Comment by the row click, and the action name stored by showDialog. The replycontent
     * parameter here is the typed text, not the original message. Score is always sent as "0".
     */
    private void sendData(final String aid, final String fromtype, final String replycontent, final String pid) {
        Account account = BaseApplication.sAccount;
        Comment comment = Comment.getIntance();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fromtype", fromtype);
        params.put("renickId", comment.getReuserid() + "");
        params.put("replycontent", replycontent);
        params.put("id", aid);
        params.put("score", "0");
        params.put("renick", comment.getReusernick());
        params.put("cphoto", account.getLogo());
        params.put("nick", account.getNick());
        params.put("userid", account.getUserid() + "");
        params.put("pid", pid);
        // For fromtype "7" the stored action name goes under the key topicname; every other
        // fromtype sends it as actionname.
        if ("7".equals(fromtype)) {
            params.put("topicname", comment.getActionname());
        } else {
            params.put("actionname", comment.getActionname());
        }
        RequestClient<BaseResponse> loginReq = new RequestClient<BaseResponse>();
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {
            @Override
            public void onLoadComplete(BaseResponse baseResponse) {
                // The shared Comment is reset only on success, so after a failed send it keeps the
                // replied-to user, photo and action name until the next row click calls init()
                // again.
                if (baseResponse.isSuccess()) {
                    if ("7".equals(fromtype)) {
                        MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_topic_comment_reply_success");
                    } else {
                        MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_comment_reply_success");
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
        // The request is sent as a POST with a loading message shown in the context, and the reply
        // is parsed into BaseResponse before onLoadComplete runs.
        loginReq.executePost(context, "加载中...", "https://www.sportsapp.example/addcommentAPIV2?", BaseResponse.class, params);
    }

    /**
     * Static so it holds no reference to the adapter; one instance per inflated row, stored as the
     * row view's tag.
     */
    private static class ViewHolder {
        public TextView nickView;
        public CircleImageView photoView;
        public TextView timeView;
        public TextView contentView;
        public TextView whichView;
        public Button comment;
    }
}
