/*
 * Builder stores the message, button texts and listeners, and create builds the dialog's view in
 * code: a message on top and a 45 dp row of buttons beneath. Each button calls its listener with
 * the dialog and its button constant, then dismisses the dialog.
 */
package com.calrafen.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrafen.R;

/**
 * Confirm dialog of the map screen (message, 取消 / 确定), made by its Builder.
 */
public class MapDialog extends Dialog {

	public MapDialog(Context context) {
		super(context, R.style.CustomDialog);
	}

	/** Builds a MapDialog; a null button listener just closes the dialog. */
	public static class Builder {
		private final Context context;
		private String message;
		private String positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public MapDialog create() {
			final MapDialog dialog = new MapDialog(context);
			// Sizes are in dp scaled by the screen density: at density 2, the 280 dp minimum width
			// becomes 560 px and the 20 dp padding 40 px.
			float dp = context.getResources().getDisplayMetrics().density;
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setBackgroundColor(Color.WHITE);
			root.setMinimumWidth((int) (280 * dp));
			TextView msg = new TextView(context);
			msg.setText(message);
			msg.setTextColor(Color.parseColor("#333333"));
			msg.setTextSize(16);
			msg.setGravity(Gravity.CENTER);
			int pad = (int) (20 * dp);
			msg.setPadding(pad, pad, pad, pad);
			root.addView(msg);
			LinearLayout buttons = new LinearLayout(context);
			root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (45 * dp)));
			// Negative is added first so it sits to the left of positive.
			addButton(dialog, buttons, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			addButton(dialog, buttons, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			// create only builds the dialog; the caller must show the returned dialog.
			dialog.setContentView(root);
			return dialog;
		}

		private void addButton(final MapDialog dialog, LinearLayout parent, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A button whose text was never set is left out, so the row may hold two, one or no
			// buttons.
			if (text == null) {
				return;
			}
			TextView button = new TextView(context);
			button.setText(text);
			button.setGravity(Gravity.CENTER);
			button.setTextSize(16);
			button.setTextColor(which == DialogInterface.BUTTON_POSITIVE ? Color.parseColor("#3399ff")
					: Color.parseColor("#666666"));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					// Dismissal follows every click, so a listener cannot keep the dialog open.
					dialog.dismiss();
				}
			});
			// Zero width with weight 1 shares the row evenly: half each for two buttons, all of it
			// for one.
			parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
	}
}
