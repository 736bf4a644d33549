/*
 * Builds a text view's content in pieces: creating a builder empties the text, each append adds
 * plain or clickable text to the end, and enableLinks must be called for clickable parts to react
 * to taps.
 */
package cn.com.dalteza.manager.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class SpannableTextView extends TextView {
	public SpannableTextView(Context context) {
		super(context);
	}

	public SpannableTextView(Context context, AttributeSet set) {
		super(context, set);
	}

	public SpannableTextView(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
	}

	public SpannableBuilder createBuilder() {
		return new SpannableBuilder(this);
	}

	public static class SpannableBuilder {
		private TextView textView;

		public SpannableBuilder(TextView textView) {
			this.textView = textView;
			this.textView.setText("");
		}

		public SpannableBuilder append(CharSequence text) {
			textView.append(text);
			return this;
		}

		public SpannableBuilder appendClickable(CharSequence text,
												ClickableSpan clickableSpan) {
			SpannableString ss = new SpannableString(text);
			// The span covers the whole piece; exclusive ends keep text appended later out of it.
			ss.setSpan(clickableSpan, 0, ss.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.append(ss);
			return this;
		}

		public void enableLinks() {
			// LinkMovementMethod routes taps on the text to its ClickableSpans.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
}
