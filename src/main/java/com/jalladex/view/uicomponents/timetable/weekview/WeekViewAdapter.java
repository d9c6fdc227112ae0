package com.jalladex.view.uicomponents.timetable.weekview;

import androidx.annotation.Nullable;

import com.jalladex.controller.service.schedule.model.dates.SnapshotDate;

import java.util.List;

/** Gives the WeekView its days and what to draw in them; days are addressed by index */
public abstract class WeekViewAdapter {

	/** A block of the timetable: from startHour to endHour of its day (hours may reach past 0 and 24) */
	public static final class TimeSlot {
		public final double startHour;
		public final double endHour;
		public final String title;
		public final int color;
		/** What the block stands for, handed back on a click */
		@Nullable
		public final Object associatedObject;

		public TimeSlot(double startHour, double endHour, String title, int color, @Nullable Object associatedObject) {
			this.startHour = startHour;
			this.endHour = endHour;
			this.title = title;
			this.color = color;
			this.associatedObject = associatedObject;
		}
	}

	@Nullable
	private WeekView view;

	/**
	 * Set by WeekView.setAdapter; null when the view detaches.
	 */
	void attach(@Nullable WeekView view) {
		this.view = view;
	}

	/** Asks the view to read the days again */
	public void notifyDataSetChanged() {
		// Read once so a detach cannot null it between the check and the calls; postInvalidate
		// lets this run off the UI thread.
		WeekView attached = view;
		if (attached != null) {
			attached.clearCache();
			attached.postInvalidate();
		}
	}

	/**
	 * Day indexes run from 0 to getDayCount() - 1. The view caches each day's lists until
	 * clearCache, and takes a null list as empty.
	 */
	public abstract int getDayCount();

	public abstract SnapshotDate getDay(int dayIndex);

	public abstract boolean isToday(int dayIndex);

	/** The blocks drawn in the day's column */
	public abstract List<TimeSlot> getTimeSlotsForDay(int dayIndex);

	/** The all-day items listed in the day's header */
	public abstract List<TimeSlot> getSpecialHeaderTimeSlotsForDay(int dayIndex);

	/**
	 * Where the current-time line goes on today's column, as an hour with fraction.
	 */
	public abstract double getCurrentHourOfDay();

	public abstract void timeslotClicked(TimeSlot slot);
}
