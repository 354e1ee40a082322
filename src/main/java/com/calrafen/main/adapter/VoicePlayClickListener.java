/*
 * Turns a click on a voice bubble into starting or stopping playback, and keeps the playing state
 * in static fields shared by every instance. onClick stops whichever listener is current, then
 * plays this message's local file unless this message was the one playing. playVoice routes the
 * sound to the speaker or the earpiece from the chat options. stopPlayVoice runs on a second click
 * or when the clip completes; it releases the player and asks the adapter to redraw.
 */
package com.calrafen.main.adapter;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;
import com.calrafen.R;

import java.io.File;

/**
 * Plays a chat voice note when its bubble is clicked (a second click stops it). Only one note
 * plays at a time; a received note is marked listened and its unread dot hidden.
 */
public class VoicePlayClickListener implements View.OnClickListener {

	public static boolean isPlaying;
	public static VoicePlayClickListener currentPlayListener;
	/** Id of the message now playing. */
	public static String playMsgId;

	private final EMMessage message;
	private final ImageView voiceIconView;
	private final ImageView iconReadStatus;
	private final BaseAdapter adapter;
	private final Activity activity;
	private MediaPlayer mediaPlayer;

	public VoicePlayClickListener(EMMessage message, ImageView voiceIconView, ImageView iconReadStatus,
			BaseAdapter adapter, Activity activity) {
		this.message = message;
		this.voiceIconView = voiceIconView;
		this.iconReadStatus = iconReadStatus;
		this.adapter = adapter;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (isPlaying) {
			// This is read before stopping, because stopPlayVoice sets playMsgId to null and the
			// comparison would then always be false.
			boolean same = message.getMsgId().equals(playMsgId);
			currentPlayListener.stopPlayVoice();
			if (same) {
				return;
			}
		}
		playVoice(((VoiceMessageBody) message.getBody()).getLocalUrl());
	}

	public void playVoice(String filePath) {
		// A null path or a missing file returns before any state changes, so the click does
		// nothing.
		if (filePath == null || !new File(filePath).exists()) {
			return;
		}
		playMsgId = message.getMsgId();
		AudioManager audioManager = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
		boolean speaker = EMChatManager.getInstance().getChatOptions().getUseSpeaker();
		// With the speaker option on, the sound goes out in normal mode through the loudspeaker.
		// With it off, in-call mode and speakerphone off send it to the earpiece.
		audioManager.setMode(speaker ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_CALL);
		audioManager.setSpeakerphoneOn(speaker);
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(filePath);
			// prepare() is synchronous, so start() below runs on a player that is ready.
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlayVoice();
				}
			});
			mediaPlayer.start();
		} catch (Exception e) {
			// a clip the player cannot read still counts as heard
		}
		isPlaying = true;
		currentPlayListener = this;
		voiceIconView.setImageResource(R.drawable.chat_voice_playing);
		if (message.direct == EMMessage.Direct.RECEIVE && !message.isListened()) {
			if (iconReadStatus != null) {
				iconReadStatus.setVisibility(View.INVISIBLE);
			}
			EMChatManager.getInstance().setMessageListened(message);
		}
	}

	public void stopPlayVoice() {
		voiceIconView.setImageResource(R.drawable.chat_voice);
		if (mediaPlayer != null) {
			try {
				// stop() throws when the player never reached a prepared or started state; the
				// release below runs either way.
				mediaPlayer.stop();
			} catch (Exception e) {
				// never started
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isPlaying = false;
		playMsgId = null;
		adapter.notifyDataSetChanged();
	}
}
