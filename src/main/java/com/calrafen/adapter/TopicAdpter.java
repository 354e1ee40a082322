/*
 * Binds a list of Topic entries to three ListView row layouts and wires each row's taps to
 * viewers, profile pages, a comment popup and a like request. getItemViewType maps each topic to a
 * layout. getView then works in two passes: the first inflates or recycles the row and its holder,
 * and the second fills the holder from the topic. The reply popup and sendData talk through the
 * Comment singleton: the popup writes the reply target and sendData reads it back. The shared
 * fields photo, clickId and isGroup are read across rows, and setGroup changes how later binds
 * show comment counts and group labels.
 */
package com.calrafen.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.volleyext.RequestClient;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.activity.GifViewerActivity;
import com.calrafen.activity.GroupNameActivity;
import com.calrafen.activity.ImageViewerActivity;
import com.calrafen.activity.NearPersonActivity;
import com.calrafen.entity.Account;
import com.calrafen.entity.BaseResponse;
import com.calrafen.entity.BaseStringResponse;
import com.calrafen.entity.Comment;
import com.calrafen.entity.Image;
import com.calrafen.entity.Topic;
import com.calrafen.tools.HttpUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.tools.Util;
import com.calrafen.view.CircleImageView;
import com.calrafen.view.SyncScaleImageView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list is kept by reference, so zan's list.set writes the updated topic straight into the
 * caller's list.
 */
public class TopicAdpter extends BaseAdapter {

    private List<Topic> list;
    Context context;
    /**
     * Shared helper that normalizes nullable topic fields through dataOrNull and dataOr0 before
     * they are shown or parsed.
     */
    HttpUtil httpUtil = HttpUtil.getInstance();
    /**
     * Holds the split photo paths of the standard row bound most recently; each bind overwrites it
     * and reads it back only within that same bind.
     */
    private String[] photo;
    /**
     * Defaults to true; when true, rows show getComments and hide the group label, and when false
     * they show getComment and a clickable group name.
     */
    private boolean isGroup = true;
    /**
     * Written by each photo click just before a viewer is started and sent as the start index; a
     * tap on a view id not listed keeps the previous value.
     */
    private int clickId = 0;

