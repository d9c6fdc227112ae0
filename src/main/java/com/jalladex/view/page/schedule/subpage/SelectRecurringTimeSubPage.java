/*
 * Lets the user pick the weekdays on which an event repeats and the date until which it repeats,
 * starting from an optional earlier choice. initComponents builds the page: a "none" button, an
 * end-date picker whose first value comes from today, the recurrence start and any saved end date,
 * and seven day toggles checked from the saved days. The end date can never stay before the
 * recurrence start, because the picker's listener puts it back. Validating reads the toggles and
 * the date into a new list and passes it, or null when no day is checked, to the abstract
 * recurringTimeInformationListSelected before closing the page.
 */
package com.jalladex.view.page.schedule.subpage;

import android.support.annotation.NonNull;
import android.view.View;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.androidutils.view.uicomponents.OnOffOptionView;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.controller.service.schedule.timeobjects.RecurringTimeInformationList;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractSubPage;
import com.jalladex.view.uidatainfo.time.AbstractUIDateTimeInfo;
import com.jalladex.view.uidatainfo.time.AbstractUIDateTimeInfoChangeListener;
import com.jalladex.view.uidatainfo.time.UIDateEndTimeInfo;

import java.util.GregorianCalendar;

public abstract class SelectRecurringTimeSubPage extends AbstractSubPage{
	
	/**
	 * Lower bound in milliseconds for the end date, used both to choose the first end date and to
	 * reject an earlier one picked later.
	 */
	private final long recurrenceStartTime;
	/**
	 * May be null, meaning there is no earlier choice: every toggle then starts off and the end
	 * date is computed from today and the recurrence start.
	 */
	private final RecurringTimeInformationList initialRecurringTimeInformation;

	/**
	 * Only assigned in initComponents, so actionValidateButton depends on initComponents having
	 * run first.
	 */
	private AbstractUIDateTimeInfo recurringUntilDateInfo;

	private OnOffOptionView mondayOnOffOptionView;
	private OnOffOptionView tuesdayOffOptionView;
	private OnOffOptionView wednesdayOffOptionView;
	private OnOffOptionView thursdayOffOptionView;
	private OnOffOptionView fridayOffOptionView;
	private OnOffOptionView saturdayOffOptionView;
	private OnOffOptionView sundayOffOptionView;
	
	public SelectRecurringTimeSubPage(MainView mainView, long recurrenceStartTime, RecurringTimeInformationList initialRecurringTimeInformation) {
		super(mainView);
		
		this.recurrenceStartTime = recurrenceStartTime;
		
		this.initialRecurringTimeInformation = initialRecurringTimeInformation;
	}

	@Override
	public int getLayoutID() { return R.layout.subpage_select_recurring_time; }
	
	@Override
	protected int getTitleStringResId() {
		return R.string.repeat;
	}
	
	@Override
	protected void actionValidateButton(REAUIActionListenerCallback _callback) {
		// The seven flags are passed in Monday-to-Sunday order, matching the toggle fields.
		RecurringTimeInformationList recurringTime = new RecurringTimeInformationList(recurringUntilDateInfo.getTimeInMillis(),
				mondayOnOffOptionView.isChecked(),
				tuesdayOffOptionView.isChecked(),
				wednesdayOffOptionView.isChecked(),
				thursdayOffOptionView.isChecked(),
				fridayOffOptionView.isChecked(),
				saturdayOffOptionView.isChecked(),
				sundayOffOptionView.isChecked());
		
		// A list with no checked day is reported as null, the same result the "none" button gives.
		if (recurringTime.selectedDaysOfWeek.isEmpty()) {
			recurringTimeInformationListSelected(null);
		}
		else {
			recurringTimeInformationListSelected(recurringTime);
		}
		
		closeSubPage();
		
		_callback.onUIActionCompleted();
	}
	
	@Override
	@NonNull
	public AppContext getAnalyticsCurrentContext() {
		return AppContext.USER_EVENT_DETAILS_RECURRING_TIMES;
	}
	
