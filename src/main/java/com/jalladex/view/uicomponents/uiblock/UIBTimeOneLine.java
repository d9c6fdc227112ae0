/*
 * Fills a one-line time row: initView keeps its text view, and setText writes the given text and
 * shows or hides the whole block.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;

/**
 * Row with a clock icon and a time text on one line; hidden when there is no text.
 */
public class UIBTimeOneLine extends AbstractUIB<UIBTimeOneLine.Params> {

	private TextView textView;

	public UIBTimeOneLine(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_time_one_line;
	}

	@Override
	protected void initView(@NonNull View view) {
		textView = view.findViewById(R.id.component_ui_block_time_one_line_text);
	}

	public void setText(@Nullable String text) {
		// Called before textView is used, since only initView assigns it.
		getInflatedView();
		setTextViewText(textView, null, text);
		// Both null and "" hide the block, while text made only of spaces still shows it.
		setVisible(text != null && !text.isEmpty());
	}

	public static final class Params extends AbstractUIBParams<UIBTimeOneLine> {
		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
