/*
 * Shows each CommentReply as one line of text, built as nick + "回复" + target nick + ":" + content,
 * with three clickable ranges. The two nick ranges open NearPersonActivity for the replier and for
 * the target. The rest of the line fills the shared Comment object and opens InputActivity to
 * answer this reply. The movement method from TextViewFixTouchConsume is installed so the spans
 * receive taps.
 */
package com.calrafen.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.activity.InputActivity;
import com.calrafen.activity.NearPersonActivity;
import com.calrafen.entity.Comment;
import com.calrafen.entity.CommentReply;
import com.calrafen.other.TextViewFixTouchConsume;
import com.calrafen.tools.HttpUtil;
import com.calrafen.tools.SysApplication;

import java.util.List;

public class CommentItemAdapter extends BaseAdapter {
	private Activity context;
	private List<CommentReply> list;
	private LayoutInflater layoutInflater;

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

	private static class ViewHolder {
		TextView contentView;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		SysApplication sys = SysApplication.getInstance();
		ViewHolder holder;
		if (view == null) {
			layoutInflater = LayoutInflater.from(context);
			holder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.comments_item_item, null);
			holder.contentView = (TextView) view
					.findViewById(R.id.comment_item_item_content);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final CommentReply reply = (CommentReply) getItem(position);

		final String userid = sys.dataOrNull(reply.getUserid());
		final String nick = sys.dataOrNull(reply.getUsernick());
		final String tonick = sys.dataOrNull(reply.getTousernick());
		final String touserid = sys.dataOrNull(reply.getTouserid());
		// All span offsets below depend on this layout, in which the joining word is 2 chars long.
		// For example, nick "Ann", tonick "Bo" and content "hi" give "Ann回复Bo:hi" of length 10.
		// The nick then covers [0,3), the target covers [5,7), and the colon plus content covers
		// [7,10).
		StringBuilder content = new StringBuilder();
		content.append(nick).append("回复").append(tonick).append(":")
				.append(sys.dataOrNull(reply.getContent2()));
		SpannableString s1 = new SpannableString(content);
		// The first range is the replier's nick and opens that user's profile, passing the nick as
		// userName.
		s1.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(context, NearPersonActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("userId", Long.parseLong(userid));
				bundle.putString("userName", nick);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// Each span turns off underlining, so the links look like plain colored text.
				ds.setUnderlineText(false);
			}
		}, 0, nick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		s1.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(context, NearPersonActivity.class);
				Bundle bundle = new Bundle();
				// When the reply has no target id, the replier's id is used instead.
				bundle.putLong("userId",
						Long.parseLong("".equals(touserid) ? userid : touserid));
				bundle.putString("userName", tonick);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
			}
		}, nick.length() + 2, nick.length() + 2 + tonick.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// This range starts at the colon, so tapping either the colon or the content starts a
		// reply.
		s1.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Comment comment = Comment.getIntance();
				// init runs on the shared Comment before this reply's author, photo, pid and
				// quoted content are written.
				comment.init();
				comment.setReusernick(reply.getUsernick());
				comment.setReuserid(reply.getUserid());
				String replycontent1 = "回复" + comment.getReusernick() + ":";

				comment.setCphoto(reply.getCphoto());
				comment.setPid(reply.getPid());
				comment.setActionname("回复我的评论："
						+ HttpUtil.getInstance().dataOrNull(reply.getContent2()));
				// Unlike CommentAdapter, this takes fromtype from the reply and turns it into a
				// string by concatenation.
				context.startActivity(new Intent(context, InputActivity.class)
						.putExtra("id", reply.getBuildid())
						.putExtra("text", replycontent1)
						.putExtra("fromtype", "" + reply.getFromtype()));
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
			}
		}, nick.length() + 2 + tonick.length(), s1.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The color spans reuse the clickable ranges: both nicks get the same blue, and the
		// remainder gets the gray resource.
		s1.setSpan(new ForegroundColorSpan(Color.parseColor("#62b5e1")), 0,
				nick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		s1.setSpan(new ForegroundColorSpan(Color.parseColor("#62b5e1")),
				nick.length() + 2, nick.length() + 2 + tonick.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		s1.setSpan(new ForegroundColorSpan(context.getResources().getColor(
				R.color.gray)), nick.length() + 2 + tonick.length(), s1.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		holder.contentView.setText(s1);
		// Without a link movement method, the ClickableSpans would not react to touches.
		holder.contentView
				.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod
						.getInstance());
		return view;

	}
}
