/*
 * Shows a discussion comment's plain text in messageTextView, which it inherits from
 * AbstractUIBSocialGroupComment, and turns web addresses and e-mail addresses in it into tappable
 * links.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.text.util.Linkify;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.WallComment;

/**
 * A discussion comment showing its plain text, with web and e-mail links made clickable.
 */
public class UIBSocialGroupCommentRaw extends AbstractUIBSocialGroupComment<UIBSocialGroupCommentRaw.Params> {

	public UIBSocialGroupCommentRaw(@NonNull Context context) {
		super(context);
	}

	@Override
	protected void showMessage(@NonNull Params params) {
		// The mask is set before setText because TextView looks for links when the text is set;
		// text set before the mask would get no links.
		messageTextView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		messageTextView.setText(params.getRawText());
	}

	public static final class Params extends AbstractUIBSocialGroupComment.Params<UIBSocialGroupCommentRaw> {
		public Params(@NonNull Context context, @NonNull WallComment comment) {
			super(context, comment);
		}
	}
}
