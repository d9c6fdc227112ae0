/*
 * Renders a discussion comment's HTML text into messageTextView, which it inherits from
 * AbstractUIBSocialGroupComment; this class supplies only the showMessage step.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.text.Html;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.WallComment;

/**
 * A discussion comment showing its text rendered from HTML.
 */
public class UIBSocialGroupCommentHTML extends AbstractUIBSocialGroupComment<UIBSocialGroupCommentHTML.Params> {

	public UIBSocialGroupCommentHTML(@NonNull Context context) {
		super(context);
	}

	@Override
	protected void showMessage(@NonNull Params params) {
		final String html = params.getHtmlText();
		// A null HTML text clears the view; otherwise compact mode puts single line breaks, not
		// blank lines, between block elements such as paragraphs.
		messageTextView.setText(html == null ? null : Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
	}

	public static final class Params extends AbstractUIBSocialGroupComment.Params<UIBSocialGroupCommentHTML> {
		public Params(@NonNull Context context, @NonNull WallComment comment) {
			super(context, comment);
		}
	}
}
