package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.AppController;

import com.dub.app.ou.R;
import com.jalladex.studentlifemobileapi.resource.Event;
import com.jalladex.studentlifemobileapi.resource.UnifiedAttendanceLog;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.subresource.UserVerifiedCheckin;
import com.jalladex.utils.ResultCallback;

/**
 * Base of the blocks that show what the user attended (time spent, rating and feedback), and the
 * attendance rules the attendance pages share. Times are in Unix seconds; -1 means absent.
 */
public abstract class AbstractUIBAttendance<P extends AbstractUIBParams> extends AbstractUIB<P> {

	@Nullable protected EventAttendanceController<?> attendanceController;

	protected AbstractUIBAttendance(@NonNull Context context) {
		super(context);
	}

	/** Shows the attendance of the controller's event (a campus event or a user event). */
	public void locallySetAttendanceDataRun(@NonNull EventAttendanceController<?> controller) {
		this.attendanceController = controller;
		// Views must be bound before showAttendance fills them.
		getInflatedView();
		showAttendance(controller.event);
	}

	/** Shows the attendance of the entry; hides the block when there is nothing to show. */
	protected abstract void showAttendance(@NonNull Object entry);

	/** Check-in time of an attendance entry; a campus event counts from its start. */
	static long getCheckInTimeEpoch(@Nullable Object entry) {
		if (entry instanceof UserEvent) return ((UserEvent) entry).check_in_time_epoch;
		if (entry instanceof UserVerifiedCheckin) return ((UserVerifiedCheckin) entry).check_in_time_epoch;
		if (entry instanceof UnifiedAttendanceLog) return ((UnifiedAttendanceLog) entry).checkin_epoch;
		// Campus events have no check-in field, so their start is used.
		if (entry instanceof Event) return ((Event) entry).start;
		// Unknown types and null give -1, which counts as absent.
		return -1L;
	}

	/** Check-out time of an attendance entry, -1 when the user has not checked out. */
	static long getCheckOutTimeEpoch(@Nullable Object entry) {
		if (entry instanceof UserEvent) return ((UserEvent) entry).check_out_time_epoch;
		if (entry instanceof UserVerifiedCheckin) return ((UserVerifiedCheckin) entry).check_out_time_epoch;
		if (entry instanceof UnifiedAttendanceLog) return ((UnifiedAttendanceLog) entry).checkout_epoch;
		if (entry instanceof Event) return ((Event) entry).check_out_time_epoch;
		return -1L;
	}

	/** True when the entry has both a check-in and a later check-out. */
	public static boolean hasAttendanceDuration(@Nullable Object entry) {
		final long checkIn = getCheckInTimeEpoch(entry);
		final long checkOut = getCheckOutTimeEpoch(entry);
		// Zero and negative times count as absent; a check-out at or before the check-in gives no
		// duration.
		return checkIn > 0 && checkOut > 0 && checkOut > checkIn;
	}

	/** Seconds between check-in and check-out; 0 when the entry has no duration. */
	public static int calculateEntryAttendedTime(@Nullable Object entry) {
		if (!hasAttendanceDuration(entry)) return 0;
		// Example: check-in 1000 and check-out 5500 give 4500.
		return (int) (getCheckOutTimeEpoch(entry) - getCheckInTimeEpoch(entry));
	}

	/** A duration in seconds as hours and minutes, e.g. "1 h 15 min" or "45 min". */
	@NonNull
	public static String durationToString(@NonNull Context context, long seconds) {
		// Negative durations show as 0 minutes and leftover seconds are dropped. Example: 4500 s
		// is 75 min, shown as 1 h 15 min.
		final long minutes = Math.max(0L, seconds) / 60L;
		if (minutes < 60L) return context.getString(R.string.uib_attendance_duration_minutes, (int) minutes);
		return context.getString(R.string.uib_attendance_duration_hours_minutes, (int) (minutes / 60L), (int) (minutes % 60L));
	}

	/**
	 * The attended event of a page and the callback that shows an updated copy of it; the
	 * attendance blocks of the page share one controller.
	 *
	 * @param <T> {@link Event} or {@link UserEvent}
	 */
	public static class EventAttendanceController<T> {
		@NonNull final AppController controller;
		/**
		 * The event as the page passed it; updated copies go to the page through eventUpdated and
		 * do not replace this field.
		 */
		@NonNull final T event;
		@NonNull private final ResultCallback<T> onEventUpdated;

		public EventAttendanceController(@NonNull AppController controller, @NonNull T event, @NonNull ResultCallback<T> onEventUpdated) {
			this.controller = controller;
			this.event = event;
			this.onEventUpdated = onEventUpdated;
		}

		@NonNull
		public T getEvent() {
			return event;
		}

		/** Hands the event returned after an attendance change to the page. */
		public void eventUpdated(@Nullable T updatedEvent) {
			// Null is passed on as well; the page's callback decides what it means.
			onEventUpdated.result(updatedEvent);
		}
	}
}
