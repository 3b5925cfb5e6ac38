/*
 * Html.TagHandler that turns each <quc>…</quc> range of parsed HTML into a clickable, colored
 * link. The opening tag records the current text length. The closing tag applies a LinkSpan and a
 * ForegroundColorSpan over that range. Each LinkSpan carries a running index, so the listener
 * learns which link was tapped.
 */
package unnamed;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import org.xml.sax.XMLReader;

/**
 * 登录信息链接标签：quc
 */
public class LinkTagHandler implements Html.TagHandler {
	private int linkStart;
	private int linkEnd;
	private OnLinkClickListener listener;
	/**
	 * Counts closed tags, so the first link reports position 0 and the second 1; it is never
	 * reset, so reusing the handler continues the numbering.
	 */
	private int spanIndex = 0;
	private int linkColor = Color.BLUE;

	public void setLinkColor(int linkColor) {
		this.linkColor = linkColor;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable editable, XMLReader xmlReader) {
		if (tag.equalsIgnoreCase("quc")) {
			if (opening) {
				linkStart = editable.length();
			} else {
				linkEnd = editable.length();
				editable.setSpan(new LinkSpan(spanIndex++), linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				editable.setSpan(new ForegroundColorSpan(linkColor), linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	class LinkSpan extends ClickableSpan {
		private int position;
		public LinkSpan(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View widget) {
			if(listener != null)
				listener.onClick(widget, position);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Uses the TextPaint's own linkColor and turns off the underline.
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}
	}

	public void setOnLinkClickListener(OnLinkClickListener listener) {
		this.listener = listener;
	}

	public interface OnLinkClickListener {
		void onClick(View v, int position);
	}
}
