/*
 * Lists comments on an action, each with the author's nick, time, text and avatar, plus a nested
 * MyListView of replies driven by CommentItemAdapter. Tapping the nick or the avatar opens
 * NearPersonActivity for the comment's author. Tapping a reply fills the shared Comment object and
 * opens InputActivity to answer that reply. Replies are shown in the reverse of their stored
 * order.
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
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.activity.InputActivity;
import com.calrafen.activity.NearPersonActivity;
import com.calrafen.entity.ActionItemComments;
import com.calrafen.entity.Comment;
import com.calrafen.entity.CommentReply;
import com.calrafen.tools.HttpUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.CircleImageView;
import com.calrafen.view.MyListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private Activity context;
	private List<ActionItemComments> list;
	private LayoutInflater layoutInflater;
	String cphoto, pid, reusernick, reuserid, reid, replycontent1,
			replycontent;
	String fromtype;
	EditText editText;
	MyListView listView;

	public CommentAdapter(Activity context, List<ActionItemComments> list) {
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

	private static class ViewHolder {
		TextView nickView;
		TextView timeView;
		TextView contentView;
		CircleImageView photoView;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		SysApplication sys = SysApplication.getInstance();
		ViewHolder holder;
		if (view == null) {
			layoutInflater = LayoutInflater.from(context);
			holder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.comments_item, null);
			holder.nickView = (TextView) view.findViewById(R.id.comment_nick);
			holder.timeView = (TextView) view.findViewById(R.id.comment_time);
			holder.contentView = (TextView) view
					.findViewById(R.id.comment_content);
			holder.photoView = (CircleImageView) view
					.findViewById(R.id.comment_photo);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final ActionItemComments item = (ActionItemComments) getItem(position);
		List<CommentReply> commentList = new ArrayList<CommentReply>();
		final String userid = sys.dataOrNull(item.getUserid());
		// The avatar URL is a configured base address, read through HttpUtil under the key
		// "birdBoyAddress", followed by the comment's photo path. An empty path leaves just the
		// base.
		String url = HttpUtil.getInstance().getProperties(
				context, "birdBoyAddress")
				+ sys.dataOrNull(item.getCphoto());

		holder.nickView.setText(sys.dataOrNull(item.getUsernick()));
		holder.timeView.setText(sys.dataOrNull(item.getCtstr()));
		holder.contentView.setText(sys.dataOrNull(item.getContent2()));
		sys.loadImage(url, holder.photoView, 5);

		// Both the nick and the avatar open the author's profile. The id is parsed as a long, so
		// it must hold only digits.
		holder.nickView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NearPersonActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("userId", Long.parseLong(userid));
				intent.putExtras(bundle);
				context.startActivity(intent);

			}
		});
		holder.photoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NearPersonActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("userId", Long.parseLong(userid));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		// The field is reassigned to this row's nested list on every bind, so it refers to
		// whichever row was bound last.
		listView = (MyListView) view.findViewById(R.id.comments_list);
		// A null or empty reply list hides the nested list, so a recycled row does not keep
		// showing its earlier replies.
		if (item.getList() != null && item.getList().size() > 0) {
			try {
				listView.setVisibility(View.VISIBLE);
				// reverse a copy so the stored replies keep their order across rebinds
				commentList = new ArrayList<CommentReply>(item.getList());
				Collections.reverse(commentList);
				CommentItemAdapter adapter = new CommentItemAdapter(context,
						commentList);
				listView.setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			listView.setVisibility(View.GONE);
		}
		// The click handler reads from the reversed copy, so arg2 maps to the reply in that
		// visible row. For example, stored replies [a, b, c] display as [c, b, a], and a tap on
		// row 0 answers c.
		final List<CommentReply> finalCommentList = commentList;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				CommentReply reply = finalCommentList.get(arg2);
				Comment comment = Comment.getIntance();
				// Comment.getIntance returns a shared object. init is called on it before this
				// reply's nick, id, photo, pid and quoted text are set.
				comment.init();
				comment.setReusernick(reply.getUsernick());
				comment.setReuserid(reply.getUserid());
				String replycontent1 = "回复" + comment.getReusernick() + ":";

				comment.setCphoto(reply.getCphoto());
				comment.setPid(reply.getPid());
				comment.setActionname("回复我的评论："
						+ HttpUtil.getInstance().dataOrNull(reply.getContent2()));
				// fromtype is fixed to "3" here, while CommentItemAdapter passes the reply's own
				// fromtype.
				context.startActivity(new Intent(context, InputActivity.class)
						.putExtra("id", reply.getBuildid())
						.putExtra("text", replycontent1)
						.putExtra("fromtype", "3"));
			}
		});
		return view;

	}
}
