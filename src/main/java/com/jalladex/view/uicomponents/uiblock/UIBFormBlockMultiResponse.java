/*
 * Shows the text of a multiple-choice answer in a single text view.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;

/**
 * Answer of a multiple-choice form question in a response summary: the chosen options, one per
 * line.
 */
public class UIBFormBlockMultiResponse extends AbstractUIB<UIBFormBlockMultiResponse.Params> {

	private TextView answerTextView;

	public UIBFormBlockMultiResponse(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_form_block_multi_response;
	}

	@Override
	protected void initView(@NonNull View view) {
		answerTextView = view.findViewById(R.id.component_ui_block_form_block_multi_response_text);
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		// The text is shown as given; any line breaks between options must already be in the
		// string from the caller.
		setTextViewText(answerTextView, null, params.answerText);
	}

	public static final class Params extends AbstractUIBParams<UIBFormBlockMultiResponse> {
		@Nullable String answerText;

		public Params(@NonNull Context context) {
			super(context);
		}

		/** The chosen options, separated by line breaks. */
		public Params setFormBlockResponseAnswerText(@Nullable String answerText) {
			this.answerText = answerText;
			return this;
		}
	}
}
