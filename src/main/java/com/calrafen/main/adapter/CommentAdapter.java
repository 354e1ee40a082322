/*
 * Shows comments, each with a nested list of replies. getView binds the author, time, text and
 * avatar, and makes the nickname and avatar open the author's profile. It gives the nested
 * MyListView its own CommentItemAdapter over a reversed copy of the replies and hides that list
 * when there are none. Tapping a reply fills the shared Comment instance with the reply's author
 * and parent, then opens InputActivity to write a response. appendData adds a page of comments to
 * the end.
 */
package com.calrafen.main.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.home.entity.ActionItemComments;
import com.calrafen.main.activity.InputActivity;
import com.calrafen.main.activity.UserInfoActivity;
import com.calrafen.main.entity.Comment;
import com.calrafen.main.entity.CommentReply;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.CircleImageView;
import com.calrafen.view.MyListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommentAdapter extends BaseAdapter{
	private LayoutInflater layoutInflater;
	private Activity context;
	private List<ActionItemComments> list;
	/**
	 * Reassigned on every getView call to the current row's nested list, so it only ever points at
	 * the most recently bound row.
	 */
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
	
	/**
	 * Does nothing when the backing list is null; otherwise the new items go after the existing
	 * ones and the list redraws.
	 */
	public void appendData(List<ActionItemComments> list){
		if(this.list!=null){			
			this.list.addAll(list);
			notifyDataSetChanged();
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		ViewHolder holder;
		final SysApplication sys=SysApplication.getInstance();
		if (view == null) {
			layoutInflater = LayoutInflater.from(context);
			holder = new ViewHolder();

			view = layoutInflater.inflate(R.layout.comments_item, null);

			holder.nickView = (TextView) view.findViewById(R.id.comment_nick);
			holder.timeView = (TextView) view.findViewById(R.id.comment_time);
			holder.contentView = (TextView) view.findViewById(R.id.comment_content);
			holder.photoView = (CircleImageView) view.findViewById(R.id.comment_photo);

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		ActionItemComments item = (ActionItemComments) getItem(position);

		List<CommentReply> commentList=new ArrayList<CommentReply>();

		// The avatar URL is the base read from the birdBoyAddress property followed by the photo
		// path. userid stays a string and is parsed to a long only when clicked.
		final String url=CommonUtil.getProperties(context,"birdBoyAddress")+sys.dataOrNull(item.getCphoto()),userid=sys.dataOrNull(item.getUserid());

		holder.nickView.setText(sys.dataOrNull(item.getUsernick()));
		holder.timeView.setText(sys.dataOrNull(item.getCtstr()));
		holder.contentView.setText(sys.dataOrNull(item.getContent2()));

		sys.loadImage(url, holder.photoView,5);

		holder.nickView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserInfoActivity.class);
				Bundle bundle = new Bundle();
				// The profile screen receives the author id as a long under the key "userId".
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

		listView=(MyListView) view.findViewById(R.id.comments_list);
		// The nested list is shown only for a non-null, non-empty reply list; otherwise it is
		// hidden and commentList stays the empty list created above.
		if(item.getList()!=null&&item.getList().size()>0){
			try{
				listView.setVisibility(View.VISIBLE);
				// reverse a copy so rebinding the row does not flip the stored order again
				commentList=new ArrayList<CommentReply>(item.getList());
				Collections.reverse(commentList);
				CommentItemAdapter adapter=new CommentItemAdapter(context, commentList);
				listView.setAdapter(adapter);
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			listView.setVisibility(View.GONE);
		}
		// Captured so the click handler reads the same reversed order that the nested adapter
		// shows, which lets a clicked position map to the right reply.
		final List<CommentReply> finalCommentList=commentList;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CommentReply reply = finalCommentList.get(position);
				Comment comment = Comment.getIntance();
				// init runs before the setters so nothing from an earlier reply carries over into
				// this one.
				comment.init();
				comment.setReusernick(reply.getUsernick());
				comment.setReuserid(reply.getUserid());
				String replycontent1="回复"+comment.getReusernick()+":";
				comment.setCphoto(reply.getCphoto());
				comment.setPid(reply.getPid());
				comment.setActionname("回复我的评论："+CommonUtil.dataOrNull(reply.getContent2()));
				// Passes the reply's build id as "id" and a prefilled reply prefix as "text";
				// fromtype is always "3" on this path.
				context.startActivity(new Intent(context, InputActivity.class).putExtra("id", reply.getBuildid())
						.putExtra("text", replycontent1).putExtra("fromtype","3"));
			}

		});

		return view;
	}

	private static class ViewHolder {
		TextView nickView;
		TextView timeView;
		TextView contentView;
		CircleImageView photoView;
	}
}
