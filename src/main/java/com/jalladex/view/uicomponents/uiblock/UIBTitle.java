/*
 * Shows a details page's large title in one text view, set through setText, which also shows or
 * hides the whole block depending on whether there is text.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.utils.GeneralUtils;

/**
 * Large title of a details page (event title, course code); hidden when there is no text.
 */
public class UIBTitle extends AbstractUIB<UIBTitle.Params> {

	private TextView textView;

	public UIBTitle(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_title;
	}

	@Override
	protected void initView(@NonNull View view) {
		textView = view.findViewById(R.id.component_ui_block_title_text);
	}

	public void setText(@Nullable String text) {
		// Called first because textView is assigned only in initView.
		getInflatedView();
		textView.setText(text);
		// The text is written before visibility is decided, so a hidden block still holds the last
		// value given.
		setVisible(!GeneralUtils.isEmpty(text));
	}

	public static final class Params extends AbstractUIBParams<UIBTitle> {
		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
