/*
 * Holds one text view whose label a page sets from a string resource through setText. Params
 * carries nothing beyond the base params.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.dub.app.ou.R;

/**
 * Button row with a due-dates icon that opens a list of due dates.
 */
public class UIBDueDates extends AbstractUIB<UIBDueDates.Params> {

	private TextView textView;

	public UIBDueDates(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_due_dates;
	}

	@Override
	protected void initView(@NonNull View view) {
		textView = view.findViewById(R.id.component_ui_block_due_dates_text);
	}

	public void setText(@StringRes int textResId) {
		// Called before the text view is used, since textView is assigned only in initView.
		getInflatedView();
		textView.setText(textResId);
	}

	public static final class Params extends AbstractUIBParams<UIBDueDates> {
		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
