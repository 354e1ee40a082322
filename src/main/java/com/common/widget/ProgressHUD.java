package com.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrafen.R;

/**
 * Small modal loading dialog: a spinner with an optional message.
 */
public class ProgressHUD extends Dialog {

	public ProgressHUD(Context context) {
		super(context);
		// Must come before setContentView; requesting a window feature after the content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_hud);
		// A transparent window background, so only the layout's own drawing shows, without the
		// default dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/** Shows msg under the spinner; an empty msg hides the text. */
	public void setMessage(CharSequence msg) {
		// Looked up on each call; the view exists because the constructor set the content.
		TextView text = (TextView) findViewById(R.id.progress_hud_message);
		text.setText(msg);
		// Empty or null msg removes the text view from the layout, not just its text.
		text.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Builds and shows the dialog; it is not shown (but still returned) when context is an
	 * activity that is already finishing.
	 */
	public static ProgressHUD show(Context context, CharSequence msg, boolean indeterminate,
			boolean cancelable, OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context);
		dialog.setMessage(msg);
		((ProgressBar) dialog.findViewById(R.id.progress_hud_spinner)).setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		// A touch outside never dismisses it, even when cancelable; the back key still cancels
		// when cancelable is true.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(cancelListener);
		// Showing a dialog on a finishing activity can fail with a bad window token. A context
		// that is not an activity is always shown.
		if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
			dialog.show();
		}
		// Returned even when not shown, so callers can keep the reference and dismiss it without a
		// null check.
		return dialog;
	}
}
