package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.uidatainfo.UIMultiIntegerChoiceFromSpinnerInfo;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;

/**
 * Row with a bell icon and a spinner choosing when to be reminded of an event: milliseconds
 * before its start, -1 for no reminder. The page saves the choice in the change runnable.
 */
public class UIBReminder extends AbstractUIB<UIBReminder.Params> {

	/** The reminder choices; the page selects the event's value with selectIndexForValue. */
	public UIMultiIntegerChoiceFromSpinnerInfo reminderInfo;
	/** The whole reminder row; the page hides it when no reminder can be set. */
	public View reminderContainer;
	@Nullable private Runnable onReminderValueChangedRunnable;

	public UIBReminder(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_reminder;
	}

	@Override
	protected void initView(@NonNull View view) {
		// The root view is the container, so hiding reminderContainer hides the whole block.
		reminderContainer = view;
		// Labels come from eventReminderTimeStrings and the integers from eventReminderTimeValues.
		reminderInfo = new UIMultiIntegerChoiceFromSpinnerInfo(context, view, R.id.component_ui_block_reminder_spinner,
				R.array.eventReminderTimeStrings, R.array.eventReminderTimeValues, AnalyticsEvent2.REMINDER_VALUE_SELECTED) {
			@Override
			protected void selectedValueChanged() {
				// Null-checked because the runnable may never have been set, or may have been
				// cleared with null.
				if (onReminderValueChangedRunnable != null) onReminderValueChangedRunnable.run();
			}
		};
	}

	/** Runs when the user picks another reminder (not when the page selects a value). */
	public void setOnReminderValueChangedRunnable(@Nullable Runnable runnable) {
		// Inflates first, so the runnable is stored only after reminderInfo exists.
		getInflatedView();
		this.onReminderValueChangedRunnable = runnable;
	}

	/** The chosen reminder: milliseconds before the start, -1 for none. */
	public int getSelectedValue() {
		// Inflates first, so reminderInfo is never null here.
		getInflatedView();
		return reminderInfo.getSelectedValue();
	}

	public static final class Params extends AbstractUIBParams<UIBReminder> {
		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
