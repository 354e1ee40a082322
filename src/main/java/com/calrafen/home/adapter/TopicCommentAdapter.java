/*
 * Lists comments with nick, time, text and avatar, each row holding a nested list of its replies.
 * Tapping the nick or avatar opens UserInfoActivity with the comment's user id as a long. Tapping
 * a reply fills the shared Comment instance with that reply's details, then opens InputActivity
 * with the building id, a "回复<nick>:" prefix and fromtype "7". setData and appendData change the
 * held list in place and refresh the view.
 */
package com.calrafen.home.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.home.entity.ActionItemComments;
import com.calrafen.main.activity.InputActivity;
import com.calrafen.main.activity.UserInfoActivity;
import com.calrafen.main.adapter.CommentItemAdapter;
import com.calrafen.main.entity.Comment;
import com.calrafen.main.entity.CommentReply;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.MyListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TopicCommentAdapter extends BaseAdapter {

	/**
	 * Overwritten on every getView, so it refers to the nested list of the row bound most
	 * recently.
	 */
	MyListView listView;
	private List<ActionItemComments> replyList = new ArrayList<ActionItemComments>();
	private LayoutInflater layoutInflater;

	private Activity context;

	public TopicCommentAdapter(Activity c, List<ActionItemComments> list) {
		context = c;

		if (list == null) {
			replyList = new ArrayList<ActionItemComments>();
		} else {
			// The caller's list is kept itself, so setData and appendData also change the list the
			// caller holds.
			replyList = list;
		}

	}

	public void setData(List<ActionItemComments> data) {
		// Passing the adapter's own list leaves it empty, since it is cleared before the copy.
		replyList.clear();
		replyList.addAll(data);
		notifyDataSetChanged();
	}

	public List<ActionItemComments> getDataList() {
		return replyList;
	}

	public void appendData(List<ActionItemComments> data) {
		replyList.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return replyList.size();
	}

	@Override
	public ActionItemComments getItem(int position) {
		return replyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		TextView nickView;
		TextView timeView;
		TextView contentView;
		ImageView photoView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		SysApplication sys = SysApplication.getInstance();

		if (convertView == null) {
			// The inflater is obtained only when a new row has to be inflated.
			layoutInflater = LayoutInflater.from(context);
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.comments_item, null);
			holder.nickView = (TextView) convertView
					.findViewById(R.id.comment_nick);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.comment_time);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.comment_content);
			holder.photoView = (ImageView) convertView
					.findViewById(R.id.comment_photo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ActionItemComments reply = getItem(position);
		String url = sys.url(reply.getCphoto());
		// Captured as final so both click listeners below can read it.
		final String userid = sys.dataOrNull(reply.getUserid());

		holder.nickView.setText(sys.dataOrNull(reply.getUsernick()));
		holder.timeView.setText(sys.dataOrNull(reply.getCtstr()));
		holder.contentView.setText(sys.dataOrNull(reply.getContent2()));

		sys.loadImage(url, holder.photoView, 0);

		holder.nickView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserInfoActivity.class);
				Bundle bundle = new Bundle();
				// userid must parse as a decimal long; otherwise parseLong throws when the row is
				// tapped.
				bundle.putLong("userId", Long.parseLong(userid));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		holder.photoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("userId", Long.parseLong(userid));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		// The nested list is looked up per row and gets a fresh CommentItemAdapter on every bind
		// that has replies.
		listView = (MyListView) convertView.findViewById(R.id.comments_list);
		CommentItemAdapter adapter;
		List<CommentReply> commentList = new ArrayList<CommentReply>();
		if (reply.getList() != null && reply.getList().size() > 0) {
			try {
				listView.setVisibility(View.VISIBLE);
				// reverse a copy so the entity's list keeps its order on every rebind
				commentList = new ArrayList<CommentReply>(reply.getList());
				// Entity order [a, b, c] is shown as [c, b, a].
				Collections.reverse(commentList);
				adapter = new CommentItemAdapter(context, commentList);
				listView.setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			listView.setVisibility(View.GONE);
		}
		// The listener indexes this same reversed list, so the clicked position arg2 matches the
		// row the nested adapter shows. With no replies it is the empty list, but the nested list
		// is hidden, so no click reaches it.
		final List<CommentReply> finalCommentList = commentList;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				CommentReply commentReply = finalCommentList.get(arg2);
				// Only id, text and fromtype travel in the intent; the reply's nick, user id,
				// photo, pid and quoted content are stored on this instance.
				Comment comment = Comment.getIntance();
				comment.init();
				comment.setReusernick(commentReply.getUsernick());
				comment.setReuserid(commentReply.getUserid());
				// For a reply by nick X this gives "回复X:".
				String replycontent1 = "回复" + comment.getReusernick() + ":";
				comment.setCphoto(commentReply.getCphoto());
				comment.setPid(commentReply.getPid());
				String content = CommonUtil.dataOrNull(commentReply.getContent2());
				// Stores the reply's text after a fixed prefix; dataOrNull is applied to the
				// content before it is joined.
				comment.setActionname("回复我的评论：" + content);
				context.startActivity(new Intent(context, InputActivity.class)
						.putExtra("id", commentReply.getBuildid())
						.putExtra("text", replycontent1)
						.putExtra("fromtype", "7"));
				
			}
		});
		return convertView;
	}
}
