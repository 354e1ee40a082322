/*
 * Turns chat SDK conversations into row_chat_history rows. Each row comes from the conversation
 * plus its last message. If a group exists under the conversation's user name, the row shows that
 * group's name and a picture URL read from message attributes. Otherwise the other person's nick
 * and picture are read from those attributes, choosing between the sender's and the receiver's
 * fields by message direction. setDataList keeps the caller's list as is, and remove edits that
 * same list in place.
 */
package com.calrafen.disconver.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calrafen.R;
import com.calrafen.tools.echat.SmileUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Conversation list rows: the group name or the other person's nick and picture (from the last
 * message's attributes), the last message, its time and the unread count.
 */
public class ChatAllHistoryAdapter extends BaseAdapter {

	private final Activity activity;
	/**
	 * This starts empty for the one-argument constructor. setDataList and the three-argument
	 * constructor replace it with the caller's own list, which remove then changes directly.
	 */
	private List<EMConversation> list = new ArrayList<EMConversation>();

	public ChatAllHistoryAdapter(Activity activity) {
		this.activity = activity;
	}

	public ChatAllHistoryAdapter(Activity activity, int resource, List<EMConversation> list) {
		this.activity = activity;
		this.list = list;
	}

	public void setDataList(List<EMConversation> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void remove(EMConversation conversation) {
		list.remove(conversation);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public EMConversation getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : View.inflate(activity, R.layout.row_chat_history, null);
		EMConversation conversation = list.get(position);
		EMMessage last = conversation.getLastMessage();
		// The direction decides whose attributes name the other side. A sent message is read
		// through its to-fields, a received one through the sender's own fields.
		boolean send = last != null && last.direct == EMMessage.Direct.SEND;
		// The conversation's user name is looked up as a group; a non-null result means the row is
		// a group chat.
		EMGroup group = EMGroupManager.getInstance().getGroup(conversation.getUserName());
		String name;
		String logo;
		if (group != null) {
			name = group.getGroupName();
			// If groupType is "group", the picture comes from yydGroupUrl; any other or missing
			// groupType reads actionLogo. A missing attribute yields an empty URL.
			logo = last == null ? "" : last.getStringAttribute(last.getStringAttribute("groupType", "")
					.equals("group") ? "yydGroupUrl" : "actionLogo", "");
		} else {
			// With no last message, the name falls back to the conversation's user name and the
			// picture URL is empty.
			name = last == null ? conversation.getUserName() : last.getStringAttribute(send ? "toNick" : "nick",
					conversation.getUserName());
			logo = last == null ? "" : last.getStringAttribute(send ? "toProfile" : "profile", "");
		}
		((TextView) view.findViewById(R.id.name)).setText(name);
		ImageLoader.getInstance().displayImage(logo, (ImageView) view.findViewById(R.id.avatar));
		TextView unread = (TextView) view.findViewById(R.id.unread_msg_number);
		int count = conversation.getUnreadMsgCount();
		// Visibility is set on every bind because the view may be recycled from a row that had
		// unread messages.
		unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		unread.setText(String.valueOf(count));
		TextView message = (TextView) view.findViewById(R.id.message);
		TextView time = (TextView) view.findViewById(R.id.time);
		if (last != null) {
			message.setText(SmileUtils.getSmiledText(activity, digest(last)), TextView.BufferType.SPANNABLE);
			// The formatter uses month-day and 24-hour time. For example, a message sent on 3
			// March at 14:05 shows as 03-03 14:05.
			time.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(last.getMsgTime())));
		}
		return view;
	}

	/** A line of text for the message: its text, or [图片], [语音], [文件]. */
	private static String digest(EMMessage message) {
		switch (message.getType()) {
		case TXT:
			// A text message shows its own body text, which getSmiledText then receives as a
			// spannable source.
			return ((TextMessageBody) message.getBody()).getMessage();
		case IMAGE:
			return "[图片]";
		case VOICE:
			return "[语音]";
		default:
			// Other message types show [文件] followed by the file name when the body is a
			// FileMessageBody; any other body yields an empty line.
			return message.getBody() instanceof FileMessageBody ? "[文件]" + ((FileMessageBody) message.getBody()).getFileName() : "";
		}
	}
}