	@Override
	public void initComponents(View _contentView) {
		_contentView.findViewById(R.id.subpage_select_recurring_time_none_button).setOnClickListener(new REAOnClickListener(AppAction.SELECT_RECURRING_TIME_NONE_BUTTON) {
			@Override
			public void onClickImpl(View _v, REAUIActionListenerCallback _uiActionListenerCallback) {
				// Reports no recurrence without reading the toggles or the end date.
				recurringTimeInformationListSelected(null);
				
				closeSubPage();
				
				_uiActionListenerCallback.onUIActionCompleted();
			}
		});
		
		// Default end date is one month after today, or one month after the recurrence start when
		// that is later. A saved end date is used only when it is not before the recurrence start.
		GregorianCalendar initialTime = controller.getScheduleManager().getTodaysDay().getGregorianCalendar();
		// A saved end date earlier than the recurrence start is ignored, and the default is
		// computed as if nothing had been saved.
		if (initialRecurringTimeInformation != null &&
				initialRecurringTimeInformation.endDayStartTimeMillis >= recurrenceStartTime) {
			initialTime = new GregorianCalendar();
			initialTime.setTimeInMillis(initialRecurringTimeInformation.endDayStartTimeMillis);
		}
		else {
			// Works on a copy so that changing the time and month does not change the calendar
			// that getTodaysDay returned.
			initialTime = (GregorianCalendar) initialTime.clone();
			// Example: if the recurrence starts later than today, the month is counted from the
			// start's exact instant, so a start two weeks ahead gives an end date one month after
			// that start.
			if (initialTime.getTimeInMillis() < recurrenceStartTime) {
				initialTime.setTimeInMillis(recurrenceStartTime);
			}
			initialTime.set(GregorianCalendar.MONTH, initialTime.get(GregorianCalendar.MONTH) + 1);
		}
		
		recurringUntilDateInfo = new UIDateEndTimeInfo(controller.getMainActivity(), initialTime, _contentView, 1) {
			@Override
			protected int getTextViewTextResId() {
				return R.string.repeat_until;
			}
		};
		
		// A final copy is needed because initialTime is reassigned above and the anonymous
		// listener can only capture effectively final locals.
		final GregorianCalendar initialTime2 = initialTime;
		
		// Reverts to the initial date when the chosen end date falls before the recurrence start
		recurringUntilDateInfo.setSelectedDateChangeListener(new AbstractUIDateTimeInfoChangeListener() {
			// Guards against re-entry in case setTime below notifies this listener again while the
			// date is being reverted.
			private boolean fixingDate = false;
			
			@Override
			public void selectedDateChanged() {
				if (fixingDate) return;
				
				// Example: with the start on the 10th, picking the 5th puts the picker back to
				// initialTime2 and shows the error dialog; picking the 10th itself is accepted.
				if (recurringUntilDateInfo.getTimeInMillis() < recurrenceStartTime) {
					fixingDate = true;
					recurringUntilDateInfo.setTime(initialTime2);
					fixingDate = false;
					
					AndroidUtils.REDialogParams p = new AndroidUtils.REDialogParams(controller.getMainActivity()).setMessage(R.string.end_time_cannot_be_before_start_time);
					AndroidUtils.showREDialog(p);
				}
			}
		});

		
		mondayOnOffOptionView = (OnOffOptionView) _contentView.findViewById(R.id.subpage_select_recurring_time_checkbox_monday);
		tuesdayOffOptionView = (OnOffOptionView) _contentView.findViewById(R.id.subpage_select_recurring_time_checkbox_tuesday);
		wednesdayOffOptionView = (OnOffOptionView) _contentView.findViewById(R.id.subpage_select_recurring_time_checkbox_wednesday);
		thursdayOffOptionView = (OnOffOptionView) _contentView.findViewById(R.id.subpage_select_recurring_time_checkbox_thursday);
		fridayOffOptionView = (OnOffOptionView) _contentView.findViewById(R.id.subpage_select_recurring_time_checkbox_friday);
		saturdayOffOptionView = (OnOffOptionView) _contentView.findViewById(R.id.subpage_select_recurring_time_checkbox_saturday);
		sundayOffOptionView = (OnOffOptionView) _contentView.findViewById(R.id.subpage_select_recurring_time_checkbox_sunday);
		

		// Toggles are only ever turned on here, and days are matched by the GregorianCalendar
		// weekday constants stored in selectedDaysOfWeek.
		if (initialRecurringTimeInformation != null) {
			if (initialRecurringTimeInformation.selectedDaysOfWeek.contains(GregorianCalendar.MONDAY)) {
				mondayOnOffOptionView.setChecked(true);
			}
			if (initialRecurringTimeInformation.selectedDaysOfWeek.contains(GregorianCalendar.TUESDAY)) {
				tuesdayOffOptionView.setChecked(true);
			}
			if (initialRecurringTimeInformation.selectedDaysOfWeek.contains(GregorianCalendar.WEDNESDAY)) {
				wednesdayOffOptionView.setChecked(true);
			}
			if (initialRecurringTimeInformation.selectedDaysOfWeek.contains(GregorianCalendar.THURSDAY)) {
				thursdayOffOptionView.setChecked(true);
			}
			if (initialRecurringTimeInformation.selectedDaysOfWeek.contains(GregorianCalendar.FRIDAY)) {
				fridayOffOptionView.setChecked(true);
			}
			if (initialRecurringTimeInformation.selectedDaysOfWeek.contains(GregorianCalendar.SATURDAY)) {
				saturdayOffOptionView.setChecked(true);
			}
			if (initialRecurringTimeInformation.selectedDaysOfWeek.contains(GregorianCalendar.SUNDAY)) {
				sundayOffOptionView.setChecked(true);
			}
		}
	}
	
	protected abstract void recurringTimeInformationListSelected(RecurringTimeInformationList _recurringTimeInformationList);
}
