/*
 * Shows a message dialog in the CustomDialog style with OK and cancel buttons. Either button calls
 * the matching ClickListener method and then dismisses the dialog. With no listener set, the
 * buttons only dismiss it.
 */
package com.calrafen.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calrafen.R;

public class CommonMessageDialog extends Dialog implements View.OnClickListener {

	private TextView		mTvCancelTxt;
	private final TextView	textView;
	/**
	 * Optional; while null, button clicks only close the dialog.
	 */
	private ClickListener	listener;
	private View			mButtonLine;

	public CommonMessageDialog(Context context) {
		super(context, R.style.CustomDialog);
		setContentView(R.layout.ui_dialog_message);
		textView = (TextView) findViewById(R.id._message_dialog_text);

		// Configererar knapp listeners
		final TextView okTxt = (TextView) findViewById(R.id._message_dialog_ok);
		okTxt.setOnClickListener(this);

		mTvCancelTxt = (TextView) findViewById(R.id._message_dialog_cancel);
		mTvCancelTxt.setOnClickListener(this);
		
		mButtonLine = findViewById(R.id.line_button);
	}

	/**
	 * Set listener för klick på OK och avbryt
	 */
	public void setListener(ClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Set dialog meddelande
	 * 
	 * @param text
	 *            meddelande
	 */
	public void setMessage(String text) {
		textView.setText(text);
	}
	
	/**
	 * Set cancel button visibility
	 */
	public void setCancelButtonVisibility(int visibility) {
		// The cancel button and its divider line change together, so a dialog with one button
		// shows no leftover separator.
		mTvCancelTxt.setVisibility(visibility);
		mButtonLine.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id._message_dialog_cancel:
				// The listener runs before dismiss, so the dialog is still open when it is called.
				if (listener != null) {
					listener.clickCancel();
				}
				dismiss();
				break;
			case R.id._message_dialog_ok:
				if (listener != null) {
					listener.clickOk();
				}
				dismiss();
				break;
			default:
				break;
		}
	}

	/**
	 * Knappar listener interface
	 */
	public interface ClickListener {
		/**
		 * När användaren tryckerpå avbryt
		 */
		void clickCancel();

		/**
		 * När en användare klickarpå OK
		 */
		void clickOk();
	}
}
