package com.jalladex.view.uicomponents.timetable.weekview;

/**
 * Not called by scrollToDayIndex, only when a drag settles on another day.
 */
public interface WeekViewListener {
	/** The day shown first (leftmost) changed, after a scroll settled */
	void currentDayIndexChanged(int newDayIndex);
}
