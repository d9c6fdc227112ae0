package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.dub.app.ou.R;

/**
 * Row with a calendar icon and the calendar (or course) an event belongs to; clickable when the
 * page sets a listener.
 */
public class UIBCalendar extends AbstractUIB<UIBCalendar.Params> {

	private TextView textView;

	public UIBCalendar(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_calendar;
	}

	@Override
	protected void initView(@NonNull View view) {
		textView = view.findViewById(R.id.component_ui_block_calendar_text);
	}

	public void setText(@StringRes int textResId) {
		// The call runs first because textView is assigned only in initView.
		getInflatedView();
		textView.setText(textResId);
	}

	/**
	 * A null text leaves the row blank instead of keeping the earlier one.
	 */
	public void setText(@Nullable String text) {
		getInflatedView();
		textView.setText(text);
	}

	public static final class Params extends AbstractUIBParams<UIBCalendar> {
		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
