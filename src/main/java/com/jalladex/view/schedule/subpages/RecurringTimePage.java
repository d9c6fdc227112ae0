/*
 * Lets the user pick the weekdays an event repeats on and the date the repetition ends, then
 * passes the result to a subclass through onRecurrenceSelected. initComponents builds the end-date
 * picker and the seven day toggles from the existing pattern, if there is one. The validate button
 * reads them back into a new RecurringPattern, while the none button reports null. A picked end
 * date earlier than the event start is rejected: the picker is reset to the page's initial end
 * date and a message is shown. initComponents must run before actionValidateButton, because it
 * creates the picker and the day fields that validation reads.
 */
package com.jalladex.view.schedule.subpages;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ViewUtils;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.CheckedChangeListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.uicomponents.OnOffOptionView;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.schedule.model.dates.RecurringPattern;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.view.MainViewController;
import com.jalladex.view.edit.datetime.DateTimeChangeListener;
import com.jalladex.view.edit.datetime.DateTimePicker;
import com.jalladex.view.edit.datetime.EndDateTimePicker;
import com.jalladex.view.page.SubPage;

import java.util.Calendar;
import java.util.GregorianCalendar;

public abstract class RecurringTimePage extends SubPage {

	/**
	 * Null when the event has no recurrence yet; then no day starts checked and the end date falls
	 * back to the default.
	 */
	@Nullable
	private final RecurringPattern existingRecurrence;
	private DateTimePicker repeatUntilPicker;
	/**
	 * Lower bound for the end date, used both when choosing the default end date and when
	 * rejecting a picked one.
	 */
	private final long eventStartTime;
	
	private OnOffOptionView mondayOption;
	private OnOffOptionView tuesdayOption;
	private OnOffOptionView wednesdayOption;
	private OnOffOptionView thursdayOption;
	private OnOffOptionView fridayOption;
	private OnOffOptionView saturdayOption;
	private OnOffOptionView sundayOption;
	
	public RecurringTimePage(MainViewController mainViewController, long eventStartTime, @Nullable RecurringPattern existingRecurrence) {
		super(mainViewController);
		this.eventStartTime = eventStartTime;
		this.existingRecurrence = existingRecurrence;
	}
	
	@Override
	public int getLayoutID() { return R.layout.subpage_select_recurring_time; }
	
	@Override
	protected int getTitleStringResId() { return R.string.repeat; }
	
