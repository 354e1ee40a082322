/*
 * Binds each top-level comment into a comments_item row showing nick, time, text and avatar, and
 * nests that comment's replies in an inner list driven by CommentItemAdapter. Tapping the nick or
 * avatar opens NearPersonActivity for the commenter. Tapping a nested reply fills the shared
 * Comment object with that reply's author and text, then opens InputActivity to answer it. Row
 * widgets are cached in a ViewHolder on the recycled view, but the inner list and its data are
 * rebuilt on every getView call.
 */
package com.calrafen.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.activity.InputActivity;
import com.calrafen.activity.NearPersonActivity;
import com.calrafen.entity.ActionItemComments;
import com.calrafen.entity.Comment;
import com.calrafen.entity.CommentReply;
import com.calrafen.tools.HttpUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.MyListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/***
 * 评论回复
 */
public class TopicCommentAdapter extends BaseAdapter {
    // 上下文
    private Activity context;
    // 布局服
    private LayoutInflater layoutInflater;
    /**
     * Holds the caller's list reference as given; count and items are read from it live, so the
     * caller's changes show once the adapter is told to refresh.
     */
    private List<ActionItemComments> replyList; // 回复

    String pid, cphoto, reuserid, reusernick, fromtype, reid, replycontent,
            replycontent1;
    // 控件
    EditText editText;
    MyListView listView;

    public TopicCommentAdapter(Activity context, List<ActionItemComments> replyList) {
        this.context = context;
        this.replyList = replyList;
    }

    public int getCount() {
        return replyList.size();
    }

    public Object getItem(int position) {
        return replyList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // 实例化
        SysApplication sys = SysApplication.getInstance();
        // A new row is inflated only when no recycled view is offered; otherwise the holder tagged
        // on the recycled view supplies the cached widgets, so every widget value below must be
        // set again on each bind.
        ViewHolder viewHolder = null;
        // 实例化一个容器
        if (convertView == null) {
            layoutInflater = LayoutInflater.from(context);
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.comments_item, null);
            // 实例化控件
            viewHolder.nickView = (TextView) convertView
                    .findViewById(R.id.comment_nick);
            viewHolder.timeView = (TextView) convertView
                    .findViewById(R.id.comment_time);
            viewHolder.contentView = (TextView) convertView
                    .findViewById(R.id.comment_content);
            viewHolder.photoView = (ImageView) convertView
                    .findViewById(R.id.comment_photo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ActionItemComments reply = (ActionItemComments) getItem(position);
        final String url = sys.url(reply.getCphoto());
        // Read once per bind and captured by both click listeners below; it is parsed to a long
        // only when a tap happens, and sent under the extra key userId.
        final String userid = sys.dataOrNull(reply.getUserid());
        viewHolder.nickView.setText(sys.dataOrNull(reply.getUsernick()));// 姓名
        viewHolder.timeView.setText(sys.dataOrNull(reply.getCtstr()));
        viewHolder.contentView.setText(sys.dataOrNull(reply.getContent2()));// 内容
        sys.loadImage(url, viewHolder.photoView, 0);// 照片
        // 点击昵称跳到Near个人信息页面
        viewHolder.nickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 此时实例化intent对象
                Intent intent = new Intent(context,
                        NearPersonActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("userId", Long.parseLong(userid));
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        // 点击头像跳到Near个人信息页面
        viewHolder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 此时实例化intent对象
                Intent intent = new Intent(context,
                        NearPersonActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("userId", Long.parseLong(userid));
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // 二级评论 添加二级评论

        listView = (MyListView) convertView.findViewById(R.id.comments_list);
        // Built fresh per bind and captured by the item click listener, so a tapped position maps
        // to this row's replies in the same order the inner adapter shows them.
        final List<CommentReply> finalCommentList = new ArrayList<CommentReply>();
        // 点击有对象的话；
        if (reply.getList() != null && reply.getList().size() > 0) {
            try {
                listView.setVisibility(View.VISIBLE);
                finalCommentList.addAll(reply.getList());
                // 将list 倒序
                Collections.reverse(finalCommentList);
                CommentItemAdapter adapter = new CommentItemAdapter(context,
                        finalCommentList);
                listView.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no replies the inner list is hidden; the click listener below is still set, but
            // the empty list gives it nothing to tap.
            listView.setVisibility(View.GONE);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                CommentReply commentReply = finalCommentList.get(position);

                Comment comment = Comment.getIntance();
                // init runs on the shared instance before the reply's nick, user id, photo and pid
                // are copied onto it, followed by an action name quoting the reply text.
                comment.init();
                comment.setReusernick(commentReply.getUsernick());
                comment.setReuserid(commentReply.getUserid());
                String replycontent1 = "回复" + comment.getReusernick() + ":";
                comment.setCphoto(commentReply.getCphoto());
                comment.setPid(commentReply.getPid());
                comment.setActionname("回复我的评论："
                        + HttpUtil.getInstance().dataOrNull(commentReply.getContent2()));
                // The intent itself carries only the reply's build id, the prefilled text "回复"
                // plus the replied user's nick and a colon, and fromtype 7.
                context.startActivity(new Intent(context, InputActivity.class)
                        .putExtra("id",
                                commentReply.getBuildid()).putExtra("text", replycontent1)
                        .putExtra("fromtype", "7"));

            }
        });

        return convertView;
    }


    /**
     * 容器内放入控件
     */
    private static class ViewHolder {
        // 头像 姓名 时间 内容
        TextView nickView;
        TextView timeView;
        TextView contentView;
        ImageView photoView;

    }
}
