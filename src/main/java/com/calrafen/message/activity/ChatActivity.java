package com.calrafen.message.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.common.ui.BaseActivity;
import com.calrafen.R;

/**
 * Base of the three chat screens (single, group, action): the microphone level pictures shown
 * while a voice note is recorded, and the chat screen now open.
 */
public abstract class ChatActivity extends BaseActivity {

	/** The chat screen open now, or null; each screen sets itself in onCreate. */
	public static ChatActivity activityInstance;

	/** Pictures for the recorder's sound levels 0..13. */
	protected Drawable[] mMicImages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fourteen pictures, one per sound level 0..13; the level is the array index.
		int[] ids = { R.drawable.record_animate_01, R.drawable.record_animate_02, R.drawable.record_animate_03,
				R.drawable.record_animate_04, R.drawable.record_animate_05, R.drawable.record_animate_06,
				R.drawable.record_animate_07, R.drawable.record_animate_08, R.drawable.record_animate_09,
				R.drawable.record_animate_10, R.drawable.record_animate_11, R.drawable.record_animate_12,
				R.drawable.record_animate_13, R.drawable.record_animate_14 };
		mMicImages = new Drawable[ids.length];
		for (int i = 0; i < ids.length; i++) {
			mMicImages[i] = getResources().getDrawable(ids[i]);
		}
	}

	/** The chat id of the conversation shown here, or null before it is known. */
	public String getToChatUsername() {
		// A screen that does not override this reports no conversation.
		return null;
	}

	@Override
	protected void onDestroy() {
		// Cleared only if still this screen, since a newer chat screen may already have set
		// itself.
		if (activityInstance == this) {
			activityInstance = null;
		}
		super.onDestroy();
	}
}
