/*
 * Shows a title above a date or time: the title comes from a string resource, and the value comes
 * from setText, which also decides whether the whole block is visible.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.dub.app.ou.R;

/**
 * A titled date or time (e.g. "Application deadline" over the date); hidden when there is no
 * date.
 */
public class UIBTimeWithTitle extends AbstractUIB<UIBTimeWithTitle.Params> {

	private TextView titleTextView;
	private TextView textView;

	public UIBTimeWithTitle(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_time_with_title;
	}

	@Override
	protected void initView(@NonNull View view) {
		titleTextView = view.findViewById(R.id.component_ui_block_time_with_title_title);
		textView = view.findViewById(R.id.component_ui_block_time_with_title_text);
	}

	public void setTitleText(@StringRes int titleResId) {
		getInflatedView();
		// The id must name a string resource, or TextView.setText throws
		// Resources.NotFoundException.
		titleTextView.setText(titleResId);
	}

	public void setText(@Nullable String text) {
		getInflatedView();
		setTextViewText(textView, null, text);
		// Visibility depends only on the value, so the title is hidden along with it; null and ""
		// hide the block, and any other text shows it.
		setVisible(text != null && !text.isEmpty());
	}

	public static final class Params extends AbstractUIBParams<UIBTimeWithTitle> {
		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