	@Override
	public void initComponents(View baseLayout) {
		baseLayout.findViewById(R.id.subpage_select_recurring_time_none_button).setOnClickListener(new ClickListener(AnalyticsEvent2.SELECT_RECURRING_TIME_NONE_BUTTON) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				onRecurrenceSelected(null);
				closeSubPage();
				callback.complete();
			}
		});
		
		// The default end date is the provider's current calendar plus one month, or the event
		// start plus one month when that is later.
		final GregorianCalendar originalEndTime = controller.getScheduleManager().getTodaysDay().getGregorianCalendar();
		
		final GregorianCalendar currentEndTime;
		// An existing pattern whose end lies before the event start is treated like no pattern, so
		// the page never opens with an end date the listener would reject.
		if (existingRecurrence == null || existingRecurrence.endTime < eventStartTime) {
			currentEndTime = (GregorianCalendar) originalEndTime.clone();
			if (currentEndTime.getTimeInMillis() < eventStartTime) {
				currentEndTime.setTimeInMillis(eventStartTime);
			}
			// Adds one month through the calendar fields; on a lenient calendar, month 11
			// (December) plus one rolls into January of the next year, and 31 January becomes 31
			// February, which normalises into early March.
			currentEndTime.set(Calendar.MONTH, currentEndTime.get(Calendar.MONTH)+1);
		} else { 
			// The stored end instant is kept as is; only the time zone and field layout come from
			// the fresh calendar.
			currentEndTime = new GregorianCalendar();
			currentEndTime.setTimeInMillis(existingRecurrence.endTime);
		}
		
		repeatUntilPicker = new EndDateTimePicker(controller.getMainActivity(), currentEndTime, baseLayout, 1) {
			@Override
			protected int getLabelResId() { return R.string.repeat_until; }
		};
		repeatUntilPicker.setChangeListener(new DateTimeChangeListener() {
			// guards against re-entry while the picker is being reset
			private boolean updating = false; 
			@Override
			public void onDateTimeChanged() {
				if (updating) {
					return;
				} else if (repeatUntilPicker.getTimeInMillis() < eventStartTime) {
					updating = true;
					repeatUntilPicker.setCalendar(currentEndTime);
					updating = false;
					
					final Activity activity = controller.getMainActivity();
					ViewUtils.DialogBuilder dialog = new ViewUtils.DialogBuilder(activity);
					dialog.setMessageRes(R.string.end_time_cannot_be_before_start_time);
					ViewUtils.showDialogAsync(dialog);
				}
			}
		});
		
		mondayOption = baseLayout.findViewById(R.id.subpage_select_recurring_time_checkbox_monday);
		tuesdayOption = baseLayout.findViewById(R.id.subpage_select_recurring_time_checkbox_tuesday);
		wednesdayOption = baseLayout.findViewById(R.id.subpage_select_recurring_time_checkbox_wednesday);
		thursdayOption = baseLayout.findViewById(R.id.subpage_select_recurring_time_checkbox_thursday);
		fridayOption = baseLayout.findViewById(R.id.subpage_select_recurring_time_checkbox_friday);
		saturdayOption = baseLayout.findViewById(R.id.subpage_select_recurring_time_checkbox_saturday);
		sundayOption = baseLayout.findViewById(R.id.subpage_select_recurring_time_checkbox_sunday);
		
		// Each day found in the existing pattern starts checked; days are keyed by the
		// java.util.Calendar day constants.
		bindDayCheckbox(mondayOption, existingRecurrence, Calendar.MONDAY);
		bindDayCheckbox(tuesdayOption, existingRecurrence, Calendar.TUESDAY);
		bindDayCheckbox(wednesdayOption, existingRecurrence, Calendar.WEDNESDAY);
		bindDayCheckbox(thursdayOption, existingRecurrence, Calendar.THURSDAY);
		bindDayCheckbox(fridayOption, existingRecurrence, Calendar.FRIDAY);
		bindDayCheckbox(saturdayOption, existingRecurrence, Calendar.SATURDAY);
		bindDayCheckbox(sundayOption, existingRecurrence, Calendar.SUNDAY);
	}

	private static void bindDayCheckbox(OnOffOptionView selector, @Nullable RecurringPattern existingRecurrence, final int DAY_CONSTANT) {
		if (existingRecurrence != null) {
			// contains boxes the int constant, so days must hold the same Calendar values for a
			// match.
			if (existingRecurrence.days.contains(DAY_CONSTANT)) {
				selector.setChecked(true);
			}
		}
		
		// The listener is attached after the initial check, so preselected days report no
		// DAY_SELECTED event; it only reports analytics, with the Calendar constant converted to a
		// day code, and leaves the checked state to the view.
		selector.setOnCheckedChangeListener(new CheckedChangeListener(AnalyticsEvent2.DAY_SELECTED) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, ClickCallback callback) {
				callback.result(isChecked ? AnalyticsEvent2.DAY_SELECTED : AnalyticsEvent2.DAY_DESELECTED, null, UserEvent.getDayCodeFromGregorianCode(DAY_CONSTANT));
			}
		});
	}
	
	/**
	 * Receives the chosen pattern, or null for no recurrence, before the page closes.
	 */
	protected abstract void onRecurrenceSelected(@Nullable RecurringPattern recurrence);
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.USER_EVENT_DETAILS_RECURRING_TIMES;
	}
	
	@Override
	protected void actionValidateButton(@NonNull ClickCallback callback) {
		// The end date comes straight from the picker, whose listener has already rejected values
		// before the event start; the seven flags are passed Monday through Sunday in that order.
		RecurringPattern recurrence = new RecurringPattern(repeatUntilPicker.getTimeInMillis(), mondayOption.isChecked(), tuesdayOption.isChecked(), wednesdayOption.isChecked(), 
				thursdayOption.isChecked(), fridayOption.isChecked(), saturdayOption.isChecked(), sundayOption.isChecked());
		// An empty day set is reported as null, so the caller sees the same outcome as from the
		// none button.
		if (recurrence.days.isEmpty()) {
			onRecurrenceSelected(null);
		} else {
			onRecurrenceSelected(recurrence);
		}
		closeSubPage();
		callback.complete();
	}
}
