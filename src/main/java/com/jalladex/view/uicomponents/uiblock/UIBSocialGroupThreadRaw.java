/*
 * Shows a discussion thread's plain text in messageTextView, which it inherits from
 * AbstractUIBSocialGroupThread, the same way the plain comment row shows a comment.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.text.util.Linkify;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;

/**
 * A discussion thread showing its plain text, with web and e-mail links made clickable.
 */
public class UIBSocialGroupThreadRaw extends AbstractUIBSocialGroupThread<UIBSocialGroupThreadRaw.Params> {

	public UIBSocialGroupThreadRaw(@NonNull Context context) {
		super(context);
	}

	@Override
	protected void showMessage(@NonNull Params params) {
		// The mask goes before setText because TextView adds the web and e-mail links when text is
		// set, so text set earlier would get none.
		messageTextView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		messageTextView.setText(params.getRawText());
	}

	public static final class Params extends AbstractUIBSocialGroupThread.Params<UIBSocialGroupThreadRaw> {
		public Params(@NonNull Context context, @NonNull SocialGroupThread socialGroupThread) {
			super(context, socialGroupThread);
		}
	}
}
