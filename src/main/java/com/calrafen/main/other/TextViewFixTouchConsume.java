package com.calrafen.main.other;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView for list rows: a touch on a ClickableSpan runs the span, any other touch is left
 * to the row, so the row stays clickable.
 */
public class TextViewFixTouchConsume extends TextView {

	/** Set by LocalLinkMovementMethod when the current touch landed on a link. */
	boolean linkHit;

	public TextViewFixTouchConsume(Context context) {
		super(context);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reset before each event so only this touch's link result counts.
		linkHit = false;
		// The movement method may set linkHit during this call; super's return value is ignored.
		super.onTouchEvent(event);
		// Only a touch on a link is consumed; the rest goes on to the parent row.
		return linkHit;
	}

	/**
	 * Link handling that reports "not handled" for touches outside links, so a TextView with it
	 * does not swallow row clicks.
	 */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {

		private static LocalLinkMovementMethod sInstance;

		/**
		 * One shared instance, created lazily on first use from the main thread.
		 */
		public static LocalLinkMovementMethod getInstance() {
			if (sInstance == null) {
				sInstance = new LocalLinkMovementMethod();
			}
			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			// MOVE, CANCEL and other actions keep the default link handling.
			if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
				return super.onTouchEvent(widget, buffer, event);
			}
			// Converts to text-layout coordinates, e.g. a touch at x 120 with 20 left padding and
			// no scroll gives x 100.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			// An empty array stands for "no link" while the view has no layout yet.
			ClickableSpan[] links = new ClickableSpan[0];
			if (layout != null) {
				int line = layout.getLineForVertical(y);
				int offset = layout.getOffsetForHorizontal(line, x);
				links = buffer.getSpans(offset, offset, ClickableSpan.class);
			}
			if (links.length == 0) {
				// Clears the highlight a DOWN on a link may have left.
				Selection.removeSelection(buffer);
				return false;
			}
			// DOWN only highlights the link, and UP runs it, so a press that leaves the link
			// before UP runs nothing.
			if (action == MotionEvent.ACTION_UP) {
				links[0].onClick(widget);
			} else {
				Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
			}
			// Tells the host view to consume this touch instead of passing it to the row.
			if (widget instanceof TextViewFixTouchConsume) {
				((TextViewFixTouchConsume) widget).linkHit = true;
			}
			// Returning true on DOWN is what makes the UP for this link arrive here.
			return true;
		}
	}
}
