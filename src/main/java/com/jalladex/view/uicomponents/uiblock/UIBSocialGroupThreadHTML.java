/*
 * Renders a discussion thread's HTML text into messageTextView, which it inherits from
 * AbstractUIBSocialGroupThread, and offers a helper that turns plain text into HTML for it.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;

/**
 * A discussion thread showing its text rendered from HTML.
 */
public class UIBSocialGroupThreadHTML extends AbstractUIBSocialGroupThread<UIBSocialGroupThreadHTML.Params> {

	public UIBSocialGroupThreadHTML(@NonNull Context context) {
		super(context);
	}

	@Override
	protected void showMessage(@NonNull Params params) {
		final String html = params.getHtmlText();
		// Null clears the text; compact mode keeps block elements one line break apart.
		messageTextView.setText(html == null ? null : Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
	}

	/** Plain text as HTML: special characters escaped, line breaks kept. */
	@NonNull
	static String plainTextToHtml(@NonNull String text) {
		// Escaping comes first so the inserted <br> tags are not escaped themselves; for example
		// "a<b\nc" becomes "a&lt;b<br>c".
		return TextUtils.htmlEncode(text).replace("\n", "<br>");
	}

	public static final class Params extends AbstractUIBSocialGroupThread.Params<UIBSocialGroupThreadHTML> {
		public Params(@NonNull Context context, @NonNull SocialGroupThread socialGroupThread) {
			super(context, socialGroupThread);
		}
	}
}
