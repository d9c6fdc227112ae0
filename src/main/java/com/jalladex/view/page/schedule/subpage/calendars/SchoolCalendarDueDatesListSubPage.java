/*
 * Due-dates list for a school calendar: each CourseUserEvent is shown as a titled row with its
 * formatted date. Tapping a row opens a StorePage for the underlying UserEvent.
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
import com.jalladex.controller.service.schedule.courses.data.CourseUserEvent;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.view.MainViewController;
import com.jalladex.view.schedule.subpages.StorePage;
import com.jalladex.view.uicomponents.uiblock.UIBListItem;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.List;

public class SchoolCalendarDueDatesListSubPage extends AbstractSchoolCalendarEventsListSubPage<CourseUserEvent> {
	
	public SchoolCalendarDueDatesListSubPage(@NonNull MainViewController mainView, SubscribableCalendarPage parentPage, List<CourseUserEvent> groupedMonths) {
		super(mainView, parentPage, groupedMonths);
	}
	
	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SCHOOL_DUE_DATES;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.due_dates;
	}

	@Override
	protected long getEventStartTimeMillis(@NonNull CourseUserEvent event) {
		return event.getTodoTimeMillis();
	}
	
	@Override
	protected View getView(@NonNull final CourseUserEvent item, @Nullable View convertView) {
		UserEvent userEvent = item.getUserEvent();
		// userEvent.start is read as Unix seconds, and is_all_day selects the all-day format.
		String timeStringForDisplay = RETimeFormatter.dateTimeToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromUnixSeconds(userEvent.start), userEvent.is_all_day);
		UIBListItem.Params listItemParams = new UIBListItem.Params(controller.getMainActivity()).
				setTitleText(userEvent.title).
				setDescriptionText(timeStringForDisplay).
				setOnClickListener(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
					
				// The row's click listener captures this item, so each built view opens its own
				// event.
				@Override
				public void onClickImpl(View clickedView, ClickCallback listener) {
					itemClickedImpl(item);
					listener.complete();
				}
		});
		
		// Passes convertView through so the blocks container can reuse a recycled row.
		return UIBlocksContainer.getAsViewHolder(controller.getMainActivity(), listItemParams, convertView).getInflatedView();
	}

	private void itemClickedImpl(@NonNull CourseUserEvent item) {
		mainView.showPage(new StorePage(mainView, item.getUserEvent()));
	}
	
}
