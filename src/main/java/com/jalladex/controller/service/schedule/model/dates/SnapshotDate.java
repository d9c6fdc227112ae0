package com.jalladex.controller.service.schedule.model.dates;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainViewController;
import com.jalladex.view.schedule.subpages.StorePage;
import com.jalladex.view.schoolcourse.examtimes.CourseMaterialDetailPage;
import com.jalladex.view.uicomponents.legacyvh.CalendarEventViewHolder;

import app.chat.AppController;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * A calendar day (no time of day) in the device's time zone, as the schedule snapshot's current
 * day or the day selected in the schedule. Month is zero-based as in Calendar (January is 0).
 */
public final class SnapshotDate {
	public final int year;
	public final int month;
	public final int day;
	
	/**
	 * No range check. Month and day are stored as given, and getGregorianCalendar rolls over
	 * out-of-range values.
	 */
	public SnapshotDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}
	
	/** The day of the calendar's date; its time of day is ignored. */
	public SnapshotDate(GregorianCalendar gc) {
		this(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH), gc.get(Calendar.DAY_OF_MONTH));
	}
	
	/** The device-time-zone day that contains the instant. */
	public SnapshotDate(long timeMillis) {
		this(calendarAt(timeMillis));
	}
	
	/**
	 * Uses the device's default time zone, as a new GregorianCalendar does.
	 */
	private static GregorianCalendar calendarAt(long timeMillis) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(timeMillis);
		return gc;
	}
	
	/**
	 * Midnight at the start of this day. Out-of-range fields roll over (day + 1 on the last of the
	 * month is the 1st of the next), which callers use to get the end of a day.
	 */
	public GregorianCalendar getGregorianCalendar() {
		return new GregorianCalendar(year, month, day);
	}
	
	/** Same day: compared by value, so a freshly built "today" matches the stored one. */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof SnapshotDate)) return false;
		SnapshotDate other = (SnapshotDate) o;
		return year == other.year && month == other.month && day == other.day;
	}
	
	@Override
	public int hashCode() {
		// For example, 2024, 0, 15 gives (24288 + 0) * 31 + 15 = 752943. Equal dates always give
		// equal hashes, as equals requires.
		return (year * 12 + month) * 31 + day;
	}

	/** The day as the title of its section in the day list, e.g. "Monday, September 7" */
	@NonNull
	public static String getDayTitle(@NonNull Context context, @NonNull SnapshotDate day) {
		// Formats midnight at the start of the day, so the title shows that date in the device
		// time zone.
		return DateUtils.formatDateTime(context, day.getGregorianCalendar().getTimeInMillis(), DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE);
	}
	
	/** The rows of the day in the day list: one per event or class, or a line saying there is none */
	@NonNull
	public static View getView(@NonNull final AppController controller, @NonNull final MainViewController mainView, @Nullable ListView listView, @NonNull final SnapshotDate day,
			@Nullable View convertView, @NonNull final ViewGroup parent) {
		final LinearLayout container = new LinearLayout(parent.getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		final long dayStart = day.getGregorianCalendar().getTimeInMillis();
		// The next day's midnight comes from the calendar rather than adding 24 hours, so a day
		// with a clock change still ends at midnight. For example, January 31 rolls over to
		// February 1.
		final long dayEnd = new SnapshotDate(day.year, day.month, day.day + 1).getGregorianCalendar().getTimeInMillis();
		// The empty check below sees only the rows the callback has added by the time
		// getUserEvents returns.
		controller.getScheduleManager().getUserEvents(day, listView, new ResultCallback2<List<ScheduledEventInfo>>() {
			@Override
			public void result(@NonNull List<ScheduledEventInfo> events) {
				for (final ScheduledEventInfo info : events) {
					// Each event gets a new holder, and passing null means no view is recycled.
					final CalendarEventViewHolder vh = CalendarEventViewHolder.getViewHolder(mainView, container, null);
					vh.colorBandView.setBackgroundColor(info.color);
					vh.titleTextView.setText(info.eventName);
					// The day list shows only color, title and time, so the other parts of the row
					// are hidden.
					vh.infoTextContainer.setVisibility(View.GONE);
					vh.timeTextView.setText(CalendarEventViewHolder.getTimeTextForEvent(parent.getContext(), info, dayStart, dayEnd, false));
					vh.locationContainer.setVisibility(View.GONE);
					vh.instructorContainer.setVisibility(View.GONE);
					vh.directionsButton.setVisibility(View.GONE);
					final Runnable open = createScheduledEventInfoClickListener(mainView, info);
					// Kinds without a tap action get no click listener, so tapping their row does
					// nothing.
					if (open != null) {
						vh.rootView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								open.run();
							}
						});
					}
					container.addView(vh.rootView);
				}
			}
		});
		// When there are no rows, one line saying there are no events takes their place.
		if (container.getChildCount() == 0) {
			TextView none = new TextView(parent.getContext());
			none.setText(R.string.no_events);
			int padding = parent.getResources().getDimensionPixelSize(R.dimen.schedule_day_empty_padding);
			none.setPadding(padding, padding, padding, padding);
			container.addView(none);
		}
		return container;
	}
	
	/** What a tap on the event or class does: opens the event, or the course home; null for other kinds */
	@Nullable
	public static Runnable createScheduledEventInfoClickListener(@NonNull final MainViewController mainView, @NonNull final ScheduledEventInfo info) {
		if (info.eventInfoType == ScheduledEventInfo.EVENT_INFO_TYPE_USER_EVENT) {
			return new Runnable() {
				@Override
				public void run() {
					// eventId is cast to int because the pages take int ids.
					mainView.showPage(new StorePage(mainView, (int) info.eventId, info.eventType));
				}
			};
		}
		if (info.eventInfoType == ScheduledEventInfo.EVENT_INFO_TYPE_SCHOOL_COURSE) {
			return new Runnable() {
				@Override
				public void run() {
					mainView.showPage(new CourseMaterialDetailPage(mainView, (int) info.eventId));
				}
			};
		}
		return null;
	}
}
