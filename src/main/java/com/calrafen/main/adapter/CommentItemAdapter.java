/*
 * Renders each reply as one styled line: the replier's nickname, a two-character reply word, the
 * target's nickname, a colon and the text. getView builds a SpannableString whose span offsets are
 * computed from the two nickname lengths. Both nicknames open the matching profile, and the rest
 * of the line opens InputActivity to reply. Names are coloured blue and the text gray. A custom
 * movement method is set so the clickable spans receive taps.
 */
package com.calrafen.main.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.main.activity.InputActivity;
import com.calrafen.main.activity.UserInfoActivity;
import com.calrafen.main.entity.Comment;
import com.calrafen.main.entity.CommentReply;
import com.calrafen.main.other.TextViewFixTouchConsume;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.SysApplication;

import java.util.List;

public class CommentItemAdapter extends BaseAdapter{
	private LayoutInflater layoutInflater;
	private Activity context;
	private List<CommentReply> list;

	public CommentItemAdapter(Activity context, List<CommentReply> list) {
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

		ViewHolder holder;
		final SysApplication sys=SysApplication.getInstance();
		if (view == null) {
			layoutInflater = LayoutInflater.from(context);
			holder = new ViewHolder();

			view = layoutInflater.inflate(R.layout.comments_item_item, null);

			holder.contentView = (TextView) view.findViewById(R.id.comment_item_item_content);

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		final CommentReply reply = (CommentReply) getItem(position);//评论回复

		// Nulls become empty strings, so the length arithmetic below still works when a nickname
		// is missing.
		final String userid=sys.dataOrNull(reply.getUserid()),nick=sys.dataOrNull(reply.getUsernick());
		final String tonick=sys.dataOrNull(reply.getTousernick()),touserid=sys.dataOrNull(reply.getTouserid());

		StringBuilder content = new StringBuilder().append(nick).append("回复").append(tonick)
				.append(":").append(sys.dataOrNull(reply.getContent2()));
		final SpannableString s1 = new SpannableString(content);

		// The first span covers only the replier's nickname, from 0 to nick.length(); e.g. with
		// nick "Ann" it covers 0 to 3.
		s1.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, UserInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("userId", Long.parseLong(userid));
				bundle.putString("userName", nick);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// 去掉链接的underline
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
			}
		}, 0, nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The +2 skips the two-character reply word. With nick "Ann" and tonick "Bo" this span
		// covers 5 to 7.
		s1.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, UserInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("userId", Long.parseLong(touserid));
				bundle.putString("userName", tonick);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// 去掉链接的underline
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
			}
		}, nick.length()+2, nick.length()+2+tonick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Starts right after the target nickname, so it covers the colon and the reply text; in
		// the same example it runs from 7 to the end. A tap here prefills a reply to this reply's
		// author and passes the reply's own fromtype.
		s1.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View arg0) {
				Comment comment = Comment.getIntance();
				// Resets the shared Comment before filling it, so fields left by an earlier reply
				// are cleared.
				comment.init();
				comment.setReusernick(reply.getUsernick());
				comment.setReuserid(reply.getUserid());
				String replycontent1="回复"+comment.getReusernick()+":";
				comment.setCphoto(reply.getCphoto());
				comment.setPid(reply.getPid());
				comment.setActionname("回复我的评论："+CommonUtil.dataOrNull(reply.getContent2()));
				context.startActivity(new Intent(context, InputActivity.class).putExtra("id", reply.getBuildid())
						.putExtra("text", replycontent1).putExtra("fromtype",""+reply.getFromtype()));
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// 去掉链接的underline
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
			}
		}, nick.length()+2+tonick.length(), s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The colour spans use the same ranges as the clickable spans, so each colour lines up
		// with its tap target.
		s1.setSpan(new ForegroundColorSpan(Color.parseColor("#62b5e1")), 0, nick.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		s1.setSpan(new ForegroundColorSpan(Color.parseColor("#62b5e1")), nick.length()+2, nick.length()+2+tonick.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置前景色为蓝色
		s1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gray)), nick.length()+2+tonick.length(),
				s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		holder.contentView.setText(s1);
		// Without a link movement method the ClickableSpans would still draw but would not respond
		// to taps.
		holder.contentView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());

		return view;
	}

	private static class ViewHolder {
		TextView contentView;
	}
}
