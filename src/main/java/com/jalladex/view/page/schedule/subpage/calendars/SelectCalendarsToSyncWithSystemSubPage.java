/*
 * Shows a settings page where the user picks which app calendars are copied into the device's
 * system calendar. A master switch and a list of on/off rows are drawn from the stored set of
 * destination calendar IDs and from calendars read from the local database. Each row toggle adds
 * or removes one ID in that set and restarts schedule sync. Turning the master switch off empties
 * the set. A permission request runs each time the page is added to the view.
 */
package com.jalladex.view.page.schedule.subpage.calendars;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.CheckedChangeListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.OnOffOptionView;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.userprofile.settings.TreeSettingsSubPage;
import com.jalladex.view.page.userprofile.settings.notifications.NotificationSettingsSubPage;

import java.util.List;
import java.util.Set;

public class SelectCalendarsToSyncWithSystemSubPage extends TreeSettingsSubPage {
	
	public SelectCalendarsToSyncWithSystemSubPage(MainViewController mainView) {
		super(mainView);
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.link_app_calendars_to_system;
	}

	//===================//
	//           UI      //
	//===================//

	@Override
	protected void initComponents(View contentView) {
		super.initComponents(contentView);
		rootOnOffSettingsView.setText(R.string.link_app_calendars_to_system);
		
		// Builds the rows once the base components exist; rows are rebuilt on every later refresh.
		refreshUI();
	}

	@Override
	protected boolean isInitiallyGlobalChecked() {
		// The master switch starts on when at least one destination ID is stored; an empty set
		// means nothing is linked.
		return !controller.getSettingsManager().getDestinationSystemCalendarIds().isEmpty();
	}

	@Override
	protected void onGlobalChecked(boolean checked) {
		// Only switching off does anything here: every stored ID is cleared, the schedule cache is
		// invalidated so sync drops the linked entries, and the rows are rebuilt so they all show
		// off. Switching on stores nothing until individual rows are picked.
		if (!checked) {
			controller.getSettingsManager().clearDestinationSystemCalendarId();
			controller.getScheduleManager().invalidateCacheAndStartSync();
			refreshUI();
		}
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SELECT_CALENDARS_TO_SYNC_WITH_SYSTEM;
	}

	//===================//
	//    UI refresh     //
	//===================//
	
	@Override
	protected void refreshUIImpl(final Runnable _refreshEndRunnable) {
		
		// Calendars arrive by callback, so row building is posted to the UI thread because it
		// touches views. The selected IDs are read at that moment, which picks up any change made
		// while the query ran.
		controller.getScheduleManager().getAllCalendarsListFromLocalDB(new ResultCallback2<List<UserCalendar>>() {
			@Override
			public void result(@NonNull List<UserCalendar> _result) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshUIRun(controller.getSettingsManager().getDestinationSystemCalendarIds(), _result);
						// Runs only after the rows are built, so the base class learns that the
						// refresh has finished.
						_refreshEndRunnable.run();
					}
				});
			}
		});
	}
	
	private void refreshUIRun(@NonNull final Set<String> selectedCalendarIds, @Nullable final List<UserCalendar> calendars) {
		// Clearing first keeps repeated refreshes from stacking duplicate rows; a null list leaves
		// the section empty.
		settingsChildrenContainer.removeAllViews();
		
		if (calendars == null) {
			return;
		}
		
		// The three fixed entries use string keys, while database calendars use local_id as a
		// decimal string (local_id 42 becomes "42"), so both kinds share one set of selected IDs.
		addCalendarOnOffView(selectedCalendarIds, "MY_EVENTS", controller.getMainActivity().getString(R.string.my_events));
		addCalendarOnOffView(selectedCalendarIds, "MY_TODOS", controller.getMainActivity().getString(R.string.my_due_dates));
		addCalendarOnOffView(selectedCalendarIds, "MY_EXAMS", controller.getMainActivity().getString(R.string.my_exams));
		
		// only calendar types 1, 10, 5, 6 and integration calendars can be linked
		for (UserCalendar userCalendar : calendars) {
			// Calendars failing this type test get no row, even if their ID is still in the stored
			// set.
			if (userCalendar.type == 1 
					|| userCalendar.type == 10 
					|| userCalendar.type == 5
					|| userCalendar.type == 6
					|| UserCalendar.isIntegrationCalendar(userCalendar.type)) {
				addCalendarOnOffView(selectedCalendarIds, Integer.toString(userCalendar.local_id), userCalendar.name);
			}
		}
	}
	
	private void addCalendarOnOffView(@NonNull Set<String> selectedCalendarIds, String _calendarIdString, String calendarName) {
		final OnOffOptionView view = NotificationSettingsSubPage.addNotificationSettingView(controller, settingsChildrenContainer, calendarName);
		// The checked state is set before the listener is attached, so building rows never adds or
		// removes IDs or starts a sync by itself.
		view.setChecked(selectedCalendarIds.contains(_calendarIdString));
		view.setOnCheckedChangeListener(new CheckedChangeListener(AnalyticsEvent2.CALENDAR_SYSTEM_LINK_TOGGLE) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, ClickCallback uiActionController) {
				if (isChecked) {
					controller.getSettingsManager().addDestinationSystemCalendarId(_calendarIdString);
				} else {
					controller.getSettingsManager().removeDestinationSystemCalendarId(_calendarIdString);	
				}
				// Sync restarts on every toggle, whether an ID was added or removed.
				controller.getScheduleManager().invalidateCacheAndStartSync();
			}
		});
	}

	//===================//
	//     Callbacks     //
	//===================//

	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// The second callback closes this sub-page; the first does nothing.
		controller.getMainActivity().getPermissionHelper().requestWithRationale(4, true, false, new Runnable() {
			@Override
			public void run() {
			}
		}, new Runnable() {
			@Override
			public void run() {
				closeSubPage();
			}
		});
	}
	
}
