/*
 * Shows body text in one text view, with web and e-mail links made tappable, and hides the whole
 * block when the text is null or empty. setParams applies the gravity and then routes the text
 * through setText, the same path pages use afterwards. Because of that, visibility is recomputed
 * together with the text every time.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.uicomponents.RETextView;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.analytics.client.api.model.DialogAction;

/**
 * Body text with clickable web and e-mail links; hidden when there is no text.
 */
public class UIBDescription extends AbstractUIB<UIBDescription.Params> {

	private RETextView textView;

	public UIBDescription(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_description;
	}

	@Override
	protected void initView(@NonNull View view) {
		textView = view.findViewById(R.id.component_ui_block_description_text);
		// Auto-link finds links when text is set, so this must be in place before setText.
		textView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		// Without a link movement method, the link spans would show but taps on them would do
		// nothing.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		textView.setGravity(params.textGravity);
		setText(params.text);
	}

	public void setText(@Nullable CharSequence text) {
		getInflatedView();
		// Null becomes "", so no earlier text stays behind in a hidden block.
		textView.setText(text == null ? "" : text);
		setVisible(text != null && text.length() > 0);
	}

	/** Action and code reported when a link of the text is clicked. */
	public void setLinkClickAnalyticsActionParams(@Nullable DialogAction action) {
		getInflatedView();
		textView.setLinkClickAnalyticsActionParams(action);
	}

	public static final class Params extends AbstractUIBParams<UIBDescription> {
		@Nullable CharSequence text;
		/**
		 * Defaults to start-aligned when setTextGravity is never called.
		 */
		int textGravity = Gravity.START;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setText(@Nullable CharSequence text) {
			this.text = text;
			return this;
		}

		public Params setTextGravity(int gravity) {
			this.textGravity = gravity;
			return this;
		}
	}
}
