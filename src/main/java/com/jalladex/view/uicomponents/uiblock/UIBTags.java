package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.dub.app.ou.R;
import com.jalladex.utils.GeneralUtils;

/**
 * A titled list of labels given as one text (e.g. "Job type" over "Full time, Internship"); the
 * text wraps over as many lines as it needs. Hidden when there is no text.
 */
public class UIBTags extends AbstractUIB<UIBTags.Params> {

	private TextView titleTextView;
	private TextView tagsTextView;

	public UIBTags(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_tags;
	}

	@Override
	protected void initView(@NonNull View view) {
		titleTextView = view.findViewById(R.id.component_ui_block_tags_title);
		tagsTextView = view.findViewById(R.id.component_ui_block_tags_text);
	}

	public void setTitleText(@StringRes int titleTextResId) {
		// The result is unused. The call comes first so the layout's views are in place before the
		// fields are read.
		getInflatedView();
		setTextViewText(titleTextView, titleTextResId, null);
	}

	public void setText(@Nullable String text) {
		getInflatedView();
		tagsTextView.setText(text);
		// The text is set even when empty, so no earlier text is left behind. Visibility is worked
		// out again on each call, so a later non-empty text shows the block again.
		setVisible(!GeneralUtils.isEmpty(text));
	}

	public static final class Params extends AbstractUIBParams<UIBTags> {
		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
