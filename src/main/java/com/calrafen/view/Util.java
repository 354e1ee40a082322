package com.calrafen.view;

import android.text.InputFilter;
import android.text.Spanned;

/** Input helpers for text fields. */
public class Util {
	/** Filters that drop emoji (and other characters outside the basic plane) from typed text. */
	public static final InputFilter[] sEmojiFilters = { new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			StringBuilder sb = null;
			for (int i = start; i < end; i++) {
				char c = source.charAt(i);
				boolean emoji = Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || c == 0xFE0F;
				if (emoji && sb == null) {
					sb = new StringBuilder(source.subSequence(start, i));
				} else if (!emoji && sb != null) {
					sb.append(c);
				}
			}
			return sb; // null keeps the source as it is
		}
	} };
}
