/*
 * Lists the messages of one chat conversation and also sends our own new messages. The constructor
 * and refresh copy the conversation's messages into an array, and getCount, getItem and getView
 * all read that array. getView fills each row's time, sender, body and status views. As a side
 * effect, it starts sending a message of ours that is in CREATE state, or acks a received
 * single-chat message. The send callback sets the status and redraws on the UI thread. The failure
 * button puts the status back to CREATE and refreshes, so the next getView sends the message
 * again.
 */
package com.calrafen.message.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calrafen.R;
import com.calrafen.main.activity.UserInfoActivity;
import com.calrafen.main.adapter.VoicePlayClickListener;
import com.calrafen.tools.echat.SmileUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The messages of one conversation (chatType 1 single, 2 group). A message of ours still in
 * CREATE state is sent when its row is shown; a failed one shows a resend button.
 */
public class MessageAdapter extends BaseAdapter {

	/**
	 * Five minutes in milliseconds. A row shows its time only when it is at least this much later
	 * than the row above: after a message at 10:00, one at 10:04 hides its time and one at 10:06
	 * shows it.
	 */
	private static final long TIME_GAP = 5 * 60 * 1000;

	private final Activity activity;
	private final int chatType;
	private final EMConversation conversation;
	/**
	 * Array of the messages; refresh replaces the whole array rather than editing it, so positions
	 * stay stable between refreshes.
	 */
	private EMMessage[] messages = new EMMessage[0];

	public MessageAdapter(Activity context, String username, int chatType) {
		this.activity = context;
		this.chatType = chatType;
		// The conversation is looked up once; refresh reads its messages again from this same
		// object.
		this.conversation = EMChatManager.getInstance().getConversation(username);
		messages = conversation.getAllMessages().toArray(new EMMessage[0]);
	}

	/** Reloads the conversation's messages into the list. */
	public void refresh() {
		messages = conversation.getAllMessages().toArray(new EMMessage[0]);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.length;
	}

	@Override
	public EMMessage getItem(int position) {
		// A position outside the array gives null instead of throwing.
		return position >= 0 && position < messages.length ? messages[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final EMMessage message = messages[position];
		// Recycled rows are reused without a holder, so every child view is looked up again and
		// every visibility below is set on each call.
		View view = convertView != null ? convertView : View.inflate(activity, R.layout.row_chat_message, null);
		boolean send = message.direct == EMMessage.Direct.SEND;

		TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
		// The first row compares against 0, so the difference is the full timestamp and its time
		// is shown.
		long prev = position > 0 ? messages[position - 1].getMsgTime() : 0;
		tvTime.setVisibility(message.getMsgTime() - prev >= TIME_GAP ? View.VISIBLE : View.GONE);
		tvTime.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(message.getMsgTime())));
		((LinearLayout) view.findViewById(R.id.layout_row)).setGravity(send ? Gravity.RIGHT : Gravity.LEFT);

