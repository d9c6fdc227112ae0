/*
 * Events list for a school calendar: each UserEvent is shown as a row with its title and its
 * start-to-end time range. Tapping a row opens a StorePage for that event.
 */
package com.jalladex.view.page.schedule.subpage.calendars;

import android.support.annotation.NonNull;
import com.jalladex.view.pages.academics.catalog.calendars.SubscribableCalendarPage;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.view.MainViewController;
import com.jalladex.view.schedule.subpages.StorePage;
import com.jalladex.view.uicomponents.uiblock.UIBListItem;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.List;

public class SchoolCalendarEventsListSubPage extends AbstractSchoolCalendarEventsListSubPage<UserEvent> {
	
	public SchoolCalendarEventsListSubPage(@NonNull MainViewController mainView, SubscribableCalendarPage parentPage, List<UserEvent> groupedMonths) {
		super(mainView, parentPage, groupedMonths);
	}
	
	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SCHOOL_CALENDAR_EVENTS;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.events;
	}

	@Override
	protected long getEventStartTimeMillis(@NonNull UserEvent event) {
		// Converts start from Unix seconds to milliseconds, for example 90 becomes 90,000. The
		// 1000L literal makes this a long multiplication.
		return event.start * 1000L;
	}
	
	@Override
	protected View getView(@NonNull final UserEvent userEvent, @Nullable View convertView) {
		// Both start and end are read as Unix seconds, and is_all_day selects the all-day format.
		String timeStringForDisplay = RETimeFormatter.dateTimeWithDurationToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromUnixSeconds(userEvent.start), RETimeFormatter.Timestamp.fromUnixSeconds(userEvent.end), userEvent.is_all_day);
		UIBListItem.Params listItemParams = new UIBListItem.Params(controller.getMainActivity()).
				setTitleText(userEvent.title).
				setDescriptionText(timeStringForDisplay).
				setOnClickListener(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
					
				@Override
				public void onClickImpl(View clickedView, ClickCallback listener) {
					// Opens the event captured when this row's view was built.
					itemClickedImpl(userEvent);
					listener.complete();
				}
		});
		
		// Passes convertView through so the blocks container can reuse a recycled row.
		return UIBlocksContainer.getAsViewHolder(controller.getMainActivity(), listItemParams, convertView).getInflatedView();
	}

	private void itemClickedImpl(@NonNull UserEvent userEvent) {
		mainView.showPage(new StorePage(mainView, userEvent));
	}
}
