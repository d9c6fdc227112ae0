/*
 * Pairs a title from a string resource with a body text view whose web and e-mail links are
 * tappable. Pages call setTitleText and setText directly after the block exists, and Params adds
 * nothing to the base params. setText sets the text, then shows or hides the whole block depending
 * on whether GeneralUtils.isEmpty reports it empty.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.dub.app.ou.R;
import com.jalladex.utils.GeneralUtils;

/**
 * A titled paragraph (e.g. "How to apply" over the instructions) with clickable web and e-mail
 * links; hidden when there is no text.
 */
public class UIBDescriptionWithTitle extends AbstractUIB<UIBDescriptionWithTitle.Params> {

	private TextView titleTextView;
	private TextView textView;

	public UIBDescriptionWithTitle(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_description_with_title;
	}

	@Override
	protected void initView(@NonNull View view) {
		titleTextView = view.findViewById(R.id.component_ui_block_description_with_title_title);
		textView = view.findViewById(R.id.component_ui_block_description_with_title_text);
		textView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		// The movement method lets taps on the linkified spans be handled.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void setTitleText(@StringRes int titleTextResId) {
		getInflatedView();
		// Only the resource id is given; the string argument is null.
		setTextViewText(titleTextView, titleTextResId, null);
	}

	public void setText(@Nullable String text) {
		getInflatedView();
		// Null is replaced with "" before it reaches the view.
		textView.setText(text == null ? "" : text);
		setVisible(!GeneralUtils.isEmpty(text));
	}

	public static final class Params extends AbstractUIBParams<UIBDescriptionWithTitle> {
		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