    public TopicAdpter(Context context, List<Topic> list) {
        super();
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns (0, 1 and 2), because ListView keeps one
        // recycle pool per type index below this count.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The hot flag is checked first, so a topic with hot 1 and type 1 gets layout 2; only
        // non-hot topics with type 1 get layout 1, and every other topic gets 0.
        return list.get(position).getHot() == 1 ? 2 : list.get(position).getType() == 1 ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list is reordered or
        // edited.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Topic topic = (Topic) getItem(position);
        final View itemView;

        // This pass only creates or recovers the holder. ListView hands back a convertView only
        // from the same type's pool, so the getTag cast matches the layout chosen here.
        switch (getItemViewType(position)) {
            case 1:
                ViewHolder1 holder1;
                if (convertView == null) {
                    holder1 = new ViewHolder1();
                    // No parent is passed to inflate, so the root layout_* attributes in the XML
                    // are not applied to the row.
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.topic_action_item, null);
                    holder1.timeTextView = (TextView) convertView
                            .findViewById(R.id.topic_action_item_time);
                    holder1.seeTextView = (TextView) convertView
                            .findViewById(R.id.topic_action_item_see_num);
                    holder1.nameTextView = (TextView) convertView
                            .findViewById(R.id.topic_action_item_name);
                    holder1.photo = (ImageView) convertView
                            .findViewById(R.id.topic_action_item_photo);
                    convertView.setTag(holder1);
                } else {
                    holder1 = (ViewHolder1) convertView.getTag();
                }
                itemView = convertView;
                break;
            case 2:
                ViewHolder2 holder2;
                if (convertView == null) {
                    holder2 = new ViewHolder2();
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.topic_hot_item, null);
                    holder2.nameTextView = (TextView) convertView
                            .findViewById(R.id.topic_hot_item_name);
                    holder2.photo = (ImageView) convertView
                            .findViewById(R.id.topic_hot_item_photo);
                    convertView.setTag(holder2);
                } else {
                    holder2 = (ViewHolder2) convertView.getTag();
                }
                itemView = convertView;
                break;
            default:
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.topicitem, null);
                    holder.imageView = (CircleImageView) convertView
                            .findViewById(R.id.topic_item_logo);
                    holder.gif = (RelativeLayout)convertView.findViewById(R.id.topic_item_photo_gif);
                    holder.gif0 = (RelativeLayout)convertView.findViewById(R.id.topic_item_photo_gif0);
                    holder.gif1 = (RelativeLayout)convertView.findViewById(R.id.topic_item_photo_gif1);
                    holder.gif2 = (RelativeLayout)convertView.findViewById(R.id.topic_item_photo_gif2);
                    holder.gif3 = (RelativeLayout)convertView.findViewById(R.id.topic_item_photo_gif3);
                    holder.contentTextView = (TextView) convertView
                            .findViewById(R.id.topic_item_content);
                    holder.commentTextView = (TextView) convertView
                            .findViewById(R.id.topic_item_comment_num);
                    holder.zanTextView = (TextView) convertView
                            .findViewById(R.id.topic_item_zan_num);
                    holder.timeTextView = (TextView) convertView
                            .findViewById(R.id.topic_item_time);
                    holder.nickTextView = (TextView) convertView
                            .findViewById(R.id.topic_item_nick);
                    holder.seeTextView = (TextView) convertView
                            .findViewById(R.id.topic_item_see_num);
                    holder.nameTextView = (TextView) convertView
                            .findViewById(R.id.topic_item_name);
                    holder.teamTextView = (TextView) convertView
                            .findViewById(R.id.topic_item_group);
                    holder.photo = (SyncScaleImageView) convertView
                            .findViewById(R.id.topic_item_photo);
                    holder.jing = (ImageView)convertView
                            .findViewById(R.id.topic_item_jing);
                    holder.photoLay = (RelativeLayout) convertView
                            .findViewById(R.id.topic_item_photo_lay);
                    holder.distTextView=(TextView) convertView.findViewById(R.id.topic_item_dist);
                    holder.layout= (LinearLayout) convertView.findViewById(R.id.topic_item_photo_layout);
                    holder.imageView0= (ImageView) convertView.findViewById(R.id.image_in_topic_0);
                    holder.imageView1= (ImageView) convertView.findViewById(R.id.image_in_topic_1);
                    holder.imageView2= (ImageView) convertView.findViewById(R.id.image_in_topic_2);
                    holder.imageView3= (ImageView) convertView.findViewById(R.id.image_in_topic_3);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                itemView = convertView;
                break;
        }


        // Second pass fills the row. The holder is fetched again from the tag because the first
        // pass declared its holder locals inside its own switch block.
        switch (getItemViewType(position)) {
            // 活动
            case 1:
                ViewHolder1 holder1 = (ViewHolder1) itemView.getTag();
                String name = httpUtil.dataOrNull(topic.getName());
                // 活动图片
                String activity_img = httpUtil.dataOrNull(topic.getLogo());
                // 观看人数
                String see = httpUtil.dataOrNull(topic.getSee());

                // createtime is treated as epoch milliseconds by getTime.
                holder1.timeTextView.setText(getTime(topic.getCreatetime()));
                holder1.seeTextView.setText(see);
                holder1.nameTextView.setText(name);
                // The logo path is turned into a full address by SysApplication.url and loaded
                // with the headphoto placeholder until it arrives.
                SysApplication
                        .getInstance()
                        .loadImageMore(
                                SysApplication.getInstance().url(activity_img),
                                holder1.photo, R.drawable.headphoto);

                break;
            // 热点
            case 2:
                ViewHolder2 holder2 = (ViewHolder2) itemView.getTag();
                // 标题
                String title = httpUtil.dataOrNull(topic.getName());
                // 图片
                String hotImg = httpUtil.dataOrNull(topic.getPhotos());


                // Keeps only the first pipe-separated entry, e.g. "a.jpg|b.jpg" becomes "a.jpg"; a
                // value without a pipe is kept whole.
                hotImg = hotImg.split("\\|")[0];
                holder2.nameTextView.setText(title);

                // Visibility is set on both branches because a recycled hot row may still carry
                // the state of another topic.
                if (!"".equals(hotImg)) {
                    holder2.photo.setVisibility(View.VISIBLE);
                    SysApplication.getInstance().loadImageMore(
                            SysApplication.getInstance().url(hotImg),
                            holder2.photo, R.drawable.headphoto);
                } else {
                    holder2.photo.setVisibility(View.GONE);
                }

                break;
            default:

                ViewHolder holder0 = (ViewHolder) itemView.getTag();
                // 标题
                String name0 = httpUtil.dataOrNull(topic.getName());
                String content0 = httpUtil.dataOrNull(topic.getInfo());

                // Which count field is shown depends on isGroup, set through setGroup.
                String comment0 = "";
                if (isGroup) {
                    comment0 = httpUtil.dataOrNull(topic.getComments());
                } else {
                    comment0 = httpUtil.dataOrNull(topic.getComment());
                }


                // The view count is shown as returned, without the dataOrNull pass used for the
                // other fields.
                String see0 = topic.getSee();
                // 赞
                int zan = topic.getZan();

                // A missing distance becomes a zero string through dataOr0; a non-numeric string
                // would make parseDouble throw NumberFormatException.
                double dist = Double.parseDouble(HttpUtil.getInstance().dataOr0(topic.getDist()));
                setDist(dist, holder0.distTextView);

                // Reset to visible on every bind because a recycled row may have hidden it for a
                // topic without photos.
                holder0.photoLay.setVisibility(View.VISIBLE);
                // 用户信息
                String userinfo = topic.getUserinfo();
                // 照片
                String photos = topic.getPhotos();
                String logo = "";
                String nick = "";
                // 状态
                int statues = topic.getStatus();
                // userinfo is a JSON object string. optString yields an empty string for a missing
                // key, and a parse failure leaves both nick and logo empty.
                if (userinfo != null) {
                    try {
                        if (!"".equals(userinfo)) {
                            JSONObject userinfoobject = new JSONObject(userinfo);
                            if (userinfoobject != null) {
                                nick = userinfoobject.optString("nick");
                                logo = userinfoobject.optString("logo");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                if (topic.getType() == 1) {
                    String sign = "【活动】";
                    name0 = sign + name0;
                    SpannableString s = new SpannableString(name0);
                    s.setSpan(new ForegroundColorSpan(Color.parseColor("#e5890d")), 0, sign.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder0.nameTextView.setText(s);
                } else {

                    // The badge, the four thumbnails and all gif overlays are hidden first so a
                    // recycled row starts blank; they are then shown according to the photo count
                    // and status.
                    holder0.nameTextView.setText(name0);
                    holder0.jing.setVisibility(View.GONE);
                    holder0.imageView0.setVisibility(View.GONE);
                    holder0.imageView1.setVisibility(View.GONE);
                    holder0.imageView2.setVisibility(View.GONE);
                    holder0.imageView3.setVisibility(View.GONE);
                    if(photos!=null&&!"".equals(photos)){
                        // Each thumbnail gets its own listener over a freshly split array; which
                        // slot was tapped is resolved inside the listener from the view id.
                        holder0.imageView0.setOnClickListener(onClickListener(photos.split("\\|")));
                        holder0.imageView1.setOnClickListener(onClickListener(photos.split("\\|")));
                        holder0.imageView2.setOnClickListener(onClickListener(photos.split("\\|")));
                        holder0.imageView3.setOnClickListener(onClickListener(photos.split("\\|")));

                    }
                    holder0.gif0.setVisibility(View.GONE);
                    holder0.gif.setVisibility(View.GONE);
                    holder0.gif1.setVisibility(View.GONE);
                    holder0.gif2.setVisibility(View.GONE);
                    holder0.gif3.setVisibility(View.GONE);
                    // Status 2 is the only value that shows the jing badge.
                    if(statues==2){
                        holder0.jing.setVisibility(View.VISIBLE);
                    }

                    if (photos != null && !"".equals(photos)) {
                        // Java's split drops trailing empty strings: "a|b|" gives 2 entries, and a
                        // value made only of pipes such as "||" gives 0, which hides the photo
                        // area below.
                        photo = photos.split("\\|");
                        if (photo.length > 0)
                        {
                            // Two or more photos use the small-thumbnail grid and hide the large
                            // view; a single photo uses the large SyncScaleImageView instead.
                            if (photo.length > 1)
                            {
                                holder0.imageView0.setVisibility(View.VISIBLE);
                                holder0.photo.setVisibility(View.GONE);
                                holder0.imageView1.setVisibility(View.VISIBLE);
                                holder0.layout.setVisibility(View.VISIBLE);

                                setImage(photo[0],holder0.imageView0,holder0.gif0);
                                setImage(photo[1],holder0.imageView1,holder0.gif1);

                                // At most four thumbnails are shown, but the listeners receive the
                                // full array, so photos past the fourth still reach the viewer.
                                if(photo.length>2&&photo[2]!=null) {
                                    holder0.imageView2.setVisibility(View.VISIBLE);
                                    setImage(photo[2], holder0.imageView2, holder0.gif2);
                                }
                                if(photo.length>3&&photo[3]!=null) {
                                    holder0.imageView3.setVisibility(View.VISIBLE);
                                    setImage(photo[3], holder0.imageView3, holder0.gif3);
                                }

                            }
                            else {

                                holder0.photo.setVisibility(View.VISIBLE);
                                holder0.layout.setVisibility(View.GONE);

                                //gif图处理
                                if (Util.isGifImage(photo[0])) {
                                    holder0.gif.setVisibility(View.VISIBLE);
                                    String url = Util.getGifDefaultUrl(SysApplication.getInstance().url(photo[0]));
                                    holder0.photo.loadImageFromURL(url, new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String s, View view) {

                                        }

                                        @Override
                                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                                        }

                                        @Override
                                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                                        }

                                        @Override
                                        public void onLoadingCancelled(String s, View view) {

                                        }
                                    }, R.drawable.qsphoto);
                                } else {
                                    if (photo[0] != null && !"".equals(photo[0]))
                                        holder0.photo.loadImageFromURL(SysApplication.getInstance().url(photo[0]), null, R.drawable.qsphoto);
                                    else
                                        holder0.photo.setVisibility(View.GONE);
                                }
                            }
                        }
                        else {
                            holder0.photoLay.setVisibility(View.GONE);
                        }
                    } else {
                        holder0.photoLay.setVisibility(View.GONE);
                    }

                }
                // Set after the branch so that tapping the large photo opens the viewer; its view
                // id maps to index 0 in the listener.
                if (photos != null && !"".equals(photos)) {
                    holder0.photo.setOnClickListener(onClickListener(photos.split("\\|")));
                }


                // 文字内容
                holder0.contentTextView.setText(content0);
                // 用户昵称
                holder0.nickTextView.setText(nick);
                // Both the nickname and the avatar open NearPersonActivity for the topic's author,
                // passed as userId.
                holder0.nickTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, NearPersonActivity.class);
                        intent.putExtra("userId", topic.getUserid());
                        context.startActivity(intent);
                    }
                });
                // 用户头像

                SysApplication.getInstance().loadImageMore(
                        SysApplication.getInstance().url(logo), holder0.imageView,
                        R.drawable.headphoto);
                holder0.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, NearPersonActivity.class);
                        intent.putExtra("userId", topic.getUserid());
                        context.startActivity(intent);
                    }
                });

                // nick is reassigned above, so a final copy is made for the click handler to
                // capture.
                final String finalNick = nick;
                // 评论数
                holder0.commentTextView.setText(comment0);
                // Final alias of the holder, so that sendData can later update this row's comment
                // count.
                final ViewHolder holder3 = holder0;
                holder0.commentTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Resets the shared Comment, then stores the reply target and action text;
                        // sendData reads these same fields back when the message is sent, so they
                        // must be set before the send button is tapped.
                        final Comment data = Comment.getIntance();
                        data.init();
                        data.setReusernick(finalNick);
                        data.setReuserid(topic.getUserid());
                        data.setActionname("评论了你的话题：" + topic.getName());

                        // The context is cast to Activity, so the adapter must be built with an
                        // Activity for the popup to open.
                        LayoutInflater inflater = ((Activity) context)
                                .getLayoutInflater();
                        final View popuView = inflater.inflate(
                                R.layout.answer, null);

                        final EditText editText = (EditText) popuView
                                .findViewById(R.id.answer_edit);

                        // The true focusable flag lets the EditText inside the popup receive
                        // keyboard input.
                        final PopupWindow popup = new PopupWindow(popuView,
                                ViewGroup.LayoutParams.FILL_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        Button answerBtn = (Button) popuView
                                .findViewById(R.id.answer_send);
                        answerBtn.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The popup is dismissed before the text is checked, so an empty
                                // message closes it and then shows the empty-message toast.
                                popup.dismiss();
                                //统计发送评论的数据
                                MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_comment_reply");

                                String msg = editText.getText().toString();
                                // getText().toString() never returns null here, so the test
                                // reduces to rejecting an empty string.
                                if (!"".equals(msg) && !(msg == null)) {
                                    // fromtype "7" makes sendData send the action text under the
                                    // topicname key; "0" is sent as pid.
                                    sendData(topic.getId() + "", "7", msg, "0", holder3.commentTextView);
                                } else {
                                    // 弹出消息不能为空
                                    Toast.makeText(context, "消息不能为空！", Toast.LENGTH_SHORT).show();
                                }

                            }

                        });
                        popup.setOutsideTouchable(true);
                        popup.setTouchable(true);
                        popup.setFocusable(true);
                        // A background drawable is set because PopupWindow relies on one for
                        // outside-touch dismissal on older Android releases.
                        popup.setBackgroundDrawable(new PaintDrawable());
                        // The anchor view is picked by matching the Activity class name inside
                        // context.toString(). Each screen has a different anchor id, and menu_find
                        // is used for any other screen. The popup is placed at bottom-left with
                        // zero offsets, so the anchor mainly supplies the window.
                        if (context.toString().contains("SearchActivity")) {
                            popup.showAtLocation(((Activity) context)
                                    .findViewById(R.id.search_pager), Gravity.BOTTOM
                                    | Gravity.LEFT, 0, 0);
                        } else if (context.toString().contains("GroupNameActivity")) {
                            popup.showAtLocation(((Activity) context)
                                    .findViewById(R.id.group_name_bottom), Gravity.BOTTOM
                                    | Gravity.LEFT, 0, 0);
                        } else if (context.toString().contains("MyTopicActivity")) {
                            popup.showAtLocation(((Activity) context)
                                    .findViewById(R.id.my_topic_listview), Gravity.BOTTOM
                                    | Gravity.LEFT, 0, 0);
                        } else if (context.toString().contains("UserTopicActivity")) {
                            popup.showAtLocation(((Activity) context)
                                    .findViewById(R.id.my_topic_listview), Gravity.BOTTOM
                                    | Gravity.LEFT, 0, 0);
                        } else {
                            popup.showAtLocation(((Activity) context)
                                    .findViewById(R.id.menu_find), Gravity.BOTTOM
                                    | Gravity.LEFT, 0, 0);
                        }

                        final EditText editTextShow = (EditText) popuView
                                .findViewById(R.id.answer_edit);
                        editTextShow.setFocusable(true);
                        editTextShow.setFocusableInTouchMode(true);
                        editTextShow.requestFocus();
                        // The keyboard request runs 500 ms later on the Timer's thread, after the
                        // popup has been shown and focus has been requested on the EditText.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {

                            @Override
                            public void run() {

                                InputMethodManager inputManager =
                                        (InputMethodManager) editTextShow.getContext()
                                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(editTextShow, 0);
                            }
                        }, 500);

                    }
                });
                // 赞
                holder0.zanTextView.setText(zan + "");
                // Another final alias, used by the like handler to reach this row's count view.
                final ViewHolder holder = holder0;
                holder0.zanTextView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The position is passed so that a successful like can write the updated
                        // topic back into the list.
                        zan(topic, holder.zanTextView, position);
                    }
                });
                // 时间
                holder0.timeTextView.setText(getTime(topic.getCreatetime()));
                // 看

                holder0.seeTextView.setText(see0);
                // 分组

                if (topic.getTeamid() < 0) {
                    holder0.teamTextView.setVisibility(View.INVISIBLE);
                } else {

                    if (!isGroup) {
                        holder0.teamTextView.setVisibility(View.VISIBLE);
                        holder0.teamTextView.setText(topic.getRteamname());
                        holder0.teamTextView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Logs an analytics event, then opens GroupNameActivity with the
                                // team id under the key aId.
                                MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_topic_list_click_group");
                                Intent intent = new Intent(context, GroupNameActivity.class);
                                intent.putExtra("aId", topic.getTeamid());
                                context.startActivity(intent);
                            }
                        });
                    } else {
                        holder0.teamTextView.setVisibility(View.INVISIBLE);
                    }

                }
                break;
        }

        return itemView;
    }

    /**
     * Each click rebuilds Image entries from the captured array and takes the start index from the
     * tapped view's id. Relative, non-gif paths become large-image addresses on the site host,
     * with slogo replaced by blogo. If any entry contains ".gif", the whole set opens in
     * GifViewerActivity; otherwise it opens in ImageViewerActivity.
     */
    private OnClickListener onClickListener(final String[] photo) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.image_in_topic_0:
                        clickId = 0;
                        break;
                    case R.id.image_in_topic_1:
                        clickId = 1;
                        break;
                    case R.id.image_in_topic_2:
                        clickId = 2;
                        break;
                    case R.id.image_in_topic_3:
                        clickId = 3;
                        break;
                    case R.id.topic_item_photo:
                        clickId = 0;
                        break;
                }
                ArrayList<Image> listUrl;
                listUrl = new ArrayList<Image>();
                // A relative path such as "/u/slogo/1.jpg" becomes the site host followed by
                // "/u/blogo/1.jpg". A path already containing "http", or one naming a gif, is kept
                // unchanged.
                for (String url : photo) {
                    Image img = new Image();
                    String newUrl = url;
                    // Null or empty entries are still added unchanged, so the list keeps one Image
                    // per array entry and clickId still points at the tapped photo.
                    if (url != null && !"".equals(url) && !Util.isGifImage(url)) {
                        if (url.contains("http")) {
                            newUrl = url;
                        } else {
                            // 相对地址补全为大图地址
                            newUrl = "http://www.sports-club.example" + url.replace("slogo", "blogo");
                        }
                    }

                    img.setBigImg(newUrl);
                    listUrl.add(img);
                }
                boolean hasGif = false;
                for (Image phortUrl : listUrl) {
                    if (phortUrl.getBigImg().contains(".gif"))
                        hasGif = true;
                }
                // One gif anywhere in the set is enough to route the whole list to the gif viewer.
                if (hasGif) {
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "topic_click_gif_item");
                    Intent intent = new Intent(context, GifViewerActivity.class);
                    intent.putExtra("intent_urls", listUrl);
                    intent.putExtra("intent_position", clickId);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, ImageViewerActivity.class);
                    intent.putExtra("intent_urls", listUrl);
                    intent.putExtra("intent_position", clickId);
                    context.startActivity(intent);
                }
            }
        };
    }

    /**
     * Posts a reply as form fields. The reply target comes from the Comment singleton filled by
     * the popup, and the sender comes from BaseApplication.sAccount. On success the singleton is
     * cleared and the count text goes up by one, e.g. "12" becomes "13", which requires that text
     * to be an integer.
     */
    private void sendData(String pid, final String fromtype, String msg, String productId, final TextView commentTextView) {
        final Account account = BaseApplication.sAccount;
        final Comment data = Comment.getIntance();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("fromtype", fromtype);
        map.put("renickId", data.getReuserid() + "");
        map.put("replycontent", msg);
        map.put("id", pid);
        map.put("score", "0");
        map.put("renick", data.getReusernick());
        map.put("cphoto", account.getLogo());
        map.put("nick", account.getNick());
        map.put("userid", account.getUserid() + "");
        map.put("pid", productId);
        map.put("v", "ok");
        // Only fromtype "7" (the value used by this adapter's popup) sends the action text under
        // topicname; any other type sends it under actionname.
        if ("7".equals(fromtype)) {
            map.put("topicname", data.getActionname());
        } else {
            map.put("actionname", data.getActionname());
        }
        // executePost shows the given loading text while the request runs, then parses the reply
        // into BaseResponse and passes it to the listener.
        RequestClient<BaseResponse> loginReq = new RequestClient<BaseResponse>();
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {

            @Override
            public void onLoadComplete(BaseResponse result) {
                boolean isSuccess = result.isSuccess();
                if (isSuccess) {
                    //统计评论成功
                    if ("7".equals(fromtype)) {
                        MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_topic_comment_reply_success");
                    } else {
                        MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_comment_reply_success");
                    }

                    // Clears the shared reply target so a later popup starts from empty fields.
                    Comment.getIntance().init();
                    Toast.makeText(context, "回复成功！", Toast.LENGTH_SHORT).show();
                    commentTextView.setText(Integer.parseInt(commentTextView.getText().toString()) + 1 + "");
                } else {
                    Toast.makeText(context, "发送失败！", Toast.LENGTH_SHORT).show();
                }
            }

            // A network error shows nothing, and the popup has already been dismissed.
            @Override
            public void onNetworkError() {

            }
        });

        loginReq.executePost(context, "加载中...", "http://www.sports-club.example/addcommentAPIV2?",
                BaseResponse.class, map
        );
    }

    /**
     * Fills one thumbnail. A gif shows its overlay and loads the still returned by
     * getGifDefaultUrl; any other photo loads its full address. The overlay is hidden explicitly
     * because the view may be recycled.
     */
    private void setImage(String photo, ImageView photoItems,final RelativeLayout gif) {
        if (Util.isGifImage(photo)) {
            gif.setVisibility(View.VISIBLE);
            String url = Util.getGifDefaultUrl(SysApplication.getInstance().url(photo));
            SysApplication.getInstance().loadImageMore(url, photoItems,
                    R.drawable.qsphoto);

        } else {
            SysApplication.getInstance().loadImageMore(SysApplication.getInstance().url(photo), photoItems,
                    R.drawable.qsphoto);
            gif.setVisibility(View.GONE);

        }
    }

    /**
     * Posts the topic id as a like. On success both the row text and the topic entity go up by
     * one, e.g. 4 becomes 5, and the entity is written back to the list so a later rebind shows
     * the new count. On failure the server's info text is shown, or a generic message when it is
     * empty.
     */
    private void zan(final Topic topic, final TextView zan, final int position) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", topic.getId() + "");
        RequestClient<BaseStringResponse> loginReq = new RequestClient<BaseStringResponse>();
        loginReq
                .setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseStringResponse>() {

                    @Override
                    public void onLoadComplete(BaseStringResponse result) {
                        boolean isSuccess = result.isSuccess();
                        String msg = result.getInfo();
                        if (isSuccess) {
                            //统计赞成功
                            MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_comment_zan_success");
                            Toast.makeText(context, "点赞成功",
                                    Toast.LENGTH_SHORT).show();
                            // 点赞成功 赞数加1
                            zan.setText((topic.getZan() + 1) + "");
                            topic.setZan(topic.getZan() + 1);
                            list.set(position, topic);
                        } else {
                            Toast.makeText(context, "".equals(msg) ? "操作失败" : msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNetworkError() {

                    }
                });

        loginReq.executePost(context, "正在发送...", "http://www.sports-club.example/addTopicZanAPI?",
                BaseStringResponse.class, map
        );
    }

    /**
     * Affects only rows bound afterwards; rows already on screen keep their state until they are
     * bound again.
     */
    public void setGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    /**
     * Treats the distance as kilometres: 0.3 shows the under-500-metre label, 0.7 shows "<1km",
     * and 12.5 shows "12.50km", since the pattern always prints two decimals.
     */
    private void setDist(double dist, TextView view) {
        DecimalFormat fnum = new DecimalFormat("##0.00");
        String dd = fnum.format(dist);

        if (dist < 0.5) {
            view.setText("<500米");
        } else if (dist < 1) {
            view.setText("<1km");
        } else {
            view.setText(dd + "km");
        }

    }

    // 获取时间
    @SuppressLint("SimpleDateFormat")
    private String getTime(long time) {


        // Builds a new formatter on each call. The pattern gives month, day, hour and minute with
        // no year, using CHINA locale rules.
        Date date = new Date(time);
        return new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(date);
    }

    // 话题
    private static class ViewHolder {
        /**
         * Holder for layout 0, the standard topic row, which is looked up once per inflated view
         * and reused on recycle.
         */
        TextView timeTextView, seeTextView;
        TextView nameTextView, contentTextView, commentTextView;
        TextView zanTextView;
        CircleImageView imageView;
        TextView nickTextView, teamTextView;
        // 图片
        SyncScaleImageView photo;
        RelativeLayout photoLay;
        /**
         * Gif overlays: gif sits on the large photo and gif0 to gif3 on the four thumbnails,
         * matching imageView0 to imageView3 by index.
         */
        RelativeLayout gif,gif0,gif1,gif2,gif3;
        TextView distTextView;
        ImageView jing;
        /**
         * Container for the thumbnail grid, shown only when a topic has two or more photos.
         */
        LinearLayout layout;
        ImageView imageView0;
        ImageView imageView1;
        ImageView imageView2;
        ImageView imageView3;
    }

    // 活动
    private static class ViewHolder1 {
        /**
         * Holder for layout 1, the activity row, which shows a time, a view count, a name and a
         * logo.
         */
        TextView timeTextView, seeTextView;
        // 活动图片
        ImageView photo;
        // 活动名称
        TextView nameTextView;
    }

    // 热点
    private static class ViewHolder2 {
        // 图片
        ImageView photo;
        // 标题
        TextView nameTextView;
    }



}