		TextView tvNick = (TextView) view.findViewById(R.id.tv_userid);
		// The nick is shown only for other people's messages in a group chat (chatType 2).
		tvNick.setVisibility(!send && chatType == 2 ? View.VISIBLE : View.GONE);
		tvNick.setText(message.getStringAttribute("nick", ""));
		ImageView ivHead = (ImageView) view.findViewById(R.id.iv_userhead);
		ImageLoader.getInstance().displayImage(message.getStringAttribute("profile", ""), ivHead);
		// The uid is read now and captured by the click listener; with an empty uid the click does
		// nothing.
		final String uid = message.getStringAttribute("uid", "");
		ivHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (uid.length() > 0) {
					Intent intent = new Intent(activity, UserInfoActivity.class);
					intent.putExtra("userId", Long.parseLong(uid));
					intent.putExtra("from_chat", true);
					activity.startActivity(intent);
				}
			}
		});

		TextView tvContent = (TextView) view.findViewById(R.id.tv_chatcontent);
		ImageView ivPicture = (ImageView) view.findViewById(R.id.iv_sendPicture);
		ImageView ivVoice = (ImageView) view.findViewById(R.id.iv_voice);
		TextView tvLength = (TextView) view.findViewById(R.id.tv_length);
		ImageView ivUnread = (ImageView) view.findViewById(R.id.iv_unread_voice);
		// All body views are hidden first, because a recycled row may still show the views of
		// another message type.
		tvContent.setVisibility(View.GONE);
		ivPicture.setVisibility(View.GONE);
		ivVoice.setVisibility(View.GONE);
		tvLength.setVisibility(View.GONE);
		ivUnread.setVisibility(View.GONE);
		switch (message.getType()) {
		case IMAGE:
			ivPicture.setVisibility(View.VISIBLE);
			String path = ((ImageMessageBody) message.getBody()).getLocalUrl();
			// With no local path, or a file that does not decode, the placeholder picture is shown
			// instead.
			Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
			if (bitmap != null) {
				ivPicture.setImageBitmap(bitmap);
			} else {
				ivPicture.setImageResource(R.drawable.chat_picture);
			}
			break;
		case VOICE:
			ivVoice.setVisibility(View.VISIBLE);
			tvLength.setVisibility(View.VISIBLE);
			// The length is followed by a double quote, so a length of 5 shows as 5".
			tvLength.setText(((VoiceMessageBody) message.getBody()).getLength() + "\"");
			// The playing icon is shown only when the player is active and its current message id
			// is this message's id.
			boolean playing = VoicePlayClickListener.isPlaying && message.getMsgId().equals(VoicePlayClickListener.playMsgId);
			ivVoice.setImageResource(playing ? R.drawable.chat_voice_playing : R.drawable.chat_voice);
			if (!send && !message.isListened()) {
				ivUnread.setVisibility(View.VISIBLE);
			}
			ivVoice.setOnClickListener(new VoicePlayClickListener(message, ivVoice, ivUnread, this, activity));
			break;
		case TXT:
			tvContent.setVisibility(View.VISIBLE);
			// Messages marked is_make_pair show their "info" attribute instead of the body text.
			if (message.getBooleanAttribute("is_make_pair", false)) {
				tvContent.setText(message.getStringAttribute("info", ""));
			} else {
				tvContent.setText(SmileUtils.getSmiledText(activity, ((TextMessageBody) message.getBody()).getMessage()),
						TextView.BufferType.SPANNABLE);
			}
			break;
		// Any other type shows the file name when its body is a file body, and empty text
		// otherwise.
		default:
			tvContent.setVisibility(View.VISIBLE);
			tvContent.setText(message.getBody() instanceof FileMessageBody
					? ((FileMessageBody) message.getBody()).getFileName() : "");
			break;
		}

		View pbSending = view.findViewById(R.id.pb_sending);
		View msgStatus = view.findViewById(R.id.msg_status);
		pbSending.setVisibility(send && message.status == EMMessage.Status.INPROGRESS ? View.VISIBLE : View.GONE);
		msgStatus.setVisibility(send && message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
		// Setting the status back to CREATE and calling refresh redraws the list, so the CREATE
		// branch below sends the message again.
		msgStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				message.status = EMMessage.Status.CREATE;
				refresh();
			}
		});
		// Sending is started by displaying the row, so a message of ours is sent once its row is
		// drawn.
		if (send && message.status == EMMessage.Status.CREATE) {
			sendInBackground(message);
		} else if (!send && chatType == 1 && !message.isAcked
				&& EMChatManager.getInstance().getChatOptions().getRequireAck()) {
			// If the ack throws, the error is ignored; while isAcked stays false, the ack is tried
			// again the next time the row is drawn.
			try {
				EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
			} catch (Exception e) {
				// not signed in to chat: acked when shown next time
			}
		}
		return view;
	}

	private void sendInBackground(final EMMessage message) {
		// Group conversations must have the GroupChat type set before they are handed to the SDK.
		if (chatType == 2) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				done();
			}

			@Override
			public void onError(int code, String error) {
				// The FAIL status makes the resend button visible at the next redraw.
				message.status = EMMessage.Status.FAIL;
				done();
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			// The callbacks are routed through runOnUiThread, because the list may only be redrawn
			// on the UI thread.
			private void done() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						notifyDataSetChanged();
					}
				});
			}
		});
	}
}
