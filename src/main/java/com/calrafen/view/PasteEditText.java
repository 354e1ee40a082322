package com.calrafen.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Message input of the chat screens: paste inserts the clipboard as plain text at the cursor
 * (replacing the selection), so copied messages never bring spans or styles along.
 */
public class PasteEditText extends EditText {
	public PasteEditText(Context context) {
		super(context);
	}

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PasteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		if (id == android.R.id.paste) {
			ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = cm == null ? null : cm.getPrimaryClip();
			if (clip != null && clip.getItemCount() > 0) {
				CharSequence text = clip.getItemAt(0).coerceToText(getContext());
				Editable e = getEditableText();
				// min/max cover a selection made backwards. max(0, ...) covers -1 when there is no
				// cursor.
				int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
				int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
				// toString() drops any spans, so only plain text is inserted.
				e.replace(start, end, text.toString());
			}
			// Returns true even with an empty clipboard, so the default paste never runs.
			return true;
		}
		return super.onTextContextMenuItem(id);
	}
}
