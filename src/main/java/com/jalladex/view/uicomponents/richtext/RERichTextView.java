package com.jalladex.view.uicomponents.richtext;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.uicomponents.RETextView;
import com.jalladex.studentlifemobileapi.resource.subresource.RRTRow;
import com.jalladex.studentlifemobileapi.resource.subresource.RRTRowTextContent;
import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;
import com.jalladex.utils.analytics.client.api.model.DialogAction;

import app.imaging.ViewUtils;

/**
 * Renders a {@link ReadyRichText}: one text view per text row of its rows (v2), with the row's
 * alignment and paddings (dp); HTML rows are rendered as HTML, title rows bold and larger, and
 * links can be tapped. Without rows, the plain text is shown. Rows of other kinds (images,
 * videos, cards) are not shown.
 */
public class RERichTextView extends LinearLayout {

	@Nullable private Integer linkClickAnalyticsExtraInt;

	public RERichTextView(@NonNull Context context) {
		this(context, null);
	}

	public RERichTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** Replaces the shown rich text; null shows nothing. */
	public void setContent(@Nullable ReadyRichText richText) {
		// Old rows are removed first, so null leaves the view empty.
		removeAllViews();
		if (richText == null) return;
		// A missing or empty v2 falls back to the plain text, in one start-aligned row with no
		// padding.
		if (richText.v2 == null || richText.v2.rows.isEmpty()) {
			addTextRow(richText.plain_text, false, false, Gravity.START, 0, 0, 0, 0);
			return;
		}
		for (RRTRow row : richText.v2.rows) {
			// A row with no type counts as text, but its content must still be text content.
			if (row.row_type != null && row.row_type != RRTRow.RRTRowType.RRT_ROW_TYPE_TEXT) continue;
			if (!(row.content instanceof RRTRowTextContent)) continue;
			final RRTRowTextContent content = (RRTRowTextContent) row.content;
			// Paddings are passed as top, left, bottom, right, matching addTextRow. addTextRow
			// reorders them for setPadding.
			addTextRow(content.text, content.is_html, content.is_title, getGravity(row.align),
					row.padding_top, row.padding_left, row.padding_bottom, row.padding_right);
		}
	}

	/** Id reported with the analytics of link taps (e.g. the post holding the text). */
	public void setLinkClickAnalyticsExtraInt(int extraInt) {
		this.linkClickAnalyticsExtraInt = extraInt;
		for (int i = 0; i < getChildCount(); i++) {
			// Rows already shown get the id here. Rows added later take it from the field in
			// addTextRow.
			if (getChildAt(i) instanceof RETextView) ((RETextView) getChildAt(i)).setLinkClickAnalyticsActionParams(new DialogAction(extraInt));
		}
	}

	private static int getGravity(@Nullable RRTRow.RRTRowAlign align) {
		if (align == RRTRow.RRTRowAlign.ALIGN_LEFT) return Gravity.START;
		if (align == RRTRow.RRTRowAlign.ALIGN_RIGHT) return Gravity.END;
		// Null and any other alignment centre the text.
		return Gravity.CENTER_HORIZONTAL;
	}

	private void addTextRow(@Nullable String text, boolean isHtml, boolean isTitle, int gravity, int top, int left, int bottom, int right) {
		final Context context = getContext();
		final RETextView textView = new RETextView(context);
		textView.setGravity(gravity);
		// Paddings arrive in dp: 8 becomes 24 px at density 3.
		textView.setPadding(dp(left), dp(top), dp(right), dp(bottom));
		textView.setTextColor(ViewUtils.getColor(context, R.color.default_text_color));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTitle ? 18 : 15);
		if (isTitle) textView.setTypeface(Typeface.DEFAULT_BOLD);
		if (isHtml) {
			// A null text renders as empty.
			textView.setText(Html.fromHtml(text == null ? "" : text, Html.FROM_HTML_MODE_LEGACY));
			// HTML links can only be tapped with a link movement method.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			// The mask is set before the text because TextView applies it when the text is set.
			textView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
			textView.setText(text == null ? "" : text);
		}
		// Applies an id that was set before this row was added.
		if (linkClickAnalyticsExtraInt != null) textView.setLinkClickAnalyticsActionParams(new DialogAction(linkClickAnalyticsExtraInt));
		addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private int dp(int value) {
		return (int) ViewUtils.dpToPx(getContext(), value);
	}
}
