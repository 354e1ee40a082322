/*
 * Shows a centered loading dialog with a message in the loadingmsg view. The constructor taking
 * isShow applies the CustomProgressDialog theme through the themed constructor. It then inflates
 * the layout again at wrap-content size and sets the message on the new view.
 */
package com.calrafen.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrafen.R;

public class CommonProgressDialog extends Dialog {

	public CommonProgressDialog(Context context) {
		super(context);
	}

	public CommonProgressDialog(Context context, String strMessage, boolean isShow) {
		this(context, R.style.CustomProgressDialog, strMessage);
		setContentView(LayoutInflater.from(context).inflate(R.layout.common_progress_dialog, null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		getWindow().getAttributes().gravity = Gravity.CENTER;
		TextView tvMsg = (TextView) this.findViewById(R.id.loadingmsg);

		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		// The second call overrides the first, so the dialog is cancelable whatever isShow is.
		setCancelable(isShow);
		setCancelable(true);
	}

	public CommonProgressDialog(Context context, int theme, String strMessage) {
		super(context, theme);
		this.setContentView(R.layout.common_progress_dialog);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		TextView tvMsg = (TextView) this.findViewById(R.id.loadingmsg);

		// Skipped when the layout has no loadingmsg view.
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

	}
}
