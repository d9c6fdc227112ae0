/*
 * Settings page for one calendar the user has: pick its colour, and unsubscribe or delete it.
 * initComponents wires the unsubscribe button and a schedule listener, and every refresh goes
 * through refreshUIRun. That method closes the page once the calendar is no longer subscribed,
 * shows a wait view while the schedule manager reports a change in progress, and otherwise shows
 * the name and colour. The listener swaps in the latest snapshot copy of the calendar before
 * refreshing. The validate button applies the chosen colour.
 */
package com.jalladex.view.page.schedule.subpage.calendars;

import android.support.annotation.NonNull;
import android.view.View;

import com.jalladex.R;
import app.imaging.ViewUtils;
import app.branding.BrandingStore;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.radiobuton.ColorSelectionView;

public class CalendarSettingsSubPage extends SubPage {

	/**
	 * Not final: replaced by the snapshot copy on each schedule update.
	 */
	private UserCalendar calendar;
	private ColorSelectionView calendarColorSelectionView;
	
	public CalendarSettingsSubPage(MainViewController mainView, @NonNull UserCalendar calendar) {
		super(mainView);
		
		this.calendar = calendar;
	}

	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CALENDAR_SETTINGS;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_calendar_settings;
	}

	@Override
	public void initComponents(View v) {
		calendarColorSelectionView = (ColorSelectionView) v.findViewById(R.id.subpage_calendar_details_color_selection_view);
		
		View unsubscribeButton = v.findViewById(R.id.subpage_calendar_details_unsubscribe_button);
		unsubscribeButton.setOnClickListener(new ClickListener(AnalyticsEvent2.CALENDAR_DETAILS_UNSUBSCRIBE_BUTTON) {
			@Override
			public void onClickImpl(View clickedView, ClickCallback listener) {
				setWaitViewVisible(true);
				
				// Integration calendars are deleted and the page closes right away. Other
				// calendars are unsubscribed, and the page closes later, when an updated copy with
				// is_subscribed false reaches refreshUIRun.
				if (UserCalendar.isIntegrationCalendar(calendar.type)) {
					controller.getScheduleManager().applyCalendarDelete(calendar.id);
					closeSubPage();
				} else {
					controller.getScheduleManager().applyUserCalendarUnSubscribe(calendar.id);
				}
				
				listener.complete();
			}
		});
		
		// Hidden until refreshUIRun sees no change in progress.
		setValidateButtonVisible(false);
		
		addScheduleListener(new ScheduleListener() {
			@Override
			public void calendarModificationOnGoing(int calendarId, boolean isGoingOn) {
				// Changes to other calendars are ignored.
				if (calendarId != calendar.id) {
					return;
				}
				refreshUI();
			}
			
			@Override
			public void onScheduleUpdated() {
				final UserCalendar userCalendar = controller.getScheduleManager().getScheduleSnapshot().findCalendar(calendar.id);
				// If the snapshot no longer has this calendar, the old copy and view stay as they
				// are.
				if (userCalendar == null) {
					return;
				}
				CalendarSettingsSubPage.this.calendar = userCalendar;
				refreshUI();
			}
		});
		
		refreshUI();
	}

	@Override
	protected void refreshUIRun() {
		if (!calendar.is_subscribed) {
			closeSubPage();
			return;
		}
		boolean isWaitViewVisible;
		
		// While a change is in progress, the title, validate button and colour are left as they
		// were.
		if (controller.getScheduleManager().isCalendarModificationOnGoing(calendar.id)) {
			isWaitViewVisible = true;
		} else {
			isWaitViewVisible = false;
			setTitleComponentText(calendar.name);
			
			setValidateButtonVisible(calendar.is_subscribed);
			// If calendar.color cannot be used, the branding colour is passed as the fallback for
			// parseColor.
			calendarColorSelectionView.selectColor(ViewUtils.parseColor(calendar.color, Integer.valueOf(BrandingStore.getBrandingColor(controller.getMainActivity()))));
		}
		
		setWaitViewVisible(isWaitViewVisible);
	}
	
	@Override
	protected void actionValidateButton(ClickCallback listener) {
		
		Integer selectedColor = calendarColorSelectionView.getSelectedColor();
		// With no colour selected, the page just closes without a change.
		if (selectedColor != null) {
			controller.getScheduleManager().applyUserCalendarColorChange(calendar.id, selectedColor);
		}
		closeSubPage();
		listener.complete();
	}
}
